/*
 * A checked exception, carrying only a message, for catalog failures.
 */
package com.evlavel.eics.catalog;

/**
 * Failure while building or reading a catalog.
 */
public class CatalogException extends Exception {

	public CatalogException(String message) {
		super(message);
	}
}
