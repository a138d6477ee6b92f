/*
 * Stand-in for the document processing designer's REST API (/adp/designer/api/cd on the CPD route
 * host), as ADPManagerUtil calls it for the studio's content projects (those of standin.studio):
 * the designer's git connection (list, test, set; the organization must be one of the git
 * stand-ins' and the token must reach it), the bootstrap of a project (its document types come
 * from "adp.documentTypes" of the cluster data; its folder, named by its acronym, is made below
 * "adp.projectsFolder" of the object store "adp.projectObjectStore" in the content repository
 * stand-in's shared repository, where the program finds the project id), the project's content definitions (types with
 * their deployment mark and properties), marking a type for deployment, the data definition of a
 * property, versions (made after one status poll), the deployment summary, the deployment pre-check
 * and the deployment of a version (done after one status poll) to the repository of
 * "adp.deployRepository". Requests need the platform token and a Referer of the designer's host.
 * A project is addressed by its id or its name (acronym). Not the real designer: no documents are
 * classified or extracted, state is in memory only.
 */
package standin.adp;

import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.UserContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.git.GiteaStandIn;
import standin.studio.Requests;
import standin.studio.StudioStandIn;

public class DocumentProcessingDesignerStandIn implements ClusterStandIn.Component {

	public static final String PREFIX = "/adp/designer/api/cd";

	private static final DateTimeFormatter SNAPSHOT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm").withZone(ZoneOffset.UTC);

	/** The designer's state of one content project of the studio. */
	public static class Project {
		public String caProjectId;
		/** Document types: {id, baForDeployment, properties: [{name, type, dataDefinition}]}. */
		public final List<JSONObject> types = new CopyOnWriteArrayList<>();
		/** Data definitions by name (the schema the client posted). */
		public final Map<String, JSONObject> dataDefinitions = new ConcurrentHashMap<>();
		/** Versions, oldest first: {snapshot, date, versionNotes, baVersionId, status, polls}. */
		public final List<JSONObject> snapshots = new CopyOnWriteArrayList<>();
		/** {currentSnapshotName, lastSnapshotName, repositoryId, date, status, currentStage, polls} or null. */
		public JSONObject deployInfo;

		public JSONObject type(String id) {
			return types.stream().filter(t -> t.getString("id").equals(id)).findFirst().orElse(null);
		}
	}

	private ClusterStandIn cluster;
	/** Designer state by studio project id. */
	public final Map<String, Project> projects = new ConcurrentHashMap<>();
	/** The designer's git connections: {provider, type, uri, user_id} (secret kept apart). */
	public final List<JSONObject> gitConnections = new CopyOnWriteArrayList<>();

	public static DocumentProcessingDesignerStandIn of(ClusterStandIn cluster) {
		return cluster.component(DocumentProcessingDesignerStandIn.class);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		cluster.addHandler(PREFIX + "/", this::handle);
	}

	private JSONObject section() {
		return cluster.data().optJSONObject("adp", new JSONObject());
	}

	/** The studio's content project of this id or name (acronym), or null. */
	public StudioStandIn.Project studioProject(String idOrName) {
		StudioStandIn studio = StudioStandIn.of(cluster);
		if (studio == null) {
			return null;
		}
		StudioStandIn.Project p = studio.project(idOrName);
		if (p == null) {
			p = studio.projectByName("content", idOrName);
		}
		return p != null && "content".equals(p.type) ? p : null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String referer = exchange.getRequestHeaders().getFirst("Referer");
		if (referer == null || !referer.startsWith("https://" + exchange.getRequestHeaders().getFirst("Host"))) {
			Requests.send(exchange, 403, Requests.message("Request without the designer's Referer refused"));
			return;
		}
		List<String> seg = Requests.segments(exchange, PREFIX);
		String method = exchange.getRequestMethod();
		try {
			synchronized (this) {
				if (!route(exchange, method, seg)) {
					Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
				}
			}
		} catch (RuntimeException e) {
			Requests.send(exchange, 500, Requests.message(e.toString()));
		}
	}

