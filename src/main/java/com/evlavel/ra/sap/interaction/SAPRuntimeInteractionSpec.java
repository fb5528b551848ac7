/*
 * Holds the settings for one runtime SAP call: the function name inherited from the base spec, the
 * translator class, a response class, trace and commit flags, and optional request and response
 * IDoc models. Each IDoc model is kept both as an XML string and as a parsed JDOM Document. Only
 * the strings survive serialization, because the Documents are transient. Getters parse the string
 * lazily and cache the result, and setters keep the two forms in step.
 */
package com.evlavel.ra.sap.interaction;

import com.evlavel.ra.interaction.InvalidFunctionException;
import com.evlavel.xml.NoOpEntityResolver;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SAPRuntimeInteractionSpec extends SAPBaseInteractionSpec {
	
	/**
	 * This is the only function code the spec accepts. setFunction rejects any other value, for
	 * example 1, with an InvalidFunctionException keyed invalid_function.
	 */
	public static final short EXECUTE = 0;
	
	/**
	 * Fully qualified translator class names held as strings; the constructor picks
	 * JDOM_TRANSLATOR as the default.
	 */
	public static final String JDOM_TRANSLATOR = "com.evlavel.ra.sap.translator.JDOMRecordTranslator";
	public static final String EIS_CLASS_TRANSLATOR = "com.evlavel.ra.sap.translator.EISClassRecordTranslator";
	public static final String JCO_RECORD_TRANSLATOR = "com.evlavel.ra.sap.translator.JCORecordTranslator";
	public static final String MAPPED_RECORD_TRANSLATOR = "com.evlavel.ra.sap.translator.MappedRecordTranslator";	
	
	
	public static final String IMPORT_PARAMS = "IMPORT_PARAMS";
	public static final String TABLE_PARAMS = "TABLE_PARAMS";
	public static final String EXPORT_PARAMS = "EXPORT_PARAMS";
	
	private String responseClass = null;
	
	private String reqIDocModelString = null;
	private String resIDocModelString = null;
	private transient Document requestIDocModel = null;
	private transient Document responseIDocModel = null;
	private boolean trace = false;
	private boolean commitTransaction = true;
	
	public SAPRuntimeInteractionSpec () {
		super();
		this.function = EXECUTE;
		translatorClass = JDOM_TRANSLATOR;
	}	

	public void setFunction (short function)
			throws com.evlavel.ra.interaction.InvalidFunctionException {
		if (function == EXECUTE) {
			this.function = function;
		}
		else
			throw new InvalidFunctionException ("invalid_function");
	}

	public void setTranslatorClass (String translatorClass) {
		this.translatorClass = translatorClass;
	}


	/**
	 * @return Returns the trace.
	 */
	public boolean isTrace() {
		return trace;
	}

	/**
	 * @param trace The trace to set.
	 */
	public void setTrace(boolean trace) {
		this.trace = trace;
	}
	
	public boolean isCommitTransaction() {
		return commitTransaction;
	}

	public void setCommitTransaction(boolean commitTransaction) {
		this.commitTransaction = commitTransaction;
	}

	/**
	 * Returns a formatted string containing the descriptor variables
	 * 
	 * @return the formatted String containing the descriptor variables
	 */
	public String toString () {
		return "com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec("
		+ "functionName: " + functionName
		+ ", trace: "+ trace +")";
	}

	/**
	 * 
	 * @return String
	 */
	public String getResponseClass() {
		return responseClass;
	}

	/**
	 * 
	 * @param responseClass
	 */
	public void setResponseClass(String responseClass) {
		this.responseClass = responseClass;
	}
	
	/**
	 * @return String
	 */
	public static String getCVSVersion() {
		return "$Id: SAPRuntimeInteractionSpec.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
	}

	/**
	 * 
	 * @return String
	 */
	public String getReqIDocModelString() {
		return reqIDocModelString;
	}
	/**
	 * 
	 * @param reqIDocModelString
	 */
	public void setReqIDocModelString(String reqIDocModelString) {
		this.reqIDocModelString = reqIDocModelString;
		// Dropping the cached Document forces the next getRequestIDocModel call to reparse the new
		// string, so the two forms cannot drift apart.
		this.requestIDocModel = null;
	}


	/**
	 * 
	 * @return Document
	 */
	public Document getRequestIDocModel() {
		
		// Once a parse succeeds, the cached Document is returned as is. After deserialization the
		// transient field is null, so the Document is rebuilt from the string.
		if(requestIDocModel == null) {
			if(reqIDocModelString != null) {
				try {
					SAXBuilder b = new SAXBuilder();					
					b.setEntityResolver(new NoOpEntityResolver());					
					// On a parse or read error the stack trace is printed and the field stays
					// null. The method then returns null instead of throwing, and the next call
					// tries again.
					requestIDocModel = b.build(new StringReader(reqIDocModelString));
				} catch(JDOMException je) {
					je.printStackTrace();
				} catch(IOException ie) {
					ie.printStackTrace();
				}
			}
		}
		return requestIDocModel;
	}
	
	/**
	 * 
	 * @param requestIDocModel
	 */
	public void setRequestIDocModel(Document requestIDocModel) {
		// The string form is rewritten as UTF-8 XML so it stays in step with the Document and
		// survives serialization; a null Document clears it. If writing fails, the new Document is
		// still set but the old string is kept.
		this.requestIDocModel = requestIDocModel;
		
		try {
			XMLOutputter outputter = new XMLOutputter();
			outputter.setFormat(outputter.getFormat().setEncoding("UTF-8"));
			// outputString yields an in-memory String, which getRequestIDocModel can later parse
			// back through a StringReader.
			reqIDocModelString = requestIDocModel == null ? null : outputter.outputString(requestIDocModel);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * 
	 * @return Document
	 */
	public Document getResponseIDocModel() {
		
		// Same lazy, cached parse as getRequestIDocModel, driven by resIDocModelString, which in
		// this class is set only through setResponseIDocModel.
		if(responseIDocModel == null) {
			
			if(resIDocModelString != null) {
				try {
					SAXBuilder b = new SAXBuilder();
					b.setEntityResolver(new NoOpEntityResolver());
					responseIDocModel = b.build(new StringReader(resIDocModelString));
				} catch(JDOMException je) {
					je.printStackTrace();
				} catch(IOException ie) {
					ie.printStackTrace();
				}
			}
		}
		return responseIDocModel;
	}
	
	/**
	 * 
	 * @param responseIDocModel
	 */
	public void setResponseIDocModel(Document responseIDocModel) {
		
		// Mirrors setRequestIDocModel: the Document is stored first, so if writing the XML fails,
		// the new Document is kept alongside the previous string.
		this.responseIDocModel = responseIDocModel;
		
		try {
			XMLOutputter outputter = new XMLOutputter();
			outputter.setFormat(outputter.getFormat().setEncoding("UTF-8"));
			resIDocModelString = responseIDocModel == null ? null : outputter.outputString(responseIDocModel);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
