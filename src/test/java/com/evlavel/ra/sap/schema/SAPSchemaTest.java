/*
 * Reads request and response schemas, IDoc models and the function catalog through the SAP
 * EISServices. The schemas are checked by validating records against them, and the rest by
 * comparing serialised XML. Each test logs on through SAPServicesTest.logon and builds its specs
 * with SAPServicesTest.spec. Schemas come back as JDOM documents, which validate serialises and
 * hands to the JDK's W3C schema validator.
 */
package com.evlavel.ra.sap.schema;

import static com.evlavel.ra.sap.services.SAPServicesTest.logon;
import static com.evlavel.ra.sap.services.SAPServicesTest.record;
import static com.evlavel.ra.sap.services.SAPServicesTest.spec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.eics.catalog.Category;
import com.evlavel.eics.catalog.Function;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.factory.SAPServicesFactory;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

/**
 * Schemas, IDoc models and the catalog read from the stand-in SAP system.
 */
public class SAPSchemaTest {

	/**
	 * A Z_ITEM_AMOUNTS request with two ITEMS rows, the second of which holds only MATERIAL.
	 */
	private static final String ITEMS = "<Z_ITEM_AMOUNTS><IMPORT_PARAMS><CURRENCY>EUR</CURRENCY></IMPORT_PARAMS><TABLE_PARAMS>"
		+ "<ITEMS><item><MATERIAL>M1</MATERIAL><QUANTITY>2</QUANTITY><PRICE>3</PRICE></item><item><MATERIAL>M2</MATERIAL>"
		+ "</item></ITEMS></TABLE_PARAMS></Z_ITEM_AMOUNTS>";
	private final SAPServicesFactory factory = new SAPServicesFactory();
	private final EISServices services = factory.getEISServices();

	private RepositoryDesc desc() throws Exception {
		return logon(factory.createRepositoryDescriptor(), "schema-host", "secret", "EN");
	}

	/**
	 * Serialises only the root element, so no XML declaration is written and the output can be
	 * compared as a string.
	 */
	private static String xml(Document document) {
		return new XMLOutputter().outputString(document.getRootElement());
	}

	/** Validates the document against the schema, or throws. */
	private static void validate(Document schema, Document document) throws Exception {
		// A SAXException from building the schema or from validation propagates, so callers that
		// expect an invalid document catch it.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new StringReader(xml(schema))))
			.newValidator().validate(new StreamSource(new StringReader(xml(document))));
	}

	@Test
	public void describesTheRequestAndResponseRecordsOfAFunction() throws Exception {
		RepositoryDesc desc = desc();
		SAPRuntimeInteractionSpec spec = spec("Z_ITEM_AMOUNTS");
		Document request = services.getRequestSchema(desc, spec), response = services.getResponseSchema(desc, spec);
		// The request schema accepts the second row even without QUANTITY and PRICE.
		validate(request, record(ITEMS).getDocument());
		Connection connection = services.getConnection(desc);
		// The call is made with the second row removed, and its JDOMRecord result must fit the
		// response schema.
		validate(response, ((JDOMRecord) services.execute(connection, spec, record(ITEMS.replace("<item><MATERIAL>M2</MATERIAL></item>", "")))).getDocument());
		connection.close();
		try {
			// The request document fails the response schema, and the error names IMPORT_PARAMS,
			// which the response schema does not admit.
			validate(response, record(ITEMS).getDocument());
			fail();
		} catch (org.xml.sax.SAXException se) {
			assertTrue(se.getMessage().contains("IMPORT_PARAMS"));
		}
		String stfc = xml(services.getRequestSchema(desc, spec("STFC_CONNECTION")));
		// Each schema carries only the parameters of its own direction: REQUTEXT in the request,
		// ECHOTEXT and RESPTEXT in the response.
		assertTrue(stfc.contains("name=\"REQUTEXT\"") && !stfc.contains("ECHOTEXT"));
		stfc = xml(services.getResponseSchema(desc, spec("STFC_CONNECTION")));
		assertTrue(stfc.contains("name=\"ECHOTEXT\"") && stfc.contains("name=\"RESPTEXT\"") && !stfc.contains("REQUTEXT"));
	}

	@Test
	public void readsTheIDocModelsAndTheEventSpecsSchemas() throws Exception {
		SAPRuntimeInteractionSpec spec = spec("ZORDER01");
		spec.setSapIDocument(true);
		spec.setExpandIDocument(true);
		// Java evaluates arguments left to right, so getRequestSchema has run and filled the
		// spec's request IDoc model before getRequestIDocModel reads it; that model must then
		// validate against the schema.
		validate(services.getRequestSchema(desc(), spec), spec.getRequestIDocModel());
		// Called for its side effect of filling the response IDoc model.
		services.getResponseSchema(desc(), spec);
		String model = "<ZORDER01><Z1HEADER><ORDERNO /><CURRENCY /></Z1HEADER>"
			+ "<Z1ITEM><MATERIAL /><QUANTITY /><Z1ITEMTEXT><LINE /></Z1ITEMTEXT></Z1ITEM></ZORDER01>";
		// Both models are the same tree of empty elements.
		assertEquals(model, xml(spec.getRequestIDocModel()));
		assertEquals(model, xml(spec.getResponseIDocModel()));

		SAPEventInteractionSpec eventSpec = (SAPEventInteractionSpec) factory.createEventInteractionDescriptor().getInteractionSpec();
		eventSpec.setFunctionName("STFC_CONNECTION");
		// An event interaction spec that names a function gets the same schemas as a runtime spec
		// for that function.
		assertEquals(xml(services.getRequestSchema(desc(), spec("STFC_CONNECTION"))), xml(services.getRequestSchema(desc(), eventSpec)));
		assertEquals(xml(services.getResponseSchema(desc(), spec("STFC_CONNECTION"))), xml(services.getResponseSchema(desc(), eventSpec)));
		// A null spec gives a null schema, not an exception.
		assertNull(services.getRequestSchema(desc(), null));
		assertNull(services.getResponseSchema(desc(), null));
	}

	@Test
	public void refusesTheSchemaOfAnUnknownFunction() throws Exception {
		try {
			services.getRequestSchema(desc(), spec("NO_SUCH_FUNCTION"));
			fail();
		} catch (ResourceException re) {
			// The message is the error key, a colon and the function name.
			assertEquals("function_not_found: NO_SUCH_FUNCTION", re.getMessage());
		}
	}

	@Test
	public void catalogsEachFunctionUnderItsGroup() throws Exception {
		Category root = factory.getCatalog(desc(), services).getRootCategory();
		assertEquals("SAP", root.getName());
		Map functions = new HashMap();
		for (Iterator c = root.getCategories().iterator(); c.hasNext();) {
			Category category = (Category) c.next();
			for (Iterator f = category.getFunctions().iterator(); f.hasNext();) {
				Function function = (Function) f.next();
				// The map is keyed by function name, so each name is counted once; its value is
				// the group name, a colon and the description.
				functions.put(function.getName(), category.getName() + ": " + function.getDescription());
			}
		}
		// Seven functions, spread over five groups under the root.
		assertEquals(7, functions.size());
		assertEquals("SYST: Test of the RFC connection", functions.get("STFC_CONNECTION"));
		assertEquals("ZSD: Amount of each order item", functions.get("Z_ITEM_AMOUNTS"));
		assertEquals("BAPT: Commits the work of the session", functions.get("BAPI_TRANSACTION_COMMIT"));
		assertEquals(5, root.getCategories().size());
	}
}
