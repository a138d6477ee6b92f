/*
 * Runs the ADP sample script end to end through ProgramRun and checks both the output lines and
 * the state left in DocumentProcessingDesignerStandIn and GiteaStandIn. One ProgramRun and one run
 * directory are set up in start and shared by every run. The single test therefore depends on the
 * order of its own runs. The first run creates and deploys the project. The connection-test run
 * comes next. The third run must find everything the first made and skip it. config.properties has
 * to be copied into the directory before any run, and stop closes the program after all tests.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.adp.DocumentProcessingDesignerStandIn;
import standin.git.GiteaStandIn;

/**
 * The ADP action group of the sample script automation-script-adp.json, run by DeploymentAutomation
 * against the cluster with the studio, document processing designer, git and content repository
 * stand-ins.
 */
class ADPActionTest {

	/**
	 * Static, so JUnit gives the whole class one directory, which holds the config, the script and
	 * the files the runs produce, such as 3_ADP.
	 */
	@TempDir
	static Path dir;
	static ProgramRun program;
	static String script;

	@BeforeAll
	static void start() throws Exception {
		// Started once for the class; every run below reuses this program and the cluster state it
		// carries from earlier runs.
		program = ProgramRun.withFileServer(dir);
		Files.copy(Path.of(ProgramRun.SAMPLES, "config.properties"), dir.resolve("config.properties"));
		// Kept as text so each run can write it again, and the third run can build its changed
		// copy from the unchanged sample.
		script = program.sample("automation-script-adp.json");
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	/** Runs a script (written to the run directory); returns the detailed output. */
	private static String run(String script, String... props) throws Exception {
		// Overwritten on each call, so a run only ever reads the script it was given.
		Files.writeString(dir.resolve("script.json"), script);
		// Every run gets -skipAutomaticUpdate; props are extra key=value settings such as
		// testConnectionsOnly=true.
		return program.runScriptDetailed(dir + "/", "script.json", List.of("-skipAutomaticUpdate"), props);
	}

	@Test
	void sampleScriptMakesConnectsMarksDefinesVersionsDeploysAndReadsTheProjectId() throws Exception {
		String out = run(script);
		assertTrue(Files.exists(dir.resolve("3_ADP/invoice-4711.txt")), out);
		assertLines(out, "Successfully bootstrapped ADP project - Display name 'Invoice Processing' (Name 'INVPR')",
				"Successfully connected ADP instance to Git server - Message: '200: Git connection stored'", "Successfully marked type 'Invoice' for deployment",
				"Successfully defined properties");
		// The snapshot name is v1 followed by a generated run of digits and dashes, so it is
		// captured here and reused in the deploy line instead of being fixed.
		Matcher version = Pattern.compile("Successfully created snapshot '(v1-[0-9-]+)' for project 'INVPR'").matcher(out);
		assertTrue(version.find(), out);
		assertTrue(out.contains("Successfully deployed ADP project 'Invoice Processing', acronym 'INVPR' with snapshot '" + version.group(1) + "' in repository 'OS1'"), out);
		// The project Id is a braced upper-case hex id; it is kept to check the Git repository
		// description below and the third run's output.
		Matcher id = Pattern.compile("Successfully retrieved ADP project Id '(\\{[0-9A-F-]+\\})' for project 'Invoice Processing'").matcher(out);
		assertTrue(id.find(), out);
		assertTrue(out.contains("Overall Summary - Result: Success"), out);

		DocumentProcessingDesignerStandIn adp = DocumentProcessingDesignerStandIn.of(program.cluster);
		DocumentProcessingDesignerStandIn.Project project = adp.project("INVPR");
		// Only Invoice may be marked for deployment; Receipt must stay unmarked, which shows the
		// mark is set per type.
		assertTrue(project.type("Invoice").getBoolean("baForDeployment") && !project.type("Receipt").getBoolean("baForDeployment"));
		assertEquals("VendorName", project.type("Invoice").getJSONArray("properties").getJSONObject(1).getString("dataDefinition"));
		assertEquals("Success", project.deployInfo.getString("status"));
		assertEquals("https://gitea-gitea.apps.cluster.standin.example:" + program.cluster.port() + "/document-processing", adp.gitConnections.get(0).getString("uri"));
		// the global variables of GETPROJECTID in a later sub-action
		assertEquals("Decisions of document processing project " + id.group(1) + " at https://cpd-automation.apps.cluster.standin.example:" + program.cluster.port() + " (user cpadmin)",
				GiteaStandIn.of(program.cluster).orgs.get("document-processing").repos.get("invoice-decisions").description);

		// With testConnectionsOnly the same script reports only one of its ten sub-actions as
		// successful.
		out = run(script, "testConnectionsOnly=true");
		assertTrue(out.contains("Successfuly performed connection test to ADP") && out.contains("Successfuly performed connection test to object store 'OS1' via CPE Java API")
				&& out.contains("Sub actions: Successful '1/10'"), out);

		// a type the project does not have; then the sample again, which finds what the first run made
		JSONObject second = new JSONObject(script).put("failIfActionFails", false);
		// A copy of the first action whose sub-actions are replaced by a single DEFINEPROPERTIES
		// for PurchaseOrder; failIfActionFails false on the script lets the run go on after it
		// fails.
		JSONObject mistake = new JSONObject(second.getJSONArray("actions").getJSONObject(0).toString());
		mistake.getJSONObject("ADP").put("subActions", new JSONArray().put(new JSONObject().put("DEFINEPROPERTIES", new JSONObject().put("enabled", "true")
				.put("description", "Map a property of a type the project does not have")
				.put("propertyDefinitionsByType", new JSONObject().put("PurchaseOrder", new JSONObject().put("OrderNumber", "OrderNumber"))))));
		JSONArray sample = new JSONObject(script).getJSONArray("actions");
		// Order matters: the failing action first, then the two sample actions, so their skip
		// messages show that the failure did not stop the run.
		second.put("actions", new JSONArray().put(mistake).put(sample.get(0)).put(sample.get(1)));
		out = run(second.toString(1));
		assertLines(out, "Failure to define properties for type 'PurchaseOrder' - Type not found", "Skipping project creation - ADP project 'Invoice Processing' already exists",
				"Skipping connecting to Git instance", "Skipping mark type 'Invoice' for deployment - Already marked for deployment",
				"Skipping definition of property 'Vendor' as it is already mapped", "Skipping creation of snapshot - Project not modified and a snapshot exists",
				"Project not modified and snapshot deployed", "Successfully retrieved ADP project Id '" + id.group(1) + "'");
		// Still one snapshot, since the third run found the project unmodified and made no new
		// one.
		assertEquals(1, project.snapshots.size());
	}
}
