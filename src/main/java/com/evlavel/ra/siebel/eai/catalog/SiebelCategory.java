package com.evlavel.ra.siebel.eai.catalog;

import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.catalog.Category;

/**
 * SiebelCategory represents a node in the hierarchy tree. This can have a
 * collection of functions or/and other categories
 * 
 * SiebelCategory specialises the Category class. The populatefunctions() method
 * of the base Category class is not supported by this category.
 */
public class SiebelCategory extends Category {

	public SiebelCategory(String name) {
		super(name);
	}

	public SiebelCategory(String name, String description) {
		super(name, description);
	}

	/**
	 * Left empty because SiebelCatalog.init adds every function while it reads the query, so there
	 * is nothing left to populate.
	 */
	public void populateFunctions() throws CatalogException {
	}
}
