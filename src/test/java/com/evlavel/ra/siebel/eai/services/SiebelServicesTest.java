/*
 * Runs SiebelServices against an in-process EAI HTTP server, started once for the class with one
 * user and password, and against the H2 repository from SiebelCatalogTest. Connections come from
 * the factory's connection descriptor through services.getConnection. Each test uses its own URL
 * path, so its pool never shares managed connections with another test. The tests cover a workflow
 * call with an XML record, pool reuse, the retry and removal of a connection after a refused
 * logon, the server's error text, and the request and response schemas, whose reads must close
 * their database sessions.
 */
package com.evlavel.ra.siebel.eai.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.cci.ProxyConnection;
import com.evlavel.ra.siebel.eai.catalog.SiebelCatalogTest;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;
import com.evlavel.ra.siebel.eai.factory.SiebelServicesFactory;
import com.evlavel.ra.siebel.eai.spi.SiebelConnectionRequestInfo;

import java.io.StringReader;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.spi.ManagedConnection;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

import standin.siebel.EAIServer;

public class SiebelServicesTest {
	private static EAIServer server;
	private final SiebelServicesFactory factory = new SiebelServicesFactory();
	private final EISServices services = factory.getEISServices();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EAIServer(0, "user", "secret");
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A connection to the stand-in; each path is its own server url, so its own pool. */
	private Connection connect(String path, String password) throws Exception {
		ConnectionDesc desc = factory.createConnectionDescriptor();
		SiebelConnectionRequestInfo info = (SiebelConnectionRequestInfo) desc.getConnectionObject();
		// The server was started on port 0, so its actual port is read from the running server.
		info.setServerUrl("http://127.0.0.1:" + server.getPort() + path);
		info.setUserName("user");
		info.setPassword(password);
		return services.getConnection(desc);
	}

	private static SiebelInteractionSpec spec(String workFlow, String object) {
		SiebelInteractionSpec spec = new SiebelInteractionSpec();
		spec.setWorkFlow(workFlow);
		spec.setIntObjectName(object);
		return spec;
	}

	private Element call(Connection connection, String workFlow) throws Exception {
		// The request holds two Account elements, only the first with a Name. A reply with two
		// Account children and ComponentCount 2 therefore shows the whole document went through.
		Document doc = new SAXBuilder().build(new StringReader(
				"<ListOfAccount><Account><Name>A</Name></Account><Account/></ListOfAccount>"));
		JDOMRecord result = (JDOMRecord) services.execute(connection, spec(workFlow, "Account"),
				new JDOMRecord(doc));
		return result.getDocument().getRootElement();
	}

	private static ManagedConnection managed(Connection connection) {
		// Unwraps the handle to its pooled managed connection, so tests can tell whether two
		// handles share one connection.
		return ((ProxyConnection) connection).getManagedConnection();
	}

	private static void validate(Document xsd, String xml) throws Exception {
		// The schema document is written out as text and compiled with the JDK's W3C schema
		// factory. validate throws SAXException when the XML does not match.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new StreamSource(new StringReader(new XMLOutputter().outputString(xsd))))
				.newValidator().validate(new StreamSource(new StringReader(xml)));
	}

	@Test
	public void callsWorkflowAndPoolsByServerUrl() throws Exception {
		Connection connection = connect("/eai/call", "secret");
		Element answer = call(connection, EAIServer.WORKFLOW);
		assertEquals(2, answer.getChildren("Account").size());
		assertEquals("2", answer.getChildText("ComponentCount"));
		// The call leaves no session open on the server.
		assertEquals(0, server.getSessionCount());
		connection.close();
		Connection again = connect("/eai/call", "secret");
		// After close, the same URL hands back the same managed connection from its pool.
		assertSame(managed(connection), managed(again));
		assertEquals("2", call(again, EAIServer.WORKFLOW).getChildText("ComponentCount"));
		// A different path is a different server URL and so a different pool, which gives a
		// different managed connection.
		assertNotSame(managed(again), managed(connect("/eai/other", "secret")));
		again.close();
	}

	@Test
	public void wrongPasswordRetriesThenBreaksConnection() throws Exception {
		Connection connection = connect("/eai/password", "wrong");
		int logins = server.getLoginCount();
		EISException e = assertThrows(EISException.class, () -> call(connection, EAIServer.WORKFLOW));
		assertTrue(e.getMessage(), e.getMessage().contains("wrong user name or password"));
		// The refused logon is tried once more before the call fails, so the server counts exactly
		// two more logins.
		assertEquals(logins + 2, server.getLoginCount());
		// The error event took the connection out of its pool: closing does not bring it back.
		connection.close();
		assertNotSame(managed(connection), managed(connect("/eai/password", "wrong")));
	}

	@Test
	public void unknownWorkflowGivesServerText() throws Exception {
		Connection connection = connect("/eai/workflow", "secret");
		EISException e = assertThrows(EISException.class, () -> call(connection, "Missing Flow"));
		// The server's status code and text, here 404 and its message, must appear in the
		// exception message.
		assertTrue(e.getMessage(), e.getMessage().contains("404,Unknown workflow: Missing Flow"));
		// A failed call also leaves no server session open.
		assertEquals(0, server.getSessionCount());
		connection.close();
	}

	@Test
	public void schemasOfIntegrationObjectAndAcknowledgement() throws Exception {
		RepositoryDesc repository = SiebelCatalogTest.repository(factory);
		int open = SiebelCatalogTest.sessions(repository);
		// Only the integration object name is set; the schema is built from that object's entry in
		// the repository.
		Document request = services.getRequestSchema(repository, spec(null, "First Rest"));
		// The request schema has root ListOfFirstRest holding Rest elements, each with an optional
		// Code. A Rest with a Code and an empty Rest both pass, and an Other child fails.
		validate(request, "<ListOfFirstRest><Rest><Code>1</Code></Rest><Rest/></ListOfFirstRest>");
		assertThrows(SAXException.class, () -> validate(request, "<ListOfFirstRest><Other/></ListOfFirstRest>"));
		// The Account response schema also allows a BusinessAddress child of the list next to the
		// Account elements.
		validate(services.getResponseSchema(repository, spec(null, "Account")),
				"<ListOfAccount><Account><Name>A</Name></Account><BusinessAddress><City>B</City>"
						+ "</BusinessAddress></ListOfAccount>");
		assertEquals(open, SiebelCatalogTest.sessions(repository));
		// For the event interaction spec the Acknowledgement schema is built with null passed as
		// the repository.
		validate(services.getResponseSchema(null, factory.createEventInteractionDescriptor()
				.getInteractionSpec()), "<Acknowledgement><Status>ok</Status></Acknowledgement>");
	}

	@Test
	public void schemaErrors() throws Exception {
		RepositoryDesc repository = SiebelCatalogTest.repository(factory);
		int open = SiebelCatalogTest.sessions(repository);
		// A name missing from the repository gives a ResourceException with this exact message.
		// The session count after it shows the connection is closed on this path too.
		ResourceException e = assertThrows(ResourceException.class,
				() -> services.getRequestSchema(repository, spec(null, "Missing")));
		assertEquals("Integration object not found: Missing", e.getMessage());
		assertEquals(open, SiebelCatalogTest.sessions(repository));
		// With the connection object removed the descriptor has no repository spec, so reading a
		// schema gives ResourceException.
		repository.setConnectionObject(null);
		assertThrows(ResourceException.class, () -> services.getResponseSchema(repository, spec(null, "Account")));
	}
}
