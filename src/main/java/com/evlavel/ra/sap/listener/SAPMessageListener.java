/*
 * Receives Remote Function Calls from SAP by sharing ListenerThread instances among all listeners
 * with the same program id. A static map holds one thread list per program id. The first start()
 * for an id opens a connection only to get the request info, then builds the configured number of
 * threads and stores them. Later start() calls add a FunctionListener to each existing thread, and
 * stop() removes it again, disconnecting and stopping threads left without listeners. Both methods
 * lock the shared map, so start and stop of all instances run one at a time.
 */
package com.evlavel.ra.sap.listener;

import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.listener.AbstractMessageListener;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.sap.util.SAPConfiguration;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.sap.mw.jco.IRepository;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

/**
 * Message listener that receives Remote Function Calls from SAP.
 * Listener threads are shared per program id; each listener registers
 * a function listener with every thread of its program id.
 */
public class SAPMessageListener extends AbstractMessageListener {
	private final static String CLASS_NAME = "com.evlavel.ra.sap.listener.SAPMessageListener";
	
	private static Logger logger = 	 Logger.getLogger(CLASS_NAME,"sap-bundle");
	
	/**
	 * Set from the event specs in start() and read again by stop(), so stop() only finds this
	 * listener's threads after start() has run.
	 */
	private String functionName = null;
	private String programId = null;
	private String gwhost = null;
	private String gwserver = null;

	private boolean listenerStarted = false;

	/**
	 * Shared by every instance: program id mapped to a LinkedList of ListenerThread, guarded by
	 * synchronizing on the map itself.
	 */
	private static TreeMap map = null;
	
	static {
		map = new TreeMap();
	}
	
	/**
	 * Starts the listening by creating the 'ListenerThread' instances for the
	 * program id, or by registering with the existing ones.
	 * 
	 * @exception EICSException 
	 */
	@Override
	public void start() throws EICSException {
		logger.entering(CLASS_NAME,"start");
		Connection connection = null;
		try {
			// The casts require SAP event specs; a ClassCastException is not caught here, because
			// only ResourceException is handled.
			functionName = ((SAPEventInteractionSpec)eventISpec).getFunctionName();	
			programId = ((SAPEventInteractionSpec)eventISpec).getProgramId();
			gwhost = ((SAPEventConnectionSpec)eventCSpec).getGatewayHost();
			gwserver = ((SAPEventConnectionSpec)eventCSpec).getGatewayServer();

			// Listeners with the same program id share the same listener threads
			String key = programId;
			synchronized(map) {
				LinkedList list = (LinkedList) map.get(key);
				if(list == null) {
					logger.finest("Starting a new thread with 'program-id'" + programId);
					// A connection is only opened when no threads exist yet for this program id,
					// and it is only used to derive the request info before the finally block
					// closes it.
					connection = service.getConnection(cDesc);
					SAPConnectionRequestInfo cri = SAPConnectionUtil.getConnectionRequestInfo(connection);
					RepositoryManager manager = RepositoryManager.getInstance();
					list = new LinkedList();
					// Each thread gets its own repository from the manager and a FunctionListener
					// that points back at this listener.
					for(int i = 0; i < SAPConfiguration.getThreadCount(); i++) {
						IRepository repository = manager.getRepository(cri, gwhost, gwserver);
						ListenerThread thread = new ListenerThread(gwhost, gwserver, programId, repository);
						FunctionListener functionListener = new FunctionListener(programId, functionName, this);
						thread.addFunctionListener(functionListener);
						thread.start();
						list.add(thread);
					}
					map.put(key,list);
				}
				else {
					logger.finest("Found an exciting thread with 'program-id':" + programId);
					Iterator iterator = list.iterator();
					while(iterator.hasNext()) {
						ListenerThread thread = (ListenerThread)iterator.next();
						// A fresh FunctionListener is added to every existing thread, so a call
						// arriving on any of them reaches this listener.
						FunctionListener functionListener = new FunctionListener(programId, functionName, this);
						thread.addFunctionListener(functionListener);
					}
				}
			}
		}
		catch(ResourceException re) {
			EICSException ee = new EICSException(re.getMessage(), re);
			logger.throwing(CLASS_NAME, "start", re);
			throw ee;
		}
		finally {
			// A close failure is only logged as a warning, so it never replaces the result or
			// exception of start().
			try {
				if(connection != null) {
					connection.close();
				}
			}
			catch(ResourceException re) {
				logger.warning("error_closing_connection");
			}
		}
		logger.exiting(CLASS_NAME,"start");
	}

	
	@Override
	public void stop() throws EICSException {
		logger.entering(CLASS_NAME,"stop");		
		// Threads without remaining function listeners are stopped
		String key = programId;
		synchronized(map) {
			LinkedList list = (LinkedList) map.get(key);
			if(list != null) {
				Iterator iterator = list.iterator();
				while(iterator.hasNext()) {
					ListenerThread thread = (ListenerThread)iterator.next();
					FunctionListener functionListener = new FunctionListener(programId, functionName, this);
					// This is a new instance built from the same three values as in start(), so
					// which entry is removed depends on how FunctionListener compares instances.
					thread.removeFunctionListener(functionListener);
					if(thread.functionListenerCount() == 0) {
						logger.finest("stopping_programid");
						thread.disconnect();
						thread.stop();
						// The loop goes on over the list fetched above, so each later thread that
						// also has no listeners left is stopped as well, and the repository is
						// released once per such thread.
						map.remove(key);
						RepositoryManager manager = RepositoryManager.getInstance();
						manager.releaseRepository(gwhost, gwserver);
					}
				}
			} 
		}
		logger.exiting(CLASS_NAME,"stop");		
	}

	public int getReplyType() {
		return ((SAPEventInteractionSpec)eventISpec).getReplyType();
	}
}
