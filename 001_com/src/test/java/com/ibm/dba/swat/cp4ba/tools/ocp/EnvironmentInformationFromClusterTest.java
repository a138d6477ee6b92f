/*
 * Serves a fixed set of cluster API answers from a local MockWebServer and checks what
 * OCPManagerUtil builds from them. Each test gets a fresh server in startCluster. The server's
 * dispatcher looks up the request path, query string included, in the cluster map and answers 404
 * for anything not listed. stopCluster shuts the server down after each test. The read helper
 * supplies only capabilities through its validation object, so the deployment tests differ only in
 * the capability asked for. The stats-collector test changes the map while the server runs, which
 * works because the dispatcher reads the map on every request.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPRequiredNetworkPoliciesNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPRequiredRoutesNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The start-up read of a Starter deployment in namespace "automation", served from loopback: the
 * eight cluster reads become the environment the program asks for capabilities, routes and
 * credentials.
 */
class EnvironmentInformationFromClusterTest {

	/**
	 * Format template with three slots: route name, target service name and host prefix. The host
	 * becomes "<prefix>.apps.ocp1.example.com", marked Admitted by the default router. The tests
	 * expect the host to be split at its first dot, so "cpd-automation.apps.ocp1.example.com"
	 * gives the prefix "cpd-automation" and the base URL "apps.ocp1.example.com".
	 */
	private static final String ROUTE = "{\"metadata\":{\"name\":\"%s\",\"namespace\":\"automation\"},\"spec\":{\"to\":{\"kind\":\"Service\",\"name\":\"%s\"}},"
			+ "\"status\":{\"ingress\":[{\"routerName\":\"default\",\"host\":\"%s.apps.ocp1.example.com\",\"conditions\":[{\"type\":\"Admitted\",\"status\":\"True\"}]}]}}";

	/**
	 * Maps a request path, with its query string, to the JSON body returned for it. Later puts
	 * take effect at once, because the dispatcher reads this map per request.
	 */
	private final Map<String, String> cluster = new HashMap<>();
	/**
	 * Created and started anew before each test and shut down after it, so no state carries over
	 * between tests.
	 */
	private MockWebServer server;

	/**
	 * Secret data values are base64-encoded, so the credentials go in encoded and the assertions
	 * expect the decoded plain text back.
	 */
	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	/**
	 * Builds one operator list item named "<package>.<namespace>", with an operatorVersion
	 * annotation and a Deployment reference in namespace ns.
	 */
	private static String operator(String name, String ns, String version) {
		return "{\"metadata\":{\"name\":\"" + name + "\",\"annotations\":{\"operatorVersion\":\"" + version + "\"}},"
				+ "\"status\":{\"components\":{\"refs\":[{\"kind\":\"Deployment\",\"name\":\"op\",\"namespace\":\"" + ns + "\"}]}}}";
	}

