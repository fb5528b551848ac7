/*
 * Runs one adapter end to end from the command line, taking the sap or the siebel path according
 * to the first argument. Each path gets the factory's services, fills the descriptors the factory
 * creates, prints the catalog tree through print and one request schema, and executes one request
 * built as a JDOM document. It then starts the adapter's message listener and sends it a single
 * event so that the endpoint's reply can be seen. Every connection, listener and server it opens
 * is closed in a finally block, and any exception reaches main, which prints the message and exits
 * with status 1.
 */
package com.evlavel.example;

import com.evlavel.builder.AbstractFunction;
import com.evlavel.builder.ElementMetaData;
import com.evlavel.eics.catalog.Category;
import com.evlavel.eics.catalog.Function;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.factory.EISServicesFactory;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.cci.CciEISClassRecord;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.factory.SAPServicesFactory;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositorySpec;
import com.evlavel.ra.siebel.eai.factory.SiebelServicesFactory;
import com.evlavel.ra.siebel.eai.spi.SiebelConnectionRequestInfo;
import com.evlavel.util.JMSNames;
import com.evlavel.util.MessagePublisher;
import com.sap.mw.jco.SAPSystem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import standin.siebel.EAIServer;

/**
 * Plays the host that loads the adapters, against the stand-ins of stubs/:
 * <pre>HostExample sap|siebel TEXT [FUNCTION]</pre>
 * Errors are printed as the adapter's own text.
 */
public class HostExample {

	/**
	 * A shared pretty-printing outputter for schemas and answers; the listener code uses a fresh
	 * XMLOutputter in the default raw format instead.
	 */
	private static final XMLOutputter OUT = new XMLOutputter(Format.getPrettyFormat());

	public static void main(String[] args) {
		// With fewer than two arguments there is no adapter and text to work with, so the usage
		// line is printed and the process exits with status 2, which keeps it apart from the
		// status 1 of a failure.
		if (args.length < 2) {
			System.err.println("usage: HostExample sap|siebel TEXT [FUNCTION]");
			System.exit(2);
		}
		// The host prints its own output; the library's log stays quiet
		Logger.getLogger("").setLevel(Level.OFF);
		try {
			// Only the exact string sap selects the sap path, and any other first argument runs
			// siebel, which ignores a third argument. HostExample sap hello becomes sap("hello",
			// "STFC_CONNECTION") because the function name has a default.
			if ("sap".equals(args[0])) {
				sap(args[1], args.length > 2 ? args[2] : "STFC_CONNECTION");
			} else {
				siebel(args[1]);
			}
		} catch (Exception e) {
			// Only the exception's message is printed, with no type or stack trace.
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		}
	}

	/** The user's bean of STFC_CONNECTION: its properties are the function's parameters. */
	public static class StfcConnection extends AbstractFunction {
		/**
		 * Each field is one parameter, and each getter and setter pair is named after an entry of
		 * getElements, so the two must change together.
		 */
		private String requtext, echotext, resptext;

		/**
		 * A null class name marks each parameter as a plain field and not a table.
		 */
		public ElementMetaData[] getElements() {
			return new ElementMetaData[] {new ElementMetaData("REQUTEXT", null),
				new ElementMetaData("ECHOTEXT", null), new ElementMetaData("RESPTEXT", null)};
		}

		public String getREQUTEXT() { return requtext; }
		public void setREQUTEXT(String value) { requtext = value; }
		public String getECHOTEXT() { return echotext; }
		public void setECHOTEXT(String value) { echotext = value; }
		public String getRESPTEXT() { return resptext; }
		public void setRESPTEXT(String value) { resptext = value; }
	}

