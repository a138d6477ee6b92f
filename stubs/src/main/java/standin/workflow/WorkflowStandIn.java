/*
 * Stand-in for the workflow authoring server of the deployment (below /bas on the CPD route host)
 * as WorkflowManagerUtil calls it: the login that hands out the CSRF token (POST
 * /bpm/system/login), process apps with their snapshots and environment variables and the install
 * of a TWX as an import task (/ops/std/bpm/containers...), the case REST API of the design object
 * store (connection definitions, a connection definition's target object store, the solutions of
 * a connection definition, optionally of one name, a solution's status asked for by name and
 * prefix, deploy and deployment status under /CaseManager/CASEREST/v1) and the BPM
 * groups with their members (/rest/bpm/wle/v1/groups, /rest/bpm/wle/v1/group/<name>, members
 * changed by POST with the method override header PUT). Not the real server: its state is in
 * memory, seeded from the "workflow" section of the cluster stand-in's data file (design object
 * store, connection definition, target object store, groups).
 *
 * An installed TWX is also a project of the studio stand-in with that snapshot (the studio shows
 * the workflow server's projects); a project of type "solution" whose package has an object of
 * type "caseSolution" gives a case solution of the design object store, for the server's version.
 * A project deleted in the studio is no longer installed. Requests need the platform token;
 * changes need the CSRF token of a login.
 */
package standin.workflow;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.studio.Requests;
import standin.studio.StudioStandIn;
import standin.studio.Twx;

public class WorkflowStandIn implements ClusterStandIn.Component {

	private static final String PREFIX = "/bas";

	private ClusterStandIn cluster;
	private JSONObject data;
	private final Set<String> csrfTokens = ConcurrentHashMap.newKeySet();
	/** Installed process apps by acronym: the archive of each snapshot, by snapshot acronym. */
	public final Map<String, Map<String, Twx>> processApps = new ConcurrentHashMap<>();
	/** Import tasks by id. */
	private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
	/** Case solutions of the design object store by name: SolutionName, SolutionPrefix, ... */
	public final Map<String, JSONObject> solutions = new ConcurrentHashMap<>();
	/** BPM groups by name: groupID, groupName, displayName, description, members. */
	public final Map<String, JSONObject> groups = new LinkedHashMap<>();

	/** The workflow stand-in of a cluster stand-in. */
	public static WorkflowStandIn of(ClusterStandIn cluster) {
		return cluster.component(WorkflowStandIn.class);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		this.data = cluster.data().optJSONObject("workflow", new JSONObject());
		JSONArray seed = data.optJSONArray("groups", new JSONArray());
		for (int i = 0; i < seed.length(); i++) {
			JSONObject g = new JSONObject(seed.getJSONObject(i).toString());
			groups.put(g.getString("groupName"), g);
		}
		// a project deleted in the studio is no longer installed (the studio stand-in joins first)
		StudioStandIn studio = StudioStandIn.of(cluster);
		if (studio != null) {
			studio.deleteListeners.add(p -> {
				if (processApps.remove(p.name) != null) {
					solutions.values().removeIf(s -> s.getString("SolutionPrefix").equals(p.name));
				}
			});
		}
		for (String path : new String[] { "/bpm/system/login", "/ops/std/bpm/containers", "/CaseManager/CASEREST/v1/", "/rest/bpm/wle/v1/groups", "/rest/bpm/wle/v1/group/" }) {
			cluster.addHandler(PREFIX + path, this::handle);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!cluster.isLoggedIn(exchange)) {
				return;
			}
			List<String> seg = Requests.segments(exchange, PREFIX);
			String path = String.join("/", seg);
			String method = exchange.getRequestMethod();
			if ("POST".equals(method) && path.equals("bpm/system/login")) {
				String token = UUID.randomUUID().toString();
				csrfTokens.add(token);
				Requests.send(exchange, 201, new JSONObject().put("csrf_token", token).put("user_name", cluster.user(exchange)));
			} else if (path.startsWith("ops/std/bpm/containers")) {
				containers(exchange, method, seg);
			} else if (path.startsWith("CaseManager/CASEREST/v1/")) {
				caseRest(exchange, method, seg.subList(3, seg.size()));
			} else if (path.startsWith("rest/bpm/wle/v1/group")) {
				groups(exchange, method, seg.subList(4, seg.size()));
			} else {
				Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Requests.send(exchange, 500, Requests.message(e.toString()));
		}
	}

	/** True for a request with the CSRF token of a login; else answers 403. */
	private boolean csrf(HttpExchange exchange) throws IOException {
		String token = exchange.getRequestHeaders().getFirst("BPMCSRFToken");
		if (token == null || !csrfTokens.contains(token)) {
			Requests.send(exchange, 403, Requests.message("Missing or invalid CSRF token"));
			return false;
		}
		return true;
	}

	// ----- process apps

