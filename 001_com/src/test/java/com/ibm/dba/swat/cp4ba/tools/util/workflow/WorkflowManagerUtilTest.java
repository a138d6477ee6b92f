/*
 * Drives WorkflowManagerUtil and DeployCaseSolutionAction against a LoopbackServer that answers
 * registered "METHOD path" keys with canned status codes and bodies. It also records each request
 * so headers and bodies can be checked afterwards. withCPLogin and cpLoginConfig supply the
 * platform login; its token shows up as "Bearer platformtoken". Keys registered more than once are
 * answered in order, which lets a test script a job that is running first and finished later. The
 * tests cover process app install, environment variables, case solution deployment, failing case
 * requests and group membership.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.DeployCaseSolutionAction;
import com.ibm.dba.swat.cp4ba.testutil.LoopbackServer;
import com.ibm.dba.swat.cp4ba.testutil.SubActionHarness;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.types.Group;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class WorkflowManagerUtilTest {

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");

	@Test
	void installsTWXAsTheInstallSolutionActionDoes() throws Exception {
		try (LoopbackServer wf = new LoopbackServer().withCPLogin()) {
			// The two queue answers are served in turn, so installTWX sees "running" on its first
			// poll and "success" on its second.
			wf.on("POST /bpm/system/login", 201, "{\"csrf_token\":\"csrf1\"}")
					.on("GET /ops/std/bpm/containers/HR/versions", 200, "{\"container\":\"HR\",\"versions\":[{\"name\":\"Old\",\"acronym\":\"V1\"}]}")
					.on("POST /ops/std/bpm/containers/import", 202, "{\"url\":\"/ops/system/queue/17\",\"state\":\"running\"}")
					.on("GET /ops/system/queue/17", 200, "{\"state\":\"running\"}")
					.on("GET /ops/system/queue/17", 200, "{\"state\":\"success\",\"result\":\"installed\",\"last_modified\":\"now\"}");
			RetrievalConfig rConfig = wf.cpLoginConfig();

			String csrfToken = WorkflowManagerUtil.getCsrfToken(log, rConfig, wf.url());
			assertEquals("csrf1", csrfToken);
			// Existence is matched on the version acronym: only V1 is listed, so V2 is absent.
			assertFalse(WorkflowManagerUtil.checkPAExistence(log, rConfig, wf.url(), "HR", "V2", csrfToken));
			assertTrue(WorkflowManagerUtil.checkPAExistence(log, rConfig, wf.url(), "HR", "V1", csrfToken));

			// The 24 is the poll limit for the import queue, as the "after 2 polls" message in the
			// next test shows for a limit of 2.
			AsyncStatus status = WorkflowManagerUtil.installTWX(log, rConfig, wf.url(), csrfToken, "HR.twx", new byte[] { 80, 75 }, 24, 0L);
			assertTrue(status.isSuccessful(), status.toString());
			assertEquals("installed", status.getMessage());
			// last finds the latest recorded request whose request line starts with the given key,
			// so the query string may be left off.
			LoopbackServer.Request upload = wf.last("POST /ops/std/bpm/containers/import");
			assertEquals("csrf1", upload.header("BPMCSRFToken"));
			// The upload carries both the CSRF token from the BPM login and the platform bearer
			// token.
			assertEquals("Bearer platformtoken", upload.authorization);
			assertTrue(upload.body.contains("filename=\"HR.twx\""));
		}
	}

	@Test
	void installFailuresAndTimeoutsAreNoSuccess() throws Exception {
		try (LoopbackServer wf = new LoopbackServer().withCPLogin()) {
			// A 500 answer ends the install at once as a failure that carries the server's
			// error_message.
			wf.on("POST /ops/std/bpm/containers/import", 500, "{\"error_message\":\"disk full\"}");
			RetrievalConfig rConfig = wf.cpLoginConfig();
			AsyncStatus status = WorkflowManagerUtil.installTWX(log, rConfig, wf.url(), "t", "a.twx", new byte[1], 2, 0L);
			assertTrue(status.isFailure());
			assertTrue(status.getMessage().contains("disk full"));

			// After this registration the import is accepted, but the queue job never leaves
			// "running".
			wf.on("POST /ops/std/bpm/containers/import", 202, "{\"url\":\"/ops/system/queue/1\",\"state\":\"running\"}")
					.on("GET /ops/system/queue/1", 200, "{\"state\":\"running\"}");
			status = WorkflowManagerUtil.installTWX(log, rConfig, wf.url(), "t", "a.twx", new byte[1], 2, 0L);
			// Running out of polls gives a third state that is neither success nor failure. Here
			// the limit is 2 and both polls say "running".
			assertFalse(status.isSuccessful() || status.isFailure());
			assertTrue(status.getMessage().contains("did not complete after 2 polls"));
		}
	}

	@Test
	void envVarsOfTheProcessAppLeaveOutToolkitVars() {
		// Three entries: one for container HR, one for toolkit container TK, and one with no
		// container and a null value. Only TK is dropped, so two remain.
		JSONObject answer = new JSONObject("{\"env_vars\":[{\"container\":\"HR\",\"name\":\"url\",\"value\":\"http://x\"},"
				+ "{\"container\":\"TK\",\"name\":\"tk\",\"value\":\"1\"},{\"name\":\"empty\",\"value\":null}]}");
		Map<String, String> vars = WorkflowManagerUtil.getEnvVars(answer, "HR");
		assertEquals(2, vars.size());
		assertEquals("http://x", vars.get("url"));
		// a variable without value reads as "", as TWXFileHandler gives an empty default value
		assertEquals("", vars.get("empty"));
	}

	@Test
	void deploysCaseSolutionAsTheDeployCaseSolutionActionDoes() throws Exception {
		try (LoopbackServer wf = new LoopbackServer().withCPLogin()) {
			// Follows the steps of the case deployment: connection definitions, solution status
			// and info, then the connection details that give the target object store TOS. After
			// the login for the CSRF token comes the deploy POST, then two status polls. The space
			// in "target env" appears URL-encoded as %20.
			wf.on("GET /CaseManager/CASEREST/v1/connectiondefinitions?dos=DOS", 200, "{\"ConnectionDefinitions\":[{\"ConnectionDefinitionName\":\"target env\",\"IntegrationType\":\"Content\"}]}")
					.on("GET /CaseManager/CASEREST/v1/solutions/Claims/status?dos=DOS&prefix=CL", 200, "{\"Committed\":true,\"Synchronized\":false,\"DeploymentStatus\":\"Completed\"}")
					.on("GET /CaseManager/CASEREST/v1/solutions?dos=DOS&connectionDefinition=target%20env&solutionName=Claims", 200, "{\"Solutions\":[{\"SolutionName\":\"Claims\",\"SolutionPrefix\":\"CL\",\"SolutionVersion\":\"22.0.2\"}]}")
					.on("GET /CaseManager/CASEREST/v1/connectiondefinitions/target%20env?dos=DOS", 200, "{\"IntegrationType\":\"Content\",\"TargetObjectStoreName\":\"TOS\"}")
					.on("POST /bpm/system/login", 201, "{\"csrf_token\":\"csrf2\"}")
					.on("POST /CaseManager/CASEREST/v1/solutions/Claims/deploy?dos=DOS", 202, "{}")
					.on("GET /CaseManager/CASEREST/v1/solutions/Claims/deploymentstatus?dos=DOS", 200, "{\"Status\":\"InProgress\"}")
					.on("GET /CaseManager/CASEREST/v1/solutions/Claims/deploymentstatus?dos=DOS", 200, "{\"Status\":\"Completed\",\"Synchronized\":true}");
			SubActionHarness.LocalConfig localConfig = new SubActionHarness.LocalConfig();
			localConfig.bawUrl = wf.url();

			DeployCaseSolutionAction action = new DeployCaseSolutionAction(SubActionHarness.enabled("/wf"), 3, 0, "DOS", "Claims", "CL", false, false);
			assertEquals(AutomationActionStatus.SUCCESS, action.run(log, 0, wf.cpLoginConfig(), localConfig, new HashMap<>(), new HashMap<>()));
			// Polling stops at the first "Completed" status, so exactly two status requests are
			// made.
			assertEquals(2, wf.requests.stream().filter(r -> r.uri.contains("/deploymentstatus")).count());
			LoopbackServer.Request deploy = wf.last("POST /CaseManager/CASEREST/v1/solutions/Claims/deploy");
			assertEquals("csrf2", deploy.header("BPMCSRFToken"));
			// The deploy body names the target object store read from the connection definition
			// details.
			assertEquals("TOS", new JSONObject(deploy.body).getString("TargetObjectStoreName"));
		}
	}

	@Test
	void caseRequestsThatFailAreReportedNotThrown() throws Exception {
		try (LoopbackServer wf = new LoopbackServer().withCPLogin()) {
			RetrievalConfig rConfig = wf.cpLoginConfig();
			// No connection-definition answer is registered yet, so the request fails; the failure
			// is collected as one message rather than thrown.
			ConnectionDefinitions cDefs = WorkflowManagerUtil.getConnectionDefinitions(log, rConfig, wf.url(), "DOS");
			assertTrue(cDefs.hasNoConnections());
			assertEquals(1, cDefs.messages.size());
			wf.on("GET /CaseManager/CASEREST/v1/connectiondefinitions?dos=DOS", 200, "{\"ConnectionDefinitions\":[{\"ConnectionDefinitionName\":\"c\"}]}");
			ConnectionDefinitions.ConnectionDefinition cDef = WorkflowManagerUtil.getConnectionDefinitions(log, rConfig, wf.url(), "DOS").getFirstConnection();
			// No details answer exists for connection "c", so getTOSName returns null and marks
			// the connection definition itself as unsuccessful.
			assertNull(WorkflowManagerUtil.getTOSName(log, rConfig, wf.url(), cDef, "DOS"));
			assertFalse(cDef.success);
			assertFalse(WorkflowManagerUtil.getCaseSolutionsInfo(log, rConfig, wf.url(), cDef, "DOS", "Claims").success);

			// A "Failed" deployment status ends the deployment without success and keeps the
			// status text in the result.
			wf.on("POST /CaseManager/CASEREST/v1/solutions/Claims/deploy?dos=DOS", 200, "{}")
					.on("GET /CaseManager/CASEREST/v1/solutions/Claims/deploymentstatus?dos=DOS", 200, "{\"Status\":\"Failed\"}");
			CaseSolutionDeploymentStatus result = WorkflowManagerUtil.deployCaseSolution(log, rConfig, wf.url(), cDef, "TOS", "Claims", 5, 0);
			assertFalse(result.success);
			assertEquals("Failed", result.deploymentStatus);
		}
	}

	@Test
	void addsGroupMembersAsTheManageGroupsActionDoes() throws Exception {
		try (LoopbackServer wf = new LoopbackServer().withCPLogin()) {
			// The Managers group starts with member anna. Adding bob returns both members; adding
			// anna returns the list unchanged. Adding group ghost answers 400 with a "not found"
			// error.
			wf.on("GET /rest/bpm/wle/v1/group/Managers?includeDeleted=false&parts=members", 200,
					"{\"status\":\"200\",\"data\":{\"groupID\":5,\"groupName\":\"Managers\",\"members\":[\"anna\"]}}")
					.on("POST /bpm/system/login", 201, "{\"csrf_token\":\"csrf3\"}")
					.on("POST /rest/bpm/wle/v1/group/Managers?action=addMember&user=bob&includeDeleted=false&parts=members", 200,
							"{\"status\":\"200\",\"data\":{\"groupID\":5,\"groupName\":\"Managers\",\"members\":[\"anna\",\"bob\"]}}")
					.on("POST /rest/bpm/wle/v1/group/Managers?action=addMember&user=anna&includeDeleted=false&parts=members", 200,
							"{\"status\":\"200\",\"data\":{\"groupID\":5,\"groupName\":\"Managers\",\"members\":[\"anna\"]}}")
					.on("POST /rest/bpm/wle/v1/group/Managers?action=addMember&group=ghost&includeDeleted=false&parts=members", 400,
							"{\"status\":\"error\",\"Data\":{\"errorNumber\":\"CWTBG0006E\",\"errorMessage\":\"CWTBG0006E: group ghost not found\"}}");
			RetrievalConfig rConfig = wf.cpLoginConfig();

			Group group = WorkflowManagerUtil.getBPMGroupDetails(log, rConfig, wf.url(), "Managers", false, false, true);
			assertTrue(group.isSuccess() && group.hasMember("anna"));

			Group updated = WorkflowManagerUtil.addMemberToBPMGroup(log, rConfig, wf.url(), group, false, true, null, "bob");
			assertTrue(updated.isSuccess() && updated.updated && updated.hasMember("bob"));
			// The add-member call is sent as a POST carrying a PUT method override and the CSRF
			// token from the BPM login.
			assertEquals("PUT", wf.last("POST /rest/bpm/wle/v1/group/Managers?action=addMember&user=bob").header("X-HTTP-Method-Override"));
			assertEquals("csrf3", wf.last("POST /rest/bpm/wle/v1/group/Managers?action=addMember&user=bob").header("BPMCSRFToken"));
			// anna is already a member, so the answer lists no new member and updated stays false.
			assertFalse(WorkflowManagerUtil.addMemberToBPMGroup(log, rConfig, wf.url(), group, false, true, null, "anna").updated);

			Group failed = WorkflowManagerUtil.addMemberToBPMGroup(log, rConfig, wf.url(), group, false, true, "ghost", null);
			// The 400 "not found" answer marks the member to add as missing, while the target
			// group Managers is still known to exist.
			assertTrue(failed.isFailure() && failed.memberToAddDoesNotExist && !failed.doesNotExist);
		}
	}
}
