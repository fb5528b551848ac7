/*
 * An abstract catalog leaf with a fixed name and description, where the description defaults to
 * the name. Each subclass supplies the property map that presets an interaction spec for its
 * function.
 */
package com.evlavel.eics.catalog;

import java.util.HashMap;

/**
 * A leaf of the catalog tree: one function of the EIS.
 */
public abstract class Function {

	private String name = null;
	private String description = null;

	public Function(String name) {
		this(name, name);
	}

	public Function(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the properties that preset an interaction spec for this function
	 */
	public abstract HashMap getInteractionSpecProperties();
}
