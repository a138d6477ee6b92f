/*
 * Runs the OCP sample script twice before any test, against one ProgramRun whose cluster holds the
 * objects the script makes, and keeps each run's output. Each test matches result lines from the
 * first run (creates, updates, deletes) and from the second run (skips for what already exists),
 * then reads the resulting objects back through object() and decoded(). Some tests run altered
 * copies of the script on the same cluster. The temp directory, the program and its cluster state
 * are therefore shared by every test in the class.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.deployment.ProgramRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The OCP sample script (samples/automation-script-ocp.json) run twice through the program's start
 * against the cluster stand-in: the first run makes, changes and deletes the objects, the second
 * meets what the first made. Per sub-action its result line and its effect in the cluster's state.
 */
class OCPScriptTest {

	@TempDir
	static Path dir;

	/**
	 * Created once in runScriptTwice and closed in stopCluster; its cluster field is what object()
	 * queries.
	 */
	private static ProgramRun program;
	/**
	 * Output of the two sample runs, console text followed by the combined output file, which the
	 * tests search with assertLines.
	 */
	private static String first, second;

	@BeforeAll
	static void runScriptTwice() throws Exception {
		program = new ProgramRun(dir);
		// Tests work on this copy, so scripts they write or edit, such as bad-action.json, never
		// touch the samples folder itself.
		program.copy(Path.of(ProgramRun.SAMPLES), dir.resolve("samples"));
		first = run("automation-script-ocp.json", "first.txt");
		// Must come after the first run, because this run meets the objects the first run made;
		// that is what yields the 'Skipping creation' lines and the second run's 3/15 skipped.
		second = run("automation-script-ocp.json", "second.txt");
	}

	@AfterAll
	static void stopCluster() {
		program.close();
	}

	/** Runs a script of the copied samples; what the program printed and its detailed messages. */
	private static String run(String script, String out) throws Exception {
		// The file named by outputCombinedFile lies in the shared temp directory, so each call
		// gets its own name (first.txt, second.txt, bad.txt) to keep the outputs apart.
		String console = program.runScript(dir.resolve("samples") + "/", script, "-disableAccessToGitHub", "-props", "outputMode=BothOnTheFly",
				"outputCombinedFile=" + dir.resolve(out));
		// The file is read only when it exists, so a run that leaves no file returns the console
		// text alone instead of failing with NoSuchFileException.
		return console + (Files.exists(dir.resolve(out)) ? Files.readString(dir.resolve(out)) : "");
	}

	private static JSONObject object(String kind, String namespace, String name) {
		// Returns the first object of the kind in the namespace whose metadata.name equals name,
		// or null when there is none; the assertNull checks rely on that null to prove a deletion.
		// A null namespace is used for cluster-wide kinds such as Namespace and
		// ClusterRoleBinding.
		return program.cluster.select(kind, namespace).stream().filter(o -> name.equals(o.getJSONObject("metadata").getString("name"))).findFirst().orElse(null);
	}

	private static String decoded(String secret, String key) {
		// Reads data[key] of a Secret in namespace 'automation' and Base64-decodes it with the
		// platform charset, so a tls.crt entry comes back as the PEM text of the sample file. A
		// missing secret ends in a NullPointerException.
		return new String(Base64.getDecoder().decode(object("Secret", "automation", secret).getJSONObject("data").getString(key)));
	}

