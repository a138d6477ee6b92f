package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.deployment.ProgramRun;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ums.UmsStandIn;

/**
 * The UMS sample script (automation-script-ums.json) run by the program: on a 21.0.2 deployment the
 * template is downloaded and the client registered (the admin logs in through the UMS token), a
 * second run finds it, and on the default 23.0.2 deployment the code skips the registration.
 */
class UMSActionTest {

	@TempDir
	static Path dir;

	/** The cluster stand-in's data of a 21.0.2 deployment, where the UMS registration is required. */
	private static JSONObject clusterData2102() throws Exception {
		try (InputStream in = UmsStandIn.class.getResourceAsStream("/standin/cluster/cluster-21.0.2.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String run(ProgramRun program, String basePath, String script) throws Exception {
		return program.runScriptDetailed(basePath, script, List.of("-umsClientSecret=Passw0rd-umsclient"));
	}

	@Test
	void registersClientOn2102AndFindsItOnSecondRun() throws Exception {
		try (ProgramRun program = new ProgramRun(dir, ProgramRun.dataWithFileServer(clusterData2102()))) {
			String base = program.copySamples("ums", "0_UMS", "automation-script-ums.json");
			Files.delete(Path.of(base, "0_UMS", "client-registration.json"));
			String out = run(program, base, "automation-script-ums.json");
			assertLines(out, "cluster version '21.0.2'", "Stored file: 'client-registration.json'", "Successfully registered ClientId 'sample-app'",
					"Overall Summary - Result: Success");
			JSONObject client = program.cluster.component(UmsStandIn.class).clients().get("sample-app");
			assertEquals("Sample application", client.getString("client_name"));
			assertEquals("Passw0rd-sample-app", client.getString("client_secret"));

			// again, plus a registration whose template file isn't there
			JSONObject script = new JSONObject(Files.readString(Path.of(base, "automation-script-ums.json")));
			JSONArray subActions = ProgramRun.subActions(script, "UMS");
			JSONObject missing = new JSONObject(subActions.getJSONObject(1).toString());
			missing.getJSONObject("REGISTERUMSCLIENT").put("id", "missing").put("clientId", "other-app").put("file", "missing.json");
			subActions.put(missing);
			Files.writeString(Path.of(base, "again.json"), script.toString(1));
			out = run(program, base, "again.json");
			assertLines(out, "Skipping registration - ClientId 'sample-app' already exists", "Error: File 'missing.json (Path: " + base + "0_UMS/missing.json) not found");
			assertEquals(2, program.cluster.component(UmsStandIn.class).clients().size());
		}
	}

	@Test
	void registersClientWhoseSecretHasDollarSigns() throws Exception {
		try (ProgramRun program = new ProgramRun(dir, ProgramRun.dataWithFileServer(clusterData2102()))) {
			String base = program.copySamples("umsdollar", "0_UMS", "automation-script-ums.json");
			Files.writeString(Path.of(base, "dollar.json"), Files.readString(Path.of(base, "automation-script-ums.json")).replace("Passw0rd-sample-app", "Pa$$w0rd-sample-app"));
			String out = run(program, base, "dollar.json");
			assertLines(out, "Successfully registered ClientId 'sample-app'");
			assertEquals("Pa$$w0rd-sample-app", program.cluster.component(UmsStandIn.class).clients().get("sample-app").getString("client_secret"));
		}
	}

	@Test
	void skipsRegistrationAfter2102() throws Exception {
		try (ProgramRun program = ProgramRun.withFileServer(dir)) {
			String out = run(program, program.copySamples("ums23", "0_UMS", "automation-script-ums.json"), "automation-script-ums.json");
			assertTrue(out.contains("Skipping sub action 'Register the OIDC client of the sample application (RegisterUMSClientAction)' as it is not required for 'CP4BA23_0_2'"), out);
			assertTrue(program.cluster.component(UmsStandIn.class).clients().isEmpty());
		}
	}
}