	private static void sap(String text, String functionName) throws Exception {
		EISServicesFactory factory = new SAPServicesFactory();
		EISServices services = factory.getEISServices();
		RepositoryDesc repository = factory.createRepositoryDescriptor();
		// Both descriptors get the same login through fill. The repository descriptor serves the
		// catalog and schema reads; the connection descriptor serves the call and the listener.
		fill((SAPConnectionRequestInfo) repository.getConnectionObject());
		ConnectionDesc connection = factory.createConnectionDescriptor();
		fill((SAPConnectionRequestInfo) connection.getConnectionObject());

		System.out.println("== Catalog");
		print(factory.getCatalog(repository, services).getRootCategory(), "");

		// The function name set on this spec selects both the schema printed and the function
		// executed below.
		SAPRuntimeInteractionSpec spec = (SAPRuntimeInteractionSpec) factory.createInteractionSpec();
		spec.setFunctionName(functionName);
		System.out.println("== Request schema of " + functionName);
		System.out.println(OUT.outputString(services.getRequestSchema(repository, spec)));

		System.out.println("== " + functionName + " answers");
		// The root element carries the function name, and REQUTEXT under IMPORT_PARAMS holds the
		// command-line text, so for hello REQUTEXT reads hello.
		Element request = new Element(functionName).addContent(new Element("IMPORT_PARAMS")
			.addContent(new Element("REQUTEXT").setText(text)));
		Connection cx = services.getConnection(connection);
		try {
			// The answer is cast to JDOMRecord, so this path relies on execute returning that
			// type. The finally block closes the connection even when execute or the printing
			// fails.
			Record answer = services.execute(cx, spec, new JDOMRecord(new Document(request)));
			System.out.println(OUT.outputString(((JDOMRecord) answer).getDocument()));
		} finally {
			cx.close();
		}

		System.out.println("== Listener");
		// This JNDI environment points at an in-VM ActiveMQ broker with no persistence and no JMX;
		// the topic.sapEvents entry lets the name sapEvents be looked up as a topic in this
		// context.
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		env.put(Context.PROVIDER_URL, "vm://example?broker.persistent=false&broker.useJmx=false");
		env.put("topic.sapEvents", "sapEvents");
		final Context ctx = new InitialContext(env);
		TopicConnection jms = ((TopicConnectionFactory) ctx.lookup("TopicConnectionFactory"))
			.createTopicConnection();
		TopicSession session = jms.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		// The subscriber is created and the connection started before the listener runs, because a
		// non-durable topic subscriber only gets messages published after it exists.
		TopicSubscriber subscriber = session.createSubscriber((Topic) ctx.lookup("sapEvents"));
		jms.start();

		EventConnectionDesc ecDesc = factory.createEventConnectionDescriptor();
		SAPEventConnectionSpec ecSpec = (SAPEventConnectionSpec) ecDesc.getConnectionObject();
		// The gateway host, gateway server and program id set here are the same values that
		// SAPSystem.call uses below, so they must be changed together.
		ecSpec.setGatewayHost("localhost");
		ecSpec.setGatewayServer("sapgw00");
		EventInteractionDesc eiDesc = factory.createEventInteractionDescriptor();
		SAPEventInteractionSpec eiSpec = (SAPEventInteractionSpec) eiDesc.getInteractionSpec();
		eiSpec.setProgramId("EXAMPLE");
		eiSpec.setFunctionName("STFC_CONNECTION");
		// The bean class name tells the listener which AbstractFunction subclass to use; the
		// endpoint casts getRequestFunction to StfcConnection, so the two must agree.
		eiSpec.setClassName(StfcConnection.class.getName());
		eiSpec.setReplyType(SAPEventInteractionSpec.REPLY);
		AbstractMessageListener listener = factory.createMessageListener();
		// The endpoint publishes the received REQUTEXT on the topic, then stores a new bean as the
		// response on the same record and returns it. For hello, the subscriber gets
		// "STFC_CONNECTION called with REQUTEXT=hello", and ECHOTEXT comes back as hello.
		listener.init(services, connection, ecDesc, eiDesc, record -> {
			StfcConnection call = (StfcConnection) ((CciEISClassRecord) record).getRequestFunction();
			try {
				// The publisher is built on the same context, so it reaches the same in-VM broker
				// and topic as the subscriber.
				MessagePublisher publisher = new MessagePublisher(ctx, JMSNames.TOPIC, "sapEvents",
					"TopicConnectionFactory");
				publisher.setMessageType(JMSNames.TEXT_MESSAGE);
				publisher.setPayload("STFC_CONNECTION called with REQUTEXT=" + call.getREQUTEXT());
				publisher.publish();
			} catch (Exception e) {
				// MessageListener.onMessage may only throw ResourceException, so a publishing
				// failure is wrapped, and only its message is kept.
				throw new javax.resource.ResourceException(e.getMessage());
			}
			StfcConnection reply = new StfcConnection();
			reply.setECHOTEXT(call.getREQUTEXT());
			reply.setRESPTEXT("received by the example host");
			((CciEISClassRecord) record).setResponseFunction(reply);
			return record;
		});
		listener.start();
		try {
			// The import parameter REQUTEXT is set to the command-line text before the call is
			// made.
			com.sap.mw.jco.JCO.Function call = SAPSystem.call("localhost", "sapgw00", "EXAMPLE",
				"STFC_CONNECTION", f -> f.getImportParameterList().setValue(text, "REQUTEXT"));
			// This waits at most 5000 milliseconds for the message the endpoint published.
			System.out.println("subscriber received: " + ((TextMessage) subscriber.receive(5000)).getText());
			System.out.println("SAP got back: " + call.getExportParameterList().toXML());
		} finally {
			// The listener stops first; closing the JMS connection also closes its session and
			// subscriber.
			listener.stop();
			jms.close();
		}
	}

	/**
	 * The same login is applied to any request info it gets; sap calls it for both descriptors so
	 * that they always match.
	 */
	private static void fill(SAPConnectionRequestInfo info) {
		info.setUserName("DEVELOPER");
		info.setPassword("secret");
		info.setClient("800");
		info.setLanguage("EN");
		info.setServer("localhost");
		info.setSystemNumber("00");
	}