	private void containers(HttpExchange exchange, String method, List<String> seg) throws IOException {
		// seg: ops std bpm containers ...
		List<String> rest = seg.subList(4, seg.size());
		if ("POST".equals(method) && rest.size() == 1 && "import".equals(rest.get(0))) {
			if (csrf(exchange)) {
				install(exchange);
			}
		} else if ("GET".equals(method) && rest.size() == 3 && "import".equals(rest.get(0)) && "tasks".equals(rest.get(1)) && tasks.containsKey(rest.get(2))) {
			Requests.send(exchange, 200, tasks.get(rest.get(2)));
		} else if ("GET".equals(method) && rest.size() == 2 && "versions".equals(rest.get(1))) {
			Map<String, Twx> app = processApps.get(rest.get(0));
			if (app == null) {
				Requests.send(exchange, 404, Requests.message("Process app '" + rest.get(0) + "' not found"));
				return;
			}
			JSONArray versions = new JSONArray();
			app.values().forEach(t -> versions.put(new JSONObject().put("acronym", t.snapshotAcronym).put("name", t.snapshotName)));
			Requests.send(exchange, 200, new JSONObject().put("container", rest.get(0)).put("versions", versions));
		} else if ("GET".equals(method) && rest.size() == 4 && "versions".equals(rest.get(1)) && "env_vars".equals(rest.get(3))) {
			Map<String, Twx> app = processApps.get(rest.get(0));
			Twx twx = app != null ? app.get(rest.get(2)) : null;
			if (twx == null) {
				Requests.send(exchange, 404, Requests.message("Snapshot '" + rest.get(2) + "' of process app '" + rest.get(0) + "' not found"));
				return;
			}
			JSONArray vars = new JSONArray();
			twx.envVars.forEach((k, v) -> vars.put(new JSONObject().put("name", k).put("value", v != null ? v : JSONObject.NULL).put("container", twx.acronym)));
			Requests.send(exchange, 200, new JSONObject().put("env_vars", vars));
		} else {
			Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
		}
	}

	/** The import completes at once; its task stays readable. */
	private void install(HttpExchange exchange) throws IOException {
		byte[] file = Twx.filePart(exchange, "import_file");
		String id = UUID.randomUUID().toString();
		JSONObject task = new JSONObject().put("id", id).put("url", "/ops/std/bpm/containers/import/tasks/" + id);
		try {
			Twx twx = Twx.read(file != null ? file : new byte[0]);
			StudioStandIn.of(cluster).workflow.installTwx(twx, cluster.user(exchange));
			processApps.computeIfAbsent(twx.acronym, a -> new LinkedHashMap<>()).put(twx.snapshotAcronym, twx);
			if ("solution".equals(twx.type) && twx.objects("caseSolution").length() > 0) {
				solutions.put(twx.name, new JSONObject().put("SolutionName", twx.name).put("SolutionPrefix", twx.acronym)
						.put("SolutionVersion", version()).put("Committed", true).put("Synchronized", false).put("DeploymentStatus", "NotDeployed"));
			}
			task.put("state", "success").put("result", "Installed snapshot '" + twx.snapshotAcronym + "' of process app '" + twx.acronym + "'");
		} catch (IllegalArgumentException | IllegalStateException e) {
			task.put("state", "failure").put("result", e.getMessage());
		}
		tasks.put(id, task);
		Requests.send(exchange, 202, task);
	}

	/** The software version of the deployment (its ICP4ACluster's appVersion). */
	private String version() {
		for (JSONObject c : cluster.select("ICP4ACluster", null)) {
			return c.getJSONObject("spec").optString("appVersion");
		}
		return "";
	}

	// ----- case REST API

