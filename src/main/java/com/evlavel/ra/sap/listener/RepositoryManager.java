/*
 * Shares one SAP connection, and so one repository, among the listener threads of a gateway, keyed
 * by host and service. Both methods are synchronized, so the connection map and the user counts
 * always change together.
 */
package com.evlavel.ra.sap.listener;

import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.sap.mw.jco.IRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The repositories of the listener threads, one per gateway, logged on with the request info of
 * the first listener of that gateway. Each getRepository counts a user; the last release logs off.
 */
public class RepositoryManager {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.listener.RepositoryManager";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	private static RepositoryManager instance = new RepositoryManager();

	/** Gateway key to the connection whose repository it serves, and its user count. */
	private Map connections = new HashMap();
	private Map users = new HashMap();

	public static RepositoryManager getInstance() {
		return instance;
	}

	/**
	 * @throws EISException when the SAP system refuses the logon
	 */
	public synchronized IRepository getRepository(SAPConnectionRequestInfo cri, String gwhost, String gwserver)
			throws EISException {
		String key = gwhost + ":" + gwserver;
		SAPConnection connection = (SAPConnection) connections.get(key);
		// The request info counts only for a key's first user; later callers get the existing
		// repository whatever logon they pass. If the logon throws, nothing is stored or counted.
		if (connection == null) {
			logger.finer("logon " + key);
			connection = new SAPConnection(cri);
			connections.put(key, connection);
			users.put(key, Integer.valueOf(0));
		}
		// For example, three calls for gateway h1 and service sapgw00 leave the count under
		// "h1:sapgw00" at 3, so only the third release logs off.
		users.put(key, Integer.valueOf(((Integer) users.get(key)).intValue() + 1));
		return connection.getRepository();
	}

	public synchronized void releaseRepository(String gwhost, String gwserver) {
		String key = gwhost + ":" + gwserver;
		Integer count = (Integer) users.get(key);
		// A release for a key that was never counted does nothing, and a close error is logged
		// rather than thrown.
		if (count != null && count.intValue() > 1)
			users.put(key, Integer.valueOf(count.intValue() - 1));
		else if (count != null) {
			logger.finer("logoff " + key);
			users.remove(key);
			try {
				((SAPConnection) connections.remove(key)).close();
			} catch (EISException ee) {
				logger.log(Level.WARNING, "logoff failed", ee);
			}
		}
	}
}
