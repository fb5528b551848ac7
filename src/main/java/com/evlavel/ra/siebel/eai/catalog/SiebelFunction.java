package com.evlavel.ra.siebel.eai.catalog;

import com.evlavel.eics.catalog.Function;

import java.util.HashMap;

/**
 * SiebelFunction class. This specialises the Function class of the catalog API.
 * 
 */
public class SiebelFunction extends Function {

	public SiebelFunction(String name) {
		super(name);
	}

	public SiebelFunction(String name, String description) {
		super(name, description);
	}

	/**
	 * Returns the interaction spec properties to for the interactionSpecFactory
	 * to use while generating a default interaction spec based on the drop.
	 */
	public HashMap getInteractionSpecProperties() {
		// A new map is built on each call. intObjectName is the full integration object name that
		// SiebelCatalog gave this function.
		HashMap map = new HashMap();
		map.put("intObjectName", getName());
		map.put("messageType", "Integration Object");
		return map;
	}
}
