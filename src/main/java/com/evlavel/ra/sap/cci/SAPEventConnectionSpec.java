/*
 * Gateway host and service that a listener registers with, held as plain properties that start
 * null.
 */
package com.evlavel.ra.sap.cci;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;

/**
 * The SAP gateway a listener registers with: its host and service.
 */
public class SAPEventConnectionSpec implements ConnectionSpec, Serializable {

	/**
	 * Null until set; neither setter checks its value.
	 */
	private String gatewayHost = null;
	private String gatewayServer = null;

	public String getGatewayHost() {
		return gatewayHost;
	}

	public void setGatewayHost(String gatewayHost) {
		this.gatewayHost = gatewayHost;
	}

	/**
	 * @return the gateway service, such as sapgw00
	 */
	public String getGatewayServer() {
		return gatewayServer;
	}

	public void setGatewayServer(String gatewayServer) {
		this.gatewayServer = gatewayServer;
	}
}
