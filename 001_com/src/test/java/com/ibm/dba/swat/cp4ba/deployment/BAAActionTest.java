/*
 * Runs the BAA action group of a sample script twice through ProgramRun and checks both the
 * printed lines and the project state that StudioStandIn reads from the same cluster. The first
 * run drops the script's last sub-action, so the project is imported and shared but kept. The
 * second run relies on that state: the skip messages and the final deletion only appear because
 * the first run left the project in place.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.studio.StudioStandIn;

/**
 * The BAA action group of the sample script automation-script-baa.json, run by DeploymentAutomation
 * against the cluster with the studio stand-in.
 */
class BAAActionTest {

	@TempDir
	Path dir;

	@Test
	void sampleScriptImportsSharesAndDeletes() throws Exception {
		// Closing the ProgramRun ends the cluster that StudioStandIn reads, so every studio check
		// has to happen inside this block.
		try (ProgramRun program = new ProgramRun(dir)) {
			String base = program.copySamples("baa", "7_BAA", "automation-script-baa.json");
			JSONObject script = new JSONObject(program.sample("automation-script-baa.json"));
			StudioStandIn studio = StudioStandIn.of(program.cluster);

			// first run: the sample without its deletion
			JSONObject first = new JSONObject(script.toString());
			JSONArray subs = ProgramRun.subActions(first, "BAA");
			// Drops the last BAA sub-action, the deletion, so the project survives for the checks
			// below and for the second run.
			subs.remove(subs.length() - 1);
			subs.getJSONObject(2).getJSONObject("IMPORTPROJECT").put("type", "app"); // a written-out type imports as the resolved one does
			String out = program.runScriptDetailed(base, first, List.of("-skipAutomaticUpdate"));
			ProgramRun.assertLines(out, "Successfully extracted information from 'Client_Onboarding_Template.twx'",
					"generated patched file '" + base + "7_BAA/DEFAULT Client_Onboarding_Template.twx'",
					"Successfully imported project 'Client Onboarding Template', acronym 'COT'",
					"Successfully added collaborator to solution 'Client Onboarding Template'",
					"Overall Summary - Result: Success");
			StudioStandIn.Project project = studio.projectByName("app", "COT");
			assertEquals("Client Onboarding Template 1.0.0", project.snapshot("COT100").description);
			// Maps each collaborator to its name and compares the list's string form, so both the
			// order and any duplicate make the check fail.
			assertEquals("[cpadmin, cpuser]", studio.workflow.collaborators.get(project.id).stream().map(p -> p.getString("name")).toList().toString());

			// second run: the owner named without permissions and a collaborator that is no principal, then the sample finds the snapshot and deletes the project
			JSONObject second = new JSONObject(script.toString()).put("failIfActionFails", false);
			JSONObject mistake = new JSONObject().put("BAA", new JSONObject().put("enabled", "true").put("description", "Share with someone unknown")
					.put("subActions", new JSONArray().put(new JSONObject().put("ADDCOLLABORATORS", new JSONObject().put("enabled", "true").put("description", "Unknown")
							.put("name", "Client Onboarding Template").put("acronym", "COT").put("type", "APP")
							.put("principals", new JSONArray().put(new JSONObject().put("name", "cpadmin").put("type", "user")).put(new JSONObject().put("name", "nobody").put("type", "user")))))));
			// Puts the failing action before the sample's first action, so the failure is printed
			// ahead of the skips and the deletion.
			second.put("actions", new JSONArray().put(mistake).put(second.getJSONArray("actions").get(0)));
			out = program.runScriptDetailed(base, second, List.of("-skipAutomaticUpdate"));
			ProgramRun.assertLines(out, "Failure adding collaborators - Following principal is missing for project 'Client Onboarding Template': [nobody]",
					"Skipping import of project 'Client Onboarding Template' with snapshot 'COT100' - Project already exists",
					"Skipping to add collaborator to project 'Client Onboarding Template' (COT) - No changes required",
					"Successfully deleted Application Solution 'Client Onboarding Template' (COT)");
			// Null shows that the second run deleted the project the first run imported.
			assertNull(studio.projectByName("app", "COT"));
		}
	}
}
