/*
 * Stand-in for an SAP system and its gateway, as reached through SAP's Java connector (the JCO
 * stand-in beside it): users, a few function modules whose parameters are read from
 * sap-system.txt beside this class, and the RFC servers registered at the gateway. Tests play
 * SAP calling a program with call, and read the system's figures with count and sessions.
 */
package com.sap.mw.jco;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The in-process stand-in SAP system.
 */
public class SAPSystem {

	private static final List<String[]> users = new ArrayList<>(), segments = new ArrayList<>();
	private static final Map<String, JCO.FunctionTemplate> functions = new LinkedHashMap<>();
	private static final Map<String, Integer> counts = new HashMap<>();
	private static final Map<String, List<JCO.Server>> gateway = new HashMap<>();
	private static int sessions = 0;

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				SAPSystem.class.getResourceAsStream("sap-system.txt"), StandardCharsets.UTF_8))) {
			JCO.FunctionTemplate f = null;
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split("\\s+");
				if (w[0].equals("USER"))
					users.add(w);
				else if (w[0].equals("SEGMENT"))
					segments.add(w);
				else if (w[0].equals("FUNCTION"))
					functions.put(w[1], f = new JCO.FunctionTemplate(w[1], w[2], line.trim().split("\\s+", 4)[3]));
				else if (w[0].equals("TABLE"))
					f.params.add(w);
				else if (w[0].equals("IMPORT") || w[0].equals("EXPORT"))
					for (int i = 1; i < w.length; i++)
						f.params.add(new String[] {w[0], w[i]});
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * @param logon client, user, password, language, host, system number; any host is this system
	 */
	static synchronized void logon(String[] logon) {
		for (String[] user : users) {
			// Only the user name, password and client are compared, and the user name must match
			// exactly, unlike SAP, which accepts a user name in any letter case; the language and
			// host are not checked.
			if (user[1].equals(logon[1]) && user[2].equals(logon[2]) && user[3].equals(logon[0])) {
				sessions++;
				return;
			}
		}
		throw new JCO.Exception(JCO.Exception.SYSTEM, "RFC_ERROR_LOGON_FAILURE", "Name or password is incorrect");
	}

	static synchronized void logoff() {
		sessions--;
	}

	/**
	 * @return the number of sessions logged on now
	 */
	public static synchronized int sessions() {
		return sessions;
	}

	/**
	 * @return how often the function module has run
	 */
	public static synchronized int count(String function) {
		return counts.getOrDefault(function, 0);
	}

	static JCO.FunctionTemplate template(String name) {
		return functions.get(name);
	}

	/**
	 * Runs a function module of the logged-on user.
	 */
	static void execute(String[] logon, JCO.Function function) {
		synchronized (SAPSystem.class) {
			counts.merge(function.getName(), 1, Integer::sum);
		}
		JCO.ParameterList in = function.getImportParameterList(), out = function.getExportParameterList();
		JCO.ParameterList tables = function.getTableParameterList();
		switch (function.getName()) {
		case "STFC_CONNECTION":
			out.setValue(in.getValue("REQUTEXT"), "ECHOTEXT");
			out.setValue("Stand-in SAP system, user " + logon[1] + ", client " + logon[0], "RESPTEXT");
			break;
		case "Z_ITEM_AMOUNTS":
			JCO.Table items = tables.getTable("ITEMS");
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < items.getNumRows(); i++) {
				items.setRow(i);
				BigDecimal amount = new BigDecimal((String) items.getValue("QUANTITY"))
					.multiply(new BigDecimal((String) items.getValue("PRICE")));
				items.setValue(amount, "AMOUNT");
				total = total.add(amount);
			}
			out.setValue(total, "TOTAL");
			break;
		case "RFC_FUNCTION_SEARCH":
			JCO.Table found = tables.getTable("FUNCTIONS");
			String pattern = ((String) in.getValue("FUNCNAME")).replace("*", ".*");
			// Searches only the function modules read from sap-system.txt, unlike SAP's
			// RFC_FUNCTION_SEARCH, which searches the system's whole function repository.
			for (JCO.FunctionTemplate t : functions.values()) {
				if (t.name.matches(pattern)) {
					found.appendRow();
					found.setValue(t.name, "FUNCNAME");
					found.setValue(t.group, "GROUPNAME");
					found.setValue(t.text, "STEXT");
				}
			}
			break;
		case "IDOCTYPE_READ_COMPLETE":
			JCO.Table segs = tables.getTable("SEGMENTS"), fields = tables.getTable("FIELDS");
			for (String[] w : segments) {
				if (w[1].equals(in.getValue("IDOCTYP"))) {
					segs.appendRow();
					segs.setValue(w[2], "SEGMENT");
					segs.setValue(w[3].equals("-") ? "" : w[3], "PARENT");
					for (int i = 4; i < w.length; i++) {
						fields.appendRow();
						fields.setValue(w[2], "SEGMENT");
						fields.setValue(w[i], "FIELD");
					}
				}
			}
			break;
		case "RFC_RAISE_ERROR":
			throw new JCO.Exception(JCO.Exception.SYSTEM, "RFC_ERROR_SYSTEM_FAILURE", (String) in.getValue("MESSAGE"));
		// Unlike SAP, where BAPI_TRANSACTION_COMMIT commits the session's work and
		// BAPI_TRANSACTION_ROLLBACK discards it, nothing happens here beyond the count; this also
		// holds for any other function listed in the file.
		default:
			// BAPI_TRANSACTION_COMMIT and _ROLLBACK: counted only
		}
	}

	static synchronized void register(JCO.Server server, boolean on) {
		List<JCO.Server> servers = gateway.computeIfAbsent(server.key, k -> new ArrayList<>());
		servers.remove(server);
		if (on)
			servers.add(server);
	}

	/**
	 * Plays SAP calling a program with a function: the registered servers of the program take
	 * the calls in turn; the server's repository gives the function, fill sets its import and
	 * table values, and the server's handleRequest fills its export and table parameters.
	 * @return the function as the server left it
	 * @throws JCO.Exception RFC_ERROR_COMMUNICATION when no server of the program is registered,
	 *         RFC_ERROR_SYSTEM_FAILURE when the server fails
	 */
	public static JCO.Function call(String gwhost, String gwserv, String progid, String name, Consumer<JCO.Function> fill) {
		JCO.Server server;
		synchronized (SAPSystem.class) {
			List<JCO.Server> servers = gateway.get(gwhost + "/" + gwserv + "/" + progid);
			if (servers == null || servers.isEmpty())
				throw new JCO.Exception(JCO.Exception.SYSTEM, "RFC_ERROR_COMMUNICATION", "Program " + progid + " not registered");
			server = servers.remove(0);
			servers.add(server);
		}
		JCO.Function function = server.repository.getFunctionTemplate(name).getFunction();
		fill.accept(function);
		try {
			server.handleRequest(function);
		} catch (Exception e) {
			throw new JCO.Exception(JCO.Exception.SYSTEM, "RFC_ERROR_SYSTEM_FAILURE", e.toString());
		}
		return function;
	}
}
