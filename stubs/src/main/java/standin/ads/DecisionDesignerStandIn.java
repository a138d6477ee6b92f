/*
 * Stand-in for the decision designer's REST API (/ads/rest-api/api on the CPD route host), as
 * ADSManagerUtil calls it for the studio's decision projects (those of standin.studio): the admin's
 * git providers ("ads.gitProviders" of the cluster data), the decision services of a project
 * (listed, imported from an archive), the project's git connection, its uncommitted changes and
 * their commit (pushed to the connected repository of the git stand-ins), the change history,
 * versions (each version also becomes a snapshot of the studio project, with the decision services
 * as its automation services), deployments of a version's decision services (done after one status
 * poll) and undeployments, and the ML providers of a project with the predictive models of its
 * decision services. Unknown projects answer 403 (no access), as the connection test expects;
 * every answer carries an x-ads-correlation-id header.
 *
 * Archive format of an import (a zip): each top folder is a decision service (its design project
 * folder) holding decisionService.json ({"name", "description"}); each folder below it is an
 * artifact holding model.json ({"name", "kind": "decision" | "predictive"}).
 *
 * The ML provider: the ML services of "ads.mlServices" in the cluster data ({url, type, models:
 * [{id, name, inputSchema, intercept, weights, deployments: [{id, name, status}]}]}) stand in for
 * the prediction service a provider's mlUrl names. A model predicts with a logistic function of
 * the weighted inputs: {"result": {"predictions": 0|1, "scores": [1-p, p]}} (4 decimals).
 * Not the real designer: no rules are compiled, no runtime is called, state is in memory only.
 */
package standin.ads;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.git.GitHubStandIn;
import standin.git.GiteaStandIn;
import standin.studio.Requests;
import standin.studio.StudioStandIn;

public class DecisionDesignerStandIn implements ClusterStandIn.Component {

	public static final String PREFIX = "/ads/rest-api/api";


	public static class Artifact {
		public String folder, name, kind;
		/** "<provider>/<deployment id>" of a connected predictive model. */
		public String connectedTo;
	}

	public static class DecisionService {
		public String folder, name, description;
		public final Map<String, Artifact> artifacts = new LinkedHashMap<>();

		JSONObject json() {
			return new JSONObject().put("name", name).put("path", folder).put("designProjectFolder", folder)
					.put("description", description).put("locale", "en_US").put("hasErrors", false);
		}
	}

	public static class Commit {
		public String id, author, message;
		public long time;
		public final Map<String, String> tags = new LinkedHashMap<>();
	}

	/** The designer's state of one decision project of the studio. */
	public static class Project {
		public String remoteUri;
		public final Map<String, DecisionService> decisionServices = new LinkedHashMap<>();
		/** Uncommitted changes: design project folder to its changed artifact folders. */
		public final Map<String, Set<String>> changes = new LinkedHashMap<>();
		public final List<Commit> commits = new ArrayList<>();
		public final List<JSONObject> providers = new ArrayList<>();
		/** Builds of a version: tag to design project folder to {buildPipeline, status, polls}. */
		public final Map<String, Map<String, JSONObject>> builds = new LinkedHashMap<>();

		public String head() {
			return commits.isEmpty() ? "" : commits.get(commits.size() - 1).id;
		}

		public Commit commit(String id) {
			return commits.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
		}
	}

	private ClusterStandIn cluster;
	/** Designer state by studio project id. */
	public final Map<String, Project> projects = new ConcurrentHashMap<>();

	public static DecisionDesignerStandIn of(ClusterStandIn cluster) {
		return cluster.component(DecisionDesignerStandIn.class);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		cluster.addHandler(PREFIX + "/", this::handle);
	}

	private JSONObject section() {
		return cluster.data().optJSONObject("ads", new JSONObject());
	}

