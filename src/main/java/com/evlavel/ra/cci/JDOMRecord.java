/*
 * Wraps a JDOM document as a record, such as an IDoc model read at design time.
 */
package com.evlavel.ra.cci;

import org.jdom.Document;

/**
 * A record whose data is a JDOM document.
 */
public class JDOMRecord extends BaseRecord {

	private Document document = null;

	public JDOMRecord(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
