package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.deployment.ProgramRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.bai.BaiStandIn;

/**
 * The insights sample script (automation-script-bai.json) run by the program against the insights
 * stand-in: the connection test alone; then data, dashboard, goal, visibility, goal layout and the
 * exported layout, kept (and an index that isn't there); then the sample again, which finds what
 * the first run made, writes the layout and deletes the dashboard, the goal and the index's data.
 */
class BAIActionTest {

	private static final String DASHBOARD = "process-overview", COMPLETED = "process-summaries-completed-2024.01.31-000001";

	@TempDir
	static Path dir;

	@Test
	void runsInsightsSample() throws Exception {
		try (ProgramRun program = ProgramRun.withFileServer(dir)) {
			BaiStandIn bai = program.cluster.component(BaiStandIn.class);
			String basePath = program.copySamples("bai", "8_BAI", "automation-script-bai.json");
			Path base = Path.of(basePath, "8_BAI");
			String out = program.runScriptDetailed(basePath, "automation-script-bai.json", List.of(), "testConnectionsOnly=true");
			assertLines(out, "Successfuly performed connection test to ElasticSearch", "Successfuly performed connection test to BAI/BPC",
					"Sub actions: Successful '1/11', Skipped '10/11'");

			// the script keeps what it makes and deletes the data of an index that isn't there
			Files.delete(base.resolve("process-data.ndjson"));
			JSONObject script = new JSONObject(Files.readString(Path.of(basePath, "automation-script-bai.json")));
			JSONArray subActions = ProgramRun.subActions(script, "BAI");
			for (int i = 8; i <= 10; i++) {
				subActions.getJSONObject(i).getJSONObject("DELETEARTIFACT").put("enabled", "false");
			}
			subActions.put(new JSONObject().put("DELETEARTIFACT", new JSONObject(subActions.getJSONObject(10).getJSONObject("DELETEARTIFACT").toMap())
					.put("enabled", "true").put("id", "unknown").put("artifactNames", new JSONArray().put("unknown-data"))));
			out = program.runScriptDetailed(basePath, script, List.of());
			assertLines(out, "Stored file: 'process-data.ndjson'", "Successfully imported index data from file 'process-data.ndjson'",
					"Successfully imported dashboard 'Process overview' sucessfully completed (Id 'process-overview')");
			assertTrue(out.contains("Successfully created goal 'Fast completion' (Id '"), out);
			assertLines(out, "Successfully set visibility of dashboard 'Process overview' (Id 'process-overview') - Visibility: Shared",
					"Successfully updated dashboard 'Process overview' with goals (Id 'process-overview')",
					"Wrote file '" + base.resolve("exported-layout.json") + "' with dashboard layout data to disk", "Index name for index fragment 'unknown-data' could not be found");
			assertEquals(2, bai.documents(COMPLETED).size());
			assertEquals(1, bai.documents("process-summaries-active-2024.01.31-000001").size());
			JSONObject goal = bai.goals().values().iterator().next();
			assertEquals("2024-01-01T00:00:00Z", goal.getString("startDate"));
			assertEquals("2030-12-31T23:59:59Z", goal.getString("endDate"));
			JSONObject dashboard = bai.dashboards().get(DASHBOARD);
			assertEquals("EVERYONE", dashboard.getString("type"));
			assertEquals(goal.getString("id"), dashboard.getJSONArray("visualizations").getJSONObject(1).getJSONObject("config").getString("goalId"));
			JSONObject exported = new JSONObject(Files.readString(base.resolve("exported-layout.json")));
			assertEquals("Fast completion", exported.getJSONArray("goalsLayout").getJSONObject(0).getString("name"));

			// the sample: finds the data (and imports it again into the cleared index), the dashboard, goal, visibility and goal layout
			Files.delete(base.resolve("exported-layout.json"));
			out = program.runScriptDetailed(basePath, "automation-script-bai.json", List.of());
			assertLines(out, "Successfully deleted data in index '" + COMPLETED + "'", "Successfully imported index data",
					"Skipping import of dashboard 'Process overview' - Dashboard already exists", "Skipping creation of goal 'Fast completion' - Goal already exists",
					"Skipping making dashboard 'Process overview' shared - Dashboard is already shared", "Skipping applying goal - Goal already mapped to visualization(s)");
			assertTrue(Files.exists(base.resolve("exported-layout.json")), out);
			assertLines(out, "Sucessfully deleted dashboard 'Process overview'", "Sucessfully deleted goal 'Fast completion'", "Overall Summary - Result: Success");
			assertTrue(bai.dashboards().isEmpty() && bai.goals().isEmpty() && bai.documents(COMPLETED).isEmpty(), out);
		}
	}

	@Test
	void validatesSubActionsWithoutTheirKeys() throws Exception {
		try (ProgramRun program = ProgramRun.withFileServer(dir)) {
			String basePath = program.copySamples("bai-validate", "8_BAI", "automation-script-bai.json");
			JSONObject script = new JSONObject(Files.readString(Path.of(basePath, "automation-script-bai.json")));
			JSONArray subActions = ProgramRun.subActions(script, "BAI");
			subActions.getJSONObject(2).getJSONObject("IMPORTDATA").remove("file");
			subActions.getJSONObject(6).getJSONObject("APPLYGOALSTOVISUALIZATIONS").remove("name");
			subActions.getJSONObject(9).getJSONObject("DELETEARTIFACT").remove("artifactType");
			String out = program.runScriptDetailed(basePath, script, List.of("-validateConfigOnly"));
			assertLines(out, "Error - Mandatory config param 'file' not found in config", "Error - Mandatory config param 'name' not found in config",
					"Error - Mandatory config param 'artifactType' not found in config", "Overall Summary: '3' errors");
		}
	}
}