	/** The designer state of a decision project of the studio, null for another id. */
	public Project project(String id) {
		StudioStandIn studio = StudioStandIn.of(cluster);
		StudioStandIn.Project p = studio != null ? studio.project(id) : null;
		if (p == null || !"decision".equals(p.type)) {
			projects.remove(id);
			return null;
		}
		return projects.computeIfAbsent(id, k -> new Project());
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("x-ads-correlation-id", UUID.randomUUID().toString());
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		List<String> seg = Requests.segments(exchange, PREFIX);
		String method = exchange.getRequestMethod();
		if (seg.size() == 2 && "admin".equals(seg.get(0)) && "git-providers".equals(seg.get(1)) && "GET".equals(method)) {
			JSONArray providers = section().optJSONArray("gitProviders", new JSONArray());
			Requests.send(exchange, 200, new JSONObject().put("totalSize", providers.length()).put("elements", providers));
			return;
		}
		// the project id is the third segment (wml/<id>/..., repos/<id>/..., build/list/<id>/...)
		int idAt = seg.size() > 2 && ("list".equals(seg.get(1)) || "import".equals(seg.get(1)) || "artifacts".equals(seg.get(1))) ? 2 : 1;
		Project project = seg.size() > idAt ? project(seg.get(idAt)) : null;
		if (project == null) {
			Requests.send(exchange, 403, Requests.message("The user has no access to the project"));
			return;
		}
		StudioStandIn.Project studioProject = StudioStandIn.of(cluster).project(seg.get(idAt));
		try {
			synchronized (project) {
				if (!route(exchange, method, seg, project, studioProject)) {
					Requests.send(exchange, 404, Requests.message("Not found: " + exchange.getRequestURI().getPath()));
				}
			}
		} catch (RuntimeException e) {
			Requests.send(exchange, 500, Requests.message(e.toString()));
		}
	}

	private boolean route(HttpExchange exchange, String method, List<String> seg, Project project, StudioStandIn.Project sp) throws IOException {
		String first = seg.get(0);
		Map<String, String> q = Requests.query(exchange);
		boolean branchOk = seg.size() > 3 && sp.branchName.equals(seg.get(3));
		if (("designproject".equals(first) || "project".equals(first)) && "list".equals(seg.get(1)) && seg.size() == 4 && branchOk && "GET".equals(method)) {
			JSONArray list = new JSONArray();
			project.decisionServices.values().forEach(ds -> list.put(ds.json()));
			Requests.send(exchange, 200, list);
		} else if ("designproject".equals(first) && "import".equals(seg.get(1)) && seg.size() == 4 && branchOk && "POST".equals(method)) {
			importArchive(exchange, project, q.get("fileName"));
		} else if ("project".equals(first) && "artifacts".equals(seg.get(1)) && seg.size() == 4 && branchOk && "GET".equals(method)) {
			DecisionService ds = decisionService(project, q.get("projectFolderPath"));
			if (ds == null) {
				Requests.send(exchange, 404, Requests.message("Decision service '" + q.get("projectFolderPath") + "' not found"));
				return true;
			}
			JSONArray models = new JSONArray();
			for (Artifact a : ds.artifacts.values()) {
				if ("predictive".equals(a.kind)) {
					models.put(new JSONObject().put("name", a.name).put("path", ds.folder + "/" + a.folder).put("designProjectFolder", ds.folder).put("description", ""));
				}
			}
			Requests.send(exchange, 200, new JSONObject().put("predictiveModels", models));
		} else if ("decisionmodel".equals(first) && seg.size() == 3 && sp.branchName.equals(seg.get(2)) && "GET".equals(method)) {
			Artifact a = artifact(project, q.getOrDefault("path", ""));
			Requests.send(exchange, a == null ? 404 : 200, a == null ? Requests.message("Model '" + q.get("path") + "' not found")
					: new JSONObject().put("decisionModel", new JSONObject().put("name", a.name).put("artifactFolder", a.folder).put("id", a.folder)
							.put("description", "").put("predictive", "predictive".equals(a.kind))));
		} else if ("repos".equals(first)) {
			return repos(exchange, method, seg, q, project, sp);
		} else if ("compare".equals(first) && seg.size() == 2 && sp.branchName.equals(q.get("branch"))) {
			if ("GET".equals(method)) {
				Requests.send(exchange, 200, changes(project));
			} else if ("POST".equals(method)) {
				commit(exchange, project, Requests.json(exchange));
			} else {
				return false;
			}
		} else if ("wml".equals(first)) {
			return ml(exchange, method, seg, q, project, sp);
		} else if ("build".equals(first) && "list".equals(seg.get(1)) && seg.size() == 4 && "GET".equals(method)) {
			buildList(exchange, project, seg.get(3));
		} else if ("build".equals(first) && seg.size() == 3 && ("POST".equals(method) || "DELETE".equals(method))) {
			String tag = seg.get(2);
			DecisionService ds = decisionService(project, q.get("POST".equals(method) ? "projectFolderPath" : "designProjectFolder"));
			if (ds == null || project.commits.stream().noneMatch(c -> c.tags.containsKey(tag))) {
				Requests.send(exchange, 200, new JSONObject().put("success", false).put("message", ds == null ? "Decision service not found" : "Version '" + tag + "' not found"));
			} else {
				project.builds.computeIfAbsent(tag, t -> new LinkedHashMap<>()).put(ds.folder, new JSONObject()
						.put("buildPipeline", "POST".equals(method) ? "buildPipeline" : "undeployPipeline").put("status", "RUNNING").put("polls", 1));
				Requests.send(exchange, 200, new JSONObject().put("success", true));
			}
		} else {
			return false;
		}
		return true;
	}

