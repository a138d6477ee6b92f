/*
 * Stand-in for the insights part of a deployment as BAIManagerUtil calls it: the dashboards and
 * goals REST API under /bai-bpc on the platform (CPD) host, and the search indices on their own
 * route. Not the real servers: dashboards, goals and the indices' documents are kept in memory;
 * the indices (name and aliases) are those of the data file's "bai.indices" section and start
 * empty, and the search admin is the user of the secret "bai.searchSecret" (keys username,
 * password).
 *
 * Dashboards and goals (platform token of a logged-in user; 401 otherwise):
 *   GET    /bai-bpc/rest/v1/dashboards                  the dashboards (without visualizations)
 *   GET    /bai-bpc/rest/v1/dashboards/{id}             the full dashboard; 404 unknown
 *   POST   /bai-bpc/rest/v1/dashboards/import?keepId=b  an exported dashboard: 201, private to the
 *                                                       importer, with the export's id when keepId
 *                                                       (409 when that id is taken) or a new one
 *   PUT    /bai-bpc/rest/v1/dashboards/{id}             replaces it: 200; 404 unknown, 400 when it
 *                                                       refers to a goal that isn't there
 *   DELETE /bai-bpc/rest/v1/dashboards/{id}             204; 404 unknown
 *   GET    /bai-bpc/rest/v1/goals                       the goals, each with the dashboard that uses it
 *   POST   /bai-bpc/rest/v1/goals                       201; 400 without name, priority or color,
 *                                                       409 for a name that is taken
 *   DELETE /bai-bpc/rest/v1/goals/{id}                  204; 404 unknown, 409 while a dashboard uses it
 * Search indices (Basic auth of the search admin; 401 otherwise):
 *   GET  /_alias                                  {index: {"aliases": {alias: {}}}}
 *   GET  /{index}/_count                          {"count": n}
 *   GET  /{index}/_doc/{id}                       {"found": true, "_source": ..}; 404 {"found": false}
 *   POST /{index}/_delete_by_query                deletes every document: {"deleted": n, "failures": []}
 *   POST /_bulk                                   newline delimited index/create/delete actions; an
 *                                                 item for an index that isn't there fails with 404
 *   an index that isn't there: 404 index_not_found_exception
 */
package standin.bai;

