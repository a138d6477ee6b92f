/*
 * Stand-in for the prediction model server (OPS) that the program reaches over plain http at
 * http://<opsUrlPrefix>.<base>, as OPSManagerUtil calls it. Not the real server: it keeps the
 * models, their binaries and their endpoints in memory (created empty at start) and cannot run a
 * model. A model's binary, once added, is served by an endpoint with the model's id.
 *
 * Prediction rule: a prediction's result is the sum of the numeric "value"s of the request's
 * "parameters", answered as {"result": {"prediction": <sum>}}.
 *
 * GET    /info            {"status": "OK"}
 * GET    /models          {"models": [model, ...]}
 * POST   /models          JSON model definition with its "name": 201 with the model
 * POST   /models/{id}     multipart binary ("file" part, "format", data structures): 201 with the
 *                         endpoint; 404 for an unknown model
 * DELETE /models/{id}     204 (with its endpoint and binary); 404 for an unknown model
 * GET    /endpoints/{id}  the endpoint; 404 when the model has no binary
 * POST   /predictions     {"target": [{"rel": "endpoint", "href": "/endpoints/{id}"}], "parameters":
 *                         [{"name": .., "value": ..}, ...]}: 200 with the result; 404 for an unknown
 *                         endpoint
 * Every call needs the platform (Zen) token the program sends; 401 otherwise.
 */
package standin.ops;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class OpsStandIn implements ClusterStandIn.Component {

	private ClusterStandIn cluster;
	/** Models by id: the posted definition plus id; "binary" (file name, size, format) once added. */
	private final Map<String, JSONObject> models = new ConcurrentHashMap<>();

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		cluster.addHandler("/info", this::info);
		cluster.addHandler("/models", this::models);
		cluster.addHandler("/endpoints/", this::endpoints);
		cluster.addHandler("/predictions", this::predictions);
	}

	/** The models the server holds (id to model with its "binary" once added), for other stand-ins that use it. */
	public Map<String, JSONObject> models() {
		return models;
	}

	private void info(HttpExchange exchange) throws IOException {
		if (cluster.isLoggedIn(exchange)) {
			ClusterStandIn.send(exchange, 200, new JSONObject().put("status", "OK"));
		}
	}

	private void models(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		String method = exchange.getRequestMethod();
		String id = exchange.getRequestURI().getPath().replaceFirst("^/models/?", "");
		if (id.isEmpty() && "GET".equals(method)) {
			JSONArray list = new JSONArray();
			for (JSONObject model : models.values()) {
				list.put(model(model));
			}
			ClusterStandIn.send(exchange, 200, new JSONObject().put("models", list));
		} else if (id.isEmpty() && "POST".equals(method)) {
			JSONObject definition = ClusterStandIn.jsonBody(exchange);
			if (definition == null) {
				ClusterStandIn.send(exchange, 400, error(400, "The model definition is no JSON object"));
				return;
			}
			if (definition.optString("name").isEmpty()) {
				ClusterStandIn.send(exchange, 422, error(422, "The model definition has no name"));
				return;
			}
			definition.put("id", UUID.randomUUID().toString());
			models.put(definition.getString("id"), definition);
			ClusterStandIn.send(exchange, 201, model(definition));
		} else if (!models.containsKey(id)) {
			ClusterStandIn.send(exchange, 404, error(404, "Model '" + id + "' not found"));
		} else if ("POST".equals(method)) {
			JSONObject binary = binary(exchange);
			if (binary == null) {
				ClusterStandIn.send(exchange, 400, error(400, "No 'file' part in the request"));
				return;
			}
			JSONObject model = models.get(id);
			model.put("binary", binary);
			ClusterStandIn.send(exchange, 201, endpoint(model));
		} else if ("DELETE".equals(method)) {
			models.remove(id);
			ClusterStandIn.send(exchange, 204, null);
		} else {
			ClusterStandIn.send(exchange, 405, error(405, "Method not allowed"));
		}
	}

	private void endpoints(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		JSONObject model = models.get(exchange.getRequestURI().getPath().substring("/endpoints/".length()));
		if (model == null || !model.has("binary")) {
			ClusterStandIn.send(exchange, 404, error(404, "Endpoint not found"));
		} else {
			ClusterStandIn.send(exchange, 200, endpoint(model));
		}
	}

	private void predictions(HttpExchange exchange) throws IOException {
		if (!cluster.isLoggedIn(exchange)) {
			return;
		}
		JSONObject request = ClusterStandIn.jsonBody(exchange);
		if (request == null) {
			ClusterStandIn.send(exchange, 400, error(400, "The request is no JSON object"));
			return;
		}
		JSONObject model = null;
		JSONArray target = request.optJSONArray("target", new JSONArray());
		for (int i = 0; i < target.length(); i++) {
			String href = target.getJSONObject(i).optString("href");
			model = models.get(href.substring(href.lastIndexOf('/') + 1));
		}
		if (model == null || !model.has("binary")) {
			ClusterStandIn.send(exchange, 404, error(404, "Endpoint not found"));
			return;
		}
		BigDecimal sum = BigDecimal.ZERO;
		JSONArray parameters = request.optJSONArray("parameters", new JSONArray());
		for (int i = 0; i < parameters.length(); i++) {
			Object value = parameters.getJSONObject(i).opt("value");
			if (value instanceof Number) {
				sum = sum.add(new BigDecimal(value.toString()));
			}
		}
		ClusterStandIn.send(exchange, 200, new JSONObject().put("result", new JSONObject().put("prediction", new BigDecimal(sum.stripTrailingZeros().toPlainString()))));
	}

	private static JSONObject model(JSONObject model) {
		String id = model.getString("id");
		JSONArray links = new JSONArray().put(new JSONObject().put("rel", "model").put("href", "/models/" + id));
		if (model.has("binary")) {
			links.put(new JSONObject().put("rel", "endpoint").put("href", "/endpoints/" + id));
		}
		return new JSONObject().put("id", id).put("name", model.getString("name")).put("version", model.optString("version", "1"))
				.put("links", links);
	}

	private static JSONObject endpoint(JSONObject model) {
		String id = model.getString("id");
		return new JSONObject().put("id", id).put("name", model.getString("name")).put("status", "in_service")
				.put("links", new JSONArray().put(new JSONObject().put("rel", "self").put("href", "/endpoints/" + id))
						.put(new JSONObject().put("rel", "model").put("href", "/models/" + id)));
	}

	/** The "file" part of a multipart body: its file name, size and the "format" part; null without one. */
	private static JSONObject binary(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = "--" + type.substring(b + 9).replaceAll("^\"|\"?(;.*)?$", "");
		// ISO-8859-1 keeps every byte as one char
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		JSONObject binary = null;
		String format = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String headers = part.substring(0, end);
			String content = part.substring(end + 4).replaceFirst("\r\n$", "");
			if (headers.contains("name=\"file\"")) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				binary = new JSONObject().put("fileName", m.find() ? m.group(1) : "").put("size", content.length());
			} else if (headers.contains("name=\"format\"")) {
				format = content;
			}
		}
		return binary == null ? null : binary.put("format", format);
	}

	private static JSONObject error(int code, String message) {
		return new JSONObject().put("error", message).put("code", code);
	}
}