	@Test
	void namespacesAndClusterRoleBindings() throws Exception {
		assertLines(first, "Successfully created project 'ocp-sample'", "Successfully created project 'ocp-scratch'",
				"Successfully added default user in namespace 'ocp-sample' to existing ClusterRoleBinding 'anyuid'",
				"Successfully created ClusterRoleBinding 'privileged' and added default user for namespace 'ocp-sample' to it",
				"Successfully deleted project 'ocp-scratch'");
		// The project made by the script must exist and report phase Active; ocp-scratch, made and
		// then deleted in the same run, must be gone.
		assertEquals("Active", object("Namespace", null, "ocp-sample").getJSONObject("status").getString("phase"));
		assertNull(object("Namespace", null, "ocp-scratch"));
		// The script's 'anyuid' is found in the cluster under its full name
		// system:openshift:scc:anyuid.
		String anyuid = object("ClusterRoleBinding", null, "system:openshift:scc:anyuid").getJSONArray("subjects").toString();
		// The existing binding keeps its ibm-cp4a-operator subject and gains one in namespace
		// ocp-sample; the subjects' JSON text is the failure message.
		assertTrue(anyuid.contains("ibm-cp4a-operator") && anyuid.contains("\"namespace\":\"ocp-sample\""), anyuid);
		assertTrue(object("ClusterRoleBinding", null, "system:openshift:scc:privileged").getJSONArray("subjects").toString().contains("ocp-sample"));
		assertLines(second, "Skipping creation of project 'ocp-sample' - Project already exists",
				"Skipping creation of ClusterRoleBinding 'privileged' - ClusterRoleBinding already exists and has default user assigned for namespace 'ocp-sample'");

		// delete: anyuid keeps its other subject (the binding is updated), privileged had only this one (deleted)
		JSONObject script = new JSONObject(Files.readString(dir.resolve("samples/automation-script-ocp.json")));
		JSONArray subActions = ProgramRun.subActions(script, "OCP");
		// Index 2 is the ClusterRoleBinding sub-action in the sample script's order, so reordering
		// the sample changes what this picks.
		JSONObject crb = subActions.getJSONObject(2);
		// Turns every listed cluster role into a delete, so anyuid and privileged are both handled
		// in one run.
		crb.getJSONObject("MANAGEOCPCLUSTERROLEBINDING").getJSONArray("clusterRoles").forEach(r -> ((JSONObject) r).put("action", "delete"));
		subActions.clear();
		// Only this sub-action is left in the script, so the run does nothing else to the cluster.
		subActions.put(crb);
		String delete = program.runScriptDetailed(dir.resolve("samples") + "/", script, List.of("-disableAccessToGitHub"));
		assertLines(delete, "Successfully deleted default user for namespace 'ocp-sample' from ClusterRoleBinding 'anyuid'",
				"Successfully deleted default user for namespace 'ocp-sample' from ClusterRoleBinding 'privileged'");
		anyuid = object("ClusterRoleBinding", null, "system:openshift:scc:anyuid").getJSONArray("subjects").toString();
		assertTrue(anyuid.contains("ibm-cp4a-operator") && !anyuid.contains("ocp-sample"), anyuid);
		assertNull(object("ClusterRoleBinding", null, "system:openshift:scc:privileged"));
	}

	@Test
	void applyYAMLMakesWhatTheManageSubActionsDelete() {
		assertLines(first, "Successfully added secret 'sample-app-secret' to namespace 'ocp-sample'",
				"Successfully added RoleBinding 'sample-app-anyuid' to namespace 'ocp-sample'",
				"Successfully waited for PersistentVolumeClaim 'sample-app-data' in namespace 'ocp-sample' to become 'Bound'",
				"Successfully waited for pods with label 'app=sample-app' in namespace 'ocp-sample' to become ready",
				"Successfully waited for route 'sample-app' in namespace 'ocp-sample' to become accepted",
				"Successfully deleted secret 'sample-app-secret' in namespace 'ocp-sample'", "Successfully deleted config map 'sample-app-config' in namespace 'ocp-sample'",
				"Successfully deleted route 'sample-app' in namespace 'ocp-sample'", "Successfully deleted service 'sample-app' in namespace 'ocp-sample'",
				"Successfully deleted deployment 'sample-app' in namespace 'ocp-sample'",
				"Successfully deleted persistent volume claim 'sample-app-data' in namespace 'ocp-sample'");
		// No Secret, ConfigMap, Route, Service, Deployment or PersistentVolumeClaim whose name
		// starts with sample-app may remain. The kind is the failure message, so a failure names
		// the kind left behind.
		for (String kind : List.of("Secret", "ConfigMap", "Route", "Service", "Deployment", "PersistentVolumeClaim")) {
			assertTrue(program.cluster.select(kind, "ocp-sample").stream().noneMatch(o -> o.getJSONObject("metadata").getString("name").startsWith("sample-app")), kind);
		}
		// Deleting the deployment must also leave no pods in ocp-sample.
		assertTrue(program.cluster.select("Pod", "ocp-sample").isEmpty());
		// The script makes the RoleBinding but never deletes it, so it stays with 'default' as its
		// first subject's name.
		assertEquals("default", object("RoleBinding", "ocp-sample", "sample-app-anyuid").getJSONArray("subjects").getJSONObject(0).getString("name"));
		// On the second run the RoleBinding is skipped, while the Deployment is added again
		// because the first run deleted it.
		assertLines(second, "Skipping creation of RoleBinding 'sample-app-anyuid' in namespace 'ocp-sample' - RoleBinding already exists",
				"Successfully added Deployment 'sample-app' to namespace 'ocp-sample'");
	}

