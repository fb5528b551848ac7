package com.evlavel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Publishes messages to a JMS topic or queue.
 */
public class MessagePublisher implements JMSNames {
	/**
	 * Used as the source class name in every logger entering and throwing call.
	 */
	private static final String CLASS_NAME =
		"com.evlavel.util.MessagePublisher";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	
	/** the JNDI Context */
	private Context ctx = null;
	/** the destination type: 0 for topic, 1 for queue */
	private int destinationType = TOPIC;
	/** JNDI name to lookup the topic or queue */
	private String destinationName = null;
	/** the JNDI name to lookup the connection factory */
	private String connFactoryName = null;
	/** the JMS message payload */
	private Object payload = null;
	/** the JMS message type: 0 for text, 1 for bytes, otherwise object */
	private int messageType = OBJECT_MESSAGE;
	/** the JMSCorrelationID associated with this publish message */
	private String jmsCorrelationId = null;
    /** the JMSType associated with this publish message */
    private String messageFilter = null;

	/**
	 * MessagePublisher constructor
	 * @param ctx  Context
	 * @param destinationType  int
	 * @param destinationName  String
	 * @param connFactoryName  String
	 */
	public MessagePublisher(
		Context ctx,
		int destinationType,
		String destinationName,
		String connFactoryName) {

		// Only stores its arguments; nothing is looked up until isValid or publish runs, so a bad
		// JNDI name only shows up there. Destination type 0 is topic and 1 is queue; any other
		// value is accepted here but makes publish throw.
		logger.entering(
			CLASS_NAME,
			"MessagePublisher",
			new Object[] {
				ctx,		
				"destinationType: " + destinationType,
				"destinationName: " + destinationName,
				"connFactoryName: " + connFactoryName});

		//bind fields to the given parameters
		this.ctx = ctx;
		this.destinationType = destinationType;
		this.destinationName = destinationName;
		this.connFactoryName = connFactoryName;
	}

	/**
	 * Validate the Message Publisher's destination configuration
	 * @return boolean  indicates if the destination is correctly configured
	 */
	public boolean isValid() {
		// Looks up the factory and destination only to prove the JNDI names resolve; the results
		// are discarded and no connection is opened. A destination type other than 0 or 1 matches
		// no case and returns false. Only NamingException is caught, so a name bound to the wrong
		// type still throws ClassCastException.
		boolean valid = false;
		switch (destinationType) {
			case TOPIC :
				try {
					TopicConnectionFactory tconFactory = null;
					Topic topic = null;
					//lookup connection factory and topic using the JNDI names
					tconFactory =
						(
							TopicConnectionFactory) 
								javax
								.rmi
								.PortableRemoteObject
								.narrow(
								ctx.lookup(connFactoryName),
								TopicConnectionFactory.class);
					topic =
						(Topic) PortableRemoteObject.narrow(
							ctx.lookup(destinationName),
							Topic.class);
					valid = true;
				} catch (NamingException fe) {
					logger.throwing(CLASS_NAME, "isValid", fe);
				}
				break;
			case QUEUE :
				try {
					QueueConnectionFactory qConFactory = null;
					Queue queue = null;
					//lookup connection factory and queue using the JNDI names
					qConFactory =
						(
							QueueConnectionFactory) PortableRemoteObject
								.narrow(
								ctx.lookup(connFactoryName),
								QueueConnectionFactory.class);
					queue =
						(Queue) 
							ctx.lookup(destinationName);
					valid = true;
				} catch (NamingException ne) {
					logger.throwing(CLASS_NAME, "isValid", ne);
				}
				break;
		}
		return valid;
	}

    
    /**
     * The filter is sent as the message's JMSType; null or an empty string leaves JMSType unset.
     */
    public void setMessageFilter(String messageFilter) {

        this.messageFilter = messageFilter;
    }
    
    public String getMessageFilter() {

        return this.messageFilter;
    }

	/**
	 * Publish message on destination.
	 * @throws JMSException
	 */
	public void publish() throws JMSException {
		// Payload, message type, filter and correlation ID are read on every call, so one
		// configured instance can publish repeatedly.
		switch (destinationType) {
			case TOPIC :
				publishOnTopic();
				break;
			case QUEUE :
				publishOnQueue();
				break;
			default :
				throw new JMSException("Not a valid destination type");
		}
	}