	private DecisionService decisionService(Project project, String folderOrName) {
		for (DecisionService ds : project.decisionServices.values()) {
			if (ds.folder.equals(folderOrName) || ds.name.equals(folderOrName)) {
				return ds;
			}
		}
		return null;
	}

	private Artifact artifact(Project project, String path) {
		int slash = path.lastIndexOf('/');
		DecisionService ds = slash > 0 ? decisionService(project, path.substring(0, slash)) : null;
		return ds != null ? ds.artifacts.get(path.substring(slash + 1)) : null;
	}

	private void importArchive(HttpExchange exchange, Project project, String fileName) throws IOException {
		Map<String, JSONObject> manifests = new LinkedHashMap<>();
		Map<String, Map<String, JSONObject>> models = new LinkedHashMap<>();
		int files = 0;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Requests.bytes(exchange)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				String[] parts = e.getName().split("/");
				if (e.isDirectory()) {
					continue;
				}
				files++;
				if (parts.length == 2 && "decisionService.json".equals(parts[1])) {
					manifests.put(parts[0], new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
				} else if (parts.length == 3 && "model.json".equals(parts[2])) {
					models.computeIfAbsent(parts[0], k -> new LinkedHashMap<>()).put(parts[1], new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
				}
			}
		} catch (RuntimeException e) {
			Requests.send(exchange, 400, Requests.message("File '" + fileName + "' is not a decision service archive - " + e.getMessage()));
			return;
		}
		if (manifests.isEmpty()) {
			Requests.send(exchange, 400, Requests.message("File '" + fileName + "' holds no decision service (no <folder>/decisionService.json)"));
			return;
		}
		JSONArray imported = new JSONArray(), warnings = new JSONArray();
		for (Map.Entry<String, JSONObject> m : manifests.entrySet()) {
			DecisionService ds = new DecisionService();
			ds.folder = m.getKey();
			ds.name = m.getValue().optString("name", m.getKey());
			ds.description = m.getValue().optString("description");
			for (Map.Entry<String, JSONObject> a : models.getOrDefault(m.getKey(), Map.of()).entrySet()) {
				Artifact artifact = new Artifact();
				artifact.folder = a.getKey();
				artifact.name = a.getValue().optString("name", a.getKey());
				artifact.kind = a.getValue().optString("kind", "decision");
				ds.artifacts.put(artifact.folder, artifact);
			}
			if (project.decisionServices.put(ds.folder, ds) != null) {
				warnings.put("Decision service '" + ds.name + "' replaced");
			}
			project.changes.computeIfAbsent(ds.folder, k -> new LinkedHashSet<>()).addAll(ds.artifacts.keySet());
			imported.put(ds.name);
		}
		Requests.send(exchange, 200, new JSONObject().put("importedProjects", imported).put("warningMessages", warnings).put("successFileCount", files));
	}

