/*
 * Runs the ICN sample script once in runSampleScript, keeps what it printed in out, and reads the
 * resulting state through NavigatorStandIn. everySubActionSucceeds and effectsAreInTheNavigator
 * only read that output and state. The other tests write small scripts with icnScript into the
 * base path and run them against the same navigator and cluster. Those tests depend on the sample
 * run's results and change them for the tests after them, so each tries to leave the state as the
 * read-only checks expect, whichever order JUnit picks.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.UserContext;

import standin.navigator.NavigatorStandIn;

/**
 * The navigator action's sample script (automation-script-icn.json, folder 7_ICN) run through the
 * program's main against the cluster stand-in with the navigator stand-in, once; then its
 * connection test, a second run that finds what the first made, and a desktop name that isn't there.
 */
class ICNActionTest {

	@TempDir
	static Path dir;

	private static ProgramRun program;
	private static NavigatorStandIn navigator;
	private static String base;
	/**
	 * Output of the single sample run in runSampleScript, shared by the checks that do not run the
	 * program again.
	 */
	private static String out;

	@BeforeAll
	static void runSampleScript() throws Exception {
		program = ProgramRun.withFileServer(dir);
		navigator = NavigatorStandIn.of(program.cluster);
		base = program.copySamples("samples", "7_ICN", "automation-script-icn.json");
		out = program.runScript(base, "automation-script-icn.json");
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	@Test
	void everySubActionSucceeds() {
		assertTrue(out.contains("Overall Summary - Result: Success"), out);
		// TESTCONNECTION runs only in a connection test run; five sub-actions count as success considered skipped
		ProgramRun.assertLines(out, "Sub actions: Successful '17/23', Skipped '1/23'",
				"Moved 'Document Viewer' for Repository Type");
	}

	@Test
	void effectsAreInTheNavigator() {
		// IMPORTDESKTOP imported the patched export, DELETEARTIFACT deleted it again
		assertTrue(Files.exists(Path.of(base, "7_ICN", "DEFAULT_ClaimsDesktop.properties")));
		assertNull(navigator.configuration("DesktopConfig", "Claims"));
		// MANAGEDESKTOP copied and updated
		JSONObject review = navigator.configuration("DesktopConfig", "ClaimsReview");
		assertEquals("Review of claims (default)", review.getString("description"));
		assertEquals("Yes", review.getString("isDefault"));
		// Making ClaimsReview the default took the default flag away from contentdesktop.
		assertEquals("No", navigator.configuration("DesktopConfig", "contentdesktop").getString("isDefault"));
		assertEquals("ClaimsViewers", review.getString("viewer"));
		assertEquals("[\"EDSDataSource\"]", review.get("pluginIds").toString());
		// MANAGEVIEWERMAPS: the copy with its own mappings, the document viewer first
		JSONObject map = navigator.configuration("ViewerConfig", "ClaimsViewers");
		// The mappings array holds names, so each one is resolved to its ViewerMappingConfig to
		// read the viewer behind it.
		assertEquals("documentViewer", navigator.configuration("ViewerMappingConfig", map.getJSONArray("mappings").getString(0)).getString("viewerName"));
		// UPDATEADMINSETTINGS, UPDATEP8REPOSETTINGS
		assertTrue(navigator.configuration("SettingsConfig", "navigator").get("adminUsers").toString().contains("user1"));
		JSONObject repository = navigator.configuration("RepositoryConfig", "content");
		assertEquals("pe_conn_os1:1", repository.getString("connectionPoint"));
		// MANAGEPLUGINS added and deleted the plug-in
		assertNull(navigator.configuration("PluginConfig", "SampleLinksPlugin"));
		assertTrue(out.contains("Sub actions: Successful"), out);
		// apps: imported (application deleted at the end), service endpoint updated, teams set before
		assertNull(navigator.application("APPENG0", true, "Claims Intake App"));
		JSONObject service = navigator.application("APPENG0", false, "Claims_Services");
		// Reads the updated endpoint URL nested under the application's raw environment settings.
		assertEquals("https://cpd-automation.apps.cluster.standin.example/bas",
				service.getJSONObject("raw").getJSONObject("env").getJSONObject("DEFINED_ENDPOINT").getJSONObject("REMOTE_SERVICES_SERVER").getString("fullUrl"));
		// MANAGEREDACTION: permissions, reasons, a viewer and an editor role, the policy of both
		assertTrue(repository.get("redactionPermissions").toString().contains("\"clerk\""), repository.toString());
		assertTrue(repository.get("redactionPolicyPermissions").toString().contains("\"clerk\""), repository.toString()); // kept when the editor role is added
		assertEquals(2, navigator.configurations("RedactionReasonConfig").size());
		JSONObject policy = navigator.redactions("content", "policies").get(0);
		assertEquals("Claim editors", policy.getJSONArray("redactionEditors").getJSONObject(0).getString("name"));
		assertEquals("Claim viewers", policy.getJSONArray("redactionViewers").getJSONObject(0).getString("name"));
		assertEquals("Privacy", policy.getJSONArray("redactionReasons").getJSONObject(0).getString("name"));
		// MANAGEENTRYTEMPLATES: the added template is a document of the repository in its save-in folder, the deleted one is gone
		Connection connection = Factory.Connection.getConnection("https://cpe-automation.apps.cluster.standin.example/wsi");
		assertEquals("EntryTemplate", UserContext.doAs(UserContext.createSubject(connection, "deployadmin", "deployadmin-pw", null), () -> {
			ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(connection, null, null), "OS1", null);
			// query yields untyped objects, so each is cast to Document to read its name; the
			// deleted template must not be among them.
			assertTrue(os.query("EntryTemplate", true).stream().noneMatch(d -> "Claim entry".equals(((com.fentanix.api.core.Document) d).get_Name())));
			com.fentanix.api.core.Document template = Factory.Document.fetchInstance(os, "/Projects/CLM/Claim document", null);
			// its security has clerk of the template's share permissions (a reader, unless the repository of this JVM made clerk more before)
			assertTrue(template.get_Permissions().stream().anyMatch(p -> "clerk".equalsIgnoreCase(p.get_GranteeName()) && (p.get_AccessMask() & 131201) == 131201));
			return template.getClassName();
		}));
		// TRANSFERWORKFLOW: the repository's workflow definition document is a workflow of the process server's region
		assertTrue(program.cluster.component(standin.cluster.WorkflowSystem.class).transferredWorkflows("pe_conn_os1").stream()
				.anyMatch(xml -> xml.contains("workClass=\"ClaimReview\"")));
	}

