/*
 * An abstract EIS catalog: a subclass reads its category tree from the repository descriptor
 * through the given services in init, hands back the root, and releases it in destroy.
 */
package com.evlavel.eics.catalog;

import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;

/**
 * The tree of categories and functions an EIS offers, read from its repository.
 */
public abstract class Catalog {

	/**
	 * Reads the catalog from the repository the descriptor names.
	 */
	public abstract void init(RepositoryDesc descriptor, EISServices services)
			throws CatalogException;

	public abstract void destroy() throws CatalogException;

	public abstract Category getRootCategory() throws CatalogException;
}
