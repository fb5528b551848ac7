/*
 * The abstract entry point through which a host reaches one adapter. The host takes the services
 * from getEISServices, fills the descriptors created here, and passes them to getCatalog, to the
 * services and to the message listener's init. The capability flags tell the host which of these
 * parts the adapter offers. The optional parts have defaults that return null, so a caller must
 * know the adapter before using their results.
 */
package com.evlavel.eics.factory;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eics.services.EISServices;

import javax.resource.cci.InteractionSpec;

/**
 * The entry point a host uses to work with an adapter: it creates the adapter's descriptors,
 * services, catalog and message listener. What an adapter does not offer answers null here.
 */
public abstract class EISServicesFactory {

	public abstract ConnectionDesc createConnectionDescriptor() throws EICSException;

	public abstract RepositoryDesc createRepositoryDescriptor() throws EICSException;

	public abstract InteractionDesc createInteractionDescriptor() throws EICSException;

	public abstract EventInteractionDesc createEventInteractionDescriptor() throws EICSException;

	/**
	 * Returning null suits adapters whose listener needs no event connection, and
	 * AbstractMessageListener.init accepts that null.
	 */
	public EventConnectionDesc createEventConnectionDescriptor() throws EICSException {
		return null;
	}

	/**
	 * The sap path casts this result, so any adapter used that way must override this default.
	 */
	public InteractionSpec createInteractionSpec() {
		return null;
	}

	public String getAdapterId() throws EICSException {
		return null;
	}

	public String getAdapterDisplayName() throws EICSException {
		return null;
	}

	public abstract Catalog getCatalog(RepositoryDesc descriptor, EISServices services)
			throws CatalogException;

	public abstract EISServices getEISServices();

	public abstract boolean isIdentical() throws EICSException;

	public abstract boolean requiresRepositoryDescriptor();

	public abstract boolean supportEvents();

	public abstract AbstractMessageListener createMessageListener() throws EICSException;
}
