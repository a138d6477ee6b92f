package com.ibm.dba.swat.cp4ba.deployment;

import static com.ibm.dba.swat.cp4ba.deployment.ProgramRun.assertLines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * The start-up modes against the cluster stand-in, through main as their users start them: login
 * through the installer portal (over the forwarding proxy), geos, the SaaS mode, and a failing run in
 * the development environment mode that leaves a collector zip (its download of a resource falls back
 * to an earlier fix level on the file server stand-in).
 */
class StartupModesTest {

	private static final String SAMPLES = ProgramRun.SAMPLES;

	@TempDir
	static Path dir;

	private static ProgramRun program;

	@BeforeAll
	static void start() throws Exception {
		program = ProgramRun.withFileServer(dir);
	}

	@AfterAll
	static void stop() {
		program.close();
	}

	@Test
	void logsInThroughInstallerPortalOverProxy() throws Exception {
		int port = program.cluster.port();
		String portal = "-pakInstallerPortalURL=https://portaladmin:Passw0rd-portal@installer-portal.standin.example:" + port + "/";
		String proxyPort = "-proxyPort=" + program.cluster.data().getJSONObject("proxy").getInt("port");
		String out = program.run("-installBasePath=" + SAMPLES, "-automationScript=automation-script.json", portal, "-cp4baAdminPwd=Passw0rd-cpadmin",
				"-disableAccessToGitHub", "-proxyScenario=GitHubAndCP", "-proxyHost=localhost", proxyPort, "-proxyUser=proxyuser", "-proxyPwd=Passw0rd-proxy");
		assertTrue(out.contains("Overall Summary - Result: Success"), out);
		List<Object> seen = program.cluster.data().getJSONObject("proxy").getJSONArray("seen").toList();
		assertTrue(seen.contains("CONNECT installer-portal.standin.example:" + port + " proxyuser"), seen.toString());
		assertTrue(seen.contains("CONNECT oauth-openshift.apps.cluster.standin.example:443 proxyuser"), seen.toString());
		assertTrue(seen.contains("CONNECT api.cluster.standin.example:" + port + " proxyuser"), seen.toString());

		out = program.runScript(SAMPLES, "automation-script.json", portal);
		assertTrue(out.contains("Parameters '-ocLoginServer'/'-ocLoginToken' and parameter '-pakInstallerPortalURL' are mutually exclusive"), out);
	}

	@Test
	void runsOncePerGeoWithItsProperties() throws Exception {
		String out = program.runScript(SAMPLES, "automation-script.json", "-disableAccessToGitHub", "-geos=EMEA,APAC");
		assertLines(out, "Geo 'EMEA', OCP environment", "Geo 'APAC', OCP environment", "completed on environment 'cluster' for geo EMEA",
				"completed on environment 'cluster' for geo APAC");
		assertEquals(2, out.split("Overall Summary - Result: Success", -1).length - 1, out);
	}

	@Test
	void saasRunTakesUrlPrefixesFromProperties() throws Exception {
		String base = "saas.standin.example:" + program.cluster.port();
		String out = program.runScript(SAMPLES, "automation-script.json", "-disableAccessToGitHub", "-isSaaSEnv",
				"-props", "ocpBaseUrl=" + base, "iamUrlPrefix=cp-console", "cpdUrlPrefix=cpd");
		assertLines(out, "OCP environment '" + base + "'", "Overall Summary - Result: Success");
	}

	@Test
	void failingDevEnvRunZipsItsLogsInTempFolder() throws Exception {
		Path devDir = Files.createDirectories(dir.resolve("tmp/DeployAutomation/collector"));
		for (String name : new String[] { "config.properties", "automation-script.json" }) {
			Files.writeString(devDir.resolve(name), program.sample("collector/" + name));
		}
		program.jvmOptions.add("-Djava.io.tmpdir=" + dir.resolve("tmp"));
		String out;
		try {
			out = program.runScript("collector", "automation-script.json", "-isDevEnv");
		} finally {
			program.jvmOptions.clear();
		}
		assertTrue(out.contains("Running in development environment mode - Using local directory '" + dir.resolve("tmp/DeployAutomation") + "/'"), out);
		assertTrue(Files.exists(devDir.resolve("0_OCP/sample-23.0.2.json")), out);
		assertLines(out, "Error message: Http code '404'", "Overall Summary - Result: Failure");
		File[] zips = devDir.getParent().toFile().listFiles((d, n) -> n.matches("\\d{8}_\\d{6}_collector\\.zip"));
		assertEquals(1, zips.length, out);
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(zips[0])) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		assertEquals(List.of("deployment-console.log", "deployment-trace.log", "env-info.txt"), entries);
	}
}
