/*
 * Keeps managed connections in two sets, available and used, and makes every change under the
 * pool's own lock, which the timer thread shares with callers. Callers add a new connection with
 * addNewConnection, move it with useConnection when handing it out, and register the pool as its
 * listener. The event callbacks then return the connection or destroy it, and unregister the pool.
 * The optional Timer thread is a daemon.
 */
package com.evlavel.ra.spi;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

/**
 * The managed connections of one managed connection factory, free or in use. It listens to
 * each connection it hands out: a closed connection becomes free again, a broken one is
 * destroyed. With shrinking on, every shrink interval drops up to the shrink count of free
 * connections above the minimum.
 */
public class ConnectionPool implements ConnectionEventListener {

	private static final String CLASS_NAME = "com.evlavel.ra.spi.ConnectionPool";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private String name = null;
	private int minCount = 1;
	private int maxCount = 10;
	private int incrementCount = 1;
	private int shrinkCount = 1;
	/**
	 * Raw HashSets; a connection added twice is held only once.
	 */
	private Set available = new HashSet();
	private Set used = new HashSet();

	/**
	 * A negative setting keeps its default: minimum 1, maximum 10, increment 1, shrink every 10
	 * minutes by 1.
	 */
	public ConnectionPool(String name, int min, int max, int increment, boolean shrink,
			int shrinkMinutes, int shrinkCount) {
		this.name = name;
		// A value of 0 is kept: minimum 0 lets shrink empty the pool, and shrink count 0 makes
		// shrink drop nothing.
		if (min >= 0) this.minCount = min;
		if (max >= 0) this.maxCount = max;
		if (increment >= 0) this.incrementCount = increment;
		if (shrinkCount >= 0) this.shrinkCount = shrinkCount;
		// Minutes become milliseconds as a long. For example, 5 gives 300000, and a negative value
		// gives 600000.
		long period = (shrinkMinutes < 0 ? 10 : shrinkMinutes) * 60000L;
		// shrinkMinutes 0 gives period 0, which turns shrinking off even when shrink is true;
		// Timer would reject a zero period.
		if (shrink && period > 0) {
			// The first run comes one full period after construction.
			new Timer(CLASS_NAME + ":" + name, true).schedule(new TimerTask() {
				public void run() {
					shrink();
				}
			}, period, period);
		}
	}

	public synchronized int getAvailableCount() {
		return available.size();
	}

	public synchronized int getUsedCount() {
		return used.size();
	}

	public synchronized int getTotalConnectionCount() {
		return available.size() + used.size();
	}

	public int getMinCount() {
		return minCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getIncrementCount() {
		return incrementCount;
	}

	/**
	 * @return a copy of the free connections
	 */
	public synchronized Set getAvailableConnections() {
		return new HashSet(available);
	}

	/**
	 * Adds a new connection as free.
	 */
	public synchronized void addNewConnection(ManagedConnection mc) {
		available.add(mc);
	}

	/**
	 * Marks a free or new connection as in use.
	 */
	public synchronized void useConnection(ManagedConnection mc) {
		// Also accepts a connection that was never added, because removing an absent element
		// changes nothing.
		available.remove(mc);
		used.add(mc);
	}

	/**
	 * The application closed its handle: the connection is cleaned up and free again.
	 */
	public synchronized void connectionClosed(ConnectionEvent event) {
		ManagedConnection mc = (ManagedConnection) event.getSource();
		// The pool stops listening here, so the connection must be registered again each time it
		// is handed out.
		mc.removeConnectionEventListener(this);
		// Only a connection this pool marked as used is returned. An unknown or already returned
		// one is only unregistered.
		if (used.remove(mc)) {
			try {
				// cleanup runs inside the pool lock, so other pool calls wait for it to finish.
				mc.cleanup();
				available.add(mc);
			} catch (ResourceException re) {
				logger.log(Level.WARNING, "cleanup failed, connection dropped", re);
				// The connection has already left used, so a failed cleanup takes it out of the
				// pool for good.
				destroy(mc);
			}
		}
		logger.finer("Connection closed: " + this);
	}

	/**
	 * The connection is broken: it leaves the pool and is destroyed.
	 */
	public synchronized void connectionErrorOccurred(ConnectionEvent event) {
		ManagedConnection mc = (ManagedConnection) event.getSource();
		mc.removeConnectionEventListener(this);
		// Removed from both sets, so an error reported on a free connection also drops it.
		used.remove(mc);
		available.remove(mc);
		destroy(mc);
		logger.info("Connection error, connection removed: " + this);
	}

	/**
	 * Local transaction events need no change in the pool.
	 */
	public void localTransactionStarted(ConnectionEvent event) {
	}

	public void localTransactionCommitted(ConnectionEvent event) {
	}

	public void localTransactionRolledback(ConnectionEvent event) {
	}

	/**
	 * Drops up to the shrink count of free connections while the pool is above its minimum.
	 */
	synchronized void shrink() {
		// Removes through the iterator while holding the lock. For example, with minimum 3, shrink
		// count 3, two used and three free, the total falls from 5 to 4 to 3 and then stops, so
		// one free connection remains.
		Iterator iterator = available.iterator();
		for (int i = 0; i < shrinkCount && iterator.hasNext()
				&& getTotalConnectionCount() > minCount; i++) {
			ManagedConnection mc = (ManagedConnection) iterator.next();
			iterator.remove();
			destroy(mc);
		}
	}

	/**
	 * Failures are logged at WARNING and swallowed, so a connection that fails to destroy does not
	 * stop shrink or the event handlers.
	 */
	private void destroy(ManagedConnection mc) {
		try {
			mc.destroy();
		} catch (ResourceException re) {
			logger.log(Level.WARNING, "destroy failed", re);
		}
	}

	/**
	 * Synchronized so both sizes are read at the same moment.
	 */
	public synchronized String toString() {
		return "ConnectionPool(" + name + ", available: " + available.size() + ", used: "
			+ used.size() + ", max: " + maxCount + ")";
	}
}
