package com.evlavel.ra.sap.listener;

import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The repositories of the listener threads, one per gateway, logged on with the request info of
 * the first listener of that gateway. Each getRepository counts a user; the last release logs off.
 */
public class RepositoryManager {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.listener.RepositoryManager";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	private static RepositoryManager instance = new RepositoryManager();

	/** Gateway key to its repository and user count. */
	private Map repositories = new HashMap();
	private Map users = new HashMap();

	public static RepositoryManager getInstance() {
		return instance;
	}

	/**
	 * @throws JCO.Exception when the SAP system refuses the logon
	 */
	public synchronized IRepository getRepository(SAPConnectionRequestInfo cri, String gwhost, String gwserver) {
		String key = CLASS_NAME + ":" + gwhost + ":" + gwserver;
		IRepository repository = (IRepository) repositories.get(key);
		if (repository == null) {
			logger.finer("logon " + key);
			JCO.addClientPool(key, 1, cri.getClient(), cri.getUserName(), cri.getPassword(), cri.getLanguage(),
				cri.getServer(), cri.getSystemNumber());
			JCO.Client client = JCO.getClient(key);
			repository = JCO.createRepository(client);
			JCO.releaseClient(client);
			repositories.put(key, repository);
			users.put(key, Integer.valueOf(0));
		}
		users.put(key, Integer.valueOf(((Integer) users.get(key)).intValue() + 1));
		return repository;
	}

	public synchronized void releaseRepository(String gwhost, String gwserver) {
		String key = CLASS_NAME + ":" + gwhost + ":" + gwserver;
		Integer count = (Integer) users.get(key);
		if (count != null && count.intValue() > 1)
			users.put(key, Integer.valueOf(count.intValue() - 1));
		else if (count != null) {
			logger.finer("logoff " + key);
			users.remove(key);
			repositories.remove(key);
			JCO.removeClientPool(key);
		}
	}
}
