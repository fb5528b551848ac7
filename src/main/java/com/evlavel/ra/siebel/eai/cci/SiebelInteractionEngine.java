package com.evlavel.ra.siebel.eai.cci;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.siebel.eai.connection.SiebelConnection;
import com.evlavel.ra.siebel.eai.translator.JDOMRecordTranslator;
import com.evlavel.ra.spi.ManagedConnectionImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * SiebelInteractionEngine class extends the InteractionEngine class and
 * provides the functionality to execute the interaction on the EIS server
 * and return the response message.
 * 
 * This class logs in to the EIS Server (Siebel) using the Connection object.
 * <P>
 * A string representation of the record is posted to the EIS Server. The
 * InteractionSpec input & output type is not used in this implementation.
 */
public class SiebelInteractionEngine extends InteractionEngine {
	private static final int SUCCESS_CODE = 200;
	private static final int MILLI_SECOND = 1000;
	private static final String PROPERTY_FILE = "interaction.properties";

	/**
	 * These defaults are static, so they are shared by all engines, and they stay in force when
	 * interaction.properties is absent or unreadable.
	 */
	private static int noOfRetries = 3;
	private static int sleepTime = 2; // 2 seconds
	private static volatile boolean initialized = false;

	private ConnectionImpl connection = null;
	private EISFactory eisFactory = null;

	/**
	 * Constructor. This method retrieves the interaction properties like number
	 * of retries and sleep time between two retries from the
	 * interaction.properties resource.
	 * 
	 * @param connection
	 *            Connection
	 * @param eisFactory
	 *            EISFactory
	 */
	public SiebelInteractionEngine(Connection connection, EISFactory eisFactory) {
		this.connection = (ConnectionImpl) connection;
		this.eisFactory = eisFactory;

		// The retry settings are loaded only once, and every later engine reuses the values
		// already in the static fields.
		if (initialized != true) {
			synchronized (SiebelInteractionEngine.class) {
				if (initialized != true) {
					try (InputStream in = getClass().getClassLoader()
								.getResourceAsStream(PROPERTY_FILE)) {
						// Any failure, including a missing or non-numeric key, is ignored and
						// initialized still becomes true. Values parsed before the failure are
						// kept and the file is never read again.
						if (in != null) {
							Properties prop = new Properties();
							prop.load(in);
							noOfRetries = (Integer.parseInt((String) prop
									.get("login.retries")));
							sleepTime = (Integer.parseInt((String) prop
									.get("retries.sleeptime")));
						}
					} catch (Exception ee) {
					}
					initialized = true;
				}
			}
		}
	}

	/**
	 * The input record is translated to a string and posted to the EIS
	 * Server. The output from the EIS Server is translated to the output
	 * record, which is returned.
	 * 
	 * @param ixSpec
	 *            InteractionSpec
	 * @param input
	 *            Record (contains the message to post to EIS Server)
	 * 
	 * @return Record
	 * 
	 * @throws EISException
	 */
	public Record execute(InteractionSpec ixSpec, Record input)
			throws EISException {
		Object[] obj = new Object[] { ixSpec };
		Record resultDoc = null;
		SiebelConnection siebelConnection = null;
		URL url = null;
		HttpURLConnection httpConnection = null;

		String workFlow = ((SiebelInteractionSpec) ixSpec).getWorkFlow();

		RecordTranslator translator = new JDOMRecordTranslator();
		translator.init(obj);
		// Translate the input record to String representation
		String inputRecord = (String) translator.toNative(input);
		try {
			siebelConnection = (SiebelConnection) connection
					.getPhysicalConnection();
			int retryCount = 0;
			EISException esEx = null;
			// Retry to login while the physical connection is not alive
			while (retryCount < noOfRetries && !siebelConnection.isAlive()) {
				// Try to login again
				retryCount++;
				try {
					siebelConnection.login(workFlow);
				} catch (EISException ee) {
					esEx = ee;
					try {
						Thread.sleep(sleepTime * MILLI_SECOND * retryCount);
					} catch (Exception e) {
					}
				}
			}
			// Failure is reported only once every retry is used up. The managed connection is then
			// flagged with a connection error and the last login error is thrown.
			if (retryCount == noOfRetries && !siebelConnection.isAlive()) {
				ManagedConnectionImpl mc = (ManagedConnectionImpl) connection.getManagedConnection();
				mc.fireConnectionErrorOccurredEvent();
				throw esEx;
			}
			String sessionId = siebelConnection.getSessionId();
			String serverUrl = siebelConnection.getServerUrl();
			url = new URL(serverUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			// The session id is sent unchanged as the whole Cookie header value.
			httpConnection.setRequestProperty("Cookie", sessionId);
			httpConnection.setDoOutput(true);

			// Post the input record to the EIS
			Writer writer = new BufferedWriter(new OutputStreamWriter(
					httpConnection.getOutputStream(), "UTF-8"));
			writer.write(inputRecord);
			// Closing the writer completes the request body before the response code is read.
			writer.close();
			int returnCode = 0;
			try {
				returnCode = httpConnection.getResponseCode();
			} catch (Exception ex) {
				EISException eisEx = new EISException(
						"Error reading response code:"
								+ siebelConnection.getErrorMessage(
										httpConnection, ex));
				eisEx.setLinkedException(ex);
				throw eisEx;
			}
			// Any status other than 200 is a failure, including other 2xx codes.
			if (returnCode != SUCCESS_CODE) {
				EISException eisEx = new EISException("Return code: "
						+ returnCode + ","
						+ siebelConnection.getErrorMessage(httpConnection));
				throw eisEx;
			}

			// Get the response from the EIS and translate it to the result
			// record
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpConnection.getInputStream(), "UTF-8"));
			String inputLine;

			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so the response reaches the translator as one joined
			// line.
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}
			in.close();

			resultDoc = translator.toRecord(sb.toString());
		} catch (Exception e) {
			// This also catches the EISExceptions thrown above, including the login failure, and
			// wraps them again with the connection's error text.
			EISException eisEx = new EISException("EIS request failed, reason:"
					+ siebelConnection.getErrorMessage(httpConnection, e));
			eisEx.setLinkedException(e);
			throw eisEx;
		} finally {
			// This runs after success and after failure alike. A failed logoff flags the managed
			// connection with an error, and errors raised while flagging it are ignored.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			// Log off from siebel
			if ((siebelConnection != null) && (siebelConnection.isAlive())) {
				try {
					siebelConnection.logoff();
				} catch (EISException re) {
					try {
						ManagedConnectionImpl mc = (ManagedConnectionImpl) connection
								.getManagedConnection();
						mc.fireConnectionErrorOccurredEvent();
					} catch (Exception ee) {
					}
				}
			}
		}
		return resultDoc;
	}
}
