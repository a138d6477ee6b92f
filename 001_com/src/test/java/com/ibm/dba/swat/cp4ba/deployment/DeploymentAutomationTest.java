package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cluster.ClusterStandIn;

/**
 * The program's start as its users run it: DeploymentAutomation's main in its own JVM (main ends
 * the JVM in places) against the cluster stand-in, with the sample configuration and automation
 * script of 001_com/samples.
 */
class DeploymentAutomationTest {

	private static final String SAMPLES = new File("samples").getAbsolutePath() + File.separator;

	private static ClusterStandIn cluster;
	private static File hosts;

	@TempDir
	static Path dir;

	@BeforeAll
	static void startCluster() throws Exception {
		// any free port: once the hosts file is written, the routes' host names get the port
		JSONObject data = ClusterStandIn.defaultData();
		cluster = ClusterStandIn.start(data, 0);
		hosts = cluster.writeHostsFile(dir.resolve("hosts").toFile());
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject route = items.getJSONObject(i);
			if ("Route".equals(route.getString("kind"))) {
				JSONObject spec = route.getJSONObject("spec");
				spec.put("host", spec.getString("host") + ":" + cluster.port());
				JSONArray ingress = route.getJSONObject("status").getJSONArray("ingress");
				for (int j = 0; j < ingress.length(); j++) {
					ingress.getJSONObject(j).put("host", ingress.getJSONObject(j).getString("host") + ":" + cluster.port());
				}
			}
		}
	}

	@AfterAll
	static void stopCluster() {
		cluster.close();
	}

	private static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + hosts, "-cp", System.getProperty("java.class.path"), DeploymentAutomation.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = dir.resolve("out.txt").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "program did not end");
		return Files.readString(out.toPath());
	}

	private static String runScript(String basePath, String... more) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-installBasePath=" + basePath, "-automationScript=automation-script.json",
				"-ocLoginServer=" + cluster.apiUrl(), "-ocLoginToken=" + cluster.apiToken(), "-cp4baAdminPwd=Passw0rd-cpadmin",
				"-disableAccessToGitHub"));
		args.addAll(Arrays.asList(more));
		return run(args.toArray(new String[0]));
	}

	@Test
	void helpPrintsUsage() throws Exception {
		String out = run("-Help");
		assertTrue(out.contains("Usage instructions (parameters):") && out.contains("'-ocLoginServer='") && out.contains("'-automationScript='"), out);
		assertTrue(out.contains("Only help screen requested, terminating"), out);
	}

	@Test
	void validatesSampleScriptAgainstCluster() throws Exception {
		String out = runScript(SAMPLES, "-validateConfigOnly=info");
		assertTrue(out.contains("cluster version '23.0.2', deployment pattern 'Starter'"), out);
		assertTrue(out.contains("Configuration validation output for sub action 'Read the deployment's configuration from the cluster again (ReloadOCPConfigurationAction)'"), out);
		assertTrue(out.contains("Configuration validation output for sub action 'Delete the config map of an earlier sample run (ManageConfigMapsAction)'"), out);
		assertTrue(out.contains("Overall Summary: '0' errors, '0' warnings"), out);
		assertTrue(out.contains("Skipping execution of actions as only configuration is validated"), out);
	}

	@Test
	void runsSampleScriptToSuccess() throws Exception {
		String out = runScript(SAMPLES);
		assertTrue(out.contains("Overall Summary - Result: Success"), out);
		assertTrue(out.contains("Sub actions: Successful '1/2', Skipped '1/2'"), out);
		assertFalse(out.contains("Execution failed"), out);
	}

	@Test
	void reportsSubActionWithoutDescription() throws Exception {
		Path bad = Files.createDirectories(dir.resolve("bad"));
		Files.copy(Path.of(SAMPLES, "config.properties"), bad.resolve("config.properties"));
		Files.writeString(bad.resolve("automation-script.json"), Files.readString(Path.of(SAMPLES, "automation-script.json"))
				.replace("\"description\": \"Read the deployment's configuration from the cluster again\"", "\"comment\": \"no description\""));
		String out = runScript(bad + File.separator, "-validateConfigOnly");
		assertTrue(out.contains("Configuration validation output for sub action 'ReloadOCPConfigurationAction'\n      Error - Mandatory config param 'description' not found in config"), out);
		assertTrue(out.contains("Overall Summary: '1' error,"), out);
	}

	@Test
	void wrongAdminPasswordStopsTheStart() throws Exception {
		String out = run("-installBasePath=" + SAMPLES, "-automationScript=automation-script.json", "-ocLoginServer=" + cluster.apiUrl(),
				"-ocLoginToken=" + cluster.apiToken(), "-cp4baAdminPwd=wrong", "-disableAccessToGitHub");
		assertTrue(out.contains("CP4BA credentials are invalid - User name 'cpadmin'"), out);
		assertTrue(out.contains("--- Execution failed ---"), out);
	}
}
