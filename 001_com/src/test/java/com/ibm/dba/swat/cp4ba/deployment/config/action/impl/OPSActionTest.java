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

import standin.ops.OpsStandIn;

/**
 * The OPS sample script (automation-script-ops.json) run by the program against the prediction
 * server stand-in: the connection test alone, then the model's life: created, binary added,
 * prediction checked (and one that differs from its compare file), found on a second run, deleted.
 */
class OPSActionTest {

	@TempDir
	static Path dir;

	@Test
	void runsModelLifecycle() throws Exception {
		try (ProgramRun program = ProgramRun.withFileServer(dir)) {
			OpsStandIn ops = program.cluster.component(OpsStandIn.class);
			String base = program.copySamples("ops", "1_OPS", "automation-script-ops.json");
			String out = program.runScriptDetailed(base, "automation-script-ops.json", List.of(), "testConnectionsOnly=true");
			assertLines(out, "Successfuly performed connection test to OPS service 'http://ads-ml-service-service-ibm-ads-ml-service.",
					"Sub actions: Successful '1/6', Skipped '5/6'");
			assertTrue(ops.models().isEmpty(), out);

			// the sample without its deletion, and a prediction checked against another value
			Files.delete(Path.of(base, "1_OPS", "loan-risk.pkl"));
			Files.writeString(Path.of(base, "1_OPS", "other.json"), "{\"result\": {\"prediction\": 4000}}");
			JSONObject script = new JSONObject(Files.readString(Path.of(base, "automation-script-ops.json")));
			JSONArray subActions = ProgramRun.subActions(script, "OPS");
			subActions.getJSONObject(5).getJSONObject("DELETEMODEL").put("enabled", "false");
			subActions.put(new JSONObject().put("TESTPREDICTION", new JSONObject(subActions.getJSONObject(4).getJSONObject("TESTPREDICTION").toString())
					.put("id", "otherPrediction").put("compareFile", "other.json")));
			out = program.runScriptDetailed(base, script, List.of());
			assertLines(out, "Stored file: 'loan-risk.pkl'", "Successfully created model 'loan-risk' with id '", "Successfully added binary to model 'loan-risk'",
					"Successfully tested prediction 'loan-risk'", "Failure - Actual output and expected output of prediction 'loan-risk' are not equal");
			assertEquals(1, ops.models().size());
			JSONObject model = ops.models().values().iterator().next();
			assertEquals("loan-risk", model.getString("name"));
			assertEquals("loan-risk.pkl", model.getJSONObject("binary").getString("fileName"));

			out = program.runScriptDetailed(base, "automation-script-ops.json", List.of());
			assertLines(out, "Skipping creation of model 'loan-risk' - Model already exists with id '" + model.getString("id") + "'",
					"Skipping import of binary to model 'loan-risk' - Binary already attached", "Successfully tested prediction 'loan-risk'",
					"Successfully deleted model 'loan-risk' (" + model.getString("id") + ")", "Overall Summary - Result: Success");
			assertTrue(ops.models().isEmpty(), out);
		}
	}

	@Test
	void checkReportsModelAndBinaryWithoutTheirFile() throws Exception {
		try (ProgramRun program = ProgramRun.withFileServer(dir)) {
			String base = program.copySamples("check", "1_OPS", "automation-script-ops.json");
			JSONObject script = new JSONObject(Files.readString(Path.of(base, "automation-script-ops.json")));
			JSONArray subActions = ProgramRun.subActions(script, "OPS");
			subActions.getJSONObject(2).getJSONObject("CREATEMODEL").remove("file");
			subActions.getJSONObject(3).getJSONObject("ADDBINARY").remove("file");
			String out = program.runScriptDetailed(base, script, List.of("-validateConfigOnly"));
			assertLines(out, "(CreateModelAction)'\n      Error - Mandatory config param 'file' not found in config",
					"(AddBinaryAction)'\n      Error - Mandatory config param 'file' not found in config", "Overall Summary: '2' errors,");
		}
	}
}