	private JSONObject changes(Project project) {
		JSONArray differences = new JSONArray();
		for (Map.Entry<String, Set<String>> c : project.changes.entrySet()) {
			DecisionService ds = project.decisionServices.get(c.getKey());
			JSONArray artifacts = new JSONArray();
			for (String folder : c.getValue()) {
				Artifact a = ds.artifacts.get(folder);
				artifacts.put(new JSONObject().put("artifactFolder", folder).put("artifactKind", a.kind).put("artifactPath", ds.folder + "/" + folder)
						.put("diffKind", "MODIFIED").put("name", a.name));
			}
			differences.put(new JSONObject().put("name", ds.name).put("path", ds.folder).put("diffKind", "MODIFIED").put("structureUpdated", false).put("artifacts", artifacts));
		}
		return new JSONObject().put("branch", "master").put("branchHeadCommitId", project.head()).put("userBaseCommitId", project.head())
				.put("mine", new JSONObject().put("differences", differences));
	}

	private void commit(HttpExchange exchange, Project project, JSONObject body) throws IOException {
		if (project.remoteUri == null) {
			Requests.send(exchange, 200, new JSONObject().put("result", "FAILURE").put("message", "The project is not connected to a git repository"));
			return;
		}
		if (!project.head().equals(body.optString("userBaseCommitId"))) {
			Requests.send(exchange, 200, new JSONObject().put("result", "FAILURE").put("message", "The changes are based on commit '" + body.optString("userBaseCommitId") + "', the branch is at '" + project.head() + "'"));
			return;
		}
		JSONArray selected = body.optJSONArray("selectedProjects", new JSONArray());
		for (int i = 0; i < selected.length(); i++) {
			JSONObject sel = selected.getJSONObject(i);
			Set<String> pending = project.changes.get(sel.optString("designProjectFolder"));
			if (pending != null && sel.optBoolean("selected")) {
				sel.optJSONArray("artifactPaths", new JSONArray()).toList().forEach(pending::remove);
				if (pending.isEmpty()) {
					project.changes.remove(sel.getString("designProjectFolder"));
				}
			}
		}
		Commit commit = new Commit();
		commit.id = UUID.randomUUID().toString().replace("-", "");
		commit.author = cluster.user(exchange);
		commit.message = body.optString("message");
		commit.time = System.currentTimeMillis() / 1000;
		project.commits.add(commit);
		GiteaStandIn gitea = GiteaStandIn.of(cluster);
		GiteaStandIn.Repo repo = gitea != null ? gitea.repoByUrl(project.remoteUri) : null;
		if (repo != null) {
			repo.empty = false;
		}
		GitHubStandIn github = GitHubStandIn.of(cluster);
		if (github != null) {
			github.repos.values().stream().filter(r -> project.remoteUri.equals(r.optString("clone_url")))
					.forEach(r -> r.put("empty", false).append("commits", new JSONObject().put("sha", commit.id).put("commit", new JSONObject().put("message", commit.message))));
		}
		Requests.send(exchange, 200, new JSONObject().put("result", "SUCCESS").put("message", "Committed '" + commit.id + "'"));
	}

