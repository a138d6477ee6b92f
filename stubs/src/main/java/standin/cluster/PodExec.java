/*
 * Stand-in for the cluster API's pod exec (GET /api/v1/namespaces/{ns}/pods/{pod}/exec?...), the
 * web socket through which the program copies files into and out of a container. Not a shell and
 * not a container: it runs nothing. It answers the four command forms the program's file
 * management sends (each as "sh -c <command>", paths single-quoted):
 *   ls '<dir>'                              names in a folder, one a line
 *   cat '<file>' | base64                   a file's bytes base64 encoded in lines of 76
 *   mkdir -p '<dir>' && cat - > '<file>'    the folder made, the file written from stdin
 *   rm '<file>'                             the file removed
 * on the files it keeps in memory per namespace and container name (so, like a mounted volume,
 * they outlive a restart of the container's pods). A container starts with the folders '/' and
 * '/tmp/' and the folders and files of the data section "containerFiles":
 * {"<namespace>/<container>": {"<path>": "<text>", ...}} (a path ending in '/' is a folder).
 *
 * The web socket speaks the channel protocol v4.channel.k8s.io: each binary message starts with
 * its channel (0 stdin, 1 stdout, 2 stderr, 3 status; the status is a Status object in JSON). An
 * unknown pod gives 404, a container the pod doesn't have 400, a request without the web socket
 * upgrade 400.
 *
 * The JDK's HTTP server has no upgrade: after answering 101 the session takes over the
 * connection's raw streams (the exchange's fields, read with sun.misc.Unsafe since the server's
 * package is not open) and runs on a thread of its own.
 */
