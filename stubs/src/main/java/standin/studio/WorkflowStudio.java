/*
 * Part of the studio stand-in (StudioStandIn routes to it what it does not answer itself): the
 * studio calls of the workflow and application sub-actions as BASManagerUtil makes them — import
 * of a project archive (TWX) into a repository, a project's collaborators (principals with
 * read/write/administration) and adding to them, the search of user and group principals
 * (the deployment's users and the workflow server's groups). A TWX adds a project of type
 * "casesolution" (project type "solution") or "app" with the archive's snapshot; the workflow
 * authoring stand-in installs TWX files through installTwx too, so both show the same projects.
 * External automation services: a temp project, a remote callable item (a service of an installed
 * TWX, named by project and object id) added to it, which makes an automation service project
 * (type "automation_srvc" in "platformRepo") with snapshot "v1.0", its publishing, its common asset
 * with principals, connection assets (with their related projects) in a repository, and the
 * deletion of each. State in memory.
 */
package standin.studio;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request reaches route, which matches method, path and segment count and passes the larger
 * cases to private helpers, answering false for anything it does not match. installTwx is the one
 * place that fills archives. addRemoteCallableItem later needs that archive, a temp project with
 * the given acronym and an object of the archive with the item id before it makes a service
 * project. A common asset can only be made for a service whose snapshot was published. A
 * connection asset cannot be deleted while it lists related projects. All new collaborators are
 * checked before any existing entry is replaced by name.
 */
public class WorkflowStudio {

	private final StudioStandIn studio;
	/** Collaborators by project id. */
	public final Map<String, List<JSONObject>> collaborators = new ConcurrentHashMap<>();
	/** Installed archives by their project id. */
	private final Map<String, Twx> archives = new ConcurrentHashMap<>();
	/** Temp projects by project id; connection assets by id; common assets by project id. */
	public final Map<String, JSONObject> tempProjects = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> connectionAssets = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> commonAssets = new ConcurrentHashMap<>();
	/** The automation service projects whose snapshot is published, by project id. */
	public final Map<String, JSONObject> publishedServices = new ConcurrentHashMap<>();

	WorkflowStudio(StudioStandIn studio) {
		this.studio = studio;
	}

	/** The studio project type of an archive's project type. */
	static String projectType(Twx twx) {
		return "app".equals(twx.type) ? "app" : "casesolution";
	}

	/**
	 * Adds the archive's project (if new) and its snapshot to the studio; the project, or an
	 * IllegalStateException when the snapshot is there already.
	 */
	public synchronized StudioStandIn.Project installTwx(Twx twx, String user) {
		String type = projectType(twx);
		StudioStandIn.Project project = studio.projectByName(type, twx.acronym);
		if (project != null && project.snapshot(twx.snapshotAcronym) != null) {
			throw new IllegalStateException("Snapshot '" + twx.snapshotAcronym + "' of project '" + twx.acronym + "' exists already");
		}
		if (project == null) {
			project = new StudioStandIn.Project();
			project.name = twx.acronym;
			project.displayName = twx.name;
			project.type = type;
			project.repoId = studio.repoOfType(type);
			project.toolkit = twx.toolkit;
			project.template = twx.template;
			project.creator = user;
			studio.projects.put(project.id, project);
			JSONObject all = new JSONObject().put("read", true).put("write", true).put("administration", true);
			List<JSONObject> owners = new ArrayList<>();
			owners.add(new JSONObject().put("name", user).put("full_name", user).put("type", "user").put("description", "").put("permissions", all));
			collaborators.put(project.id, owners);
		}
		List<JSONObject> assets = new ArrayList<>();
		JSONArray services = twx.objects("automationService");
		for (int i = 0; i < services.length(); i++) {
			assets.add(new JSONObject().put("name", services.getJSONObject(i).getString("name")).put("id", services.getJSONObject(i).getString("id")).put("version", twx.snapshotAcronym));
		}
		studio.addSnapshot(project, twx.snapshotAcronym, twx.snapshotName, assets);
		archives.put(twx.id, twx);
		return project;
	}

