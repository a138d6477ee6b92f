package com.ibm.dba.swat.cp4ba.deployment;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cluster.ClusterStandIn;

/**
 * The start-up modes that download from the file server stand-in (samples/fileserver): -bootstrapURL
 * and the self-update of the wrapper script, the config file and the automation script
 * (samples/selfupdate), run through main as their users start them.
 */
class StartupDownloadsTest {

	@TempDir
	static Path dir;

	private static ProgramRun program;
	private static String raw;

	@BeforeAll
	static void start() throws Exception {
		JSONObject data = ClusterStandIn.defaultData();
		data.getJSONObject("files").put("root", dir.resolve("fileserver").toString());
		program = new ProgramRun(dir, data);
		program.copy(Path.of(ProgramRun.SAMPLES, "fileserver"), dir.resolve("fileserver"));
		raw = "https://raw.githubusercontent.com:" + program.cluster.port() + "/example-org/example-repo/main/";
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	@Test
	void bootstrapsMissingFilesFromContentsListing() throws Exception {
		String url = "-bootstrapURL=https://api.github.com:" + program.cluster.port() + "/repos/example-org/example-repo/contents/bootstrap";
		String out = program.runScript("bootstrap", "automation-script.json", url);
		assertLines(out, "Starting bootstrapping of execution environment:", "Completed bootstrapping of environment");
		assertTrue(Files.exists(dir.resolve("bootstrap/config.properties")) && Files.exists(dir.resolve("bootstrap/automation-script.json")), out);
		assertTrue(out.contains("Overall Summary - Result: Success"), out);

		out = program.runScript("bootstrap", "automation-script.json", url);
		assertTrue(out.contains("No bootstrapping of execution environment is required, all files are present"), out);
	}

	@Test
	void fetchesNewerWrapperConfigAndScriptAndLeavesEqualOnes() throws Exception {
		program.copy(Path.of(ProgramRun.SAMPLES, "selfupdate"), dir.resolve("su"));
		Files.copy(dir.resolve("su/run.sh"), dir.resolve("run.sh"));
		String[] wrapper = { "-scriptName=run.sh", "-scriptSource=run.sh", "-scriptVersion=1.0.0", "-scriptDownloadPath=" + raw + "selfupdate/run.sh" };

		String out = program.runScript("su", "automation-script.json", wrapper);
		assertTrue(out.contains("Downloaded newer version '1.0.1' of batch file 'run.sh' from server"), out);
		assertTrue(Files.readString(dir.resolve("run.sh")).contains("SCRIPTVERSION=1.0.1"), out);
		assertTrue(Files.readString(dir.resolve("old_run.sh")).contains("SCRIPTVERSION=1.0.0"), out);
		assertFalse(out.contains("Overall Summary"), out);

		wrapper[2] = "-scriptVersion=1.0.1";
		out = program.runScript("su", "automation-script.json", wrapper);
		assertLines(out, "Local batch file 'run.sh' is current",
				"Downloaded newer version '1.0.1' of config file 'config.properties' from server replacing local version '1.0.0'",
				"Downloaded newer version '1.0.1' of automation script from server replacing local version '1.0.0'", "(configuration 1.0.1)",
				"Running Action   'Cluster configuration (script 1.0.1)'", "Overall Summary - Result: Success");
		assertEquals(Files.readString(dir.resolve("fileserver/example-org/example-repo/main/selfupdate/config.properties")),
				Files.readString(dir.resolve("su/config.properties")));

		out = program.runScript("su", "automation-script.json", wrapper);
		assertLines(out, "Local config file 'config.properties' is current, no need to update - Running with version '1.0.1'",
				"Local automation script is current, no need to update - Running with version '1.0.1'");
	}
}
