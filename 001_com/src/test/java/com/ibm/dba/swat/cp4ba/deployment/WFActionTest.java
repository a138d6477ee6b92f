package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cluster.ClusterStandIn;
import standin.navigator.CaseAdminPlugin;
import standin.navigator.NavigatorStandIn;
import standin.studio.StudioStandIn;
import standin.workflow.WorkflowStandIn;

/**
 * The WF action group of the sample script automation-script-wf.json, run by DeploymentAutomation
 * against the cluster with the workflow authoring, studio and navigator stand-ins.
 */
class WFActionTest {

	@TempDir
	static Path dir;
	static ProgramRun program;

	@AfterAll
	static void stop() {
		if (program != null) {
			program.close();
		}
	}

	/** Runs a script (written to the run directory); returns the detailed output. */
	static String run(ProgramRun program, Path dir, JSONObject script) throws Exception {
		Files.writeString(dir.resolve("script.json"), script.toString(1));
		Files.deleteIfExists(dir.resolve("detailed.txt"));
		String out = program.runScript(dir + "/", "script.json", "-skipAutomaticUpdate", "-props", "outputMode=BothOnTheFly",
				"outputDetailedFile=" + dir.resolve("detailed.txt"), "outputConsoleFile=" + dir.resolve("console.txt"));
		return Files.exists(dir.resolve("detailed.txt")) ? Files.readString(dir.resolve("detailed.txt")) : out;
	}

