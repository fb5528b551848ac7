/*
 * Reads a properties resource found through a given class into an existing Properties object,
 * logging problems instead of throwing them.
 */
package com.evlavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads properties from resources.
 */
public class PropertyUtil {

	private static final String CLASS_NAME = "com.evlavel.util.PropertyUtil";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Loads the resource that lies beside the class into the properties. A missing or unreadable
	 * resource is logged and leaves the properties as they were.
	 */
	public static void loadFromClass(Properties properties, Class clazz, String resource) {
		// A name without a leading '/' is looked up in the class's package; a name with one is
		// looked up from the classpath root.
		InputStream in = clazz.getResourceAsStream(resource);
		if (in == null) {
			logger.warning("resource not found: " + resource + " beside " + clazz.getName());
			return;
		}
		try {
			// Keys already present in the properties are overwritten by those in the resource.
			properties.load(in);
			in.close();
		} catch (IOException ie) {
			logger.log(Level.WARNING, "error reading " + resource, ie);
		}
	}
}
