/*
 * Writes one text or attribute value into a JDOM document by walking a slash-separated path from
 * the root, adding missing elements on the way when asked to.
 */
package com.evlavel.xml;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Sets values in a JDOM document through simple paths of the form /root/child/@attr.
 */
public class XMLUtil {

	/**
	 * Sets the value at the path, without creating missing elements.
	 */
	public static void setValue(Document doc, String xpath, String value) {
		setValue(doc, xpath, value, false);
	}

	/**
	 * Walks the path from the root element, one child element a step. A last step starting with
	 * '@' sets that attribute, otherwise the text of the element reached. A missing element is
	 * added when create is true; otherwise nothing is set. A path whose first step is not the
	 * root's name sets nothing.
	 */
	public static void setValue(Document doc, String xpath, String value, boolean create) {
		// One leading '/' is dropped before splitting, so '/order/item/@id' gives the steps order,
		// item and @id. The first step must then equal the root's name.
		String[] steps = xpath.substring(xpath.startsWith("/") ? 1 : 0).split("/");
		Element element = doc.getRootElement();
		if (!element.getName().equals(steps[0])) {
			return;
		}
		for (int i = 1; i < steps.length; i++) {
			// An '@' step ends the walk wherever it stands, so any steps after it are ignored.
			if (steps[i].startsWith("@")) {
				element.setAttribute(steps[i].substring(1), value);
				return;
			}
			// getChild takes the first child with that name, so among repeated siblings only the
			// first is followed.
			Element child = element.getChild(steps[i]);
			if (child == null) {
				if (!create) {
					return;
				}
				child = new Element(steps[i]);
				element.addContent(child);
			}
			element = child;
		}
		element.setText(value);
	}
}