	/**
	 * Send a message on a JMS topic.
	 * @throws JMSException incase of any problem
	 * with the JMS service or configuration
	 */
	private void publishOnTopic() throws JMSException {

		//ensure all these resources are also freed incase of exceptions
		TopicConnectionFactory tconFactory = null;
		// Declared outside the try so the finally block can close whatever was created before a
		// failure; the null checks there skip resources that were never opened.
		TopicConnection tcon = null;
		TopicSession tsession = null;
		TopicPublisher tpublisher = null;
		Topic topic = null;
		Message message = null;

		try {
			logger.fine(
				"Attempting publish on topic "
					+ destinationName
					+ " using factory "
					+ connFactoryName);
			try {
				//lookup connection factory using the JNDI name
				
				tconFactory =
					(
						TopicConnectionFactory) 
							javax
							.rmi
							.PortableRemoteObject
							.narrow(
							ctx.lookup(connFactoryName),
							TopicConnectionFactory.class);
			
				
			} catch (NamingException tfe) {
				String msg =
					"TopicConnectionFactory not found: "
						+ connFactoryName
						+ " ("
						+ tfe.getMessage()
						+ ")";
				logger.finest(msg);
				JMSException ex = new JMSException(msg);

				logger.throwing(CLASS_NAME, "publishOnTopic", ex);
				throw ex;
			}
			tcon = tconFactory.createTopicConnection();
			tsession = tcon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			
			try {
				topic =
					(Topic) PortableRemoteObject.narrow(
						ctx.lookup(destinationName),
						Topic.class);
			} catch (NamingException ne) {
				logger.throwing(CLASS_NAME, "publishOnTopic", ne);
				throw new JMSException("Topic not found ");
			}
		
			tpublisher = tsession.createPublisher(topic);
			// With messageType 0 the payload's toString() is sent, so a null payload throws
			// NullPointerException. With 1 the bytes come from convertObjectToByteArray. Any other
			// value, such as the default 2, sends an ObjectMessage and needs a Serializable
			// payload, or the cast throws ClassCastException.
			if (messageType == TEXT_MESSAGE) {
				message = tsession.createTextMessage(payload.toString());
			} else if (messageType == BYTES_MESSAGE) {
				message = tsession.createBytesMessage();
				((BytesMessage) message).writeBytes(
					convertObjectToByteArray(payload));
			} else {
				message = tsession.createObjectMessage();
				((ObjectMessage) message).setObject((Serializable) payload);
			}
			
				
			tcon.start();
			
			// JMSType and correlation ID are set just before sending; an empty correlation ID is
			// still set, and only null is skipped.
			if (messageFilter != null && !"".equals(messageFilter)){
			    message.setJMSType(messageFilter);
			    logger.fine("JMSType:"+messageFilter);
			}
			
			if (jmsCorrelationId != null) {
				message.setJMSCorrelationID(jmsCorrelationId);
				logger.fine("JMSCorrelationId:"+jmsCorrelationId);
			}
			tpublisher.publish(message);
			logger.fine(
				"message published successfully on topic " + destinationName);
		} catch (JMSException je) {
			logger.throwing(CLASS_NAME, "publishOnTopic", je);
			throw je;
		} catch (IOException ie) {
			logger.throwing(CLASS_NAME, "publishOnTopic", ie);
			// Serialization failures reach the caller as a JMSException that carries only the
			// IOException's message.
			throw new JMSException(ie.getMessage());
		} finally {
			//close the jms session and connection
			try {
				// Closed in reverse order of creation. Close errors are logged and swallowed, so
				// the caller sees the exception from the send, not one from cleanup.
				if (tpublisher != null)
					tpublisher.close();
				if (tsession != null)
					tsession.close();
			} catch (JMSException fms) {
				logger.fine("Got JMSException while closing the topic publisher"+fms.getMessage());
			}
			// Closing the connection closes what is left of its session, even after an error above.
			try {
				if (tcon != null)
					tcon.close();
			} catch (JMSException fms) {
				logger.fine("Got JMSException while closing the topic connection"+fms.getMessage());
			}
		}
	}

