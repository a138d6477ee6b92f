/*
 * Stand-in for a cluster: its API server and the routes of the one deployment on it, served over
 * HTTPS on this machine from a small data file (standin/cluster/cluster.json, a list of cluster
 * objects in the cluster's own JSON format). Not the real cluster: it runs no pods and commands no
 * other machine; it keeps its objects in memory for as long as it runs.
 *
 * The cluster API answers reads (lists, with an equality labelSelector, single objects and their
 * status) and writes per kind: create (POST, a project through projectrequests), replace (PUT),
 * patch (JSON patch or merge patch) and delete, with the status codes of the real API (201, 200,
 * 404, 409, 422). What the program waits for is set on creation: a namespace is Active, a claim
 * Bound (to the default storage class when it names none), a deployment's replicas ready with a
 * running pod each (labels of its template), a route admitted (a host under the apps domain when
 * it names none). Deleting a namespace deletes its objects, a deployment its pods; a deleted pod
 * of a deployment is replaced by a new ready one (a restart). Deployments of the data file start
 * with their ready pods. A pod's exec web socket (file copies into and out of its containers) is
 * answered by PodExec.
 *
 * It also answers the identity provider token and the Zen token of the admin login (users: the IdP
 * admin secret and the users of the deployment's LDIF secret). Stand-ins of components join it at
 * start: each is a
 * ClusterStandIn.Component named in META-INF/services/standin.cluster.ClusterStandIn$Component
 * (found with ServiceLoader on the class path) and adds its endpoints with addHandler.
 *
 * On a port other than 443 every route host is given that port (host:port), so that the program's
 * URLs built from the routes reach the stand-in; the hosts file names the plain host. The port
 * takes HTTPS and, for the components the program calls over plain http, plain HTTP too (a
 * connection is handed to the one or the other by its first byte); on 443, port 80 takes plain
 * HTTP. Every path is answered on both.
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
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterStandIn implements AutoCloseable {

	public static final String DATA_RESOURCE = "/standin/cluster/cluster.json";

	private static final String IDP_SECRET = "platform-auth-idp-credentials";
	private static final String LDIF_FIELD = "ldap_user.ldif";

	private final JSONObject data;
	private final List<JSONObject> objects = new ArrayList<>();
	private final HttpsServer server;
	/** Plain HTTP beside the HTTPS server; both listen inside, the listeners hand connections on. */
	private final HttpServer plain;
	private final List<ServerSocket> listeners = new ArrayList<>();
	private final List<Component> components = new ArrayList<>();
	private final ExecutorService pipes = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "cluster-standin-pipe");
		t.setDaemon(true);
		return t;
	});
	/** Tokens handed out: IAM token to user, Zen token to user. */
	private final Map<String, String> iamTokens = new ConcurrentHashMap<>();
	private final Map<String, String> zenTokens = new ConcurrentHashMap<>();
	private long resourceVersion = 1000;
	/** The pods' exec web socket and the files of their containers. */
	public final PodExec podExec = new PodExec(this);

	private ClusterStandIn(JSONObject data, int port) throws Exception {
		this.data = data;
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			objects.add(items.getJSONObject(i));
		}
		for (JSONObject deployment : select("Deployment", null)) {
			for (int i = 0; i < deployment.optJSONObject("status", new JSONObject()).optInt("readyReplicas", 1); i++) {
				startPod(deployment);
			}
		}
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		listeners.add(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		if (port == 443) {
			listeners.add(new ServerSocket(80, 50, InetAddress.getLoopbackAddress()));
		}
		addHandler("/api/", this::clusterApi);
		addHandler("/apis/", this::clusterApi);
		addHandler("/idprovider/v1/auth/identitytoken", this::iamToken);
		addHandler("/v1/preauth/validateAuth", this::zenToken);
		for (Component component : ServiceLoader.load(Component.class)) {
			component.join(this);
			components.add(component);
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
		plain.start();
		for (ServerSocket listener : listeners) {
			Thread accept = new Thread(() -> accept(listener), "cluster-standin-accept-" + listener.getLocalPort());
			accept.start();
		}
	}

	/** Hands each connection to the HTTPS server (a TLS record starts with 0x16) or the plain one. */
	private void accept(ServerSocket listener) {
		while (!listener.isClosed()) {
			try {
				Socket client = listener.accept();
				pipes.execute(() -> connect(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void connect(Socket client) {
		try {
			PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
			int first = in.read();
			if (first < 0) {
				client.close();
				return;
			}
			in.unread(first);
			Socket inner = new Socket(InetAddress.getLoopbackAddress(), (first == 0x16 ? server : plain).getAddress().getPort());
			AtomicInteger open = new AtomicInteger(2);
			pipes.execute(() -> pipe(in, inner, client, open));
			pipe(inner.getInputStream(), client, inner, open);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
				// closed
			}
		}
	}

	/** Copies until the end of the stream, then ends the output; the last pipe to end closes both sockets. */
	private static void pipe(InputStream from, Socket to, Socket other, AtomicInteger open) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side went away
		} finally {
			if (open.decrementAndGet() == 0) {
				try {
					to.close();
					other.close();
				} catch (IOException ignored) {
					// closed
				}
			}
		}
	}

	/** A stand-in of a platform component that joins the cluster stand-in at its start. */
	public interface Component {
		void join(ClusterStandIn cluster) throws Exception;
	}

	/** The component stand-in of this type that joined (for tests that look at its state), or null. */
	public <T extends Component> T component(Class<T> type) {
		for (Component component : components) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
		}
		return null;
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
		return listeners.get(0).getLocalPort();
	}

	/** URL of the API server, for the program's -ocLoginServer. */
	public String apiUrl() {
		return "https://" + data.getString("apiHost") + (port() == 443 ? "" : ":" + port());
	}

	/** The token the API server takes, for the program's -ocLoginToken. */
	public String apiToken() {
		return data.getString("apiToken");
	}

	/** Lets a later stand-in of a component answer below a path of the routes (over HTTPS and plain HTTP). */
	public void addHandler(String path, HttpHandler handler) {
		server.createContext(path, handler);
		plain.createContext(path, handler);
	}

	/** Writes a hosts file that resolves the API host, every route host and the data's extra "hosts" to this machine. */
	public File writeHostsFile(File file) throws IOException {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		StringBuilder sb = new StringBuilder("# hosts of the cluster stand-in: all on this machine\n");
		for (String host : hosts()) {
			sb.append(loopback).append(' ').append(host).append('\n');
		}
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		Files.writeString(file.toPath(), sb.toString());
		return file;
	}

	/** The host names served here: the API host, every route host and the data's extra "hosts" (without port). */
	public Set<String> hosts() {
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
		for (Object host : data.optJSONArray("hosts", new JSONArray())) {
			hosts.add((String) host);
		}
		Set<String> result = new LinkedHashSet<>();
		for (String host : hosts) {
			result.add(host.replaceFirst(":\\d+$", ""));
		}
		return result;
	}

	@Override
	public void close() {
		for (ServerSocket listener : listeners) {
			try {
				listener.close();
			} catch (IOException ignored) {
				// closed
			}
		}
		server.stop(0);
		plain.stop(0);
		pipes.shutdownNow();
	}

	// ----- cluster API: /api/v1[/namespaces/<ns>]/<resource>[/<name>[/<sub>]] and /apis/<group>/<version>/...

	/** Kinds of the resource names the program uses. */
	private static final Map<String, String> KINDS = Map.ofEntries(Map.entry("namespaces", "Namespace"), Map.entry("projects", "Namespace"),
			Map.entry("projectrequests", "Namespace"), Map.entry("secrets", "Secret"), Map.entry("configmaps", "ConfigMap"),
			Map.entry("persistentvolumeclaims", "PersistentVolumeClaim"), Map.entry("services", "Service"), Map.entry("deployments", "Deployment"),
			Map.entry("pods", "Pod"), Map.entry("routes", "Route"), Map.entry("clusterroles", "ClusterRole"),
			Map.entry("clusterrolebindings", "ClusterRoleBinding"), Map.entry("rolebindings", "RoleBinding"), Map.entry("icp4aclusters", "ICP4ACluster"),
			Map.entry("storageclasses", "StorageClass"), Map.entry("networkpolicies", "NetworkPolicy"), Map.entry("operators", "Operator"),
			Map.entry("securitycontextconstraints", "SecurityContextConstraints"));
	private static final Set<String> CLUSTER_SCOPED = Set.of("Namespace", "ClusterRole", "ClusterRoleBinding", "StorageClass", "Operator", "SecurityContextConstraints");
	/** Kinds whose delete answers a Status (the others answer the deleted object). */
	private static final Set<String> STATUS_ON_DELETE = Set.of("Secret", "ConfigMap", "Deployment", "Route", "ClusterRoleBinding", "RoleBinding", "ICP4ACluster", "NetworkPolicy");

	/** A request path of the API: group/version, namespace (or null), resource, name and subresource (or null). */
	private static final class ApiPath {
		String apiVersion, namespace, resource, name, sub, kind;
	}

	private ApiPath apiPath(String path) {
		String[] parts = path.substring(1).split("/");
		// api/v1/... has 2 leading parts, apis/<group>/<version>/... has 3
		int first = "api".equals(parts[0]) ? 2 : 3;
		if (parts.length <= first) {
			return null;
		}
		ApiPath p = new ApiPath();
		p.apiVersion = first == 2 ? parts[1] : parts[1] + "/" + parts[2];
		if (parts.length > first + 2 && "namespaces".equals(parts[first])) {
			p.namespace = parts[first + 1];
			first += 2;
		}
		p.resource = parts[first];
		p.name = parts.length > first + 1 ? parts[first + 1] : null;
		p.sub = parts.length > first + 2 ? parts[first + 2] : null;
		p.kind = kindOf(p.resource);
		return p;
	}

	private void clusterApi(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (!("Bearer " + apiToken()).equals(auth)) {
			send(exchange, 401, status(401, "Unauthorized"));
			return;
		}
		if (PodExec.isExec(exchange)) {
			podExec.handle(exchange);
			return;
		}
		ApiPath p = apiPath(exchange.getRequestURI().getPath());
		if (p == null) {
			send(exchange, 404, status(404, "NotFound"));
			return;
		}
		String method = exchange.getRequestMethod();
		String body = body(exchange);
		Answer answer;
		try {
			answer = answer(exchange, p, method, body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = new Answer(500, status(500, "InternalError").put("message", e.toString()));
		}
		send(exchange, answer.code, answer.body);
	}

	private Answer answer(HttpExchange exchange, ApiPath p, String method, String body) {
		Answer answer;
		if ("GET".equals(method)) {
			answer = p.name == null ? list(p, exchange.getRequestURI().getQuery()) : get(p);
		} else if ("POST".equals(method) && p.name == null) {
			answer = create(p, new JSONObject(body));
		} else if ("PUT".equals(method) && p.name != null) {
			answer = replace(p, new JSONObject(body));
		} else if ("PATCH".equals(method) && p.name != null) {
			answer = patch(p, exchange.getRequestHeaders().getFirst("Content-Type"), body);
		} else if ("DELETE".equals(method) && p.name != null) {
			answer = delete(p);
		} else {
			answer = new Answer(405, status(405, "MethodNotAllowed"));
		}
		return answer;
	}

	private static final class Answer {
		final int code;
		final JSONObject body;

		Answer(int code, JSONObject body) {
			this.code = code;
			this.body = body;
		}
	}

	/**
	 * watch, fieldSelector, limit and continue are ignored: the whole list comes back at once,
	 * where Kubernetes would stream or page it.
	 */
	private synchronized Answer list(ApiPath p, String query) {
		Map<String, String> selector = new HashMap<>();
		String labelSelector = query == null ? null : form(query).get("labelSelector");
		if (labelSelector != null && !labelSelector.isEmpty()) {
			// Only key=value pairs work. Kubernetes also takes !=, in, notin and bare keys; here a
			// != pair matches nothing and a term without '=' fails the request with 500.
			for (String pair : labelSelector.split(",")) {
				selector.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.lastIndexOf('=') + 1));
			}
		}
		JSONArray items = new JSONArray();
		for (JSONObject o : select(p.kind, p.namespace)) {
			if (labelsMatch(selector, o)) {
				items.put(view(p, o));
			}
		}
		String listKind = ("projects".equals(p.resource) ? "Project" : p.kind) + "List";
		return new Answer(200, new JSONObject().put("apiVersion", p.apiVersion).put("kind", listKind).put("metadata", new JSONObject()).put("items", items));
	}

	private synchronized Answer get(ApiPath p) {
		JSONObject o = find(p.kind, p.namespace, p.name);
		return o == null ? notFound(p) : new Answer(200, view(p, o));
	}

	/** POST: a new object of the path's kind (a project request makes a namespace), with the status the cluster would give it. */
	private synchronized Answer create(ApiPath p, JSONObject o) {
		JSONObject metadata = o.optJSONObject("metadata", new JSONObject());
		o.put("metadata", metadata);
		if (!metadata.has("name") && metadata.has("generateName")) {
			metadata.put("name", metadata.getString("generateName") + suffix(5));
		}
		if (!metadata.has("name")) {
			return new Answer(422, status(422, "Invalid").put("message", "name or generateName is required"));
		}
		String name = metadata.getString("name");
		if ("projectrequests".equals(p.resource)) {
			o = new JSONObject().put("apiVersion", "v1").put("kind", "Namespace").put("metadata", new JSONObject().put("name", name));
			metadata = o.getJSONObject("metadata");
		}
		if (!CLUSTER_SCOPED.contains(p.kind)) {
			if (find("Namespace", null, p.namespace) == null) {
				return new Answer(404, status(404, "NotFound").put("message", "namespaces \"" + p.namespace + "\" not found"));
			}
			metadata.put("namespace", p.namespace);
		}
		if (find(p.kind, p.namespace, name) != null) {
			return new Answer(409, status(409, "AlreadyExists").put("message", p.resource + " \"" + name + "\" already exists")
					.put("details", new JSONObject().put("name", name).put("kind", p.resource)));
		}
		o.put("kind", p.kind);
		if (!o.has("apiVersion")) {
			o.put("apiVersion", p.apiVersion);
		}
		metadata.put("uid", UUID.randomUUID().toString()).put("creationTimestamp", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		metadata.put("resourceVersion", String.valueOf(++resourceVersion));
		admit(o);
		objects.add(o);
		if ("Deployment".equals(p.kind)) {
			for (int i = 0; i < o.getJSONObject("spec").getInt("replicas"); i++) {
				startPod(o);
			}
		}
		return new Answer(201, view(p, o));
	}

	/** PUT: the object replaced by the body; the cluster keeps its identity and (unless the status itself is put) its status. */
	private synchronized Answer replace(ApiPath p, JSONObject o) {
		JSONObject old = find(p.kind, p.namespace, p.name);
		if (old == null) {
			return notFound(p);
		}
		JSONObject metadata = o.optJSONObject("metadata", new JSONObject());
		if (!p.name.equals(metadata.optString("name", p.name))) {
			return new Answer(400, status(400, "BadRequest").put("message", "the name of the object (" + metadata.getString("name")
					+ ") does not match the name on the URL (" + p.name + ")"));
		}
		// A stale metadata.resourceVersion in the body is simply overwritten here, where
		// Kubernetes answers such a PUT with 409 Conflict.
		JSONObject oldMetadata = old.getJSONObject("metadata");
		metadata.put("name", p.name).put("uid", oldMetadata.opt("uid")).put("creationTimestamp", oldMetadata.opt("creationTimestamp"))
				.put("resourceVersion", String.valueOf(++resourceVersion));
		if (p.namespace != null) {
			metadata.put("namespace", p.namespace);
		}
		o.put("metadata", metadata).put("kind", p.kind);
		if (!o.has("apiVersion")) {
			o.put("apiVersion", old.getString("apiVersion"));
		}
		if (!"status".equals(p.sub) && old.has("status")) {
			o.put("status", old.get("status"));
		}
		admit(o);
		objects.set(objects.indexOf(old), o);
		return new Answer(200, view(p, o));
	}

	/** PATCH: a JSON patch (application/json-patch+json) or a merge patch of the object. */
	private synchronized Answer patch(ApiPath p, String contentType, String body) {
		JSONObject o = find(p.kind, p.namespace, p.name);
		if (o == null) {
			return notFound(p);
		}
		// Only add, remove and replace take effect. A test op acts like add, and move or copy,
		// which carry no value, fail with 500; Kubernetes applies all of them, and a failed test
		// fails the patch.
		if (contentType != null && contentType.startsWith("application/json-patch+json")) {
			JSONArray ops = new JSONArray(body);
			for (int i = 0; i < ops.length(); i++) {
				JSONObject op = ops.getJSONObject(i);
				String[] path = op.getString("path").substring(1).split("/");
				Object target = o;
				for (int j = 0; j < path.length - 1; j++) {
					target = target instanceof JSONArray ? ((JSONArray) target).get(Integer.parseInt(path[j])) : ((JSONObject) target).get(unescape(path[j]));
				}
				String last = unescape(path[path.length - 1]);
				String kind = op.getString("op");
				if (target instanceof JSONArray) {
					JSONArray array = (JSONArray) target;
					int index = "-".equals(last) ? array.length() : Integer.parseInt(last);
					if ("remove".equals(kind) || "replace".equals(kind)) {
						array.remove(index);
					}
					if (!"remove".equals(kind)) {
						// JSONArray.put(index, ..) overwrites the element at that index, so an add
						// into an array replaces it instead of inserting and shifting the rest as
						// JSON Patch does.
						array.put(index, op.get("value"));
					}
				} else if ("remove".equals(kind)) {
					((JSONObject) target).remove(last);
				} else {
					((JSONObject) target).put(last, op.get("value"));
				}
			}
		} else {
			// Every other content type, a strategic merge patch too, is applied as a JSON merge
			// patch, which replaces lists whole; Kubernetes' strategic merge merges some lists by
			// key.
			merge(o, new JSONObject(body));
		}
		// A patch skips admit, so a patched replica count or route host leaves the status as it
		// was; in Kubernetes the controllers would bring it up to date.
		o.getJSONObject("metadata").put("resourceVersion", String.valueOf(++resourceVersion));
		return new Answer(200, view(p, o));
	}

	private static String unescape(String pointer) {
		return pointer.replace("~1", "/").replace("~0", "~");
	}

	private static void merge(JSONObject target, JSONObject patch) {
		for (String key : patch.keySet()) {
			Object value = patch.get(key);
			if (value == JSONObject.NULL) {
				target.remove(key);
			} else if (value instanceof JSONObject && target.optJSONObject(key) != null) {
				merge(target.getJSONObject(key), (JSONObject) value);
			} else {
				target.put(key, value);
			}
		}
	}

	/**
	 * DELETE: the object is gone; a namespace takes its objects with it, a deployment its pods, and
	 * a deleted pod of a deployment is replaced by a new one.
	 */
	private synchronized Answer delete(ApiPath p) {
		JSONObject o = find(p.kind, p.namespace, p.name);
		if (o == null) {
			return notFound(p);
		}
		objects.remove(o);
		// The namespace and its objects are gone at once; Kubernetes keeps a namespace Terminating
		// until its content is removed, so a read right after the delete still finds it there.
		if ("Namespace".equals(p.kind)) {
			objects.removeIf(x -> p.name.equals(x.getJSONObject("metadata").optString("namespace", null)));
			o.put("status", new JSONObject().put("phase", "Terminating"));
		} else if ("Deployment".equals(p.kind)) {
			objects.removeIf(pod -> "Pod".equals(pod.getString("kind")) && p.namespace.equals(pod.getJSONObject("metadata").getString("namespace"))
					&& labelsMatch(matchLabels(o), pod));
		} else if ("Pod".equals(p.kind)) {
			for (JSONObject deployment : select("Deployment", p.namespace)) {
				if (labelsMatch(matchLabels(deployment), o)) {
					startPod(deployment);
				}
			}
		}
		if ("projects".equals(p.resource) || STATUS_ON_DELETE.contains(p.kind)) {
			return new Answer(200, new JSONObject().put("kind", "Status").put("apiVersion", "v1").put("metadata", new JSONObject()).put("status", "Success")
					.put("details", new JSONObject().put("name", p.name).put("kind", p.resource).put("uid", o.getJSONObject("metadata").optString("uid"))));
		}
		return new Answer(200, view(p, o));
	}

	/** What the cluster sets on an object it takes: a namespace active, a claim bound, a deployment's replicas ready, a route admitted. */
	private void admit(JSONObject o) {
		String kind = o.getString("kind");
		JSONObject spec = o.optJSONObject("spec", new JSONObject());
		if ("Namespace".equals(kind)) {
			o.put("status", new JSONObject().put("phase", "Active"));
		} else if ("Secret".equals(kind) && o.has("stringData")) {
			JSONObject data = o.optJSONObject("data", new JSONObject());
			JSONObject stringData = (JSONObject) o.remove("stringData");
			for (String key : stringData.keySet()) {
				data.put(key, Base64.getEncoder().encodeToString(stringData.getString(key).getBytes(StandardCharsets.UTF_8)));
			}
			o.put("data", data);
		} else if ("PersistentVolumeClaim".equals(kind)) {
			if (!spec.has("storageClassName")) {
				for (JSONObject storageClass : select("StorageClass", null)) {
					if ("true".equals(storageClass.getJSONObject("metadata").optJSONObject("annotations", new JSONObject())
							.optString("storageclass.kubernetes.io/is-default-class"))) {
						spec.put("storageClassName", storageClass.getJSONObject("metadata").getString("name"));
					}
				}
			}
			spec.put("volumeName", "pvc-" + o.getJSONObject("metadata").getString("uid"));
			o.put("spec", spec).put("status", new JSONObject().put("phase", "Bound").put("accessModes", spec.optJSONArray("accessModes", new JSONArray()))
					.put("capacity", spec.optJSONObject("resources", new JSONObject()).optJSONObject("requests", new JSONObject())));
		} else if ("Deployment".equals(kind)) {
			int replicas = spec.optInt("replicas", 1);
			o.put("spec", spec.put("replicas", replicas));
			o.put("status", new JSONObject().put("replicas", replicas).put("readyReplicas", replicas).put("availableReplicas", replicas).put("updatedReplicas", replicas));
		} else if ("Route".equals(kind)) {
			if (!spec.has("host")) {
				JSONObject metadata = o.getJSONObject("metadata");
				spec.put("host", metadata.getString("name") + "-" + metadata.getString("namespace") + "." + data.getString("apiHost").replaceFirst("^api\\.", "apps.")
						+ (port() == 443 ? "" : ":" + port()));
			}
			o.put("spec", spec).put("status", new JSONObject().put("ingress", new JSONArray().put(new JSONObject().put("routerName", "default")
					.put("host", spec.getString("host")).put("conditions", new JSONArray().put(new JSONObject().put("type", "Admitted").put("status", "True"))))));
		}
	}

	/** A new running pod of a deployment: its template's labels and containers, all ready. */
	private void startPod(JSONObject deployment) {
		JSONObject metadata = deployment.getJSONObject("metadata");
		JSONObject template = deployment.optJSONObject("spec", new JSONObject()).optJSONObject("template", new JSONObject());
		JSONObject labels = template.optJSONObject("metadata", new JSONObject()).optJSONObject("labels");
		if (labels == null) {
			labels = matchLabels(deployment);
		}
		JSONArray containers = template.optJSONObject("spec", new JSONObject()).optJSONArray("containers",
				new JSONArray().put(new JSONObject().put("name", metadata.getString("name"))));
		JSONArray statuses = new JSONArray();
		for (int i = 0; i < containers.length(); i++) {
			statuses.put(new JSONObject().put("name", containers.getJSONObject(i).getString("name")).put("ready", true).put("started", true).put("restartCount", 0));
		}
		objects.add(new JSONObject().put("apiVersion", "v1").put("kind", "Pod")
				.put("metadata", new JSONObject().put("name", metadata.getString("name") + "-" + suffix(10) + "-" + suffix(5)).put("namespace", metadata.getString("namespace"))
						.put("uid", UUID.randomUUID().toString()).put("labels", new JSONObject(labels.toMap())))
				.put("spec", new JSONObject().put("containers", containers))
				.put("status", new JSONObject().put("phase", "Running").put("containerStatuses", statuses)));
	}

	/** The labels that select a deployment's pods: its selector, else its own labels. */
	private static JSONObject matchLabels(JSONObject deployment) {
		JSONObject selector = deployment.optJSONObject("spec", new JSONObject()).optJSONObject("selector", new JSONObject()).optJSONObject("matchLabels");
		return selector != null ? selector : deployment.getJSONObject("metadata").optJSONObject("labels", new JSONObject());
	}

	private static boolean labelsMatch(Map<String, ?> selector, JSONObject o) {
		JSONObject labels = o.getJSONObject("metadata").optJSONObject("labels", new JSONObject());
		for (Map.Entry<String, ?> e : selector.entrySet()) {
			if (!String.valueOf(e.getValue()).equals(labels.optString(e.getKey(), null))) {
				return false;
			}
		}
		return true;
	}

	private static boolean labelsMatch(JSONObject selector, JSONObject o) {
		return !selector.isEmpty() && labelsMatch(selector.toMap(), o);
	}

	private static String suffix(int length) {
		return UUID.randomUUID().toString().replace("-", "").substring(0, length);
	}

	/** The object as the path shows it: a namespace read as a project is a Project. */
	private static JSONObject view(ApiPath p, JSONObject o) {
		if ("projects".equals(p.resource) || "projectrequests".equals(p.resource)) {
			return new JSONObject(o.toString()).put("kind", "Project").put("apiVersion", "project.openshift.io/v1");
		}
		return o;
	}

	private static Answer notFound(ApiPath p) {
		return new Answer(404, status(404, "NotFound").put("message", p.resource + " \"" + p.name + "\" not found")
				.put("details", new JSONObject().put("name", p.name).put("kind", p.resource)));
	}

	/** Kind of the objects of a resource name: "configmaps" to "ConfigMap". */
	private String kindOf(String resource) {
		if (KINDS.containsKey(resource)) {
			return KINDS.get(resource);
		}
		for (JSONObject o : objects) {
			String kind = o.getString("kind");
			if ((kind.toLowerCase() + "s").equals(resource)) {
				return kind;
			}
		}
		return resource;
	}

	JSONObject find(String kind, String namespace, String name) {
		for (JSONObject o : select(kind, namespace)) {
			if (name.equals(o.getJSONObject("metadata").getString("name"))) {
				return o;
			}
		}
		return null;
	}

	/** The cluster objects of a kind, in a namespace or (null) in all. */
	public synchronized List<JSONObject> select(String kind, String namespace) {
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
		Map<String, String> form = form(body(exchange));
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

	/** The user of the Zen token the request carries, null without one this stand-in handed out. */
	public String user(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? zenTokens.get(auth.substring(7)) : null;
	}

	/** Users who can log in: the IdP admin and the users of the deployment's LDIF. */
	public Map<String, String> users() {
		Map<String, String> users = new HashMap<>();
		for (JSONObject secret : select("Secret", null)) {
			JSONObject secretData = secret.optJSONObject("data", new JSONObject());
			if (IDP_SECRET.equals(secret.getJSONObject("metadata").getString("name"))) {
				users.put(decode(secretData.getString("admin_username")), decode(secretData.getString("admin_password")));
			}
		}
		for (Map<String, List<String>> attributes : ldifEntries()) {
			if (attributes.containsKey("userpassword")) {
				users.put(last(attributes.containsKey("uid") ? attributes.get("uid") : attributes.get("cn")), last(attributes.get("userpassword")));
			}
		}
		return users;
	}

	/** The entries of the deployment's LDIF secrets: attribute name (lower case) to its values. */
	public List<Map<String, List<String>>> ldifEntries() {
		List<Map<String, List<String>>> entries = new ArrayList<>();
		for (JSONObject secret : select("Secret", null)) {
			JSONObject secretData = secret.optJSONObject("data", new JSONObject());
			if (!secretData.has(LDIF_FIELD)) {
				continue;
			}
			for (String entry : decode(secretData.getString(LDIF_FIELD)).split("\\r?\\n\\s*\\r?\\n")) {
				Map<String, List<String>> attributes = new HashMap<>();
				for (String line : entry.split("\\r?\\n")) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						String value = line.substring(colon + 1);
						value = value.startsWith(":") ? decode(value.substring(1).trim()) : value.trim();
						attributes.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(), k -> new ArrayList<>()).add(value);
					}
				}
				entries.add(attributes);
			}
		}
		return entries;
	}

	private static String last(List<String> values) {
		return values == null ? null : values.get(values.size() - 1);
	}

	// ----- helpers of the stand-ins: reading a request and answering it

	public static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	/** The request body as text. */
	public static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The request body's JSON object, null where it is none. */
	public static JSONObject jsonBody(HttpExchange exchange) throws IOException {
		try {
			return new JSONObject(body(exchange));
		} catch (JSONException e) {
			return null;
		}
	}

	/** The fields of a form body (or query). */
	public static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** User and password of a Basic Authorization header, or null. */
	public static String[] basicAuth(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		try {
			String[] up = decode(auth.substring(6).trim()).split(":", 2);
			return up.length == 2 ? up : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Answers JSON: an object or array (or its text); no body for null. */
	public static void send(HttpExchange exchange, int code, Object json) throws IOException {
		send(exchange, code, "application/json", json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Answers the bytes as the content type; no body for none. */
	public static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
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
