/*
 * Stand-in for the content repository server on the cluster: joins the cluster stand-in and serves
 * the in-memory repository of the content API stand-in (com.fentanix.api.core.InMemoryRepository)
 * on the path of the content server's web service (/wsi/), so that a program in another JVM whose
 * connection URI is that route works on this JVM's repository, the one the other stand-ins here
 * use. The deployment's users (ClusterStandIn.users()) can log on to it.
 *
 * GET /wsi/...?version=<n>  the repository state (Java serialization), 304 when it is version n
 * PUT /wsi/...              a client's state after a save; answers the new version
 */
package standin.content;

import com.fentanix.api.core.InMemoryRepository;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import standin.cluster.ClusterStandIn;

public class ContentRepositoryStandIn implements ClusterStandIn.Component {

	public static final String PATH = "/wsi/";

	@Override
	public void join(ClusterStandIn cluster) {
		InMemoryRepository.serve(cluster.users());
		cluster.addHandler(PATH, this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int code = 200;
		if ("GET".equals(exchange.getRequestMethod())) {
			String query = exchange.getRequestURI().getQuery();
			long version = query != null && query.startsWith("version=") ? Long.parseLong(query.substring(8)) : -1;
			body = InMemoryRepository.export(version);
			if (body == null) {
				exchange.sendResponseHeaders(304, -1);
				exchange.close();
				return;
			}
		} else if ("PUT".equals(exchange.getRequestMethod())) {
			body = String.valueOf(InMemoryRepository.replace(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
		} else {
			code = 405;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
