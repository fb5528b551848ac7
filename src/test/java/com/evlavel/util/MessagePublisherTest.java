/*
 * Publishes text, bytes and object messages with MessagePublisher to a topic and to a queue of an
 * ActiveMQ broker inside the JVM, found through JNDI. Each message is received back by a consumer
 * on one shared, started connection, which checks its payload, JMS type and correlation ID. It
 * also checks that a publisher is valid only when its destination and factory names resolve, and
 * that publishing to an unknown destination type fails.
 */
package com.evlavel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Publishes through an in-process ActiveMQ broker found by JNDI.
 */
public class MessagePublisherTest {

	private static Context ctx;
	private static Connection connection;

	@BeforeClass
	public static void startBroker() throws Exception {
		// ActiveMQ's JNDI factory turns topic.name and queue.name entries into destinations, so
		// "events" and "orders" can be looked up by name. The vm URL starts an embedded broker
		// without persistence or JMX.
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		env.put(Context.PROVIDER_URL, "vm://test?broker.persistent=false&broker.useJmx=false");
		env.put("topic.events", "events");
		env.put("queue.orders", "orders");
		ctx = new InitialContext(env);
		// ActiveMQ's context also binds QueueConnectionFactory and TopicConnectionFactory, the
		// names handed to the publisher.
		connection = ((ConnectionFactory) ctx.lookup("ConnectionFactory")).createConnection();
		// A connection delivers nothing to its consumers until it is started.
		connection.start();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		connection.close();
	}

	@Test
	public void publishesEachMessageTypeOnTopicAndQueue() throws Exception {
		checkPublish(JMSNames.TOPIC, "events", "TopicConnectionFactory");
		checkPublish(JMSNames.QUEUE, "orders", "QueueConnectionFactory");
	}

	private void checkPublish(int type, String destination, String factory) throws Exception {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The consumer must exist before publishing, because a non-durable topic subscriber gets
		// only messages published after it subscribed.
		MessageConsumer consumer = session.createConsumer((Destination) ctx.lookup(destination));
		MessagePublisher publisher = new MessagePublisher(ctx, type, destination, factory);
		// The filter and correlation id are set once and apply to every message published
		// afterwards; receive checks them as JMS type and correlation ID.
		publisher.setMessageFilter("ORDER");
		publisher.setJMSCorrelationId("corr-1");

		publisher.setMessageType(JMSNames.TEXT_MESSAGE);
		publisher.setPayload("hello");
		publisher.publish();
		assertEquals("hello", ((TextMessage) receive(consumer)).getText());

		publisher.setMessageType(JMSNames.BYTES_MESSAGE);
		publisher.setPayload(new byte[] {1, 2, 3});
		publisher.publish();
		BytesMessage bytes = (BytesMessage) receive(consumer);
		// The array is exactly as long as the payload written, so readBytes fills it completely.
		byte[] read = new byte[3];
		bytes.readBytes(read);
		assertArrayEquals(new byte[] {1, 2, 3}, read);

		publisher.setMessageType(JMSNames.OBJECT_MESSAGE);
		publisher.setPayload(Integer.valueOf(42));
		publisher.publish();
		assertEquals(Integer.valueOf(42), ((ObjectMessage) receive(consumer)).getObject());
		session.close();
	}

	private Message receive(MessageConsumer consumer) throws JMSException {
		// Waits at most 5000 ms. On timeout receive returns null, so a missing message fails on
		// the next line with a NullPointerException.
		Message message = consumer.receive(5000);
		assertEquals("ORDER", message.getJMSType());
		assertEquals("corr-1", message.getJMSCorrelationID());
		return message;
	}

	@Test
	public void validOnlyWhenNamesResolve() {
		assertTrue(new MessagePublisher(ctx, JMSNames.TOPIC, "events", "TopicConnectionFactory").isValid());
		assertTrue(new MessagePublisher(ctx, JMSNames.QUEUE, "orders", "QueueConnectionFactory").isValid());
		assertFalse(new MessagePublisher(ctx, JMSNames.TOPIC, "nosuch", "TopicConnectionFactory").isValid());
		assertFalse(new MessagePublisher(ctx, JMSNames.QUEUE, "orders", "nosuch").isValid());
	}

	@Test(expected = JMSException.class)
	public void unknownDestinationTypeIsRefused() throws Exception {
		// 2 is used here as a destination type that publish does not accept, so it must throw
		// JMSException.
		new MessagePublisher(ctx, 2, "events", "TopicConnectionFactory").publish();
	}
}
