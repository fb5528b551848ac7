/*
 * Gets a DOM Level 3 load-and-save implementation. It first sets the registry's source-list system
 * property to the Xerces source class, then asks the registry for an implementation matching a
 * feature string. A missing class at this point is logged as a warning and rethrown as
 * XMLException.
 */
package com.evlavel.xml;

import com.evlavel.exception.XMLException;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xerces.dom3.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;

public class DOMImplementationLSFactory implements Serializable {

	private static final String CLASS_NAME =
		"evlavel.DOMImplementationLSFactory";

	public DOMImplementationLSFactory() {
	}

    
    public static DOMImplementationLS getDOMImplementationLS() throws Exception {

        DOMImplementationLS impl = null;
        
        // System properties are JVM-wide, so each call also changes the source list for any other
        // code in the process that uses the registry.
        System.setProperty(
            "org.w3c.dom.DOMImplementationSourceList",
            "org.apache.xerces.dom.DOMImplementationSourceImpl");

		Logger logger =
			Logger.getLogger(CLASS_NAME);

		try {
			// an incompatible xerces version surfaces here as NoClassDefFoundError
			DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
			
			// If no registered implementation matches the feature string, the registry returns
			// null, and this method returns that null.
			impl = (DOMImplementationLS) reg.getDOMImplementation("XML 1.0 Traversal Events 2.0");
		} catch (NoClassDefFoundError ex) {

			logger.log(
				Level.WARNING,
				"NoClassDefFoundError getting DOMImplementationRegistry",
				ex);
			throw new XMLException("NoClassDefFoundError: "+ex.getMessage()+". Check your xercesImpl.jar version",ex);
		}
        
		return impl;
	}
}
