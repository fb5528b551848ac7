/*
 * Sets the inherited interactionSpec to a new SiebelInteractionSpec at construction; its workflow,
 * object name and message type all start null.
 */
package com.evlavel.ra.siebel.eai.descriptor;

import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;

/**
 * Interaction descriptor of the Siebel adapter: holds a SiebelInteractionSpec.
 */
public class SiebelInteractionDesc extends InteractionDesc {
	public SiebelInteractionDesc() {
		interactionSpec = new SiebelInteractionSpec();
	}
}
