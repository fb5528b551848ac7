/*
 * Reads the SAP adapter's listener-thread-count setting from sap-properties.xml through
 * AdapterProperties.
 */
package com.evlavel.ra.sap.util;

import com.evlavel.eics.descriptor.AdapterProperties;
import com.evlavel.eics.exception.EICSException;

/**
 * The SAP adapter's settings from sap-properties.xml.
 */
public class SAPConfiguration {

	/**
	 * @return the number of listener threads started per program id
	 * @throws EICSException when sap-properties.xml cannot be read
	 */
	public static int getThreadCount() throws EICSException {
		// A missing or non-numeric setting throws NumberFormatException, not EICSException.
		return Integer.parseInt(AdapterProperties.getInstance("sap-properties.xml").getProperty("listener-thread-count"));
	}
}