	private boolean route(HttpExchange exchange, String method, List<String> seg) throws IOException {
		if (seg.size() >= 2 && "v1".equals(seg.get(0)) && "credentials".equals(seg.get(1))) {
			return credentials(exchange, method, seg);
		}
		boolean v1 = seg.size() >= 4 && "v1".equals(seg.get(0)) && "project".equals(seg.get(1));
		int at = v1 ? 2 : 0;
		if (seg.size() < at + 3 || !"master".equals(seg.get(at + 1))) {
			return false;
		}
		StudioStandIn.Project sp = studioProject(seg.get(at));
		if (sp == null) {
			Requests.send(exchange, 404, Requests.message("Project '" + seg.get(at) + "' not found"));
			return true;
		}
		String rest = String.join("/", seg.subList(at + 2, seg.size()));
		if (v1 && "bootstrap".equals(rest) && "POST".equals(method)) {
			boolean isNew = !projects.containsKey(sp.id);
			if (isNew) {
				try {
					createProjectFolder(exchange, sp.name);
				} catch (RuntimeException e) {
					Requests.send(exchange, 500, new JSONObject().put("caProjectStatus", "failed").put("error", new JSONObject().put("errorId", "PROJECT_FOLDER")
							.put("explanation", "The project folder could not be made in the object store - " + e.getMessage()).put("action", "Check the object store")));
					return true;
				}
			}
			Project project = projects.computeIfAbsent(sp.id, k -> bootstrap(sp));
			Requests.send(exchange, 200, new JSONObject().put("projectTitle", sp.displayName).put("caProjectId", project.caProjectId)
					.put("caProjectStatus", "ready").put("enabledFeatures", new JSONArray()).put("isNewProject", isNew));
			return true;
		}
		Project project = projects.get(sp.id);
		if (project == null) {
			Requests.send(exchange, 409, Requests.message("Project '" + sp.name + "' is not bootstrapped"));
			return true;
		}
		if (!v1 && "contentDefinitions".equals(rest) && "GET".equals(method)) {
			Requests.send(exchange, 200, new JSONObject().put("data", new JSONArray(project.types)));
		} else if (!v1 && seg.size() == 4 && "contentDefinitions".equals(seg.get(2)) && "PATCH".equals(method)) {
			JSONObject type = project.type(seg.get(3));
			if (type == null) {
				Requests.send(exchange, 404, Requests.message("Document type '" + seg.get(3) + "' not found"));
			} else {
				JSONObject body = Requests.json(exchange);
				if (body.has("baForDeployment") && body.getBoolean("baForDeployment") != type.getBoolean("baForDeployment")) {
					type.put("baForDeployment", body.getBoolean("baForDeployment"));
				}
				Requests.send(exchange, 200, new JSONObject().put("data", type));
			}
		} else if (!v1 && seg.size() == 5 && "dataDefinitions".equals(seg.get(2)) && "POST".equals(method)) {
			defineProperty(exchange, project, sp, seg.get(3), seg.get(4));
		} else if (v1 && "deploy/summary".equals(rest) && "PUT".equals(method)) {
			Requests.send(exchange, 200, summary(project));
		} else if (v1 && "deploy/snapshots".equals(rest) && "POST".equals(method)) {
			if (project.snapshots.stream().anyMatch(s -> "inProgress".equals(s.getString("status")))) {
				Requests.send(exchange, 409, Requests.message("A version is being made already"));
				return true;
			}
			String now = Instant.now().toString();
			JSONObject snapshot = new JSONObject().put("snapshot", "v" + (project.snapshots.size() + 1) + "-" + SNAPSHOT_DATE.format(Instant.now()))
					.put("date", now).put("versionNotes", Requests.json(exchange).optString("versionNotes")).put("baVersionId", UUID.randomUUID().toString())
					.put("status", "inProgress").put("polls", 1);
			project.snapshots.add(snapshot);
			Requests.send(exchange, 200, record(snapshot));
		} else if (v1 && "deploy/snapshotRecord".equals(rest) && "GET".equals(method)) {
			if (project.snapshots.isEmpty()) {
				Requests.send(exchange, 404, Requests.message("No version was made"));
				return true;
			}
			JSONObject last = project.snapshots.get(project.snapshots.size() - 1);
			if (last.getInt("polls") > 0) {
				last.put("polls", last.getInt("polls") - 1);
			} else {
				last.put("status", "success");
			}
			Requests.send(exchange, 200, record(last));
		} else if (v1 && "deploy/deploymentPrecheck".equals(rest) && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			Requests.send(exchange, 200, new JSONObject().put("current", precheck(project, body.optString("repositoryId"), body.optString("snapshot"))));
		} else if (v1 && "deploy/submit".equals(rest) && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			JSONObject check = precheck(project, body.optString("repositoryId"), body.optString("snapshot"));
			if (check.getBoolean("checkFailed")) {
				Requests.send(exchange, 400, new JSONObject().put("status", new JSONObject().put("code", 400).put("message", "Deployment pre-check failed")));
				return true;
			}
			String now = Instant.now().toString();
			String recordId = UUID.randomUUID().toString();
			project.deployInfo = new JSONObject().put("currentSnapshotName", body.getString("snapshot"))
					.put("lastSnapshotName", project.deployInfo != null ? project.deployInfo.getString("currentSnapshotName") : "")
					.put("repositoryId", body.getString("repositoryId")).put("date", now).put("status", "InProgress").put("currentStage", "deploy").put("polls", 1);
			Requests.send(exchange, 202, new JSONObject().put("snapshot", body.getString("snapshot")).put("repositoryId", body.getString("repositoryId"))
					.put("date", now).put("recordId", recordId).put("status", new JSONObject().put("code", 202).put("message", "Deployment started").put("messageId", "DEPLOY_STARTED")));
		} else {
			return false;
		}
		return true;
	}

