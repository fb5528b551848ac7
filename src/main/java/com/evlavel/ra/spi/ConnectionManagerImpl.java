package com.evlavel.ra.spi;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * This class implements the default ConnectionManager interface of the J2EE
 * Connector Architecture. The ConnectionManager provides basic implementation
 * of a connection pool. It maintains a pool of connections for each type of
 * ManagedConnectionFactory objects. Properties of the pool can be configured
 * in the ManagedConnectionFactory class and this implementation takes them
 * into account. 
 */

public class ConnectionManagerImpl implements ConnectionManager {
	/**
	 * Created lazily on the first getInstance() call and then reused.
	 */
	private static ConnectionManager instance = null;
	private Hashtable pools;

	
	/** To hold class name for logging purposes */
	private static String CLASS_NAME = "com.evlavel.ra.spi.ConnectionManagerImpl";
	
	/** Logger object used for logging */
	private static Logger logger = Logger.getLogger(CLASS_NAME);


	/** Default ConnectionManagerImpl Constructor */
	private ConnectionManagerImpl() { pools=new Hashtable(); }

	/**
	 * This method is used by application servers to get an instance of the
	 * ConnectionManagerImpl when managedConnectionFactory doesnt have the
	 * ConnectionManager.
	 * @return ConnectionManager object
	 */
	public static synchronized ConnectionManager getInstance() {
		 logger.entering(CLASS_NAME, "getInstance()");
		 
		 if(instance==null) {
			 logger.info("ConnectionManager initialized");
			 instance = new ConnectionManagerImpl();
		 }
		 logger.exiting(CLASS_NAME, "getInstance()", instance);
		 return instance;
	}

	/**
	 * This method is used by the ConnectionFactory instances to obtain a physical
	 * connection. If the pool hasn't been initialized, this method internally
	 * calls the method to initialize it.
	 * @param mcf Managed Connection Factory
	 * @param cxRequestInfo Connection Request Information
	 * @return Connection object
	 * @throws ResourceException in case it can't allocate a connection object
	 */
	public synchronized Object allocateConnection(ManagedConnectionFactory mcf,
												ConnectionRequestInfo cxRequestInfo)
							                            throws ResourceException {

		Object array[] = {mcf, cxRequestInfo};
		logger.entering(CLASS_NAME, "allocateConnection(managedconnectionfactory,connectionrequestinfo)", array);		
		// The pool key is the decimal string of the factory's hashCode. For example, hashCode -17
		// gives key "-17", and factories with equal hash codes share one pool.
		String mcfkey="" + mcf.hashCode();
		logger.finer("ManagedConnectionFactory HashCode = " + mcfkey);
		if (!pools.containsKey(mcfkey)) {
			logger.finer("creating a new pool for this managedconnectionfactory");
			// The pool is built from this first request's info. Later requests with the same key
			// reuse it.
			initializePool(mcf, cxRequestInfo);
		}
		ConnectionPool pool=(ConnectionPool)pools.get(mcfkey);

		//If there is a free/available connection, return it.
		if(pool.getAvailableCount()>0) {
			Object conn = getConnection(mcf, cxRequestInfo);
			logger.exiting(CLASS_NAME, "allocateConnection", conn);
			return conn;
		}

		//In case there is no free connections, try to create a new one
		logger.finer("Available Connections : " + pool.getAvailableCount());
		if (pool == null) {
			logger.warning("pool props are null for key: " + mcfkey );
		}
		// A pool already at its maximum refuses the request instead of waiting.
		if( pool.getUsedCount() == pool.getMaxCount())
			throw new ResourceException(	"Maximum no. of connections " + 
								pool.getMaxCount()	 + " already in use.");
		else
			for(int i =0; i< pool.getIncrementCount() && pool.getTotalConnectionCount() < pool.getMaxCount() ;i++)
			{
				ManagedConnection mc;
				logger.finer("Created Managed Connection !!!!!!!" +i);
				mc = mcf.createManagedConnection(null,cxRequestInfo);
				pool.addNewConnection(mc);
			}
		// The new connections are now available, so the lookup can match one of them.
		return getConnection(mcf, cxRequestInfo);
	}