	/** The sample script of a group with its inputs copied to the run directory. */
	static JSONObject sample(ProgramRun program, Path dir, String group, String folder) throws Exception {
		Files.copy(Path.of(ProgramRun.SAMPLES, "config.properties"), dir.resolve("config.properties"));
		Files.createDirectories(dir.resolve(folder));
		try (var files = Files.list(Path.of(ProgramRun.SAMPLES, folder))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, dir.resolve(folder).resolve(f.getFileName()));
			}
		}
		return new JSONObject(Files.readString(Path.of(ProgramRun.SAMPLES, "automation-script-" + group + ".json")).replace("raw.githubusercontent.com/", "raw.githubusercontent.com:" + program.cluster.port() + "/"));
	}

	static JSONArray subActions(JSONObject script, String action) {
		return script.getJSONArray("actions").getJSONObject(0).getJSONObject(action).getJSONArray("subActions");
	}

	@Test
	void sampleScriptInstallsDeploysPublishesSharesAndDeletes() throws Exception {
		JSONObject data = ClusterStandIn.defaultData();
		data.getJSONObject("files").put("root", Path.of(ProgramRun.SAMPLES, "fileserver").toString());
		program = new ProgramRun(dir, data);
		JSONObject script = sample(program, dir, "wf", "5_WF");
		CaseAdminPlugin caseAdmin = NavigatorStandIn.of(program.cluster).caseAdmin;
		WorkflowStandIn wf = WorkflowStandIn.of(program.cluster);
		StudioStandIn studio = StudioStandIn.of(program.cluster);

		// first run: the sample without its clean-up
		JSONObject first = new JSONObject(script.toString());
		JSONArray firstSubs = subActions(first, "WF");
		firstSubs.remove(firstSubs.length() - 1);
		String out = run(program, dir, first);
		assertTrue(out.contains("Successfully downloaded resource from URL 'https://raw.githubusercontent.com:" + program.cluster.port() + "/example-org/example-repo/main/5_WF/external-service-permissions.json'"), out);
		assertTrue(Files.exists(dir.resolve("5_WF/external-service-permissions.json")));
		assertTrue(out.contains("Successfully extracted information from 'Client_Onboarding.twx' - ProjectInfo - projectName 'Client Onboarding', projectAcronym 'CO'"), out);
		assertTrue(out.contains("generated patched file '" + dir + "/5_WF/DEFAULT Client_Onboarding.twx'"), out);
		assertTrue(out.contains("Successfully installed 'DEFAULT Client_Onboarding.twx', Acronym 'CO', Snapshot 'CO100'"), out);
		assertTrue(out.contains("Successfully deployed Case part of solution 'Client Onboarding'"), out);
		assertTrue(out.contains("Successfully published automation services of solution 'Client Onboarding', snapshot 'CO100'"), out);
		assertTrue(out.contains("Successfully added collaborators to solution 'Client Onboarding'"), out);
		assertTrue(out.contains("Successfully completed creation of external automation service 'Client Onboarding Service'"), out);
		assertTrue(out.contains("Nested projects: [Project - Acronym 'COS'"), out);
		assertTrue(out.contains("Successfully deleted external automation service 'Client Onboarding Service' with related project"), out);
		assertTrue(out.contains("Successfully deleted connection asset 'Client Onboarding Connection'"), out);
		assertTrue(out.contains("Successfully added group 'ClientOnboardingManagers' to group 'ClientOnboardingTeam'"), out);
		assertTrue(out.contains("Successfully removed user 'cpadmin' from group 'ClientOnboardingTeam'"), out);
		assertTrue(out.contains("Successfuly updated ProjectArea 'dev_env_connection_definition'"), out);
		assertTrue(out.contains("Overall Summary - Result: Success"), out);
		assertEquals(List.of("cpuser"), caseAdmin.members("dev_env_connection_definition", true));
		assertEquals(List.of("repoadmins"), caseAdmin.members("dev_env_connection_definition", false));
		// the patched TWX is what got installed: environment variable and text replaced
		assertEquals("TARGET", wf.processApps.get("CO").get("CO100").envVars.get("tosName"));
		assertEquals("Completed", wf.solutions.get("Client Onboarding").getString("DeploymentStatus"));
		assertEquals("TARGET", wf.solutions.get("Client Onboarding").getString("TargetObjectStoreName"));
		StudioStandIn.Project project = studio.projectByName("casesolution", "CO");
		assertTrue(project.snapshot("CO100").published);
		assertEquals("[cpadmin, cpuser, ClientOnboardingTeam]", studio.workflow.collaborators.get(project.id).stream().map(p -> p.getString("name")).toList().toString());
		assertEquals(List.of("ClientOnboardingManagers", "cpuser"), wf.members("ClientOnboardingTeam"));
		// the external service was made and cleaned up again: no service project, temp project, asset or connection left
		assertTrue(studio.projects.values().stream().noneMatch(p -> "automation_srvc".equals(p.type)));
		assertTrue(studio.workflow.tempProjects.isEmpty() && studio.workflow.commonAssets.isEmpty() && studio.workflow.connectionAssets.isEmpty());

		// second run: a collaborator that is no principal, then the whole sample meets what is there and deletes it
		JSONObject second = new JSONObject(script.toString()).put("failIfActionFails", false);
		JSONObject mistake = new JSONObject().put("WF", new JSONObject().put("enabled", "true").put("description", "Share with someone unknown")
				.put("subActions", new JSONArray().put(new JSONObject().put("ADDCOLLABORATORS", new JSONObject().put("enabled", "true").put("description", "Unknown")
						.put("name", "Client Onboarding").put("acronym", "CO").put("type", "WF_PA")
						.put("principals", new JSONArray().put(new JSONObject().put("name", "nobody").put("type", "user")))))));
		second.put("actions", new JSONArray().put(mistake).put(second.getJSONArray("actions").get(0)));
		out = run(program, dir, second);
		assertTrue(out.contains("Failure adding collaborator - Following principal is missing for project 'Client Onboarding': [nobody]"), out);
		// an empty variable is "" in the TWX and null on the server: the same, so no reinstall
		assertTrue(out.contains("Skipping installation of solution 'DEFAULT Client_Onboarding.twx' and snapshot 'CO100' - Same solution and snapshot is already installed"), out);
		assertTrue(out.contains("Skipping deployment of Case part of solution 'Client Onboarding' - Case part is already deployed"), out);
		assertTrue(out.contains("Skipping publishing automation service(s) of Workflow Solution 'Client Onboarding', snapshot 'CO100'"), out);
		assertTrue(out.contains("Skipping to add collaborators to project 'Client Onboarding' (CO) - No changes required"), out);
		assertTrue(out.contains("Skipping adding user 'cpuser' to group 'ClientOnboardingTeam' - User is already a member of the group"), out);
		assertTrue(out.contains("Skipping updating ProjectArea 'dev_env_connection_definition' - Security is already set correctly"), out);
		assertTrue(out.contains("Successfully unpublished automation services of solution 'Client Onboarding', snapshot 'CO100'"), out);
		assertTrue(out.contains("Successfully deleted Workflow Solution 'Client Onboarding' (CO)"), out);
		assertNull(studio.projectByName("casesolution", "CO"));
		assertNull(wf.processApps.get("CO"));
	}
}