	@BeforeEach
	void startCluster() throws Exception {
		// Lists four operators: the cert manager in its own namespace, and three operators in
		// "automation".
		cluster.put("/apis/operators.coreos.com/v1/operators", "{\"kind\":\"OperatorList\",\"items\":["
				+ operator("ibm-cert-manager-operator.ibm-cert-manager", "ibm-cert-manager", "4.2.0") + ","
				+ operator("ibm-iam-operator.automation", "automation", "4.3.0") + ","
				+ operator("ibm-common-service-operator.automation", "automation", "4.0.0") + ","
				+ operator("ibm-cp4a-operator.automation", "automation", "23.0.2") + "]}");
		cluster.put("/api/v1/namespaces", "{\"kind\":\"NamespaceList\",\"items\":[{\"metadata\":{\"name\":\"ibm-cert-manager\"}},{\"metadata\":{\"name\":\"automation\"}}]}");
		// The key carries "?limit=250" because getPath includes the query. A request without that
		// exact query gets 404. The Starter type, the patterns "foundation,content" and the
		// optional "cmis" are what the first test's pattern and capability assertions rest on.
		cluster.put("/apis/icp4a.ibm.com/v1/namespaces/automation/icp4aclusters?limit=250", "{\"kind\":\"ICP4AClusterList\",\"items\":[{"
				+ "\"metadata\":{\"name\":\"icp4adeploy\",\"namespace\":\"automation\"},\"spec\":{\"appVersion\":\"23.0.2\",\"shared_configuration\":{"
				+ "\"sc_deployment_type\":\"Starter\",\"sc_deployment_patterns\":\"foundation,content\",\"sc_optional_components\":\"cmis\"}}}]}");
		cluster.put("/apis/apps/v1/deployments", "{\"kind\":\"DeploymentList\",\"items\":[]}");
		// The secret's name starts with the cluster name "icp4adeploy", and its user and password
		// come back as getGiteaUser and getGiteaPwd.
		cluster.put("/api/v1/namespaces/automation/secrets", "{\"kind\":\"SecretList\",\"items\":[{\"metadata\":{\"name\":\"icp4adeploy-gitea-secret\",\"namespace\":\"automation\"},"
				+ "\"data\":{\"gitea_user_name\":\"" + b64("gitadmin") + "\",\"gitea_user_password\":\"" + b64("gitpwd") + "\"}}]}");
		cluster.put("/api/v1/namespaces/automation/secrets/platform-auth-idp-credentials", "{\"kind\":\"Secret\",\"metadata\":{\"name\":\"platform-auth-idp-credentials\","
				+ "\"namespace\":\"automation\"},\"data\":{\"admin_username\":\"" + b64("cpadmin") + "\",\"admin_password\":\"" + b64("idppwd") + "\"}}");
		cluster.put("/api/v1/configmaps", "{\"kind\":\"ConfigMapList\",\"items\":[{\"metadata\":{\"name\":\"icp4adeploy-cp4ba-access-info\",\"namespace\":\"automation\"},"
				+ "\"data\":{\"gitea-access-info\":\"Gitea URL: https://gitea\"}}]}");
		// Serves only the cpd and cp-console routes, with no Navigator, CMIS or CPE route, which
		// is what makes the CPE request fail.
		cluster.put("/apis/route.openshift.io/v1/routes", "{\"kind\":\"RouteList\",\"items\":["
				+ String.format(ROUTE, "cpd", "nginx-svc", "cpd-automation") + ","
				+ String.format(ROUTE, "cp-console", "common-web-ui", "cp-console-automation") + "]}");

		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Any path not put into the map returns 404, so an absent resource reads as a
				// not-found answer rather than a broken connection.
				String body = cluster.get(request.getPath());
				return body == null ? new MockResponse().setResponseCode(404)
						: new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
			}
		});
		// Binds to loopback on port 0, so the system picks a free port; the tests learn the port
		// through server.url.
		server.start(InetAddress.getLoopbackAddress(), 0);
	}

	@AfterEach
	void stopCluster() throws Exception {
		server.shutdown();
	}

	/**
	 * The null lists for required namespaces and routes leave the requested capabilities as the
	 * only input that varies between the tests.
	 */
	private EnvironmentInformation read(List<CAPABILITY> capabilities) {
		IValidationSettings validation = new IValidationSettings() {
			@Override
			public List<Namespace.NAMESPACE> getRequiredNamespaces() {
				return null;
			}

			@Override
			public List<Route.ROUTE> getRequiredRoutes() {
				return null;
			}

			@Override
			public List<CAPABILITY> getCapabilities() {
				return capabilities;
			}
		};
		return OCPManagerUtil.getEnvironmentInformationForDeployment(SimpleLoggingImpl.getDebugInstanceOnly("*=SEVERE"), true, false,
				server.url("/").toString().replaceAll("/$", ""), "tok", "automation", "admin", "adminpwd", null, validation);
	}

	@Test
	void buildsEnvironmentFromClusterReads() throws Exception {
		// FOUNDATION asks for no route beyond the two served, so the read succeeds.
		EnvironmentInformation env = read(Arrays.asList(CAPABILITY.FOUNDATION));

		assertEquals(CP4BAVERSION.CP4BA23_0_2, env.getCP4BAVersion());
		assertEquals("automation", env.getCP4BANamespace());
		assertEquals("icp4adeploy", env.getCP4BAClusterName());
		assertTrue(env.isStarterPattern());
		// The documents value is derived from the "content" entry of sc_deployment_patterns.
		assertEquals("CONTENT", env.getDOCS());
		assertTrue(env.isCPEAvailable() && env.isCMISAvailable() && env.isNavigatorAvailable());
		assertFalse(env.isWorkflowAvailable());
		// URL prefix and base URL come from splitting the admitted host of the cpd route.
		assertEquals("cpd-automation", env.getCPDRoute().getURLPrefix());
		assertEquals("apps.ocp1.example.com", env.getCPDRoute().getBaseURL());
		assertEquals("cp-console-automation", env.getCPConsoleRoute().getURLPrefix());
		assertEquals("cpadmin", env.getIdPAdminUser());
		assertEquals("idppwd", env.getIdPAdminPwd());
		assertTrue(env.isGiteaAvailable());
		assertEquals("gitadmin", env.getGiteaUser());
		assertEquals("gitpwd", env.getGiteaPwd());
		// No mail setting is served anywhere, so mail reads as unavailable.
		assertFalse(env.isMailAvailable());
		// The token given to read is kept in the OCP read info for later calls.
		assertEquals("tok", env.getOCPReadInfo().ocpToken);
	}

	@Test
	void failsWhenRouteOfRequestedCapabilityIsMissing() {
		// content needs the Navigator, CMIS, GraphQL and CPE routes, which this cluster lacks
		OCPRequiredRoutesNotFoundException e = assertThrows(OCPRequiredRoutesNotFoundException.class,
				() -> read(Arrays.asList(CAPABILITY.CPE)));
		// Passing the message as the assertion text shows the full list of missing routes if the
		// check fails.
		assertTrue(e.getMessage().contains("NAVIGATOR"), e.getMessage());
	}

	@Test
	void statsCollectorNeedsItsNetworkPolicy() throws Exception {
		// This path is not in the map that startCluster fills, so only this test serves network
		// policies.
		String policies = "/apis/networking.k8s.io/v1/namespaces/automation/networkpolicies";
		String url = server.url("/").toString().replaceAll("/$", "");
		// An empty policy list makes the collector read fail, naming the missing ADSMONGOBAW
		// policy.
		cluster.put(policies, "{\"kind\":\"NetworkPolicyList\",\"items\":[]}");
		try {
			OCPRequiredNetworkPoliciesNotFoundException e = assertThrows(OCPRequiredNetworkPoliciesNotFoundException.class,
					() -> OCPManagerUtil.getEnvironmentInformationForStatsCollector(SimpleLoggingImpl.getDebugInstanceOnly("*=SEVERE"), true, false, url, "tok", "automation"));
			assertTrue(e.getMessage().contains("ADSMONGOBAW"), e.getMessage());
			// with the policy the collector's next requirement is checked: its routes (the Navigator's and others are missing)
			cluster.put(policies, "{\"kind\":\"NetworkPolicyList\",\"items\":[{\"metadata\":{\"name\":\"allow-baw-adsmongo\",\"namespace\":\"automation\"}}]}");
			assertThrows(OCPRequiredRoutesNotFoundException.class,
					() -> OCPManagerUtil.getEnvironmentInformationForStatsCollector(SimpleLoggingImpl.getDebugInstanceOnly("*=SEVERE"), true, false, url, "tok", "automation"));
		} finally {
			// getNetworkPolicies keeps a copy of what it read under a fixed file name of another system
			Files.deleteIfExists(Path.of("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\networkpolicies_2102.json"));
		}
	}
}
