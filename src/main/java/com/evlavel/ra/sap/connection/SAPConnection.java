/*
 * Physical SAP connection built on a private JCO client pool of size one. The constructor creates
 * the pool and reads the function repository through it. After that, each user takes the single
 * client with getJCOClient and must hand it back with releaseClient once its call is done. close
 * removes the pool.
 */
package com.evlavel.ra.sap.connection;

import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * Physical connection to an SAP system: a JCO client pool of one client, so every call and the
 * commit or rollback of a local transaction run in the same SAP session, and the function
 * repository read through it.
 */
public class SAPConnection extends EISConnection {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.connection.SAPConnection";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	private static final AtomicInteger count = new AtomicInteger();

	private String poolName = null;
	/**
	 * The client currently taken from the pool, or null when none is held.
	 */
	private JCO.Client client = null;
	private IRepository repository = null;

	/**
	 * Logs on to the SAP system named by the request info.
	 * @throws EISException carrying the JCO error key, such as RFC_ERROR_LOGON_FAILURE
	 */
	public SAPConnection(EISConnectionRequestInfo cxRequestInfo) throws EISException {
		super(cxRequestInfo);
		SAPConnectionRequestInfo cri = (SAPConnectionRequestInfo) cxRequestInfo;
		poolName = CLASS_NAME + "@" + count.incrementAndGet();
		JCO.addClientPool(poolName, 1, cri.getClient(), cri.getUserName(), cri.getPassword(),
			cri.getLanguage(), cri.getServer(), cri.getSystemNumber());
		try {
			// The repository needs a client to read metadata. The finally hands the client back,
			// so the connection holds none between calls. A failed logon removes the pool so it
			// does not stay registered.
			repository = JCO.createRepository(getJCOClient());
		} catch (JCO.Exception je) {
			JCO.removeClientPool(poolName);
			throw toEISException(je);
		} finally {
			releaseClient();
		}
	}

	/**
	 * @return the client of this connection, taken from its pool until releaseClient
	 */
	public JCO.Client getJCOClient() {
		// The client is cached, so repeated calls before releaseClient return the same one.
		if (client == null)
			client = JCO.getClient(poolName);
		return client;
	}

	/**
	 * Hands the client back to the pool.
	 */
	public void releaseClient() {
		JCO.releaseClient(client);
		// Cleared so the next getJCOClient takes the client from the pool again.
		client = null;
	}

	public IRepository getRepository() {
		return repository;
	}

	/**
	 * Begins a local transaction: nothing to do, as SAP keeps the session's work until commit.
	 */
	public void begin() throws ResourceException {
	}

	public void commit() throws ResourceException {
		execute("BAPI_TRANSACTION_COMMIT");
	}

	public void rollback() throws ResourceException {
		execute("BAPI_TRANSACTION_ROLLBACK");
	}

	private void execute(String functionName) throws EISException {
		try {
			// Runs the named function without parameters on this session's client, and hands the
			// client back even when the call fails.
			getJCOClient().execute(repository.getFunctionTemplate(functionName).getFunction());
		} catch (JCO.Exception je) {
			throw toEISException(je);
		} finally {
			releaseClient();
		}
	}

	/**
	 * Logs off: the pool's client ends its session.
	 */
	public void close() throws EISException {
		logger.finer("close " + poolName);
		JCO.removeClientPool(poolName);
	}

	/**
	 * @return the JCO error as an EISException of its key, group and message
	 */
	public static EISException toEISException(JCO.Exception je) {
		logger.throwing(CLASS_NAME, "toEISException", je);
		// The message reads key:group:message, and the JCO exception is linked as the cause.
		EISException ee = new EISException(je.getKey() + ":" + je.getGroup() + ":" + je.getMessage());
		ee.setLinkedException(je);
		return ee;
	}
}
