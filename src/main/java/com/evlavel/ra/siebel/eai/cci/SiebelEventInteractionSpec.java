/*
 * Extends the Siebel interaction spec with the port and the HTTP context path that an event
 * listener binds to.
 */
package com.evlavel.ra.siebel.eai.cci;

import com.evlavel.ra.cci.EventInteractionSpec;

/**
 * Spec of the integration objects Siebel posts to a SiebelMessageListener: the port and the
 * HTTP path the listener serves.
 */
public class SiebelEventInteractionSpec extends SiebelInteractionSpec implements EventInteractionSpec {
	/**
	 * Stays 0 until set. With 0, HttpServer binds an ephemeral port.
	 */
	private int port = 0;
	private String path = null;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
