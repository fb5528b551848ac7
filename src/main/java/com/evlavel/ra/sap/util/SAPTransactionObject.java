/*
 * Builds the commit call for work done in an SAP client session by looking up
 * BAPI_TRANSACTION_COMMIT.
 */
package com.evlavel.ra.sap.util;

import com.sap.mw.jco.JCO;

/**
 * Gives the function that commits the work of an SAP session.
 */
public class SAPTransactionObject {

	/**
	 * @return a BAPI_TRANSACTION_COMMIT call, looked up through the client's session
	 */
	public static JCO.Function getCommitTransactionObject(JCO.Client client) {
		// A repository is created over the given client on every call. The function is returned
		// without being executed.
		return JCO.createRepository(client).getFunctionTemplate("BAPI_TRANSACTION_COMMIT").getFunction();
	}
}
