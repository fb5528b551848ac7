/*
 * Drives the SAP EISServices as a host does: logon fills a descriptor's SAPConnectionRequestInfo,
 * getConnection hands out pooled CCI connections, and execute runs a function on a JDOMRecord
 * request and returns a JDOMRecord. mc looks through a ConnectionImpl handle to its managed
 * connection, which is how the tests tell a reused connection from a new one. SAPSystem's
 * per-function call counts and its session count reveal commits, rollbacks and lost sessions.
 * logon, spec and record are shared with the schema and listener tests.
 */
package com.evlavel.ra.sap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.factory.SAPServicesFactory;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.SAPSystem;

import java.io.StringReader;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.LocalTransaction;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Connections, calls and local transactions on the stand-in SAP system, as a host runs them.
 * Each test uses its own server name, so its own pool.
 */
public class SAPServicesTest {

	/**
	 * The functions whose calls SAPSystem.count tallies as commits and rollbacks.
	 */
	static final String COMMIT = "BAPI_TRANSACTION_COMMIT", ROLLBACK = "BAPI_TRANSACTION_ROLLBACK";
	static final String STFC = "<STFC_CONNECTION><IMPORT_PARAMS><REQUTEXT>hello</REQUTEXT></IMPORT_PARAMS></STFC_CONNECTION>";
	private final SAPServicesFactory factory = new SAPServicesFactory();
	private final EISServices services = factory.getEISServices();

	/** Fills the descriptor's request info with the stand-in's logon. */
	public static <D extends ConnectionDesc> D logon(D desc, String server, String password, String language) {
		// The descriptor's connection object must be a SAPConnectionRequestInfo. It is filled in
		// place, and the same descriptor is returned, typed as the caller's descriptor class.
		SAPConnectionRequestInfo cri = (SAPConnectionRequestInfo) desc.getConnectionObject();
		cri.setUserName("DEVELOPER");
		cri.setPassword(password);
		cri.setClient("800");
		cri.setLanguage(language);
		cri.setServer(server);
		cri.setSystemNumber("00");
		return desc;
	}

	private ConnectionDesc desc(String server) throws Exception {
		return logon(factory.createConnectionDescriptor(), server, "secret", "EN");
	}

	/**
	 * Each call makes its own factory, so every spec starts from the factory defaults.
	 */
	public static SAPRuntimeInteractionSpec spec(String function) {
		SAPRuntimeInteractionSpec spec = (SAPRuntimeInteractionSpec) new SAPServicesFactory().createInteractionSpec();
		spec.setFunctionName(function);
		return spec;
	}

	public static JDOMRecord record(String xml) throws Exception {
		return new JDOMRecord(new SAXBuilder().build(new StringReader(xml)));
	}

	/**
	 * Runs the spec on the connection and returns the root element of the response document.
	 */
	private Element call(Connection connection, SAPRuntimeInteractionSpec spec, String xml) throws Exception {
		return ((JDOMRecord) services.execute(connection, spec, record(xml))).getDocument().getRootElement();
	}

	private static Object mc(Connection connection) {
		return ((ConnectionImpl) connection).getManagedConnection();
	}

	@Test
	public void poolsConnectionsUpToItsMaximum() throws Exception {
		ConnectionDesc desc = desc("pool-host");
		((SAPConnectionRequestInfo) desc.getConnectionObject()).setMaximumCount(2);
		Connection first = services.getConnection(desc);
		// Closing the handle returns its managed connection to the pool, where the next request
		// with the same logon picks it up.
		Object mc = mc(first);
		first.close();
		Connection second = services.getConnection(desc);
		assertSame(mc, mc(second));
		// The second handle is still open, so this request needs a new managed connection, the
		// second of the two allowed.
		assertNotSame(mc, mc(services.getConnection(desc)));
		// With two connections in use, a third request goes over the maximum of 2.
		try {
			services.getConnection(desc);
			fail();
		} catch (ResourceException re) {
			assertTrue(re.getMessage().startsWith("Maximum no. of connections 2"));
		}
		second.close();
		// The free connection is of another logon, and the full pool has no room for a new one.
		ResourceException full = assertThrows(ResourceException.class, () -> services.getConnection(
				logon(factory.createConnectionDescriptor(), "pool-host", "secret", "DE")));
		assertTrue(full.getMessage().startsWith("Maximum no. of connections 2"));
	}

	@Test
	public void matchesOnlyTheSameLogonAndRefusesAWrongPassword() throws Exception {
		Connection english = services.getConnection(desc("logon-host"));
		Object mc = mc(english);
		english.close();
		// Only the language differs from the free English connection, yet a new one is made, so
		// language is part of the match.
		Connection german = services.getConnection(logon(factory.createConnectionDescriptor(), "logon-host", "secret", "DE"));
		assertNotSame(mc, mc(german));
		// A wrong password is refused both on a server that has a free connection for the same
		// user and on a server with no pool yet.
		for (String server : new String[] {"logon-host", "new-host"}) {
			try {
				services.getConnection(logon(factory.createConnectionDescriptor(), server, "wrong", "EN"));
				fail();
			} catch (ResourceException re) {
				assertTrue(re.getMessage().contains("RFC_ERROR_LOGON_FAILURE"));
			}
		}
	}

