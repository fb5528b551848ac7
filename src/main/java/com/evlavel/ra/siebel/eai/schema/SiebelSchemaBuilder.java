/*
 * Generates XML Schema documents with JDOM for Siebel integration objects. createRequestSchema
 * loads its query text from siebel.sql beside SiebelCatalog and runs it on the repository database
 * for the spec's object name. It then turns the ordered rows into nested element declarations.
 * createResponseSchema reuses it for plain specs and builds a fixed acknowledgement for event
 * specs. The helpers element and sequence add xs:element and complexType/sequence nodes under a
 * parent.
 */
package com.evlavel.ra.siebel.eai.schema;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.schema.SchemaBuilder;
import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.ra.siebel.eai.catalog.SiebelCatalog;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;
import com.evlavel.util.PropertyUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Builds the XSD of an integration object from the Siebel repository tables (query
 * GET_INTEG_OBJ_FIELDS of siebel.sql): a root element of the object's tag holding any number
 * of each component, each holding its fields as optional strings. Request and response carry
 * the same object. An event listener answers an acknowledgement instead: a root element
 * Acknowledgement holding a Status string.
 */
public class SiebelSchemaBuilder extends SchemaBuilder {
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.schema.SiebelSchemaBuilder";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * Every schema node is built in this namespace, whose xs prefix matches the xs:string type
	 * values written as text.
	 */
	private static final Namespace XS = Namespace.getNamespace("xs", "http://www.w3.org/2001/XMLSchema");

	/**
	 * @param connection
	 *            java.sql.Connection to the repository database
	 */
	public Document createRequestSchema(Object connection, InteractionSpec iSpec)
			throws EICSException, ResourceException {
		String name = ((SiebelInteractionSpec) iSpec).getIntObjectName();
		logger.entering(CLASS_NAME, "createRequestSchema", name);
		Properties queries = new Properties();
		// The query file is read again on every call.
		PropertyUtil.loadFromClass(queries, SiebelCatalog.class, "siebel.sql");
		Element schema = new Element("schema", XS);
		// components is the object's sequence, fields is the sequence of the current component,
		// and component holds that component's tag.
		Element components = null;
		Element fields = null;
		String component = null;
		try (PreparedStatement pstmt = ((Connection) connection).prepareStatement(queries
				.getProperty("GET_INTEG_OBJ_FIELDS"))) {
			pstmt.setString(1, name);
			ResultSet rs = pstmt.executeQuery();
			// Rows come ordered by component: object tag, component tag, field tag.
			while (rs.next()) {
				// The object's root element comes from the first row only; the first column of
				// later rows is not checked.
				if (components == null) {
					components = sequence(element(schema, rs.getString(1)));
				}
				// A new component starts whenever the tag differs from the previous row's. For
				// example, rows (Order, Header, Id), (Order, Header, Date), (Order, Line, Qty)
				// give Header holding Id and Date, then Line holding Qty.
				if (!rs.getString(2).equals(component)) {
					component = rs.getString(2);
					Element comp = element(components, component);
					comp.setAttribute("minOccurs", "0").setAttribute("maxOccurs", "unbounded");
					fields = sequence(comp);
				}
				// Every field is declared as an optional string, whatever its type in the
				// repository.
				element(fields, rs.getString(3)).setAttribute("type", "xs:string")
						.setAttribute("minOccurs", "0");
			}
		} catch (SQLException se) {
			logger.throwing(CLASS_NAME, "createRequestSchema", se);
			// Only SQLException is wrapped. try-with-resources closes the statement either way.
			throw new EICSException(se.getMessage(), se);
		}
		// No rows at all means the object is unknown, so an exception is thrown instead of
		// returning an empty schema.
		if (components == null) {
			throw new EICSException("Integration object not found: " + name);
		}
		return new Document(schema);
	}

	/**
	 * The object's schema, or for an event spec the acknowledgement, which needs no connection.
	 */
	public Document createResponseSchema(Object connection, InteractionSpec iSpec)
			throws EICSException, ResourceException {
		// Anything other than an event spec gets the request schema, which needs the repository
		// connection.
		if (!(iSpec instanceof EventInteractionSpec)) {
			return createRequestSchema(connection, iSpec);
		}
		Element schema = new Element("schema", XS);
		// Status carries no minOccurs, so the XSD default of 1 makes it required.
		element(sequence(element(schema, "Acknowledgement")), "Status").setAttribute("type", "xs:string");
		return new Document(schema);
	}

	private static Element element(Element parent, String name) {
		// The new element is appended to the parent and also returned, so callers can set
		// attributes on it or nest a sequence.
		Element element = new Element("element", XS).setAttribute("name", name);
		parent.addContent(element);
		return element;
	}

	/** Adds a complex type of a sequence to the element; returns the sequence. */
	private static Element sequence(Element element) {
		Element sequence = new Element("sequence", XS);
		element.addContent(new Element("complexType", XS).addContent(sequence));
		return sequence;
	}
}
