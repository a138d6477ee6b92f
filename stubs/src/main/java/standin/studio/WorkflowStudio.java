/*
 * Part of the studio stand-in (StudioStandIn routes to it what it does not answer itself): the
 * studio calls of the workflow and application sub-actions as BASManagerUtil makes them — import
 * of a project archive (TWX) into a repository, a project's collaborators (principals with
 * read/write/administration) and adding to them, the search of user and group principals
 * (the deployment's users and the workflow server's groups). A TWX adds a project of type
 * "casesolution" (project type "solution") or "app" with the archive's snapshot; the workflow
 * authoring stand-in installs TWX files through installTwx too, so both show the same projects.
 * State in memory.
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

public class WorkflowStudio {

	private final StudioStandIn studio;
	/** Collaborators by project id. */
	public final Map<String, List<JSONObject>> collaborators = new ConcurrentHashMap<>();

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
		} else {
			return false;
		}
		return true;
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
