/*
 * Sets the inherited connectionObject to a new, empty SiebelConnectionRequestInfo when the
 * descriptor is built.
 */
package com.evlavel.ra.siebel.eai.descriptor;

import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.ra.siebel.eai.spi.SiebelConnectionRequestInfo;

/**
 * Connection descriptor of the Siebel adapter: holds a SiebelConnectionRequestInfo.
 */
public class SiebelConnectionDesc extends ConnectionDesc {
	public SiebelConnectionDesc() {
		connectionObject = new SiebelConnectionRequestInfo();
	}
}
