package com.evlavel.ra.sap.interaction;

import com.evlavel.ra.interaction.InvalidFunctionException;

/**
 * Interaction spec for design-time requests. Its function is one of the six codes declared below.
 */
public class SAPDesignTimeInteractionSpec extends SAPBaseInteractionSpec {

	public static final short REQUEST_SCHEMA = 0;
	public static final short RESPONSE_SCHEMA = 1;
	public static final short REQUEST_CLASS = 2;
	public static final short RESPONSE_CLASS = 3;
	public static final short REQUEST_IDOC_MODEL = 4;
	public static final short RESPONSE_IDOC_MODEL = 5;

	
	/**
	 *  Creates default instance of interaction spec.
	 *
	 */
	public SAPDesignTimeInteractionSpec () {	
	}

	/**
	 *  Sets the function 
	 */
	public void setFunction (short function)
			throws com.evlavel.ra.interaction.InvalidFunctionException {
		// Accepts exactly the codes 0 to 5, REQUEST_SCHEMA through RESPONSE_IDOC_MODEL, so a new
		// code needs this bound widened. Any other value, for example 6 or -1, throws
		// InvalidFunctionException.
		if (function >= REQUEST_SCHEMA && function <= RESPONSE_IDOC_MODEL)
			this.function = function;
		else
			throw new InvalidFunctionException ("invalid_function");
	}
	
	public void setTranslatorClass (String translatorClass) {
		this.translatorClass = translatorClass;
	}


	/**
	 * <P>Returns a formatted string containing the descriptor variables.
	 * <P><strong>Note :</strong> Should be used only for debugging purpose</P>  
	 * @return A String representation of an instance.
	 */
	public String toString() {
		return "Function:" + functionName
				+ ", Type:" + function
				+ ", isIDocument:" + sapIDocument
				+ ", expandIDocument:" + expandIDocument;
	}

	/**
	 * <P>Returns the CVS version ID of this class.</P>  
	 * @return A String representation of the CVS version.
	 */
	public static String getCVSVersion() {
		return "$Id";
	}

}
