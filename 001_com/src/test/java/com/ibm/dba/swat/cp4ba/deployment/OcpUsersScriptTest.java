/*
 * Runs the OCP users sample once in runScript, and several tests then check the shared output and
 * the cluster state that run left. runScript copies the LDIF input and config.properties into a
 * base directory and appends output and version settings. It then records the LDAP pod name, runs
 * the script and appends the detailed output file. Each other test starts its own run on the same
 * base directory and cluster, so it finds the users, groups and files the first run made. The
 * downloads-only test deletes the README first, so finding it again shows that its own run
 * downloaded it.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * The sample automation-script-ocp-users.json through main against the cluster stand-in: downloads
 * (one through an earlier fix-level name), Starter LDAP users and groups with the pod restart,
 * platform users, file copies into the LDAP container with an edit and restart; then the
 * downloads-only mode, and a second run as the new LDAP user with a pod label that selects no pod.
 */
class OcpUsersScriptTest {

	private static final String SCRIPT = "automation-script-ocp-users.json";
	/**
	 * Folder in the LDAP container that the copy sub-action writes into; it serves as the key
	 * prefix for the pod's file map.
	 */
	private static final String CUSTOM = "/container/service/slapd/assets/config/bootstrap/ldif/custom/";

	@TempDir
	static Path dir;

	private static ProgramRun program;
	private static Path base;
	/**
	 * LDAP pod name before the run; a different name afterwards shows the pod was restarted.
	 */
	private static String podBefore;
	/**
	 * Console output of the first run followed by its detailed file, searched by
	 * runsEverySubActionWithItsEffect.
	 */
	private static String out;

