/*
 * The serializable base of an adapter's services. Subclasses open connections from request info,
 * execute an interaction spec on an input record, and read request and response schemas through a
 * repository descriptor.
 */
package com.evlavel.eics.services;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionRequestInfo;

import org.jdom.Document;

/**
 * The services of an adapter: connections, interactions and schemas.
 */
public abstract class EISServices implements Serializable {

	public abstract Connection getConnection(ConnectionRequestInfo cRequestInfo)
			throws ResourceException;

	/**
	 * Opens a connection with the request info the descriptor holds.
	 */
	public Connection getConnection(ConnectionDesc descriptor) throws ResourceException {
		// Casts the descriptor's connection object to ConnectionRequestInfo and hands it to the
		// abstract overload. A descriptor holding any other type fails with ClassCastException.
		return getConnection((ConnectionRequestInfo) descriptor.getConnectionObject());
	}

	public abstract Record execute(Connection connection, InteractionSpec iSpec, Record input)
			throws ResourceException;

	public abstract Document getRequestSchema(RepositoryDesc descriptor, InteractionSpec iSpec)
			throws ResourceException;

	public abstract Document getResponseSchema(RepositoryDesc descriptor, InteractionSpec iSpec)
			throws ResourceException;
}