	private void caseRest(HttpExchange exchange, String method, List<String> seg) throws IOException {
		Map<String, String> q = Requests.query(exchange);
		String dos = data.optString("designObjectStore");
		if (!dos.equals(q.get("dos"))) {
			Requests.send(exchange, 404, Requests.message("Design object store '" + q.get("dos") + "' not found"));
			return;
		}
		String connection = data.optString("connectionDefinition");
		if ("GET".equals(method) && seg.size() == 1 && "connectiondefinitions".equals(seg.get(0))) {
			Requests.send(exchange, 200, new JSONObject().put("ConnectionDefinitions", new JSONArray().put(new JSONObject()
					.put("ConnectionDefinitionName", connection).put("ConnectionDefinitionId", "{" + UUID.nameUUIDFromBytes(connection.getBytes()) + "}")
					.put("IntegrationType", "BPM").put("Description", "Connection of the design object store"))));
		} else if ("GET".equals(method) && seg.size() == 2 && "connectiondefinitions".equals(seg.get(0))) {
			if (!connection.equals(seg.get(1))) {
				Requests.send(exchange, 404, Requests.message("Connection definition '" + seg.get(1) + "' not found"));
			} else {
				Requests.send(exchange, 200, new JSONObject().put("ConnectionDefinitionName", connection).put("IntegrationType", "BPM")
						.put("TargetObjectStoreName", data.optString("targetObjectStore")));
			}
		} else if ("GET".equals(method) && seg.size() == 1 && "solutions".equals(seg.get(0))) {
			if (!connection.equals(q.get("connectionDefinition"))) {
				Requests.send(exchange, 404, Requests.message("Connection definition '" + q.get("connectionDefinition") + "' not found"));
				return;
			}
			JSONArray result = new JSONArray();
			solutions.values().stream().filter(s -> !q.containsKey("solutionName") || s.getString("SolutionName").equals(q.get("solutionName"))).forEach(result::put);
			Requests.send(exchange, 200, new JSONObject().put("Solutions", result));
		} else if (seg.size() == 3 && "solutions".equals(seg.get(0))) {
			JSONObject solution = solutions.get(seg.get(1));
			if (solution == null || ("status".equals(seg.get(2)) && !solution.getString("SolutionPrefix").equals(q.get("prefix")))) {
				Requests.send(exchange, 404, Requests.message("Solution '" + seg.get(1) + "' not found"));
			} else if ("GET".equals(method) && "status".equals(seg.get(2))) {
				Requests.send(exchange, 200, new JSONObject().put("Committed", solution.getBoolean("Committed")).put("Synchronized", solution.getBoolean("Synchronized"))
						.put("DeploymentStatus", solution.getString("DeploymentStatus")));
			} else if ("POST".equals(method) && "deploy".equals(seg.get(2))) {
				if (!csrf(exchange)) {
					return;
				}
				JSONObject body = Requests.json(exchange);
				if (!connection.equals(body.optString("ConnectionDefinitionName")) || !data.optString("targetObjectStore").equals(body.optString("TargetObjectStoreName"))) {
					Requests.send(exchange, 400, Requests.message("Unknown connection definition or target object store"));
					return;
				}
				solution.put("DeploymentStatus", "Completed").put("Synchronized", true).put("TargetObjectStoreName", body.getString("TargetObjectStoreName"));
				Requests.send(exchange, 202, new JSONObject().put("Status", "InProgress"));
			} else if ("GET".equals(method) && "deploymentstatus".equals(seg.get(2))) {
				Requests.send(exchange, 200, new JSONObject().put("Status", solution.getString("DeploymentStatus")).put("Synchronized", solution.getBoolean("Synchronized")));
			} else {
				Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
			}
		} else {
			Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
		}
	}

	// ----- BPM groups

	private synchronized void groups(HttpExchange exchange, String method, List<String> seg) throws IOException {
		Map<String, String> q = Requests.query(exchange);
		boolean members = "members".equals(q.get("parts")) || "all".equals(q.get("parts"));
		if ("GET".equals(method) && seg.size() == 1 && "groups".equals(seg.get(0))) {
			JSONArray result = new JSONArray();
			groups.values().forEach(g -> result.put(view(g, members)));
			Requests.send(exchange, 200, new JSONObject().put("status", "200").put("data", new JSONObject().put("groups", result)));
			return;
		}
		if (seg.size() != 2 || !"group".equals(seg.get(0))) {
			Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
			return;
		}
		JSONObject group = groups.get(seg.get(1));
		if (group == null) {
			Requests.send(exchange, 404, notFound(seg.get(1)));
		} else if ("GET".equals(method)) {
			Requests.send(exchange, 200, new JSONObject().put("status", "200").put("data", view(group, members)));
		} else if ("POST".equals(method) && "PUT".equals(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
			if (!csrf(exchange)) {
				return;
			}
			String member = q.containsKey("user") ? q.get("user") : q.get("group");
			boolean known = q.containsKey("user") ? cluster.users().containsKey(member) : groups.containsKey(member) && !member.equals(group.getString("groupName"));
			if (member == null || !known) {
				Requests.send(exchange, 404, notFound(member));
				return;
			}
			List<Object> list = group.getJSONArray("members").toList();
			if ("addMember".equals(q.get("action")) && !list.contains(member)) {
				group.getJSONArray("members").put(member);
			} else if ("removeMember".equals(q.get("action")) && list.contains(member)) {
				group.getJSONArray("members").remove(list.indexOf(member));
			} else if (!"addMember".equals(q.get("action")) && !"removeMember".equals(q.get("action"))) {
				Requests.send(exchange, 400, Requests.message("Unknown action '" + q.get("action") + "'"));
				return;
			}
			Requests.send(exchange, 200, new JSONObject().put("status", "200").put("data", view(group, members)));
		} else {
			Requests.send(exchange, 405, Requests.message("Method not allowed"));
		}
	}

	private static JSONObject view(JSONObject group, boolean members) {
		JSONObject result = new JSONObject(group.toString());
		if (!members) {
			result.remove("members");
		}
		return result;
	}

	private static JSONObject notFound(String name) {
		return new JSONObject().put("status", "404").put("Data", new JSONObject().put("errorNumber", "CWTBG0006E")
				.put("errorMessage", "CWTBG0006E: The user or group '" + name + "' does not exist."));
	}

	/** The members of a group, or null for an unknown group. */
	public synchronized List<String> members(String group) {
		JSONObject g = groups.get(group);
		if (g == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		g.getJSONArray("members").forEach(m -> result.add(String.valueOf(m)));
		return result;
	}
}
