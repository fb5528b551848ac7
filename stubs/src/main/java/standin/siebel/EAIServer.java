/*
 * Stand-in for the Siebel EAI HTTP interface (login, workflow run on an integration object,
 * logoff), written from what SiebelConnection and SiebelInteractionEngine send.
 */
package standin.siebel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in EAI server on the loopback address, any path.
 * <ul>
 * <li>GET ?cmd=login&amp;user=U&amp;password=P&amp;workflow=W: the session cookie in the
 * Set-Cookie header; a wrong user or password answers 401 with a text.</li>
 * <li>POST with the cookie: runs the session's workflow on the posted XML. Workflow
 * {@link #WORKFLOW} hands the document back with a ComponentCount element added, the
 * number of child elements of the root.</li>
 * <li>GET ?cmd=logoff with the cookie: ends the session.</li>
 * </ul>
 * An unknown session answers 403, an unknown workflow 404, each with a text.
 */
public class EAIServer {
	private static final String CLASS_NAME = "standin.siebel.EAIServer";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	/** The workflow this stand-in runs. */
	public static final String WORKFLOW = "Count Components";

	/** Session cookie to {user, workflow}. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	private final int port;
	private final String user;
	private final String password;
	private final AtomicInteger logins = new AtomicInteger();
	private HttpServer server;

	/**
	 * @param port the port to serve, 0 for a free one
	 */
	public EAIServer(int port, String user, String password) {
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		logger.info("EAI stand-in on port " + getPort());
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Number of open sessions. */
	public int getSessionCount() {
		return sessions.size();
	}

	/** Number of login requests so far. */
	public int getLoginCount() {
		return logins.get();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String p : query == null ? new String[0] : query.split("&")) {
			int i = p.indexOf('=');
			q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String[] session = cookie == null ? null : sessions.get(cookie);
		String cmd = q.get("cmd");
		try {
			if ("login".equals(cmd)) {
				logins.incrementAndGet();
				// A single user and password, fixed when the server is built, are accepted, unlike
				// Siebel, which authenticates against its own users.
				if (!user.equals(q.get("user")) || !password.equals(q.get("password"))) {
					answer(ex, 401, "wrong user name or password");
					return;
				}
				String id = "EAISESSION=" + UUID.randomUUID();
				sessions.put(id, new String[] { user, q.get("workflow") });
				ex.getResponseHeaders().add("Set-Cookie", id);
				answer(ex, 200, "");
			} else if (session == null) {
				answer(ex, 403, "Unknown session: " + cookie);
			} else if ("logoff".equals(cmd)) {
				// Sessions end only through logoff, with no idle timeout, unlike Siebel, whose
				// sessions also expire.
				sessions.remove(cookie);
				answer(ex, 200, "");
			} else if (!WORKFLOW.equals(session[1])) {
				// Only the one built-in workflow runs, and it counts components instead of running
				// a workflow process configured on a Siebel server.
				answer(ex, 404, "Unknown workflow: " + session[1]);
			} else {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(ex.getRequestBody());
				Element root = doc.getDocumentElement();
				int n = 0;
				for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
					n += c instanceof Element ? 1 : 0;
				}
				Element count = doc.createElement("ComponentCount");
				count.setTextContent("" + n);
				root.appendChild(count);
				StringWriter out = new StringWriter();
				TransformerFactory.newInstance().newTransformer()
						.transform(new DOMSource(doc), new StreamResult(out));
				answer(ex, 200, out.toString());
			}
		} catch (Exception e) {
			answer(ex, 500, "Workflow failed: " + e);
		}
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Arguments: port user password. */
	public static void main(String[] args) throws IOException {
		new EAIServer(Integer.parseInt(args[0]), args[1], args[2]).start();
	}
}
