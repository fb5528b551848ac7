/*
 * Stand-in for SAP's Java connector (JCo 2, class com.sap.mw.jco.JCO): client pools, clients,
 * repositories, functions with their parameter lists and tables, the RFC server and the
 * connector's exception, with only the members this project calls. Written from its callers in
 * com.evlavel.ra.sap; the calls go to the in-process stand-in SAP system, SAPSystem.
 */
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the connector: client pools and repositories.
 */
public class JCO {

	private static final Map<String, Pool> pools = new HashMap<>();

	/** At most max clients that log on with the same logon data. */
	private static class Pool {
		final int max;
		final String[] logon;
		final List<Client> free = new ArrayList<>(), all = new ArrayList<>();

		Pool(int max, String[] logon) {
			this.max = max;
			this.logon = logon;
		}
	}

	/**
	 * Adds a pool of at most max clients; they log on when getClient first needs them.
	 */
	public static synchronized void addClientPool(String name, int max, String client, String user,
			String passwd, String lang, String host, String sysnr) {
		pools.put(name, new Pool(max, new String[] {client, user, passwd, lang, host, sysnr}));
	}

	/**
	 * Ends the sessions of the pool's clients and removes the pool.
	 */
	public static synchronized void removeClientPool(String name) {
		Pool pool = pools.remove(name);
		if (pool != null)
			pool.all.forEach(Client::disconnect);
	}

	/**
	 * @return a free client of the pool, or a newly logged-on one while the pool has room
	 * @throws Exception RFC_ERROR_LOGON_FAILURE when the system refuses the logon
	 */
	public static synchronized Client getClient(String name) {
		Pool pool = pools.get(name);
		// In this stub the call throws at once when the pool is full and no client is free, unlike
		// JCo, whose pools wait up to the pool's maximum wait time for a client to be released
		// before failing.
		if (pool == null || pool.free.isEmpty() && pool.all.size() >= pool.max)
			throw new Exception(Exception.CONNECTOR, "JCO_ERROR_RESOURCE", "No client free in pool " + name);
		if (!pool.free.isEmpty())
			return pool.free.remove(0);
		Client client = new Client(pool);
		SAPSystem.logon(pool.logon);
		client.alive = true;
		pool.all.add(client);
		return client;
	}

	/**
	 * Hands a client back to its pool; one of a removed pool is dropped.
	 */
	public static synchronized void releaseClient(Client client) {
		if (client != null && pools.containsValue(client.pool) && !client.pool.free.contains(client))
			client.pool.free.add(client);
	}

	/**
	 * @return a repository that reads the metadata through the client's session
	 */
	public static IRepository createRepository(Client client) {
		return name -> {
			client.check();
			return SAPSystem.template(name);
		};
	}

	/**
	 * A session with the SAP system.
	 */
	public static class Client {
		final Pool pool;
		boolean alive = false;
		private boolean trace = false;

		Client(Pool pool) {
			this.pool = pool;
		}

		void disconnect() {
			if (alive)
				SAPSystem.logoff();
			alive = false;
		}

		void check() {
			if (!alive)
				throw new Exception(Exception.CONNECTOR, "JCO_ERROR_NOT_CONNECTED", "Client not connected");
		}

		public boolean getTrace() {
			return trace;
		}

		public void setTrace(boolean trace) {
			this.trace = trace;
		}

		/**
		 * Runs the function in the SAP system. A system failure ends the session.
		 */
		public void execute(Function function) {
			check();
			if (trace)
				System.out.println("JCO trace: " + function.getName());
			try {
				SAPSystem.execute(pool.logon, function);
			} catch (Exception e) {
				if (e.getKey().equals("RFC_ERROR_SYSTEM_FAILURE"))
					disconnect();
				throw e;
			}
		}
	}

	/**
	 * The parameters of a function module; getFunction makes a new, empty call of it.
	 */
	public static class FunctionTemplate {
		final String name, group, text;
		/** Each: IMPORT, EXPORT or TABLE, the name, and a table's field names. */
		final List<String[]> params = new ArrayList<>();

		FunctionTemplate(String name, String group, String text) {
			this.name = name;
			this.group = group;
			this.text = text;
		}

		public Function getFunction() {
			return new Function(this);
		}
	}

	/**
	 * One call of a function module. A list the function has no parameters for is null.
	 */
	public static class Function {
		private final String name;
		private final ParameterList imports, exports, tables;

		Function(FunctionTemplate template) {
			name = template.name;
			imports = list(template, "IMPORT");
			exports = list(template, "EXPORT");
			tables = list(template, "TABLE");
		}

