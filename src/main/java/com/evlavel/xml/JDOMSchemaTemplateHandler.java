/*
 * Collects schema-walk callbacks into a JDOM document. The document is created only by
 * foundRootElement, and each later callback writes a value at its xpath through XMLUtil.setValue.
 */
package com.evlavel.xml;

import org.jdom.Document;
import org.jdom.Element;

public class JDOMSchemaTemplateHandler implements SchemaHandler {

    Document doc = null;
    
	public void foundRootElement(String rootElementName) {
        doc = new Document(new Element(rootElementName));
	}

	public void foundComplexType(int depth, String name, String xpath) {
		XMLUtil.setValue(doc, xpath, "", true);
	}

	/**
	 * Until foundRootElement has run, doc is null, and that null is what every callback passes to
	 * XMLUtil.
	 */
	public void foundAttribute(
		int depth,
		String name,
		String value,
		String xpath) {
		XMLUtil.setValue(doc, xpath, value);
	}

	public void foundElement(int depth, String name, String value, String xpath) {
		XMLUtil.setValue(doc, xpath, value, true);
	}

    public Document getDefaultDoc() {
        return doc;    
    }
}
