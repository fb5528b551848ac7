/*
 * A package-private base that stores the record name and short description required by the CCI
 * Record interface. clone widens Object.clone to public, and since Record is Cloneable, it returns
 * a shallow copy that shares the field values.
 */
package com.evlavel.ra.cci;

import javax.resource.cci.Record;

/**
 * The name and description every record of this package carries.
 */
abstract class BaseRecord implements Record {

	private String recordName = null;
	private String description = null;

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordShortDescription() {
		return description;
	}

	public void setRecordShortDescription(String description) {
		this.description = description;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