	@Test
	void connectionTestLogsIn() throws Exception {
		// Passes the setting through -props; only the connection test runs, and it logs in to the
		// admin desktop.
		String test = program.runScript(base, "automation-script-icn.json", "-props", "testConnectionsOnly=true");
		ProgramRun.assertLines(test, "Successfuly performed connection test to ICN admin desktop",
				"Overall Summary - Result: Success");
	}

	@Test
	void secondImportAndTransferSkipAndUnknownDesktopFails() throws Exception {
		// Four sub-actions: an import without enforceImport of a desktop the sample already made,
		// a repeated transfer, an admin user the sample already added, and an update of a desktop
		// that does not exist.
		String second = program.runScript(base, icnScript("again", "{\"IMPORTDESKTOP\": {\"enabled\": \"true\", \"id\": \"i\", \"description\": \"import again\", \"enforceImport\": false, \"name\": \"Claims Review\", \"file\": \"ClaimsDesktop.properties\"}},"
				+ "{\"TRANSFERWORKFLOW\": {\"enabled\": \"true\", \"id\": \"t\", \"description\": \"transfer again\", \"desktopName\": \"ClaimsReview\","
				+ " \"workflowDocuments\": [{\"docPath\": \"/Workflows/Claim review\", \"transferForExistingClassName\": false}]}},"
				+ "{\"UPDATEADMINSETTINGS\": {\"enabled\": \"true\", \"id\": \"a\", \"description\": \"admin again\", \"users\": [{\"action\": \"add\", \"name\": \"user1\"}]}},"
				+ "{\"MANAGEDESKTOP\": {\"enabled\": \"true\", \"id\": \"u\", \"description\": \"update unknown\", \"action\": \"update\", \"desktopName\": \"No Such Desktop\","
				+ " \"onlySpecifiedPluginNames\": false}}"));
		assertTrue(second.contains("Successful '0/4', Skipped '3/4'"), second); // the import, the transfer of a work class the process server has, an administrator already there
		assertNull(navigator.configuration("DesktopConfig", "Claims"), "the skipped import imported nothing");
		// The expected message is matched verbatim, including its spacing and the (null) it prints
		// for the missing id.
		assertTrue(second.contains("Failure to update desktop 'No Such Desktop' (null)  - Desktop 'No Such Desktop' does not exist"), second);
	}

	/** Writes {@code <name>.json}, a script of one ICN action with these sub-actions; returns its file name. */
	private static String icnScript(String name, String subActions) throws Exception {
		Files.writeString(Path.of(base, name + ".json"), "{\"fileVersion\": \"1.0.0\", \"requiredToolVersion\": \">=1.1.0 <2.0.0\", \"requiredCP4BAPattern\": \"Starter\","
				+ " \"failIfActionFails\": true, \"actions\": [{\"ICN\": {\"enabled\": \"true\", \"description\": \"" + name + "\", \"subActions\": [" + subActions + "]}}]}");
		return name + ".json";
	}

	/** Runs a script of one MANAGEREDACTION of repository content with these settings; returns what the program printed. */
	private static String redaction(String name, String settings) throws Exception {
		return program.runScript(base, icnScript(name, "{\"MANAGEREDACTION\": {\"enabled\": \"true\", \"id\": \"r\", \"description\": \"redaction\", \"repository\": \"content\", " + settings + "}}"));
	}

