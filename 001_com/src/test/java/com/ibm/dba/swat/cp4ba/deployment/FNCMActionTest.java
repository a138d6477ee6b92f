/*
 * Runs the FNCM sample script through ProgramRun with a file server and checks the results in two
 * ways: the printed lines, and the objects read back from this JVM's in-memory content repository.
 * start copies the samples once and parses the script. Tests build variants by copying it through
 * toString and editing sub-actions, so the shared script stays as it was read. Both tests work on
 * the same repository and cluster, so objects made by one stay for the other. Repository reads run
 * under a pushed subject that is popped in finally.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.UserContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FNCM action group of the sample script automation-script-fncm.json, run by
 * DeploymentAutomation against the cluster with the content repository, GraphQL, process server
 * and file server stand-ins (the content repository of this JVM is the one the program works on).
 */
class FNCMActionTest {

	@TempDir
	static Path dir;
	/**
	 * Shared by both tests and closed once in stop.
	 */
	static ProgramRun program;
	/**
	 * Base path returned by copySamples, used as the prefix for the files the program writes and
	 * reads.
	 */
	static String base;
	static JSONObject script;

	@BeforeAll
	static void start() throws Exception {
		program = ProgramRun.withFileServer(dir);
		base = program.copySamples("fncm", "6_FNCM", "automation-script-fncm.json");
		script = new JSONObject(program.sample("automation-script-fncm.json"));
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	/** Runs a script (written to the base path); returns the detailed output. */
	private static String run(JSONObject script, String... more) throws Exception {
		// Copies the varargs into a mutable list so -skipAutomaticUpdate can be added after the
		// caller's arguments.
		List<String> args = new ArrayList<>(List.of(more));
		args.add("-skipAutomaticUpdate");
		return program.runScriptDetailed(base, script, args);
	}

	/**
	 * Lists the names of pods in the automation namespace whose app label matches the content
	 * engine deployment. A pod without labels gets an empty object, so it is skipped instead of
	 * throwing.
	 */
	private static List<String> cpePods() {
		List<String> names = new ArrayList<>();
		for (JSONObject pod : program.cluster.select("Pod", "automation")) {
			if ("icp4adeploy-cpe-deploy".equals(pod.getJSONObject("metadata").optJSONObject("labels", new JSONObject()).optString("app"))) {
				names.add(pod.getJSONObject("metadata").getString("name"));
			}
		}
		return names;
	}

	@Test
	void sampleScriptBuildsContentAndProcessArtifacts() throws Exception {
		// Validation alone executes nothing, so the later runs start from the state the samples
		// left.
		String out = run(script, "-validateConfigOnly");
		ProgramRun.assertLines(out, "Finished loading configuration for 'FNCMAction' - Summary: '0' error", "Skipping execution of actions as only configuration is validated");
		// Guards against sample keys that the configuration loader does not know.
		assertTrue(!out.contains("unknown param"), out);

		// The setting is passed as a bare argument; only the connection test counts as successful,
		// and the other 22 sub-actions are skipped.
		out = run(script, "testConnectionsOnly=true");
		ProgramRun.assertLines(out, "Successfuly performed connection test to object store 'OS1' via CPE Java API",
				"Successfuly performed connection test to object store 'OS1' via CPE GraphQL", "Sub actions: Successful '1/23', Skipped '22/23'");

		// Pod names are captured before the full run. A restart replaces the pods, so different
		// names afterwards show that the restart happened. The non-empty check keeps two empty
		// lists from passing as unequal.
		List<String> cpePods = cpePods();
		out = run(script);
		assertTrue(!cpePods.isEmpty() && !cpePods.equals(cpePods()), cpePods + " " + cpePods());
		ProgramRun.assertLines(out, "Stored file: 'claim-4712.txt' (Size: 53 B)", "Object store 'OS1' found - Setting variable 'os1Exists' to 'true'",
				"Successfully added grantee 'cpadmins' to ObjectStore 'OS1'", "Successfully created folder 'Claims' in path '/'",
				"Successfully created choice list 'Claim Status'", "Successfully create property template 'ClaimStatus'", "Successfully created class 'Claim' (Claim)",
				"Successfully modified class 'Claim' (Claim)", "Add default instance security of 'cpusers' on class 'Claim'",
				"Successfully created document 'Claim 4711'", "Successfully created document 'Claim 4712'", "Successfully modified object store 'OS1'",
				"Successfully created index area 'Claims Index Area'", "Successfully created storage policy 'Claims Storage Policy'",
				"Added/Updated WebAppSettings for 'Custom' (Id '100')", "Exposed system field 'F_Subject'",
				"Updated security of queue 'Inbox' - read [cpusers], write [cpusers]", "Created work basket 'Claims review'",
				"Updated security of application space 'DefaultApplication' - [cpusers]", "Updated members of role 'Claims Reviewer' - [cpuser]",
				"Set administration group to 'cpadmins'", "Successfully restarted CPE pod(s)", "Successfully deleted document '/Claims/Claim 4711'",
				"Overall Summary - Result: Success", "Sub actions: Successful '20/23', Skipped '1/23'");

		// what the GraphQL mutations and the Java API did is in this JVM's repository
		UserContext.get().pushSubject(UserContext.createSubject(null, "cpadmin", "Passw0rd-cpadmin", "test"));
		try {
			ObjectStore os = Factory.ObjectStore.fetchInstance(InMemoryRepository.get(null).getDomain(), "OS1", null);
			Document claim = Factory.Document.fetchInstance(os, "/Claims/Claim 4712", null);
			assertEquals("Claim", claim.getClassName());
			assertEquals("4712", claim.getProperties().getStringValue("ClaimNumber"));
			// The stored content must equal the sample file served from the file server's tree
			// byte for byte, read here as a string.
			assertEquals(Files.readString(Path.of(ProgramRun.SAMPLES, "fileserver/example-org/example-repo/main/6_FNCM/claim-4712.txt")),
					new String(claim.accessContentStream(0).readAllBytes()));
			// The script deletes claim 4711 at its end, so fetching it by path must throw.
			assertThrows(EngineRuntimeException.class, () -> Factory.Document.fetchInstance(os, "/Claims/Claim 4711", null));
			assertTrue(os.get_Permissions().stream().anyMatch(p -> "cpusers".equals(p.get_GranteeName())), String.valueOf(os.get_Permissions()));
			assertEquals("Claim Status", os.fetch(PropertyTemplate.class, "ClaimStatus").get_ChoiceList().get_DisplayName());
		} finally {
			UserContext.get().popSubject();
		}

		// second run: what exists is skipped, claim 4712 replaced; a multi-value template; a class with a template that isn't there
		JSONObject second = new JSONObject(script.toString());
		JSONArray subActions = ProgramRun.subActions(second, "FNCM");
		subActions.put(new JSONObject().put("CREATEPROPERTYTEMPLATE", new JSONObject().put("enabled", "true").put("description", "Multi-value template")
				.put("propertyTemplates", new JSONArray().put(new JSONObject().put("name", "Claim Tags").put("symbolicName", "ClaimTags").put("dataType", "String").put("cardinality", "Multi")))));
		// ReceiptNumber is never created by any script here, so this class definition fails and
		// the overall result becomes Failure.
		subActions.put(new JSONObject().put("CREATECLASSDEFINITION", new JSONObject().put("enabled", "true").put("description", "Class with a missing template")
				.put("baseClassSymbolicName", "Document").put("className", "Receipt").put("classSymbolicName", "Receipt").put("enableCBR", false)
				.put("propertyTemplateNames", new JSONArray().put("ReceiptNumber"))));
		out = run(second);
		ProgramRun.assertLines(out, "Skipping creation of folder 'Claims' - Folder already exists", "Skipping creation of class definition 'Claim' - Class definition already exists",
				"Pre-existing document 'Claim 4712'", "Work basket 'Claims review' already as specified", "Role 'Claims Reviewer' already as specified",
				"Workflow system security groups already as specified", "Successfully create property template 'ClaimTags'",
				"Failure to find property template 'ReceiptNumber'", "Overall Summary - Result: Failure");
	}

	@Test
	void classSecurityRemovalAndMissingBaseClass() throws Exception {
		// Replaces the FNCM sub-actions with three: create Invoice, set its security, then create
		// Voucher on a base class that does not exist.
		JSONObject classes = new JSONObject(script.toString());
		// securityAccessRights lists a right to grant and a right marked with ! to take away. The
		// check below reads the result from the class's permissions.
		JSONObject grantee = new JSONObject().put("enabled", "true").put("granteeName", "cpusers").put("granteeType", "Group")
				.put("defaultInstanceSecurityAction", "Add").put("defaultInstanceSecurityAccessType", "Allow").put("defaultInstanceSecurityInheritableDepth", "No inheritance")
				.put("defaultInstanceSecurityAccessRights", "View all properties").put("securityAction", "Add")
				.put("securityAccessType", "Allow").put("securityInheritableDepth", "No inheritance").put("securityAccessRights", "Full control,!Create subclass");
		classes.getJSONArray("actions").getJSONObject(0).getJSONObject("FNCM").put("subActions", new JSONArray()
				.put(new JSONObject().put("CREATECLASSDEFINITION", new JSONObject().put("enabled", "true").put("description", "Invoice class").put("baseClassSymbolicName", "Document")
						.put("className", "Invoice").put("classSymbolicName", "Invoice").put("enableCBR", false).put("propertyTemplateNames", new JSONArray())))
				.put(new JSONObject().put("MODIFYCLASSSECURITY", new JSONObject().put("enabled", "true").put("description", "Invoice security").put("name", "Invoice security")
						.put("classes", new JSONArray().put(new JSONObject().put("enabled", "true").put("classSymbolicName", "Invoice").put("securityReplaceAccessRights", false)
								.put("granteeSettings", new JSONArray().put(grantee))))))
				.put(new JSONObject().put("CREATECLASSDEFINITION", new JSONObject().put("enabled", "true").put("description", "Class with a missing base class").put("baseClassSymbolicName", "NoSuchBase")
						.put("className", "Voucher").put("classSymbolicName", "Voucher").put("enableCBR", false).put("propertyTemplateNames", new JSONArray()))));
		String out = run(classes);
		ProgramRun.assertLines(out, "Successfully created class 'Invoice' (Invoice)", "Failure to find base class 'NoSuchBase'");

		UserContext.get().pushSubject(UserContext.createSubject(null, "cpadmin", "Passw0rd-cpadmin", "test"));
		try {
			ObjectStore os = Factory.ObjectStore.fetchInstance(InMemoryRepository.get(null).getDomain(), "OS1", null);
			// ORs together the masks of every cpusers entry, so a right counts as granted if any
			// entry carries it.
			int mask = Factory.ClassDefinition.fetchInstance(os, "Invoice", null).get_Permissions().stream()
					.filter(p -> "cpusers".equals(p.get_GranteeName())).mapToInt(p -> p.get_AccessMask()).reduce(0, (a, b) -> a | b);
			assertEquals(1, mask & 1, out); // full control granted
			assertEquals(0, mask & 512, out); // but not the removed right to create subclasses
		} finally {
			UserContext.get().popSubject();
		}
	}
}
