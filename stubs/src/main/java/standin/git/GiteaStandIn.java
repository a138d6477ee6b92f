/*
 * Stand-in for the cluster's Gitea server (REST API under /api/v1 on the Gitea route host), as
 * GiteaManagerUtil calls it: the current user, a user's access tokens (list, create, delete; basic
 * auth only), organizations (get, create, delete, the user's permissions in one), the repositories
 * of an organization (list, get, create, delete). Users are those of the deployment's Gitea secret
 * (<cluster>-gitea-secret) in the cluster data; requests authenticate with "Authorization: token
 * <token>" or with basic auth of user and password (or token). The creator of an organization owns
 * it. A repository is empty until something is pushed to it (push(), as the decision designer does
 * on a commit). Not the real Gitea: state is in memory only and no git protocol is served.
 */
package standin.git;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.studio.Requests;

/**
 * Keeps organizations, repositories and tokens in maps that all requests share. Each request first
 * has its Host checked against the Gitea routes, then is authenticated, then handled while holding
 * this object's lock. Other code can look up a pushed repository with repoByUrl and check push
 * rights with canPush. Unlike Gitea, an organization here has no teams and no plain members: the
 * user who created it is its only owner, and only an owner can create or delete its repositories.
 */
public class GiteaStandIn implements ClusterStandIn.Component {

	/**
	 * Organizations and repositories take their ids from this one counter, so an organization and
	 * a repository never get the same id; Gitea numbers users and organizations apart from
	 * repositories.
	 */
	private static final AtomicInteger IDS = new AtomicInteger(1);

	public static class Org {
		public final int id = IDS.getAndIncrement();
		public String name, description, visibility;
		public final Set<String> owners = ConcurrentHashMap.newKeySet();
		public final Map<String, Repo> repos = Collections.synchronizedMap(new LinkedHashMap<>());
	}

	public static class Repo {
		public final int id = IDS.getAndIncrement();
		public String name, description, cloneUrl;
		public Org org;
		public boolean isPrivate, empty = true;

		JSONObject json() {
			return new JSONObject().put("id", id).put("name", name).put("full_name", org.name + "/" + name).put("description", description)
					.put("private", isPrivate).put("empty", empty).put("clone_url", cloneUrl)
					.put("owner", new JSONObject().put("username", org.name));
		}
	}

	private ClusterStandIn cluster;
	/** Organizations by name. */
	public final Map<String, Org> orgs = new ConcurrentHashMap<>();
	/** Tokens of each user: token name to value. */
	public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();

