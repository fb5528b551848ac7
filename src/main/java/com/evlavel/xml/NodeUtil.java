/*
 * Static helpers for W3C DOM nodes. One maps node-type codes to readable labels and one collects
 * matching child elements. The toText overloads print doctype details or named-node-map entries to
 * standard output through logln.
 */
package com.evlavel.xml;

import java.util.Vector;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility for W3C Type XML Nodes
 */
public class NodeUtil {

	/**
	 * Each standard DOM node-type constant gets a fixed label. Any other code falls to the default
	 * branch; for example, 99 yields "unknown node type:99".
	 */
	public static String getNodeTypeName(short i) {
		switch (i) {

			case Node.ELEMENT_NODE :
				return "element";
			case Node.ATTRIBUTE_NODE :
				return "attribute";
			case Node.TEXT_NODE :
				return "text";
			case Node.CDATA_SECTION_NODE :
				return "cdata";
			case Node.ENTITY_REFERENCE_NODE :
				return "entity ref";
			case Node.ENTITY_NODE :
				return "entity";
			case Node.PROCESSING_INSTRUCTION_NODE :
				return "processing instruction";
			case Node.COMMENT_NODE :
				return "comment";
			case Node.DOCUMENT_NODE :
				return "doc";
			case Node.DOCUMENT_TYPE_NODE :
				return "doc type";
			case Node.DOCUMENT_FRAGMENT_NODE :
				return "doc fragment";
			case Node.NOTATION_NODE :
				return "notation";
			default :
				return "unknown node type:" + i;
		}
	} // getNodeTypeName


	/**
	 * Matches by exact tag name against direct children only, not deeper descendants. If nothing
	 * matches, an empty array is returned, never null.
	 */
	public static Element[] getElementsWithTagName(Node node, String tagName) {
		Element returnElements[] = null;
		// A node that is not an Element fails here with ClassCastException.
		Element nodeE = (Element)node;
		String name = nodeE.getAttribute("name");

		Vector nodesV = new Vector();
		NodeList nodes = node.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {

			for (int i = 0; i < nodes.getLength(); i++) {
				Node item = nodes.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) item;
					String childTagName = e.getTagName();
					if (tagName.equals(childTagName)) {
						nodesV.add(e);
					}
				}
			}
		}
		returnElements = new Element[ nodesV.size() ];
		nodesV.copyInto(returnElements);
		return returnElements;
	} // getElementsWithTagName

	/**
	 * A null doctype prints only "doctype:null". Otherwise it prints each entity, the internal
	 * subset, the name and each notation.
	 */
	public static void toText(DocumentType doctype) {
		logln("doctype:" + doctype);
		if (doctype != null) {
			NamedNodeMap entities = doctype.getEntities();
			String internalSubset = doctype.getInternalSubset();
			String name = doctype.getName();
			NamedNodeMap notations = doctype.getNotations();
			String publicId = doctype.getPublicId();
			String systemId = doctype.getSystemId();
			for (int i = 0; i < entities.getLength(); i++) {
				Node entity = entities.item(i);
				logln("entity[" + i + "]:" + entity);
			}
			logln("internalSubset:" + internalSubset);
			logln("name:" + name);
			for (int i = 0; i < notations.getLength(); i++) {
				Node notation = notations.item(i);
				logln("notation[" + i + "]:" + notation);
			}

		}
	} // toText(DocumentType)

	public static void toText(NamedNodeMap nnm) {
		toText("node", nnm);
	}

	/**
	 * Each entry is labelled with the given name and its index; for example, itemName "attr" with
	 * two entries prints "attr[0]:" and "attr[1]:".
	 */
	public static void toText(String itemName, NamedNodeMap nnm) {
		for (int i = 0; i < nnm.getLength(); i++) {
			Node n = nnm.item(i);
			logln(itemName + "[" + i + "]:" + n);
		}
	}

	/**
	 * Every line goes to standard output with a "[NodeUtil] " prefix rather than to a logger.
	 */
	private static void logln(String msg) {
		System.out.println("[NodeUtil] " + msg);
	}

}
