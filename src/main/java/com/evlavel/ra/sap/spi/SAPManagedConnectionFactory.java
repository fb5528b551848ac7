/*
 * Fills the three protected fields of ManagedConnectionFactoryImpl in its constructor: a logger
 * named after this class, an SAPEISFactory, and metadata that names the adapter "SAP Adapter",
 * version 1.0. The inherited factory code uses these fields.
 */
package com.evlavel.ra.sap.spi;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;
import com.evlavel.ra.sap.factory.SAPEISFactory;
import com.evlavel.ra.spi.ManagedConnectionFactoryImpl;

import java.util.logging.Logger;

/**
 * Managed connection factory of the SAP adapter: its connections are SAPConnections made by the
 * SAPEISFactory.
 */
public class SAPManagedConnectionFactory extends ManagedConnectionFactoryImpl {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.spi.SAPManagedConnectionFactory";

	public SAPManagedConnectionFactory() {
		logger = Logger.getLogger(CLASS_NAME);
		eisFactory = new SAPEISFactory();
		adapterMetaData = new EISResourceAdapterMetaData("SAP Adapter", "1.0", "evlavel",
			"Resource adapter for SAP RFC calls");
	}
}
