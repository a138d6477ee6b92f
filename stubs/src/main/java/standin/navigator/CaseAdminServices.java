/*
 * Stand-in for the case administration plug-in of the document web client (.../jaxrs/plugin with
 * plugin=ICMAdminClientPlugin), as the program's case client (ICNManagerBAWCaseUtil) calls it: the
 * domain metadata, the object stores of the case system (its design and target object store),
 * the project areas of the design object store with their users, groups and solutions, a project
 * area's change as a task with a progress monitor (generate an id, status, completed). Project
 * areas come from the "caseProjectAreas" of the navigator data section and are kept in memory.
 */
package standin.navigator;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class CaseAdminServices {

	private final NavigatorStandIn navigator;
	private final Map<String, JSONObject> projectAreas = new LinkedHashMap<>();
	private final Map<String, JSONObject> monitors = new ConcurrentHashMap<>();

	CaseAdminServices(NavigatorStandIn navigator) {
		this.navigator = navigator;
		JSONArray seeded = navigator.data.optJSONArray("caseProjectAreas", new JSONArray());
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject area = new JSONObject(seeded.getJSONObject(i).toString());
			projectAreas.put(area.getString("name"), area);
		}
	}

	/** The project area of that name, or null. */
	JSONObject projectArea(String name) {
		return projectAreas.get(name);
	}

	synchronized void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
		JSONObject caseSystem = navigator.data.optJSONObject("caseSystem", new JSONObject());
		String action = String.valueOf(params.get("action"));
		if (!"ibmAccmProgressService".equals(action) && !"ibmAccmObjectStoreService".equals(action) && !"ibmAccmRetrieveDomainMetadataService".equals(action)
				&& !caseSystem.optString("designObjectStore").equals(params.get("designObjectStore"))) {
			send(exchange, failure("The design object store " + params.get("designObjectStore") + " is not the one of the case system."));
			return;
		}
		switch (action) {
		case "ibmAccmRetrieveDomainMetadataService":
			send(exchange, success(new JSONObject().put("domainName", caseSystem.optString("domainName")).put("domainID", caseSystem.optString("domainId"))));
			return;
		case "ibmAccmObjectStoreService": {
			JSONArray stores = new JSONArray();
			stores.put(objectStore("DOS", caseSystem.optString("designObjectStore")));
			stores.put(objectStore("TOS", caseSystem.optString("targetObjectStore")));
			send(exchange, success(stores));
			return;
		}
		case "ibmAccmProjectAreaService": {
			JSONArray list = new JSONArray();
			for (JSONObject area : projectAreas.values()) {
				list.put(new JSONObject().put("properties", new JSONObject().put("Name", area.getString("name")).put("Default_PA", String.valueOf(area.optBoolean("default")))
						.put("assignedUsers", principals(area.optJSONArray("users", new JSONArray()))).put("assignGroups", principals(area.optJSONArray("groups", new JSONArray())))));
			}
			send(exchange, success(list));
			return;
		}
		case "ibmAccmRetrieveProjectAreaService": {
			JSONObject area = projectAreas.get(params.get("projectAreaName"));
			if (area == null) {
				send(exchange, failure("The project area " + params.get("projectAreaName") + " does not exist."));
				return;
			}
			JSONArray solutions = new JSONArray();
			for (Object s : area.optJSONArray("solutions", new JSONArray())) {
				solutions.put(new JSONObject().put("solutionName", s).put("solutionId", s));
			}
			send(exchange, success(new JSONObject().put("desktop", "bawadmin").put("caseOpsUserName", caseSystem.optString("caseOperationsUser"))
					.put("OS_name", caseSystem.optString("designObjectStore")).put("PA_conn_point", area.optString("connectionPoint"))
					.put("assignedUsers", principals(area.optJSONArray("users", new JSONArray()))).put("assignGroups", principals(area.optJSONArray("groups", new JSONArray())))
					.put("associatedSolutions", solutions)));
			return;
		}
		case "ibmAccmModifyProjectAreaService": {
			JSONObject monitor = monitors.get(String.valueOf(params.get("monitorId")));
			JSONObject change = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject area = projectAreas.get(change.optString("projectAreaName"));
			if (monitor == null || area == null) {
				send(exchange, failure(monitor == null ? "Unknown progress monitor " + params.get("monitorId") : "The project area " + change.optString("projectAreaName") + " does not exist."));
				return;
			}
			area.put("users", change.optJSONArray("users", new JSONArray())).put("groups", change.optJSONArray("groups", new JSONArray()))
					.put("solutions", change.optJSONArray("solutions", new JSONArray()));
			monitor.put("percentComplete", 100).put("complete", true);
			send(exchange, success(new JSONArray().put("The project area " + area.getString("name") + " was changed.")));
			return;
		}
		case "ibmAccmProgressService": {
			String type = String.valueOf(params.get("type"));
			if ("generateId".equals(type)) {
				String id = UUID.randomUUID().toString();
				monitors.put(id, new JSONObject().put("requestId", id).put("percentComplete", 0).put("complete", false).put("failed", false)
						.put("milestones", new JSONArray()).put("failureMessages", new JSONArray()));
				send(exchange, success(new JSONObject().put("monitorId", id)));
			} else if (!monitors.containsKey(String.valueOf(params.get("id")))) {
				send(exchange, failure("Unknown progress monitor " + params.get("id")));
			} else if ("status".equals(type)) {
				send(exchange, success(monitors.get(params.get("id"))));
			} else {
				monitors.remove(params.get("id"));
				send(exchange, success(new JSONObject().put("requestId", params.get("id")).put("removed", true)));
			}
			return;
		}
		default:
			send(exchange, failure("Unknown action " + action));
		}
	}

	private static JSONObject objectStore(String type, String symbolicName) {
		return new JSONObject().put("type", type).put("properties", new JSONObject().put("OS_sym_name", symbolicName).put("OS_dsp_name", symbolicName));
	}

	/** Users or groups of a project area by name, as the case system lists them. */
	private static JSONArray principals(JSONArray names) {
		JSONArray result = new JSONArray();
		for (Object name : names) {
			result.put(new JSONObject().put("name", name).put("display_name", name).put("short_name", name));
		}
		return result;
	}

	private static JSONObject success(Object payload) {
		return new JSONObject().put("success", true).put("payload", payload);
	}

	private static JSONObject failure(String message) {
		return new JSONObject().put("success", false).put("payload", new JSONArray().put(message)).put("message", message);
	}

	private static void send(HttpExchange exchange, JSONObject json) throws IOException {
		NavigatorStandIn.send(exchange, json);
	}
}
