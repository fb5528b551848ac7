/*
 * Talks to the Siebel EAI HTTP interface with one short HTTP request per command, built from the
 * SiebelConnectionRequestInfo given to the constructor. login stores the Set-Cookie header as the
 * session id, and isAlive reports whether one is held. logoff sends the id back as the Cookie
 * header and always clears it. close logs off only while a session is open, so a second close
 * sends nothing. Failures become EISExceptions carrying the server's error text and, for I/O
 * errors, the linked IOException.
 */
package com.evlavel.ra.siebel.eai.connection;

import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.spi.SiebelConnectionRequestInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Physical connection to the Siebel EAI HTTP interface at the request info's server url.
 * login opens a session for one workflow: GET serverUrl?cmd=login&amp;user=..&amp;password=..
 * &amp;workflow=.. answers the session cookie in Set-Cookie. logoff (GET serverUrl?cmd=logoff
 * with the cookie) ends it.
 */
public class SiebelConnection extends EISConnection {
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.connection.SiebelConnection";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/** The session cookie, null while logged off. */
	private String sessionId = null;

	public SiebelConnection(EISConnectionRequestInfo cxRequestInfo) {
		super(cxRequestInfo);
	}

	/**
	 * Opens a session that runs the given workflow on each post.
	 * 
	 * @throws EISException
	 *             when the server refuses the login or cannot be reached
	 */
	public void login(String workFlow) throws EISException {
		// The request info must be a SiebelConnectionRequestInfo; the base class keeps it as
		// cxRequestInfo.
		SiebelConnectionRequestInfo info = (SiebelConnectionRequestInfo) cxRequestInfo;
		HttpURLConnection http = null;
		try {
			// Each value is URL-encoded in UTF-8, so a password such as a&b is sent as a%26b and
			// cannot split the query.
			http = open("login&user=" + encode(info.getUserName()) + "&password="
					+ encode(info.getPassword()) + "&workflow=" + encode(workFlow));
			// getResponseCode performs the request. Any status other than 200 fails: for example,
			// 401 gives "Login failed: " followed by the error body.
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new EISException("Login failed: " + getErrorMessage(http));
			}
			// A missing header stores null, so isAlive stays false after a 200 answer that carries
			// no cookie.
			sessionId = http.getHeaderField("Set-Cookie");
			logger.finest("logged in to " + getServerUrl());
		} catch (IOException e) {
			// http is null if opening failed, and then only the exception's message is used.
			EISException ee = new EISException("Login failed: " + getErrorMessage(http, e));
			ee.setLinkedException(e);
			throw ee;
		} finally {
			// Runs on success and failure alike, so no HTTP connection stays open between
			// commands.
			if (http != null) {
				http.disconnect();
			}
		}
	}

	/** True while a session is open. */
	public boolean isAlive() {
		return sessionId != null;
	}

	/**
	 * Ends the session. It counts as ended even when the server fails to answer.
	 */
	public void logoff() throws EISException {
		HttpURLConnection http = null;
		try {
			http = open("logoff");
			// The cookie is sent exactly as it came in the Set-Cookie header.
			http.setRequestProperty("Cookie", sessionId);
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new EISException("Logoff failed: " + getErrorMessage(http));
			}
		} catch (IOException e) {
			EISException ee = new EISException("Logoff failed: " + getErrorMessage(http, e));
			ee.setLinkedException(e);
			throw ee;
		} finally {
			// Cleared in finally, so isAlive is false after any logoff attempt and close will not
			// try again.
			sessionId = null;
			if (http != null) {
				http.disconnect();
			}
		}
	}

	/** Logs off if a session is open. */
	public void close() throws EISException {
		if (isAlive()) {
			logoff();
		}
	}

	/** The session cookie, sent as the Cookie header. */
	public String getSessionId() {
		return sessionId;
	}

	public String getServerUrl() {
		return ((SiebelConnectionRequestInfo) cxRequestInfo).getServerUrl();
	}

	/**
	 * The error text the server answered, empty when there is none. The text is read once: a
	 * second call on the same connection answers empty.
	 */
	public String getErrorMessage(HttpURLConnection http) {
		try {
			// getErrorStream is null when the server sent no error body; the result is then empty.
			InputStream in = http == null ? null : http.getErrorStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A read failure gives the exception's text as the message instead of throwing.
			return e.toString();
		}
	}

	/** The exception's message followed by the error text the server answered. */
	public String getErrorMessage(HttpURLConnection http, Exception e) {
		// For example, an IOException with message "Connection refused" and no error body gives
		// "Connection refused " with a trailing space.
		return e.getMessage() + " " + getErrorMessage(http);
	}

	private HttpURLConnection open(String command) throws IOException {
		// The command is appended as given, so every value inside it must already be encoded.
		return (HttpURLConnection) new URL(getServerUrl() + "?cmd=" + command).openConnection();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
