/*
 * Connection descriptor whose connection object starts as a new SAPConnectionRequestInfo, held by
 * the base class.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;

/**
 * Holds the request info of an SAP connection.
 */
public class SAPConnectionDesc extends ConnectionDesc {

	public SAPConnectionDesc() {
		connectionObject = new SAPConnectionRequestInfo();
	}
}