	public static GiteaStandIn of(ClusterStandIn cluster) {
		return cluster.component(GiteaStandIn.class);
	}

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		for (String path : new String[] { "/api/v1/user", "/api/v1/users/", "/api/v1/orgs", "/api/v1/repos/" }) {
			cluster.addHandler(path, this::handle);
		}
	}

	/** The users of the Gitea secret: name to password. */
	public Map<String, String> users() {
		Map<String, String> users = new ConcurrentHashMap<>();
		for (JSONObject secret : cluster.select("Secret", null)) {
			JSONObject data = secret.optJSONObject("data", new JSONObject());
			if (secret.getJSONObject("metadata").getString("name").endsWith("-gitea-secret") && data.has("gitea_user_name")) {
				users.put(ClusterStandIn.decode(data.getString("gitea_user_name")), ClusterStandIn.decode(data.getString("gitea_user_password")));
			}
		}
		return users;
	}

	/** The user whose token this is, or null. */
	public String userOfToken(String token) {
		for (Map.Entry<String, Map<String, String>> e : tokens.entrySet()) {
			if (token != null && e.getValue().containsValue(token)) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The repository a clone URL of this server names, or null. */
	public Repo repoByUrl(String url) {
		for (Org org : orgs.values()) {
			for (Repo repo : new ArrayList<>(org.repos.values())) {
				if (repo.cloneUrl.equals(url)) {
					return repo;
				}
			}
		}
		return null;
	}

	/** Whether the user may push to the repository (an owner of its org). */
	public boolean canPush(String user, Repo repo) {
		return user != null && repo.org.owners.contains(user);
	}

	private String authenticate(HttpExchange exchange, boolean passwordOnly) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null) {
			return null;
		}
		if (auth.startsWith("token ") && !passwordOnly) {
			return userOfToken(auth.substring(6));
		}
		String[] up = ClusterStandIn.basicAuth(exchange);
		return up != null && (up[1].equals(users().get(up[0])) || (!passwordOnly && up[0].equals(userOfToken(up[1])))) ? up[0] : null;
	}

	private boolean isGiteaHost(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		for (JSONObject route : cluster.select("Route", null)) {
			JSONObject labels = route.getJSONObject("metadata").optJSONObject("labels", new JSONObject());
			if (labels.optString("app").contains("gitea") && host != null
					&& host.replaceFirst(":\\d+$", "").equals(route.getJSONObject("spec").getString("host").replaceFirst(":\\d+$", ""))) {
				return true;
			}
		}
		return false;
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!isGiteaHost(exchange)) {
			Requests.send(exchange, 404, Requests.message("Not found"));
			return;
		}
		List<String> seg = Requests.segments(exchange, "/api/v1");
		String method = exchange.getRequestMethod();
		boolean tokenCall = seg.size() >= 3 && "users".equals(seg.get(0)) && "tokens".equals(seg.get(2));
		String user = authenticate(exchange, tokenCall);
		if (user == null) {
			Requests.send(exchange, 401, Requests.message("user does not exist or wrong credentials"));
			return;
		}
		synchronized (this) {
			if (seg.size() == 1 && "user".equals(seg.get(0)) && "GET".equals(method)) {
				// Every authenticated user is reported with is_admin true here, whereas Gitea
				// gives the account's real admin flag.
				Requests.send(exchange, 200, new JSONObject().put("login", user).put("username", user).put("is_admin", true));
			} else if (tokenCall) {
				tokens(exchange, method, user, seg);
			} else if (seg.size() == 5 && "users".equals(seg.get(0)) && "orgs".equals(seg.get(2)) && "permissions".equals(seg.get(4)) && "GET".equals(method)) {
				Org org = orgs.get(seg.get(3));
				if (org == null || !seg.get(1).equals(user)) {
					Requests.send(exchange, org == null ? 404 : 403, Requests.message(org == null ? "GetOrgByName" : "only the user's own permissions can be read"));
				} else {
					boolean owner = org.owners.contains(user);
					Requests.send(exchange, 200, new JSONObject().put("is_owner", owner).put("is_admin", owner).put("can_write", owner)
							.put("can_read", true).put("can_create_repository", owner));
				}
			} else if ("orgs".equals(seg.get(0))) {
				orgs(exchange, method, user, seg);
			} else if ("repos".equals(seg.get(0)) && seg.size() == 3) {
				Org org = orgs.get(seg.get(1));
				Repo repo = org != null ? org.repos.get(seg.get(2)) : null;
				if (repo == null) {
					Requests.send(exchange, 404, Requests.message("The target couldn't be found."));
				} else if ("GET".equals(method)) {
					Requests.send(exchange, 200, repo.json());
				} else if ("DELETE".equals(method) && org.owners.contains(user)) {
					org.repos.remove(repo.name);
					Requests.send(exchange, 204, null);
				} else {
					Requests.send(exchange, 403, Requests.message("user is not an owner of the organization"));
				}
			} else {
				Requests.send(exchange, 404, Requests.message("Not found"));
			}
		}
	}

	private void tokens(HttpExchange exchange, String method, String user, List<String> seg) throws IOException {
		if (!seg.get(1).equals(user)) {
			Requests.send(exchange, 403, Requests.message("only the user's own tokens can be managed"));
			return;
		}
		Map<String, String> own = tokens.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
		if (seg.size() == 3 && "GET".equals(method)) {
			JSONArray list = new JSONArray();
			own.keySet().forEach(name -> list.put(new JSONObject().put("name", name).put("sha1", "")));
			Requests.send(exchange, 200, list);
		} else if (seg.size() == 3 && "POST".equals(method)) {
			String name = Requests.json(exchange).optString("name");
			if (name.isEmpty() || own.containsKey(name)) {
				Requests.send(exchange, 400, Requests.message(name.isEmpty() ? "token name is empty" : "access token name has been used already"));
			} else {
				String value = UUID.randomUUID().toString().replace("-", "");
				own.put(name, value);
				Requests.send(exchange, 201, new JSONObject().put("name", name).put("sha1", value));
			}
		} else if (seg.size() == 4 && "DELETE".equals(method)) {
			Requests.send(exchange, own.remove(seg.get(3)) != null ? 204 : 404, null);
		} else {
			Requests.send(exchange, 405, Requests.message("Method not allowed"));
		}
	}

	private void orgs(HttpExchange exchange, String method, String user, List<String> seg) throws IOException {
		if (seg.size() == 1 && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			String name = body.optString("username");
			if (name.isEmpty() || orgs.containsKey(name)) {
				Requests.send(exchange, 422, new JSONObject().put("message", name.isEmpty() ? "username is empty" : "user already exists [name: " + name + "]"));
				return;
			}
			Org org = new Org();
			org.name = name;
			org.description = body.optString("description");
			org.visibility = body.optString("visibility", "public");
			org.owners.add(user);
			orgs.put(name, org);
			Requests.send(exchange, 201, orgJson(org));
			return;
		}
		Org org = seg.size() > 1 ? orgs.get(seg.get(1)) : null;
		if (org == null || ("private".equals(org.visibility) && !org.owners.contains(user))) {
			Requests.send(exchange, 404, Requests.message("GetOrgByName"));
		} else if (seg.size() == 2 && "GET".equals(method)) {
			Requests.send(exchange, 200, orgJson(org));
		} else if (seg.size() == 2 && "DELETE".equals(method)) {
			if (!org.owners.contains(user)) {
				Requests.send(exchange, 403, Requests.message("user is not an owner of the organization"));
			} else if (!org.repos.isEmpty()) {
				Requests.send(exchange, 422, Requests.message("org still has ownership of repositories"));
			} else {
				orgs.remove(org.name);
				Requests.send(exchange, 204, null);
			}
		} else if (seg.size() == 3 && "repos".equals(seg.get(2)) && "GET".equals(method)) {
			Map<String, String> q = Requests.query(exchange);
			int page = Integer.parseInt(q.getOrDefault("page", "1")), limit = Integer.parseInt(q.getOrDefault("limit", "50"));
			List<Repo> repos = new ArrayList<>(org.repos.values());
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * limit; i < Math.min(repos.size(), page * limit); i++) {
				list.put(repos.get(i).json());
			}
			Requests.send(exchange, 200, list);
		} else if (seg.size() == 3 && "repos".equals(seg.get(2)) && "POST".equals(method)) {
			JSONObject body = Requests.json(exchange);
			String name = body.optString("name");
			if (!org.owners.contains(user)) {
				Requests.send(exchange, 403, Requests.message("user cannot create repositories in the organization"));
			} else if (org.repos.containsKey(name)) {
				Requests.send(exchange, 409, Requests.message("The repository with the same name already exists."));
			} else if (name.isEmpty()) {
				Requests.send(exchange, 422, Requests.message("name is empty"));
			} else {
				Repo repo = new Repo();
				repo.name = name;
				repo.org = org;
				repo.description = body.optString("description");
				repo.isPrivate = body.optBoolean("private");
				repo.cloneUrl = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + org.name + "/" + name + ".git";
				org.repos.put(name, repo);
				Requests.send(exchange, 201, repo.json());
			}
		} else {
			Requests.send(exchange, 404, Requests.message("Not found"));
		}
	}

	private static JSONObject orgJson(Org org) {
		return new JSONObject().put("id", org.id).put("username", org.name).put("full_name", org.name)
				.put("description", org.description).put("visibility", org.visibility);
	}
}
