/*
 * A mutable catalog tree node with a name, a description and two lists filled through addCategory
 * and addFunction. The getters return the live lists, not copies, so changes made through them
 * alter the node, and duplicates are kept. The one-argument constructor uses the name as the
 * description.
 */
package com.evlavel.eics.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the catalog tree: it holds sub-categories and functions.
 */
public class Category {

	private String name = null;
	private String description = null;
	private List categories = new ArrayList();
	private List functions = new ArrayList();

	public Category(String name) {
		this(name, name);
	}

	public Category(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void addCategory(Category category) {
		categories.add(category);
	}

	public void addFunction(Function function) {
		functions.add(function);
	}

	public List getCategories() {
		return categories;
	}

	public List getFunctions() {
		return functions;
	}

	/**
	 * Hook for categories that read their functions only when asked; the functions of this one
	 * are added by its catalog.
	 */
	public void populateFunctions() throws CatalogException {
	}
}
