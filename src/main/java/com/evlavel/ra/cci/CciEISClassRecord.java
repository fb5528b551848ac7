/*
 * Carries the request and response functions of one call as a record; both start null and hold
 * whatever was last set.
 */
package com.evlavel.ra.cci;

import com.evlavel.builder.AbstractFunction;

/**
 * A record whose data are the user's beans of a function's request and response.
 */
public class CciEISClassRecord extends BaseRecord {

	/**
	 * Neither field is checked or copied: the getters return the exact objects last passed to the
	 * setters.
	 */
	private AbstractFunction requestFunction = null;
	private AbstractFunction responseFunction = null;

	public AbstractFunction getRequestFunction() {
		return requestFunction;
	}

	public void setRequestFunction(AbstractFunction requestFunction) {
		this.requestFunction = requestFunction;
	}

	public AbstractFunction getResponseFunction() {
		return responseFunction;
	}

	public void setResponseFunction(AbstractFunction responseFunction) {
		this.responseFunction = responseFunction;
	}
}
