package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.navigator.NavigatorStandIn;
import standin.workflow.WorkflowAuthoringStandIn;

/**
 * The workflow action's sample script (automation-script-wf.json, folder 5_WF) run through the
 * program's main against the cluster stand-in with the workflow authoring stand-in; then a second
 * run that finds the installed snapshot, the deployed case solution, the project area's and the group's members, and a
 * case solution that isn't there.
 */
class WFActionTest {

	@TempDir
	static Path dir;

	private static ProgramRun program;
	private static WorkflowAuthoringStandIn workflow;
	private static String base;
	private static String out;

	@BeforeAll
	static void runSampleScript() throws Exception {
		program = new ProgramRun(dir);
		workflow = WorkflowAuthoringStandIn.of(program.cluster);
		Path samples = Files.createDirectories(dir.resolve("samples").resolve("5_WF"));
		Files.copy(Path.of(ProgramRun.SAMPLES, "5_WF", "ClaimsSolution.twx"), samples.resolve("ClaimsSolution.twx"));
		for (String file : new String[] { "config.properties", "automation-script-wf.json" }) {
			Files.copy(Path.of(ProgramRun.SAMPLES, file), samples.getParent().resolve(file), StandardCopyOption.REPLACE_EXISTING);
		}
		base = samples.getParent() + File.separator;
		out = program.runScript(base, "automation-script-wf.json", "-disableAccessToGitHub");
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	@Test
	void everySubActionSucceeds() {
		assertTrue(out.contains("Overall Summary - Result: Success"), out);
		// EXTRACTTWXPROJECTINFO and PATCHSOLUTION count as success considered skipped
		assertTrue(out.contains("Sub actions: Successful '4/6', Skipped '0/6'"), out);
		assertTrue(Files.exists(Path.of(base, "5_WF", "DEFAULT ClaimsSolution.twx")));
	}

	@Test
	void effectsAreOnTheWorkflowServer() {
		// INSTALLSOLUTION: the patched snapshot with its environment variables (the one without a value reads null)
		JSONObject version = workflow.container("CLMS").getJSONArray("versions").getJSONObject(0);
		assertEquals("V1", version.getString("acronym"));
		assertEquals("OS1", version.getJSONArray("env_vars").getJSONObject(0).getString("value"));
		assertTrue(version.getJSONArray("env_vars").getJSONObject(1).isNull("value"));
		// DEPLOYCASESOLUTION: deployed to the connection definition's target object store
		JSONObject solution = workflow.solution("Claims Solution");
		assertEquals("Completed", solution.getString("DeploymentStatus"));
		assertEquals("OS1", solution.getString("TargetObjectStoreName"));
		// MANAGEPROJECTAREA: the default project area of the case system, through the navigator's case admin plug-in
		JSONObject area = NavigatorStandIn.of(program.cluster).caseProjectArea("ClaimsDevelopment");
		assertEquals("[\"cpadmin\",\"cpuser\"]", area.getJSONArray("users").toString());
		assertEquals("[\"repoadmins\"]", area.getJSONArray("groups").toString());
		// MANAGEGROUPS
		assertEquals("[\"tw_authors\",\"cpuser\"]", workflow.group("claims_reviewers").getJSONArray("members").toString());
	}

	@Test
	void secondRunFindsWhatTheFirstMadeAndAnUnknownSolutionFails() throws Exception {
		// the installed snapshot has the TWX's environment variables ("" and no value alike), so it is not installed again
		String second = program.runScript(base, "automation-script-wf.json", "-disableAccessToGitHub");
		assertTrue(second.contains("Overall Summary - Result: Skipped"), second);
		assertTrue(second.contains("Sub actions: Successful '0/6', Skipped '6/6'"), second);
		assertEquals(1, workflow.container("CLMS").getJSONArray("versions").length());

		Files.writeString(Path.of(base, "unknown.json"), Files.readString(Path.of(base, "automation-script-wf.json"))
				.replace("\"solutionName\": \"Claims Solution\"", "\"solutionName\": \"Claims Archive\""));
		String unknown = program.runScript(base, "unknown.json", "-disableAccessToGitHub");
		assertTrue(unknown.contains("Could not find Case solutions 'CLMS' in design object store 'DOCS'"), unknown);
	}
}
