/*
 * Stand-in for the workflow authoring server of the deployment (below /bas on the platform route of
 * a Starter deployment), as WorkflowManagerUtil calls it: the login that hands out the CSRF token
 * (/bpm/system/login), process apps (/ops/std/bpm/containers: versions, environment variables,
 * import of a TWX as an asynchronous task with its status), case solutions of a design object store
 * (/CaseManager/CASEREST/v1: connection definitions, solutions with their status, deployment and
 * deployment status) and the server's groups with their members (/rest/bpm/wle/v1/groups, group).
 *
 * A TWX is the ZIP the program's TWXFileHandler reads: META-INF/package.xml names the project,
 * snapshot and objects, the object "Environment Variables" holds the environment variables with
 * their default values; an installed snapshot reports a variable without a value as JSON null. A
 * project of type "solution" brings a case solution of the same name (prefix: its short name) into
 * the design object store; its status is asked for by name and prefix, the solutions are listed
 * for a connection definition. Not the real server: state in memory, seeded from the "workflow" section
 * of the cluster data (design object store, connection definitions, groups). Requests need the
 * platform token of the cluster stand-in; changes need the CSRF token of a login.
 */
package standin.workflow;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.cluster.ClusterStandIn;

public class WorkflowAuthoringStandIn implements ClusterStandIn.Component {

	public static final String PREFIX = "/bas";

	private static final Map<ClusterStandIn, WorkflowAuthoringStandIn> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

	private ClusterStandIn cluster;
	private JSONObject data;
	private final Set<String> csrfTokens = ConcurrentHashMap.newKeySet();
	/** Installed process apps by acronym: name, versions (acronym, name, env_vars). */
	private final Map<String, JSONObject> containers = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> importTasks = new ConcurrentHashMap<>();
	/** Case solutions by name. */
	private final Map<String, JSONObject> solutions = new ConcurrentHashMap<>();
	/** Groups by name. */
	private final Map<String, JSONObject> groups = Collections.synchronizedMap(new LinkedHashMap<>());