import static standin.cluster.ClusterStandIn.decode;
import static standin.cluster.ClusterStandIn.jsonBody;
import static standin.cluster.ClusterStandIn.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class BaiStandIn implements ClusterStandIn.Component {

	private static final String BPC = "/bai-bpc/rest/v1/";

	private ClusterStandIn cluster;
	private String searchSecret;
	private final Map<String, JSONObject> dashboards = new LinkedHashMap<>();
	private final Map<String, JSONObject> goals = new LinkedHashMap<>();
	/** Index name to its aliases and its documents by id. */
	private final Map<String, JSONArray> aliases = new LinkedHashMap<>();
	private final Map<String, Map<String, JSONObject>> documents = new LinkedHashMap<>();

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		JSONObject bai = cluster.data().optJSONObject("bai", new JSONObject());
		searchSecret = bai.optString("searchSecret", null);
		JSONArray indices = bai.optJSONArray("indices", new JSONArray());
		for (int i = 0; i < indices.length(); i++) {
			String name = indices.getJSONObject(i).getString("name");
			aliases.put(name, indices.getJSONObject(i).optJSONArray("aliases", new JSONArray()));
			documents.put(name, new LinkedHashMap<>());
			cluster.addHandler("/" + name + "/", this::index);
		}
		cluster.addHandler("/bai-bpc/", this::bpc);
		cluster.addHandler("/_alias", this::alias);
		cluster.addHandler("/_bulk", this::bulk);
	}

	/** The dashboards by id (for tests that look at the state). */
	public Map<String, JSONObject> dashboards() {
		return dashboards;
	}

	/** The goals by id. */
	public Map<String, JSONObject> goals() {
		return goals;
	}

	/** The documents of an index by id, or null for an index that isn't there. */
	public Map<String, JSONObject> documents(String index) {
		return documents.get(index);
	}

	// ----- dashboards and goals

	private synchronized void bpc(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.startsWith(BPC) ? path.substring(BPC.length()).split("/") : new String[] { "" };
		String id = parts.length > 1 ? parts[1] : null;
		if ("dashboards".equals(parts[0])) {
			if (id == null && "GET".equals(method)) {
				JSONArray list = new JSONArray();
				for (JSONObject dashboard : dashboards.values()) {
					JSONObject summary = new JSONObject(dashboard.toMap());
					summary.remove("visualizations");
					summary.remove("goalsLayout");
					list.put(summary);
				}
				send(exchange, 200, list.toString());
			} else if ("import".equals(id) && "POST".equals(method)) {
				JSONObject export = jsonBody(exchange);
				if (export == null || export.optString("name").isEmpty()) {
					send(exchange, 400, error(400, "The export is no dashboard"));
					return;
				}
				boolean keepId = String.valueOf(exchange.getRequestURI().getQuery()).contains("keepId=true");
				String newId = keepId && export.has("id") ? export.getString("id") : UUID.randomUUID().toString();
				if (dashboards.containsKey(newId)) {
					send(exchange, 409, error(409, "Dashboard '" + newId + "' exists already"));
					return;
				}
				String now = Instant.now().toString();
				export.put("id", newId).put("type", "ONLY_ME").put("creation", now).put("lastUpdate", now);
				dashboards.put(newId, export);
				send(exchange, 201, export.toString());
			} else if (id == null || !dashboards.containsKey(id)) {
				send(exchange, 404, error(404, "Dashboard '" + id + "' not found"));
			} else if ("GET".equals(method)) {
				send(exchange, 200, dashboards.get(id).toString());
			} else if ("PUT".equals(method)) {
				JSONObject dashboard = jsonBody(exchange);
				String missing = dashboard == null ? "" : missingGoal(dashboard);
				if (missing != null) {
					send(exchange, 400, error(400, dashboard == null ? "The body is no dashboard" : "Goal '" + missing + "' not found"));
					return;
				}
				dashboard.put("id", id).put("creation", dashboards.get(id).optString("creation")).put("lastUpdate", Instant.now().toString());
				dashboards.put(id, dashboard);
				send(exchange, 200, dashboard.toString());
			} else if ("DELETE".equals(method)) {
				dashboards.remove(id);
				send(exchange, 204, null);
			} else {
				send(exchange, 405, error(405, "Method not allowed"));
			}
		} else if ("goals".equals(parts[0])) {
			if (id == null && "GET".equals(method)) {
				JSONArray list = new JSONArray();
				for (JSONObject goal : goals.values()) {
					JSONObject listed = new JSONObject(goal.toMap());
					JSONObject user = user(goal.getString("id"));
					if (user != null) {
						listed.put("dashboardId", user.getString("id")).put("displayableDashboardName", user.getString("name"));
					}
					list.put(listed);
				}
				send(exchange, 200, list.toString());
			} else if (id == null && "POST".equals(method)) {
				JSONObject goal = jsonBody(exchange);
				if (goal == null || goal.optString("name").isEmpty() || goal.optString("priority").isEmpty() || goal.optString("color").isEmpty()) {
					send(exchange, 400, error(400, "A goal needs name, priority and color"));
					return;
				}
				for (JSONObject other : goals.values()) {
					if (other.getString("name").equals(goal.getString("name"))) {
						send(exchange, 409, error(409, "Goal '" + goal.getString("name") + "' exists already"));
						return;
					}
				}
				String now = Instant.now().toString();
				goal.put("id", UUID.randomUUID().toString()).put("creation", now).put("lastUpdate", now);
				goals.put(goal.getString("id"), goal);
				send(exchange, 201, goal.toString());
			} else if (id == null || !goals.containsKey(id)) {
				send(exchange, 404, error(404, "Goal '" + id + "' not found"));
			} else if ("DELETE".equals(method)) {
				JSONObject user = user(id);
				if (user != null) {
					send(exchange, 409, error(409, "Goal '" + id + "' is used by dashboard '" + user.getString("name") + "'"));
					return;
				}
				goals.remove(id);
				send(exchange, 204, null);
			} else {
				send(exchange, 405, error(405, "Method not allowed"));
			}
		} else {
			send(exchange, 404, error(404, "Not found"));
		}
	}

	/** The goal ids a dashboard refers to (its visualizations' goalId and its goal layouts). */
	private static List<String> goalIds(JSONObject dashboard) {
		List<String> ids = new ArrayList<>();
		JSONArray visualizations = dashboard.optJSONArray("visualizations", new JSONArray());
		for (int i = 0; i < visualizations.length(); i++) {
			String goalId = visualizations.getJSONObject(i).optJSONObject("config", new JSONObject()).optString("goalId", null);
			if (goalId != null) {
				ids.add(goalId);
			}
		}
		JSONArray layouts = dashboard.optJSONArray("goalsLayout", new JSONArray());
		for (int i = 0; i < layouts.length(); i++) {
			ids.add(layouts.getJSONObject(i).optString("id"));
		}
		return ids;
	}

	private String missingGoal(JSONObject dashboard) {
		for (String goalId : goalIds(dashboard)) {
			if (!goals.containsKey(goalId)) {
				return goalId;
			}
		}
		return null;
	}

	/** The dashboard that uses a goal, or null. */
	private JSONObject user(String goalId) {
		for (JSONObject dashboard : dashboards.values()) {
			if (goalIds(dashboard).contains(goalId)) {
				return dashboard;
			}
		}
		return null;
	}

	// ----- search indices

	private boolean isSearchAdmin(HttpExchange exchange) throws IOException {
		String[] auth = ClusterStandIn.basicAuth(exchange);
		for (JSONObject secret : cluster.select("Secret", null)) {
			if (secret.getJSONObject("metadata").getString("name").equals(searchSecret) && auth != null) {
				JSONObject data = secret.optJSONObject("data", new JSONObject());
				if (auth[0].equals(decode(data.optString("username"))) && auth[1].equals(decode(data.optString("password")))) {
					return true;
				}
			}
		}
		send(exchange, 401, new JSONObject().put("error", new JSONObject().put("type", "security_exception").put("reason", "unable to authenticate user"))
				.put("status", 401).toString());
		return false;
	}

	private synchronized void alias(HttpExchange exchange) throws IOException {
		if (!isSearchAdmin(exchange)) {
			return;
		}
		JSONObject result = new JSONObject();
		for (Map.Entry<String, JSONArray> index : aliases.entrySet()) {
			JSONObject names = new JSONObject();
			for (int i = 0; i < index.getValue().length(); i++) {
				names.put(index.getValue().getString(i), new JSONObject());
			}
			result.put(index.getKey(), new JSONObject().put("aliases", names));
		}
		send(exchange, 200, result.toString());
	}

	private synchronized void index(HttpExchange exchange) throws IOException {
		if (!isSearchAdmin(exchange)) {
			return;
		}
		String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
		Map<String, JSONObject> docs = documents.get(parts[0]);
		String method = exchange.getRequestMethod();
		if (parts.length == 2 && "_count".equals(parts[1]) && "GET".equals(method)) {
			// The body's query is ignored, so this counts every document, where Elasticsearch
			// counts only the matches.
			send(exchange, 200, new JSONObject().put("count", docs.size()).toString());
		} else if (parts.length == 2 && "_delete_by_query".equals(parts[1]) && "POST".equals(method)) {
			// Every document goes, whatever query the body holds; Elasticsearch deletes only the
			// documents that match it.
			int deleted = docs.size();
			docs.clear();
			send(exchange, 200, new JSONObject().put("deleted", deleted).put("failures", new JSONArray()).toString());
		} else if (parts.length == 3 && "_doc".equals(parts[1]) && "GET".equals(method)) {
			JSONObject doc = docs.get(parts[2]);
			JSONObject result = new JSONObject().put("_index", parts[0]).put("_id", parts[2]).put("found", doc != null);
			send(exchange, doc != null ? 200 : 404, (doc != null ? result.put("_source", doc) : result).toString());
		} else {
			send(exchange, 400, error(400, "Unsupported request"));
		}
	}

	private synchronized void bulk(HttpExchange exchange) throws IOException {
		if (!isSearchAdmin(exchange)) {
			return;
		}
		String[] lines = ClusterStandIn.body(exchange).split("\n");
		JSONArray items = new JSONArray();
		boolean errors = false;
		try {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].isBlank()) {
					continue;
				}
				JSONObject action = new JSONObject(lines[i]);
				String op = action.keys().next();
				JSONObject meta = action.getJSONObject(op);
				String index = meta.optString("_index");
				String id = meta.optString("_id", UUID.randomUUID().toString());
				// An update's line is stored whole as the new document, even for an id that isn't
				// there; Elasticsearch merges its partial doc into the stored one and fails an
				// update of a missing document.
				JSONObject source = "delete".equals(op) ? null : new JSONObject(lines[++i]);
				Map<String, JSONObject> docs = documents.get(index);
				JSONObject item = new JSONObject().put("_index", index).put("_id", id);
				// A missing index fails the item here; Elasticsearch by default creates the index
				// on an index or create action.
				if (docs == null) {
					errors = true;
					item.put("status", 404).put("error", new JSONObject().put("type", "index_not_found_exception").put("reason", "no such index [" + index + "]"));
				} else if ("delete".equals(op)) {
					item.put("status", docs.remove(id) != null ? 200 : 404);
				} else if ("create".equals(op) && docs.containsKey(id)) {
					errors = true;
					item.put("status", 409).put("error", new JSONObject().put("type", "version_conflict_engine_exception"));
				} else {
					item.put("status", docs.put(id, source) == null ? 201 : 200);
				}
				items.put(new JSONObject().put(op, item));
			}
		} catch (JSONException | IndexOutOfBoundsException e) {
			send(exchange, 400, new JSONObject().put("error", new JSONObject().put("type", "parse_exception").put("reason", e.getMessage())).put("status", 400).toString());
			return;
		}
		// took is always 1 here, where Elasticsearch gives the milliseconds the request took.
		send(exchange, 200, new JSONObject().put("took", 1).put("errors", errors).put("items", items).toString());
	}

	// ----- helpers

	private static String error(int code, String message) {
		return new JSONObject().put("code", code).put("message", message).toString();
	}
}
