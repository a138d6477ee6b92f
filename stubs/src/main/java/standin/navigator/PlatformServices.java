/*
 * Stand-in for the application platform plug-in of the document web client (.../jaxrs/plugin and
 * .../jaxrs/pluginRepository) as the program's navigator clients call it: the applications and
 * automation services of an application configuration (a repository configuration of type
 * "Solution"), their import from an archive, enabling, deletion, teams (permissions), the group
 * search of the platform directory and the defined endpoint of an automation service. An archive
 * is a ZIP whose entry "app.json" names the application or service (name, versionName,
 * description, for a service its env.DEFINED_ENDPOINT); the rest are its models. State in memory.
 */
package standin.navigator;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the navigator's platform calls from memory: a repository-service call runs the group
 * search over the navigator data's "appGroups", a multipart body is read as an archive import, and
 * any other call first needs an application configuration of type "Solution". Applications and
 * automation services sit in two maps, keyed by configuration and then by name, and only an import
 * fills them. An application is also found by its uniqueName, while a service is found by name
 * alone. Enabling or disabling sets the "display" flag, "teams" stores the raw query values, and
 * the automation-service actions require the stored versionName to equal the "version" parameter.
 */
class PlatformServices {

	private final NavigatorStandIn navigator;
	/** Applications and automation services by application configuration, then name. */
	private final Map<String, Map<String, JSONObject>> applications = new ConcurrentHashMap<>();
	private final Map<String, Map<String, JSONObject>> services = new ConcurrentHashMap<>();

	PlatformServices(NavigatorStandIn navigator) {
		this.navigator = navigator;
	}

	private Map<String, JSONObject> store(Map<String, Map<String, JSONObject>> stores, String configuration) {
		return stores.computeIfAbsent(configuration, c -> new LinkedHashMap<>());
	}

	void handle(HttpExchange exchange, boolean repositoryService, Map<String, String> params) throws IOException {
		if (repositoryService) {
			findGroups(exchange, params);
			return;
		}
		if (exchange.getRequestHeaders().getFirst("Content-Type") != null && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/")) {
			Map<String, byte[]> parts = NavigatorStandIn.multipart(exchange, params);
			importArchive(exchange, params, parts.get("file"));
			return;
		}
		String configuration = params.get("repositoryId");
		JSONObject appConfig = navigator.config("RepositoryConfig").get(String.valueOf(configuration));
		if (appConfig == null || !"Solution".equals(appConfig.optString("type"))) {
			NavigatorStandIn.send(exchange, NavigatorStandIn.error("3001", "The application configuration " + configuration + " does not exist."));
			return;
		}
		if ("GetConfigurationService".equals(params.get("action"))) {
			Map<String, JSONObject> store = store("application".equals(params.get("type")) ? applications : services, configuration);
			NavigatorStandIn.send(exchange, new JSONArray(store.values()));
			return;
		}
		String adminAction = params.get("adminAction");
		String name = params.get("name");
		JSONObject app = findApplication(configuration, name);
		JSONObject service = store(services, configuration).get(String.valueOf(name));
		switch (String.valueOf(adminAction)) {
		case "enable":
		case "disable":
			app = app != null ? app : service; // an automation service is named by its name
			if (app == null) {
				NavigatorStandIn.send(exchange, NavigatorStandIn.error("3002", "The application " + name + " does not exist."));
				return;
			}
			app.put("display", "enable".equals(adminAction));
			NavigatorStandIn.send(exchange, result("The application " + name + " was " + adminAction + "d."));
			return;
		case "delete":
			if (app == null && service == null) {
				NavigatorStandIn.send(exchange, NavigatorStandIn.error("3002", "The application " + name + " does not exist."));
				return;
			}
			store(app != null ? applications : services, configuration).remove(app != null ? app.getString("name") : name);
			NavigatorStandIn.send(exchange, result("The application " + name + " was deleted."));
			return;
		case "getTeams":
			if (app == null) {
				NavigatorStandIn.send(exchange, NavigatorStandIn.error("3002", "The application " + name + " does not exist."));
				return;
			}
			JSONArray processed = new JSONArray();
			for (Object team : app.optJSONArray("teams", new JSONArray())) {
				JSONObject group = group(String.valueOf(team));
				processed.put(group != null ? group : new JSONObject().put("id", team).put("name", team));
			}
			NavigatorStandIn.send(exchange, new JSONObject().put("processed", processed));
			return;
		case "teams":
			if (app == null) {
				NavigatorStandIn.send(exchange, NavigatorStandIn.error("3002", "The application " + name + " does not exist."));
				return;
			}
			app.put("teams", new JSONArray(values(exchange.getRequestURI().getRawQuery(), "teams")));
			NavigatorStandIn.send(exchange, result("The teams of " + name + " were set.").put("appliedUpdates", true));
			return;
		case "getAutomationService":
			if (service == null || !service.getString("versionName").equals(params.get("version"))) {
				NavigatorStandIn.send(exchange, NavigatorStandIn.error("3003", "The automation service " + name + " " + params.get("version") + " does not exist."));
				return;
			}
			NavigatorStandIn.send(exchange, new JSONObject().put("name", name).put("raw", service.getJSONObject("raw")));
			return;
		case "automationEnv":
			if (service == null || !service.getString("versionName").equals(params.get("version"))) {
				NavigatorStandIn.send(exchange, NavigatorStandIn.error("3003", "The automation service " + name + " " + params.get("version") + " does not exist."));
				return;
			}
			JSONObject env = new JSONObject(params.get("env")).getJSONObject("env");
			service.getJSONObject("raw").put("env", env);
			NavigatorStandIn.send(exchange, result("The environment of " + name + " was updated.").put("appliedUpdates", true));
			return;
		default:
			NavigatorStandIn.send(exchange, NavigatorStandIn.error("3000", "Unknown admin action " + adminAction));
		}
	}

