/*
 * Plugs SAP-specific implementations into the generic services factory. Each create method returns
 * a new SAP descriptor or interaction spec, and any exception from a descriptor constructor is
 * rethrown as an EICSException carrying the same message and cause. getCatalog builds an SAP
 * catalog and initialises it with the given repository descriptor and services before handing it
 * out. The capability methods report that this adapter needs a repository descriptor and supports
 * events.
 */
package com.evlavel.ra.sap.factory;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.descriptor.AdapterProperties;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.factory.EISServicesFactory;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.sap.catalog.SAPCatalog;
import com.evlavel.ra.sap.descriptor.SAPConnectionDesc;
import com.evlavel.ra.sap.descriptor.SAPEventConnectionDesc;
import com.evlavel.ra.sap.descriptor.SAPEventInteractionDesc;
import com.evlavel.ra.sap.descriptor.SAPInteractionDesc;
import com.evlavel.ra.sap.descriptor.SAPRepositoryDesc;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.listener.SAPMessageListener;
import com.evlavel.ra.sap.services.SAPServices;

import javax.resource.cci.InteractionSpec;

/**
 * This is the SAP specific implementation of a EISServicesFactory
 */
public class SAPServicesFactory extends EISServicesFactory {


	/**
	 * Constructor
	 */
	public SAPServicesFactory() {
		super();
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#createConnectionDescriptor()
	 */
	public ConnectionDesc createConnectionDescriptor ()  throws EICSException {
		ConnectionDesc connDesc = null;
		try {
			// Construction failures of any kind, checked or unchecked, reach callers only as
			// EICSException, so callers need to handle only that one type.
			connDesc = new SAPConnectionDesc ();		
		}
		catch (Exception ex) {
			throw new EICSException (ex.getMessage (), ex);		
		}
		return connDesc;
	}

	/* (non-Javadoc)
	 * @see com.evlavel.eics.factory.EISServicesFactory#createRepositoryDescriptor()
	 */
	public RepositoryDesc createRepositoryDescriptor()  throws EICSException {
		RepositoryDesc rsDesc = null;
		try {
			rsDesc = new SAPRepositoryDesc ();		
		}
		catch (Exception ex) {
			throw new EICSException (ex.getMessage (), ex);		
		}
		return rsDesc;		
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#createInteractionDescriptor()
	 */
	public InteractionDesc createInteractionDescriptor ()  throws EICSException {
		InteractionDesc ixDesc = null;
		try {
			ixDesc = new SAPInteractionDesc ();		
		}
		catch (Exception ex) {
			throw new EICSException (ex.getMessage (), ex);		
		}
		return ixDesc;		
	}

	public InteractionSpec createInteractionSpec () {
		// Unlike the descriptor methods, this one does not wrap exceptions. The returned spec
		// starts with function EXECUTE and the JDOM translator class, as set in its constructor.
		return new SAPRuntimeInteractionSpec ();
	}
	
	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#createEventConnectionDescriptor()
	 */
	public EventConnectionDesc createEventConnectionDescriptor ()  throws EICSException {
		EventConnectionDesc ecDesc = null;
		try {
			ecDesc = new SAPEventConnectionDesc ();		
		}
		catch (Exception ex) {
			throw new EICSException (ex.getMessage (), ex);			
		}
		return ecDesc;		
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#createEventInteractionDescriptor()
	 */
	public EventInteractionDesc createEventInteractionDescriptor ()  throws EICSException {
		EventInteractionDesc eiDesc = null;
		try {
			eiDesc = new SAPEventInteractionDesc ();
		}
		catch (Exception ex) {
			throw new EICSException (ex.getMessage (), ex);			
		}
		return eiDesc;		
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#getCatalog(com.evlavel.eics.descriptor.RepositoryDesc, com.evlavel.eics.services.EISServices)
	 */
	public Catalog getCatalog(RepositoryDesc descriptor, EISServices eisServices )  throws CatalogException {
		// A new catalog is created on every call, so callers that want to share one must keep the
		// returned instance.
		Catalog catalog = new SAPCatalog ();
		// init runs before the catalog is returned. A CatalogException from it propagates
		// unchanged, so no partly initialised catalog reaches the caller.
		catalog.init (descriptor, eisServices);
		return catalog;
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#getEISServices()
	 */
	public EISServices getEISServices() {
		// Returns a new SAPServices each time rather than a shared instance.
		return new SAPServices ();
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#isIdentical()
	 */
	public boolean isIdentical()  throws EICSException {
		try {
			// The answer comes from the adapter properties loaded under the name
			// sap-properties.xml, not from code, so changing that file changes the result. A
			// failure to load or read it becomes an EICSException.
			return AdapterProperties.getInstance ("sap-properties.xml").isIdentical ();
		}
		catch (Exception ex) {
			throw new EICSException (ex.getMessage (), ex);
		}

	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#requiresRepositoryDescriptor()
	 */
	public boolean requiresRepositoryDescriptor() {
		// Always true; getCatalog is where the repository descriptor is consumed.
		return true;
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#supportEvents()
	 */
	public boolean supportEvents() {
		return true;
	}

	/**
	 * @see com.evlavel.eics.factory.EISServicesFactory#createMessageListener()
	 */
	public AbstractMessageListener createMessageListener() throws EICSException {
		return new SAPMessageListener (); 
	}

}