	@Test
	void mailUsersFromTheStarterLDIFAppliedAsConfigMap() {
		assertLines(first, "Successfully added user 'helpdesk'", "Successfully modified mailserver user config and stored file as 'DEFAULT mailserver.yaml'",
				"Successfully added ConfigMap 'mailserver.config' to namespace 'ocp-sample'");
		// postfix-accounts.cf holds entries of the form address|{PLAIN}password; cpadmin and the
		// added helpdesk must be there and olduser must not.
		String accounts = object("ConfigMap", "ocp-sample", "mailserver.config").getJSONObject("data").getString("postfix-accounts.cf");
		assertTrue(accounts.contains("cpadmin@example.org|{PLAIN}Passw0rd-cpadmin") && accounts.contains("helpdesk@example.org|{PLAIN}Passw0rd-helpdesk"), accounts);
		assertFalse(accounts.contains("olduser"), accounts);
		assertLines(second, "Skipping creation of ConfigMap 'mailserver.config' in namespace 'ocp-sample' - ConfigMap already exists");
	}

	@Test
	void rpaTLSSecretsAndDeploymentUpdated() throws Exception {
		assertLines(first, "Successfully created secret 'studio-custom-xml-secret'", "Successfully created secret 'rpa-tls-secret'");
		// Each secret's decoded value must equal its sample file exactly.
		assertEquals(Files.readString(dir.resolve("samples/0_OCP/rpa-tls.pem")), decoded("rpa-tls-secret", "tls.crt"));
		assertEquals(Files.readString(dir.resolve("samples/0_OCP/custom-server.xml")), decoded("studio-custom-xml-secret", "sensitiveCustomConfig"));
		JSONObject spec = object("ICP4ACluster", "automation", "icp4adeploy").getJSONObject("spec");
		// shared_configuration must list exactly the new secret, and bastudio_configuration must
		// name the XML secret and no longer carry custom_xml.
		assertEquals("[\"rpa-tls-secret\"]", spec.getJSONObject("shared_configuration").getJSONArray("trusted_certificate_list").toString());
		assertEquals("studio-custom-xml-secret", spec.getJSONObject("bastudio_configuration").getString("custom_secret_name"));
		assertFalse(spec.getJSONObject("bastudio_configuration").has("custom_xml"));
		assertLines(second, "Skipping creation of secret 'rpa-tls-secret' - Secret already exists");
	}