	/**
	 * This method initializes the pool of ManagedConnection objects. This is
	 * called on the first allocate request. It makes calls to the properties
	 * in the managed connection factory.
	 * @param mcf Managed connection factory
	 * @param cxRequestInfo Connection Request Information
	 * @throws ResourceException 
	 */
	private synchronized void initializePool(ManagedConnectionFactory mcf,
							ConnectionRequestInfo cxRequestInfo)
													 throws ResourceException {
		Object array[] = {mcf, cxRequestInfo};
		logger.entering(CLASS_NAME, "initializePool(managedconnectionfactory, connectionrequestinfo)", array);
		try
		{
			String mcfkey = "" + mcf.hashCode();
	
			// All settings stay -1 when the factory is not a ManagedConnectionFactoryImpl. They
			// are passed to ConnectionPool unchanged.
			int min = -1;
			int max	= -1;
			int increment = -1;
			int shrinkcount = -1;
			int shrinkmin = -1;
			try {
				if ( mcf  instanceof ManagedConnectionFactoryImpl) {
					ManagedConnectionFactoryImpl mcfimpl = (ManagedConnectionFactoryImpl)mcf;
					min = mcfimpl.getInitialCount().intValue();
					max = mcfimpl.getMaximumCount().intValue();
					increment = mcfimpl.getIncrementCount().intValue();
					shrinkmin = mcfimpl.getShrinkMinutes().intValue();
					shrinkcount = mcfimpl.getShrinkCount().intValue();
				}
			}
			catch ( Exception exp ) {
				// The getters run in order min, max, increment, shrinkmin, shrinkcount. If one
				// throws, the values before it are kept and the rest stay -1.
				logger.warning("Failed to retrive the connection pool properties for the adapter.");
			}

			ConnectionPool pool = new ConnectionPool(mcfkey, min, max, increment,
										true, shrinkmin, shrinkcount);

			// Creates the minimum number of connections eagerly, before the pool is registered.
			for(int i=0;i<pool.getMinCount();i++) {
				try	{
					ManagedConnection mc = mcf.createManagedConnection(null, cxRequestInfo);
					pool.addNewConnection(mc);
				}
				catch ( Exception excep ) {
					/* Only a failure on the first connection aborts initialization;
					   later failures are ignored */
					if (i==0) throw excep;
				}
			}
			// Registered only after warm-up. A failed initialization leaves no entry, so the next
			// allocation tries again.
			pools.put(mcfkey,pool);
			logger.info("Pool initialized successfully");
			logger.info("Connection Pool : " + pool);
			logger.exiting(CLASS_NAME, "initializePool(managedconnectionfactory, connectionrequestinfo)", pool);
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE, "Failed to initialize the connection pool:", exp);
			// Any failure, including one from the first connection, reaches the caller as a
			// ResourceException.
			throw new ResourceException("Failed to initialize the connection pool. "
			+ "Exception is : " + '\n' + exp);
		}
		
	}

	/**
	 * This method is called to obtain a connection from the pool. If there is
	 * a matching free connection, this will return the physical connection.
	 * Otherwise this will try to create a new physical connection while the
	 * pool is below its maximum size.
 	 * @param mcf Managed Connection Factory
	 * @param cri Connection Request Information
	 * @return Connection object
	 * @throws ResourceException  in case it can't allocate a connection object
	 */
	private Object getConnection(ManagedConnectionFactory mcf,
							     ConnectionRequestInfo cri)
							                         throws ResourceException {
		
		Object array[] = {mcf, cri};
		 logger.entering(CLASS_NAME, "getConnection(managedconnectionfactory,  connectionrequestinfo)", array);
		// Must derive the key exactly as allocateConnection does, or the pool lookup misses.
		String mcfkey = "" + mcf.hashCode();
		ManagedConnection mc=null;
		ConnectionPool pool = (ConnectionPool)pools.get(mcfkey);

		// There are free connections available
		logger.finer("Available Connections : " + pool.getAvailableCount());
		if( pool.getAvailableCount() > 0) {
			// Matching considers only free connections and always passes a null Subject.
			mc = mcf.matchManagedConnections(pool.getAvailableConnections(),
									   null, cri);
		}

		logger.finer("Managed Connection from matching is : " + mc);

		// There are no free connections, create new.
		if(mc==null)	{
			// A new physical connection is created only while the pool is below its maximum.
			if(pool.getTotalConnectionCount() < pool.getMaxCount()) {
				mc = mcf.createManagedConnection(null,cri);
				logger.finer("New Managed Connection created is : " + mc);
				pool.useConnection(mc);
			} else
				throw new ResourceException("Maximum no. of connections " + pool.getMaxCount()
						+ " reached, and no free connection matches the request.");
		}
		else { //adding old or new managedconnection to usedconnections vector
			pool.useConnection(mc);
		}
		mc.addConnectionEventListener(pool);
		logger.finer("Adding Connection Listener to ManagedConnection");
		logger.info("Connection Pool = " + pool);
		logger.exiting(CLASS_NAME, "getConnection(managedconnectionfactory,  connectionrequestinfo)");
		// The handle is requested with a null Subject, so credentials come from the request info
		// alone.
		return mc.getConnection(null, cri);
	}
}
