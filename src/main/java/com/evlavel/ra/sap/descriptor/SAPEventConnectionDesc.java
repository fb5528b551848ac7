/*
 * Event connection descriptor whose connection object starts as an empty SAPEventConnectionSpec of
 * gateway host and service.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;

/**
 * Holds the gateway spec of an SAP listener.
 */
public class SAPEventConnectionDesc extends EventConnectionDesc {

	public SAPEventConnectionDesc() {
		connectionObject = new SAPEventConnectionSpec();
	}
}
