package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.OCPManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cluster.ClusterStandIn;

/**
 * The COPYFILES path against the cluster stand-in's exec web socket: the file goes up on stdin
 * (channel 0), comes back on stdout (1), and a failing command reports on stderr (2) and the
 * status channel (3); a copy whose exec fails is a failure.
 */
class CopyFilesOverWebSocketTest {

	/**
	 * Shows only SEVERE messages, so expected failures do not fill the test output.
	 */
	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=SEVERE");
	/**
	 * Passed as both Duration arguments of every call.
	 */
	private final Duration t = Duration.ofSeconds(10);

	@Test
	void copiesFileIntoPodAndBackOverExecChannels(@TempDir Path tmp) throws Exception {
		JSONObject data = ClusterStandIn.defaultData();
		// Adds pod1 in namespace ns1 with a single container c1. JSONObject's lenient parser
		// accepts the unquoted keys and values.
		data.getJSONArray("items").put(new JSONObject("{kind:Pod,apiVersion:v1,metadata:{name:pod1,namespace:ns1},spec:{containers:[{name:c1}]}}"));
		// try-with-resources stops the cluster when the test ends; the port it really listens on
		// is read back through port().
		try (ClusterStandIn cluster = ClusterStandIn.start(data, 0)) {
			String url = "https://localhost:" + cluster.port();
			String tok = cluster.apiToken();
			// Newlines, an en dash and an umlaut make the round trip check that multi-byte UTF-8
			// content arrives byte for byte in both directions.
			byte[] content = "line one\nline two – ü\n".getBytes(StandardCharsets.UTF_8);
			Path local = tmp.resolve("notes.txt");
			Files.write(local, content);

			CopyResult up = OCPManagerUtil.copyFileToContainer(log, true, url, tok, t, t, "ns1", "pod1", "c1", false, local.toString(), "/data/notes.txt");
			assertTrue(up.isSuccess(), up.toString());
			// Reads the bytes the exec side stored for container c1 under the target path.
			assertEquals(new String(content, StandardCharsets.UTF_8), new String(cluster.podExec.files("ns1", "c1").get("/data/notes.txt"), StandardCharsets.UTF_8));

			Path back = tmp.resolve("back.txt");
			CopyResult down = OCPManagerUtil.copyFileFromContainer(log, true, url, tok, t, t, "ns1", "pod1", "c1", "/data/notes.txt", back.toString());
			assertTrue(down.isSuccess(), down.toString());
			assertEquals(new String(content, StandardCharsets.UTF_8), Files.readString(back));

			CopyResult missing = OCPManagerUtil.copyFileFromContainer(log, true, url, tok, t, t, "ns1", "pod1", "c1", "/data/none.txt", back.toString());
			// The error text comes from the command's stderr on the remote side.
			assertTrue(missing.isFailure() && missing.getError().contains("No such file or directory"), missing.getError());

			ListDirResult noDir = OCPManagerUtil.listRemoteDirectory(log, true, url, tok, t, t, "ns1", "pod1", "c1", "/nothing");
			assertFalse(noDir.isSuccess());
			assertTrue(noDir.error.contains("No such file or directory"), noDir.error);

			// Port 1 on localhost normally has no listener, so the connection fails; the calls
			// must report this as a failure, not throw.
			CopyResult noServer = OCPManagerUtil.copyFileFromContainer(log, true, "https://localhost:1", tok, t, t, "ns1", "pod1", "c1", "/data/notes.txt", back.toString());
			assertTrue(noServer.isFailure(), noServer.toString());
			CopyResult noServerUp = OCPManagerUtil.copyFileToContainer(log, true, "https://localhost:1", tok, t, t, "ns1", "pod1", "c1", true, local.toString(), "/data/x.txt");
			assertTrue(noServerUp.isFailure(), noServerUp.toString());
		}
	}
}
