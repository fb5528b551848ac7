/*
 * Stand-in for the DOM implementation registry of old Xerces releases (package
 * org.apache.xerces.dom3), whose draft DOM classes no longer load on Java 17. It asks the sources
 * named by the system property org.w3c.dom.DOMImplementationSourceList, in turn, for an
 * implementation with the requested features.
 */
package org.apache.xerces.dom3;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DOMImplementationSource;

public class DOMImplementationRegistry {

	/** the system property that names the sources, separated by white space */
	public static final String PROPERTY = "org.w3c.dom.DOMImplementationSourceList";

	private List sources = new ArrayList();

	private DOMImplementationRegistry() {
	}

	/**
	 * Creates a registry of the sources the system property names.
	 */
	public static DOMImplementationRegistry newInstance() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		DOMImplementationRegistry registry = new DOMImplementationRegistry();
		String list = System.getProperty(PROPERTY);
		if (list != null) {
			String[] names = list.trim().split("\\s+");
			for (int i = 0; i < names.length; i++) {
				if (names[i].length() > 0) {
					registry.sources.add(Class.forName(names[i]).newInstance());
				}
			}
		}
		return registry;
	}

	/**
	 * @return the first source's implementation with the features, null when none has them
	 */
	public DOMImplementation getDOMImplementation(String features) {
		for (int i = 0; i < sources.size(); i++) {
			DOMImplementation impl =
				((DOMImplementationSource) sources.get(i)).getDOMImplementation(features);
			if (impl != null) {
				return impl;
			}
		}
		return null;
	}
}
