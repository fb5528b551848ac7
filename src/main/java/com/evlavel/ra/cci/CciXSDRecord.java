/*
 * Wraps a Castor schema as a record; getXSDDocument returns the object given to the constructor.
 */
package com.evlavel.ra.cci;

import org.exolab.castor.xml.schema.Schema;

/**
 * A record whose data is an XML schema.
 */
public class CciXSDRecord extends BaseRecord {

	private Schema schema = null;

	public CciXSDRecord(Schema schema) {
		this.schema = schema;
	}

	public Schema getXSDDocument() {
		return schema;
	}
}
