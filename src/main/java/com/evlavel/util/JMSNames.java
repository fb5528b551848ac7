package com.evlavel.util;

/**
 * The destination-type and message-type codes of MessagePublisher.
 */
public interface JMSNames {

	/** destination type: a topic */
	public static final int TOPIC = 0;
	/** destination type: a queue */
	public static final int QUEUE = 1;

	/** message type: a text message of the payload's toString() */
	public static final int TEXT_MESSAGE = 0;
	/** message type: a bytes message */
	public static final int BYTES_MESSAGE = 1;
	/** message type: an object message of a Serializable payload */
	public static final int OBJECT_MESSAGE = 2;
}