	@Test
	void rpaTLSOnDeploymentWithoutTrustedCertificateList() throws Exception {
		JSONObject script = new JSONObject(Files.readString(dir.resolve("samples/automation-script-ocp.json")));
		JSONArray subActions = ProgramRun.subActions(script, "OCP");
		// Only the APPLYRPATLS sub-action is kept in the script for this run.
		JSONObject rpatls = rpaTLS(subActions);
		subActions.clear();
		subActions.put(rpatls);
		// Removes the list from the deployment in the cluster before the run, so the sub-action
		// has to create trusted_certificate_list instead of adding to it.
		object("ICP4ACluster", "automation", "icp4adeploy").getJSONObject("spec").getJSONObject("shared_configuration").remove("trusted_certificate_list");
		String out = program.runScriptDetailed(dir.resolve("samples") + "/", script, List.of("-disableAccessToGitHub"));
		assertLines(out, "Overall Summary - Result: Success");
		assertEquals("[\"rpa-tls-secret\"]", object("ICP4ACluster", "automation", "icp4adeploy").getJSONObject("spec").getJSONObject("shared_configuration")
				.getJSONArray("trusted_certificate_list").toString());
	}

	@Test
	void reloadAndSuccessConfigMapAtTheEnd() {
		// 'Successfuly' is spelled as the program prints it. The first run counts 14 of 15
		// sub-actions successful and none skipped.
		assertLines(first, "Successfuly reloaded OCP configuration", "Overall Summary - Result: Success", "Sub actions: Successful '14/15', Skipped '0/15'",
				"Successfully created ConfigMap 'sample-run-info' with same information as above");
		assertLines(second, "Overall Summary - Result: Success", "Sub actions: Successful '11/15', Skipped '3/15'");
		// The run-info ConfigMap is written in namespace automation, with text naming the
		// environment 'cluster'.
		assertEquals("Sample automation completed on environment 'cluster'",
				object("ConfigMap", "automation", "sample-run-info").getJSONObject("data").getString("information"));
	}

	@Test
	void validationReportsMissingKeysOfRPATLSAndStarterLDAP() throws Exception {
		JSONObject script = new JSONObject(Files.readString(dir.resolve("samples/automation-script-ocp.json")));
		JSONArray subActions = ProgramRun.subActions(script, "OCP");
		JSONObject rpatls = rpaTLS(subActions);
		// Drops customServerXML so that validation must report it; the added starter LDAP
		// sub-action lacks restartPod for the same reason.
		rpatls.getJSONObject("APPLYRPATLS").remove("customServerXML");
		subActions.clear();
		subActions.put(rpatls);
		subActions.put(new JSONObject("{MODIFYSTARTERLDAP: {enabled: 'true', id: 'ldap', description: 'Starter LDAP', entities: []}}"));
		// -validateConfigOnly checks the config and reports the missing mandatory parameters of
		// both sub-actions.
		String out = program.runScriptDetailed(dir.resolve("samples") + "/", script, List.of("-disableAccessToGitHub", "-validateConfigOnly"));
		assertLines(out, "Mandatory config param 'customServerXML' not found in config", "Mandatory config param 'restartPod' not found in config");
	}

	@Test
	void unknownActionIsReported() throws Exception {
		Path script = dir.resolve("samples/bad-action.json");
		// Rewrites the ocp-scratch delete as 'remove'. The replaced text must match the sample's
		// spacing exactly, or the script stays unchanged and the test fails.
		Files.writeString(script, Files.readString(dir.resolve("samples/automation-script-ocp.json"))
				.replace("\"action\": \"delete\", \"namespaceName\": \"ocp-scratch\"", "\"action\": \"remove\", \"namespaceName\": \"ocp-scratch\""));
		String out = run("bad-action.json", "bad.txt");
		assertLines(out, "remove is not a known action", "--- Execution failed ---");
	}

	/**
	 * Returns the first sub-action holding an APPLYRPATLS key, or null when there is none; callers
	 * use the result without a null check.
	 */
	private static JSONObject rpaTLS(JSONArray subActions) {
		for (Object subAction : subActions) {
			if (((JSONObject) subAction).has("APPLYRPATLS")) {
				return (JSONObject) subAction;
			}
		}
		return null;
	}
}
