/*
 * Translates between a JCo function's parameter lists and generated AbstractFunction classes for
 * SAP event interactions. init must run first to supply the JCO.Function and
 * SAPEventInteractionSpec that both directions read. toNative copies a response function held in a
 * CciEISClassRecord into the JCo function's export and table parameters, writing into the function
 * itself. toRecord instantiates the class named by the spec, fills it from the JCo import and
 * table parameters, and wraps it as the request function of a new record. Reflection and bean
 * failures in both directions are rethrown as EISException, with the cause linked.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.sap.mw.jco.JCO;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;

public class EISClassEventRecordTranslator extends BaseEISClassRecordTransaltor implements RecordTranslator {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.translator.EISClassEventRecordTranslator" ;
	/**
	 * Both fields stay null until init succeeds. toNative and toRecord dereference them, so
	 * calling either one before init fails with NullPointerException.
	 */
	private JCO.Function function = null ;
	private com.evlavel.ra.sap.cci.SAPEventInteractionSpec iSpec = null ;

	public EISClassEventRecordTranslator() {
		super(CLASS_NAME, Logger.getLogger(CLASS_NAME)) ;
	}

	public void init(Object[] objs) throws EISException {
		logger.entering(CLASS_NAME, "init") ;
		// Exactly two elements are required, in order: the JCo function, then the event spec. A
		// null array throws NullPointerException before any check.
		if (objs.length == 2) {
			if (objs[0] instanceof JCO.Function)
				function = (JCO.Function) objs[0] ;
			else {
				EISException ee =  new EISException("no_instanceof_JCOFunction") ;
				logger.throwing(CLASS_NAME, "init", ee) ;
				throw ee ;
			}

			if (objs[1] instanceof SAPEventInteractionSpec)
				iSpec = (SAPEventInteractionSpec) objs[1] ;
			else {
				EISException ee = new EISException("not_instanceof_SAPEventInteractionSpec") ;
				logger.throwing(CLASS_NAME, "init", ee) ;
				throw ee ;
			}
		} else {
			EISException ee =  new EISException("wrong_no_parameters") ;
			logger.throwing(CLASS_NAME, "init", ee) ;
			throw ee ;
		}
	}

	/**
	 * The record must be a CciEISClassRecord carrying a non-null response function; each missing
	 * case throws its own EISException key.
	 */
	public Object toNative(Record input) throws com.evlavel.eis.exception.EISException {
		logger.entering(CLASS_NAME, "toNative()") ;

		try {
			if (input == null) {
				EISException ee = new EISException("input_record_null") ;
				logger.throwing(CLASS_NAME, "toNative()", ee) ;
				throw ee ;
			} else {
				if (!(input instanceof CciEISClassRecord)) {
					EISException ee = new EISException("not_instanceof_CciEISClassRecord") ;
					logger.throwing(CLASS_NAME, "toNative()", ee) ;
					throw ee ;
				}
				AbstractFunction responseFunc = ((CciEISClassRecord) input).getResponseFunction() ;
				logger.finest("Response:"+responseFunc) ;

				if (responseFunc == null) {
					EISException ee = new EISException("response_function_null") ;
					logger.throwing(CLASS_NAME, "toNative()", ee) ;
					throw ee ;
				} else {
					// Only export and table parameters are filled from the response; import
					// parameters are left as they are.
					JCO.ParameterList exportParams = function.getExportParameterList() ;
					JCO.ParameterList tableParams = function.getTableParameterList() ;
					setFunction(function, responseFunc, exportParams, tableParams) ;
				}
			}
		} catch (IntrospectionException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toNative", ie) ;
			throw ee ;
		} catch (IllegalArgumentException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toNative", ie) ;
			throw ee ;
		} catch (IllegalAccessException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toNative", ie) ;
			throw ee ;
		} catch (InvocationTargetException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toNative", ie) ;
			throw ee ;
		} catch (java.lang.SecurityException se) {
			EISException ee = new EISException("security_exception") ;
			ee.setLinkedException(se) ;
			logger.throwing(CLASS_NAME, "toRecord()", se) ;
			throw ee ;
		} catch (java.lang.NoSuchMethodException ne) {
			EISException ee = new EISException("no_such_method") ;
			ee.setLinkedException(ne) ;
			logger.throwing(CLASS_NAME, "toRecord()", ne) ;
			throw ee ;
		} catch (InstantiationException ie) {
			EISException ee = new EISException("instantiation_exception") ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toRecord()", ie) ;
			throw ee ;
		}

		// Runs only after a successful translation, logging the filled parameter lists as XML at
		// FINEST.
		if (function.getExportParameterList() != null)
			logger.finest("Export params:"+function.getExportParameterList().toXML()) ;
		if (function.getTableParameterList() != null)
			logger.finest("Table params:"+function.getTableParameterList().toXML()) ;

		logger.exiting(CLASS_NAME, "toNative") ;
		// Always returns null, because the translation result lives in the shared JCO.Function
		// rather than in a returned object.
		return null;
	}

	public Record toRecord(Object object) throws com.evlavel.eis.exception.EISException {
		logger.entering(CLASS_NAME, "toRecord") ;
		CciEISClassRecord record = null ;
		// The spec's class name must name an AbstractFunction subclass with an accessible
		// no-argument constructor. Otherwise instantiation fails, or the cast throws an uncaught
		// ClassCastException.
		String className = iSpec.getClassName() ;

		try {
			JCO.ParameterList importParams = function.getImportParameterList() ;
			JCO.ParameterList tableParams = function.getTableParameterList() ;

			// The level check avoids the cost of building XML when FINEST logging is off.
			if(logger.isLoggable(Level.FINEST)) {
				if(importParams != null) logger.finest(importParams.toXML()) ;
				if(tableParams != null) logger.finest(tableParams.toXML()) ;
			}

			AbstractFunction requestFunction = (AbstractFunction) Class.forName(className).newInstance() ;

			// Both maps are looked up by JCo parameter name: element metadata supplies the row
			// class for tables, and property descriptors supply the setter to call.
			Map attribMap = EISClassRecordTranslatorUtility.getElementMetaDataMap(requestFunction.getElements()) ;
			Map pdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(requestFunction, AbstractFunction.class) ;

			if (importParams != null)
				setImportValue(requestFunction, importParams, attribMap, pdMap) ;

			if (tableParams != null) {
				// Every field of the table parameter list must be a table; the first non-table
				// field aborts with invalid_param_in_table_param. A table name missing from the
				// metadata map leaves mData null, which throws NullPointerException.
				for (int i=0; i < tableParams.getFieldCount(); i++) {
					PropertyDescriptor pd = (PropertyDescriptor) pdMap.get(tableParams.getName(i)) ;
					if (tableParams.isTable(i)) {
						JCO.Table table = tableParams.getTable(i) ;
						ElementMetaData mData = (ElementMetaData) attribMap.get(tableParams.getName(i)) ;
						setTableValue(requestFunction, pd, table, mData.getClassName()) ;
					} else {
						EISException ee = new EISException("invalid_param_in_table_param") ;
						logger.throwing(CLASS_NAME, "toRecord", ee) ;
						throw ee ;
					}
				}
			}

			logger.finest("Request:"+requestFunction.toString()) ;
			// The record is created only after all parameters have been copied, so a failure
			// partway leaves no partly built record behind.
			record = new CciEISClassRecord() ;
			record.setRequestFunction(requestFunction) ;
		} catch (java.lang.InstantiationException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toRecord", ie) ;
			throw ee ;
		} catch (java.lang.IllegalAccessException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toRecord", ie) ;
			throw ee ;
		} catch (java.lang.ClassNotFoundException ce) {
			EISException ee = new EISException(ce.getMessage()) ;
			ee.setLinkedException(ce) ;
			logger.throwing(CLASS_NAME, "toRecord", ce) ;
			throw ee ;
		} catch (java.lang.SecurityException se) {
			EISException ee = new EISException(se.getMessage()) ;
			ee.setLinkedException(se) ;
			logger.throwing(CLASS_NAME, "toRecord", se) ;
			throw ee ;
		} catch(java.lang.IllegalArgumentException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toRecord", ie) ;
			throw ee ;
		} catch(IntrospectionException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toRecord", ie) ;
			throw ee ;
		} catch(NoSuchMethodException ne) {
			EISException ee = new EISException(ne.getMessage()) ;
			ee.setLinkedException(ne) ;
			logger.throwing(CLASS_NAME, "toRecord", ne) ;
			throw ee ;
		} catch(InvocationTargetException ie) {
			EISException ee = new EISException(ie.getMessage()) ;
			ee.setLinkedException(ie) ;
			logger.throwing(CLASS_NAME, "toRecord", ie) ;
			throw ee ;
		}
		logger.exiting(CLASS_NAME, "toRecord") ;
		return record ;
	}
}
