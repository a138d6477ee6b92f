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

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cluster.ClusterStandIn;

/**
 * The SaaS utility's actions, GlobalSampleData and the config reader's main, each run as its
 * users start it (a JVM of its own, in the folder of its inputs), on the samples in samples/saas
 * and samples/config-reader.
 */
class SaaSDeploymentUtilTest {

	@TempDir
	Path dir;

	/** Runs a main class in a JVM of its own in folder cwd; returns what it printed. */
	private static String main(Path cwd, List<String> jvmOptions, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(jvmOptions);
		cmd.add(main.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "did not end");
		return out;
	}

	private Path samples(String folder) throws IOException {
		Path target = dir.resolve(folder);
		try (Stream<Path> files = Files.walk(Path.of(ProgramRun.SAMPLES, folder))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = target.resolve(Path.of(ProgramRun.SAMPLES, folder).relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to);
			}
		}
		return target;
	}

	private static String entry(Path zip, String name) throws IOException {
		try (FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + zip.toUri()), Map.of())) {
			return Files.readString(fs.getPath(name));
		}
	}

	@Test
	void patchTWX() throws Exception {
		Path saas = samples("saas");
		String out = main(saas, List.of(), SaaSDeploymentUtil.class, "-action=PatchTWX", "-patchInstructions=patch-twx.json");
		assertTrue(out.contains("Successfully patch TWX file 'claims-app.twx'"), out);
		String envVars = entry(saas.resolve("claims-app-patched.twx"), "objects/61.1.xml");
		assertTrue(envVars.contains("<defaultValue>https://claims.example/api</defaultValue>") && envVars.contains("<defaultValue>1000</defaultValue>"), envVars);
	}

	@Test
	void patchAPP() throws Exception {
		Path saas = samples("saas");
		String out = main(saas, List.of(), SaaSDeploymentUtil.class, "-action=PatchAPP", "-patchInstructions=patch-app.json");
		assertTrue(out.contains("and saved as 'claims-application-patched.zip'"), out);
		assertTrue(entry(saas.resolve("claims-application-patched.zip"), "models/claims-application.json").contains("\"serviceUrl\": \"https://claims.example/api\""));
	}

	@Test
	void patchDesktop() throws Exception {
		Path saas = samples("saas");
		String out = main(saas, List.of(), SaaSDeploymentUtil.class, "-action=PatchDesktop", "-patchInstructions=patch-desktop.json");
		assertTrue(out.contains("and saved as 'claims-desktop-patched.properties'"), out);
		assertEquals("id=Claims\r\nname=Claims desktop\r\nrepositories=DOCS\r\ndefaultRepository=DOCS\r\n", Files.readString(saas.resolve("claims-desktop-patched.properties")));
	}

	@Test
	void importDocumentsThroughGraphQL() throws Exception {
		Path saas = samples("saas");
		try (ClusterStandIn cluster = ClusterStandIn.start(ClusterStandIn.defaultData(), 0)) {
			File hosts = cluster.writeHostsFile(dir.resolve("hosts").toFile());
			String[] args = { "-action=ImportDocuments", "-cp4baVersion=23.0.2", "-user=cpadmin", "-pwd=Passw0rd-cpadmin",
					"-fncmBaseUrl=https://cpd-automation.apps.cluster.standin.example:" + cluster.port(), "-importInstructions=import-documents.json" };
			String out = main(saas, List.of("-Djdk.net.hosts.file=" + hosts), SaaSDeploymentUtil.class, args);
			assertTrue(out.contains("Successfully created folder '/Policies'") && out.contains("Successfully created folder '/Archive'")
					&& out.contains("Successfully created document 'Policy 100'") && out.contains("Successfully created document 'Policy 200'"), out);

			Files.writeString(saas.resolve("documents/policy-200.txt"), "Policy 200, second version\n");
			out = main(saas, List.of("-Djdk.net.hosts.file=" + hosts), SaaSDeploymentUtil.class, args);
			assertTrue(out.contains("Skipping creation of folder '/Policies' - Folder already exists")
					&& out.contains("Skipping creation of document 'Policy 100' - Document with same title already exists. Overwriting disabled")
					&& out.contains("Pre-existing document 'Policy 200'") && out.contains("Successfully created document 'Policy 200'"), out);

			args[3] = "-pwd=wrong";
			out = main(saas, List.of("-Djdk.net.hosts.file=" + hosts), SaaSDeploymentUtil.class, args);
			assertTrue(out.contains("Error searching for folder 'Policies - Response '401 - Unauthorized)"), out);

			UserContext.get().pushSubject(UserContext.createSubject(null, "cpadmin", "Passw0rd-cpadmin", "test"));
			try {
				ObjectStore os = Factory.ObjectStore.fetchInstance(InMemoryRepository.get(null).getDomain(), "OS1", null);
				Document policy = Factory.Document.fetchInstance(os, "/Archive/Policy 200", null);
				assertEquals("Policy 200, second version\n", new String(policy.accessContentStream(0).readAllBytes()));
				assertEquals("policy-200.txt", policy.get_RetrievalName());
			} finally {
				UserContext.get().popSubject();
			}
		}
	}

	@Test
	void globalSampleDataAndConfigReaderMain() throws Exception {
		String out = main(dir, List.of("-Djava.io.tmpdir=" + dir), GlobalSampleData.class);
		JSONObject sample = new JSONObject(Files.readString(dir.resolve("DeployAutomation/SampleMainConfig.json")));
		assertEquals(8, sample.getJSONArray("actions").length(), out);

		Path values = Files.createDirectories(dir.resolve("D:/02 Develop/ws/TechJam/TechJamStats-POI309/resources/deployment"));
		for (String file : List.of("values.properties", "values_EMEA.properties")) {
			Files.copy(Path.of(ProgramRun.SAMPLES, "config-reader", file), values.resolve(file));
		}
		out = main(dir, List.of(), DeploymentAutomationParamReader.class);
		assertTrue(out.contains("Result: Enterprise-Deployment") && out.contains("OCP environment: 'apps.cluster.standin.example'")
				&& out.contains("Parameter 'ISSTARTERPATTERN' is missing") && !out.contains("Parameter 'ocpBaseUrl' is missing"), out);
	}
}
