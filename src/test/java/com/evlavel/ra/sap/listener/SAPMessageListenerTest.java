/*
 * Runs message listeners made by SAPServicesFactory against SAPSystem and makes the calls to them
 * that SAP would make. start registers a listener for one function under program id ORDERS, call
 * sends a function to that program id with its import parameters filled, and the shared endpoint
 * records each request bean and supplies the reply. The tests check what the caller gets back,
 * which calls are refused and with which JCO key, and how SAPSystem's session count follows the
 * listeners as they start and stop.
 */
package com.evlavel.ra.sap.listener;

import static com.evlavel.ra.sap.services.SAPServicesTest.logon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.factory.SAPServicesFactory;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.SAPSystem;

import java.util.ArrayList;
import java.util.List;

import javax.resource.cci.MessageListener;

import org.junit.Test;

/**
 * SAP calling the stand-in gateway's program id, served by listeners made as a host makes them.
 */
public class SAPMessageListenerTest {

	/** The user's bean of Z_ITEM_AMOUNTS. */
	public static class Items extends AbstractFunction {
		private String currency, total;
		private List items;
		/**
		 * ITEMS names Item as its row class, and the request's ITEMS does arrive at the endpoint
		 * as a List of Item beans.
		 */
		public ElementMetaData[] getElements() {
			return new ElementMetaData[] {new ElementMetaData("CURRENCY", null), new ElementMetaData("TOTAL", null),
				new ElementMetaData("ITEMS", Item.class.getName())};
		}
		public String getCURRENCY() { return currency; }
		public void setCURRENCY(String currency) { this.currency = currency; }
		public String getTOTAL() { return total; }
		public void setTOTAL(String total) { this.total = total; }
		public List getITEMS() { return items; }
		public void setITEMS(List items) { this.items = items; }
	}

	/** A row of ITEMS. */
	public static class Item {
		private String material, quantity, amount;
		public String getMATERIAL() { return material; }
		public void setMATERIAL(String material) { this.material = material; }
		public String getQUANTITY() { return quantity; }
		public void setQUANTITY(String quantity) { this.quantity = quantity; }
		public String getAMOUNT() { return amount; }
		public void setAMOUNT(String amount) { this.amount = amount; }
	}

	/** The user's bean of STFC_CONNECTION. */
	public static class Echo extends AbstractFunction {
		private String text;
		public ElementMetaData[] getElements() {
			return new ElementMetaData[] {new ElementMetaData("REQUTEXT", null), new ElementMetaData("ECHOTEXT", null)};
		}
		/**
		 * REQUTEXT and ECHOTEXT read the same field and the ECHOTEXT setter drops its value, so
		 * the bean's ECHOTEXT always equals the request text. The empty ECHOTEXT the caller sees
		 * under NO_REPLY therefore shows that the bean was not written back.
		 */
		public String getREQUTEXT() { return text; }
		public void setREQUTEXT(String text) { this.text = text; }
		public String getECHOTEXT() { return text; }
		public void setECHOTEXT(String text) { }
	}

	/** A bean of STFC_CONNECTION whose reply cannot be read. */
	public static class BrokenEcho extends Echo {
		/**
		 * Reading the reply's ECHOTEXT throws, which under REPLY makes the listener fail the
		 * caller's call.
		 */
		public String getECHOTEXT() { throw new IllegalStateException("no reply"); }
	}

	private final SAPServicesFactory factory = new SAPServicesFactory();
	/**
	 * Every request bean the endpoint receives, in the order they arrive; the first test reads
	 * entries from it by index.
	 */
	private final List requests = new ArrayList();

	/** The endpoint: keeps each request and answers Items with each amount as 10 times the quantity. */
	private final MessageListener endpoint = record -> {
		// An Items request gets a new Items reply. Its TOTAL is 'total ' plus the currency, and
		// its ITEMS is the request's own list, with the first row's AMOUNT set to that row's
		// QUANTITY text plus '0', so quantity '2' gives '20'. Any other request is returned as its
		// own reply.
		CciEISClassRecord cciRecord = (CciEISClassRecord) record;
		requests.add(cciRecord.getRequestFunction());
		if (cciRecord.getRequestFunction() instanceof Items) {
			Items reply = new Items();
			reply.setTOTAL("total " + ((Items) cciRecord.getRequestFunction()).getCURRENCY());
			reply.setITEMS(((Items) cciRecord.getRequestFunction()).getITEMS());
			((Item) reply.getITEMS().get(0)).setAMOUNT(((Item) reply.getITEMS().get(0)).getQUANTITY() + "0");
			cciRecord.setResponseFunction(reply);
		} else
			cciRecord.setResponseFunction(cciRecord.getRequestFunction());
		return cciRecord;
	};