		private static ParameterList list(FunctionTemplate template, String kind) {
			ParameterList list = null;
			for (String[] p : template.params) {
				if (p[0].equals(kind)) {
					if (list == null)
						list = new ParameterList();
					list.names.add(p[1]);
					list.values.add(p.length > 2 ? new Table(Arrays.copyOfRange(p, 2, p.length)) : "");
				}
			}
			return list;
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getExportParameterList() {
			return exports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}
	}

	/**
	 * Named fields and their text values: a parameter list, or the current row of a table.
	 */
	public static class Record {
		final List<String> names = new ArrayList<>();
		List<Object> values = new ArrayList<>();

		public int getFieldCount() {
			return names.size();
		}

		public String getName(int index) {
			return names.get(index);
		}

		public Object getValue(String name) {
			return values.get(index(name));
		}

		/**
		 * Stores the value's text; null stores "".
		 */
		public void setValue(Object value, String name) {
			// This stub keeps every value as its text, so getValue gives a String or a Table,
			// unlike JCo, whose fields keep their type and give, for example, an Integer for an
			// integer field.
			values.set(index(name), value == null ? "" : value.toString());
		}

		private int index(String name) {
			int index = names.indexOf(name);
			if (index < 0)
				throw new Exception(Exception.CONNECTOR, "JCO_ERROR_FIELD_NOT_FOUND", "Field " + name + " not found");
			return index;
		}
	}

	/**
	 * The import, export or table parameters of a function.
	 */
	public static class ParameterList extends Record {

		public boolean isTable(int index) {
			return values.get(index) instanceof Table;
		}

		public Table getTable(int index) {
			return (Table) values.get(index);
		}

		public Table getTable(String name) {
			return (Table) getValue(name);
		}

		/**
		 * @return the parameters as XML, a table holding one item element per row
		 */
		public String toXML() {
			StringBuilder xml = new StringBuilder("<PARAMETERS>");
			for (int i = 0; i < names.size(); i++) {
				xml.append('<').append(names.get(i)).append('>');
				if (isTable(i)) {
					Table table = getTable(i);
					for (List<Object> row : table.rows) {
						xml.append("<item>");
						for (int j = 0; j < table.names.size(); j++)
							xml.append('<').append(table.names.get(j)).append('>').append(escape(row.get(j)))
								.append("</").append(table.names.get(j)).append('>');
						xml.append("</item>");
					}
				} else
					xml.append(escape(values.get(i)));
				xml.append("</").append(names.get(i)).append('>');
			}
			return xml.append("</PARAMETERS>").toString();
		}

		private static String escape(Object value) {
			return value.toString().replace("&", "&amp;").replace("<", "&lt;");
		}
	}

	/**
	 * Rows of fields; the Record methods work on the current row.
	 */
	public static class Table extends Record {
		final List<List<Object>> rows = new ArrayList<>();

		Table(String[] fields) {
			names.addAll(Arrays.asList(fields));
		}

		public int getNumRows() {
			return rows.size();
		}

		public void setRow(int row) {
			values = rows.get(row);
		}

		/**
		 * Adds an empty row and makes it the current one.
		 */
		public void appendRow() {
			values = new ArrayList<>(Collections.nCopies(names.size(), ""));
			rows.add(values);
		}

		public void clear() {
			rows.clear();
		}
	}

	/**
	 * An RFC server: started, it is registered at the SAP gateway under gateway host, gateway
	 * service and program id, and serves the calls SAP makes to that program id.
	 */
	public abstract static class Server {
		final String key;
		final IRepository repository;

		/**
		 * @param repository gives the metadata of the functions called
		 */
		public Server(String gwhost, String gwserv, String progid, IRepository repository) {
			this.key = gwhost + "/" + gwserv + "/" + progid;
			this.repository = repository;
		}

		public void start() {
			SAPSystem.register(this, true);
		}

		public void stop() {
			SAPSystem.register(this, false);
		}

		/**
		 * Leaves the gateway.
		 */
		public void disconnect() {
			SAPSystem.register(this, false);
		}

		/**
		 * Serves one call: reads the import and table parameters, fills the export and table
		 * parameters.
		 */
		protected abstract void handleRequest(Function function) throws java.lang.Exception;
	}

	/**
	 * A failure in the connector (group CONNECTOR) or reported by the SAP system (group SYSTEM),
	 * named by its key.
	 */
	public static class Exception extends RuntimeException {
		static final int CONNECTOR = 1, SYSTEM = 2;
		private final int group;
		private final String key;

		Exception(int group, String key, String message) {
			super(message);
			this.group = group;
			this.key = key;
		}

		public int getGroup() {
			return group;
		}

		public String getKey() {
			return key;
		}
	}
}
