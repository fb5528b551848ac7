/*
 * Sets the inherited connectionObject to a new, empty SiebelRepositorySpec when the descriptor is
 * built.
 */
package com.evlavel.ra.siebel.eai.descriptor;

import com.evlavel.eics.descriptor.RepositoryDesc;

/**
 * Repository descriptor of the Siebel adapter: holds a SiebelRepositorySpec.
 */
public class SiebelRepositoryDesc extends RepositoryDesc {
	public SiebelRepositoryDesc() {
		connectionObject = new SiebelRepositorySpec();
	}
}
