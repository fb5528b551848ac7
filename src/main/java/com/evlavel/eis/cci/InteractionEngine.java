/*
 * An abstract EIS-specific executor: it takes an interaction spec and an input record, returns the
 * output record, and fails with EISException.
 */
package com.evlavel.eis.cci;

import com.evlavel.eis.exception.EISException;

import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * Runs an interaction on the EIS: the EIS specific part behind Interaction.execute.
 */
public abstract class InteractionEngine {

	public abstract Record execute(InteractionSpec ixSpec, Record input) throws EISException;
}
