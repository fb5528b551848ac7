/*
 * Immutable adapter metadata as the CCI ResourceAdapterMetaData interface reports it. The name,
 * version, vendor and description come from the constructor. Everything else is fixed: spec
 * version 1.5, no interaction spec classes listed, local transaction demarcation supported, and
 * execute supported only in the form that takes an input record and returns the output.
 */
package com.evlavel.eis.cci;

import java.io.Serializable;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * The metadata of an EIS resource adapter.
 */
public class EISResourceAdapterMetaData implements ResourceAdapterMetaData, Serializable {

	private String adapterName = null;
	private String adapterVersion = null;
	private String vendorName = null;
	private String description = null;

	public EISResourceAdapterMetaData(String adapterName, String adapterVersion,
			String vendorName, String description) {
		this.adapterName = adapterName;
		this.adapterVersion = adapterVersion;
		this.vendorName = vendorName;
		this.description = description;
	}

	public String getAdapterVersion() {
		return adapterVersion;
	}

	public String getAdapterVendorName() {
		return vendorName;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public String getAdapterShortDescription() {
		return description;
	}

	public String getSpecVersion() {
		return "1.5";
	}

	public String[] getInteractionSpecsSupported() {
		return new String[0];
	}

	public boolean supportsExecuteWithInputAndOutputRecord() {
		return false;
	}

	public boolean supportsExecuteWithInputRecordOnly() {
		return true;
	}

	public boolean supportsLocalTransactionDemarcation() {
		return true;
	}
}
