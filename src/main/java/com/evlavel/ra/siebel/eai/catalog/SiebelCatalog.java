package com.evlavel.ra.siebel.eai.catalog;

import com.evlavel.eics.catalog.Catalog;
import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.catalog.Category;
import com.evlavel.eics.catalog.Function;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.jdbc.JDBCUtility;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositoryDesc;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositorySpec;
import com.evlavel.util.PropertyUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * SiebelCatalog class. This class will be used to retrieve the available
 * integration objects from Siebel.
 * 
 * The root node of the tree is Siebel and the child nodes are named after the
 * first word of the integration object names.
 * 
 * A query is issued to retrieve the integration objects. For each record
 * retrieved, the integration object is added as a function under the matching
 * category or under the root node.
 * 
 */
public class SiebelCatalog extends Catalog {
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.catalog.SiebelCatalog";
	/**
	 * Set from the siebel.sql resource on each init call, not at class load, despite the
	 * constant-style name.
	 */
	private String GET_INTEG_OBJS;

	/**
	 * These are 1-based JDBC column indexes, so the query must return the object name first and
	 * the repository name second.
	 */
	private static final int INTEG_OBJ_NAME = 1;
	private static final int REPOSITORY_NAME = 2;

	private Category rootCategory = null;
	private java.sql.Connection connection = null;
	private Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * Maps category name to category, with the root stored under "Siebel", so every row whose
	 * first word repeats reuses one category.
	 */
	private TreeMap treeMap = null;

	/**
	 * init method. This method initialize the Siebel Business object catalog.
	 * This method also loads the query to retrieve the integration objects
	 * from siebel.sql.
	 *
	 * @param descriptor
	 *            RepositoryDesc
	 * @param services
	 *            EISServices
	 * @throws CatalogException
	 */
	public void init(RepositoryDesc descriptor, EISServices services)
			throws CatalogException {
		logger.entering(CLASS_NAME, "init", descriptor);

		if (descriptor instanceof SiebelRepositoryDesc) {
			SiebelRepositoryDesc desc = (SiebelRepositoryDesc) descriptor;
			SiebelRepositorySpec spec = (SiebelRepositorySpec) desc
					.getConnectionObject();
			if (spec != null) {
				logger.finest("SiebelRepositorySpec:" + spec);

				// Fetch the appropriate queries from siebel.sql
				Properties queryProp = new Properties();
				PropertyUtil.loadFromClass(queryProp, getClass(), "siebel.sql");
				GET_INTEG_OBJS = (String) queryProp.get("GET_INTEG_OBJS");

				String jdbcDriver = spec.getDatabaseType();
				String connectString = spec.getConnectString();
				String userName = spec.getUserName();
				String password = spec.getPassword();
				try {
					// Get the databace connection
					connection = JDBCUtility.getConnection(jdbcDriver,
							connectString, userName, password);
					// Retrieve the integration objects using the query
					PreparedStatement pstmt = connection
							.prepareStatement(GET_INTEG_OBJS);
					ResultSet rs = pstmt.executeQuery();
					treeMap = new TreeMap();
					rootCategory = new SiebelCategory("Siebel", "Siebel");
					// Because the root is in the map under its own name, a name such as "Siebel
					// Account" finds the root and its function is added directly under Siebel.
					treeMap.put(rootCategory.getName(), rootCategory);
					// For each integration object, add it as a function
					// to the appropriate category.
					while (rs.next()) {
						String objName = rs.getString(INTEG_OBJ_NAME);
						String repName = rs.getString(REPOSITORY_NAME);
						// A null object name from the query throws NullPointerException here. Only
						// a space after the first character makes a category, so a name with a
						// leading space goes under the root.
						int index = objName.indexOf(' ');
						// Names containing a space are grouped under a
						// category named after their first word, which is
						// created under Siebel if not found. Other names are
						// added directly under Siebel.
						if (index > 0) {
							String categoryString = objName
									.substring(0, index);
							Category category = (Category) treeMap
									.get(categoryString);
							if (category == null) {
								category = new SiebelCategory(
										categoryString, categoryString);
								rootCategory.addCategory(category);
								treeMap.put(categoryString, category);
							}
							// The description appends the repository, so "Account Interface" from
							// repository "Rep1" reads "Account Interface (Rep1)".
							Function function = new SiebelFunction(objName,
									objName + " (" + repName + ')');
							category.addFunction(function);
						} else {
							Function function = new SiebelFunction(objName,
									objName + " (" + repName + ')');
							rootCategory.addFunction(function);
						}
					}
					rs.close();
					pstmt.close();
				} catch (ClassNotFoundException ce) {
					logger.throwing(CLASS_NAME, "init", ce);
					throw new CatalogException(ce.getMessage());
				} catch (SQLException se) {
					logger.throwing(CLASS_NAME, "init", se);
					throw new CatalogException(se.getMessage());
				} finally {
					// The catalog is built whole here, so nothing needs the connection afterwards.
					JDBCUtility.close(connection);
				}
			} else {
				CatalogException be = new CatalogException(
						"RepositorySpec not set. "
								+ "Can't initialize Catalog.");
				logger.throwing(CLASS_NAME, "init", be);
				throw be;
			}
		} else {
			// Non-Siebel descriptors are rejected before siebel.sql is read or any connection is
			// requested.
			throw new CatalogException(
					"Descriptor not an instance of SiebelRepositoryDesc");
		}
	}

	public void destroy() throws CatalogException {
	}

	/**
	 * This stays null until init has run the query successfully.
	 */
	public Category getRootCategory() throws CatalogException {
		return rootCategory;
	}
}
