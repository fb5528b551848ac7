/*
 * Shared state of the SAP specs. It is kept in protected fields so that subclasses can set
 * defaults, such as the translator class, in their constructors. Each subclass decides which
 * function codes its setFunction accepts.
 */
package com.evlavel.ra.sap.interaction;

import com.evlavel.ra.interaction.InvalidFunctionException;

import javax.resource.cci.InteractionSpec;

/**
 * Base of the SAP interaction specs: the function module (or IDoc type) called, the function
 * code of the interaction and the translator of its records.
 */
public abstract class SAPBaseInteractionSpec implements InteractionSpec {

	/**
	 * Starts at 0 until a subclass's setFunction changes it.
	 */
	protected short function = 0;
	protected String functionName = null;
	/**
	 * Has no public setter; subclasses set it directly.
	 */
	protected String translatorClass = null;
	/**
	 * When true, SAPDesignTimeInteraction treats the function name as an IDoc type.
	 */
	protected boolean sapIDocument = false;
	protected boolean expandIDocument = false;

	/**
	 * @throws InvalidFunctionException when the spec has no such function code
	 */
	public abstract void setFunction(short function) throws InvalidFunctionException;

	public short getFunction() {
		return function;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getTranslatorClass() {
		return translatorClass;
	}

	public boolean isSapIDocument() {
		return sapIDocument;
	}

	public void setSapIDocument(boolean sapIDocument) {
		this.sapIDocument = sapIDocument;
	}

	public boolean isExpandIDocument() {
		return expandIDocument;
	}

	public void setExpandIDocument(boolean expandIDocument) {
		this.expandIDocument = expandIDocument;
	}
}
