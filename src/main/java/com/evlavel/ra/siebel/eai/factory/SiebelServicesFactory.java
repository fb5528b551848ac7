package com.evlavel.ra.siebel.eai.factory;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.factory.EISServicesFactory;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.siebel.eai.catalog.SiebelCatalog;
import com.evlavel.ra.siebel.eai.descriptor.SiebelConnectionDesc;
import com.evlavel.ra.siebel.eai.descriptor.SiebelEventInteractionDesc;
import com.evlavel.ra.siebel.eai.descriptor.SiebelInteractionDesc;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositoryDesc;
import com.evlavel.ra.siebel.eai.listener.SiebelMessageListener;
import com.evlavel.ra.siebel.eai.services.SiebelServices;

import java.util.logging.Logger;

/**
 * SiebelServicesFactory generates the various Siebel EIS specific descriptors
 * and objects. This class also provides the method to get the component
 * specific services & information
 * 
 */
public class SiebelServicesFactory extends EISServicesFactory {
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.factory.SiebelServicesFactory";
	private final static Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * getAdapterId. returns the adapter ID. The Adapter ID for Siebel is
	 * "siebel".
	 * 
	 * @return String
	 * @throws EICSException
	 */
	public String getAdapterId() throws EICSException {
		// This is the lower-case adapter id, kept separate from the display name "Siebel" returned
		// below.
		return "siebel";
	}

	/**
	 * getAdapterDisplayName. returns the Adapter display name. The Adapter
	 * name.
	 * 
	 * @return String
	 * @throws EICSException
	 */
	public String getAdapterDisplayName() throws EICSException {
		return "Siebel";
	}

	/**
	 * createConnectionDescriptor method creates the connection descriptor
	 * SiebelConnectionDesc
	 * 
	 * @return ConnectionDesc
	 * @throws EICSException
	 */
	public ConnectionDesc createConnectionDescriptor() throws EICSException {
		// Any failure while building the descriptor is rethrown as EICSException with the cause
		// attached. The other create methods below follow the same rule.
		try {
			return new SiebelConnectionDesc();
		} catch (Exception ex) {
			throw new EICSException(ex.getMessage(), ex);
		}
	}

	/**
	 * createRepositoryDescriptor method creates the repository descriptor
	 * SiebelRepositoryDesc
	 * 
	 * @return RepositoryDesc
	 * @throws EICSException
	 */
	public RepositoryDesc createRepositoryDescriptor() throws EICSException {
		try {
			return new SiebelRepositoryDesc();
		} catch (Exception ex) {
			throw new EICSException(ex.getMessage(), ex);
		}
	}

	/**
	 * createInteractionDescriptor method creates the interaction descriptor
	 * SiebelInteractionDesc
	 * 
	 * @return InteractionDesc
	 * @throws EICSException
	 */
	public InteractionDesc createInteractionDescriptor() throws EICSException {
		try {
			return new SiebelInteractionDesc();
		} catch (Exception ex) {
			throw new EICSException(ex.getMessage(), ex);
		}

	}

	/**
	 * createEventInteractionDescriptor method creates the interaction
	 * descriptor SiebelEventInteractionDesc
	 * 
	 * @return EventInteractionDesc
	 * @throws EICSException
	 */
	public EventInteractionDesc createEventInteractionDescriptor()
			throws EICSException {
		try {
			return new SiebelEventInteractionDesc();
		} catch (Exception ex) {
			throw new EICSException(ex.getMessage(), ex);
		}

	}

	/**
	 * Get the Siebel catalog with the given RepositoryDesc descriptor. The
	 * catalog is initialised before it is returned.
	 * 
	 * @param descriptor
	 *            RepositoryDesc
	 * @param services
	 *            EISServices
	 * 
	 * @return Catalog
	 */
	public Catalog getCatalog(RepositoryDesc descriptor, EISServices services)
			throws CatalogException {
		// Each call makes a new catalog, and init asks JDBCUtility for a connection and reads the
		// whole integration object list. A CatalogException from init reaches the caller and no
		// catalog is returned.
		Catalog catalog = new SiebelCatalog();
		catalog.init(descriptor, services);
		return catalog;
	}

	/**
	 * getEISServices method returns the EISServices object SiebelServices
	 * 
	 * @return EISServices
	 */
	public EISServices getEISServices() {
		// Each call returns a new SiebelServices, and no instance is cached.
		return new SiebelServices();
	}

	/**
	 * isIdentical method returns false.
	 * 
	 * @return boolean
	 */
	public boolean isIdentical() {
		return false;
	}

	/**
	 * This returns true because getCatalog depends on a SiebelRepositoryDesc, and
	 * SiebelCatalog.init rejects any other descriptor.
	 */
	public boolean requiresRepositoryDescriptor() {
		return true;
	}

	/**
	 * supportEvents returns true as this factory supports event based
	 * events
	 * 
	 * @return boolean
	 */
	public boolean supportEvents() {
		// This pairs with createMessageListener, which supplies the listener that receives the
		// events.
		return true;
	}

	/**
	 * createMessageListener. This method creates the SiebelMessageListener
	 * class of the EISServices API.
	 * 
	 * @return AbstractMessageListener
	 * @throws EICSException
	 */
	public AbstractMessageListener createMessageListener() throws EICSException {
		// Each call returns a new listener, and none is shared between callers.
		return new SiebelMessageListener();
	}
}
