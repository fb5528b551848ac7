/*
 * Registration that pairs a listener with a program id and a function name; ListenerThread matches
 * incoming calls on the function name alone.
 */
package com.evlavel.ra.sap.listener;

import java.util.Objects;

/**
 * A listener's registration with a listener thread: the function it takes of a program id.
 * Equal values make equal registrations, so stop can remove one by a new instance.
 */
public class FunctionListener {

	private String programId = null;
	private String functionName = null;
	private SAPMessageListener listener = null;

	public FunctionListener(String programId, String functionName, SAPMessageListener listener) {
		this.programId = programId;
		this.functionName = functionName;
		this.listener = listener;
	}

	public String getFunctionName() {
		return functionName;
	}

	public SAPMessageListener getListener() {
		return listener;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FunctionListener))
			return false;
		FunctionListener other = (FunctionListener) obj;
		// The names are compared by value and the listener by identity, so a registration only
		// equals one made for the same listener object. hashCode hashes the same three values.
		return Objects.equals(programId, other.programId) && Objects.equals(functionName, other.functionName)
			&& listener == other.listener;
	}

	public int hashCode() {
		return Objects.hash(programId, functionName, listener);
	}
}
