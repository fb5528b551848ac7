/*
 * Holds the name of one bean element and, for a table element, the class name of its row bean.
 * Both are fixed at construction and only read afterwards, and a null class name marks a plain
 * field.
 */
package com.evlavel.builder;

import java.io.Serializable;

/**
 * Describes one element of an AbstractFunction bean: its name and, for a table, the class name
 * of its row bean.
 */
public class ElementMetaData implements Serializable {

	private String name = null;
	private String className = null;

	/**
	 * @param name the element name, the same as the bean property and the SAP parameter
	 * @param className the row bean class of a table element, null for a plain field
	 */
	public ElementMetaData(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
