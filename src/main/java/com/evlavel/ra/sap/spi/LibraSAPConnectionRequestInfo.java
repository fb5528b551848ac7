package com.evlavel.ra.sap.spi;

/**
 * Marks the connection request infos of the SAP adapter.
 */
public interface LibraSAPConnectionRequestInfo {
}