	private boolean repos(HttpExchange exchange, String method, List<String> seg, Map<String, String> q, Project project, StudioStandIn.Project sp) throws IOException {
		if (seg.size() == 2 && "GET".equals(method)) {
			Requests.send(exchange, 200, new JSONObject().put("id", sp.id).put("name", sp.name).put("remoteUri", project.remoteUri != null ? project.remoteUri : ""));
		} else if (seg.size() == 3 && "remote".equals(seg.get(2)) && "POST".equals(method)) {
			String uri = q.get("gitUri");
			String token = Requests.json(exchange).optString("value");
			String problem = project.remoteUri != null ? "The project is connected to '" + project.remoteUri + "' already" : checkRemote(uri, token);
			if (problem == null) {
				project.remoteUri = uri;
			}
			Requests.send(exchange, 200, new JSONObject().put("success", problem == null).put("message", problem != null ? problem : "Connected to '" + uri + "'"));
		} else if (seg.size() == 5 && "branches".equals(seg.get(2)) && sp.branchName.equals(seg.get(3)) && "revisions".equals(seg.get(4)) && "GET".equals(method)) {
			JSONArray objects = new JSONArray();
			for (Commit c : project.commits) {
				JSONArray tags = new JSONArray();
				c.tags.forEach((name, message) -> tags.put(new JSONObject().put("tagName", name).put("tagMessage", message)));
				objects.put(new JSONObject().put("author", c.author).put("authorEmail", c.author + "@standin.example").put("commit", c.id)
						.put("commitMessage", c.message).put("commitTime", c.time).put("tags", tags));
			}
			Requests.send(exchange, 200, new JSONObject().put("log", new JSONObject().put("totalSize", objects.length()).put("objects", objects)));
		} else if (seg.size() == 4 && "versions".equals(seg.get(2)) && "validation".equals(seg.get(3)) && "POST".equals(method)) {
			Requests.send(exchange, 200, validateVersion(project, Requests.json(exchange)));
		} else if (seg.size() == 3 && "versions".equals(seg.get(2)) && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			JSONObject invalid = validateVersion(project, body);
			if (!invalid.isEmpty()) {
				Requests.send(exchange, 400, invalid);
				return true;
			}
			String tag = body.getString("tagName");
			project.commit(body.getString("commitId")).tags.put(tag, body.optString("tagMessage"));
			List<JSONObject> assets = new ArrayList<>();
			project.decisionServices.values().forEach(ds -> assets.add(new JSONObject().put("name", ds.name).put("id", sp.id + "/" + ds.folder).put("version", tag)));
			StudioStandIn.of(cluster).addSnapshot(sp, tag, body.optString("tagMessage"), assets);
			Requests.send(exchange, 200, new JSONObject().put("success", true).put("tag", new JSONObject().put("tagName", tag)
					.put("tagMessage", body.optString("tagMessage")).put("commitId", body.getString("commitId"))));
		} else if (seg.size() == 4 && sp.branchName.equals(seg.get(2)) && "versions".equals(seg.get(3)) && "GET".equals(method)) {
			JSONArray objects = new JSONArray();
			for (Commit c : project.commits) {
				c.tags.forEach((name, message) -> objects.put(new JSONObject().put("tagName", name).put("tagMessage", message).put("commitId", c.id)));
			}
			Requests.send(exchange, 200, new JSONObject().put("success", true).put("list", new JSONObject().put("totalSize", objects.length()).put("objects", objects)));
		} else {
			return false;
		}
		return true;
	}

