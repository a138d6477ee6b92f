/*
 * Stand-in for the installer portal of a cluster and for the cluster's OAuth server, as
 * -pakInstallerPortalURL=https://<user>:<password>@<portal host>[:port]/ uses them
 * (PakInstallerConnector):
 *  - GET /ocp-console.html on the portal host, with the portal's basic credentials: an HTML page
 *    whose "OC Login command" line is "oc login https://<api host>:<port> -u <admin> -p <password>
 *    --insecure-skip-tls-verify" (the cluster's API URL and its admin login); other credentials
 *    answer 401.
 *  - GET /oauth/authorize?client_id=...&response_type=token with the cluster admin's basic
 *    credentials: a 302 whose Location carries #access_token=<the token the cluster API takes>;
 *    other credentials answer 401, another response_type 400.
 * It joins the cluster stand-in; its data are the section "installerPortal" of the cluster data
 * (portal host, user, password; cluster admin and password). The portal host is in the data's
 * "hosts" list, the OAuth server's host is the host of a route of the cluster data.
 */
package standin.portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class InstallerPortalStandIn implements ClusterStandIn.Component {

	private ClusterStandIn cluster;
	private JSONObject portal;

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		portal = cluster.data().optJSONObject("installerPortal");
		if (portal != null) {
			cluster.addHandler("/ocp-console.html", this::consolePage);
			cluster.addHandler("/oauth/authorize", this::authorize);
		}
	}

	private void consolePage(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		if (!host.equalsIgnoreCase(portal.getString("host"))) {
			send(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
		} else if (!isBasic(exchange, portal.getString("user"), portal.getString("password"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"installer portal\"");
			send(exchange, 401, "text/html", "<html><body>Unauthorized</body></html>");
		} else {
			String apiHost = cluster.data().getString("apiHost");
			send(exchange, 200, "text/html", "<html><body><h1>Cluster access</h1>\n<pre>\n"
					+ "API server: https://" + apiHost + ":" + cluster.port() + "\n"
					+ "OC Login command: oc login https://" + apiHost + ":" + cluster.port() + " -u " + portal.getString("clusterAdmin")
					+ " -p " + portal.getString("clusterAdminPassword") + " --insecure-skip-tls-verify\n"
					+ "</pre>\n</body></html>\n");
		}
	}

	private void authorize(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		// The client_id of the query is never read, so any client is accepted here; an OAuth 2.0
		// server refuses a client_id it has not registered.
		if (!isBasic(exchange, portal.getString("clusterAdmin"), portal.getString("clusterAdminPassword"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cluster\"");
			send(exchange, 401, "application/json", new JSONObject().put("error", "access_denied").toString());
		} else if (!("&" + query).contains("&response_type=token")) {
			send(exchange, 400, "application/json", new JSONObject().put("error", "unsupported_response_type").toString());
		} else {
			String host = exchange.getRequestHeaders().getFirst("Host");
			exchange.getResponseHeaders().set("Location", "https://" + host + "/oauth/token/implicit#access_token=" + cluster.apiToken()
					+ "&expires_in=86400&scope=user%3Afull&token_type=Bearer");
			send(exchange, 302, "text/plain", "");
		}
	}

	private static boolean isBasic(HttpExchange exchange, String user, String password) {
		String[] auth = ClusterStandIn.basicAuth(exchange);
		return auth != null && auth[0].equals(user) && auth[1].equals(password);
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		ClusterStandIn.send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
	}
}
