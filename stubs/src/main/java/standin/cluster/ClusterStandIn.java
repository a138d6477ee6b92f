/*
 * Stand-in for a cluster: its API server and the routes of the one deployment on it, served over
 * HTTPS on this machine from a small data file (standin/cluster/cluster.json, a list of cluster
 * objects in the cluster's own JSON format). Not the real cluster: it keeps no state beyond what
 * it answers, runs no pods and commands no other machine.
 *
 * It answers the reads of the program's start-up (operators, namespaces, icp4aclusters,
 * deployments, secrets, config maps, routes), the identity provider token and the Zen token of
 * the admin login (users: the IdP admin secret and the users of the deployment's LDIF secret),
 * and the git providers of the ADS designer. Stand-ins of components join it at start: each is a
 * ClusterStandIn.Component named in META-INF/services/standin.cluster.ClusterStandIn$Component
 * (found with ServiceLoader on the class path) and adds its endpoints with addHandler.
 *
 * On a port other than 443 every route host is given that port (host:port), so that the program's
 * URLs built from the routes reach the stand-in; the hosts file names the plain host.
 *
 * Route host names resolve to this machine through the hosts file that writeHostsFile makes and
 * that the program's JVM is given with -Djdk.net.hosts.file. The certificate is made at start with
 * the JDK's keytool and is self-signed: the program accepts it with disableSSLCheck=true.
 *
 * Start: java -cp <stubs jar>:<org.json jar> standin.cluster.ClusterStandIn [--port=443]
 *        [--data=<file>] [--hosts=<file>]
 */
