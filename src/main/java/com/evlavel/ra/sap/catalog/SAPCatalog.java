/*
 * Builds a tree of the SAP system's function modules once, in init. It borrows a connection from
 * the services for the repository descriptor and runs RFC_FUNCTION_SEARCH for every name. It then
 * groups the result rows by function group under one root. Each function carries its name as an
 * interaction spec property, so choosing it presets the call. The client and the connection are
 * given back whether the search succeeds or fails.
 */
package com.evlavel.ra.sap.catalog;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.catalog.Category;
import com.evlavel.eics.catalog.Function;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.JCO;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

/**
 * The function modules of the SAP system, found with RFC_FUNCTION_SEARCH: the root "SAP" holds
 * a category per function group, each holding its function modules.
 */
public class SAPCatalog extends Catalog {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.catalog.SAPCatalog";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	private Category rootCategory = null;

	public void init(RepositoryDesc descriptor, EISServices services) throws CatalogException {
		logger.entering(CLASS_NAME, "init", descriptor);
		Connection connection = null;
		SAPConnection sapConnection = null;
		try {
			connection = services.getConnection(descriptor);
			// SAPConnectionUtil gives the SAP connection behind the CCI handle, so JCO calls can
			// be made on it directly.
			sapConnection = SAPConnectionUtil.getConnection(connection);
			JCO.Function function = sapConnection.getRepository().getFunctionTemplate("RFC_FUNCTION_SEARCH").getFunction();
			// The pattern "*" as FUNCNAME asks for every function module.
			function.getImportParameterList().setValue("*", "FUNCNAME");
			sapConnection.getJCOClient().execute(function);
			JCO.Table functions = function.getTableParameterList().getTable("FUNCTIONS");
			Category root = new Category("SAP", "SAP");
			// Maps a group name to its category, so each group gets one category however many of
			// its functions the table lists. For example, rows (G1, F_A), (G2, F_B), (G1, F_C)
			// give G1 holding F_A and F_C, and G2 holding F_B.
			Map groups = new HashMap();
			for (int i = 0; i < functions.getNumRows(); i++) {
				functions.setRow(i);
				String group = (String) functions.getValue("GROUPNAME");
				Category category = (Category) groups.get(group);
				if (category == null) {
					category = new Category(group, group);
					groups.put(group, category);
					root.addCategory(category);
				}
				category.addFunction(new SAPFunction((String) functions.getValue("FUNCNAME"), (String) functions.getValue("STEXT")));
			}
			// Set only after the whole table is read, so a failed init leaves the root as it was.
			rootCategory = root;
		} catch (ResourceException re) {
			logger.throwing(CLASS_NAME, "init", re);
			throw new CatalogException(re.getMessage());
		} catch (JCO.Exception je) {
			logger.throwing(CLASS_NAME, "init", je);
			throw new CatalogException(je.getKey() + ":" + je.getMessage());
		} finally {
			// The client is given back before the handle closes. A close error is only logged, so
			// it never hides the search's own result or exception.
			if (sapConnection != null)
				sapConnection.releaseClient();
			try {
				if (connection != null)
					connection.close();
			} catch (ResourceException re) {
				logger.log(Level.FINE, "error_closing_connection", re);
			}
		}
	}

	public void destroy() throws CatalogException {
	}

	/**
	 * This stays null until init has read the functions.
	 */
	public Category getRootCategory() throws CatalogException {
		return rootCategory;
	}

	/**
	 * A function module of the catalog.
	 */
	private static class SAPFunction extends Function {

		SAPFunction(String name, String description) {
			super(name, description);
		}

		/**
		 * @return the function name, which presets the interaction spec
		 */
		public HashMap getInteractionSpecProperties() {
			// A new map on every call, holding the function name under the key functionName.
			HashMap map = new HashMap();
			map.put("functionName", getName());
			return map;
		}
	}
}
