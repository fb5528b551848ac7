/*
 * Returns a java.util.logging Logger bound to a named resource bundle; if the bundle is missing,
 * Logger.getLogger throws MissingResourceException.
 */
package com.evlavel.util;

import java.util.logging.Logger;

/**
 * Gives loggers that localise their messages from a resource bundle.
 */
public class LoggerFactory {

	/**
	 * @param name the logger name, usually the CLASS_NAME of the caller
	 * @param bundle the base name of the resource bundle, which must exist
	 */
	public static Logger getLogger(String name, String bundle) {
		return Logger.getLogger(name, bundle);
	}
}
