/*
 * Runs the WF action group of the sample script automation-script-wf.json twice through the
 * program and checks both its log output and the state left in the workflow, studio and case-admin
 * models of program.cluster. The first run drops the group's last sub-action, then asserts
 * download, install, deploy, publish, sharing, group and project-area results. The second run puts
 * two failing actions in front and sets failIfActionFails to false so the run goes on after them.
 * It then expects the earlier steps to be skipped as already done and the solution to be deleted.
 * The program lives in a static field and is closed once, after all tests.
 */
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
		// Null when the test failed before the program was created.
		if (program != null) {
			program.close();
		}
	}

	@Test
	void sampleScriptInstallsDeploysPublishesSharesAndDeletes() throws Exception {
		// The result goes straight into the static field, so stop() closes it even if an assertion
		// below fails.
		program = ProgramRun.withFileServer(dir);
		// The returned base is used as a plain prefix ("base + \"5_WF/...\""), so it ends with a
		// path separator, as the expected "generated patched file" line shows.
		String base = program.copySamples("wf", "5_WF", "automation-script-wf.json");
		JSONObject script = new JSONObject(program.sample("automation-script-wf.json"));
		CaseAdminPlugin caseAdmin = NavigatorStandIn.of(program.cluster).caseAdmin;
		WorkflowStandIn wf = WorkflowStandIn.of(program.cluster);
		StudioStandIn studio = StudioStandIn.of(program.cluster);

		// first run: the sample without its clean-up
		JSONObject first = new JSONObject(script.toString());
		// The script is copied through its JSON text, so removing a sub-action here leaves script
		// whole; the second run is built from script and so still holds all sub-actions, the
		// clean-up included.
		JSONArray firstSubs = ProgramRun.subActions(first, "WF");
		firstSubs.remove(firstSubs.length() - 1);
		// Both runs pass -skipAutomaticUpdate to the program.
		String out = program.runScriptDetailed(base, first, List.of("-skipAutomaticUpdate"));
		// The expected download URL carries the cluster's port, and the next assertion checks that
		// the file landed under base.
		assertTrue(out.contains("Successfully downloaded resource from URL 'https://raw.githubusercontent.com:" + program.cluster.port() + "/example-org/example-repo/main/5_WF/external-service-permissions.json'"), out);
		assertTrue(Files.exists(Path.of(base, "5_WF/external-service-permissions.json")));
		ProgramRun.assertLines(out, "Successfully extracted information from 'Client_Onboarding.twx' - ProjectInfo - projectName 'Client Onboarding', projectAcronym 'CO'",
				"generated patched file '" + base + "5_WF/DEFAULT Client_Onboarding.twx'",
				"Successfully installed 'DEFAULT Client_Onboarding.twx', Acronym 'CO', Snapshot 'CO100'",
				"Successfully deployed Case part of solution 'Client Onboarding'",
				"Successfully published automation services of solution 'Client Onboarding', snapshot 'CO100'",
				"Successfully added collaborators to solution 'Client Onboarding'",
				"Successfully completed creation of external automation service 'Client Onboarding Service'",
				"Nested projects: [Project - Acronym 'COS'",
				"Successfully deleted external automation service 'Client Onboarding Service' with related project",
				"Successfully deleted connection asset 'Client Onboarding Connection'",
				"Successfully added group 'ClientOnboardingManagers' to group 'ClientOnboardingTeam'",
				"Successfully removed user 'cpadmin' from group 'ClientOnboardingTeam'",
				"Successfuly updated ProjectArea 'dev_env_connection_definition'",
				"Overall Summary - Result: Success");
		// The boolean selects one of two member lists of the project area, and each is checked on
		// its own.
		assertEquals(List.of("cpuser"), caseAdmin.members("dev_env_connection_definition", true));
		assertEquals(List.of("repoadmins"), caseAdmin.members("dev_env_connection_definition", false));
		// the patched TWX is what got installed: environment variable and text replaced
		assertEquals("TARGET", wf.processApps.get("CO").get("CO100").envVars.get("tosName"));
		// Besides the status, the solution records TARGET as its target object store, matching the
		// patched environment variable above.
		assertEquals("Completed", wf.solutions.get("Client Onboarding").getString("DeploymentStatus"));
		assertEquals("TARGET", wf.solutions.get("Client Onboarding").getString("TargetObjectStoreName"));
		StudioStandIn.Project project = studio.projectByName("casesolution", "CO");
		assertTrue(project.snapshot("CO100").published);
		// The collaborators as kept for the project id, in the order they were added: two users,
		// then the group.
		assertEquals("[cpadmin, cpuser, ClientOnboardingTeam]", studio.workflow.collaborators.get(project.id).stream().map(p -> p.getString("name")).toList().toString());
		// ClientOnboardingManagers was added and cpadmin removed by the first run, leaving these
		// two members.
		assertEquals(List.of("ClientOnboardingManagers", "cpuser"), wf.members("ClientOnboardingTeam"));
		// the external service was made and cleaned up again: no service project, temp project, asset or connection left
		assertTrue(studio.projects.values().stream().noneMatch(p -> "automation_srvc".equals(p.type)));
		assertTrue(studio.workflow.tempProjects.isEmpty() && studio.workflow.commonAssets.isEmpty() && studio.workflow.connectionAssets.isEmpty());

		// second run: a project area member the directory doesn't find (first, as "Failed" stays on after a failure),
		// a collaborator that is no principal, then the whole sample meets what is there and deletes it
		// the connection's name holds what reads like a template placeholder: it is published as it is
		JSONObject second = new JSONObject(script.toString().replace("Client Onboarding Connection", "Client Onboarding ${stage} Connection")).put("failIfActionFails", false);
		// An ADDCOLLABORATORS sub-action for a principal named nobody, which the second run
		// expects to fail with "principal is missing".
		JSONObject mistake = new JSONObject().put("WF", new JSONObject().put("enabled", "true").put("description", "Share with someone unknown")
				.put("subActions", new JSONArray().put(new JSONObject().put("ADDCOLLABORATORS", new JSONObject().put("enabled", "true").put("description", "Unknown")
						.put("name", "Client Onboarding").put("acronym", "CO").put("type", "WF_PA")
						.put("principals", new JSONArray().put(new JSONObject().put("name", "nobody").put("type", "user")))))));
		// org.json accepts this relaxed text with unquoted keys and single quotes; it asks to add
		// user nobody to the default project area.
		JSONObject unknownMember = new JSONObject("{WF: {enabled: 'true', description: 'Add someone unknown to the project area', subActions: [{MANAGEPROJECTAREA: {enabled: 'true', description: 'Unknown', useDefaultProjectArea: true, security: [{action: AddMembers, users: [nobody]}]}}]}}");
		// The third action is the sample's own first action, with its full sub-action list, so the
		// run ends by deleting the solution.
		second.put("actions", new JSONArray().put(unknownMember).put(mistake).put(second.getJSONArray("actions").get(0)));
		out = program.runScriptDetailed(base, second, List.of("-skipAutomaticUpdate"));
		// Checked with contains, as this message is part of a longer line.
		assertTrue(out.contains("Failure adding collaborator - Following principal is missing for project 'Client Onboarding': [nobody]"), out);
		// The "Failed" banner line quotes the description of the failed action.
		ProgramRun.assertLines(out, "Failure to manage ProjectArea - No user with name 'nobody' found", "---------------------------- Failed Add someone unknown to the project area'");
		// an empty variable is "" in the TWX and null on the server: the same, so no reinstall
		ProgramRun.assertLines(out, "Skipping installation of solution 'DEFAULT Client_Onboarding.twx' and snapshot 'CO100' - Same solution and snapshot is already installed",
				"Skipping deployment of Case part of solution 'Client Onboarding' - Case part is already deployed",
				"Skipping publishing automation service(s) of Workflow Solution 'Client Onboarding', snapshot 'CO100'",
				"Skipping to add collaborators to project 'Client Onboarding' (CO) - No changes required",
				"Successfully deleted connection asset 'Client Onboarding ${stage} Connection'",
				"Skipping adding user 'cpuser' to group 'ClientOnboardingTeam' - User is already a member of the group",
				"Skipping updating ProjectArea 'dev_env_connection_definition' - Security is already set correctly",
				"Successfully unpublished automation services of solution 'Client Onboarding', snapshot 'CO100'",
				"Successfully deleted Workflow Solution 'Client Onboarding' (CO)");
		// Deleting the workflow solution also removes its studio project and the CO process app.
		assertNull(studio.projectByName("casesolution", "CO"));
		assertNull(wf.processApps.get("CO"));
	}
}
