/*
 * Copies values by reflection between JCO parameter lists and AbstractFunction beans. Each SAP
 * parameter or table field is matched by name to a bean property found through
 * EISClassRecordTranslatorUtility. On the bean side, only names listed in the bean's element
 * metadata take part. setImportValue and setTableValue fill a bean from a call, and setFunction
 * writes a response bean back into the function's export and table parameters. Table rows become
 * row beans of a named class, collected into one List property.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.builder.AbstractFunction;
import com.sap.mw.jco.JCO;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Copies values between JCO parameters and the user's beans. A bean property is named after its
 * SAP parameter; a table is a List property holding one row bean per row, whose properties are
 * named after the table's fields.
 */
public class BaseEISClassRecordTransaltor {

	protected String className = null;
	protected Logger logger = null;

	public BaseEISClassRecordTransaltor(String className, Logger logger) {
		this.className = className;
		this.logger = logger;
	}

	/**
	 * Sets each parameter that is an element of the bean into its property.
	 */
	protected void setImportValue(AbstractFunction bean, JCO.ParameterList params, Map attribMap, Map pdMap)
			throws IllegalAccessException, InvocationTargetException {
		// Tables are skipped here even when named, because setTableValue handles them. pdMap must
		// hold a descriptor for every element name found in attribMap.
		for (int i = 0; i < params.getFieldCount(); i++) {
			String name = params.getName(i);
			if (attribMap.containsKey(name) && !params.isTable(i))
				((PropertyDescriptor) pdMap.get(name)).getWriteMethod().invoke(bean, params.getValue(name));
		}
	}

	/**
	 * Sets the table's rows, as beans of the row class, into the bean's property.
	 */
	protected void setTableValue(AbstractFunction bean, PropertyDescriptor pd, JCO.Table table, String rowClassName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, IntrospectionException,
			InvocationTargetException, NoSuchMethodException {
		List rows = new ArrayList();
		// setRow makes row r current before its fields are read, because JCO.Table getValue reads
		// the current row.
		for (int r = 0; r < table.getNumRows(); r++) {
			table.setRow(r);
			// The row class is loaded and built for every row through its no-argument constructor.
			// Without such a constructor, NoSuchMethodException propagates.
			Object row = Class.forName(rowClassName).getDeclaredConstructor().newInstance();
			// Passing Object as the stop class leaves out getClass, so only the row class's own
			// properties are listed. A table field with no matching row property is skipped.
			Map rowPds = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(row, Object.class);
			for (int i = 0; i < table.getFieldCount(); i++) {
				PropertyDescriptor rowPd = (PropertyDescriptor) rowPds.get(table.getName(i));
				if (rowPd != null)
					rowPd.getWriteMethod().invoke(row, table.getValue(table.getName(i)));
			}
			rows.add(row);
		}
		// The whole list replaces the property's value. An empty table gives an empty list, not
		// null.
		pd.getWriteMethod().invoke(bean, rows);
	}

	/**
	 * Copies the response bean into the function: each of its elements that is an export
	 * parameter into it, and each that is a table as its rows, replacing the former ones.
	 */
	protected void setFunction(JCO.Function function, AbstractFunction response, JCO.ParameterList exportParams,
			JCO.ParameterList tableParams) throws IntrospectionException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, InstantiationException {
		Map attribMap = EISClassRecordTranslatorUtility.getElementMetaDataMap(response.getElements());
		Map pdMap = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(response, AbstractFunction.class);
		// A null export list counts as empty. For example, an export parameter VBELN that is one
		// of the response's elements gets the value of the bean's VBELN getter.
		for (int i = 0; exportParams != null && i < exportParams.getFieldCount(); i++) {
			String name = exportParams.getName(i);
			if (attribMap.containsKey(name))
				exportParams.setValue(((PropertyDescriptor) pdMap.get(name)).getReadMethod().invoke(response), name);
		}
		// A table not named among the response's elements is left as it was.
		for (int t = 0; tableParams != null && t < tableParams.getFieldCount(); t++) {
			if (!attribMap.containsKey(tableParams.getName(t)))
				continue;
			JCO.Table table = tableParams.getTable(t);
			// Clearing first makes the bean's rows replace the table's rows instead of adding to
			// them.
			table.clear();
			// The property must hold a non-null List of row beans.
			List rows = (List) ((PropertyDescriptor) pdMap.get(tableParams.getName(t))).getReadMethod().invoke(response);
			for (Iterator it = rows.iterator(); it.hasNext();) {
				Object row = it.next();
				Map rowPds = EISClassRecordTranslatorUtility.getPropertyDescriptorMap(row, Object.class);
				// appendRow adds a row and makes it current, so the setValue calls below fill that
				// new row.
				table.appendRow();
				for (int i = 0; i < table.getFieldCount(); i++) {
					// A table field with no matching row property keeps the value appendRow left
					// in it.
					PropertyDescriptor rowPd = (PropertyDescriptor) rowPds.get(table.getName(i));
					if (rowPd != null)
						table.setValue(rowPd.getReadMethod().invoke(row), table.getName(i));
				}
			}
		}
	}
}
