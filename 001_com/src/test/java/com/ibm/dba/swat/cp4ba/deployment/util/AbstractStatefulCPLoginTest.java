/*
 * Tests two static helpers of AbstractStatefulCPLogin against a JDK HttpServer on the loopback
 * address: a REST GET whose body may carry a "{}&&" prefix before JSON, and a form login that is
 * redirected to an error page. Each test starts its own server and stops it in a finally block.
 */
package com.ibm.dba.swat.cp4ba.deployment.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.exceptions.CP4BAAdminCredentialsIncorrectException;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.junit.jupiter.api.Test;

class AbstractStatefulCPLoginTest {

	/**
	 * Registers a handler that always answers 200 with the given text; the length passed to
	 * sendResponseHeaders is the UTF-8 byte count, not the string length, so non-ASCII text would
	 * still match.
	 */
	private static void answer(HttpServer server, String path, String contentType, String text) {
		server.createContext(path, exchange -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	@Test
	void navigatorResponseWithPrefixIsReadAsJSON() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress(); backlog 0 takes
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Served as text/plain, yet the wrapper is expected to drop the "{}&&" prefix and read the
		// rest as JSON.
		answer(server, "/navigator/jaxrs/desktop", "text/plain; charset=UTF-8", "{}&&{\"desktops\":[\"icm\"]}");
		// The same prefix inside HTML must not make the page count as JSON; it comes back
		// unchanged.
		answer(server, "/navigator/page", "text/html", "<html>{}&&</html>");
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			RetrievalConfig config = new RetrievalConfig(GEO.EMEA, CP4BAVERSION.CP4BA21_0_3, null);

			HTTPResponseWrapper rsp = AbstractStatefulCPLogin.executeRESTGetRequest(SimpleLoggingImpl.getDebugInstanceOnly(""), config,
					new BasicCookieStore(), base + "/navigator/jaxrs/desktop", null, null, AUTHTARGET.NONE, "desktops");
			assertTrue(rsp.isJSON());
			assertEquals("icm", rsp.getAsJSONObject().getJSONArray("desktops").getString(0));

			HTTPResponseWrapper page = AbstractStatefulCPLogin.executeRESTGetRequest(SimpleLoggingImpl.getDebugInstanceOnly(""), config,
					new BasicCookieStore(), base + "/navigator/page", null, null, AUTHTARGET.NONE, "page");
			assertFalse(page.isJSON());
			assertEquals("<html>{}&&</html>", page.getPrettyFormatted());
		} finally {
			// Zero means stop at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	void wrongCredentialsRaiseTheCredentialsException() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers 302 with a Location whose query holds error=error; -1 means no response body.
		server.createContext("/login", exchange -> {
			exchange.getResponseHeaders().add("Location", "/page?error=error");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		answer(server, "/page", "text/html", "<html>login</html>");
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/login";
			// Following the redirect to the error page is what must raise the credentials
			// exception.
			assertThrows(CP4BAAdminCredentialsIncorrectException.class, () -> AbstractStatefulCPLogin.performFormBasedCloudPakLogin(
					SimpleLoggingImpl.getDebugInstanceOnly(""), new BasicCookieStore(), AbstractStatefulCPLogin.CUSTOMREDIRECTLOGINSTRATEGY,
					false, url, "cpadmin", "wrong", 200));
		} finally {
			server.stop(0);
		}
	}
}
