/*
 * Stand-in for the platform's (Zen) user management on the platform host, as the program's
 * UserMgtManagerUtil calls it (paths below /usermgmt, with the Zen token of the cluster stand-in's
 * login): the roles, the look-up of users in the external LDAP, and the platform users with their
 * roles (list, bulk add, update, delete). Not the real service: it keeps the platform users in
 * memory, in the data section "zen" of the cluster data ("roles": the role rows, "users": the
 * platform users, changed in place; "ldapRealm": the realm name of LDAP users), and its LDAP is the
 * users of the cluster's LDIF secrets (field ldap_user.ldif), read at each look-up, so a user
 * added to the LDIF is found.
 */
package standin.zen;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;
import standin.studio.Requests;

public class UserManagement implements ClusterStandIn.Component {

	private ClusterStandIn cluster;
	private JSONObject zen;
	/** The platform users (the data's). */
	private JSONArray users;
	private long nextUid = 1000331100L;

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		this.zen = cluster.data().optJSONObject("zen", new JSONObject());
		if (!zen.has("users")) {
			zen.put("users", new JSONArray());
		}
		users = zen.getJSONArray("users");
		cluster.addHandler("/usermgmt/", this::handle);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(method) && "/usermgmt/v1/roles".equals(path)) {
			ClusterStandIn.send(exchange, 200, new JSONObject().put("rows", zen.optJSONArray("roles", new JSONArray())));
		} else if ("POST".equals(method) && "/usermgmt/v2/ldap/users".equals(path)) {
			JSONObject search = new JSONObject(ClusterStandIn.body(exchange));
			ClusterStandIn.send(exchange, 200, ldapUsers(search.optString("search_string", ""), search.optInt("limit", 100)));
		} else if ("GET".equals(method) && "/usermgmt/v1/usermgmt/users".equals(path)) {
			Map<String, String> query = Requests.query(exchange);
			JSONArray found = new JSONArray();
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (contains(user.optString("username"), query.get("search_str")) && contains(user.optString("displayName"), query.get("display_name"))) {
					found.put(user);
				}
			}
			ClusterStandIn.send(exchange, 200, new JSONObject().put("user_data", found).put("total", found.length()));
		} else if ("POST".equals(method) && "/usermgmt/v1/user/bulk".equals(path)) {
			JSONArray toAdd = new JSONArray(ClusterStandIn.body(exchange));
			JSONArray result = new JSONArray();
			for (int i = 0; i < toAdd.length(); i++) {
				result.put(add(toAdd.getJSONObject(i)));
			}
			ClusterStandIn.send(exchange, 200, new JSONObject().put("result", result).put("_messageCode_", "success"));
		} else if (path.startsWith("/usermgmt/v1/user/") && ("PUT".equals(method) || "DELETE".equals(method))) {
			String name = path.substring("/usermgmt/v1/user/".length());
			JSONObject user = user(name);
			if (user == null) {
				ClusterStandIn.send(exchange, 404, message("error", "User '" + name + "' not found"));
			} else if ("DELETE".equals(method)) {
				users.remove(index(name));
				ClusterStandIn.send(exchange, 200, message("success", "User '" + name + "' deleted"));
			} else {
				JSONObject update = new JSONObject(ClusterStandIn.body(exchange));
				String unknown = unknownRole(update.optJSONArray("user_roles", new JSONArray()));
				if (unknown != null) {
					ClusterStandIn.send(exchange, 400, message("error", "Role '" + unknown + "' not found"));
					return;
				}
				for (String key : new String[] { "displayName", "email", "user_roles" }) {
					if (update.has(key)) {
						user.put(key, update.get(key));
					}
				}
				ClusterStandIn.send(exchange, 200, message("success", "User '" + name + "' updated"));
			}
		} else {
			ClusterStandIn.send(exchange, 404, message("error", "Not found"));
		}
	}

	/** Adds one user of a bulk add; the result entry says why not where it fails. */
	private JSONObject add(JSONObject request) {
		String name = request.getString("username");
		String unknown = unknownRole(request.optJSONArray("user_roles", new JSONArray()));
		if (user(name) != null || unknown != null) {
			return new JSONObject().put("username", name).put("success", "false")
					.put("message", unknown != null ? "Role '" + unknown + "' not found" : "User '" + name + "' already exists");
		}
		JSONObject user = new JSONObject().put("uid", String.valueOf(nextUid++)).put("username", name)
				.put("displayName", request.optString("displayName", name)).put("email", request.optString("email", ""))
				.put("approval_status", "approved").put("current_account_status", "enabled").put("internal_user", false)
				.put("deletable", true).put("authenticator", request.optString("authenticator", "external"))
				.put("user_roles", request.optJSONArray("user_roles", new JSONArray())).put("misc", request.optJSONObject("misc", new JSONObject()));
		users.put(user);
		return new JSONObject().put("uid", user.getString("uid")).put("username", name).put("displayName", user.getString("displayName"));
	}

	private JSONObject user(String name) {
		int i = index(name);
		return i < 0 ? null : users.getJSONObject(i);
	}

	private int index(String name) {
		for (int i = 0; i < users.length(); i++) {
			if (name.equals(users.getJSONObject(i).optString("username"))) {
				return i;
			}
		}
		return -1;
	}

	private String unknownRole(JSONArray roles) {
		JSONArray known = zen.optJSONArray("roles", new JSONArray());
		for (int i = 0; i < roles.length(); i++) {
			boolean found = false;
			for (int j = 0; j < known.length(); j++) {
				found |= roles.getString(i).equals(known.getJSONObject(j).getString("id"));
			}
			if (!found) {
				return roles.getString(i);
			}
		}
		return null;
	}

	/** The users of the LDIF secrets whose uid, cn, sn, mail or dn contains the search text. */
	private JSONArray ldapUsers(String search, int limit) {
		JSONArray found = new JSONArray();
		for (Map<String, List<String>> attributes : cluster.ldifEntries()) {
			List<String> classes = attributes.getOrDefault("objectclass", List.of());
			if (!classes.stream().anyMatch("inetOrgPerson"::equalsIgnoreCase) || found.length() >= limit) {
				continue;
			}
			String dn = first(attributes, "dn");
			String uid = first(attributes, "uid") != null ? first(attributes, "uid") : first(attributes, "cn");
			String mail = first(attributes, "mail");
			if (!contains(uid, search) && !contains(first(attributes, "cn"), search) && !contains(first(attributes, "sn"), search)
					&& !contains(mail, search) && !contains(dn, search)) {
				continue;
			}
			JSONObject user = new JSONObject().put("dn", dn).put("username", uid).put("displayName", first(attributes, "cn"))
					.put("formattedName", first(attributes, "cn")).put("realmName", zen.optString("ldapRealm", null));
			user.putOpt("email", mail).putOpt("firstName", first(attributes, "givenname")).putOpt("lastName", first(attributes, "sn"));
			found.put(user);
		}
		return found;
	}

	private static String first(Map<String, List<String>> attributes, String key) {
		List<String> values = attributes.get(key);
		return values == null ? null : values.get(0);
	}

	private static boolean contains(String value, String search) {
		return search == null || (value != null && value.toLowerCase().contains(search.toLowerCase()));
	}

	private static JSONObject message(String code, String message) {
		return new JSONObject().put("_messageCode_", code).put("message", message);
	}
}
