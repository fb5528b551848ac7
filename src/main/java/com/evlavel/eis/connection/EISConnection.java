/*
 * An abstract physical EIS connection that keeps, for subclasses, the request info it was opened
 * with. Subclasses must implement close, while begin, commit and rollback fail by default.
 */
package com.evlavel.eis.connection;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

/**
 * Base of the physical connections to an EIS. A managed connection holds one and closes it when
 * it is destroyed. Local transactions are not supported unless a subclass overrides begin,
 * commit and rollback.
 */
public abstract class EISConnection {

	protected EISConnectionRequestInfo cxRequestInfo = null;

	public EISConnection(EISConnectionRequestInfo cxRequestInfo) {
		this.cxRequestInfo = cxRequestInfo;
	}

	/**
	 * Ends the physical connection.
	 */
	public abstract void close() throws EISException;

	public void begin() throws ResourceException {
		// NotSupportedException is a ResourceException, so callers that handle ResourceException
		// also see this refusal.
		throw new NotSupportedException("local_transaction_not_supported");
	}

	public void commit() throws ResourceException {
		throw new NotSupportedException("local_transaction_not_supported");
	}

	public void rollback() throws ResourceException {
		throw new NotSupportedException("local_transaction_not_supported");
	}
}
