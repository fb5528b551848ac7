/*
 * Builds the name-keyed lookup maps the SAP translators use: element metadata by element name, and
 * a bean's JavaBeans property descriptors by property name, found through Introspector.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.builder.ElementMetaData;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps of a user's bean: its element metadata and its properties, each by name.
 */
public class EISClassRecordTranslatorUtility {

	public static Map getElementMetaDataMap(ElementMetaData[] elements) {
		Map map = new HashMap();
		// When two elements share a name, the later one replaces the earlier.
		for (int i = 0; i < elements.length; i++)
			map.put(elements[i].getName(), elements[i]);
		return map;
	}

	/**
	 * @param stopClass the properties of this class and its ancestors are left out
	 */
	public static Map getPropertyDescriptorMap(Object bean, Class stopClass) throws IntrospectionException {
		Map map = new HashMap();
		// Introspection starts from the bean's runtime class. For example, with stop class
		// AbstractFunction only properties declared below AbstractFunction are listed.
		PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass(), stopClass).getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++)
			map.put(pds[i].getName(), pds[i]);
		return map;
	}
}
