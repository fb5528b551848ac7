/*
 * Turns any Exception into the ResourceException that connector methods throw, keeping the
 * original reachable as the linked exception.
 */
package com.evlavel.util;

import javax.resource.ResourceException;

/**
 * Wraps exceptions into the types the connector interfaces throw.
 */
public class ExceptionFactory {

	/**
	 * A ResourceException is returned as it is; any other exception is wrapped with its message
	 * and linked as the cause.
	 */
	public static ResourceException makeResourceException(Exception ex) {
		if (ex instanceof ResourceException) {
			return (ResourceException) ex;
		}
		// ex must not be null. If its message is null, the wrapper's message is null too.
		ResourceException re = new ResourceException(ex.getMessage());
		re.setLinkedException(ex);
		return re;
	}
}
