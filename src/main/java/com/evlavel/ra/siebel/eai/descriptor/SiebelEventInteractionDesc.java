/*
 * Sets the inherited interactionSpec to a new SiebelEventInteractionSpec at construction, so the
 * descriptor also carries a port and a path.
 */
package com.evlavel.ra.siebel.eai.descriptor;

import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;

/**
 * Event interaction descriptor of the Siebel adapter: holds a SiebelEventInteractionSpec.
 */
public class SiebelEventInteractionDesc extends EventInteractionDesc {
	public SiebelEventInteractionDesc() {
		interactionSpec = new SiebelEventInteractionSpec();
	}
}