	/** The workflow authoring stand-in that joined the cluster stand-in. */
	public static WorkflowAuthoringStandIn of(ClusterStandIn cluster) {
		return INSTANCES.get(cluster);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		INSTANCES.put(cluster, this);
		this.cluster = cluster;
		this.data = cluster.data().optJSONObject("workflow", new JSONObject());
		JSONArray seeded = data.optJSONArray("groups", new JSONArray());
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject group = new JSONObject(seeded.getJSONObject(i).toString());
			groups.put(group.getString("groupName"), group);
		}
		cluster.addHandler(PREFIX + "/bpm/system/login", this::login);
		cluster.addHandler(PREFIX + "/ops/std/bpm/containers", this::containers);
		cluster.addHandler(PREFIX + "/CaseManager/CASEREST/v1/", this::cases);
		cluster.addHandler(PREFIX + "/rest/bpm/wle/v1/", this::groups);
	}

	/** The installed process app with that acronym, or null. */
	public JSONObject container(String acronym) {
		return containers.get(acronym);
	}

	/** The case solution of that name, or null. */
	public JSONObject solution(String name) {
		return solutions.get(name);
	}

	/** The group of that name, or null. */
	public JSONObject group(String name) {
		return groups.get(name);
	}

	// ----- login

	private void login(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String token = UUID.randomUUID().toString();
		csrfTokens.add(token);
		send(exchange, 201, new JSONObject().put("csrf_token", token).put("expiration", 7200));
	}

	private boolean hasCsrfToken(HttpExchange exchange) throws IOException {
		if (!csrfTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("BPMCSRFToken")))) {
			send(exchange, 403, error("CWTBG0403E", "The request has no valid CSRF token."));
			return false;
		}
		return true;
	}

	// ----- process apps

	private void containers(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String[] seg = exchange.getRequestURI().getPath().substring((PREFIX + "/ops/std/bpm/containers").length()).split("/");
		String method = exchange.getRequestMethod();
		if (seg.length == 2 && "import".equals(seg[1]) && "POST".equals(method)) {
			if (hasCsrfToken(exchange)) {
				importTWX(exchange);
			}
		} else if (seg.length == 4 && "import".equals(seg[1]) && "tasks".equals(seg[2]) && importTasks.containsKey(seg[3])) {
			send(exchange, 200, importTasks.get(seg[3]));
		} else if (seg.length >= 3 && "versions".equals(seg[2]) && "GET".equals(method)) {
			JSONObject container = containers.get(decode(seg[1]));
			if (container == null) {
				send(exchange, 404, error("CWTBG0404E", "The process app " + decode(seg[1]) + " does not exist."));
			} else if (seg.length == 3) {
				JSONArray versions = new JSONArray();
				for (Object v : container.getJSONArray("versions")) {
					versions.put(new JSONObject().put("acronym", ((JSONObject) v).getString("acronym")).put("name", ((JSONObject) v).getString("name")));
				}
				send(exchange, 200, new JSONObject().put("container", container.getString("acronym")).put("versions", versions));
			} else if (seg.length == 5 && "env_vars".equals(seg[4])) {
				JSONObject version = version(container, decode(seg[3]));
				if (version == null) {
					send(exchange, 404, error("CWTBG0404E", "The snapshot " + decode(seg[3]) + " does not exist."));
				} else {
					send(exchange, 200, new JSONObject().put("env_vars", version.getJSONArray("env_vars")));
				}
			} else {
				send(exchange, 404, error("CWTBG0404E", "Not found"));
			}
		} else {
			send(exchange, 404, error("CWTBG0404E", "Not found"));
		}
	}

	private static JSONObject version(JSONObject container, String snapshot) {
		for (Object v : container.getJSONArray("versions")) {
			if (snapshot.equals(((JSONObject) v).getString("acronym")) || snapshot.equals(((JSONObject) v).getString("name"))) {
				return (JSONObject) v;
			}
		}
		return null;
	}

	/** Installs the TWX of the multipart part "import_file"; the task is complete at once. */
	private void importTWX(HttpExchange exchange) throws IOException {
		Map<String, byte[]> zip = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(filePart(exchange)))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				zip.put(entry.getName(), in.readAllBytes());
			}
		}
		String taskId = UUID.randomUUID().toString();
		JSONObject task = new JSONObject().put("id", taskId).put("url", "/ops/std/bpm/containers/import/tasks/" + taskId)
				.put("last_modified", java.time.Instant.now().toString());
		try {
			Document pkg = parse(zip.get("META-INF/package.xml"));
			Element project = (Element) pkg.getElementsByTagName("project").item(0);
			Element snapshot = (Element) pkg.getElementsByTagName("snapshot").item(0);
			String acronym = project.getAttribute("shortName");
			JSONArray envVars = new JSONArray();
			NodeList objects = pkg.getElementsByTagName("object");
			for (int i = 0; i < objects.getLength(); i++) {
				Element object = (Element) objects.item(i);
				if ("environmentVariableSet".equals(object.getAttribute("type"))) {
					NodeList vars = parse(zip.get("objects/" + object.getAttribute("id") + ".xml")).getElementsByTagName("envVar");
					for (int j = 0; j < vars.getLength(); j++) {
						Element var = (Element) vars.item(j);
						NodeList value = var.getElementsByTagName("defaultValue");
						String text = value.getLength() > 0 ? value.item(0).getTextContent() : "";
						envVars.put(new JSONObject().put("name", var.getAttribute("name")).put("container", acronym)
								.put("value", text.isEmpty() ? JSONObject.NULL : text));
					}
				}
			}
			JSONObject container = containers.computeIfAbsent(acronym, a -> new JSONObject().put("acronym", a).put("versions", new JSONArray()));
			container.put("name", project.getAttribute("name"));
			if (version(container, snapshot.getAttribute("acronym")) != null) {
				throw new IllegalStateException("The snapshot " + snapshot.getAttribute("name") + " of " + acronym + " is installed already.");
			}
			container.getJSONArray("versions").put(new JSONObject().put("acronym", snapshot.getAttribute("acronym")).put("name", snapshot.getAttribute("name"))
					.put("env_vars", envVars));
			if ("solution".equals(project.getAttribute("type"))) {
				solutions.computeIfAbsent(project.getAttribute("name"), name -> new JSONObject().put("SolutionName", name)
						.put("SolutionPrefix", acronym).put("SolutionVersion", data.optString("solutionVersion", "23.0.2"))
						.put("DesignObjectStore", data.optString("designObjectStore")).put("Committed", true).put("Synchronized", false)
						.put("DeploymentStatus", "NotDeployed").put("ReadOnly", false).put("AllowDelete", true).put("CreatedBy", cluster.user(exchange)));
			}
			task.put("state", "success").put("result", new JSONObject().put("container", acronym).put("version", snapshot.getAttribute("acronym")).toString());
		} catch (Exception e) {
			task.put("state", "failure").put("result", String.valueOf(e.getMessage()));
		}
		importTasks.put(taskId, task);
		send(exchange, 202, task);
	}

	// ----- case solutions

	private void cases(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String[] seg = exchange.getRequestURI().getPath().substring((PREFIX + "/CaseManager/CASEREST/v1/").length()).split("/");
		Map<String, String> query = query(exchange);
		if (!data.optString("designObjectStore").equals(query.get("dos"))) {
			send(exchange, 404, error("CASE0404E", "The design object store " + query.get("dos") + " does not exist."));
			return;
		}
		JSONArray definitions = data.optJSONArray("connectionDefinitions", new JSONArray());
		if ("connectiondefinitions".equals(seg[0]) && seg.length == 1) {
			JSONArray list = new JSONArray();
			for (Object d : definitions) {
				JSONObject definition = new JSONObject(d.toString());
				definition.remove("TargetObjectStoreName");
				list.put(definition);
			}
			send(exchange, 200, new JSONObject().put("ConnectionDefinitions", list));
		} else if ("connectiondefinitions".equals(seg[0]) && seg.length == 2) {
			for (Object d : definitions) {
				if (decode(seg[1]).equals(((JSONObject) d).getString("ConnectionDefinitionName"))) {
					send(exchange, 200, (JSONObject) d);
					return;
				}
			}
			send(exchange, 404, error("CASE0404E", "The connection definition " + decode(seg[1]) + " does not exist."));
		} else if ("solutions".equals(seg[0]) && seg.length == 1) {
			if (definition(definitions, query.get("ConnectionDefinitionName")) == null) {
				send(exchange, 400, error("CASE0400E", "The solutions are listed for a connection definition; " + query.get("ConnectionDefinitionName") + " is none."));
				return;
			}
			JSONArray list = new JSONArray();
			for (JSONObject solution : solutions.values()) {
				if (!query.containsKey("SolutionName") || solution.getString("SolutionName").equals(query.get("SolutionName"))) {
					list.put(solution);
				}
			}
			send(exchange, 200, new JSONObject().put("Solutions", list));
		} else if ("solutions".equals(seg[0]) && seg.length == 3) {
			JSONObject solution = solutions.get(decode(seg[1]));
			if (solution == null || ("status".equals(seg[2]) && !solution.getString("SolutionPrefix").equals(query.get("SolutionPrefix")))) {
				send(exchange, 404, error("CASE0404E", "The solution " + decode(seg[1]) + " does not exist."));
			} else if ("status".equals(seg[2])) {
				send(exchange, 200, new JSONObject().put("Committed", solution.getBoolean("Committed")).put("Synchronized", solution.getBoolean("Synchronized"))
						.put("DeploymentStatus", solution.getString("DeploymentStatus")));
			} else if ("deploy".equals(seg[2]) && "POST".equals(exchange.getRequestMethod()) && hasCsrfToken(exchange)) {
				JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject definition = definition(definitions, body.optString("ConnectionDefinitionName"));
				if (definition == null || !definition.getString("TargetObjectStoreName").equals(body.optString("TargetObjectStoreName"))) {
					send(exchange, 400, error("CASE0400E", "No connection definition " + body.optString("ConnectionDefinitionName") + " to " + body.optString("TargetObjectStoreName")));
					return;
				}
				solution.put("DeploymentStatus", "Completed").put("Synchronized", true).put("TargetObjectStoreName", body.getString("TargetObjectStoreName"));
				send(exchange, 202, new JSONObject().put("Status", "InProgress"));
			} else if ("deploymentstatus".equals(seg[2])) {
				send(exchange, 200, new JSONObject().put("Status", solution.getString("DeploymentStatus")).put("Synchronized", solution.getBoolean("Synchronized")));
			} else if (!"deploy".equals(seg[2])) {
				send(exchange, 404, error("CASE0404E", "Not found"));
			}
		} else {
			send(exchange, 404, error("CASE0404E", "Not found"));
		}
	}

	private static JSONObject definition(JSONArray definitions, String name) {
		for (Object d : definitions) {
			if (((JSONObject) d).getString("ConnectionDefinitionName").equals(name)) {
				return (JSONObject) d;
			}
		}
		return null;
	}

	// ----- groups

	private void groups(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String path = exchange.getRequestURI().getPath().substring((PREFIX + "/rest/bpm/wle/v1/").length());
		Map<String, String> query = query(exchange);
		boolean members = "all".equals(query.get("parts")) || "members".equals(query.get("parts"));
		if ("groups".equals(path)) {
			JSONArray list = new JSONArray();
			synchronized (groups) {
				groups.values().forEach(g -> list.put(view(g, members)));
			}
			send(exchange, 200, new JSONObject().put("status", "200").put("data", new JSONObject().put("groups", list)));
			return;
		}
		if (!path.startsWith("group/")) {
			send(exchange, 404, error("CWTBG0404E", "Not found"));
			return;
		}
		String name = decode(path.substring(6));
		JSONObject group = groups.get(name);
		if (group == null) {
			send(exchange, 404, new JSONObject().put("status", "error").put("Data", new JSONObject().put("errorNumber", "CWTBG0006E")
					.put("errorMessage", "CWTBG0006E: The group " + name + " does not exist.")));
			return;
		}
		if ("POST".equals(exchange.getRequestMethod()) && "PUT".equals(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
			if (!hasCsrfToken(exchange)) {
				return;
			}
			String member = query.containsKey("group") ? query.get("group") : query.get("user");
			boolean known = query.containsKey("group") ? groups.containsKey(member) : cluster.users().containsKey(member);
			if (!known) {
				send(exchange, 404, new JSONObject().put("status", "error").put("Data", new JSONObject().put("errorNumber", "CWTBG0006E")
						.put("errorMessage", "CWTBG0006E: The " + (query.containsKey("group") ? "group " : "user ") + member + " does not exist.")));
				return;
			}
			JSONArray list = group.getJSONArray("members");
			int index = -1;
			for (int i = 0; i < list.length(); i++) {
				index = member.equals(list.getString(i)) ? i : index;
			}
			if ("addMember".equals(query.get("action")) && index < 0) {
				list.put(member);
			} else if ("removeMember".equals(query.get("action")) && index >= 0) {
				list.remove(index);
			}
		}
		send(exchange, 200, new JSONObject().put("status", "200").put("data", view(group, members)));
	}

	private static JSONObject view(JSONObject group, boolean members) {
		JSONObject view = new JSONObject(group.toString());
		if (!members) {
			view.remove("members");
		}
		return view;
	}

	// ----- helpers

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The content of the first file part of a multipart/form-data body. */
	private static byte[] filePart(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n", body.indexOf("filename=")) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		return body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return query;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static JSONObject error(String number, String message) {
		return new JSONObject().put("errorNumber", number).put("errorMessage", message);
	}

	private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
