/*
 * Stand-in for a GitHub Enterprise REST API (/api/v3 on any host of the cluster stand-in, e.g.
 * https://localhost:<port>), as GitHubManagerUtil calls it for CREATEGITREPO: the current user, an
 * organization with members_can_create_repositories, a repository of an organization, its commits
 * (409 while it is empty), creating (422 "already exists" for a taken name) and deleting a
 * repository. Users with their tokens and the organizations with their members come from the
 * "github" section of the cluster data; requests use basic auth of user and token. Not GitHub:
 * repositories are kept in memory only.
 */
package standin.git;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.studio.Requests;

public class GitHubStandIn implements ClusterStandIn.Component {

	private static final AtomicInteger IDS = new AtomicInteger(1000);

	private ClusterStandIn cluster;
	/** Repositories by "org/name": their JSON (with "empty"). */
	public final Map<String, JSONObject> repos = new ConcurrentHashMap<>();

	public static GitHubStandIn of(ClusterStandIn cluster) {
		return cluster.component(GitHubStandIn.class);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		cluster.addHandler("/api/v3/", this::handle);
	}

	private JSONObject section() {
		return cluster.data().optJSONObject("github", new JSONObject());
	}

	/**
	 * Only basic auth of login and token is accepted. GitHub also takes the token alone in an
	 * "Authorization: token" or "Bearer" header.
	 */
	private String authenticate(HttpExchange exchange) {
		String[] up = ClusterStandIn.basicAuth(exchange);
		if (up != null) {
			JSONArray users = section().optJSONArray("users", new JSONArray());
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("login").equals(up[0]) && users.getJSONObject(i).getString("token").equals(up[1])) {
					return up[0];
				}
			}
		}
		return null;
	}

	/** The organization of the data the user is a member of, or null. */
	private JSONObject org(String name, String user) {
		JSONArray orgs = section().optJSONArray("orgs", new JSONArray());
		for (int i = 0; i < orgs.length(); i++) {
			JSONObject org = orgs.getJSONObject(i);
			if (org.getString("login").equals(name) && org.getJSONArray("members").toList().contains(user)) {
				return org;
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String user = authenticate(exchange);
		List<String> seg = Requests.segments(exchange, "/api/v3");
		String method = exchange.getRequestMethod();
		if (user == null) {
			Requests.send(exchange, 401, Requests.message("Bad credentials"));
		} else if (seg.size() == 1 && "user".equals(seg.get(0)) && "GET".equals(method)) {
			Requests.send(exchange, 200, new JSONObject().put("login", user));
		} else if (seg.size() >= 2 && "orgs".equals(seg.get(0)) && org(seg.get(1), user) == null) {
			Requests.send(exchange, 404, Requests.message("Not Found"));
		} else if (seg.size() == 2 && "orgs".equals(seg.get(0)) && "GET".equals(method)) {
			JSONObject org = org(seg.get(1), user);
			Requests.send(exchange, 200, new JSONObject().put("login", org.getString("login")).put("id", org.optInt("id", 1))
					.put("members_can_create_repositories", org.optBoolean("members_can_create_repositories")));
		} else if (seg.size() == 3 && "orgs".equals(seg.get(0)) && "repos".equals(seg.get(2)) && "POST".equals(method)) {
			JSONObject org = org(seg.get(1), user);
			JSONObject body = Requests.json(exchange);
			String key = seg.get(1) + "/" + body.optString("name");
			if (!org.optBoolean("members_can_create_repositories")) {
				Requests.send(exchange, 403, Requests.message("Members cannot create repositories in this organization"));
			} else if (repos.containsKey(key)) {
				Requests.send(exchange, 422, new JSONObject().put("message", "Repository creation failed.").put("errors", new JSONArray().put(new JSONObject()
						.put("resource", "Repository").put("code", "custom").put("field", "name").put("message", "name already exists on this account"))));
			} else {
				JSONObject repo = new JSONObject().put("id", IDS.getAndIncrement()).put("name", body.getString("name")).put("full_name", key)
						.put("description", body.optString("description")).put("private", body.optBoolean("private"))
						.put("clone_url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + key + ".git").put("empty", true);
				repos.put(key, repo);
				Requests.send(exchange, 201, repo);
			}
		} else if (seg.size() >= 3 && "repos".equals(seg.get(0)) && (org(seg.get(1), user) == null || !repos.containsKey(seg.get(1) + "/" + seg.get(2)))) {
			Requests.send(exchange, 404, Requests.message("Not Found"));
		} else if (seg.size() == 3 && "repos".equals(seg.get(0)) && "GET".equals(method)) {
			Requests.send(exchange, 200, repos.get(seg.get(1) + "/" + seg.get(2)));
		} else if (seg.size() == 4 && "repos".equals(seg.get(0)) && "commits".equals(seg.get(3)) && "GET".equals(method)) {
			JSONObject repo = repos.get(seg.get(1) + "/" + seg.get(2));
			Requests.send(exchange, repo.getBoolean("empty") ? 409 : 200, repo.getBoolean("empty") ? Requests.message("Git Repository is empty.") : repo.optJSONArray("commits", new JSONArray()));
		} else if (seg.size() == 3 && "repos".equals(seg.get(0)) && "DELETE".equals(method)) {
			// Any member may delete here, while GitHub needs admin rights on the repository.
			repos.remove(seg.get(1) + "/" + seg.get(2));
			Requests.send(exchange, 204, null);
		} else {
			Requests.send(exchange, 404, Requests.message("Not Found"));
		}
	}
}
