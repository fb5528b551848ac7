/*
 * Wraps one physical EISConnection for the connector pool: the constructor settles the credentials
 * and opens it, getConnection hands out ConnectionImpl handles over it, and destroy closes it.
 * Handles report a close or a failure through fireConnectionClosedEvent and
 * fireConnectionErrorOccurredEvent, which pass one ConnectionEvent to every registered listener.
 * The inner LocalTransactionImpl runs begin, commit and rollback on the same physical connection
 * and keeps the localTransaction flag, which cleanup clears before the connection is reused. XA,
 * metadata and reassociating a handle all throw NotSupportedException.
 */
package com.evlavel.ra.spi;

import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.util.PasswordCredentialHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection to an EIS. It opens its physical connection through the EIS factory when
 * it is created and closes it when it is destroyed; its handles are ConnectionImpl objects.
 */
public class ManagedConnectionImpl implements ManagedConnection {

	private static final String CLASS_NAME = "com.evlavel.ra.spi.ManagedConnectionImpl";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private ManagedConnectionFactoryImpl mcf = null;
	private PrintWriter logWriter = null;
	private EISFactory eisFactory = null;
	private ConnectionRequestInfo cxRequestInfo = null;
	private EISConnection physicalConnection = null;
	/**
	 * The registered listeners, each held once; fireEvent walks a copy of this list.
	 */
	private Vector listeners = new Vector();
	/** true between begin and commit or rollback of the local transaction */
	private boolean localTransaction = false;

	/**
	 * Opens the physical connection. Credentials the container put in the subject for the
	 * factory replace those of the request info.
	 * @throws ResourceException when the EIS refuses the connection
	 */
	public ManagedConnectionImpl(ManagedConnectionFactoryImpl mcf, PrintWriter logWriter,
			EISFactory eisFactory, Subject subject, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		logger.entering(CLASS_NAME, "ManagedConnectionImpl", cxRequestInfo);
		this.mcf = mcf;
		this.logWriter = logWriter;
		this.eisFactory = eisFactory;
		this.cxRequestInfo = cxRequestInfo;
		// The cast requires the request info to be an EISConnectionRequestInfo. Because cri is the
		// same object as cxRequestInfo, credentials set below also show through
		// getConnectionRequestInfo.
		EISConnectionRequestInfo cri = (EISConnectionRequestInfo) cxRequestInfo;
		if (subject != null) {
			PasswordCredential credential =
				PasswordCredentialHelper.getPasswordCredential(subject, cri, mcf);
			// When the subject holds no credential for this factory, the user name and password
			// already in the request info are kept.
			if (credential != null) {
				cri.setUserName(credential.getUserName());
				// PasswordCredential gives the password as a char array, so it is turned into a
				// String for the request info.
				cri.setPassword(new String(credential.getPassword()));
			}
		}
		// The connection is opened last, after the credentials are settled, because the factory
		// connects with whatever the request info holds at this point.
		physicalConnection = eisFactory.getConnection(cri);
	}

	/**
	 * Both arguments are ignored: every call makes a new handle bound to this managed connection.
	 */
	public Object getConnection(Subject subject, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		return new ConnectionImpl(this);
	}

	public ConnectionRequestInfo getConnectionRequestInfo() {
		return cxRequestInfo;
	}

	public EISConnection getPhysicalConnection() {
		return physicalConnection;
	}

	public EISFactory getEISFactory() {
		return eisFactory;
	}

	public boolean isLocalTransaction() {
		return localTransaction;
	}

	/**
	 * XA transactions are not supported, so this is always false.
	 */
	public boolean isXATransaction() {
		return false;
	}

	/**
	 * Ends the physical connection.
	 */
	public void destroy() throws ResourceException {
		logger.entering(CLASS_NAME, "destroy");
		physicalConnection.close();
	}

	/**
	 * Readies the connection for its next user: an unfinished local transaction is forgotten.
	 */
	public void cleanup() throws ResourceException {
		localTransaction = false;
	}

	/**
	 * A handle cannot be moved to another managed connection; the exception carries a message key
	 * rather than text.
	 */
	public void associateConnection(Object connection) throws ResourceException {
		throw new NotSupportedException("associate_connection_not_supported");
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		// A listener that is already registered is not added again, so it is told of each event
		// only once and one remove takes it out.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		listeners.remove(listener);
	}

	public XAResource getXAResource() throws ResourceException {
		throw new NotSupportedException("xa_transaction_not_supported");
	}

	/**
	 * The local transaction runs on the physical connection, which may not support it.
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		return new LocalTransactionImpl();
	}

	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("metadata_not_supported");
	}

	public void setLogWriter(PrintWriter logWriter) throws ResourceException {
		this.logWriter = logWriter;
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}

	/**
	 * Tells the listeners, the pool among them, that this connection is broken.
	 */
	public void fireConnectionErrorOccurredEvent() {
		fireEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, null);
	}

	/**
	 * Tells the listeners that the application closed the handle.
	 */
	public void fireConnectionClosedEvent(Object handle) {
		fireEvent(ConnectionEvent.CONNECTION_CLOSED, handle);
	}

	private void fireEvent(int type, Object handle) {
		logger.finer("connection event " + type + " for " + this);
		// This managed connection is the event source. The handle is null for error events.
		ConnectionEvent event = new ConnectionEvent(this, type);
		event.setConnectionHandle(handle);
		// A copy, since listeners remove themselves while they are told
		Iterator iterator = new Vector(listeners).iterator();
		while (iterator.hasNext()) {
			ConnectionEventListener listener = (ConnectionEventListener) iterator.next();
			// Only two types are fired here, so any type other than CONNECTION_CLOSED goes to
			// connectionErrorOccurred.
			if (type == ConnectionEvent.CONNECTION_CLOSED) {
				listener.connectionClosed(event);
			} else {
				listener.connectionErrorOccurred(event);
			}
		}
	}

	/**
	 * The local transaction of this connection, for the container and for CCI clients.
	 */
	private class LocalTransactionImpl implements LocalTransaction,
			javax.resource.cci.LocalTransaction {

		/**
		 * The flag is set only after the physical begin returns, so a begin that throws leaves the
		 * connection marked as outside a transaction.
		 */
		public void begin() throws ResourceException {
			physicalConnection.begin();
			localTransaction = true;
		}

		/**
		 * The flag is cleared in finally, so a commit that throws still leaves the connection
		 * marked as outside a transaction.
		 */
		public void commit() throws ResourceException {
			try {
				physicalConnection.commit();
			} finally {
				localTransaction = false;
			}
		}

		/**
		 * As with commit, a failing rollback still clears the flag.
		 */
		public void rollback() throws ResourceException {
			try {
				physicalConnection.rollback();
			} finally {
				localTransaction = false;
			}
		}
	}
}