	/**
	 * Reads the catalog and the schema from a JDBC repository, calls a workflow over HTTP on the
	 * started EAIServer, then posts an event to the listener. The outer finally stops the server
	 * however any of these steps ends.
	 */
	private static void siebel(String text) throws Exception {
		EAIServer server = new EAIServer(0, "SADMIN", "secret");
		server.start();
		try {
			EISServicesFactory factory = new SiebelServicesFactory();
			EISServices services = factory.getEISServices();
			RepositoryDesc repository = factory.createRepositoryDescriptor();
			SiebelRepositorySpec rSpec = (SiebelRepositorySpec) repository.getConnectionObject();
			// The database type is a JDBC driver class name. The in-memory H2 database stays alive
			// after its last connection closes (DB_CLOSE_DELAY=-1) and runs the repository script
			// from the class path on connect.
			rSpec.setDatabaseType("org.h2.Driver");
			rSpec.setConnectString("jdbc:h2:mem:siebel;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:standin/siebel/repository.sql'");
			rSpec.setUserName("sa");
			rSpec.setPassword("");

			System.out.println("== Catalog");
			print(factory.getCatalog(repository, services).getRootCategory(), "");

			// The integration object name selects the schema and, together with the workflow, the
			// call made below.
			SiebelInteractionSpec spec = new SiebelInteractionSpec();
			spec.setIntObjectName("Account");
			spec.setWorkFlow(EAIServer.WORKFLOW);
			System.out.println("== Request schema of Account");
			System.out.println(OUT.outputString(services.getRequestSchema(repository, spec)));

			System.out.println("== Workflow " + EAIServer.WORKFLOW + " answers");
			ConnectionDesc connection = factory.createConnectionDescriptor();
			SiebelConnectionRequestInfo info = (SiebelConnectionRequestInfo) connection.getConnectionObject();
			// The URL is built from server.getPort(), so the port the server reports decides where
			// the calls go.
			info.setServerUrl("http://127.0.0.1:" + server.getPort() + "/eai");
			info.setUserName("SADMIN");
			info.setPassword("secret");
			// This ListOfAccount document, with the text as Name, is also the body of the event
			// posted below.
			Element account = new Element("ListOfAccount").addContent(new Element("Account")
				.addContent(new Element("Name").setText(text)));
			Connection cx = services.getConnection(connection);
			try {
				Record answer = services.execute(cx, spec, new JDOMRecord(new Document(account)));
				System.out.println(OUT.outputString(((JDOMRecord) answer).getDocument()));
			} finally {
				cx.close();
			}

			System.out.println("== Listener");
			EventInteractionDesc eiDesc = factory.createEventInteractionDescriptor();
			SiebelEventInteractionSpec eiSpec = (SiebelEventInteractionSpec) eiDesc.getInteractionSpec();
			// Binding port 0 lets the operating system choose a free port, which is recorded on
			// the spec. The socket is closed at once so that the listener can bind that port.
			ServerSocket free = new ServerSocket(0);
			eiSpec.setPort(free.getLocalPort());
			free.close();
			eiSpec.setPath("/events");
			eiSpec.setIntObjectName("Account");
			AbstractMessageListener listener = factory.createMessageListener();
			// No event connection descriptor is passed, and init leaves the event connection spec
			// null. The endpoint prints the event and answers with Status OK.
			listener.init(services, connection, null, eiDesc, record -> {
				System.out.println("endpoint got: "
					+ new XMLOutputter().outputString(((JDOMRecord) record).getDocument().getRootElement()));
				return new JDOMRecord(new Document(new Element("Acknowledgement")
					.addContent(new Element("Status").setText("OK"))));
			});
			listener.start();
			try {
				// The port and path must match what was set on eiSpec.
				HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ eiSpec.getPort() + "/events").openConnection();
				// With doOutput set, opening the output stream turns the default GET into a POST.
				post.setDoOutput(true);
				// try-with-resources closes the body before getResponseCode, so the whole request
				// is sent first.
				try (OutputStream body = post.getOutputStream()) {
					// account is already the root of the document executed above, and a JDOM
					// element can have only one parent, so a clone goes into the new document.
					body.write(new XMLOutputter().outputString(new Document((Element) account.clone()))
						.getBytes("UTF-8"));
				}
				// getInputStream throws for an error status, and that error reaches main as the
				// printed message.
				System.out.println("HTTP answer " + post.getResponseCode() + ": "
					+ new String(post.getInputStream().readAllBytes(), "UTF-8"));
			} finally {
				// The listener stops whether or not the post succeeds; the server is stopped
				// afterwards by the outer finally.
				listener.stop();
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Prints the category, then one line per function, then each sub-category two spaces deeper. A
	 * root R with function F described D and sub-category C prints R, then "  - F: D", then "  C".
	 * Functions come from getFunctions as they stand, and populateFunctions is never called.
	 */
	private static void print(Category category, String indent) {
		System.out.println(indent + category.getName());
		for (Iterator i = category.getFunctions().iterator(); i.hasNext();) {
			Function function = (Function) i.next();
			System.out.println(indent + "  - " + function.getName() + ": " + function.getDescription());
		}
		for (Iterator i = category.getCategories().iterator(); i.hasNext();) {
			print((Category) i.next(), indent + "  ");
		}
	}
}
