/*
 * Runs the ADS sample script and checks its output and the state it leaves in the Git, GitHub,
 * studio and decision designer classes of the cluster. The first test runs it three times in a
 * fixed order. The first run is a connection test. The second is a full run without cleanup and
 * with an extra repository on a GitHub-style API. The third finds everything, fails on a
 * deliberate bad action and then cleans up. The second test builds a short script of only
 * repository creation and a Git cleanup. Both tests share one ProgramRun and run directory, and
 * each ends by deleting the Git organization it made.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ads.DecisionDesignerStandIn;
import standin.git.GitHubStandIn;
import standin.git.GiteaStandIn;
import standin.studio.StudioStandIn;

/**
 * The ADS action group of the sample script automation-script-ads.json, run by DeploymentAutomation
 * against the cluster with the studio, decision designer and git stand-ins.
 */
class ADSActionTest {

	/**
	 * Static, so both tests share one directory; it holds the config and the 2_ADS files a run
	 * writes.
	 */
	@TempDir
	static Path dir;
	static ProgramRun program;
	static JSONObject script;

	@BeforeAll
	static void start() throws Exception {
		program = ProgramRun.withFileServer(dir);
		Files.copy(Path.of(ProgramRun.SAMPLES, "config.properties"), dir.resolve("config.properties"));
		// the archive comes from the file server (DOWNLOADRESOURCES), reached on the stand-in's port
		script = new JSONObject(program.sample("automation-script-ads.json"));
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	/**
	 * Returns the CLEANUPADS settings of the last ADS sub-action; it relies on the sample keeping
	 * the cleanup last, and getJSONObject throws a JSONException if that entry has no CLEANUPADS
	 * key.
	 */
	private static JSONObject cleanup(JSONObject script) {
		JSONArray subActions = ProgramRun.subActions(script, "ADS");
		return subActions.getJSONObject(subActions.length() - 1).getJSONObject("CLEANUPADS");
	}

	/** Runs a script (written to the run directory); returns the detailed output. */
	private static String run(JSONObject script, String... props) throws Exception {
		// The script is passed as a JSON object; every run gets -skipAutomaticUpdate, and props
		// are key=value settings such as testConnectionsOnly=true.
		return program.runScriptDetailed(dir + "/", script, List.of("-skipAutomaticUpdate"), props);
	}

	@Test
	void sampleScriptMakesConnectsDeploysPublishesAndCleansUp() throws Exception {
		// In connection-test mode 13 of the 14 sub-actions are skipped and one succeeds.
		String out = run(script, "testConnectionsOnly=true");
		assertTrue(out.contains("Successfuly performed connection test to Git server 'https://gitea-gitea.apps.cluster.standin.example:" + program.cluster.port() + "'")
				&& out.contains("Successfuly performed connection test to ADS") && out.contains("Sub actions: Successful '1/14', Skipped '13/14'"), out);

		// without the cleanup, and with a repository of the GitHub API as well
		JSONObject first = new JSONObject(script.toString());
		// Disabling the cleanup keeps the repository, project and snapshot so the checks after
		// this run can read them.
		cleanup(first).put("enabled", "false");
		// A sub-action appended at the end creates a repository through the GitHub-style API on
		// localhost at the cluster port; it raises the sub-action count from 14 to 15, as the
		// summary line below shows.
		ProgramRun.subActions(first, "ADS").put(new JSONObject().put("CREATEGITREPO", new JSONObject().put("enabled", "true").put("description", "GitHub repository")
				.put("gitServerUrl", "https://localhost:" + program.cluster.port()).put("userName", "octo-standin").put("apiKey", "ghp-standin-token")
				.put("orgName", "standin-org").put("repoName", "client-onboarding").put("repoDescription", "Decisions")));
		out = run(first);
		String gitea = "https://gitea-gitea.apps.cluster.standin.example:" + program.cluster.port() + "/decisions/client-onboarding.git";
		// The downloaded decision archive is stored under 2_ADS in the run directory.
		assertTrue(Files.exists(dir.resolve("2_ADS/client-onboarding-decisions.zip")), out);
		assertLines(out, "Successfully created Git repo 'client-onboarding' in org 'decisions' - Git repo URL '" + gitea + "'",
				"Successfully created decision project 'Client Onboarding Decisions'", "Decision project 'Client Onboarding Decisions' not yet connected to Git",
				"Successfully connected decision project 'Client Onboarding Decisions' to Git repo '" + gitea + "'", "Successfully imported decision service 'Client Onboarding'",
				"Successfully added ML provider 'Risk Service'",
				"Successfully connected ML provider 'Risk Service' and deployment 'risk-model-deployment' (risk-model-1) to model 'Risk Prediction'",
				"Successfully commited changes in decision project 'Client Onboarding Decisions'", "Successfully created version 'v1' with commitId",
				"Successfully deployed decision project 'Client Onboarding Decisions' and version 'v1'",
				"Successfully published automation services of solution 'Client Onboarding Decisions', snapshot 'v1'", "Overall Summary - Result: Success",
				"Sub actions: Successful '12/15', Skipped '2/15'");

		// The repository is looked up by its clone URL; it must not be empty once the project
		// changes have been committed.
		GiteaStandIn.Repo repo = GiteaStandIn.of(program.cluster).repoByUrl(gitea);
		assertFalse(repo.empty);
		StudioStandIn.Project project = StudioStandIn.of(program.cluster).projectByName("decision", "CODEC");
		assertTrue(project.snapshot("v1").published);
		// The published snapshot's common assets list exactly one decision service, whose id is
		// the project id joined to the service name.
		assertEquals("[{\"name\":\"Client Onboarding\",\"id\":\"" + project.id + "/Client Onboarding\",\"version\":\"v1\"}]", new JSONArray(project.snapshot("v1").commonAssets).toString());
		DecisionDesignerStandIn.Project ads = DecisionDesignerStandIn.of(program.cluster).project(project.id);
		assertEquals(gitea, ads.remoteUri);
		assertTrue(ads.changes.isEmpty());
		// The first commit carries the tag v1, the version the run created.
		assertEquals("v1", ads.commits.get(0).tags.keySet().iterator().next());
		// Only the first nine characters of the provider name are fixed; the rest is not checked.
		assertEquals("provider-", ads.providers.get(0).getString("name").substring(0, 9));
		assertTrue(ads.decisionServices.get("Client Onboarding").artifacts.get("Risk Prediction").connectedTo.endsWith("/risk-model-1"));
		// Builds are keyed by version and then by decision service name.
		assertEquals("SUCCESS", ads.builds.get("v1").get("Client Onboarding").getString("status"));
		// The GitHub-style repository is stored under org/name, and its clone URL uses the org
		// given in the appended sub-action.
		assertEquals("https://localhost:" + program.cluster.port() + "/standin-org/client-onboarding.git",
				GitHubStandIn.of(program.cluster).repos.get("standin-org/client-onboarding").getString("clone_url"));

		// second run: everything is there; a decision service that is not in the project; then the cleanup
		JSONObject second = new JSONObject(script.toString()).put("failIfActionFails", false);
		// A copy of the ADS action whose only sub-action deploys Loan Approval, a service the
		// project lacks; failIfActionFails false on the script lets the run continue past its
		// failure.
		JSONObject mistake = new JSONObject(second.getJSONArray("actions").getJSONObject(0).toString());
		mistake.getJSONObject("ADS").put("subActions", new JSONArray().put(new JSONObject().put("DEPLOYPROJECT", new JSONObject().put("enabled", "true")
				.put("description", "Deploy another service").put("decisionServiceName", "Loan Approval").put("version", "v1"))));
		// The failing action comes first, then the sample action with its cleanup still enabled.
		second.put("actions", new JSONArray().put(mistake).put(second.getJSONArray("actions").get(0)));
		out = run(second);
		// Repository creation fails because the first run's repository exists and is not empty,
		// yet the run goes on through the skips to the cleanup.
		assertLines(out, "Failed to create Git repository 'client-onboarding' in org 'decisions' - Repo already exists but is not empty",
				"Skipping creation of decision project 'Client Onboarding Decisions' - Decision project already exists",
				"Decision project is already connected to Git repo '" + gitea + "'",
				"Skipping import of decision service 'Client Onboarding' into decision project 'Client Onboarding Decisions' - Decision service already exists",
				"Skipping creation of version 'v1' for decision project 'Client Onboarding Decisions' - Version already exists",
				"Failed to deploy of decision project 'Client Onboarding Decisions', decision service 'Loan Approval', and version 'v1' - Decision service not found",
				"Successfully undeployed decision project 'Client Onboarding Decisions' and version 'v1'", "Successfully deleted Git organization 'decisions'",
				"Successfully deleted Automation Decision Service Solution 'Client Onboarding Decisions' (CODEC)");
		// After the cleanup the studio project is gone and no Git organization is left.
		assertNull(StudioStandIn.of(program.cluster).projectByName("decision", "CODEC"));
		assertTrue(GiteaStandIn.of(program.cluster).orgs.isEmpty());
	}

	@Test
	void gitCleanupOfTypeOrgAndRepoDeletesTheRepositoryAndThenItsOrganization() throws Exception {
		JSONObject git = new JSONObject(script.toString());
		JSONObject ads = git.getJSONArray("actions").getJSONObject(0).getJSONObject("ADS");
		// Index 2 of the sample's ADS sub-actions is taken as the repository creation step.
		JSONObject createRepo = ads.getJSONArray("subActions").getJSONObject(2);
		// gitDeletionType OrgAndRepo with the org and repo names makes the cleanup delete the
		// repository and then the organization.
		ads.put("subActions", new JSONArray().put(createRepo).put(new JSONObject().put("CLEANUPADS", new JSONObject().put("enabled", "true")
				.put("description", "Delete the repository, then its organization").put("adsCleanupActions", new JSONArray().put("Git"))
				.put("gitDeletionType", "OrgAndRepo").put("gitOrgName", "decisions").put("gitRepoName", "client-onboarding"))));
		String out = run(git);
		assertLines(out, "Successfully deleted Git repository 'client-onboarding' in Git organization 'decisions'",
				"Successfully deleted Git organization 'decisions'", "Overall Summary - Result: Success");
		// The organization is gone, so no later run finds a leftover repository in it.
		assertFalse(GiteaStandIn.of(program.cluster).orgs.containsKey("decisions"));
	}
}
