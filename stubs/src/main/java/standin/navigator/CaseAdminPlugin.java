/*
 * Stand-in for the case admin plug-in of the content navigator (.../jaxrs/plugin with
 * plugin=ICMAdminClientPlugin) as ICNManagerBAWCaseUtil calls it: the case domain's metadata, its
 * object stores (design and target), the project areas of the design object store, one project
 * area with its users, groups and solutions, a progress monitor (generateId, status, completed)
 * and the modification of a project area's users and groups under a monitor; a project area takes
 * only users and groups of the directory (realm) of the content repository stand-in. Seeded from
 * the "caseAdmin" part of the navigator data; state in memory.
 */
package standin.navigator;

import com.fentanix.api.core.Factory;
import com.fentanix.api.security.Group;
import com.fentanix.api.security.Realm;
import com.fentanix.api.security.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class CaseAdminPlugin {

	private final NavigatorStandIn navigator;
	private final JSONObject data;
	/** Project areas by name: Name, Default_PA, desktop, caseOpsUserName, PA_conn_point, assignedUsers, assignGroups, associatedSolutions. */
	public final Map<String, JSONObject> projectAreas = new LinkedHashMap<>();
	/** Progress monitors by id: the milestones of the modification made under it, or null. */
	private final Map<String, JSONObject> monitors = new ConcurrentHashMap<>();

	CaseAdminPlugin(NavigatorStandIn navigator) {
		this.navigator = navigator;
		this.data = navigator.data.optJSONObject("caseAdmin", new JSONObject());
		JSONArray seed = data.optJSONArray("projectAreas", new JSONArray());
		for (int i = 0; i < seed.length(); i++) {
			JSONObject area = new JSONObject(seed.getJSONObject(i).toString());
			projectAreas.put(area.getString("Name"), area);
		}
	}

	/** The names of the users or groups assigned to a project area, or null for an unknown one. */
	public synchronized List<String> members(String projectArea, boolean users) {
		JSONObject area = projectAreas.get(projectArea);
		if (area == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		area.getJSONArray(users ? "assignedUsers" : "assignGroups").forEach(m -> result.add(((JSONObject) m).getString("name")));
		return result;
	}

	synchronized void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
		String action = String.valueOf(params.get("action"));
		JSONObject answer;
		if ("ibmAccmProgressService".equals(action)) {
			answer = progress(params);
		} else if (!"icmdesign".equals(params.get("server")) && !"ibmAccmProgressService".equals(action)) {
			answer = failure("Unknown server '" + params.get("server") + "'");
		} else if ("ibmAccmRetrieveDomainMetadataService".equals(action)) {
			answer = success(new JSONObject().put("domainName", data.optString("domainName")).put("domainID", data.optString("domainID")));
		} else if ("ibmAccmObjectStoreService".equals(action)) {
			JSONArray stores = new JSONArray();
			JSONArray seed = data.optJSONArray("objectStores", new JSONArray());
			for (int i = 0; i < seed.length(); i++) {
				JSONObject os = seed.getJSONObject(i);
				stores.put(new JSONObject().put("type", os.getString("type")).put("domainName", data.optString("domainName"))
						.put("properties", new JSONObject().put("OS_sym_name", os.getString("symbolicName")).put("OS_dsp_name", os.getString("displayName"))));
			}
			answer = success(stores);
		} else if (!designObjectStore().equals(params.get("designObjectStore"))) {
			answer = failure("Unknown design object store '" + params.get("designObjectStore") + "'");
		} else if ("ibmAccmProjectAreaService".equals(action)) {
			JSONArray areas = new JSONArray();
			projectAreas.values().forEach(a -> areas.put(new JSONObject().put("properties", new JSONObject().put("Name", a.getString("Name"))
					.put("Default_PA", a.optString("Default_PA", "false")).put("assignedUsers", a.getJSONArray("assignedUsers")).put("assignGroups", a.getJSONArray("assignGroups")))));
			answer = success(areas);
		} else if ("ibmAccmRetrieveProjectAreaService".equals(action)) {
			JSONObject area = projectAreas.get(params.get("projectAreaName"));
			answer = area == null ? failure("Unknown project area '" + params.get("projectAreaName") + "'")
					: success(new JSONObject().put("desktop", area.getString("desktop")).put("caseOpsUserName", area.getString("caseOpsUserName"))
							.put("OS_name", designObjectStore()).put("PA_conn_point", area.getString("PA_conn_point")).put("assignedUsers", area.getJSONArray("assignedUsers"))
							.put("assignGroups", area.getJSONArray("assignGroups")).put("associatedSolutions", area.getJSONArray("associatedSolutions")));
		} else if ("ibmAccmModifyProjectAreaService".equals(action) && "POST".equals(exchange.getRequestMethod())) {
			answer = modify(new JSONObject(ClusterStandIn.body(exchange)), params.get("monitorId"));
		} else {
			answer = failure("Unknown action '" + action + "'");
		}
		NavigatorStandIn.send(exchange, answer);
	}

	private String designObjectStore() {
		JSONArray seed = data.optJSONArray("objectStores", new JSONArray());
		for (int i = 0; i < seed.length(); i++) {
			if ("DOS".equals(seed.getJSONObject(i).getString("type"))) {
				return seed.getJSONObject(i).getString("symbolicName");
			}
		}
		return "";
	}

	private JSONObject progress(Map<String, String> params) {
		String type = params.get("type");
		if ("generateId".equals(type)) {
			String id = UUID.randomUUID().toString();
			monitors.put(id, new JSONObject());
			return success(new JSONObject().put("monitorId", id));
		}
		JSONObject monitor = params.get("id") != null ? monitors.get(params.get("id")) : null;
		if (monitor == null) {
			return failure("Unknown progress monitor '" + params.get("id") + "'");
		}
		if ("status".equals(type)) {
			boolean done = monitor.has("milestones");
			return success(new JSONObject().put("requestId", params.get("id")).put("percentComplete", done ? 100 : 0).put("complete", done).put("failed", false)
					.put("milestones", monitor.optJSONArray("milestones", new JSONArray())));
		}
		if ("completed".equals(type)) {
			monitors.remove(params.get("id"));
			return success(new JSONObject().put("requestId", params.get("id")).put("removed", true));
		}
		return failure("Unknown progress request '" + type + "'");
	}

	/** Replaces the users and groups of the project area by those of the body (each must be in the directory). */
	private JSONObject modify(JSONObject body, String monitorId) {
		JSONObject monitor = monitorId != null ? monitors.get(monitorId) : null;
		JSONObject area = projectAreas.get(body.optString("projectAreaName"));
		if (monitor == null || area == null) {
			return failure("Unknown progress monitor '" + monitorId + "' or project area '" + body.optString("projectAreaName") + "'");
		}
		JSONArray users = new JSONArray();
		JSONArray groups = new JSONArray();
		for (Object name : body.optJSONArray("users", new JSONArray())) {
			if (directory(false, String.valueOf(name)).isEmpty()) {
				return failure("No user '" + name + "' in the directory");
			}
			users.put(new JSONObject().put("name", name).put("display_name", name).put("short_name", name));
		}
		for (Object name : body.optJSONArray("groups", new JSONArray())) {
			if (directory(true, String.valueOf(name)).isEmpty()) {
				return failure("No group '" + name + "' in the directory");
			}
			groups.put(new JSONObject().put("name", name).put("display_name", name).put("short_name", name));
		}
		area.put("assignedUsers", users).put("assignGroups", groups);
		monitor.put("milestones", new JSONArray().put("Updated security of project area " + area.getString("Name")));
		return success(new JSONArray().put("Project area " + area.getString("Name") + " modified"));
	}

	/** The names of the directory's users or groups that match the pattern ('*' for any text). */
	private List<String> directory(boolean groups, String pattern) {
		return navigator.p8.asRepositoryUser(connection -> {
			Realm realm = Factory.Realm.fetchCurrent(connection, null);
			List<String> result = new ArrayList<>();
			if (groups) {
				for (Group g : realm.findGroups(pattern)) {
					result.add(g.get_Name());
				}
			} else {
				for (User u : realm.findUsers(pattern)) {
					result.add(u.get_Name());
				}
			}
			return result;
		});
	}

	private static JSONObject success(Object payload) {
		return new JSONObject().put("success", true).put("payload", payload);
	}

	private static JSONObject failure(String text) {
		return new JSONObject().put("success", false).put("errors", new JSONArray().put(new JSONObject().put("text", text)));
	}
}
