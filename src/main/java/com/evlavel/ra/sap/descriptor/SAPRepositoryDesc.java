/*
 * Repository descriptor whose connection object is a new SAPConnectionRequestInfo, the logon for
 * the system whose functions are read.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;

/**
 * Holds the request info of the SAP system whose functions the catalog and schemas are read from.
 */
public class SAPRepositoryDesc extends RepositoryDesc {

	public SAPRepositoryDesc() {
		connectionObject = new SAPConnectionRequestInfo();
	}
}
