/*
 * Stand-in for the studio's REST API under /bas on the CPD route host, as BASManagerUtil calls it:
 * the studio config (the project types with their repositories, from the "studio" section of the
 * cluster data), login with its CSRF token, projects searched by type, created and deleted,
 * snapshots of a project's default branch with their common assets (automation services), the
 * default principals of those assets, publishing and unpublishing a snapshot's assets as an
 * asynchronous task, and the task's state. Requests need the platform (Zen) token of the cluster
 * stand-in. Not the real studio: it keeps its projects and snapshots in memory only.
 *
 * Other stand-ins work on the same projects: of(cluster) gives the one instance of a cluster, its
 * projects are public, addSnapshot adds a snapshot (the decision designer makes one per version),
 * and deleteListeners hear of deleted projects. More studio paths are added in route().
 */
package standin.studio;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class StudioStandIn implements ClusterStandIn.Component {

	public static final String PREFIX = "/bas";

	/** A project of the studio with the snapshots of its default branch. */
	public static class Project {
		public final String id = UUID.randomUUID().toString();
		public final String branchId = UUID.randomUUID().toString();
		public String name, displayName, description, type, repoId, creator;
		public String branchName = "master";
		public boolean toolkit, template;
		public final List<Snapshot> snapshots = new CopyOnWriteArrayList<>();

		public JSONObject json() {
			return new JSONObject().put("id", id).put("name", name).put("display_name", displayName)
					.put("description", description != null ? description : "").put("type", type).put("repo_id", repoId)
					.put("default_branch_id", branchId).put("default_branch_name", branchName).put("toolkit", toolkit)
					.put("template", template).put("immutable", false).put("creator_user_name", creator)
					.put("last_modified_user_name", creator).put("last_modified_full_user_name", creator);
		}

		public Snapshot snapshot(String name) {
			for (Snapshot s : snapshots) {
				if (s.name.equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	/** A snapshot with its common assets ({name, id, version}) and whether they are published. */
	public static class Snapshot {
		public final String id = UUID.randomUUID().toString();
		public String name, description;
		public boolean published;
		public final List<JSONObject> commonAssets = new CopyOnWriteArrayList<>();

		public JSONObject json() {
			return new JSONObject().put("id", id).put("name", name).put("display_name", name)
					.put("description", description != null ? description : "")
					.put("publish_status", published ? "published" : "not_published");
		}
	}

	protected ClusterStandIn cluster;
	/** Projects by id. */
	public final Map<String, Project> projects = new ConcurrentHashMap<>();
	/** Asynchronous tasks by id. */
	public final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
	public final List<Consumer<Project>> deleteListeners = new CopyOnWriteArrayList<>();
	/** The studio calls of the workflow and application sub-actions. */
	public final WorkflowStudio workflow = new WorkflowStudio(this);

	/** The studio stand-in of a cluster stand-in. */
	public static StudioStandIn of(ClusterStandIn cluster) {
		return cluster.component(StudioStandIn.class);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		cluster.addHandler(PREFIX + "/", this::handle);
	}

	public Project project(String id) {
		return id != null ? projects.get(id) : null;
	}

	/** The project of a type with this name (acronym), or null. */
	public Project projectByName(String type, String name) {
		for (Project p : projects.values()) {
			if (p.type.equals(type) && p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	public Snapshot addSnapshot(Project project, String name, String description, List<JSONObject> commonAssets) {
		Snapshot snapshot = new Snapshot();
		snapshot.name = name;
		snapshot.description = description;
		snapshot.commonAssets.addAll(commonAssets);
		project.snapshots.add(snapshot);
		return snapshot;
	}

	/** The project types of the studio config ("studio.projectTypes" of the data). */
	protected JSONArray projectTypes() {
		return cluster.data().optJSONObject("studio", new JSONObject()).optJSONArray("projectTypes", new JSONArray());
	}

	protected String repoOfType(String type) {
		JSONArray types = projectTypes();
		for (int i = 0; i < types.length(); i++) {
			if (type.equals(types.getJSONObject(i).getString("type"))) {
				return types.getJSONObject(i).getString("repoId");
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (cluster.isLoggedIn(exchange) && !route(exchange, exchange.getRequestMethod(), Requests.segments(exchange, PREFIX))) {
				Requests.send(exchange, 404, error("Not found: " + exchange.getRequestURI().getPath()));
			}
		} catch (RuntimeException e) {
			Requests.send(exchange, 500, error(e.toString()));
		}
	}

	/** Answers a request of a studio path (segments after /bas); false for a path it does not know. */
	protected boolean route(HttpExchange exchange, String method, List<String> seg) throws IOException {
		String path = String.join("/", seg);
		if ("GET".equals(method) && path.equals("dba/studio/repo/config")) {
			JSONArray supported = new JSONArray();
			JSONArray types = projectTypes();
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				supported.put(new JSONObject().put("type", t.getString("type")).put("display_name", t.getString("display_name"))
						.put("platform_properties", new JSONArray().put(new JSONObject().put("name", "repoId").put("value", t.getString("repoId")))
								.put(new JSONObject().put("name", "repoType").put("value", t.optString("repoType", t.getString("type"))))));
			}
			Requests.send(exchange, 200, new JSONObject().put("supported_projects", supported));
		} else if ("POST".equals(method) && path.equals("artmgt/system/login")) {
			Requests.send(exchange, 201, new JSONObject().put("csrf_token", UUID.randomUUID().toString()).put("user_name", cluster.user(exchange)));
		} else if (path.equals("dba/studio/repo/projects") && "GET".equals(method)) {
			search(exchange);
		} else if (path.equals("dba/studio/repo/projects") && "POST".equals(method)) {
			create(exchange);
		} else if (seg.size() == 5 && path.startsWith("dba/studio/repo/projects/") && "DELETE".equals(method)) {
			delete(exchange, seg.get(4));
		} else if (seg.size() >= 8 && path.startsWith("dba/studio/repo/projects/") && "branches".equals(seg.get(5)) && "snapshots".equals(seg.get(7)) && "GET".equals(method)) {
			Project project = project(seg.get(4));
			if (project == null || !project.branchName.equals(seg.get(6))) {
				Requests.send(exchange, 404, error("Project or branch not found"));
			} else if (seg.size() == 8) {
				JSONArray snapshots = new JSONArray().put(new JSONObject().put("display_name", "Current").put("publish_status", "not_published"));
				project.snapshots.forEach(s -> snapshots.put(s.json()));
				Requests.send(exchange, 200, new JSONObject().put("snapshots", snapshots));
			} else if (seg.size() == 10 && "common-assets".equals(seg.get(9)) && project.snapshot(seg.get(8)) != null) {
				Requests.send(exchange, 200, new JSONObject().put("common_assets", new JSONArray(project.snapshot(seg.get(8)).commonAssets)));
			} else {
				Requests.send(exchange, 404, error("Snapshot not found"));
			}
		} else if ("GET".equals(method) && path.equals("dba/studio/platform/common-assets-default-principals")) {
			Project project = project(Requests.query(exchange).get("project_id"));
			if (project == null) {
				Requests.send(exchange, 404, error("Project not found"));
			} else {
				JSONObject permissions = new JSONObject().put("read", true).put("write", true).put("administration", true);
				Requests.send(exchange, 200, new JSONObject().put("principals", new JSONArray().put(new JSONObject().put("name", project.creator)
						.put("full_name", project.creator).put("type", "user").put("description", "").put("permissions", permissions))));
			}
		} else if (path.equals("dba/studio/platform/common-assets-publisher-2") && ("POST".equals(method) || "DELETE".equals(method))) {
			publish(exchange, "POST".equals(method));
		} else if ("GET".equals(method) && seg.size() == 5 && path.startsWith("dba/studio/platform/tasks/") && tasks.containsKey(seg.get(4))) {
			Requests.send(exchange, 200, tasks.get(seg.get(4)));
		} else {
			return workflow.route(exchange, method, seg);
		}
		return true;
	}

	private void search(HttpExchange exchange) throws IOException {
		Map<String, String> q = Requests.query(exchange);
		List<String> types = Arrays.asList(q.getOrDefault("type", "").split(","));
		List<String> filter = Arrays.asList(q.getOrDefault("filter", "").split(","));
		String search = q.getOrDefault("search", "").toLowerCase();
		int size = Integer.parseInt(q.getOrDefault("size", "1000"));
		JSONArray result = new JSONArray();
		for (Project p : new ArrayList<>(projects.values())) {
			if (result.length() < size && types.contains(p.type)
					&& !(filter.contains("toolkit") && !p.toolkit) && !(filter.contains("not_toolkit") && p.toolkit)
					&& !(filter.contains("template") && !p.template) && !(filter.contains("not_template") && p.template)
					&& (p.displayName.toLowerCase().contains(search) || p.name.toLowerCase().contains(search))) {
				result.put(p.json());
			}
		}
		Requests.send(exchange, 200, new JSONObject().put("projects", result).put("total_count", result.length()));
	}

	private void create(HttpExchange exchange) throws IOException {
		JSONObject body = Requests.json(exchange);
		String type = body.optString("type");
		String repoId = exchange.getRequestHeaders().getFirst("repo_id");
		if (repoOfType(type) == null || !repoOfType(type).equals(repoId)) {
			Requests.send(exchange, 400, error("Repository '" + repoId + "' does not hold projects of type '" + type + "'"));
			return;
		}
		if (body.optString("name").isEmpty() || body.optString("display_name").isEmpty()) {
			Requests.send(exchange, 400, error("A project needs a name and a display name"));
			return;
		}
		synchronized (this) {
			for (Project p : projects.values()) {
				if (p.repoId.equals(repoId) && (p.name.equals(body.getString("name")) || p.displayName.equals(body.getString("display_name")))) {
					Requests.send(exchange, 409, error("A project named '" + body.getString("name") + "' (" + body.getString("display_name") + ") exists already"));
					return;
				}
			}
			Project p = new Project();
			p.name = body.getString("name");
			p.displayName = body.getString("display_name");
			p.description = body.optString("description", null);
			p.type = type;
			p.repoId = repoId;
			p.toolkit = body.optBoolean("toolkit");
			p.template = body.optBoolean("template");
			p.creator = cluster.user(exchange);
			projects.put(p.id, p);
			Requests.send(exchange, 200, p.json());
		}
	}

	private void delete(HttpExchange exchange, String id) throws IOException {
		Project project = project(id);
		for (Project p : projects.values()) {
			if (project == null && p.name.equals(id) && p.repoId.equals(exchange.getRequestHeaders().getFirst("repo_id"))) {
				project = p;
			}
		}
		if (project == null) {
			Requests.send(exchange, 404, error("Project '" + id + "' not found"));
		} else if (project.snapshots.stream().anyMatch(s -> s.published)) {
			Requests.send(exchange, 409, error("Project '" + project.displayName + "' has published snapshots"));
		} else {
			projects.remove(project.id);
			Project deleted = project;
			deleteListeners.forEach(l -> l.accept(deleted));
			Requests.send(exchange, 204, null);
		}
	}

	private void publish(HttpExchange exchange, boolean publish) throws IOException {
		JSONObject body = Requests.json(exchange);
		JSONObject snap = publish ? body.optJSONObject("snapshot", new JSONObject()) : body;
		Project project = project(snap.optString("project_id", null));
		Snapshot snapshot = project != null && project.branchName.equals(snap.optString("branch_name")) ? project.snapshot(snap.optString("snapshot_name")) : null;
		if (snapshot == null) {
			Requests.send(exchange, 404, error("Snapshot '" + snap.optString("snapshot_name") + "' of project '" + snap.optString("project_id") + "' not found"));
			return;
		}
		// The task is stored already finished, "completed" or, for publishing a snapshot without
		// common assets, "failed", so polling it never sees a running state, unlike the studio,
		// where the task runs asynchronously.
		String state = "completed";
		if (publish && snapshot.commonAssets.isEmpty()) {
			state = "failed";
		} else {
			snapshot.published = publish;
		}
		String id = UUID.randomUUID().toString();
		JSONObject inner = new JSONObject().put("action", publish ? "publish" : "unpublish").put("state", state).put("result", "{}");
		tasks.put(id, new JSONObject().put("id", id).put("state", state).put("result", new JSONObject().put("tasks", new JSONArray().put(inner)).toString()));
		Requests.send(exchange, 200, new JSONObject().put("id", id));
	}

	protected static JSONObject error(String message) {
		return new JSONObject().put("error_message", message);
	}
}
