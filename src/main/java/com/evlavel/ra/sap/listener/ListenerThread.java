/*
 * JCO server for one gateway and program id that dispatches each incoming call. handleRequest
 * walks the registered function listeners, and the first whose function name equals the call's
 * takes it. A translator is created for each call from that listener's event spec. Registrations
 * can be added and removed while calls run.
 */
package com.evlavel.ra.sap.listener;

import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.resource.cci.Record;

/**
 * An RFC server of a program id. It hands each call to the function listener registered for the
 * function: the event spec's translator turns the call into a record for the listener's endpoint
 * and, with reply type REPLY, writes the endpoint's reply back into the call.
 */
public class ListenerThread extends JCO.Server {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.listener.ListenerThread";
	/**
	 * Messages such as no_function_listener are keys into the sap-bundle resource bundle.
	 */
	private static final Logger logger = Logger.getLogger(CLASS_NAME, "sap-bundle");
	/**
	 * Copy-on-write, so adding or removing a registration while handleRequest iterates leaves that
	 * loop on the list as it was when it began.
	 */
	private List functionListeners = new CopyOnWriteArrayList();

	public ListenerThread(String gwhost, String gwserver, String programId, IRepository repository) {
		super(gwhost, gwserver, programId, repository);
	}

	public void addFunctionListener(FunctionListener functionListener) {
		functionListeners.add(functionListener);
	}

	public void removeFunctionListener(FunctionListener functionListener) {
		functionListeners.remove(functionListener);
	}

	public int functionListenerCount() {
		return functionListeners.size();
	}

	/**
	 * @throws Exception when no listener takes the function, or the endpoint or translation fails
	 */
	protected void handleRequest(JCO.Function function) throws Exception {
		logger.entering(CLASS_NAME, "handleRequest", function.getName());
		for (Iterator it = functionListeners.iterator(); it.hasNext();) {
			FunctionListener functionListener = (FunctionListener) it.next();
			if (functionListener.getFunctionName().equals(function.getName())) {
				SAPMessageListener listener = functionListener.getListener();
				SAPEventInteractionSpec iSpec = (SAPEventInteractionSpec) listener.getEventInteractionSpec();
				// A fresh translator is made for each call through its no-argument constructor, so
				// no translator state carries from one call to the next.
				RecordTranslator translator = (RecordTranslator) Class.forName(iSpec.getTranslatorClass())
					.getDeclaredConstructor().newInstance();
				translator.init(new Object[] {function, iSpec});
				Record reply = listener.onMessage(translator.toRecord(function));
				// The reply type is read from the listener. With REPLY, the translator writes the
				// endpoint's reply into the same function object that SAP sent.
				if (listener.getReplyType() == SAPEventInteractionSpec.REPLY)
					translator.toNative(reply);
				// Only the first matching registration handles a call, even if others share the
				// function name.
				return;
			}
		}
		logger.warning("no_function_listener");
		// Reached when no registration names the function; the exception is thrown to the server
		// that invoked handleRequest.
		throw new Exception("no_function_listener: " + function.getName());
	}
}