	/** Answers a path of this part (segments after /bas); false for a path it does not know. */
	boolean route(HttpExchange exchange, String method, List<String> seg) throws IOException {
		String path = String.join("/", seg);
		if ("POST".equals(method) && path.equals("dba/studio/repo/projects/import")) {
			importProject(exchange);
		} else if (seg.size() == 6 && path.startsWith("dba/studio/repo/projects/") && "principals".equals(seg.get(5))) {
			StudioStandIn.Project project = studio.project(seg.get(4));
			if (project == null) {
				Requests.send(exchange, 404, StudioStandIn.error("Project '" + seg.get(4) + "' not found"));
			} else if ("GET".equals(method)) {
				Requests.send(exchange, 200, new JSONObject().put("principals", new JSONArray(collaborators.getOrDefault(project.id, new ArrayList<>()))));
			} else if ("POST".equals(method)) {
				addCollaborators(exchange, project);
			} else {
				return false;
			}
		} else if ("GET".equals(method) && path.equals("artmgt/std/bpm/principals")) {
			Map<String, String> q = Requests.query(exchange);
			boolean users = "user".equals(q.get("principal_type"));
			String filter = q.getOrDefault("filter", "").toLowerCase();
			JSONArray result = new JSONArray();
			for (String name : principals(users)) {
				if (name.toLowerCase().contains(filter)) {
					result.put(new JSONObject().put("name", name).put("full_name", name).put("type", users ? "user" : "group"));
				}
			}
			Requests.send(exchange, 200, new JSONObject().put("principals", result));
		} else if ("POST".equals(method) && path.equals("rest/bpm/wle/pd/v1/automationService/createTempProject")) {
			StudioStandIn.Project p = new StudioStandIn.Project();
			JSONObject temp = new JSONObject().put("project_id", p.id).put("container_id", p.branchId).put("project_acronym", "TMP" + tempProjects.size())
					.put("project_display_name", "Temp project " + tempProjects.size()).put("branch_id", p.branchId).put("branch_name", "Main").put("branch_display_name", "Main");
			tempProjects.put(p.id, temp);
			Requests.send(exchange, 200, new JSONObject().put("data", temp));
		} else if ("DELETE".equals(method) && seg.size() == 9 && path.startsWith("rest/bpm/wle/pd/v1/automationService/") && "project".equals(seg.get(7))) {
			JSONObject temp = tempProjects.get(seg.get(8));
			if (temp == null || !temp.getString("container_id").equals(seg.get(6))) {
				Requests.send(exchange, 404, StudioStandIn.error("Temp project '" + seg.get(8) + "' not found"));
			} else {
				tempProjects.remove(seg.get(8));
				Requests.send(exchange, 200, "Removed temp project: " + seg.get(8));
			}
		} else if ("POST".equals(method) && path.equals("rest/bpm/wle/pd/v1/automationService/remoteCallableItemToProject")) {
			addRemoteCallableItem(exchange);
		} else if (seg.size() >= 9 && path.startsWith("rest/bpm/wle/pd/v1/automationservices/") && "snapshot".equals(seg.get(7))) {
			StudioStandIn.Project p = serviceProject(seg.get(6));
			if (p == null || p.snapshot(seg.get(8)) == null) {
				Requests.send(exchange, 404, StudioStandIn.error("Automation service '" + seg.get(6) + "' with snapshot '" + seg.get(8) + "' not found"));
			} else if ("POST".equals(method) && seg.size() == 10 && "publish".equals(seg.get(9))) {
				JSONObject published = new JSONObject().put("status", "published").put("explorerUrl", "/automationservices/" + p.name + "/" + seg.get(8) + "/explorer")
						.put("openAPISpecUrl", "/automationservices/" + p.name + "/" + seg.get(8) + "/openapi");
				publishedServices.put(p.id, published);
				Requests.send(exchange, 200, published);
			} else if ("DELETE".equals(method) && seg.size() == 9 && publishedServices.remove(p.id) != null) {
				Requests.send(exchange, 200, new JSONObject().put("deleted", p.displayName));
			} else {
				Requests.send(exchange, 404, StudioStandIn.error("Automation service '" + seg.get(6) + "' is not published"));
			}
		} else if (path.equals("dba/studio/platform/connection-assets") && "GET".equals(method)) {
			String repo = exchange.getRequestHeaders().getFirst("repo_id");
			JSONArray result = new JSONArray();
			connectionAssets.values().stream().filter(c -> repo == null || repo.isEmpty() || "null".equals(repo) || repo.equals(c.getString("repo_id"))).forEach(result::put);
			Requests.send(exchange, 200, new JSONObject().put("connection_assets", result));
		} else if (path.equals("dba/studio/platform/connection-assets") && "POST".equals(method)) {
			publishConnection(exchange);
		} else if (seg.size() == 5 && path.startsWith("dba/studio/platform/connection-assets/") && "DELETE".equals(method)) {
			JSONObject asset = connectionAssets.get(seg.get(4));
			if (asset == null) {
				Requests.send(exchange, 404, StudioStandIn.error("Connection asset '" + seg.get(4) + "' not found"));
			} else if (!asset.getJSONArray("related_projects").isEmpty()) {
				Requests.send(exchange, 409, StudioStandIn.error("Connection asset '" + asset.getString("name") + "' is used by automation services"));
			} else {
				connectionAssets.remove(seg.get(4));
				Requests.send(exchange, 200, asset);
			}
		} else if (path.equals("dba/studio/platform/common-assets") && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			StudioStandIn.Project p = studio.project(body.optString("project_id", null));
			if (p == null || !"automation_srvc".equals(p.type) || !publishedServices.containsKey(p.id)) {
				Requests.send(exchange, 404, StudioStandIn.error("No published automation service project '" + body.optString("project_id") + "'"));
				return true;
			}
			JSONObject asset = new JSONObject(body.toString()).put("id", p.id + "/" + body.optString("name")).put("type", "automation_service")
					.put("version", p.snapshots.get(0).name).put("created_by_full_name", studio.cluster.user(exchange)).put("principals", new JSONArray()).put("principals_active", true);
			commonAssets.put(p.id, asset);
			Requests.send(exchange, 200, asset);
		} else if (seg.size() >= 6 && path.startsWith("dba/studio/platform/common-assets/") && "versions".equals(seg.get(5))) {
			JSONObject asset = commonAssets.get(seg.get(4));
			if (asset == null || (seg.size() == 8 && !asset.getString("version").equals(seg.get(6)))) {
				Requests.send(exchange, 404, StudioStandIn.error("Common asset of project '" + seg.get(4) + "' not found"));
			} else if ("DELETE".equals(method) && seg.size() == 6) {
				commonAssets.remove(seg.get(4));
				Requests.send(exchange, 200, new JSONObject().put("count", 1).put("common_assets", new JSONArray().put(asset)));
			} else if ("POST".equals(method) && seg.size() == 8 && "principals".equals(seg.get(7))) {
				asset.put("principals", Requests.json(exchange).optJSONArray("principals", new JSONArray()));
				Requests.send(exchange, 200, new JSONObject().put("principals", asset.getJSONArray("principals")));
			} else if ("POST".equals(method) && seg.size() == 8 && "principals_active".equals(seg.get(7))) {
				asset.put("principals_active", Requests.json(exchange).optBoolean("active"));
				Requests.send(exchange, 200, new JSONObject().put("active", asset.getBoolean("principals_active")).put("read_only", false));
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/** The automation service project with this acronym or display name, or null. */
	private StudioStandIn.Project serviceProject(String name) {
		for (StudioStandIn.Project p : studio.projects.values()) {
			if ("automation_srvc".equals(p.type) && (p.name.equals(name) || p.displayName.equals(name))) {
				return p;
			}
		}
		return null;
	}

	/** Adds the remote callable item to a temp project: an automation service project with snapshot v1.0. */
	private void addRemoteCallableItem(HttpExchange exchange) throws IOException {
		JSONObject body = Requests.json(exchange);
		JSONObject item = body.optJSONObject("remote_callable_item", new JSONObject());
		Twx twx = archives.get(item.optString("project_id"));
		boolean tempExists = tempProjects.values().stream().anyMatch(t -> t.getString("project_acronym").equals(body.optString("tmp_project_acronym")));
		if (!tempExists || twx == null || studio.projectByName(projectType(twx), twx.acronym) == null
				|| twx.objects.toList().stream().noneMatch(o -> ((Map<?, ?>) o).get("id").equals(item.optString("item_id")))) {
			Requests.send(exchange, 404, StudioStandIn.error("Temp project, project '" + item.optString("project_id") + "' or item '" + item.optString("item_id") + "' not found"));
			return;
		}
		String name = body.optString("automation_service_name");
		if (name.isEmpty() || serviceProject(name) != null) {
			Requests.send(exchange, 409, StudioStandIn.error("Automation service '" + name + "' exists already or has no name"));
			return;
		}
		StudioStandIn.Project p = new StudioStandIn.Project();
		p.name = body.optString("automation_service_acronym");
		p.displayName = name;
		p.type = "automation_srvc";
		p.repoId = "platformRepo";
		p.creator = studio.cluster.user(exchange);
		StudioStandIn.Snapshot snapshot = studio.addSnapshot(p, "v1.0", "Calls '" + item.optString("item_id") + "' of " + twx.acronym, new ArrayList<>());
		studio.projects.put(p.id, p);
		Requests.send(exchange, 200, new JSONObject().put("project_id", p.id).put("project_acronym", p.name).put("project_display_name", p.displayName)
				.put("branch_id", p.branchId).put("branch_name", p.branchName).put("branch_display_name", p.branchName)
				.put("snapshot_id", snapshot.id).put("snapshot_name", snapshot.name).put("snapshot_display_name", snapshot.name));
	}

	/** Adds a connection asset, or (with the id of one) replaces it. */
	private void publishConnection(HttpExchange exchange) throws IOException {
		String repo = exchange.getRequestHeaders().getFirst("repo_id");
		JSONObject body = Requests.json(exchange);
		JSONObject current = body.has("id") ? connectionAssets.get(body.getString("id")) : null;
		if (body.optString("name").isEmpty() || (body.has("id") && current == null)) {
			Requests.send(exchange, 404, StudioStandIn.error("Connection asset '" + body.optString("id") + "' not found or without name"));
			return;
		}
		if (current == null && connectionAssets.values().stream().anyMatch(c -> c.getString("name").equals(body.getString("name")))) {
			Requests.send(exchange, 409, StudioStandIn.error("Connection asset '" + body.getString("name") + "' exists already"));
			return;
		}
		JSONArray related = body.optJSONArray("related_projects", new JSONArray());
		for (int i = 0; i < related.length(); i++) {
			if (!(related.get(i) instanceof JSONObject) || studio.project(related.getJSONObject(i).optString("project_id", null)) == null) {
				Requests.send(exchange, 400, StudioStandIn.error("Unknown related project " + related.get(i)));
				return;
			}
		}
		JSONObject asset = new JSONObject(body.toString()).put("related_projects", related);
		asset.put("id", current != null ? current.getString("id") : java.util.UUID.randomUUID().toString());
		asset.put("repo_id", current != null ? current.getString("repo_id") : String.valueOf(repo));
		connectionAssets.put(asset.getString("id"), asset);
		Requests.send(exchange, 200, asset);
	}

	/** The user names of the deployment or the group names of the workflow server's data. */
	private List<String> principals(boolean users) {
		if (users) {
			return new ArrayList<>(studio.cluster.users().keySet());
		}
		List<String> groups = new ArrayList<>();
		JSONArray data = studio.cluster.data().optJSONObject("workflow", new JSONObject()).optJSONArray("groups", new JSONArray());
		for (int i = 0; i < data.length(); i++) {
			groups.add(data.getJSONObject(i).getString("groupName"));
		}
		return groups;
	}

	private void importProject(HttpExchange exchange) throws IOException {
		String repoId = exchange.getRequestHeaders().getFirst("repo_id");
		byte[] file = Twx.filePart(exchange, "import_file");
		Twx twx;
		try {
			twx = Twx.read(file != null ? file : new byte[0]);
		} catch (IllegalArgumentException e) {
			Requests.send(exchange, 400, StudioStandIn.error(e.getMessage()));
			return;
		}
		if (repoId == null || !repoId.equals(studio.repoOfType(projectType(twx)))) {
			Requests.send(exchange, 400, StudioStandIn.error("Repository '" + repoId + "' does not hold projects of type '" + projectType(twx) + "'"));
			return;
		}
		try {
			StudioStandIn.Project project = installTwx(twx, studio.cluster.user(exchange));
			Requests.send(exchange, 200, project.json().put("subtype", twx.type));
		} catch (IllegalStateException e) {
			Requests.send(exchange, 409, StudioStandIn.error(e.getMessage()));
		}
	}

	private void addCollaborators(HttpExchange exchange, StudioStandIn.Project project) throws IOException {
		JSONArray added = Requests.json(exchange).optJSONArray("new_principals", new JSONArray());
		List<JSONObject> current = collaborators.computeIfAbsent(project.id, id -> new ArrayList<>());
		for (int i = 0; i < added.length(); i++) {
			JSONObject p = added.getJSONObject(i);
			if (!principals("user".equals(p.optString("type"))).contains(p.optString("name"))) {
				Requests.send(exchange, 404, new JSONObject().put("error_number", "CWTBG0006E")
						.put("error_message", "CWTBG0006E: The " + p.optString("type") + " " + p.optString("name") + " was not found."));
				return;
			}
		}
		for (int i = 0; i < added.length(); i++) {
			JSONObject p = added.getJSONObject(i);
			current.removeIf(c -> c.getString("name").equals(p.getString("name")));
			current.add(new JSONObject().put("name", p.getString("name")).put("full_name", p.getString("name")).put("type", p.optString("type"))
					.put("description", "").put("permissions", p.optJSONObject("permission_details", new JSONObject())));
		}
		Requests.send(exchange, 200, new JSONObject().put("principals", new JSONArray(current)));
	}
}
