/*
 * Fills the three protected fields of ManagedConnectionFactoryImpl in its constructor: a logger
 * named after this class, a SiebelEISFactory, and metadata naming the adapter "Siebel", version
 * 1.0, from evlavel.
 */
package com.evlavel.ra.siebel.eai.spi;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;
import com.evlavel.ra.siebel.eai.factory.SiebelEISFactory;
import com.evlavel.ra.spi.ManagedConnectionFactoryImpl;

import java.util.logging.Logger;

/**
 * ManagedConnectionFactory of the Siebel adapter: its connections come from SiebelEISFactory.
 */
public class SiebelManagedConnectionFactory extends ManagedConnectionFactoryImpl {
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.spi.SiebelManagedConnectionFactory";

	public SiebelManagedConnectionFactory() {
		logger = Logger.getLogger(CLASS_NAME);
		eisFactory = new SiebelEISFactory();
		adapterMetaData = new EISResourceAdapterMetaData("Siebel", "1.0", "evlavel",
				"Siebel EAI resource adapter");
	}
}
