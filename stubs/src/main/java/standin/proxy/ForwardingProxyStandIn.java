/*
 * Stand-in for an HTTP forwarding proxy, as the program's -proxyScenario/-proxyHost/-proxyPort/
 * -proxyUser/-proxyPwd use it (HttpUtil, HTTPProxySettings: every HTTPS call of the chosen targets
 * is tunnelled with CONNECT). A plain socket server on the loopback address that takes CONNECT
 * <host>:<port> requests: without the proxy's basic credentials (Proxy-Authorization) it answers
 * 407 with a Basic challenge, other methods 405; with them it answers 200 and relays the bytes both
 * ways. A host that the cluster stand-in serves (cluster.hosts()) is relayed to the cluster
 * stand-in's port whatever port was asked for, since all those hosts are served there; any other
 * host to <host>:<port> itself (502 if it can't be reached). Each tunnel is printed and kept in the
 * list "seen" of the proxy's data section ("CONNECT <host>:<port> <user>").
 *
 * It joins the cluster stand-in; its data are the section "proxy" of the cluster data (port, 0 for
 * any free one, which is then written back into the section; user; password).
 */
package standin.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

public class ForwardingProxyStandIn implements ClusterStandIn.Component {

	private ClusterStandIn cluster;
	private JSONObject proxy;

	@Override
	public void join(ClusterStandIn cluster) throws IOException {
		this.cluster = cluster;
		proxy = cluster.data().optJSONObject("proxy");
		if (proxy == null) {
			return;
		}
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.optInt("port", 0)));
		proxy.put("port", server.getLocalPort());
		proxy.put("seen", new JSONArray());
		System.out.println("Proxy stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					Thread t = new Thread(() -> serve(client), "proxy-client");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "proxy-accept");
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(proxy.getString("user") + ":" + proxy.getString("password")).getBytes(StandardCharsets.UTF_8));
			while (true) {
				String head = readHead(in);
				if (head == null) {
					return;
				}
				String[] lines = head.split("\r\n");
				String[] request = lines[0].split(" ");
				String auth = null;
				for (String line : lines) {
					if (line.toLowerCase(Locale.ROOT).startsWith("proxy-authorization:")) {
						auth = line.substring(line.indexOf(':') + 1).trim();
					}
				}
				if (request.length < 2 || !"CONNECT".equals(request[0])) {
					out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					return;
				}
				if (!expected.equals(auth)) {
					out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\n"
							+ "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					continue;
				}
				tunnel(c, in, out, request[1]);
				return;
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private void tunnel(Socket client, InputStream in, OutputStream out, String target) throws IOException {
		int colon = target.lastIndexOf(':');
		String host = colon > 0 ? target.substring(0, colon) : target;
		// A CONNECT target without a port is taken as port 443 here, whereas HTTP requires CONNECT
		// to name both host and port.
		int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 443;
		Socket upstream;
		try {
			upstream = cluster.hosts().contains(host.toLowerCase(Locale.ROOT))
					? new Socket(InetAddress.getLoopbackAddress(), cluster.port())
					: new Socket(host, port);
		} catch (IOException e) {
			out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		String seen = "CONNECT " + target + " " + proxy.getString("user");
		synchronized (proxy) {
			proxy.getJSONArray("seen").put(seen);
		}
		System.out.println("Proxy stand-in: " + seen);
		out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		try (Socket up = upstream) {
			Thread back = new Thread(() -> relay(up, client), "proxy-relay");
			back.setDaemon(true);
			back.start();
			relay(client, up);
			try {
				back.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Copies from one socket to the other until the end of the stream, then ends the other's output. */
	private static void relay(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	/** The request line and headers up to the empty line, or null at the end of the stream. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			byte[] bytes = head.toByteArray();
			int n = bytes.length;
			if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
				return new String(bytes, 0, n - 4, StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}
}
