/*
 * Event interaction descriptor that starts with a new SAPEventInteractionSpec, so it has the event
 * record translator from the start.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;

/**
 * Holds the event spec of an SAP listener.
 */
public class SAPEventInteractionDesc extends EventInteractionDesc {

	public SAPEventInteractionDesc() {
		interactionSpec = new SAPEventInteractionSpec();
	}
}