	/** A connection needs a repository of the git stand-ins that the token's user may push to. */
	private String checkRemote(String uri, String token) {
		GiteaStandIn gitea = GiteaStandIn.of(cluster);
		GiteaStandIn.Repo repo = gitea != null && uri != null ? gitea.repoByUrl(uri) : null;
		if (repo != null) {
			return gitea.canPush(gitea.userOfToken(token), repo) ? null : "The token gives no write access to '" + uri + "'";
		}
		GitHubStandIn github = GitHubStandIn.of(cluster);
		if (github != null && uri != null && github.repos.values().stream().anyMatch(r -> uri.equals(r.optString("clone_url")))) {
			JSONArray users = cluster.data().optJSONObject("github", new JSONObject()).optJSONArray("users", new JSONArray());
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("token").equals(token)) {
					return null;
				}
			}
			return "The token gives no write access to '" + uri + "'";
		}
		return "Git repository '" + uri + "' not found";
	}

	private JSONObject validateVersion(Project project, JSONObject body) {
		String tag = body.optString("tagName");
		JSONObject result = new JSONObject();
		if (tag.isEmpty() || project.commits.stream().anyMatch(c -> c.tags.containsKey(tag))) {
			result.put("tagName", Requests.message(tag.isEmpty() ? "A version needs a name" : "Version '" + tag + "' exists already"));
		}
		if (project.commit(body.optString("commitId")) == null) {
			result.put("commitId", Requests.message("Commit '" + body.optString("commitId") + "' not found"));
		}
		return result;
	}

	private void buildList(HttpExchange exchange, Project project, String tag) throws IOException {
		if (project.commits.stream().noneMatch(c -> c.tags.containsKey(tag))) {
			Requests.send(exchange, 404, Requests.message("Version '" + tag + "' not found"));
			return;
		}
		Map<String, JSONObject> builds = project.builds.getOrDefault(tag, Map.of());
		JSONArray list = new JSONArray();
		for (DecisionService ds : project.decisionServices.values()) {
			JSONObject entry = new JSONObject().put("project", new JSONObject().put("name", ds.name).put("path", ds.folder).put("designProjectFolder", ds.folder));
			JSONObject build = builds.get(ds.folder);
			if (build != null) {
				entry.put("buildResult", new JSONObject().put("buildPipeline", build.getString("buildPipeline")).put("status", build.getString("status")).put("tagName", tag));
				if (build.getInt("polls") > 0) {
					build.put("polls", build.getInt("polls") - 1);
				} else {
					build.put("status", "SUCCESS");
				}
			}
			list.put(entry);
		}
		Requests.send(exchange, 200, new JSONObject().put("projectsWithBuildResults", list));
	}

	// ----- ML providers of a project and the ML services they name

	private JSONObject mlService(String url) {
		JSONArray services = section().optJSONArray("mlServices", new JSONArray());
		for (int i = 0; i < services.length(); i++) {
			if (services.getJSONObject(i).getString("url").equals(url)) {
				return services.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject provider(Project project, String name) {
		return project.providers.stream().filter(p -> p.getString("name").equals(name)).findFirst().orElse(null);
	}

	private boolean ml(HttpExchange exchange, String method, List<String> seg, Map<String, String> q, Project project, StudioStandIn.Project sp) throws IOException {
		String path = String.join("/", seg.subList(2, seg.size()));
		if (("providers".equals(path) || "providersWithGlobal".equals(path)) && "GET".equals(method)) {
			Requests.send(exchange, 200, new JSONObject().put("providers", new JSONArray(project.providers)));
		} else if (("providers".equals(path) || "providers/testConnection".equals(path)) && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			JSONObject service = mlService(body.optString("mlUrl"));
			String problem = service == null ? "No ML service answers at '" + body.optString("mlUrl") + "'"
					: !service.getString("type").equals(body.optString("type")) ? "The ML service at '" + body.optString("mlUrl") + "' is not of type '" + body.optString("type") + "'" : null;
			if ("providers/testConnection".equals(path)) {
				Requests.send(exchange, 200, new JSONObject().put("isSuccessful", problem == null).put("statusMessages", new JSONArray(problem == null ? List.of() : List.of(Requests.message(problem)))));
			} else if (problem != null || project.providers.stream().anyMatch(p -> p.getString("displayName").equals(body.optString("displayName")))) {
				Requests.send(exchange, problem != null ? 400 : 409, Requests.message(problem != null ? problem : "ML provider '" + body.optString("displayName") + "' exists already"));
			} else {
				JSONObject provider = new JSONObject(body.toString()).put("name", "provider-" + UUID.randomUUID().toString().substring(0, 8));
				project.providers.add(provider);
				Requests.send(exchange, 200, provider);
			}
		} else if (seg.size() >= 5 && "providers".equals(seg.get(2)) && provider(project, seg.get(3)) != null) {
			JSONObject service = mlService(provider(project, seg.get(3)).getString("mlUrl"));
			if (seg.size() == 5 && "deployments".equals(seg.get(4)) && "GET".equals(method)) {
				JSONArray models = new JSONArray();
				service.getJSONArray("models").forEach(m -> models.put(new JSONObject().put("id", ((JSONObject) m).getString("id")).put("name", ((JSONObject) m).getString("name"))
						.put("description", ((JSONObject) m).optString("description")).put("inputSchema", ((JSONObject) m).getJSONObject("inputSchema"))
						.put("deployments", ((JSONObject) m).getJSONArray("deployments"))));
				Requests.send(exchange, 200, new JSONObject().put("isSuccessful", true).put("statusMessages", new JSONArray()).put("models", models));
			} else if (seg.size() == 7 && "testprediction".equals(seg.get(6)) && "POST".equals(method)) {
				JSONObject model = modelOfDeployment(service, seg.get(5));
				JSONObject input = Requests.json(exchange);
				if (model == null) {
					Requests.send(exchange, 404, Requests.message("Deployment '" + seg.get(5) + "' not found"));
				} else {
					Requests.send(exchange, 200, new JSONObject().put("isSuccessful", true).put("predictionOutput", predict(model, input).toString()));
				}
			} else if (seg.size() == 6 && "schemas".equals(seg.get(4)) && "output".equals(seg.get(5)) && "POST".equals(method)) {
				Requests.send(exchange, 200, new JSONObject().put("isSuccessful", true).put("statusMessages", new JSONArray()).put("schema", schemaOf(Requests.json(exchange))));
			} else {
				return false;
			}
		} else if (seg.size() == 8 && sp.branchName.equals(seg.get(2)) && "providers".equals(seg.get(3)) && "models".equals(seg.get(5)) && "build".equals(seg.get(7)) && "PUT".equals(method)) {
			JSONObject provider = provider(project, seg.get(4));
			DecisionService ds = decisionService(project, q.get("designProjectFolder"));
			Artifact a = ds != null ? ds.artifacts.get(q.get("artifactFolder")) : null;
			if (provider == null || a == null || !"predictive".equals(a.kind) || modelOfDeployment(mlService(provider.getString("mlUrl")), seg.get(6)) == null) {
				Requests.send(exchange, 200, new JSONObject().put("isSuccessful", false).put("statusMessages", new JSONArray().put(Requests.message("Provider, deployment or predictive model not found"))));
			} else {
				a.connectedTo = provider.getString("name") + "/" + seg.get(6);
				project.changes.computeIfAbsent(ds.folder, k -> new LinkedHashSet<>()).add(a.folder);
				Requests.send(exchange, 200, new JSONObject().put("isSuccessful", true).put("decisionModelPath", ds.folder + "/" + a.folder));
			}
		} else if (seg.size() == 5 && sp.branchName.equals(seg.get(2)) && "predictivemodels".equals(seg.get(3)) && "information".equals(seg.get(4)) && "GET".equals(method)) {
			DecisionService ds = decisionService(project, q.get("designProjectFolder"));
			Artifact a = ds != null ? ds.artifacts.get(q.get("artifactFolder")) : null;
			Requests.send(exchange, 200, new JSONObject().put("isSuccessful", a != null).put("isConnected", a != null && a.connectedTo != null)
					.put("statusMessages", new JSONArray(a != null ? List.of() : List.of(Requests.message("Predictive model not found")))));
		} else {
			return false;
		}
		return true;
	}

	private static JSONObject modelOfDeployment(JSONObject service, String deploymentId) {
		for (Object m : service.getJSONArray("models")) {
			for (Object d : ((JSONObject) m).getJSONArray("deployments")) {
				if (((JSONObject) d).getString("id").equals(deploymentId)) {
					return (JSONObject) m;
				}
			}
		}
		return null;
	}

	/** Logistic prediction: p = 1 / (1 + e^-(intercept + sum of weight * input)). */
	static JSONObject predict(JSONObject model, JSONObject input) {
		double z = model.optDouble("intercept", 0);
		JSONObject weights = model.getJSONObject("weights");
		for (String key : weights.keySet()) {
			z += weights.getDouble(key) * input.optDouble(key, 0);
		}
		double p = 1 / (1 + Math.exp(-z));
		return new JSONObject().put("result", new JSONObject().put("predictions", p >= 0.5 ? 1 : 0).put("scores", new JSONArray()
				.put(BigDecimal.valueOf(1 - p).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros())
				.put(BigDecimal.valueOf(p).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros())));
	}

	/** The JSON schema of a value: objects with their properties, arrays with their items. */
	static JSONObject schemaOf(Object value) {
		if (value instanceof JSONObject) {
			JSONObject properties = new JSONObject();
			for (String key : ((JSONObject) value).keySet()) {
				properties.put(key, schemaOf(((JSONObject) value).get(key)));
			}
			return new JSONObject().put("type", "object").put("properties", properties);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			return new JSONObject().put("type", "array").put("items", array.isEmpty() ? new JSONObject() : schemaOf(array.get(0)));
		}
		return new JSONObject().put("type", value instanceof Number ? "number" : value instanceof Boolean ? "boolean" : "string");
	}
}
