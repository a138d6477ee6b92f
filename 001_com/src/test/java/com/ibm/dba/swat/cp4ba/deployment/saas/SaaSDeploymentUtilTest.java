/*
 * Runs each SaaS utility action, GlobalSampleData and DeploymentAutomationParamReader through
 * ProgramRun.runMain on copies of the sample folders. Each test gets its own temp directory. Tests
 * then check the printed lines and the files or repository content the runs produce. Patch tests
 * read entries of the written archives with entry(). The document import runs against the
 * program's cluster, and its result is then read back from the in-memory repository.
 */
package com.ibm.dba.swat.cp4ba.deployment.saas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.api.core.Document;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.UserContext;
import com.ibm.dba.swat.cp4ba.deployment.ProgramRun;
import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata.GlobalSampleData;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SaaS utility's actions, GlobalSampleData and the config reader's main, each run as its
 * users start it (a JVM of its own, in the folder of its inputs), on the samples in samples/saas
 * and samples/config-reader.
 */
class SaaSDeploymentUtilTest {

	/**
	 * An instance field, so each test gets its own directory and its own sample copies.
	 */
	@TempDir
	Path dir;

	private Path samples(String folder) throws IOException {
		// The identity function copies the files' text unchanged.
		ProgramRun.copy(Path.of(ProgramRun.SAMPLES, folder), dir.resolve(folder), text -> text);
		return dir.resolve(folder);
	}

