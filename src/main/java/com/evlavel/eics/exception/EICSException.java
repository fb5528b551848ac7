/*
 * A checked exception for adapter service failures, with an optional cause kept for the chained
 * trace.
 */
package com.evlavel.eics.exception;

/**
 * Failure in the services an adapter offers its host.
 */
public class EICSException extends Exception {

	public EICSException(String message) {
		super(message);
	}

	public EICSException(String message, Throwable cause) {
		super(message, cause);
	}
}
