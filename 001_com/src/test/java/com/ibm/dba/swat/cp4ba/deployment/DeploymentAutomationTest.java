package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start as its users run it: DeploymentAutomation's main in its own JVM (main ends
 * the JVM in places) against the cluster stand-in, with the sample configuration and automation
 * script of 001_com/samples.
 */
class DeploymentAutomationTest {

	private static final String SAMPLES = ProgramRun.SAMPLES;

	private static ProgramRun program;

	@TempDir
	static Path dir;

	@BeforeAll
	static void startCluster() throws Exception {
		program = new ProgramRun(dir);
	}

	@AfterAll
	static void stopCluster() {
		program.close();
	}

	private static String run(String... args) throws Exception {
		return program.run(args);
	}

	private static String runScript(String basePath, String... more) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-disableAccessToGitHub"));
		args.addAll(Arrays.asList(more));
		return program.runScript(basePath, "automation-script.json", args.toArray(new String[0]));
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
		String out = run("-installBasePath=" + SAMPLES, "-automationScript=automation-script.json", "-ocLoginServer=" + program.cluster.apiUrl(),
				"-ocLoginToken=" + program.cluster.apiToken(), "-cp4baAdminPwd=wrong", "-disableAccessToGitHub");
		assertTrue(out.contains("CP4BA credentials are invalid - User name 'cpadmin'"), out);
		assertTrue(out.contains("--- Execution failed ---"), out);
	}
}
