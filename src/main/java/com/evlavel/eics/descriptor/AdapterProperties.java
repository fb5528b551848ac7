/*
 * Caches one parsed settings document per resource name in a static map that only the synchronized
 * getInstance touches, so each resource is parsed once and shared by every caller. getProperty
 * reads the trimmed text of a child of the root, and isIdentical reads one such setting as a
 * boolean.
 */
package com.evlavel.eics.descriptor;

import com.evlavel.eics.exception.EICSException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * The settings of an adapter, read once from an XML resource on the class path: each child
 * element of the root is a setting named after the element.
 */
public class AdapterProperties {

	private static final Map instances = new HashMap();

	private Document document = null;

	private AdapterProperties(Document document) {
		this.document = document;
	}

	/**
	 * @param resource the class path name of the XML resource
	 * @throws EICSException when the resource is missing or not well formed
	 */
	public static synchronized AdapterProperties getInstance(String resource) throws EICSException {
		AdapterProperties properties = (AdapterProperties) instances.get(resource);
		if (properties == null) {
			// The resource is loaded through this class's class loader. A missing resource throws
			// and nothing is cached, so a later call tries again.
			InputStream in = AdapterProperties.class.getClassLoader().getResourceAsStream(resource);
			if (in == null) {
				throw new EICSException("resource not found: " + resource);
			}
			try {
				properties = new AdapterProperties(new SAXBuilder().build(in));
			} catch (Exception ex) {
				// A parse failure is wrapped with the parser's message and cause, and nothing is
				// cached in that case either.
				throw new EICSException(ex.getMessage(), ex);
			}
			instances.put(resource, properties);
		}
		return properties;
	}

	/**
	 * @return the text of the setting, null when it is not set
	 */
	public String getProperty(String name) {
		return document.getRootElement().getChildTextTrim(name);
	}

	/**
	 * @return whether the setting "identical" is true
	 */
	public boolean isIdentical() {
		// Only the text true, in any case, gives true; a missing setting (null) or any other text
		// gives false.
		return Boolean.valueOf(getProperty("identical")).booleanValue();
	}
}
