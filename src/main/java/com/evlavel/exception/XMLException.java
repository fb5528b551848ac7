/*
 * A checked exception that always carries both a message and the underlying cause.
 */
package com.evlavel.exception;

/**
 * Checked exception for failures of the XML helpers.
 */
public class XMLException extends Exception {

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