package standin.cluster;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.channels.Channel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PodExec {

	private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	private static final String PROTOCOL = "v4.channel.k8s.io";
	private static final String Q = "('(?:[^']|'\\\\'')*')";
	private static final Pattern LS = Pattern.compile("ls " + Q);
	private static final Pattern CAT = Pattern.compile("cat " + Q + " \\| base64");
	private static final Pattern WRITE = Pattern.compile("mkdir -p " + Q + " && cat - > " + Q);
	private static final Pattern RM = Pattern.compile("rm " + Q);

	private final ClusterStandIn cluster;
	/** "namespace/container" to its files: path to content, a folder ends in '/'. */
	private final Map<String, Map<String, byte[]>> files = new ConcurrentHashMap<>();
	/** Files being written from stdin right now. */
	private final Map<String, Integer> writing = new ConcurrentHashMap<>();

	public PodExec(ClusterStandIn cluster) {
		this.cluster = cluster;
	}

	/** True for an exec request of the cluster API. */
	public static boolean isExec(HttpExchange exchange) {
		return exchange.getRequestURI().getPath().matches("/api/v1/namespaces/[^/]+/pods/[^/]+/exec");
	}

	/** The files of a container (path to content, a folder ends in '/'), as the stand-in keeps them. */
	public Map<String, byte[]> files(String namespace, String container) {
		return files.computeIfAbsent(namespace + "/" + container, key -> {
			Map<String, byte[]> initial = new TreeMap<>(Map.of("/", new byte[0], "/tmp/", new byte[0]));
			JSONObject seed = cluster.data().optJSONObject("containerFiles", new JSONObject()).optJSONObject(key, new JSONObject());
			for (String path : seed.keySet()) {
				initial.put(path, seed.getString(path).getBytes(StandardCharsets.UTF_8));
				addFolders(initial, path);
			}
			return java.util.Collections.synchronizedMap(initial);
		});
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		String namespace = parts[4];
		String podName = parts[6];
		String container = null;
		List<String> command = new ArrayList<>();
		boolean stdin = false;
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			String name = pair.substring(0, eq);
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if ("command".equals(name)) {
				command.add(value);
			} else if ("container".equals(name)) {
				container = value;
			} else if ("stdin".equals(name)) {
				stdin = Boolean.parseBoolean(value);
			}
		}
		JSONObject pod = cluster.find("Pod", namespace, podName);
		if (pod == null) {
			ClusterStandIn.send(exchange, 404, status(404, "NotFound", "pods \"" + podName + "\" not found"));
			return;
		}
		JSONArray containers = pod.optJSONObject("spec", new JSONObject()).optJSONArray("containers", new JSONArray());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < containers.length(); i++) {
			names.add(containers.getJSONObject(i).getString("name"));
		}
		if (container == null && names.size() == 1) {
			container = names.get(0);
		}
		if (container == null || !names.contains(container)) {
			ClusterStandIn.send(exchange, 400, status(400, "BadRequest", "container " + container + " is not valid for pod " + podName));
			return;
		}
		String key = exchange.getRequestHeaders().getFirst("Sec-WebSocket-Key");
		if (key == null || !"websocket".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Upgrade"))) {
			ClusterStandIn.send(exchange, 400, status(400, "BadRequest", "Upgrade request required"));
			return;
		}
		Object impl = field(exchange, "impl");
		InputStream in = (InputStream) field(impl, "ris");
		OutputStream out = (OutputStream) field(impl, "ros");
		Channel channel = (Channel) field(field(impl, "connection"), "chan");
		String accept;
		try {
			accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
				+ "\r\nSec-WebSocket-Protocol: " + PROTOCOL + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		Session session = new Session(new DataInputStream(in), out, files(namespace, container), command, stdin);
		Thread thread = new Thread(() -> {
			try {
				session.run();
			} catch (IOException e) {
				// the program closed the connection
			} finally {
				try {
					channel.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}, "pod-exec " + podName);
		thread.setDaemon(true);
		thread.start();
	}

	/** One exec: runs its command on the container's files over the web socket. */
	private class Session {
		private final DataInputStream in;
		private final OutputStream out;
		private final Map<String, byte[]> fs;
		private final List<String> command;
		private final boolean stdin;
		private boolean closeSent;

		Session(DataInputStream in, OutputStream out, Map<String, byte[]> fs, List<String> command, boolean stdin) {
			this.in = in;
			this.out = out;
			this.fs = fs;
			this.command = command;
			this.stdin = stdin;
		}

		void run() throws IOException {
			String cmd = command.size() == 3 && "sh".equals(command.get(0)) && "-c".equals(command.get(1)) ? command.get(2) : null;
			Matcher m;
			if (cmd != null && (m = WRITE.matcher(cmd)).matches() && stdin) {
				write(unquote(m.group(1)), unquote(m.group(2)));
				return;
			}
			if (cmd != null && (m = LS.matcher(cmd)).matches()) {
				ls(unquote(m.group(1)));
			} else if (cmd != null && (m = CAT.matcher(cmd)).matches()) {
				cat(unquote(m.group(1)));
			} else if (cmd != null && (m = RM.matcher(cmd)).matches()) {
				rm(unquote(m.group(1)));
			} else {
				exit("sh: " + String.join(" ", command) + ": not run by the cluster stand-in\n", 127);
			}
			frame(0x8, new byte[] { 0x03, (byte) 0xE8 });
			closeSent = true;
			// wait for the program's close
			while (readFrame() != null) {
				// nothing more to answer
			}
		}

		private void ls(String dir) throws IOException {
			String folder = dir.endsWith("/") ? dir : dir + "/";
			if (!dir.endsWith("/") && fs.containsKey(dir)) {
				send(1, dir + "\n");
				exit(null, 0);
				return;
			}
			TreeSet<String> names = new TreeSet<>();
			synchronized (fs) {
				for (String path : fs.keySet()) {
					if (path.startsWith(folder) && path.length() > folder.length()) {
						String rest = path.substring(folder.length());
						// Names starting with '.' are listed too, which ls without -a leaves out.
						names.add(rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest);
					}
				}
			}
			if (!fs.containsKey(folder) && names.isEmpty()) {
				exit("ls: cannot access '" + dir + "': No such file or directory\n", 2);
				return;
			}
			StringBuilder sb = new StringBuilder();
			names.forEach(name -> sb.append(name).append('\n'));
			send(1, sb.toString());
			exit(null, 0);
		}

		private void cat(String file) throws IOException {
			// a copy into this file on another exec may still be on its way
			for (int i = 0; i < 500 && writing.containsKey(file); i++) {
				sleep();
			}
			byte[] content = fs.get(file);
			if (file.endsWith("/") || fs.containsKey(file + "/")) {
				send(2, "cat: '" + file + "': Is a directory\n");
			} else if (content == null) {
				send(2, "cat: '" + file + "': No such file or directory\n");
			} else if (content.length > 0) {
				send(1, Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(content) + "\n");
			}
			exit(null, 0); // the exit of base64, the end of the pipe
		}

		private void rm(String file) throws IOException {
			// A folder's own entry (its path ending in '/') is removed like a file here, where rm
			// without -r refuses a directory.
			if (fs.remove(file) == null) {
				exit("rm: cannot remove '" + file + "': No such file or directory\n", 1);
			} else {
				exit(null, 0);
			}
		}

		private void write(String dir, String file) throws IOException {
			addFolders(fs, dir.endsWith("/") ? dir : dir + "/");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			fs.put(file, new byte[0]);
			writing.merge(file, 1, Integer::sum);
			try {
				byte[] message;
				while ((message = readFrame()) != null) {
					if (message.length > 1 && message[0] == 0) {
						content.write(message, 1, message.length - 1);
						fs.put(file, content.toByteArray());
					}
				}
			} finally {
				writing.computeIfPresent(file, (k, n) -> n > 1 ? n - 1 : null);
			}
		}

		private void exit(String error, int code) throws IOException {
			if (error != null) {
				send(2, error);
			}
			JSONObject status = code == 0 ? new JSONObject().put("metadata", new JSONObject()).put("status", "Success")
					: status(0, "NonZeroExitCode", "command terminated with non-zero exit code: error executing command " + command + ", exit code " + code)
							.put("details", new JSONObject().put("causes", new JSONArray().put(new JSONObject().put("reason", "ExitCode").put("message", String.valueOf(code)))));
			send(3, status.toString());
		}

		private void send(int channel, String text) throws IOException {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			byte[] message = new byte[bytes.length + 1];
			message[0] = (byte) channel;
			System.arraycopy(bytes, 0, message, 1, bytes.length);
			frame(0x2, message);
		}

		private void frame(int opcode, byte[] payload) throws IOException {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(0x80 | opcode);
			if (payload.length < 126) {
				frame.write(payload.length);
			} else if (payload.length < 65536) {
				frame.write(126);
				frame.write(payload.length >> 8);
				frame.write(payload.length);
			} else {
				frame.write(127);
				for (int shift = 56; shift >= 0; shift -= 8) {
					frame.write((int) ((long) payload.length >> shift));
				}
			}
			frame.write(payload);
			out.write(frame.toByteArray());
			out.flush();
		}

		/** The next data message from the program; null when it closes. Answers pings and the close. */
		private byte[] readFrame() throws IOException {
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			while (true) {
				int b0 = in.read();
				if (b0 < 0) {
					return null;
				}
				int b1 = in.readUnsignedByte();
				long length = b1 & 0x7F;
				if (length == 126) {
					length = in.readUnsignedShort();
				} else if (length == 127) {
					length = in.readLong();
				}
				byte[] mask = new byte[4];
				// Unmasked frames from the program are accepted here, while RFC 6455 has a server
				// close the connection on an unmasked client frame.
				if ((b1 & 0x80) != 0) {
					in.readFully(mask);
				}
				byte[] payload = new byte[(int) length];
				in.readFully(payload);
				for (int i = 0; i < payload.length; i++) {
					payload[i] ^= mask[i % 4];
				}
				int opcode = b0 & 0x0F;
				if (opcode == 0x8) {
					if (!closeSent) {
						frame(0x8, payload.length >= 2 ? new byte[] { payload[0], payload[1] } : new byte[0]);
						closeSent = true;
					}
					return null;
				} else if (opcode == 0x9) {
					frame(0xA, payload);
				} else if (opcode != 0xA) {
					message.write(payload);
					if ((b0 & 0x80) != 0) {
						return message.toByteArray();
					}
				}
			}
		}
	}

	/** Adds the folders above a path (each ending in '/', the path itself if it ends in '/') that aren't there yet. */
	private static void addFolders(Map<String, byte[]> fs, String path) {
		for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
			fs.putIfAbsent(path.substring(0, i + 1), new byte[0]);
		}
	}

	private static String unquote(String quoted) {
		return quoted.substring(1, quoted.length() - 1).replace("'\\''", "'");
	}

	private static JSONObject status(int code, String reason, String message) {
		JSONObject status = new JSONObject().put("kind", "Status").put("apiVersion", "v1").put("metadata", new JSONObject())
				.put("status", "Failure").put("message", message).put("reason", reason);
		return code == 0 ? status : status.put("code", code);
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A field of the HTTP server's own classes (package not open: read with Unsafe). */
	private static Object field(Object o, String name) throws IOException {
		try {
			Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						return unsafe.getObject(o, unsafe.objectFieldOffset(f));
					}
				}
			}
			throw new NoSuchFieldException(name);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Exec needs the HTTP server's connection: " + e, e);
		}
	}
}
