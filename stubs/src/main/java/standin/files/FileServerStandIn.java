/*
 * Stand-in for the plain file servers the program downloads from: a git host's raw file download
 * (GET https://<rawHost>/<org>/<repo>/<branch>/<path>, as DOWNLOADRESOURCES, the self-update of the
 * wrapper script, the config files and the automation script fetch files) and the git host's
 * contents API listing (GET https://<apiHost>/repos/<org>/<repo>/contents/<path>[?ref=<branch>],
 * as -bootstrapURL lists a directory). Both serve one folder of this machine: the file
 * <root>/<org>/<repo>/<branch>/<path>; the listing's branch is "main" unless ?ref= names another.
 * A missing file or directory answers 404. Files are read at each request, so what is put in the
 * folder is served at once.
 *
 * It joins the cluster stand-in (section "files" of its data: root folder, relative to the working
 * directory, and the two host names; the names are in the data's "hosts" list, which the cluster
 * stand-in's hosts file maps to this machine). Requests are told apart by their Host header.
 */
package standin.files;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class FileServerStandIn implements ClusterStandIn.Component {

	private ClusterStandIn cluster;
	private File root;
	private String rawHost;
	private String apiHost;

	@Override
	public void join(ClusterStandIn cluster) {
		this.cluster = cluster;
		JSONObject files = cluster.data().optJSONObject("files", new JSONObject());
		root = new File(files.optString("root", "files")).getAbsoluteFile();
		rawHost = files.optString("rawHost", "raw.githubusercontent.com");
		apiHost = files.optString("apiHost", "api.github.com");
		cluster.addHandler("/", this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		if (!"GET".equals(exchange.getRequestMethod())) {
			ClusterStandIn.send(exchange, 405, new JSONObject().put("message", "Method Not Allowed"));
		} else if (host.equalsIgnoreCase(rawHost)) {
			download(exchange, path);
		} else if (host.equalsIgnoreCase(apiHost) && path.matches("/repos/[^/]+/[^/]+/contents(/.*)?")) {
			contents(exchange, path);
		} else {
			ClusterStandIn.send(exchange, 404, new JSONObject().put("message", "Not Found"));
		}
	}

	/** The file below the root, or null where there is none (or the path leaves the root). */
	private File file(String path) throws IOException {
		File file = new File(root, path).getCanonicalFile();
		return file.toPath().startsWith(root.getCanonicalFile().toPath()) && file.exists() ? file : null;
	}

	private void download(HttpExchange exchange, String path) throws IOException {
		File file = file(path);
		if (file == null || !file.isFile()) {
			ClusterStandIn.send(exchange, 404, new JSONObject().put("message", "404: Not Found"));
			return;
		}
		ClusterStandIn.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/** /repos/<org>/<repo>/contents/<path>: a directory's entries (array) or a file's entry. */
	private void contents(HttpExchange exchange, String path) throws IOException {
		String[] parts = path.split("/", 6);
		String repoPath = parts.length > 5 ? parts[5].replaceAll("/+$", "") : "";
		String query = exchange.getRequestURI().getQuery();
		// ref is read only when it is the first query parameter. GitHub reads it anywhere in the
		// query, and without it uses the repository's default branch rather than always main.
		String ref = query != null && query.startsWith("ref=") ? query.substring(4) : "main";
		String base = parts[2] + "/" + parts[3] + "/" + ref + "/";
		File file = file(base + repoPath);
		if (file == null) {
			ClusterStandIn.send(exchange, 404, new JSONObject().put("message", "Not Found"));
		} else if (file.isFile()) {
			ClusterStandIn.send(exchange, 200, entry(base, repoPath, file));
		} else {
			JSONArray entries = new JSONArray();
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children) {
				entries.put(entry(base, (repoPath.isEmpty() ? "" : repoPath + "/") + child.getName(), child));
			}
			ClusterStandIn.send(exchange, 200, entries);
		}
	}

	private JSONObject entry(String base, String repoPath, File file) {
		// Entries carry no sha, url, html_url, git_url or _links, which GitHub's entries have.
		JSONObject entry = new JSONObject().put("name", file.getName()).put("path", repoPath)
				.put("type", file.isFile() ? "file" : "dir").put("size", file.isFile() ? file.length() : 0);
		String port = cluster.port() == 443 ? "" : ":" + cluster.port();
		entry.put("download_url", file.isFile() ? "https://" + rawHost + port + "/" + (base + repoPath).replace(" ", "%20") : JSONObject.NULL);
		return entry;
	}
}
