/*
 * Connection handle over a managed connection. It passes the local transaction, the physical
 * connection and close events through to that managed connection. It builds interactions that run
 * the interaction engine its EIS factory returns for this handle. Connection metadata and result
 * sets are refused.
 */
package com.evlavel.ra.cci;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.ra.spi.ManagedConnectionImpl;

import java.util.logging.Logger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResultSetInfo;
import javax.resource.cci.ResourceWarning;
import javax.resource.spi.ManagedConnection;

/**
 * The connection handle applications get. Its interactions run the interaction engine of the
 * EIS factory of its managed connection; closing it hands the managed connection back to its
 * pool.
 */
public class ConnectionImpl implements Connection, ProxyConnection {

	private static final String CLASS_NAME = "com.evlavel.ra.cci.ConnectionImpl";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Fixed at construction and returned as is by getManagedConnection.
	 */
	private ManagedConnectionImpl mc = null;

	public ConnectionImpl(ManagedConnectionImpl mc) {
		this.mc = mc;
	}

	public ManagedConnection getManagedConnection() {
		return mc;
	}

	public EISConnection getPhysicalConnection() {
		return mc.getPhysicalConnection();
	}

	public Interaction createInteraction() throws ResourceException {
		// The engine is looked up once per interaction and kept by it, so every execute of one
		// interaction goes to the same engine.
		final InteractionEngine engine = mc.getEISFactory().getInteractionEngine(this);
		return new Interaction() {

			public Record execute(InteractionSpec ispec, Record input) throws ResourceException {
				logger.entering(CLASS_NAME, "execute", new Object[] {ispec, input});
				return engine.execute(ispec, input);
			}

			public boolean execute(InteractionSpec ispec, Record input, Record output)
					throws ResourceException {
				// Only the form that returns a new record is supported; this one always throws.
				throw new NotSupportedException("execute_with_output_record_not_supported");
			}

			public Connection getConnection() {
				return ConnectionImpl.this;
			}

			// Closing an interaction releases nothing; the handle's own close is what gives the
			// managed connection back.
			public void close() {
			}

			public ResourceWarning getWarnings() {
				return null;
			}

			public void clearWarnings() {
			}
		};
	}

	/**
	 * @return the local transaction of the managed connection
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		// The cast needs the managed connection's getLocalTransaction to return a CCI
		// LocalTransaction.
		return (LocalTransaction) mc.getLocalTransaction();
	}

	public ConnectionMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("connection_metadata_not_supported");
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException {
		throw new NotSupportedException("result_sets_not_supported");
	}

	/**
	 * Hands the managed connection back to its pool.
	 */
	public void close() throws ResourceException {
		logger.entering(CLASS_NAME, "close");
		// The handle itself is passed so the event's listeners can tell which handle closed.
		mc.fireConnectionClosedEvent(this);
	}
}
