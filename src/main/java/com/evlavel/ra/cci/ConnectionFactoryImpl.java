/*
 * Gives applications connection handles by asking the container's connection manager to allocate
 * one for the managed connection factory and request info fixed at construction. Record factories
 * and per-call connection specs are refused. The metadata is the adapter metadata passed in. The
 * JNDI reference is only stored and returned.
 */
package com.evlavel.ra.cci;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;

import java.io.PrintWriter;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * The connection factory applications get: it asks the connection manager for connections of
 * its managed connection factory and request info.
 */
public class ConnectionFactoryImpl implements ConnectionFactory {

	/**
	 * Set once by the constructor, so every allocation uses the same factory and request info and
	 * all handles from this factory log on alike.
	 */
	private ManagedConnectionFactory mcf = null;
	private ConnectionRequestInfo cxRequestInfo = null;
	private ConnectionManager connectionManager = null;
	private EISResourceAdapterMetaData adapterMetaData = null;
	private PrintWriter logWriter = null;
	private Reference reference = null;

	public ConnectionFactoryImpl(ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo,
			ConnectionManager connectionManager, EISResourceAdapterMetaData adapterMetaData,
			PrintWriter logWriter) {
		this.mcf = mcf;
		this.cxRequestInfo = cxRequestInfo;
		this.connectionManager = connectionManager;
		this.adapterMetaData = adapterMetaData;
		this.logWriter = logWriter;
	}

	public Connection getConnection() throws ResourceException {
		// The manager returns the handle that the managed connection created; the cast holds as
		// long as that handle implements Connection.
		return (Connection) connectionManager.allocateConnection(mcf, cxRequestInfo);
	}

	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		// Always throws, so callers cannot supply their own logon per call.
		throw new NotSupportedException("connection_spec_not_supported");
	}

	public RecordFactory getRecordFactory() throws ResourceException {
		throw new NotSupportedException("record_factory_not_supported");
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		return adapterMetaData;
	}

	/**
	 * Stored for JNDI binding; nothing here builds it.
	 */
	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}
}
