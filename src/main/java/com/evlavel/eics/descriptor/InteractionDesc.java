/*
 * A serializable holder of an EIS-specific interaction spec, set by subclasses through the
 * protected field and only read from outside.
 */
package com.evlavel.eics.descriptor;

import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

/**
 * Describes an interaction. It holds the EIS specific interaction spec.
 */
public abstract class InteractionDesc implements Serializable {

	protected InteractionSpec interactionSpec = null;

	public InteractionSpec getInteractionSpec() {
		return interactionSpec;
	}
}
