/*
 * Gives an XML parser empty input for every external entity, whatever its public or system id.
 */
package com.evlavel.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity to empty input, so parsing never reaches out for a DTD.
 */
public class NoOpEntityResolver implements EntityResolver {

	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