	@BeforeAll
	static void runScript() throws Exception {
		program = ProgramRun.withFileServer(dir);
		// base is the parent of 0_OCP, so the script finds its LDIF input under 0_OCP.
		base = Files.createDirectories(dir.resolve("base/0_OCP")).getParent();
		Files.copy(Path.of(ProgramRun.SAMPLES, "0_OCP/custom-users.ldif"), base.resolve("0_OCP/custom-users.ldif"));
		// The appended keys send detailed output to detailed.txt and console output to
		// console.txt, and set FILEVERSION 1.0.0, the version the output reports; the download URL
		// is passed through program.withPort.
		Files.writeString(base.resolve("config.properties"), Files.readString(Path.of(ProgramRun.SAMPLES, "config.properties"))
				+ "\noutputMode=BothOnTheFly\noutputDetailedFile=detailed.txt\noutputConsoleFile=console.txt\n"
				+ program.withPort("DOWNLOADURL=https://raw.githubusercontent.com/example-org/example-repo/main/selfupdate/config.properties\nFILEVERSION=1.0.0\n"));
		Files.writeString(base.resolve(SCRIPT), program.sample(SCRIPT));
		podBefore = ldapPod();
		// The detailed file is read after the run and appended, so checks search console and
		// detailed output together.
		out = program.runScript(base + "/", SCRIPT, "-skipAutomaticUpdate") + detailed();
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	private static String detailed() throws Exception {
		// Read from dir, the JUnit directory, not from base.
		return Files.readString(dir.resolve("detailed.txt"));
	}

	/**
	 * Name of the first Pod in namespace automation whose name starts with the LDAP deployment
	 * prefix, or null if there is none.
	 */
	private static String ldapPod() {
		return program.cluster.select("Pod", "automation").stream().map(p -> p.getJSONObject("metadata").getString("name"))
				.filter(n -> n.startsWith("icp4adeploy-openldap-deploy-")).findFirst().orElse(null);
	}

	@Test
	void runsEverySubActionWithItsEffect() throws Exception {
		// Four sub-actions, of which three succeed and none is skipped.
		assertLines(out, "Overall Summary - Result: Success", "Sub actions: Successful '3/4', Skipped '0/4'",
				"Check for new version of config file 'config.properties' on server is disabled and will be skipped - Running with version '1.0.0'");

		// The IF002 group file is not found, so the download falls back to an alternate URL, and
		// the saved file must equal the IF001 sample.
		assertTrue(out.contains("Alternate URL used as original resource 'https://raw.githubusercontent.com:" + program.cluster.port()
				+ "/example-org/example-repo/main/ocp-users/custom-groups-23.0.2-IF002.ldif' was not found"), out);
		assertEquals(Files.readString(Path.of(ProgramRun.SAMPLES, "fileserver/example-org/example-repo/main/ocp-users/custom-groups-23.0.2-IF001.ldif")),
				Files.readString(base.resolve("0_OCP/custom-groups.ldif")));
		assertTrue(Files.exists(base.resolve("0_OCP/README-ocp-users.txt")), out);

		// These lines are checked as one block in this order: user and group added and removed,
		// then the LDIF update and the pod restart.
		assertTrue(out.contains("Added user 'jdoe'\n    Added group 'reviewers'\n    Removed user 'cpuser'\n    Removed group 'cpusers'\n"
				+ "    Successfully updated LDIF file with users and groups\n    Restarting OpenLDAP pod\n    Successfully restarted OpenLDAP pod"), out);
		// The LDIF is read Base64-decoded from the ldap_user.ldif entry of the Secret whose name
		// ends in customldif.
		String ldif = program.cluster.select("Secret", "automation").stream().filter(s -> s.getJSONObject("metadata").getString("name").endsWith("customldif"))
				.map(s -> new String(Base64.getDecoder().decode(s.getJSONObject("data").getString("ldap_user.ldif")), StandardCharsets.UTF_8)).findFirst().get();
		assertLines(ldif, "dn: cn=jdoe,dc=example,dc=org", "dn: cn=reviewers,dc=example,dc=org\ncn: reviewers");
		assertFalse(ldif.contains("dn: cn=cpuser,") || ldif.contains("dn: cn=cpusers,"), ldif);
		// The new LDAP user is also known to the cluster with the password the later run logs in
		// with.
		assertEquals("Passw0rd-jdoe", program.cluster.users().get("jdoe"));
		assertNotEquals(podBefore, ldapPod());

		assertTrue(out.contains("Successfully added user 'jdoe' to Cloud Pack Platform users\n    Successfully updated roles for user 'jdoe'\n"
				+ "    Successfully deleted user 'cpuser' from Cloud Pack Platform users"), out);
		JSONArray users = program.cluster.data().getJSONObject("zen").getJSONArray("users");
		// Platform users in order: cpuser is gone and the new user is third, so index 2 below
		// holds its roles.
		assertEquals(List.of("admin", "cpadmin", "jdoe"), users.toList().stream().map(u -> ((java.util.Map<?, ?>) u).get("username")).toList());
		assertEquals(List.of("zen_user_role", "automation_developer_role"), users.getJSONObject(2).getJSONArray("user_roles").toList());

		assertLines(out, "Successfuly copied back local file", "Successfuly restarted pods with label 'app' and selector 'icp4adeploy-openldap-deploy'");
		// The edited file is the downloaded group file plus one member line for the new user; the
		// same text must be in the local edited copy and in the container.
		String edited = Files.readString(base.resolve("0_OCP/custom-groups.ldif")) + "member: cn=jdoe,dc=example,dc=org\n";
		assertEquals(edited, Files.readString(base.resolve("0_OCP/custom-groups-edited.ldif")));
		assertEquals(edited, new String(program.cluster.podExec.files("automation", "icp4adeploy-openldap-deploy").get(CUSTOM + "custom-groups.ldif"), StandardCharsets.UTF_8));
		assertTrue(program.cluster.podExec.files("automation", "icp4adeploy-openldap-deploy").containsKey(CUSTOM + "custom-users.ldif"));
		// The file copied back from the container equals the unedited download.
		assertEquals(Files.readString(base.resolve("0_OCP/custom-groups.ldif")), Files.readString(dir.resolve("custom-groups-copied.ldif")));
	}

	@Test
	void downloadsOnlyModeSkipsTheRest() throws Exception {
		// Deleted first, so its existence afterwards shows this run downloaded it again.
		Files.delete(base.resolve("0_OCP/README-ocp-users.txt"));
		// downloadResourcesOnly=true runs only the download sub-actions and skips all four counted
		// sub-actions.
		String only = program.runScript(base + "/", SCRIPT, "-skipAutomaticUpdate", "-props", "downloadResourcesOnly=true") + detailed();
		assertTrue(only.contains("Sub actions: Successful '0/4', Skipped '4/4'") && Files.exists(base.resolve("0_OCP/README-ocp-users.txt")), only);
		assertTrue(only.contains("Skipping Sub Action as only download resources sub actions are active") && !only.contains("Added user"), only);
	}

	@Test
	void validationKnowsTheKeysTheSubActionsRead() throws Exception {
		String checked = program.runScript(base + "/", SCRIPT, "-skipAutomaticUpdate", "-validateConfigOnly");
		// Zero errors and no unknown param message mean every key the sub-actions read is known to
		// validation.
		assertTrue(checked.contains("Overall Summary: '0' errors") && !checked.contains("unknown param"), checked);
	}

	@Test
	void secondRunAsNewUserSkipsWhatExistsAndReportsLabelWithoutPod() throws Exception {
		// A copy of the script whose pod label selector matches no pod, so the restart step cannot
		// find a pod.
		Files.writeString(base.resolve("nopod.json"), Files.readString(base.resolve(SCRIPT)).replace("\"podLabelSelector\": \"icp4adeploy-openldap-deploy\"", "\"podLabelSelector\": \"openldap-missing\""));
		// Runs as the LDAP user the first run added, with its password and distinguished name as
		// the admin credentials.
		String again = program.run("-installBasePath=" + base + "/", "-automationScript=nopod.json", "-ocLoginServer=" + program.cluster.apiUrl(),
				"-ocLoginToken=" + program.cluster.apiToken(), "-cp4baAdminPwd=Passw0rd-jdoe", "-skipAutomaticUpdate", "-props", "cp4baAdminUserName=cn=jdoe,dc=example,dc=org") + detailed();
		assertTrue(again.contains("Skipping addition of user 'jdoe' - User already exist") && again.contains("Skipping removal of group 'cpusers' - Group does not exist")
				&& again.contains("Skipping restart of OpenLDAP pod - No changes to LDIF file were made"), again);
		assertTrue(again.contains("Skipping addition of user 'jdoe' to Cloud Pack Platform users - User already exist")
				&& again.contains("Skipping updating user 'jdoe' - User already has expected roles"), again);
		// With no matching pod the overall result is a failure, and none of the four sub-actions
		// succeeds.
		assertLines(again, "No pod(s) with label: Name 'app' and selector 'openldap-missing' found", "Overall Summary - Result: Failure",
				"Sub actions: Successful '0/4', Skipped '2/4'");
	}
}
