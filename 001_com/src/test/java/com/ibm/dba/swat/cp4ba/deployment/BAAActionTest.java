package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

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
		try (ProgramRun program = new ProgramRun(dir)) {
			JSONObject script = WFActionTest.sample(program, dir, "baa", "7_BAA");
			StudioStandIn studio = StudioStandIn.of(program.cluster);

			// first run: the sample without its deletion
			JSONObject first = new JSONObject(script.toString());
			JSONArray subs = WFActionTest.subActions(first, "BAA");
			subs.remove(subs.length() - 1);
			String out = WFActionTest.run(program, dir, first);
			assertTrue(out.contains("Successfully extracted information from 'Client_Onboarding_Template.twx'"), out);
			assertTrue(out.contains("generated patched file '" + dir + "/7_BAA/DEFAULT Client_Onboarding_Template.twx'"), out);
			assertTrue(out.contains("Successfully imported project 'Client Onboarding Template', acronym 'COT'"), out);
			assertTrue(out.contains("Successfully added collaborator to solution 'Client Onboarding Template'"), out);
			assertTrue(out.contains("Overall Summary - Result: Success"), out);
			StudioStandIn.Project project = studio.projectByName("app", "COT");
			assertEquals("Client Onboarding Template 1.0.0", project.snapshot("COT100").description);
			assertEquals("[cpadmin, cpuser]", studio.workflow.collaborators.get(project.id).stream().map(p -> p.getString("name")).toList().toString());

			// second run: a collaborator that is no principal, then the sample finds the snapshot and deletes the project
			JSONObject second = new JSONObject(script.toString()).put("failIfActionFails", false);
			JSONObject mistake = new JSONObject().put("BAA", new JSONObject().put("enabled", "true").put("description", "Share with someone unknown")
					.put("subActions", new JSONArray().put(new JSONObject().put("ADDCOLLABORATORS", new JSONObject().put("enabled", "true").put("description", "Unknown")
							.put("name", "Client Onboarding Template").put("acronym", "COT").put("type", "APP")
							.put("principals", new JSONArray().put(new JSONObject().put("name", "nobody").put("type", "user")))))));
			second.put("actions", new JSONArray().put(mistake).put(second.getJSONArray("actions").get(0)));
			out = WFActionTest.run(program, dir, second);
			assertTrue(out.contains("Failure adding collaborator - Following principal is missing for project 'Client Onboarding Template': [nobody]"), out);
			assertTrue(out.contains("Skipping import of project 'Client Onboarding Template' with snapshot 'COT100' - Project already exists"), out);
			assertTrue(out.contains("Skipping to add collaborator to project 'Client Onboarding Template' (COT) - No changes required"), out);
			assertTrue(out.contains("Successfully deleted Application Solution 'Client Onboarding Template' (COT)"), out);
			assertNull(studio.projectByName("app", "COT"));
		}
	}
}
