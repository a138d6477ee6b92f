package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.OCPManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The COPYFILES path against a loopback exec web socket: the file goes up on stdin (channel 0),
 * comes back on stdout (1), and a failing command reports on stderr (2) and the status channel (3).
 */
class CopyFilesOverWebSocketTest {

	private static final String SUCCESS = "{\"kind\":\"Status\",\"apiVersion\":\"v1\",\"status\":\"Success\"}";
	private static final String EXIT2 = "{\"kind\":\"Status\",\"apiVersion\":\"v1\",\"status\":\"Failure\",\"reason\":\"NonZeroExitCode\","
			+ "\"details\":{\"causes\":[{\"reason\":\"ExitCode\",\"message\":\"2\"}]}}";

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=SEVERE");
	private final Map<String, ByteArrayOutputStream> podFiles = new ConcurrentHashMap<>();
	private final List<String> authorizations = new CopyOnWriteArrayList<>();
	private MockWebServer server;

	@BeforeEach
	void startPod() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				authorizations.add(request.getHeader("Authorization"));
				List<String> command = request.getRequestUrl().queryParameterValues("command");
				return new MockResponse().withWebSocketUpgrade(new FakeShell(command.get(2)));
			}
		});
		server.start(java.net.InetAddress.getLoopbackAddress(), 0);
	}

	@AfterEach
	void stopPod() throws Exception {
		server.shutdown();
	}

	/** Runs the "sh -c" commands of FileManagement against the files of the fake pod. */
	private class FakeShell extends WebSocketListener {
		private final String cmd;
		private ByteArrayOutputStream stdin;

		FakeShell(String cmd) {
			this.cmd = cmd;
		}

		private String quoted(String s) {
			return s.substring(s.indexOf('\'') + 1, s.lastIndexOf('\''));
		}

		private void send(WebSocket ws, int channel, String data) {
			byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
			byte[] msg = new byte[bytes.length + 1];
			msg[0] = (byte) channel;
			System.arraycopy(bytes, 0, msg, 1, bytes.length);
			ws.send(ByteString.of(msg));
		}

		@Override
		public void onOpen(WebSocket ws, Response response) {
			if (cmd.startsWith("mkdir -p ")) {
				String target = quoted(cmd.substring(cmd.indexOf("> ")));
				stdin = new ByteArrayOutputStream();
				podFiles.put(target, stdin);
				return; // "cat -" keeps reading stdin
			}
			if (cmd.startsWith("ls ")) {
				String dir = quoted(cmd);
				// an upload into the directory may still be on its way
				for (int i = 0; i < 1000 && podFiles.entrySet().stream()
						.anyMatch(e -> e.getKey().startsWith(dir + "/") && e.getValue().size() == 0); i++) {
					sleep();
				}
				StringBuilder names = new StringBuilder();
				podFiles.keySet().stream().filter(path -> path.startsWith(dir + "/"))
						.forEach(path -> names.append(path.substring(dir.length() + 1)).append('\n'));
				if (names.length() == 0) {
					send(ws, 2, "ls: cannot access '" + dir + "': No such file or directory\n");
					send(ws, 3, EXIT2);
				} else {
					send(ws, 1, names.toString());
					send(ws, 3, SUCCESS);
				}
			} else if (cmd.startsWith("cat ")) {
				String b64 = Base64.getMimeEncoder().encodeToString(podFiles.get(quoted(cmd)).toByteArray()) + "\n";
				int half = b64.length() / 2;
				send(ws, 1, b64.substring(0, half));
				send(ws, 1, b64.substring(half));
				send(ws, 3, SUCCESS);
			}
			ws.close(1000, "done");
		}

		private void sleep() {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void onMessage(WebSocket ws, ByteString bytes) {
			byte[] msg = bytes.toByteArray();
			if (stdin != null && msg.length > 0 && msg[0] == 0) {
				synchronized (stdin) {
					stdin.write(msg, 1, msg.length - 1);
				}
			}
		}

		@Override
		public void onClosing(WebSocket ws, int code, String reason) {
			ws.close(1000, null);
		}
	}

	@Test
	void copiesFileIntoPodAndBackOverExecChannels(@TempDir Path tmp) throws Exception {
		String baseUrl = server.url("/").toString().replaceAll("/$", "");
		byte[] content = "line one\nline two – ü\n".getBytes(StandardCharsets.UTF_8);
		Path local = tmp.resolve("notes.txt");
		Files.write(local, content);

		CopyResult up = OCPManagerUtil.copyFileToContainer(log, true, baseUrl, "tok", Duration.ofSeconds(10), Duration.ofSeconds(10),
				"ns1", "pod1", "c1", false, local.toString(), "/data/notes.txt");
		assertTrue(up.isSuccess(), up.toString());
		assertEquals(new String(content, StandardCharsets.UTF_8), podFiles.get("/data/notes.txt").toString("UTF-8"));

		Path back = tmp.resolve("back.txt");
		CopyResult down = OCPManagerUtil.copyFileFromContainer(log, true, baseUrl, "tok", Duration.ofSeconds(10), Duration.ofSeconds(10),
				"ns1", "pod1", "c1", "/data/notes.txt", back.toString());
		assertTrue(down.isSuccess(), down.toString());
		assertEquals(new String(content, StandardCharsets.UTF_8), new String(Files.readAllBytes(back), StandardCharsets.UTF_8));

		ListDirResult missing = OCPManagerUtil.listRemoteDirectory(log, true, baseUrl, "tok", Duration.ofSeconds(10), Duration.ofSeconds(10),
				"ns1", "pod1", "c1", "/nothing");
		assertFalse(missing.isSuccess());
		assertTrue(missing.error.contains("No such file or directory"), missing.error);

		assertTrue(authorizations.stream().allMatch("Bearer tok"::equals), authorizations.toString());
	}
}
