/*
 * Serializable interaction spec carrying three plain values for a Siebel call: workflow,
 * integration object name and message type. Each is null until set.
 */
package com.evlavel.ra.siebel.eai.cci;

import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

/**
 * Names the workflow a Siebel interaction runs and the integration object it carries.
 */
public class SiebelInteractionSpec implements InteractionSpec, Serializable {
	private String workFlow = null;
	/**
	 * SiebelSchemaBuilder reads this value as the object name bound into its repository query.
	 */
	private String intObjectName = null;
	private String messageType = null;

	public String getWorkFlow() {
		return workFlow;
	}

	public void setWorkFlow(String workFlow) {
		this.workFlow = workFlow;
	}

	public String getIntObjectName() {
		return intObjectName;
	}

	public void setIntObjectName(String intObjectName) {
		this.intObjectName = intObjectName;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
}
