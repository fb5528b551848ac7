/*
 * Stand-in for the function repository interface of SAP's Java connector (JCo 2), with only the
 * member this project calls. Written from its callers in com.evlavel.ra.sap.
 */
package com.sap.mw.jco;

/**
 * The metadata of an SAP system's function modules, read through a logged-on client.
 */
public interface IRepository {

	/**
	 * @return the template of the function module, null when the system has none of that name
	 */
	JCO.FunctionTemplate getFunctionTemplate(String name);
}