	private static String entry(Path zip, String name) throws IOException {
		// Opens the archive as a zip file system through the jar: scheme and closes it before
		// returning. A missing entry throws NoSuchFileException.
		try (FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + zip.toUri()), Map.of())) {
			return Files.readString(fs.getPath(name));
		}
	}

	@Test
	void patchTWX() throws Exception {
		Path saas = samples("saas");
		String out = ProgramRun.runMain(saas, List.of(), SaaSDeploymentUtil.class, "-action=PatchTWX", "-patchInstructions=patch-twx.json");
		assertTrue(out.contains("Successfully patch TWX file 'claims-app.twx'"), out);
		// The patched archive is written next to the original with a -patched suffix, and both new
		// default values must appear in this entry.
		String envVars = entry(saas.resolve("claims-app-patched.twx"), "objects/61.1.xml");
		assertTrue(envVars.contains("<defaultValue>https://claims.example/api</defaultValue>") && envVars.contains("<defaultValue>1000</defaultValue>"), envVars);
	}

	@Test
	void patchAPP() throws Exception {
		Path saas = samples("saas");
		String out = ProgramRun.runMain(saas, List.of(), SaaSDeploymentUtil.class, "-action=PatchAPP", "-patchInstructions=patch-app.json");
		assertTrue(out.contains("and saved as 'claims-application-patched.zip'"), out);
		assertTrue(entry(saas.resolve("claims-application-patched.zip"), "models/claims-application.json").contains("\"serviceUrl\": \"https://claims.example/api\""));
	}

	@Test
	void patchDesktop() throws Exception {
		Path saas = samples("saas");
		String out = ProgramRun.runMain(saas, List.of(), SaaSDeploymentUtil.class, "-action=PatchDesktop", "-patchInstructions=patch-desktop.json");
		assertTrue(out.contains("and saved as 'claims-desktop-patched.properties'"), out);
		// The patched properties must match exactly, including CRLF line ends and key order.
		assertEquals("id=Claims\r\nname=Claims desktop\r\nrepositories=DOCS\r\ndefaultRepository=DOCS\r\n", Files.readString(saas.resolve("claims-desktop-patched.properties")));
	}

	@Test
	void importDocumentsThroughGraphQL() throws Exception {
		Path saas = samples("saas");
		// a nested folder of a root folder's name: created under its parent, then found by its path
		JSONObject instructions = new JSONObject(Files.readString(saas.resolve("import-documents.json")));
		// The folder is appended to the instructions' folders array, and the file is rewritten
		// before the first run.
		Files.writeString(saas.resolve("import-documents.json"), instructions.put("folders", instructions.getJSONArray("folders").put(new JSONObject("{parentFolderPath: '/Archive', folderClassSymbolicName: Folder, folderName: Policies}"))).toString());
		try (ProgramRun program = new ProgramRun(dir)) {
			// jdk.net.hosts.file makes the child JVM resolve host names from the program's hosts
			// file, including the host in fncmBaseUrl.
			List<String> hosts = List.of("-Djdk.net.hosts.file=" + program.hosts);
			String[] args = { "-action=ImportDocuments", "-cp4baVersion=23.0.2", "-user=cpadmin", "-pwd=Passw0rd-cpadmin",
					"-fncmBaseUrl=https://cpd-automation.apps.cluster.standin.example:" + program.cluster.port(), "-importInstructions=import-documents.json" };
			String out = ProgramRun.runMain(saas, hosts, SaaSDeploymentUtil.class, args);
			ProgramRun.assertLines(out, "Successfully created folder '/Policies'", "Successfully created folder '/Archive'", "Successfully created folder '/Archive/Policies'",
					"Successfully created document 'Policy 100'", "Successfully created document 'Policy 200'");

			// Changes the Policy 200 file between runs. The second run keeps Policy 100 and
			// creates Policy 200 again after reporting it as pre-existing.
			Files.writeString(saas.resolve("documents/policy-200.txt"), "Policy 200, second version\n");
			out = ProgramRun.runMain(saas, hosts, SaaSDeploymentUtil.class, args);
			ProgramRun.assertLines(out, "Skipping creation of folder '/Policies' - Folder already exists", "Skipping creation of folder '/Archive/Policies' - Folder already exists",
					"Skipping creation of document 'Policy 100' - Document with same title already exists. Overwriting disabled",
					"Pre-existing document 'Policy 200'", "Successfully created document 'Policy 200'");

			// args[3] is the -pwd argument; with a wrong password the first folder search must
			// report 401.
			args[3] = "-pwd=wrong";
			out = ProgramRun.runMain(saas, hosts, SaaSDeploymentUtil.class, args);
			assertTrue(out.contains("Error searching for folder '/Policies - Response '401 - Unauthorized)"), out);

			// Pushes a subject for cpadmin so the test JVM can read the repository directly;
			// popSubject in finally keeps the subject from outliving the check.
			UserContext.get().pushSubject(UserContext.createSubject(null, "cpadmin", "Passw0rd-cpadmin", "test"));
			try {
				ObjectStore os = Factory.ObjectStore.fetchInstance(InMemoryRepository.get(null).getDomain(), "OS1", null);
				Document policy = Factory.Document.fetchInstance(os, "/Archive/Policy 200", null);
				// The document must carry the second version's content, with the source file name
				// as its retrieval name.
				assertEquals("Policy 200, second version\n", new String(policy.accessContentStream(0).readAllBytes()));
				assertEquals("policy-200.txt", policy.get_RetrievalName());
			} finally {
				UserContext.get().popSubject();
			}
		}
	}

	@Test
	void globalSampleDataAndConfigReaderMain() throws Exception {
		// The working folder and java.io.tmpdir are both the temp directory; the written sample
		// config must hold 8 actions.
		String out = ProgramRun.runMain(dir, List.of("-Djava.io.tmpdir=" + dir), GlobalSampleData.class);
		JSONObject sample = new JSONObject(Files.readString(dir.resolve("DeployAutomation/SampleMainConfig.json")));
		assertEquals(8, sample.getJSONArray("actions").length(), out);

		// Creates this directory, resolved against the temp directory, and copies the two sample
		// values files into it for the reader's main.
		Path values = Files.createDirectories(dir.resolve("D:/02 Develop/ws/TechJam/TechJamStats-POI309/resources/deployment"));
		for (String file : List.of("values.properties", "values_EMEA.properties")) {
			Files.copy(Path.of(ProgramRun.SAMPLES, "config-reader", file), values.resolve(file));
		}
		out = ProgramRun.runMain(dir, List.of(), DeploymentAutomationParamReader.class);
		// The reader must derive Enterprise-Deployment and the OCP host, report ISSTARTERPATTERN
		// as missing and find ocpBaseUrl.
		assertTrue(out.contains("Result: Enterprise-Deployment") && out.contains("OCP environment: 'apps.cluster.standin.example'")
				&& out.contains("Parameter 'ISSTARTERPATTERN' is missing") && !out.contains("Parameter 'ocpBaseUrl' is missing"), out);
	}
}
