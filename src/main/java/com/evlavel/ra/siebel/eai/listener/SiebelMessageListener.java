/*
 * Runs an embedded JDK HttpServer for the listener. start binds the spec's port and path, and stop
 * releases them. Each request body is parsed into a JDOMRecord and passed to the inherited
 * onMessage. The reply record is written back as XML text. One translator is built per listener
 * and shared by all requests.
 */
package com.evlavel.ra.siebel.eai.listener;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;
import com.evlavel.ra.siebel.eai.translator.JDOMRecordTranslator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;

/**
 * Receives the integration objects Siebel posts over HTTP to the port and path of the event
 * interaction spec. Each one goes to the endpoint as a JDOMRecord; the XML of the record it
 * returns is the answer (empty for none). A failure answers 500 with its message.
 */
public class SiebelMessageListener extends AbstractMessageListener {
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.listener.SiebelMessageListener";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private HttpServer server = null;
	private final RecordTranslator translator = new JDOMRecordTranslator();

	/**
	 * Serves the spec's path on its port.
	 */
	public void start() throws EICSException {
		logger.entering(CLASS_NAME, "start");
		// The inherited eventISpec must be a SiebelEventInteractionSpec before start is called.
		SiebelEventInteractionSpec spec = (SiebelEventInteractionSpec) eventISpec;
		try {
			// The Siebel translator's init does nothing with its arguments.
			translator.init(new Object[] { spec });
			// Backlog 0 leaves the queue length to the system default. A port already in use makes
			// create throw, which is reported as an EICSException.
			server = HttpServer.create(new InetSocketAddress(spec.getPort()), 0);
			// HttpServer routes every request whose path starts with the context path to handle.
			server.createContext(spec.getPath(), this::handle);
			server.start();
		} catch (Exception e) {
			logger.throwing(CLASS_NAME, "start", e);
			throw new EICSException(e.getMessage(), e);
		}
		logger.exiting(CLASS_NAME, "start");
	}

	/**
	 * Stops serving and frees the port.
	 */
	public void stop() throws EICSException {
		if (server != null) {
			// Delay 0 stops without waiting for running exchanges. Nulling the field makes a
			// second stop do nothing.
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = HttpURLConnection.HTTP_OK;
		String answer;
		try {
			// The body is decoded as UTF-8 and parsed. A body that is not XML ends in the 500
			// branch.
			Record reply = onMessage(translator.toRecord(new String(exchange.getRequestBody()
					.readAllBytes(), StandardCharsets.UTF_8)));
			answer = reply == null ? "" : (String) translator.toNative(reply);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Event not handled", e);
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			// String.valueOf turns a null message into the text "null", so answer is never null
			// here.
			answer = String.valueOf(e.getMessage());
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		// The length sent is that of the UTF-8 bytes, not the number of characters in the string.
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