	@Test
	void viewerAddedToAPolicyCanBeRemovedAgain() throws Exception {
		// Two updates of one policy run in order: the first adds the auditor role and the second
		// removes it again, so the stored policies end without it.
		String run = redaction("viewer", "\"redactionRoles\": [{\"action\": \"add\", \"name\": \"Claim auditors\", \"description\": \"Audit\", \"type\": \"viewer\"}],"
				+ " \"redactionPolicies\": [{\"action\": \"update\", \"name\": \"Claims privacy\", \"viewers\": [{\"action\": \"add\", \"name\": \"Claim auditors\"}]},"
				+ " {\"action\": \"update\", \"name\": \"Claims privacy\", \"viewers\": [{\"action\": \"remove\", \"name\": \"Claim auditors\"}]}]");
		assertTrue(run.contains("Result: Success"), run);
		assertFalse(navigator.redactions("content", "policies").toString().contains("Claim auditors"), run);
	}

	@Test
	void roleUpdateWithoutTypeUpdatesTheRole() throws Exception {
		// Leaves out type so the role is updated by name alone; the new description must appear
		// among the stored roles.
		String run = redaction("untyped", "\"redactionRoles\": [{\"action\": \"update\", \"name\": \"Claim viewers\", \"description\": \"Claims seen redacted\"}]");
		assertTrue(navigator.redactions("content", "roles").toString().contains("\"Claims seen redacted\""), run);
	}

	@Test
	void failureThatSkipsTheRestEndsTheRedaction() throws Exception {
		// The role update fails because no such role exists. skipRemainingSubactionOnFailure then
		// keeps the policy addition from running, and the action is reported as failed while the
		// run goes on.
		String run = redaction("skip", "\"skipRemainingSubactionOnFailure\": \"true\","
				+ " \"redactionRoles\": [{\"action\": \"update\", \"name\": \"No such role\", \"type\": \"viewer\"}],"
				+ " \"redactionPolicies\": [{\"action\": \"add\", \"name\": \"Not reached\", \"description\": \"After a failure\"}]");
		assertTrue(run.contains("Sub action failed (other actions continue)"), run);
		assertFalse(navigator.redactions("content", "policies").toString().contains("Not reached"), run);
	}

	@Test
	void viewerMovesToTheLastPosition() throws Exception {
		// targetPosition 2 is read back at mappings index 1, so positions count from one.
		String run = program.runScript(base, icnScript("viewers", "{\"MANAGEVIEWERMAPS\": {\"enabled\": \"true\", \"id\": \"v\", \"description\": \"video viewer last\", \"action\": \"copy\", \"sourceViewerMapName\": \"Default viewer map\","
				+ " \"viewerMapName\": \"Video last\", \"viewerMapId\": \"VideoLast\", \"viewerOrder\": [{\"serverType\": \"p8\", \"viewerMappingName\": \"Video Viewer\", \"targetPosition\": 2}]}}"));
		JSONObject map = navigator.configuration("ViewerConfig", "VideoLast");
		assertEquals("videoViewer", navigator.configuration("ViewerMappingConfig", map.getJSONArray("mappings").getString(1)).getString("viewerName"), run);
	}

	@Test
	void replaceAllPermissionsRemovesTheOthers() throws Exception {
		// Imports the app, adds two teams with update, then uses replace with only claims, which
		// must drop the authenticated-users entry.
		String permissions = icnScript("permissions", "{\"IMPORTAPPLICATION\": {\"enabled\": \"true\", \"id\": \"i\", \"description\": \"import\", \"name\": \"Claims Intake App\", \"appEngineAppConfigName\": \"APPENG0\","
				+ " \"file\": \"ClaimsIntakeApp.zip\", \"useCurrentOrEarlierFileVersion\": false}},"
				+ "{\"SETAPPPERMISSIONS\": {\"enabled\": \"true\", \"id\": \"u\", \"description\": \"two teams\", \"name\": \"Claims Intake App\", \"appEngineAppConfigName\": \"APPENG0\","
				+ " \"action\": \"update\", \"permissions\": [{\"action\": \"add\", \"name\": \"claims\"}, {\"action\": \"add\", \"name\": \"#AUTHENTICATED-USERS\"}]}},"
				+ "{\"SETAPPPERMISSIONS\": {\"enabled\": \"true\", \"id\": \"r\", \"description\": \"claims only\", \"name\": \"Claims Intake App\", \"appEngineAppConfigName\": \"APPENG0\","
				+ " \"action\": \"replace\", \"permissions\": [{\"action\": \"add\", \"name\": \"claims\"}]}}");
		String deleteApp = icnScript("delete-app", "{\"DELETEARTIFACT\": {\"enabled\": \"true\", \"id\": \"d\", \"description\": \"delete\", \"artifactType\": \"Application\", \"appEngineAppConfigName\": \"APPENG0\","
				+ " \"artifactNames\": [\"Claims Intake App\"]}}");
		// The deletion runs even when the assertion fails, so the application is gone again, as
		// effectsAreInTheNavigator expects.
		try {
			String run = program.runScript(base, permissions);
			// The team name is stored as a group distinguished name; after replace it is the only
			// entry.
			assertEquals("[\"cn=claims,ou=groups,dc=example,dc=org\"]", navigator.application("APPENG0", true, "Claims Intake App").get("teams").toString(), run);
		} finally {
			program.runScript(base, deleteApp);
		}
	}
}