	/**
	 * Builds the event connection descriptor for gateway localhost/sapgw00 and an event
	 * interaction spec for program id ORDERS with the function, bean class and reply type. It then
	 * initialises the listener with a logged-on connection descriptor and the shared endpoint and
	 * starts it; the caller must stop it.
	 */
	private AbstractMessageListener start(String function, Class bean, int replyType) throws Exception {
		EventConnectionDesc ecDesc = factory.createEventConnectionDescriptor();
		((SAPEventConnectionSpec) ecDesc.getConnectionObject()).setGatewayHost("localhost");
		((SAPEventConnectionSpec) ecDesc.getConnectionObject()).setGatewayServer("sapgw00");
		EventInteractionDesc eiDesc = factory.createEventInteractionDescriptor();
		SAPEventInteractionSpec spec = (SAPEventInteractionSpec) eiDesc.getInteractionSpec();
		spec.setProgramId("ORDERS");
		spec.setFunctionName(function);
		spec.setClassName(bean.getName());
		spec.setReplyType(replyType);
		AbstractMessageListener listener = factory.createMessageListener();
		listener.init(factory.getEISServices(), logon(factory.createConnectionDescriptor(), "listener-host", "secret", "EN"),
			ecDesc, eiDesc, endpoint);
		listener.start();
		return listener;
	}

	/**
	 * Calls the function at program id ORDERS through SAPSystem. The callback fills REQUTEXT for
	 * STFC_CONNECTION, or CURRENCY and one ITEMS row of material M1 and quantity 2 for
	 * Z_ITEM_AMOUNTS, and leaves every other function unfilled; the function comes back after the
	 * call.
	 */
	private static JCO.Function call(String function, String text) {
		return SAPSystem.call("localhost", "sapgw00", "ORDERS", function, call -> {
			if (call.getName().equals("STFC_CONNECTION"))
				call.getImportParameterList().setValue(text, "REQUTEXT");
			if (!call.getName().equals("Z_ITEM_AMOUNTS"))
				return;
			call.getImportParameterList().setValue(text, "CURRENCY");
			JCO.Table items = call.getTableParameterList().getTable("ITEMS");
			items.appendRow();
			items.setValue("M1", "MATERIAL");
			items.setValue("2", "QUANTITY");
		});
	}

	/**
	 * Passes only when the call throws a JCO.Exception with the given key; the text sent does not
	 * matter.
	 */
	private static void assertRefused(String function, String key) {
		try {
			call(function, "x");
			fail();
		} catch (JCO.Exception je) {
			assertEquals(key, je.getKey());
		}
	}

	@Test
	public void servesSAPsCallsUntilTheLastListenerStops() throws Exception {
		AbstractMessageListener items = start("Z_ITEM_AMOUNTS", Items.class, SAPEventInteractionSpec.REPLY);
		// The session count with only the items listener running; later checks compare against it.
		int sessions = SAPSystem.sessions();
		JCO.Function function = call("Z_ITEM_AMOUNTS", "EUR");
		Items request = (Items) requests.get(0);
		assertEquals("EUR", request.getCURRENCY());
		assertEquals("M1", ((Item) request.getITEMS().get(0)).getMATERIAL());
		assertEquals("total EUR", function.getExportParameterList().getValue("TOTAL"));
		JCO.Table rows = function.getTableParameterList().getTable("ITEMS");
		rows.setRow(0);
		assertEquals(1, rows.getNumRows());
		// The endpoint's quantity '2' plus '0'.
		assertEquals("20", rows.getValue("AMOUNT"));
		assertEquals("M1", rows.getValue("MATERIAL"));

		// A second listener under the same program id serves STFC_CONNECTION without replying.
		AbstractMessageListener echo = start("STFC_CONNECTION", Echo.class, SAPEventInteractionSpec.NO_REPLY);
		// No listener serves RFC_RAISE_ERROR, so the call fails with a system failure and never
		// reaches the endpoint.
		assertRefused("RFC_RAISE_ERROR", "RFC_ERROR_SYSTEM_FAILURE");
		// Under NO_REPLY the caller's ECHOTEXT stays empty for both calls.
		for (int i = 0; i < 2; i++)
			assertEquals("", call("STFC_CONNECTION", "hello " + i).getExportParameterList().getValue("ECHOTEXT"));
		// Index 2, because entries 0 and 1 are the Items call and 'hello 0'.
		assertEquals("hello 1", ((Echo) requests.get(2)).getREQUTEXT());
		items.stop();
		// Once items has stopped, its function is refused while echo still serves the program id.
		assertRefused("Z_ITEM_AMOUNTS", "RFC_ERROR_SYSTEM_FAILURE");
		call("STFC_CONNECTION", "still there");
		// With one listener left, the session count is back to what it was when only items was
		// running.
		assertEquals(sessions, SAPSystem.sessions());
		echo.stop();
		// With no listener left, the gateway refuses with a communication error and one session is
		// gone.
		assertRefused("STFC_CONNECTION", "RFC_ERROR_COMMUNICATION");
		assertEquals(sessions - 1, SAPSystem.sessions());
		// Four requests reached the endpoint: the Items call, the two hellos and 'still there'.
		// The refused calls added none.
		assertEquals(4, requests.size());
	}

	@Test
	public void aReplyThatCannotBeWrittenFailsSAPsCall() throws Exception {
		// The listener is stopped in finally so that a failed assertion leaves no listener under
		// program id ORDERS for the other test.
		AbstractMessageListener echo = start("STFC_CONNECTION", BrokenEcho.class, SAPEventInteractionSpec.REPLY);
		try {
			assertRefused("STFC_CONNECTION", "RFC_ERROR_SYSTEM_FAILURE");
		} finally {
			echo.stop();
		}
	}
}
