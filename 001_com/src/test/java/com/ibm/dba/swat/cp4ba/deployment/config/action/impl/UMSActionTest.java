package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.deployment.ProgramRun;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ums.UmsStandIn;

/**
 * The UMS sample script (automation-script-ums.json) run by the program: on a 21.0.2 deployment the
 * client is registered (the admin logs in through the UMS token), a second run finds it, and on the
 * default 23.0.2 deployment the code skips the registration.
 */
class UMSActionTest {

	@TempDir
	static Path dir;

	private static int runs;

	/** Runs a script with its detailed output written to a file; returns that output. */
	static String run(ProgramRun program, String basePath, String script, String... props) throws Exception {
		Path detailed = program.dir.resolve("detailed-" + (++runs) + ".txt");
		String[] args = new String[] { "-disableAccessToGitHub", "-umsClientSecret=Passw0rd-umsclient", "-props", "outputMode=BothOnTheFly",
				"outputDetailedFile=" + detailed, "outputConsoleFile=" + program.dir.resolve("console-" + runs + ".txt") };
		String[] all = new String[args.length + props.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(props, 0, all, args.length, props.length);
		String out = program.runScript(basePath, script, all);
		return Files.exists(detailed) ? Files.readString(detailed) : out;
	}

	@Test
	void registersClientOn2102AndFindsItOnSecondRun() throws Exception {
		JSONObject data;
		try (InputStream in = UmsStandIn.class.getResourceAsStream("/standin/cluster/cluster-21.0.2.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		try (ProgramRun program = new ProgramRun(dir, data)) {
			String out = run(program, ProgramRun.SAMPLES, "automation-script-ums.json");
			assertTrue(out.contains("cluster version '21.0.2'") && out.contains("Successfully registered ClientId 'sample-app'"), out);
			assertTrue(out.contains("Overall Summary - Result: Success"), out);
			JSONObject client = program.cluster.component(UmsStandIn.class).clients().get("sample-app");
			assertEquals("Sample application", client.getString("client_name"));
			assertEquals("Passw0rd-sample-app", client.getString("client_secret"));

			// again, plus a registration whose template file isn't there
			Path base = Files.createDirectories(dir.resolve("again"));
			Files.copy(Path.of(ProgramRun.SAMPLES, "config.properties"), base.resolve("config.properties"));
			Files.createDirectories(base.resolve("0_UMS"));
			Files.copy(Path.of(ProgramRun.SAMPLES, "0_UMS", "client-registration.json"), base.resolve("0_UMS/client-registration.json"));
			JSONObject script = new JSONObject(Files.readString(Path.of(ProgramRun.SAMPLES, "automation-script-ums.json")));
			JSONArray subActions = script.getJSONArray("actions").getJSONObject(0).getJSONObject("UMS").getJSONArray("subActions");
			JSONObject missing = new JSONObject(subActions.getJSONObject(0).toString());
			missing.getJSONObject("REGISTERUMSCLIENT").put("id", "missing").put("clientId", "other-app").put("file", "missing.json");
			subActions.put(missing);
			Files.writeString(base.resolve("script.json"), script.toString(1));
			out = run(program, base + File.separator, "script.json");
			assertTrue(out.contains("Skipping registration - ClientId 'sample-app' already exists"), out);
			assertTrue(out.contains("Error: File 'missing.json (Path: " + base + File.separator + "0_UMS/missing.json) not found"), out);
			assertEquals(2, program.cluster.component(UmsStandIn.class).clients().size());
		}
	}

	@Test
	void skipsRegistrationAfter2102() throws Exception {
		try (ProgramRun program = new ProgramRun(dir)) {
			String out = run(program, ProgramRun.SAMPLES, "automation-script-ums.json");
			assertTrue(out.contains("Skipping sub action 'Register the OIDC client of the sample application (RegisterUMSClientAction)' as it is not required for 'CP4BA23_0_2'"), out);
			assertTrue(program.cluster.component(UmsStandIn.class).clients().isEmpty());
		}
	}
}
