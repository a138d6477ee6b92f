/*
 * Checks that HttpUtil's proxy settings apply only to the targets their scenario covers. Two
 * loopback servers answer every request with a fixed body, so the body tells whether the client
 * reached the target directly or was routed to the proxy, which answers itself instead of
 * forwarding. The settings are reset in finally because setProxySettings is a static call that
 * would otherwise carry over into later tests.
 */
package com.ibm.dba.swat.cp4ba.util.http;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.junit.jupiter.api.Test;

class HttpUtilTest {

	/**
	 * Two loopback servers: one plays the proxy, one the target; each answers with its role.
	 */
	@Test
	void proxyIsUsedOnlyForTheTargetsOfItsScenario() throws Exception {
		HttpServer proxy = server("via proxy");
		HttpServer target = server("direct");
		String url = "http://localhost:" + target.getAddress().getPort() + "/api";
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");
		try {
			HttpUtil.setProxySettings(new HTTPProxySettings(log, HTTPProxySettings.SCENARIO.parse("cp", true),
					HTTPProxySettings.SCHEME.parse("HTTP", true), "localhost", String.valueOf(proxy.getAddress().getPort()), null, null));

			try (CloseableHttpClient client = HttpUtil.getHttpclient(log, false, HttpUtil.TARGET.CP)) {
				// Scenario cp covers TARGET.CP, so the request to the target URL is sent to the
				// proxy's port.
				assertEquals("via proxy", client.execute(new HttpGet(url), rsp -> EntityUtils.toString(rsp.getEntity())));
			}
			try (CloseableHttpClient client = HttpUtil.getHttpclient(log, false, HttpUtil.TARGET.GITHUB)) {
				// GITHUB lies outside the cp scenario, so the same URL is fetched directly.
				assertEquals("direct", client.execute(new HttpGet(url), rsp -> EntityUtils.toString(rsp.getEntity())));
			}
			assertTrue(HTTPProxySettings.SCENARIO.parse("GitHubAndCP", true).matches(HttpUtil.TARGET.GITHUB));
			assertFalse(HTTPProxySettings.SCENARIO.parse("GitHubAndCP", true).matches(HttpUtil.TARGET.OTHER));
			// With false as the second argument, an unknown scenario name gives null.
			assertNull(HTTPProxySettings.SCENARIO.parse("both", false));
		} finally {
			HttpUtil.setProxySettings(null);
			proxy.stop(0);
			target.stop(0);
		}
	}

	private static HttpServer server(String answer) throws java.io.IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