package standin.cluster;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClusterStandIn implements AutoCloseable {

	public static final String DATA_RESOURCE = "/standin/cluster/cluster.json";

	private static final String IDP_SECRET = "platform-auth-idp-credentials";
	private static final String LDIF_FIELD = "ldap_user.ldif";

	private final JSONObject data;
	private final List<JSONObject> objects = new ArrayList<>();
	private final HttpsServer server;
	/** Tokens handed out: IAM token to user, Zen token to user. */
	private final Map<String, String> iamTokens = new ConcurrentHashMap<>();
	private final Map<String, String> zenTokens = new ConcurrentHashMap<>();

	private ClusterStandIn(JSONObject data, int port) throws Exception {
		this.data = data;
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			objects.add(items.getJSONObject(i));
		}
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/api/", this::clusterApi);
		server.createContext("/apis/", this::clusterApi);
		server.createContext("/idprovider/v1/auth/identitytoken", this::iamToken);
		server.createContext("/v1/preauth/validateAuth", this::zenToken);
		server.createContext("/ads/rest-api/api/admin/git-providers", this::gitProviders);
		for (Component component : ServiceLoader.load(Component.class)) {
			component.join(this);
		}
		if (port() != 443) {
			for (JSONObject route : select("Route", null)) {
				JSONObject spec = route.optJSONObject("spec", new JSONObject());
				if (spec.has("host")) {
					spec.put("host", spec.getString("host") + ":" + port());
				}
				JSONArray ingress = route.optJSONObject("status", new JSONObject()).optJSONArray("ingress", new JSONArray());
				for (int i = 0; i < ingress.length(); i++) {
					ingress.getJSONObject(i).put("host", ingress.getJSONObject(i).getString("host") + ":" + port());
				}
			}
		}
		server.start();
	}

	/** A stand-in of a platform component that joins the cluster stand-in at its start. */
	public interface Component {
		void join(ClusterStandIn cluster) throws Exception;
	}

	/** Starts on the given port of the loopback address (0: any free port). */
	public static ClusterStandIn start(JSONObject data, int port) throws Exception {
		return new ClusterStandIn(data, port);
	}

	/** The data file shipped with the stand-in. */
	public static JSONObject defaultData() throws IOException {
		try (InputStream in = ClusterStandIn.class.getResourceAsStream(DATA_RESOURCE)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The data the stand-in was started with (components read their own sections of it). */
	public JSONObject data() {
		return data;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** URL of the API server, for the program's -ocLoginServer. */
	public String apiUrl() {
		return "https://" + data.getString("apiHost") + (port() == 443 ? "" : ":" + port());
	}

	/** The token the API server takes, for the program's -ocLoginToken. */
	public String apiToken() {
		return data.getString("apiToken");
	}

	/** Lets a later stand-in of a component answer below a path of the routes. */
	public void addHandler(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** Writes a hosts file that resolves the API host and every route host to this machine. */
	public File writeHostsFile(File file) throws IOException {
		Set<String> hosts = new LinkedHashSet<>();
		hosts.add("localhost");
		hosts.add(data.getString("apiHost"));
		for (JSONObject route : select("Route", null)) {
			JSONArray ingress = route.optJSONObject("status", new JSONObject()).optJSONArray("ingress", new JSONArray());
			for (int i = 0; i < ingress.length(); i++) {
				hosts.add(ingress.getJSONObject(i).getString("host"));
			}
			if (route.optJSONObject("spec", new JSONObject()).has("host")) {
				hosts.add(route.getJSONObject("spec").getString("host"));
			}
		}
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		StringBuilder sb = new StringBuilder("# hosts of the cluster stand-in: all on this machine\n");
		for (String host : hosts) {
			host = host.replaceFirst(":\\d+$", "");
			sb.append(loopback).append(' ').append(host).append('\n');
		}
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		Files.writeString(file.toPath(), sb.toString());
		return file;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	// ----- cluster API: /api/v1[/namespaces/<ns>]/<resource>[/<name>] and /apis/<group>/<version>/...

	private void clusterApi(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (!("Bearer " + apiToken()).equals(auth)) {
			send(exchange, 401, status(401, "Unauthorized"));
			return;
		}
		if (!"GET".equals(exchange.getRequestMethod())) {
			send(exchange, 405, status(405, "MethodNotAllowed"));
			return;
		}
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.substring(1).split("/");
		// api/v1/... has 2 leading parts, apis/<group>/<version>/... has 3
		int first = "api".equals(parts[0]) ? 2 : 3;
		String namespace = null;
		if (parts.length > first + 2 && "namespaces".equals(parts[first])) {
			namespace = parts[first + 1];
			first += 2;
		}
		if (parts.length <= first) {
			send(exchange, 404, status(404, "NotFound"));
			return;
		}
		String kind = kindOf(parts[first]);
		if (parts.length == first + 1) {
			JSONArray items = new JSONArray();
			for (JSONObject o : select(kind, namespace)) {
				items.put(o);
			}
			send(exchange, 200, new JSONObject().put("apiVersion", "v1").put("kind", kind + "List").put("metadata", new JSONObject()).put("items", items));
			return;
		}
		for (JSONObject o : select(kind, namespace)) {
			if (parts[first + 1].equals(o.getJSONObject("metadata").getString("name"))) {
				send(exchange, 200, o);
				return;
			}
		}
		send(exchange, 404, status(404, "NotFound"));
	}

	/** Kind of the objects of a resource name: "configmaps" to "ConfigMap", by the kinds in the data. */
	private String kindOf(String resource) {
		for (JSONObject o : objects) {
			String kind = o.getString("kind");
			if ((kind.toLowerCase() + "s").equals(resource)) {
				return kind;
			}
		}
		return resource;
	}

	/** The cluster objects of a kind, in a namespace or (null) in all. */
	public List<JSONObject> select(String kind, String namespace) {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject o : objects) {
			if (kind.equals(o.getString("kind"))
					&& (namespace == null || namespace.equals(o.getJSONObject("metadata").optString("namespace", null)))) {
				result.add(o);
			}
		}
		return result;
	}

	private static JSONObject status(int code, String reason) {
		return new JSONObject().put("kind", "Status").put("apiVersion", "v1").put("status", "Failure").put("reason", reason).put("code", code);
	}

	// ----- admin login: IAM token for user and password, then Zen token for the IAM token

	private void iamToken(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = form.get("username");
		String password = users().get(user);
		if (!"POST".equals(exchange.getRequestMethod()) || password == null || !password.equals(form.get("password"))) {
			send(exchange, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "invalid username or password"));
			return;
		}
		String token = UUID.randomUUID().toString();
		iamTokens.put(token, user);
		send(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600).put("scope", "openid"));
	}

	private void zenToken(HttpExchange exchange) throws IOException {
		String user = exchange.getRequestHeaders().getFirst("username");
		String iamToken = exchange.getRequestHeaders().getFirst("iam-token");
		if (user == null || iamToken == null || !user.equals(iamTokens.get(iamToken))) {
			send(exchange, 401, new JSONObject().put("_messageCode_", "401").put("message", "Invalid IAM token for user"));
			return;
		}
		String token = UUID.randomUUID().toString();
		zenTokens.put(token, user);
		send(exchange, 200, new JSONObject().put("username", user).put("role", "Admin").put("accessToken", token).put("_messageCode_", "success"));
	}

	/** True when the request carries a Zen token this stand-in handed out; answers 401 otherwise. */
	public boolean isLoggedIn(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Bearer ") && zenTokens.containsKey(auth.substring(7))) {
			return true;
		}
		send(exchange, 401, new JSONObject().put("message", "Unauthorized"));
		return false;
	}

	/** The user of the Zen token the request carries, or null. */
	public String zenUser(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? zenTokens.get(auth.substring(7)) : null;
	}

	/** Users who can log in: the IdP admin and the users of the deployment's LDIF. */
	public Map<String, String> users() {
		Map<String, String> users = new HashMap<>();
		for (JSONObject secret : select("Secret", null)) {
			String name = secret.getJSONObject("metadata").getString("name");
			JSONObject secretData = secret.optJSONObject("data", new JSONObject());
			if (IDP_SECRET.equals(name)) {
				users.put(decode(secretData.getString("admin_username")), decode(secretData.getString("admin_password")));
			} else if (secretData.has(LDIF_FIELD)) {
				for (String entry : decode(secretData.getString(LDIF_FIELD)).split("\\r?\\n\\s*\\r?\\n")) {
					Map<String, String> attributes = new HashMap<>();
					for (String line : entry.split("\\r?\\n")) {
						int colon = line.indexOf(':');
						if (colon > 0) {
							String value = line.substring(colon + 1);
							value = value.startsWith(":") ? decode(value.substring(1).trim()) : value.trim();
							attributes.put(line.substring(0, colon).trim().toLowerCase(), value);
						}
					}
					if (attributes.containsKey("userpassword")) {
						String user = attributes.containsKey("uid") ? attributes.get("uid") : attributes.get("cn");
						users.put(user, attributes.get("userpassword"));
					}
				}
			}
		}
		return users;
	}

	// ----- ADS designer: git providers

	private void gitProviders(HttpExchange exchange) throws IOException {
		if (isLoggedIn(exchange)) {
			JSONArray providers = data.optJSONObject("ads", new JSONObject()).optJSONArray("gitProviders", new JSONArray());
			send(exchange, 200, new JSONObject().put("totalSize", providers.length()).put("elements", providers));
		}
	}

	// ----- helpers

	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void send(HttpExchange exchange, int code, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** A self-signed key pair made with the JDK's keytool into a temporary PKCS12 store. */
	private SSLContext sslContext() throws Exception {
		char[] password = UUID.randomUUID().toString().toCharArray();
		File store = File.createTempFile("cluster-standin", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "30", "-dname", "CN=" + data.getString("apiHost"), "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", new String(password)).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, password);
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
		return ctx;
	}

	public static void main(String[] args) throws Exception {
		int port = 443;
		JSONObject data = null;
		File hosts = new File("cluster-standin.hosts");
		for (String arg : args) {
			if (arg.startsWith("--port=")) {
				port = Integer.parseInt(arg.substring(7));
			} else if (arg.startsWith("--data=")) {
				data = new JSONObject(Files.readString(new File(arg.substring(7)).toPath()));
			} else if (arg.startsWith("--hosts=")) {
				hosts = new File(arg.substring(8));
			} else {
				System.err.println("Usage: ClusterStandIn [--port=443] [--data=<cluster.json>] [--hosts=<hosts file to write>]");
				System.exit(2);
			}
		}
		ClusterStandIn standIn = start(data != null ? data : defaultData(), port);
		standIn.writeHostsFile(hosts);
		System.out.println("Cluster stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + standIn.port());
		System.out.println("  -ocLoginServer=" + standIn.apiUrl() + " -ocLoginToken=" + standIn.apiToken());
		System.out.println("  JVM option of the program: -Djdk.net.hosts.file=" + hosts.getAbsolutePath());
	}
}
