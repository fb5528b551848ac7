package com.evlavel.ra.sap.util;

import com.evlavel.ra.cci.ProxyConnection;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;
import com.evlavel.ra.spi.ManagedConnectionImpl;

import java.lang.reflect.Proxy;

import javax.resource.cci.Connection;

/** 
 * This utility will be helpful to retrieve the actual internal 
 * recources from a JCA Connection handle
 */

public class SAPConnectionUtil
{

	/**
	 * The Connection handle given by the EIS Adapter is not direct 
	 * physical connection. It is layered with proxy
	 * 
	 */
    public static SAPConnection getConnection(Connection connection)
    {
        ProxyConnection proxyConnection = null;
        
        // Both branches end in the same cast to ProxyConnection, so a handle that does not
        // implement it throws ClassCastException either way.
        if (connection instanceof java.lang.reflect.Proxy)
        {
        	Proxy proxy = (java.lang.reflect.Proxy)connection;
        	proxyConnection = (ProxyConnection)proxy;
        }
        else
        	proxyConnection = (ProxyConnection)connection;

        
    	// The managed connection behind the handle must be a ManagedConnectionImpl, and its
    	// physical connection a SAPConnection, or the casts below throw ClassCastException.
    	ManagedConnectionImpl mc = (ManagedConnectionImpl) proxyConnection.getManagedConnection();
    	
        SAPConnection sapConnection = (SAPConnection)mc.getPhysicalConnection(); 
        return sapConnection;
    }

    /**
     * Returns the request info of the managed connection behind the given
     * Connection handle.
     */
    public static SAPConnectionRequestInfo getConnectionRequestInfo(Connection connection)
    {
        ProxyConnection proxyConnection = null;

        if (connection instanceof java.lang.reflect.Proxy)
        {
        	Proxy proxy = (java.lang.reflect.Proxy)connection;
        	proxyConnection = (ProxyConnection)proxy;
        }
        else
        	proxyConnection = (ProxyConnection)connection;
        
    	// The request info must be a SAPConnectionRequestInfo or the cast on return throws
    	// ClassCastException.
    	ManagedConnectionImpl mc = (ManagedConnectionImpl) proxyConnection.getManagedConnection();
    	
        return (SAPConnectionRequestInfo)mc.getConnectionRequestInfo();
    }
}
