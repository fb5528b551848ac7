/*
 * The contract for converting records to and from an EIS's native objects. The setup array is
 * untyped, so each implementation defines what it expects at each position.
 */
package com.evlavel.eis.translator;

import com.evlavel.eis.exception.EISException;

import javax.resource.cci.Record;

/**
 * Translates between CCI records and the native form of an EIS. init runs first, with the
 * objects the translator needs.
 */
public interface RecordTranslator {

	public void init(Object[] objs) throws EISException;

	public Object toNative(Record input) throws EISException;

	public Record toRecord(Object object) throws EISException;
}
