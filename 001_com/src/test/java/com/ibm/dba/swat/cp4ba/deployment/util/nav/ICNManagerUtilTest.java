/*
 * Each test gets a fresh server, and the config's UMS and identity URLs both point at the server
 * root. Answers for the token and logon paths are loaded in advance, so every test can log on, and
 * the navigator base URL sits under /nav. Each test adds answers for the calls it makes, then
 * checks the parsed results against the exact recorded request lines. A path with no answer gets
 * HTTP 500 with an error body; the failure test depends on this.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportCheckResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8DirectoriesResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the navigator calls of the sub-actions against a navigator served on loopback: answers are
 * set per path, and every request is recorded with its query or form body and its security token
 * and authorization headers.
 */
class ICNManagerUtilTest {

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");
	/**
	 * Path to JSON answer; the test thread writes it while the server's handler thread reads it,
	 * hence the concurrent map.
	 */
	private final Map<String, String> answers = new ConcurrentHashMap<>();
	/**
	 * Recorded request lines in arrival order; tests read the first entry or the last one.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String baseUrl;
	private RetrievalConfig rConfig;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 on the loopback address takes a free port, which is read back below to build the
		// URLs.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Query and body are joined by '|' before URL-decoding, so a GET logs 'desktop=admin|'
			// and a form POST logs '|repositoryId=...'; a missing header shows as null.
			requests.add(exchange.getRequestMethod() + " " + path + " " + URLDecoder.decode((query != null ? query : "") + "|" + body, StandardCharsets.UTF_8)
					+ " token=" + exchange.getRequestHeaders().getFirst("security_token") + " auth=" + exchange.getRequestHeaders().getFirst("Authorization"));
			String answer = answers.get(path);
			// With no answer for the path, the reply is HTTP 500 with an error body containing
			// 'unknown', which the connections failure check looks for.
			byte[] bytes = (answer != null ? answer : "{\"error\":\"unknown\"}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer != null ? 200 : 500, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Built from the actual bound host and port, since the port is only known after start.
		String serverUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		baseUrl = serverUrl + "/nav";

		rConfig = new RetrievalConfig(GEO.EMEA, CP4BAVERSION.CP4BA21_0_2, "21.0.2");
		rConfig.umsSSOUrl = serverUrl;
		rConfig.iamIdentityUrl = serverUrl;
		rConfig.cp4baAdminUserName = "cpadmin";
		rConfig.cp4baAdminPassword = "secret";
		// The token answer whose access_token shows up as 'Bearer ums-token' on the later
		// navigator calls.
		answers.put("/oidc/endpoint/ums/token", "{\"access_token\":\"ums-token\",\"expires_in\":3600}");
		// Default logon answer with security token sec-1; a test overrides it when it needs a
		// different reply.
		answers.put("/nav/navigator/jaxrs/logon", "{\"security_token\":\"sec-1\",\"name\":\"Admin\",\"user_displayname\":\"CP Admin\"}");
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void loginThenDesktopListIsReadWithTokenAndParsed() {
		answers.put("/nav/navigator/jaxrs/admin/configuration",
				"{\"list\":[{\"id\":\"d1\",\"name\":\"Desktop One\",\"isDefault\":\"No\",\"defaultRepository\":\"OS1\"}]}");

		ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(log, rConfig, baseUrl);
		assertFalse(icnLogin.isFailure());
		assertEquals("sec-1", icnLogin.getSecurityToken());
		// The logon is the first request the server records, a GET with desktop=admin in the
		// query.
		assertTrue(requests.get(0).startsWith("GET /nav/navigator/jaxrs/logon desktop=admin|"), requests.get(0));

		Desktops desktops = ICNManagerUtil.getDesktops(icnLogin);
		assertTrue(desktops.isSucess(), desktops.getErrorMessage());
		assertEquals("d1", desktops.getDesktopByName("Desktop One").getId());
		assertEquals("Desktop One", desktops.getDesktopByDefaultRepoName("OS1").getName());
		String desktopsRequest = requests.get(requests.size() - 1);
		// The list call sends action, configuration and desktop in the query, plus the logon's
		// security token and the bearer token from the token answer.
		assertEquals("GET /nav/navigator/jaxrs/admin/configuration action=list&configuration=DesktopConfig&desktop=admin| token=sec-1 auth=Bearer ums-token",
				desktopsRequest);
	}

	@Test
	void loginRunsThePlatformFormLoginWhenTheLoginPageComesBack() {
		// without the session cookie the logon call gets the platform login page
		server.createContext("/nav/navigator/jaxrs/logon", exchange -> {
			// The logon returns JSON only once the session cookie from the form login comes back;
			// until then it returns an HTML page that calls renderLoginComponent.
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			boolean loggedIn = cookie != null && cookie.contains("session=s1");
			byte[] bytes = (loggedIn ? "{\"security_token\":\"sec-2\"}" : "<html><script>renderLoginComponent()</script></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", loggedIn ? "application/json" : "text/html");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		// The form post replies 302 with the session cookie and a redirect to the logon, so
		// getting sec-2 needs the login to post the credentials, keep the cookie and call the
		// logon again.
		server.createContext("/oidc/j_security_check", exchange -> {
			requests.add("POST " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.getResponseHeaders().set("Set-Cookie", "session=s1; Path=/");
			exchange.getResponseHeaders().set("Location", baseUrl + "/navigator/jaxrs/logon?desktop=admin");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		// Given an empty JSON answer instead of the default 500.
		answers.put("/common-nav/api/v1/login", "{}");

		ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(log, rConfig, baseUrl);

		assertFalse(icnLogin.isFailure());
		assertEquals("sec-2", icnLogin.getSecurityToken());
		// The form body carries the config's admin user name and password and an empty
		// loginButton.
		assertTrue(requests.contains("POST j_username=cpadmin&j_password=secret&loginButton="), requests.toString());
	}

	@Test
	void userLookupPostsTheSearchAndParsesTheItems() {
		answers.put("/nav/navigator/jaxrs/p8/findUsers", "{\"items\":[{\"name\":\"uid=jdoe\",\"displayName\":\"J Doe\",\"distinguishedName\":\"uid=jdoe,o=example\",\"id\":\"jdoe\"}],"
				+ "\"messages\":[{\"adminResponse\":null,\"explanation\":null,\"userResponse\":null,\"text\":\"1 found\"}]}");
		// Logging on with the bawadmin desktop makes the later search send desktop=bawadmin.
		ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(log, rConfig, baseUrl, ICNLogin.BAWADMINDESKTOPNAME);
		// The repository and directory list are built from JSON here, so no server calls are made
		// for them.
		Connection repository = new Connection(new org.json.JSONObject("{\"id\":\"icmdesign\",\"name\":\"Design\"}"));
		P8DirectoriesResult directories = new P8DirectoriesResult();
		directories.setJSON(new org.json.JSONObject("{\"directories\":[{\"name\":\"LDAP\",\"symbolicName\":\"ldap1\"}]}"));

		P8UserGroupSearchResult users = ICNManagerP8Util.lookupUsersOrGroups(icnLogin, repository, directories, PRINCIPLETYPE.USER, "jdoe");

		assertTrue(users.isSucess(), users.getErrorMessage());
		assertEquals(1, users.getSearchResultCount());
		assertTrue(users.getFirstUserOrGroup().isUser());
		assertEquals("uid=jdoe,o=example", users.getFirstUserOrGroup().distinguishedName);
		String searchRequest = requests.get(requests.size() - 1);
		// The search is a POST whose form body holds the repository id, desktop, the directory's
		// symbolicName, the cross-domain flag and the search string, in that order.
		assertTrue(searchRequest.startsWith("POST /nav/navigator/jaxrs/p8/findUsers |repositoryId=icmdesign&desktop=bawadmin&directory=ldap1&queryAcrossDomains=false&searchString=jdoe&"), searchRequest);
		assertTrue(searchRequest.endsWith("token=sec-1 auth=Bearer ums-token"), searchRequest);
	}

	@Test
	void failedAnswersBecomeFailedResults() {
		// a logon answer without a security token is no login
		answers.put("/nav/navigator/jaxrs/logon", "{\"name\":\"Admin\"}");
		// The reply is HTTP 200 JSON, so only the missing security token makes this logon fail.
		assertTrue(ICNManagerUtil.loginCP4BAAdminToICN(log, rConfig, baseUrl).isFailure());

		answers.put("/nav/navigator/jaxrs/logon", "{\"security_token\":\"sec-1\"}");
		ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(log, rConfig, baseUrl);

		// a reply other than HTTP 200 gives its code and body in the error
		Connections connections = ICNManagerUtil.getConnections(icnLogin);
		// The connections path has no answer, so it gets the 500 default.
		assertTrue(connections.isFailure());
		assertTrue(connections.getErrorMessage().startsWith("Unable to get connections - response code '500'"), connections.getErrorMessage());
		assertTrue(connections.getErrorMessage().contains("unknown"), connections.getErrorMessage());

		// a failed import check is handed on as the failed import, and no import is sent
		DesktopImportCheckResult check = ICNManagerUtil.checkImportDesktop(icnLogin, "desktop.json", "{}".getBytes(StandardCharsets.UTF_8));
		// The count is taken after the check, so an unchanged count shows the import sent nothing.
		int sent = requests.size();
		DesktopImportResult imported = ICNManagerUtil.importDesktop(icnLogin, check);
		assertTrue(imported.hasErrors());
		// The import's error text is the check's error, which names the file and the 500 code.
		assertTrue(imported.getErrorText().startsWith("Unable to check import of desktop file 'desktop.json' - response code '500'"), imported.getErrorText());
		assertEquals(sent, requests.size());
	}
}
