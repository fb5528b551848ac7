/*
 * Checked exception that a spec's setFunction throws for an unknown code; it carries only a
 * message.
 */
package com.evlavel.ra.interaction;

/**
 * Thrown when an interaction spec is given a function code it does not know.
 */
public class InvalidFunctionException extends Exception {

	public InvalidFunctionException(String message) {
		super(message);
	}
}
