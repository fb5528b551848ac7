/*
 * Runs the Siebel message listener as an HTTP endpoint on a free local port, posts XML to it, and
 * checks that the parsed document reaches the endpoint callback and that the callback's reply
 * comes back as the response body. Port, path and integration object name come from the event
 * interaction spec; init must come before start. Stop must release the port, which the last line
 * proves by binding it again.
 */
package com.evlavel.ra.siebel.eai.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;
import com.evlavel.ra.siebel.eai.factory.SiebelServicesFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class SiebelMessageListenerTest {

	/**
	 * The result is the status code and the body joined by a space, for example "500 Not an XML
	 * document...".
	 */
	private static String post(int port, String xml) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/events")
				.openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		int code = http.getResponseCode();
		// For any status other than 200 the body is read from the error stream, because
		// getInputStream throws for error statuses.
		try (InputStream in = code == 200 ? http.getInputStream() : http.getErrorStream()) {
			return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void postedObjectReachesEndpointAndStopFreesPort() throws Exception {
		SiebelServicesFactory factory = new SiebelServicesFactory();
		int port;
		// Port 0 lets the system pick a free port. The socket is closed again at once so the
		// listener can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		EventInteractionDesc eiDesc = factory.createEventInteractionDescriptor();
		SiebelEventInteractionSpec spec = (SiebelEventInteractionSpec) eiDesc.getInteractionSpec();
		spec.setPort(port);
		spec.setPath("/events");
		spec.setIntObjectName("Account");
		AbstractMessageListener listener = factory.createMessageListener();
		listener.init(factory.getEISServices(), factory.createConnectionDescriptor(), null, eiDesc,
				record -> {
					Element root = ((JDOMRecord) record).getDocument().getRootElement();
					return new JDOMRecord(new Document(new Element("Acknowledgement").addContent(
							new Element("Status").setText(root.getName() + " " + root.getChildren().size()))));
				});
		listener.start();
		try {
			String answer = post(port, "<ListOfAccount><Account/><Account/></ListOfAccount>");
			assertTrue(answer, answer.startsWith("200 ")
					&& answer.contains("<Acknowledgement><Status>ListOfAccount 2</Status></Acknowledgement>"));
			// The listener answers a body it cannot parse with status 500 and a message of its
			// own.
			answer = post(port, "not xml");
			assertTrue(answer, answer.startsWith("500 Not an XML document"));
		} finally {
			listener.stop();
		}
		// Binding the port again throws if stop left the server socket open.
		new ServerSocket(port).close();
	}
}
