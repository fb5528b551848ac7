/*
 * Checks that SAPServicesFactory puts the SAP types into each descriptor and spec it makes, and
 * that it reports the capabilities a host reads from it.
 */
package com.evlavel.ra.sap.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.listener.SAPMessageListener;
import com.evlavel.ra.sap.services.SAPServices;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;

import org.junit.Test;

public class SAPServicesFactoryTest {

	@Test
	public void makesSAPDescriptorsServicesAndListeners() throws Exception {
		SAPServicesFactory factory = new SAPServicesFactory();
		// Connection and repository descriptors both carry a SAPConnectionRequestInfo, while the
		// event connection descriptor carries a SAPEventConnectionSpec instead.
		assertTrue(factory.createConnectionDescriptor().getConnectionObject() instanceof SAPConnectionRequestInfo);
		assertTrue(factory.createRepositoryDescriptor().getConnectionObject() instanceof SAPConnectionRequestInfo);
		assertTrue(factory.createInteractionDescriptor().getInteractionSpec() instanceof SAPRuntimeInteractionSpec);
		assertTrue(factory.createEventConnectionDescriptor().getConnectionObject() instanceof SAPEventConnectionSpec);
		SAPEventInteractionSpec eventSpec = (SAPEventInteractionSpec) factory.createEventInteractionDescriptor().getInteractionSpec();
		// Event interaction specs default to the class-record translator and to NO_REPLY, so a
		// listener writes nothing back unless its spec is switched to REPLY.
		assertEquals("com.evlavel.ra.sap.translator.EISClassEventRecordTranslator", eventSpec.getTranslatorClass());
		assertEquals(SAPEventInteractionSpec.NO_REPLY, eventSpec.getReplyType());
		SAPRuntimeInteractionSpec spec = (SAPRuntimeInteractionSpec) factory.createInteractionSpec();
		// Runtime specs default to the JDOM translator and to committing after each call;
		// SAPServicesTest relies on this default when it counts commits.
		assertEquals(SAPRuntimeInteractionSpec.JDOM_TRANSLATOR, spec.getTranslatorClass());
		assertTrue(spec.isCommitTransaction());
		assertTrue(factory.isIdentical());
		assertTrue(factory.requiresRepositoryDescriptor() && factory.supportEvents());
		assertTrue(factory.getEISServices() instanceof SAPServices);
		assertTrue(factory.createMessageListener() instanceof SAPMessageListener);
	}
}
