/*
 * A message-only failure of the EIS layer; because it is a ResourceException, CCI methods can
 * throw it without wrapping.
 */
package com.evlavel.eis.exception;

import javax.resource.ResourceException;

/**
 * Failure in the EIS layer. It is a ResourceException, so it crosses Interaction.execute as is.
 */
public class EISException extends ResourceException {

	public EISException(String message) {
		super(message);
	}
}
