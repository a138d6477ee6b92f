/*
 * Stand-in for the document web client of the deployment (its REST services below /icn/navigator on
 * the platform route), as the program's navigator clients call it: the form login of the platform
 * (GET .../jaxrs/logon answers the login page until the form POST to /oidc/j_security_check made
 * a session, then the desktop with its security token), the admin configuration service
 * (.../jaxrs/admin/configuration: list, get, add, update, delete, multiple of desktops, plug-ins,
 * viewer maps and mappings, repositories, settings and redaction reasons), the desktop import
 * (check and import of an exported desktop properties file), plug-in loading (a JAR with the
 * plug-in's name, id and version in its manifest), and the repository services (.../jaxrs/p8/...).
 * Not the real application: it keeps its objects in memory, seeded from the "navigator" section
 * of the cluster stand-in's data file; what a call adds, a later call finds.
 *
 * Every call after the login needs the session cookie, the security token header of that session
 * and the platform token (cluster.isLoggedIn). Answers are JSON with the "{}&&" prefix the client
 * strips; a failure inside a service is answered as {"errors": [...]} with status 200.
 */
package standin.navigator;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class NavigatorStandIn implements ClusterStandIn.Component {

	static final String BASE = "/icn/navigator/jaxrs/";
	private static final String SESSION_COOKIE = "standin-navigator-session";
	private static final String RETURN_COOKIE = "standin-login-return";

	ClusterStandIn cluster;
	JSONObject data;
	/** Session id to security token, and to user. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> sessionUsers = new ConcurrentHashMap<>();
	/** Configuration objects by configuration type and id, in insertion order. */
	final Map<String, Map<String, JSONObject>> configs = new ConcurrentHashMap<>();
	/** Plug-in jars loaded with loadPlugin, by id, until they are saved. */
	private final Map<String, JSONObject> loadedPlugins = new ConcurrentHashMap<>();
	private String cookieDomain;
	P8Services p8;
	private PlatformServices platform;
	/** The case admin plug-in (project areas of the case design object store). */
	public CaseAdminPlugin caseAdmin;

	/** The navigator stand-in that joined the cluster stand-in. */
	public static NavigatorStandIn of(ClusterStandIn cluster) {
		return cluster.component(NavigatorStandIn.class);
	}

	/** The configuration object of that type and id (e.g. "DesktopConfig", "Claims"), or null. */
	public JSONObject configuration(String type, String id) {
		return config(type).get(id);
	}

	/** The configuration objects of that type. */
	public List<JSONObject> configurations(String type) {
		return new ArrayList<>(config(type).values());
	}

	/** The application or (application false) automation service of that name in the application configuration, or null. */
	public JSONObject application(String configuration, boolean application, String name) {
		return platform.find(configuration, application, name);
	}

	/** The redaction roles or (kind "policies") policies of the repository configuration. */
	public List<JSONObject> redactions(String repository, String kind) {
		return new ArrayList<>(p8.redaction(config("RepositoryConfig").get(repository), kind).values());
	}

	@Override
	public void join(ClusterStandIn cluster) throws Exception {
		this.cluster = cluster;
		this.data = cluster.data().optJSONObject("navigator", new JSONObject());
		JSONObject seed = data.optJSONObject("configurations", new JSONObject());
		for (String type : seed.keySet()) {
			JSONArray items = seed.getJSONArray(type);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				config(type).put(item.getString("id"), item);
			}
		}
		// the session cookie goes to the platform route host and to the login host alike
		String host = cluster.data().getString("apiHost");
		cookieDomain = host.substring(host.indexOf('.') + 1);
		cluster.addHandler(BASE, this::handle);
		cluster.addHandler("/oidc/j_security_check", this::formLogin);
		p8 = new P8Services(this);
		platform = new PlatformServices(this);
		caseAdmin = new CaseAdminPlugin(this);
	}

	Map<String, JSONObject> config(String type) {
		return configs.computeIfAbsent(type, t -> new LinkedHashMap<>());
	}

	// ----- login

	private void formLogin(HttpExchange exchange) throws IOException {
		Map<String, String> form = ClusterStandIn.form(ClusterStandIn.body(exchange));
		String user = form.get("j_username");
		String password = cluster.users().get(user);
		String back = cookie(exchange, RETURN_COOKIE);
		if (!"POST".equals(exchange.getRequestMethod()) || password == null || !password.equals(form.get("j_password")) || back == null) {
			loginPage(exchange);
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, UUID.randomUUID().toString());
		sessionUsers.put(session, user);
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Domain=" + cookieDomain + "; Path=/; Secure");
		exchange.getResponseHeaders().set("Location", URLDecoder.decode(back, StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private void loginPage(HttpExchange exchange) throws IOException {
		ClusterStandIn.send(exchange, 200, "text/html", "<html><body><script>renderLoginComponent();</script></body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private void logon(HttpExchange exchange, Map<String, String> params) throws IOException {
		String session = cookie(exchange, SESSION_COOKIE);
		if (session == null || !sessions.containsKey(session)) {
			String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
			exchange.getResponseHeaders().add("Set-Cookie", RETURN_COOKIE + "=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "; Domain=" + cookieDomain + "; Path=/; Secure");
			loginPage(exchange);
			return;
		}
		JSONObject desktop = config("DesktopConfig").get(params.get("desktop"));
		if (desktop == null) {
			send(exchange, error("1003", "The desktop " + params.get("desktop") + " does not exist."));
			return;
		}
		JSONObject answer = new JSONObject(desktop.toString());
		answer.put("security_token", sessions.get(session));
		answer.put("user_displayname", sessionUsers.get(session));
		send(exchange, answer);
	}

	/** True for a request of a logged-in session with its security token and the platform token. */
	private boolean isSession(HttpExchange exchange) throws IOException {
		String session = cookie(exchange, SESSION_COOKIE);
		String token = exchange.getRequestHeaders().getFirst("security_token");
		if (session == null || token == null || !token.equals(sessions.get(session))) {
			ClusterStandIn.send(exchange, 401, new JSONObject().put("message", "No session"));
			return false;
		}
		return cluster.isLoggedIn(exchange);
	}

	// ----- dispatch

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String service = exchange.getRequestURI().getPath().substring(BASE.length());
			Map<String, String> params = params(exchange);
			if ("logon".equals(service)) {
				logon(exchange, params);
				return;
			}
			if (!isSession(exchange)) {
				return;
			}
			if ("admin/configuration".equals(service)) {
				configuration(exchange, params);
			} else if ("admin/getRepositoryTypes".equals(service)) {
				send(exchange, new JSONObject().put("servers", data.optJSONArray("repositoryTypes", new JSONArray())));
			} else if ("admin/importDesktopCheck".equals(service)) {
				importDesktopCheck(exchange, params);
			} else if ("admin/importDesktop".equals(service)) {
				importDesktop(exchange, params);
			} else if ("admin/loadPlugin".equals(service)) {
				loadPlugin(exchange, params);
			} else if ("desktop".equals(service)) {
				desktop(exchange, params);
			} else if ("plugin".equals(service) && "ICMAdminClientPlugin".equals(params.get("plugin"))) {
				caseAdmin.handle(exchange, params);
			} else if ("plugin".equals(service) || "pluginRepository".equals(service)) {
				platform.handle(exchange, "pluginRepository".equals(service), params);
			} else if (service.startsWith("p8/")) {
				p8.handle(exchange, service.substring(3), params);
			} else {
				ClusterStandIn.send(exchange, 404, new JSONObject().put("message", "Unknown service " + service));
			}
		} catch (RuntimeException e) {
			ClusterStandIn.send(exchange, 500, new JSONObject().put("message", String.valueOf(e)));
		}
	}

	// ----- admin configuration

	private void configuration(HttpExchange exchange, Map<String, String> params) throws IOException {
		String action = params.get("action");
		String type = params.get("configuration");
		String id = params.get("id");
		Map<String, JSONObject> store = config(type);
		switch (action) {
		case "list": {
			JSONArray list = new JSONArray();
			for (JSONObject item : store.values()) {
				if ("ViewerMappingConfig".equals(type) && params.containsKey("viewer")) {
					JSONObject map = config("ViewerConfig").get(params.get("viewer"));
					if (map == null || !contains(map.optJSONArray("mappings", new JSONArray()), item.getString("id"))) {
						continue;
					}
				}
				list.put(item);
			}
			send(exchange, new JSONObject().put("list", list));
			return;
		}
		case "get": {
			JSONObject item = store.get(id);
			if (item == null) {
				send(exchange, error("1001", "The " + type + " " + id + " does not exist."));
				return;
			}
			JSONObject answer = new JSONObject().put(lowerFirst(type), item);
			if ("DesktopConfig".equals(type)) {
				answer.put("availablePlugins", new JSONArray(config("PluginConfig").values()));
				answer.put("repositories", new JSONArray(config("RepositoryConfig").values()));
			} else if ("ViewerDefinitionConfig".equals(type)) {
				answer = new JSONObject(item.toString());
				answer.put("viewerMappings", new JSONArray(config("ViewerMappingConfig").values()));
			} else if ("RepositoryConfig".equals(type)) {
				// the redaction permissions go beside the repository's settings, and change only through updateRedactionPermissions
				JSONObject settings = new JSONObject(item.toString());
				settings.remove("redactionPermissions");
				settings.remove("redactionPolicyPermissions");
				answer.put(lowerFirst(type), settings);
				answer.put("redactionPermissions", item.optJSONArray("redactionPermissions", new JSONArray()));
				answer.put("redactionPolicyPermissions", item.optJSONArray("redactionPolicyPermissions", new JSONArray()));
				answer.put("p8ConnectionPoints", p8.connectionPoints(item));
			}
			send(exchange, answer);
			return;
		}
		case "add":
		case "update": {
			JSONObject posted = new JSONObject(params.get("json_post"));
			JSONObject item = posted.optJSONObject(lowerFirst(type), posted);
			if (id == null) {
				id = item.optString("id", UUID.randomUUID().toString());
			}
			if ("add".equals(action) && store.containsKey(id)) {
				send(exchange, error("1002", "The " + type + " " + id + " already exists."));
				return;
			}
			if ("update".equals(action) && !store.containsKey(id)) {
				send(exchange, error("1001", "The " + type + " " + id + " does not exist."));
				return;
			}
			if ("PluginConfig".equals(type)) {
				JSONObject loaded = loadedPlugins.remove(id);
				item = new JSONObject(loaded != null ? loaded.toString() : "{}");
				JSONObject saved = new JSONObject(params.get("json_post"));
				for (String key : saved.keySet()) {
					item.put(key, saved.get(key));
				}
				item.put("id", id);
				item.put("enabled", true);
			} else if ("update".equals(action)) {
				JSONObject merged = store.get(id);
				for (String key : item.keySet()) {
					if (!key.startsWith("redaction") || !key.endsWith("Permissions")) {
						merged.put(key, item.get(key));
					}
				}
				item = merged;
			}
			if ("SettingsConfig".equals(type) && item.opt("adminUsers") instanceof String) {
				// the administrators are saved as one comma separated text and read as a list
				String admins = item.getString("adminUsers");
				item.put("adminUsers", admins.isEmpty() ? new JSONArray() : new JSONArray(admins.split(",")));
			}
			if ("SettingsConfig".equals(type)) {
				// the other settings are posted as numbers and booleans and read as texts
				for (String key : new ArrayList<>(item.keySet())) {
					if (item.get(key) instanceof Number || item.get(key) instanceof Boolean) {
						item.put(key, String.valueOf(item.get(key)));
					}
				}
			}
			if ("RedactionReasonConfig".equals(type)) {
				item.put("description", item.optString("description")); // read with a description, empty when it has none
			}
			item.put("id", id);
			if ("DesktopConfig".equals(type) && "Yes".equals(item.optString("isDefault"))) {
				for (JSONObject other : store.values()) {
					if (other != item) {
						other.put("isDefault", "No");
					}
				}
			}
			store.put(id, item);
			send(exchange, message("The " + type + " " + id + " was saved.").put("configuration", item));
			return;
		}
		case "delete": {
			JSONObject removed = store.remove(id);
			if (removed == null) {
				send(exchange, error("1001", "The " + type + " " + id + " does not exist."));
				return;
			}
			send(exchange, message("The " + type + " " + id + " was deleted.").put("configuration", removed));
			return;
		}
		case "updateRedactionPermissions": {
			JSONObject repository = store.get(id);
			if (repository == null) {
				send(exchange, error("1001", "The repository " + id + " does not exist."));
				return;
			}
			repository.put("redactionPermissions", new JSONArray(params.get("redactionPermissions")));
			repository.put("redactionPolicyPermissions", new JSONArray(params.get("redactionPolicyPermissions")));
			send(exchange, message("The redaction permissions of " + id + " were saved."));
			return;
		}
		case "multiple": {
			JSONArray actions = new JSONArray(params.get("json_post"));
			for (int i = 0; i < actions.length(); i++) {
				JSONObject step = actions.getJSONObject(i);
				Map<String, JSONObject> target = config(step.getString("configuration"));
				if ("add".equals(step.getString("action"))) {
					if (target.containsKey(step.getString("id"))) {
						send(exchange, error("1002", "The " + step.getString("configuration") + " " + step.getString("id") + " already exists."));
						return;
					}
					target.put(step.getString("id"), step.getJSONObject("data").put("id", step.getString("id")));
				} else if ("addList".equals(step.getString("action"))) {
					JSONArray items = step.getJSONArray("data");
					for (int j = 0; j < items.length(); j++) {
						JSONObject item = items.getJSONObject(j);
						Object contentTypes = item.get("contentTypes");
						if (contentTypes instanceof String) {
							item.put("contentTypes", new JSONArray(((String) contentTypes).split(",")));
						}
						target.put(item.getString("id"), item);
					}
				}
			}
			send(exchange, message("The changes were saved."));
			return;
		}
		default:
			send(exchange, error("1000", "Unknown action " + action));
		}
	}

	// ----- desktops

	/** The desktop as its users load it: its repositories as servers, its default repository. */
	private void desktop(HttpExchange exchange, Map<String, String> params) throws IOException {
		JSONObject desktop = config("DesktopConfig").get(params.get("desktop"));
		if (desktop == null) {
			send(exchange, error("1003", "The desktop " + params.get("desktop") + " does not exist."));
			return;
		}
		JSONObject answer = new JSONObject().put("id", desktop.getString("id")).put("name", desktop.optString("name"))
				.put("applicationName", desktop.optString("applicationName", desktop.optString("name")))
				.put("defaultRepositoryId", desktop.optString("defaultRepository"));
		JSONArray servers = new JSONArray();
		for (String repositoryId : desktopRepositories(desktop)) {
			JSONObject repository = config("RepositoryConfig").get(repositoryId);
			if (repository != null) {
				servers.put(new JSONObject().put("repositoryId", repositoryId).put("displayName", repository.optString("name"))
						.put("serverType", repository.optString("type")).put("connectionPoint", repository.optString("connectionPoint"))
						.put("objectStore", repository.optString("objectStore")).put("objectStoreDisplayName", repository.optString("objectStoreName"))
						.put("objectStoreId", repository.optString("objectStoreId")));
			}
		}
		send(exchange, answer.put("servers", servers));
	}

	private static List<String> desktopRepositories(JSONObject desktop) {
		List<String> result = new ArrayList<>();
		Object repositories = desktop.opt("repositories");
		if (repositories instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) repositories).length(); i++) {
				result.add(((JSONArray) repositories).getString(i));
			}
		} else if (repositories instanceof String && !((String) repositories).isEmpty()) {
			for (String r : ((String) repositories).split(",")) {
				result.add(r.trim());
			}
		}
		if (desktop.has("defaultRepository") && !result.contains(desktop.getString("defaultRepository"))) {
			result.add(desktop.getString("defaultRepository"));
		}
		return result;
	}

	/**
	 * The check of an exported desktop file (properties: id, name, description, defaultRepository,
	 * repositories): one category per kind of object in it, the repositories that are not
	 * configured here listed as skipped. The file waits for the import under its name.
	 */
	private final Map<String, Properties> checkedDesktops = new ConcurrentHashMap<>();

	private void importDesktopCheck(HttpExchange exchange, Map<String, String> params) throws IOException {
		Map<String, byte[]> parts = multipart(exchange, params);
		String fileName = params.get("file.filename");
		Properties props = new Properties();
		props.load(new ByteArrayInputStream(parts.get("file")));
		if (props.getProperty("id") == null || props.getProperty("name") == null) {
			send(exchange, error("1010", "The file " + fileName + " is no exported desktop."));
			return;
		}
		checkedDesktops.put(fileName, props);
		JSONObject desktopCategory = new JSONObject().put("id", "desktop").put("items", new JSONArray().put(props.getProperty("id"))).put("skipped", JSONObject.NULL);
		JSONArray skipped = new JSONArray();
		JSONArray items = new JSONArray();
		for (String repository : props.getProperty("repositories", "").split(",")) {
			if (!repository.isBlank()) {
				(config("RepositoryConfig").containsKey(repository.trim()) ? items : skipped).put(new JSONObject().put("objectId", repository.trim()));
			}
		}
		JSONObject repositoryCategory = new JSONObject().put("id", "repository").put("items", items).put("skipped", skipped);
		send(exchange, new JSONObject().put("hasConflict", config("DesktopConfig").containsKey(props.getProperty("id")))
				.put("desktop", desktopCategory).put("repository", repositoryCategory));
	}

	private void importDesktop(HttpExchange exchange, Map<String, String> params) throws IOException {
		Properties props = checkedDesktops.remove(params.get("fileName"));
		if (props == null) {
			send(exchange, error("1011", "The file " + params.get("fileName") + " was not checked for import."));
			return;
		}
		JSONObject desktop = new JSONObject().put("id", props.getProperty("id")).put("name", props.getProperty("name"))
				.put("description", props.getProperty("description", "")).put("isDefault", "No")
				.put("defaultRepository", props.getProperty("defaultRepository", "")).put("repositories", props.getProperty("repositories", ""))
				.put("viewer", props.getProperty("viewer", "default")).put("applicationName", props.getProperty("name"))
				.put("desktopVirtualCustomSettings", "");
		config("DesktopConfig").put(desktop.getString("id"), desktop);
		send(exchange, new JSONObject().put("summary", "Import of " + params.get("fileName") + "<br /><br /><div>Desktop<br />" + desktop.getString("name") + " imported</div>"));
	}

	// ----- plug-ins

	/**
	 * Reads the plug-in jar at the given path (or, for a name that is no file, in the plug-in
	 * directories of the data section): its manifest's Plugin-Id, Plugin-Name and Plugin-Version.
	 */
	private void loadPlugin(HttpExchange exchange, Map<String, String> params) throws IOException {
		String fileName = params.get("fileName");
		File jar = new File(fileName);
		JSONArray dirs = data.optJSONArray("pluginDirectories", new JSONArray());
		for (int i = 0; !jar.isFile() && i < dirs.length(); i++) {
			jar = new File(dirs.getString(i), new File(fileName).getName());
		}
		if (!jar.isFile()) {
			send(exchange, error("1020", "The plug-in file " + fileName + " was not found."));
			return;
		}
		try (JarFile jarFile = new JarFile(jar)) {
			Attributes attributes = jarFile.getManifest().getMainAttributes();
			if (attributes.getValue("Plugin-Id") == null) {
				send(exchange, error("1021", "The file " + fileName + " is no plug-in."));
				return;
			}
			JSONObject plugin = new JSONObject().put("id", attributes.getValue("Plugin-Id")).put("name", attributes.getValue("Plugin-Name"))
					.put("version", attributes.getValue("Plugin-Version")).put("filename", fileName).put("dependencies", new JSONArray())
					.put("configClass", JSONObject.NULL);
			loadedPlugins.put(plugin.getString("id"), plugin);
			send(exchange, plugin);
		}
	}

	// ----- helpers

	static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static String lowerFirst(String s) {
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	static JSONObject message(String text) {
		return new JSONObject().put("messages", new JSONArray().put(new JSONObject().put("number", "0").put("text", text)
				.put("adminResponse", JSONObject.NULL).put("explanation", JSONObject.NULL).put("userResponse", JSONObject.NULL)));
	}

	static JSONObject error(String number, String text) {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("number", number).put("text", text)
				.put("explanation", text).put("userResponse", JSONObject.NULL)));
	}

	static void send(HttpExchange exchange, Object json) throws IOException {
		ClusterStandIn.send(exchange, 200, "application/json", ("{}&&" + json.toString()).getBytes(StandardCharsets.UTF_8));
	}

	private static String cookie(HttpExchange exchange, String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	/** Query parameters and, for a form POST, the form fields. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			params.putAll(ClusterStandIn.form(query));
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(exchange.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(ClusterStandIn.form(ClusterStandIn.body(exchange)));
		}
		return params;
	}

	/** The parts of a multipart/form-data body by name; text parts also go into params, a file part's name into params as "<name>.filename". */
	static Map<String, byte[]> multipart(HttpExchange exchange, Map<String, String> params) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = type.substring(b + 9).replace("\"", "").split(";")[0];
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (name != null) {
				parts.put(name, content);
				if (fileName != null) {
					params.put(name + ".filename", fileName);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
		return parts;
	}

	private static String attribute(String headers, String name) {
		// Only quoted name and filename parameters are found. Content-Disposition also allows an
		// unquoted token value, and such a part is dropped here.
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
