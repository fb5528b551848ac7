/*
 * A serializable holder of one EIS-specific connection object, stored untyped. Callers cast it to
 * the adapter's own type, and a mismatch fails at runtime.
 */
package com.evlavel.eics.descriptor;

import java.io.Serializable;

/**
 * Describes a connection to an EIS. It holds the EIS specific connection object, such as the
 * connection request info.
 */
public abstract class ConnectionDesc implements Serializable {

	protected Object connectionObject = null;

	public Object getConnectionObject() {
		return connectionObject;
	}

	public void setConnectionObject(Object connectionObject) {
		this.connectionObject = connectionObject;
	}
}
