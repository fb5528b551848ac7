/*
 * Checks the XML helpers: a DOM Load and Save implementation that serialises a parsed document,
 * and two schema handlers that must build the same JDOM document from callbacks that place
 * elements and attributes by path. It also checks NodeUtil's lookup of child elements by tag name
 * and its names for node types.
 */
package com.evlavel.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class XMLTest {

	private static org.w3c.dom.Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void lsImplementationSerialisesDocument() throws Exception {
		DOMImplementationLS impl = DOMImplementationLSFactory.getDOMImplementationLS();
		LSSerializer serializer = impl.createLSSerializer();
		// With the declaration off, only the element markup remains and can be compared exactly;
		// the serializer writes attribute quotes as double quotes although the input used single
		// ones.
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		assertEquals("<order id=\"7\"><qty>5</qty></order>",
			serializer.writeToString(parse("<order id='7'><qty>5</qty></order>")));
	}

	@Test
	public void handlersBuildDocumentFromCallbacks() {
		SchemaHandler[] handlers = {new JDOMDefaulDocSchemaHandler(), new JDOMSchemaTemplateHandler()};
		// Both handlers get the same calls and must give the same document.
		for (int i = 0; i < handlers.length; i++) {
			SchemaHandler handler = handlers[i];
			handler.foundRootElement("order");
			// The path says where each node goes: qty under item, and the id attribute on item.
			handler.foundComplexType(1, "item", "/order/item");
			handler.foundElement(2, "qty", "5", "/order/item/qty");
			handler.foundAttribute(2, "id", "7", "/order/item/@id");
			// an attribute of a missing element is not set: attributes never create elements
			handler.foundAttribute(2, "x", "1", "/order/missing/@x");
			Document doc = (handler instanceof JDOMDefaulDocSchemaHandler)
				? ((JDOMDefaulDocSchemaHandler) handler).getDefaultDoc()
				: ((JDOMSchemaTemplateHandler) handler).getDefaultDoc();
			XMLOutputter out = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true));
			assertEquals("<order><item id=\"7\"><qty>5</qty></item></order>", out.outputString(doc).trim());
		}
	}

	@Test
	public void elementsWithTagNameAreDirectChildrenOnly() throws Exception {
		Element root = parse("<a><b/><c><b/></c>text<b/></a>").getDocumentElement();
		// Only direct element children count: the b inside c and the text node are skipped, giving
		// 2. Matching is case-sensitive, so B finds none.
		assertEquals(2, NodeUtil.getElementsWithTagName(root, "b").length);
		assertEquals(0, NodeUtil.getElementsWithTagName(root, "B").length);
		assertEquals("element", NodeUtil.getNodeTypeName(Node.ELEMENT_NODE));
		assertEquals("doc", NodeUtil.getNodeTypeName(Node.DOCUMENT_NODE));
		// A node type without a name gives "unknown node type:" followed by its number.
		assertEquals("unknown node type:13", NodeUtil.getNodeTypeName((short) 13));
	}
}