	/**
	 * Send a message on a JMS queue.
	 * @throws JMSException incase of any problem
	 * with the JMS service or configuration
	 */
	private void publishOnQueue() throws JMSException {
		//ensure all these resources are also freed incase of exceptions
		QueueConnectionFactory qconFactory = null;
		// Same resource handling as in publishOnTopic.
		QueueConnection qcon = null;
		QueueSession qsession = null;
		QueueSender qsender = null;
		Queue queue = null;
		Message message = null;

		try {
			logger.fine(
				"Attempting publish on queue "
					+ destinationName
					+ " using factory "
					+ connFactoryName);
			try {
				//lookup connection factory using the JNDI name
				qconFactory =
					(
						QueueConnectionFactory) PortableRemoteObject.narrow(
						ctx.lookup(connFactoryName),
						QueueConnectionFactory.class);
			
				
			} catch (NamingException tfe) {
				String msg =
					"QueueConnectionFactory not found: "
						+ connFactoryName
						+ " ("
						+ tfe.getMessage()
						+ ")";
				logger.finest(msg);
				JMSException ex = new JMSException(msg);
				logger.throwing(CLASS_NAME, "publishOnQueue", ex);

				throw ex;
			}
			qcon = qconFactory.createQueueConnection();
			qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			
			try {
				queue = 
						(Queue) ctx.lookup(destinationName);
			} catch (NamingException que) {
				throw new JMSException("Queue not found");
			}
			qsender = qsession.createSender(queue);
			
			if (messageType == TEXT_MESSAGE) {
				message = qsession.createTextMessage(payload.toString());
			} else if (messageType == BYTES_MESSAGE) {
				message = qsession.createBytesMessage();
				((BytesMessage) message).writeBytes(
					convertObjectToByteArray(payload));
			} else {
				message = qsession.createObjectMessage();
				((ObjectMessage) message).setObject((Serializable) payload);
			}
			
			qcon.start();
			
			if (messageFilter != null && !"".equals(messageFilter)){
			    message.setJMSType(messageFilter);
			    logger.fine("JMSType:"+messageFilter);
			}
			
			if (jmsCorrelationId != null)
				message.setJMSCorrelationID(jmsCorrelationId);
			qsender.send(message);
			logger.fine(
				"message published successfully on queue " + destinationName);
		} catch (JMSException je) {
			logger.throwing(CLASS_NAME, "publishOnQueue", je);
			throw je;
		} catch (IOException ie) {
			logger.throwing(CLASS_NAME, "publishOnQueue", ie);
			throw new JMSException(ie.getMessage());
		} finally {
			//close the jms session and connection
			try {
				if (qsender != null)
					qsender.close();
				if (qsession != null)
					qsession.close();
			} catch (JMSException fje) {
				logger.fine("Got JMSException while closing the queue sender"+fje.getMessage());
			}
			// Closing the connection closes what is left of its session, even after an error above.
			try {
				if (qcon != null)
					qcon.close();
			} catch (JMSException fje) {
				logger.fine("Got JMSException while closing the queue connection"+fje.getMessage());
			}
		}
	}

	/**
	 * getJMSCorrelationId
	 * @return String
	 */
	public String getJMSCorrelationId() {
		return jmsCorrelationId;
	}

	/**
	 * setJMSCorrelationId
	 * @param jmsCorrelationId String
	 */
	public void setJMSCorrelationId(String jmsCorrelationId) {
		this.jmsCorrelationId = jmsCorrelationId;
	}

	/**
	 * setMessageType
	 * @param messageType int
	 */
	public void setMessageType(int messageType) {
		// Not validated: 0 means text, 1 means bytes, and any other value means an object message.
		this.messageType = messageType;
	}

	/**
	 * setPayload
	 * @param object Object
	 */
	public void setPayload(Object object) {
		this.payload = object;
	}


	/**
	 * A byte[] is returned as is, without serializing. Any other object goes through Java
	 * serialization, so a non-Serializable one throws NotSerializableException. Null fails with
	 * IOException, which the publish methods turn into JMSException.
	 */
	private byte[] convertObjectToByteArray(Object object) throws IOException {

		byte[] byteArray = null;
		if (object != null) {
			if (object instanceof byte[]) {
				byteArray = (byte[]) object;
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(object);
				oos.flush();
				byteArray = baos.toByteArray();
			}
		} else {
			IOException io = new IOException("object_is_null");
			logger.throwing(CLASS_NAME, "convertObjectToByteArray", io);
			throw io;
		}
		return byteArray;
	}
}
