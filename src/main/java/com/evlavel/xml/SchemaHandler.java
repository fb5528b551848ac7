/*
 * Declares four callbacks and nothing else. Each call carries a single node, so a receiver that
 * needs the whole tree must build it up across calls.
 */
package com.evlavel.xml;

/**
 * Callbacks a schema walker reports to, in document order: the root first, then complex types,
 * elements and attributes, each with its depth and the xpath from the root.
 */
public interface SchemaHandler {

	public void foundRootElement(String rootElementName);

	public void foundComplexType(int depth, String name, String xpath);

	public void foundAttribute(int depth, String name, String value, String xpath);

	public void foundElement(int depth, String name, String value, String xpath);
}
