/*
 * Converts Siebel records both ways with JDOM. toNative serializes the record's document with a
 * default XMLOutputter, and toRecord parses a String with SAXBuilder into a new JDOMRecord. The
 * class keeps no state between calls.
 */
package com.evlavel.ra.siebel.eai.translator;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.JDOMRecord;

import java.io.IOException;
import java.io.StringReader;

import javax.resource.cci.Record;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Translates between a JDOMRecord and the XML text of the integration object it holds.
 */
public class JDOMRecordTranslator implements RecordTranslator {

	/**
	 * Takes {interaction spec}; the XML is sent as it is, so nothing of the spec is needed.
	 */
	public void init(Object[] params) throws EISException {
	}

	/** The record's document as XML text. */
	public Object toNative(Record record) throws EISException {
		// The record must be a JDOMRecord; any other Record type fails the cast.
		return new XMLOutputter().outputString(((JDOMRecord) record).getDocument());
	}

	/** A JDOMRecord of the XML text. */
	public Record toRecord(Object text) throws EISException {
		try {
			// A non-String argument fails the cast before parsing. Parse and read errors become an
			// EISException whose linked exception keeps the cause.
			return new JDOMRecord(new SAXBuilder().build(new StringReader((String) text)));
		} catch (JDOMException | IOException e) {
			EISException ee = new EISException("Not an XML document: " + e.getMessage());
			ee.setLinkedException(e);
			throw ee;
		}
	}
}