	private Project bootstrap(StudioStandIn.Project sp) {
		Project project = new Project();
		project.caProjectId = UUID.randomUUID().toString();
		JSONArray types = section().optJSONArray("documentTypes", new JSONArray());
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			JSONArray properties = new JSONArray();
			t.getJSONArray("properties").forEach(p -> properties.put(new JSONObject(p.toString()).put("dataDefinition", JSONObject.NULL)));
			project.types.add(new JSONObject().put("id", t.getString("id")).put("baForDeployment", false).put("properties", properties));
		}
		return project;
	}

	/**
	 * The project's folder (named by its acronym) below "adp.projectsFolder" of the object store
	 * "adp.projectObjectStore", in the content repository stand-in, made as the requesting user.
	 */
	private void createProjectFolder(HttpExchange exchange, String acronym) {
		Connection connection = Factory.Connection.getConnection("standin://repository");
		String user = cluster.user(exchange);
		UserContext.get().pushSubject(UserContext.createSubject(connection, user, cluster.users().get(user), null));
		try {
			ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(connection, null, null), section().getString("projectObjectStore"), null);
			Folder folder = Factory.Folder.createInstance(os, "Folder");
			folder.set_Parent(Factory.Folder.fetchInstance(os, section().getString("projectsFolder"), null));
			folder.set_FolderName(acronym);
			folder.save(RefreshMode.REFRESH);
		} finally {
			UserContext.get().popSubject();
		}
	}

	private static JSONObject record(JSONObject snapshot) {
		return new JSONObject().put("snapshotName", snapshot.getString("snapshot")).put("baVersionId", snapshot.getString("baVersionId"))
				.put("date", snapshot.getString("date")).put("status", snapshot.getString("status"));
	}

	private JSONObject summary(Project project) {
		JSONArray snapshots = new JSONArray();
		project.snapshots.stream().filter(s -> "success".equals(s.getString("status")))
				.forEach(s -> snapshots.put(new JSONObject().put("snapshot", s.getString("snapshot")).put("date", s.getString("date")).put("versionNotes", s.getString("versionNotes"))));
		JSONObject result = new JSONObject().put("deployRepos", new JSONArray().put(section().optString("deployRepository")))
				.put("snapshots", snapshots).put("snapshotInProgress", project.snapshots.stream().anyMatch(s -> "inProgress".equals(s.getString("status"))));
		if (!project.snapshots.isEmpty()) {
			result.put("commitDate", project.snapshots.get(project.snapshots.size() - 1).getString("date"));
		}
		if (project.deployInfo != null) {
			JSONObject info = new JSONObject(project.deployInfo.toString());
			info.remove("polls");
			result.put("deployInfo", info);
			if (project.deployInfo.getInt("polls") > 0) {
				project.deployInfo.put("polls", project.deployInfo.getInt("polls") - 1);
			} else {
				project.deployInfo.put("status", "Success").put("currentStage", "completed");
			}
		} else {
			result.put("deployInfo", JSONObject.NULL);
		}
		return result;
	}

	/** The pre-check of deploying a version of the project to a repository. */
	private JSONObject precheck(Project project, String repositoryId, String snapshot) {
		JSONArray systemResults = new JSONArray(), projectResults = new JSONArray();
		if (!section().optString("deployRepository").equals(repositoryId)) {
			systemResults.put(result("REPOSITORY_UNKNOWN", "Repository '" + repositoryId + "' is not a deployment repository", "Choose a deployment repository"));
		}
		if (gitConnections.isEmpty()) {
			systemResults.put(result("GIT_NOT_CONNECTED", "The designer is not connected to a git server", "Connect the designer to git"));
		}
		if (project.snapshots.stream().noneMatch(s -> s.getString("snapshot").equals(snapshot) && "success".equals(s.getString("status")))) {
			projectResults.put(result("SNAPSHOT_UNKNOWN", "Version '" + snapshot + "' does not exist", "Make a version first"));
		}
		JSONArray classes = new JSONArray(), templates = new JSONArray();
		for (JSONObject type : project.types) {
			if (type.getBoolean("baForDeployment")) {
				classes.put(new JSONObject().put("symbolicName", type.getString("id")).put("displayName", type.getString("id")).put("definitionFile", type.getString("id") + ".json"));
				for (Object p : type.getJSONArray("properties")) {
					JSONObject property = (JSONObject) p;
					if (!property.isNull("dataDefinition")) {
						templates.put(new JSONObject().put("definitionName", property.getString("dataDefinition")).put("symbolicName", property.getString("name"))
								.put("dataType", property.getString("type")).put("cardinality", "single"));
					}
				}
			}
		}
		if (classes.isEmpty()) {
			projectResults.put(result("NO_TYPES", "No document type is marked for deployment", "Mark a document type for deployment"));
		}
		return new JSONObject().put("checkFailed", !systemResults.isEmpty() || !projectResults.isEmpty()).put("updatedDateTime", Instant.now().toString())
				.put("repositoryId", repositoryId).put("snapshot", snapshot)
				.put("systemPrecheck", new JSONObject().put("checkFailed", !systemResults.isEmpty()).put("result", systemResults)
						.put("data", new JSONObject().put("canDeploy", systemResults.isEmpty()).put("gitConnectionState", gitConnections.isEmpty() ? "notConnected" : "connected")))
				.put("projectPrecheck", new JSONObject().put("checkFailed", !projectResults.isEmpty()).put("result", projectResults)
						.put("data", new JSONObject().put("alerts", new JSONArray()).put("classes", classes).put("propertyTemplates", templates)
								.put("isFirstDeploymentAnywhere", project.deployInfo == null)));
	}

	private static JSONObject result(String errorId, String explanation, String action) {
		return new JSONObject().put("type", "error").put("errorId", errorId).put("explanation", explanation).put("action", action);
	}

	private void defineProperty(HttpExchange exchange, Project project, StudioStandIn.Project sp, String typeId, String propertyName) throws IOException {
		JSONObject type = project.type(typeId);
		JSONObject property = null;
		for (Object p : type != null ? type.getJSONArray("properties") : new JSONArray()) {
			if (((JSONObject) p).getString("name").equals(propertyName)) {
				property = (JSONObject) p;
			}
		}
		JSONObject body = Requests.json(exchange);
		JSONObject definitions = body.optJSONObject("definitions", new JSONObject());
		if (property == null || definitions.length() != 1) {
			Requests.send(exchange, 400, new JSONObject().put("success", false).put("status", 400)
					.put("message", property == null ? "Property '" + propertyName + "' of type '" + typeId + "' not found" : "One data definition expected"));
			return;
		}
		String name = definitions.keys().next();
		JSONObject definition = new JSONObject(body.toString()).put("uuid", UUID.randomUUID().toString()).put("version", "1.0.0").put("namespace", sp.id);
		project.dataDefinitions.put(name, definition);
		property.put("dataDefinition", name);
		Requests.send(exchange, 201, new JSONObject().put("success", true).put("status", 201).put("message", "Data definition '" + name + "' created").put("data", definition));
	}

	// ----- the designer's git connection

	private boolean credentials(HttpExchange exchange, String method, List<String> seg) throws IOException {
		if (seg.size() == 2 && "GET".equals(method)) {
			Requests.send(exchange, 200, new JSONArray(gitConnections));
		} else if (("POST".equals(method) && seg.size() == 2) || (seg.size() == 3 && "test".equals(seg.get(2)) && "POST".equals(method))) {
			JSONObject body = Requests.json(exchange);
			String problem = checkGit(body);
			if (problem == null && seg.size() == 2) {
				gitConnections.clear();
				gitConnections.add(new JSONObject().put("provider", body.optString("provider")).put("type", body.optString("type"))
						.put("uri", body.optString("uri")).put("user_id", body.optString("user_id")));
			}
			Requests.send(exchange, 200, new JSONObject().put("success", problem == null).put("status", problem == null ? 200 : 400)
					.put("message", problem == null ? (seg.size() == 2 ? "Git connection stored" : "Git connection works") : "Git connection refused")
					.put("apiStatus", problem == null ? 204 : 401).put("apiErrorMessage", problem != null ? problem : ""));
		} else {
			return false;
		}
		return true;
	}

	/** A git connection names an organization of a git stand-in that the token's user may push to. */
	private String checkGit(JSONObject body) {
		String uri = body.optString("uri");
		int slash = uri.lastIndexOf('/');
		String org = slash > 0 ? uri.substring(slash + 1) : "";
		if ("gitea".equals(body.optString("provider"))) {
			GiteaStandIn gitea = GiteaStandIn.of(cluster);
			GiteaStandIn.Org o = gitea != null ? gitea.orgs.get(org) : null;
			String user = gitea != null ? gitea.userOfToken(body.optString("secret")) : null;
			if (o == null) {
				return "Organization '" + org + "' not found on '" + uri.substring(0, Math.max(slash, 0)) + "'";
			}
			return user != null && user.equals(body.optString("user_id")) && o.owners.contains(user) ? null : "The token of user '" + body.optString("user_id") + "' gives no access to '" + uri + "'";
		}
		JSONObject github = cluster.data().optJSONObject("github", new JSONObject());
		for (Object u : github.optJSONArray("users", new JSONArray())) {
			if (((JSONObject) u).getString("login").equals(body.optString("user_id")) && ((JSONObject) u).getString("token").equals(body.optString("secret"))) {
				for (Object o : github.optJSONArray("orgs", new JSONArray())) {
					if (((JSONObject) o).getString("login").equals(org) && ((JSONObject) o).getJSONArray("members").toList().contains(body.optString("user_id"))) {
						return null;
					}
				}
			}
		}
		return "Organization '" + org + "' not reachable with the token of '" + body.optString("user_id") + "'";
	}

	/** For tests and other stand-ins: the designer's state of a project (id or name), or null. */
	public Project project(String idOrName) {
		StudioStandIn.Project sp = studioProject(idOrName);
		return sp != null ? projects.get(sp.id) : null;
	}
}
