/*
 * Helpers of the component stand-ins (studio, decision designer, document processing designer,
 * git servers) for reading a request (path segments, query, body) and answering it. Not a stand-in
 * of anything itself.
 */
package standin.studio;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public final class Requests {

	private Requests() {
	}

	/** The decoded segments of the request path after the given prefix ("" segments dropped). */
	public static List<String> segments(HttpExchange exchange, String prefix) {
		String raw = exchange.getRequestURI().getRawPath();
		raw = raw.length() >= prefix.length() ? raw.substring(prefix.length()) : "";
		List<String> result = new ArrayList<>();
		for (String part : raw.split("/")) {
			if (!part.isEmpty()) {
				result.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	/** The decoded query parameters (the last value of a repeated one). */
	public static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	public static byte[] bytes(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	/** The JSON object of the body, an empty one for an empty body. */
	public static JSONObject json(HttpExchange exchange) throws IOException {
		String body = ClusterStandIn.body(exchange).trim();
		return body.isEmpty() ? new JSONObject() : new JSONObject(body);
	}

	/** Answers a JSON object or array (or nothing, for null) with the given status. */
	public static void send(HttpExchange exchange, int code, Object json) throws IOException {
		ClusterStandIn.send(exchange, code, json);
	}

	public static JSONObject message(String message) {
		return new JSONObject().put("message", message);
	}
}