	JSONObject find(String configuration, boolean application, String name) {
		return store(application ? applications : services, configuration).get(name);
	}

	private JSONObject findApplication(String configuration, String uniqueName) {
		for (JSONObject app : store(applications, configuration).values()) {
			if (app.getString("uniqueName").equals(uniqueName) || app.getString("name").equals(uniqueName)) {
				return app;
			}
		}
		return null;
	}

	/** Import of an application or automation service archive (form fields adminAction, repositoryId). */
	private void importArchive(HttpExchange exchange, Map<String, String> params, byte[] archive) throws IOException {
		boolean isApplication = "load".equals(params.get("adminAction"));
		String configuration = params.get("repositoryId");
		JSONObject appConfig = navigator.config("RepositoryConfig").get(String.valueOf(configuration));
		if (appConfig == null || !"Solution".equals(appConfig.optString("type"))) {
			NavigatorStandIn.send(exchange, new JSONObject().put("code", 404).put("message", "The application configuration " + configuration + " does not exist."));
			return;
		}
		JSONObject definition = null;
		int models = 0;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive == null ? new byte[0] : archive))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if ("app.json".equals(entry.getName())) {
					definition = new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				} else if (entry.getName().startsWith("models/")) {
					models++;
				}
			}
		}
		if (definition == null || !definition.has("name")) {
			NavigatorStandIn.send(exchange, new JSONObject().put("code", 400).put("message", "The file " + params.get("file.filename") + " is no archive of an application."));
			return;
		}
		String name = definition.getString("name");
		String id = name.replaceAll("[^A-Za-z0-9]", "");
		String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
		JSONObject app = new JSONObject().put("name", name).put("id", id).put("description", definition.optString("description"))
				.put("versionName", definition.optString("versionName", "1.0")).put("display", true).put("teams", new JSONArray()).put("models", models);
		JSONObject answer = new JSONObject().put("code", 200).put("message", "Imported " + name);
		if (isApplication) {
			app.put("uniqueName", id).put("exposedAs", "application").put("url", base + "/apps/" + id).put("isPublicApp", false);
			store(applications, configuration).put(name, app);
			answer.put("appId", id).put("url", app.getString("url")).put("isDataPersistenceEnabled", false);
		} else {
			app.put("explorerUrl", base + "/services/" + id + "/explorer").put("openAPISpecUrl", base + "/services/" + id + "/openapi")
					.put("raw", new JSONObject().put("teams", new JSONArray()).put("env", definition.optJSONObject("env", new JSONObject())));
			store(services, configuration).put(name, app);
			answer.put("explorerUrl", app.getString("explorerUrl")).put("openAPISpecUrl", app.getString("openAPISpecUrl"));
		}
		NavigatorStandIn.send(exchange, answer);
	}

	/** Groups of the platform directory (the "appGroups" of the data section) whose name contains the search string. */
	private void findGroups(HttpExchange exchange, Map<String, String> params) throws IOException {
		String search = URLDecoder.decode(String.valueOf(params.get("searchString")), StandardCharsets.UTF_8);
		JSONArray items = new JSONArray();
		for (Object group : navigator.data.optJSONArray("appGroups", new JSONArray())) {
			if (((JSONObject) group).getString("name").contains(search)) {
				items.put(group);
			}
		}
		NavigatorStandIn.send(exchange, new JSONObject().put("items", items));
	}

	private JSONObject group(String id) {
		for (Object group : navigator.data.optJSONArray("appGroups", new JSONArray())) {
			if (((JSONObject) group).getString("id").equals(id)) {
				return (JSONObject) group;
			}
		}
		return null;
	}

	private static JSONObject result(String message) {
		return new JSONObject().put("code", 200).put("message", message).put("appliedUpdates", true);
	}

	private static List<String> values(String rawQuery, String name) {
		List<String> result = new ArrayList<>();
		for (String pair : String.valueOf(rawQuery).split("&")) {
			if (pair.startsWith(name + "=")) {
				result.add(URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}
}
