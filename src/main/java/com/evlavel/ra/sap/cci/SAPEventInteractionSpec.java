/*
 * Event spec of an SAP listener. Besides the base spec's function name, it holds the program id
 * that SAP calls, the class name of the user's bean and a reply type. Its translator class is set
 * in the constructor to the event record translator, and ListenerThread instantiates that class by
 * name for each call.
 */
package com.evlavel.ra.sap.cci;

import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.ra.interaction.InvalidFunctionException;
import com.evlavel.ra.sap.interaction.SAPBaseInteractionSpec;

import org.jdom.Document;

/**
 * Describes the calls SAP makes to a listener: the program id it calls, the function, the user's
 * bean class the call becomes and whether the endpoint's reply goes back to SAP.
 */
public class SAPEventInteractionSpec extends SAPBaseInteractionSpec implements EventInteractionSpec {

	/** The endpoint's reply is not sent back. */
	public static final int NO_REPLY = 0;
	/** The endpoint's response bean fills the call's export and table parameters. */
	public static final int REPLY = 1;

	private String programId = null;
	/**
	 * Defaults to NO_REPLY; setReplyType stores any int without checking it against the two
	 * constants.
	 */
	private int replyType = NO_REPLY;
	private String className = null;
	private Document requestIDocModel = null;
	private Document responseIDocModel = null;

	public SAPEventInteractionSpec() {
		// Set here because the spec offers no public setter for the translator class.
		translatorClass = "com.evlavel.ra.sap.translator.EISClassEventRecordTranslator";
	}

	/**
	 * Only 0, receiving the call, is accepted.
	 */
	public void setFunction(short function) throws InvalidFunctionException {
		// Any code other than 0 throws and leaves the current code unchanged.
		if (function != 0)
			throw new InvalidFunctionException("invalid_function");
		this.function = function;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	/**
	 * @return the class name of the user's bean of the call
	 */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setRequestIDocModel(Document requestIDocModel) {
		this.requestIDocModel = requestIDocModel;
	}

	public void setResponseIDocModel(Document responseIDocModel) {
		this.responseIDocModel = responseIDocModel;
	}
}
