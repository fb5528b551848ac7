/*
 * Keeps what init receives in protected fields for subclasses: the services, the connection
 * descriptor, the specs unwrapped from the event descriptors and the endpoint. Subclasses receive
 * events between start and stop and pass each one through onMessage. init must therefore run
 * before start, because onMessage calls the endpoint field directly.
 */
package com.evlavel.eics.listener;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.services.EISServices;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.MessageListener;
import javax.resource.cci.Record;

/**
 * Base of the listeners that receive events from an EIS. Each event becomes a Record that goes
 * to the endpoint the host hands in; the Record the endpoint returns is the reply.
 */
public abstract class AbstractMessageListener {

	protected EISServices service = null;
	protected ConnectionDesc cDesc = null;
	protected ConnectionSpec eventCSpec = null;
	protected InteractionSpec eventISpec = null;
	protected MessageListener endpoint = null;

	/**
	 * @param ecDesc the event connection descriptor, null where the adapter has none
	 */
	public void init(EISServices service, ConnectionDesc cDesc, EventConnectionDesc ecDesc,
			EventInteractionDesc eiDesc, MessageListener endpoint) {
		this.service = service;
		this.cDesc = cDesc;
		// A null event connection descriptor leaves eventCSpec null. Otherwise its connection
		// object must be a ConnectionSpec, or the cast fails.
		this.eventCSpec = (ecDesc == null) ? null : (ConnectionSpec) ecDesc.getConnectionObject();
		// eiDesc is not checked for null and must be given.
		this.eventISpec = eiDesc.getInteractionSpec();
		this.endpoint = endpoint;
	}

	/**
	 * Hands an event to the endpoint.
	 * @return the endpoint's reply
	 */
	public Record onMessage(Record record) throws ResourceException {
		return endpoint.onMessage(record);
	}

	public InteractionSpec getEventInteractionSpec() {
		return eventISpec;
	}

	public abstract void start() throws EICSException;

	public abstract void stop() throws EICSException;
}
