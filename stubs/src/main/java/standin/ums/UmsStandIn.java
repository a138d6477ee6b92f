/*
 * Stand-in for the user management service (UMS) of a 21.0.2 deployment: its OpenID Connect token
 * endpoint and client registration endpoint, as the program's UMSManagerUtil and
 * BaseCP4BAHttpRetriever call them. Not the real service: it keeps the registered clients in
 * memory, starting with the clients of the data file's "ums.clients" section.
 *
 * POST /oidc/endpoint/ums/token         password grant (form: grant_type, scope, username, password)
 *                                       with the client's id and secret as Basic auth: 200 with an
 *                                       access token for a user of the deployment, 401 for an unknown
 *                                       client or a wrong secret, 400 for a wrong user or password.
 * POST /oidc/endpoint/ums/registration  registers the client of the JSON body (client_id,
 *                                       client_secret, client_name, ...), Basic auth of a user of
 *                                       the deployment: 201 with the client, 400 with CWWKS1429E in
 *                                       error_description when the client id is registered already.
 */
package standin.ums;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class UmsStandIn implements ClusterStandIn.Component {

	private ClusterStandIn cluster;
	/** Registered clients by client id. */
	private final Map<String, JSONObject> clients = new ConcurrentHashMap<>();

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		JSONArray initial = cluster.data().optJSONObject("ums", new JSONObject()).optJSONArray("clients", new JSONArray());
		for (int i = 0; i < initial.length(); i++) {
			clients.put(initial.getJSONObject(i).getString("client_id"), initial.getJSONObject(i));
		}
		cluster.addHandler("/oidc/endpoint/ums/token", this::token);
		cluster.addHandler("/oidc/endpoint/ums/registration", this::registration);
	}

	/** The registered clients by client id (the registration body as it was posted). */
	public Map<String, JSONObject> clients() {
		return clients;
	}

	private void token(HttpExchange exchange) throws IOException {
		String[] client = ClusterStandIn.basicAuth(exchange);
		JSONObject registered = client == null ? null : clients.get(client[0]);
		if (!"POST".equals(exchange.getRequestMethod()) || registered == null || !client[1].equals(registered.optString("client_secret"))) {
			ClusterStandIn.send(exchange, 401, new JSONObject().put("error", "invalid_client").put("error_description", "client authentication failed"));
			return;
		}
		Map<String, String> form = ClusterStandIn.form(ClusterStandIn.body(exchange));
		String password = cluster.users().get(form.get("username"));
		// In this stub, any grant_type other than password fails as invalid_grant, whereas an
		// OAuth 2.0 server answers a grant type it does not support with unsupported_grant_type.
		if (!"password".equals(form.get("grant_type")) || password == null || !password.equals(form.get("password"))) {
			ClusterStandIn.send(exchange, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "invalid username or password"));
			return;
		}
		ClusterStandIn.send(exchange, 200, new JSONObject().put("access_token", UUID.randomUUID().toString()).put("token_type", "Bearer")
				.put("expires_in", 7200).put("scope", form.getOrDefault("scope", "openid")));
	}

	private void registration(HttpExchange exchange) throws IOException {
		String[] admin = ClusterStandIn.basicAuth(exchange);
		if (admin == null || !admin[1].equals(cluster.users().get(admin[0]))) {
			ClusterStandIn.send(exchange, 401, new JSONObject().put("error", "invalid_token").put("error_description", "not authenticated"));
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			ClusterStandIn.send(exchange, 405, new JSONObject().put("error", "invalid_request"));
			return;
		}
		JSONObject body = ClusterStandIn.jsonBody(exchange);
		if (body == null) {
			ClusterStandIn.send(exchange, 400, new JSONObject().put("error", "invalid_client_metadata").put("error_description", "body is no JSON object"));
			return;
		}
		String clientId = body.optString("client_id", "");
		if (clientId.isEmpty()) {
			ClusterStandIn.send(exchange, 400, new JSONObject().put("error", "invalid_client_metadata").put("error_description", "client_id is missing"));
			return;
		}
		if (clients.putIfAbsent(clientId, body) != null) {
			ClusterStandIn.send(exchange, 400, new JSONObject().put("error", "invalid_client_metadata")
					.put("error_description", "CWWKS1429E: The client id '" + clientId + "' is registered already."));
			return;
		}
		ClusterStandIn.send(exchange, 201, new JSONObject(body.toMap()).put("client_id_issued_at", System.currentTimeMillis() / 1000)
				.put("registration_client_uri", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/oidc/endpoint/ums/registration/" + clientId));
	}
}
