/*
 * Checks that SiebelServicesFactory makes each descriptor with its Siebel connection object or
 * interaction spec, gives the adapter's id and display name, reports its capability flags, and
 * hands out Siebel services and a Siebel message listener.
 */
package com.evlavel.ra.siebel.eai.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlavel.ra.siebel.eai.cci.SiebelEventInteractionSpec;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositorySpec;
import com.evlavel.ra.siebel.eai.listener.SiebelMessageListener;
import com.evlavel.ra.siebel.eai.services.SiebelServices;
import com.evlavel.ra.siebel.eai.spi.SiebelConnectionRequestInfo;

import org.junit.Test;

public class SiebelServicesFactoryTest {

	@Test
	public void makesSiebelDescriptorsAndServices() throws Exception {
		SiebelServicesFactory factory = new SiebelServicesFactory();
		assertTrue(factory.createConnectionDescriptor().getConnectionObject() instanceof SiebelConnectionRequestInfo);
		assertTrue(factory.createRepositoryDescriptor().getConnectionObject() instanceof SiebelRepositorySpec);
		assertTrue(factory.createInteractionDescriptor().getInteractionSpec() instanceof SiebelInteractionSpec);
		assertTrue(factory.createEventInteractionDescriptor()
				.getInteractionSpec() instanceof SiebelEventInteractionSpec);
		// There is no event connection descriptor. The listener test passes a plain connection
		// descriptor and null, and takes the port and path from the event interaction spec.
		assertNull(factory.createEventConnectionDescriptor());
		assertEquals("siebel", factory.getAdapterId());
		assertEquals("Siebel", factory.getAdapterDisplayName());
		assertFalse(factory.isIdentical());
		// Both flags must be true for the assertion to pass.
		assertTrue(factory.requiresRepositoryDescriptor() && factory.supportEvents());
		assertTrue(factory.getEISServices() instanceof SiebelServices);
		assertTrue(factory.createMessageListener() instanceof SiebelMessageListener);
	}
}
