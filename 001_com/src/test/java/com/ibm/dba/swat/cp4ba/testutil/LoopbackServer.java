/*
 * Tests create one server, queue answers with chained on calls and point clients at url(). The
 * handler looks up the method plus the raw request URI with its query, so a queued key has to
 * match that text exactly. Requests are appended under a lock on the list, and last scans them
 * newest first by prefix. close stops the server without delay.
 */
package com.ibm.dba.swat.cp4ba.testutil;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP server on loopback for tests. Answers are queued per "METHOD path?query"; the last answer of
 * a queue repeats until a new one is queued. Every request is recorded. Unknown requests get 404
 * text.
 */
public class LoopbackServer implements AutoCloseable {

	/**
	 * One recorded request: the exchange's header map, with authorization and contentType taken as
	 * their first values or null.
	 */
	public static class Request {
		public final String method, uri, authorization, contentType, body;
		public final Map<String, List<String>> headers;

		Request(String method, String uri, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.uri = uri;
			this.headers = headers;
			this.authorization = headers.containsKey("Authorization") ? headers.get("Authorization").get(0) : null;
			// The exchange's Headers normalizes names to an upper-case first letter and lower-case
			// rest, so 'Content-type' matches a Content-Type header.
			this.contentType = headers.containsKey("Content-type") ? headers.get("Content-type").get(0) : null;
			this.body = body;
		}

		/**
		 * First value of the named header, or null when it is absent.
		 */
		public String header(String name) {
			List<String> values = headers.get(name);
			return values != null ? values.get(0) : null;
		}
	}

	private final HttpServer server;
	/**
	 * Per key, a FIFO of answers, each held as {status code, content type or null, body or null}.
	 */
	private final Map<String, Deque<String[]>> answers = new ConcurrentHashMap<>();
	/**
	 * Keys whose last queued answer has been served at least once; the next on call for such a key
	 * drops that answer, so the new one replaces it instead of queueing behind it.
	 */
	private final Set<String> servedLast = ConcurrentHashMap.newKeySet();
	/**
	 * Written only under a lock on the list itself; last takes the same lock.
	 */
	public final List<Request> requests = new ArrayList<>();

	public LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Method plus request URI including its query, the same form on takes.
			String key = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (requests) {
				requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), exchange.getRequestHeaders(), body));
			}
			Deque<String[]> queue = answers.get(key);
			// A queue with one entry is about to serve its last answer. For example, after
			// on(k,200,a).on(k,500,b) the first request polls a, the second peeks b and marks k,
			// and the third gets b again.
			if (queue != null && queue.size() == 1) {
				servedLast.add(key);
			}
			// An unknown key gets 404 with text naming the key.
			String[] answer = queue == null ? new String[] { "404", "text/plain", "no route " + key }
					: (queue.size() > 1 ? queue.poll() : queue.peek());
			byte[] bytes = answer[2] != null ? answer[2].getBytes(StandardCharsets.UTF_8) : new byte[0];
			if (answer[1] != null) {
				exchange.getResponseHeaders().set("Content-Type", answer[1]);
			}
			// A length of -1 sends no body; answers with a null or empty body go out this way, as
			// the 204 replies do.
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Queues a JSON answer, or an empty one when json is null. */
	public LoopbackServer on(String methodAndPath, int code, String json) {
		Deque<String[]> queue = answers.computeIfAbsent(methodAndPath, k -> new ArrayDeque<>());
		// Clears the queue only when its last answer was already served; an answer not yet served
		// keeps its place, and the new one is appended after it.
		if (servedLast.remove(methodAndPath)) {
			queue.clear();
		}
		// The content type is set only when there is a JSON body; a null body is sent as an empty
		// answer.
		queue.add(new String[] { String.valueOf(code), json != null ? "application/json" : null, json });
		return this;
	}

	/** Answers of the CP login (identity and platform tokens) as the workflow and BAI clients need them. */
	public LoopbackServer withCPLogin() {
		// One answer per token endpoint: an identity access token, then the platform token.
		on("POST /idprovider/v1/auth/identitytoken", 200, "{\"access_token\":\"iamtoken\",\"expires_in\":3600}");
		return on("GET /v1/preauth/validateAuth", 200, "{\"accessToken\":\"platformtoken\"}");
	}

	/** A retrieval config whose platform login (identity and platform tokens) goes to this server, as admin. */
	public RetrievalConfig cpLoginConfig() {
		// Both the identity URL and the platform URL point at this server, so withCPLogin can
		// answer the login.
		RetrievalConfig rConfig = new RetrievalConfig(GEO.DEFAULT, CP4BAVERSION.CP4BA22_0_2, "22.0.2");
		rConfig.iamIdentityUrl = url();
		rConfig.cpdUrl = url();
		rConfig.cp4baAdminUserName = "admin";
		rConfig.cp4baAdminPassword = "pwd";
		return rConfig;
	}

	public Request last(String methodAndPathPrefix) {
		synchronized (requests) {
			// Scans newest first, so the latest matching request wins; returns null when none
			// matches.
			for (int i = requests.size() - 1; i >= 0; i--) {
				Request r = requests.get(i);
				if ((r.method + " " + r.uri).startsWith(methodAndPathPrefix)) {
					return r;
				}
			}
		}
		return null;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
