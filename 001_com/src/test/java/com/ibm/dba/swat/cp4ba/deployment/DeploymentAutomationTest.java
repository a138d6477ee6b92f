/*
 * Starts the program the way its users do, through ProgramRun, and matches lines of what it
 * prints. A single cluster is made in startCluster and closed in stopCluster, so every test shares
 * it. Tests that need their own inputs copy config.properties into a fresh subfolder of the shared
 * temporary directory and write or edit automation-script.json there. runScript always uses that
 * script name and puts a fixed flag before the caller's arguments.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;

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

	/**
	 * Passes the arguments straight through, for tests that need full control of the command line,
	 * such as help and credentials.
	 */
	private static String run(String... args) throws Exception {
		return program.run(args);
	}

	/**
	 * The caller's arguments come after the fixed flag, so a test can add -props settings or
	 * -validateConfigOnly.
	 */
	private static String runScript(String basePath, String... more) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-disableAccessToGitHub"));
		args.addAll(Arrays.asList(more));
		return program.runScript(basePath, "automation-script.json", args.toArray(new String[0]));
	}

	@Test
	void helpPrintsUsage() throws Exception {
		String out = run("-Help");
		assertLines(out, "Usage instructions (parameters):", "'-ocLoginServer='", "'-automationScript='", "Only help screen requested, terminating");
	}

	@Test
	void validatesSampleScriptAgainstCluster() throws Exception {
		String out = runScript(SAMPLES, "-validateConfigOnly=info");
		assertLines(out, "cluster version '23.0.2', deployment pattern 'Starter'",
				"Configuration validation output for sub action 'Read the deployment's configuration from the cluster again (ReloadOCPConfigurationAction)'",
				"Configuration validation output for sub action 'Delete the config map of an earlier sample run (ManageConfigMapsAction)'",
				"Overall Summary: '0' errors, '0' warnings", "Skipping execution of actions as only configuration is validated");
	}

	@Test
	void runsSampleScriptToSuccess() throws Exception {
		String out = runScript(SAMPLES);
		// One of the sample's two sub-actions runs and the other is skipped, and a skip still
		// counts toward overall success.
		assertLines(out, "Overall Summary - Result: Success", "Sub actions: Successful '1/2', Skipped '1/2'");
		assertFalse(out.contains("Execution failed"), out);
	}

	@Test
	void runsScriptFoundOnlyInAlternativeRootDirectory() throws Exception {
		// The script exists only under alt, so a successful run shows the program fell back to
		// alternativeRootDirectory to find it.
		Path base = Files.createDirectories(dir.resolve("base"));
		Path alt = Files.createDirectories(dir.resolve("alt"));
		Files.copy(Path.of(SAMPLES, "config.properties"), base.resolve("config.properties"));
		Files.copy(Path.of(SAMPLES, "automation-script.json"), alt.resolve("automation-script.json"));
		// Base paths are used as string prefixes for file names, so they must end with the
		// separator.
		String out = runScript(base + File.separator, "-props", "alternativeRootDirectory=" + alt + File.separator);
		assertLines(out, "Using automation script '" + alt + File.separator + "automation-script.json'", "Overall Summary - Result: Success");
		assertFalse(out.contains("Execution failed"), out);
	}

	@Test
	void runsWithAdminInUidFormBelowACnEntry() throws Exception {
		// The admin is given as a distinguished name with a uid entry below a cn entry; success
		// shows this form is accepted.
		String out = runScript(SAMPLES, "-props", "cp4baAdminUserName=uid=cpadmin,cn=users,dc=example,dc=org");
		assertLines(out, "Overall Summary - Result: Success");
		assertFalse(out.contains("Execution failed"), out);
	}

	@Test
	void failedActionStaysFailedWhenALaterOneFailsAndContinues() throws Exception {
		Path base = Files.createDirectories(dir.resolve("continue"));
		Files.copy(Path.of(SAMPLES, "config.properties"), base.resolve("config.properties"));
		// A JSON fragment shared by both actions: each deletes a claim in a namespace that does
		// not exist, so both actions fail.
		String claims = "\"namespaceName\": \"no-such-namespace\", \"pvcs\": [ { \"action\": \"delete\", \"pvcName\": \"data\" } ]";
		// failIfActionFails false lets the second action run after the first fails. Its
		// skipRemainingSubactionOnFailure must not turn the earlier failure into success.
		Files.writeString(base.resolve("automation-script.json"), "{ \"failIfActionFails\": false, \"actions\": [\n"
				+ "{ \"OCP\": { \"enabled\": \"true\", \"description\": \"First\", \"subActions\": [ { \"MANAGEPVCS\": { \"enabled\": \"true\", \"id\": \"p1\", "
				+ "\"description\": \"Claims of a missing namespace\", " + claims + " } } ] } },\n"
				+ "{ \"OCP\": { \"enabled\": \"true\", \"description\": \"Second\", \"subActions\": [ { \"MANAGEPVCS\": { \"enabled\": \"true\", \"id\": \"p2\", "
				+ "\"description\": \"Claims of a missing namespace\", \"skipRemainingSubactionOnFailure\": \"true\", " + claims + " } } ] } } ] }");
		String out = runScript(base + File.separator);
		assertLines(out, "Overall Summary - Result: Failure", "Sample automation failed, see the messages above");
		// Without the completion marker, the run ended through the failure path.
		assertFalse(out.contains("--- Execution completed ---"), out);
	}

	@Test
	void emptyContainerIsSkipped() throws Exception {
		Path base = Files.createDirectories(dir.resolve("empty"));
		Files.copy(Path.of(SAMPLES, "config.properties"), base.resolve("config.properties"));
		// A CONTAINER with an empty actions array has nothing to run, and that Skipped result
		// carries up to the overall summary.
		Files.writeString(base.resolve("automation-script.json"),
				"{ \"actions\": [ { \"CONTAINER\": { \"enabled\": \"true\", \"description\": \"Nothing yet\", \"actions\": [] } } ] }");
		String out = runScript(base + File.separator);
		assertLines(out, "Container Summary - Result: Skipped", "Overall Summary - Result: Skipped", "--- Execution completed ---");
	}

	@Test
	void reportsSubActionWithoutDescription() throws Exception {
		Path bad = Files.createDirectories(dir.resolve("bad"));
		Files.copy(Path.of(SAMPLES, "config.properties"), bad.resolve("config.properties"));
		// Renaming the sample's description key to comment removes a mandatory field from one
		// sub-action. The error then names the sub-action by its class, because there is no
		// description.
		Files.writeString(bad.resolve("automation-script.json"), Files.readString(Path.of(SAMPLES, "automation-script.json"))
				.replace("\"description\": \"Read the deployment's configuration from the cluster again\"", "\"comment\": \"no description\""));
		// Only validation runs, so the missing field is reported as an error count instead of
		// failing an execution.
		String out = runScript(bad + File.separator, "-validateConfigOnly");
		assertLines(out, "Configuration validation output for sub action 'ReloadOCPConfigurationAction'\n      Error - Mandatory config param 'description' not found in config",
				"Overall Summary: '1' error,");
	}

	@Test
	void wrongAdminPasswordStopsTheStart() throws Exception {
		// Gives every connection parameter on the command line with a wrong admin password; the
		// credential check ends the run before any action.
		String out = run("-installBasePath=" + SAMPLES, "-automationScript=automation-script.json", "-ocLoginServer=" + program.cluster.apiUrl(),
				"-ocLoginToken=" + program.cluster.apiToken(), "-cp4baAdminPwd=wrong", "-disableAccessToGitHub");
		assertLines(out, "CP4BA credentials are invalid - User name 'cpadmin'", "--- Execution failed ---");
	}
}
