/*
 * Interaction descriptor whose interaction spec starts as a new SAPRuntimeInteractionSpec for
 * calling function modules.
 */
package com.evlavel.ra.sap.descriptor;

import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;

/**
 * Holds the runtime spec of an SAP function call.
 */
public class SAPInteractionDesc extends InteractionDesc {

	public SAPInteractionDesc() {
		interactionSpec = new SAPRuntimeInteractionSpec();
	}
}