	@Test
	public void callsFunctionsCommittingAndTracingAsTheSpecAsks() throws Exception {
		Connection connection = services.getConnection(desc("call-host"));
		// A baseline, because SAPSystem keeps counting across tests.
		int commits = SAPSystem.count(COMMIT);
		SAPRuntimeInteractionSpec spec = spec("STFC_CONNECTION");
		Element exports = call(connection, spec, STFC).getChild("EXPORT_PARAMS");
		assertEquals("hello", exports.getChildText("ECHOTEXT"));
		assertEquals("Stand-in SAP system, user DEVELOPER, client 800", exports.getChildText("RESPTEXT"));
		// The default spec commits once after the call.
		assertEquals(commits + 1, SAPSystem.count(COMMIT));
		spec.setCommitTransaction(false);
		spec.setTrace(true);
		call(connection, spec, STFC);
		// With commit switched off, no commit follows the call.
		assertEquals(commits + 1, SAPSystem.count(COMMIT));
		// Tracing in the spec turned on the JCO client's trace.
		assertTrue(SAPConnectionUtil.getConnection(connection).getJCOClient().getTrace());
		SAPConnectionUtil.getConnection(connection).releaseClient();

		Element result = call(connection, spec("Z_ITEM_AMOUNTS"), "<Z_ITEM_AMOUNTS><IMPORT_PARAMS><CURRENCY>EUR</CURRENCY>"
			+ "</IMPORT_PARAMS><TABLE_PARAMS><ITEMS><item><MATERIAL>M1</MATERIAL><QUANTITY>2</QUANTITY><PRICE>1.5</PRICE></item>"
			+ "<item><MATERIAL>M2</MATERIAL><QUANTITY>3</QUANTITY><PRICE>4</PRICE></item></ITEMS></TABLE_PARAMS></Z_ITEM_AMOUNTS>");
		// TOTAL is the sum of quantity times price: 2 × 1.5 = 3.0 and 3 × 4 = 12, giving 15.0.
		assertEquals("15.0", result.getChild("EXPORT_PARAMS").getChildText("TOTAL"));
		List items = result.getChild("TABLE_PARAMS").getChild("ITEMS").getChildren("item");
		assertEquals("3.0", ((Element) items.get(0)).getChildText("AMOUNT"));
		assertEquals("M2", ((Element) items.get(1)).getChildText("MATERIAL"));
		assertEquals("12", ((Element) items.get(1)).getChildText("AMOUNT"));
		connection.close();
	}

	@Test
	public void commitsOrRollsBackALocalTransactionOnce() throws Exception {
		Connection connection = services.getConnection(desc("tx-host"));
		int commits = SAPSystem.count(COMMIT), rollbacks = SAPSystem.count(ROLLBACK);
		LocalTransaction tx = connection.getLocalTransaction();
		tx.begin();
		call(connection, spec("STFC_CONNECTION"), STFC);
		call(connection, spec("STFC_CONNECTION"), STFC);
		// Inside the transaction the two calls make no commit, although the default spec commits
		// after each call outside one.
		assertEquals(commits, SAPSystem.count(COMMIT));
		tx.commit();
		// commit makes exactly one commit.
		assertEquals(commits + 1, SAPSystem.count(COMMIT));
		tx.begin();
		call(connection, spec("STFC_CONNECTION"), STFC);
		tx.rollback();
		assertEquals(commits + 1, SAPSystem.count(COMMIT));
		// rollback calls ROLLBACK once and commits nothing.
		assertEquals(rollbacks + 1, SAPSystem.count(ROLLBACK));
		connection.close();
	}

	@Test
	public void onlyASystemFailureTakesTheConnectionOutOfThePool() throws Exception {
		ConnectionDesc desc = desc("failure-host");
		Connection connection = services.getConnection(desc);
		Object mc = mc(connection);
		try {
			// An unknown function is refused without breaking the connection.
			call(connection, spec("NO_SUCH_FUNCTION"), "<NO_SUCH_FUNCTION/>");
			fail();
		} catch (EISException ee) {
			assertEquals("function_not_found: NO_SUCH_FUNCTION", ee.getMessage());
		}
		connection.close();
		connection = services.getConnection(desc);
		// The connection went back to the pool and is handed out again.
		assertSame(mc, mc(connection));
		int sessions = SAPSystem.sessions();
		try {
			// RFC_RAISE_ERROR raises a system failure carrying the MESSAGE text, which ends up
			// last in the exception message.
			call(connection, spec("RFC_RAISE_ERROR"), "<RFC_RAISE_ERROR><IMPORT_PARAMS><MESSAGE>down</MESSAGE></IMPORT_PARAMS></RFC_RAISE_ERROR>");
			fail();
		} catch (EISException ee) {
			assertEquals("RFC_ERROR_SYSTEM_FAILURE:2:down", ee.getMessage());
		}
		// The failure ended one session.
		assertEquals(sessions - 1, SAPSystem.sessions());
		connection.close();
		// The failed managed connection was not pooled again, so a new one is made.
		assertNotSame(mc, mc(services.getConnection(desc)));
	}
}
