/*
 * Runs an HTTP server on a loopback port chosen by the system, started anew for each test.
 * /IOR/ping answers 200 and counts its calls, and /missing answers 404. Output of GetURL and
 * ConfigUtils is captured by swapping System.out, with System.err discarded, and compared with the
 * ping body. The error test checks how GetURL reports a failed status and how it wraps the
 * server's error body.
 */
package filenet.vw.server.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import filenet.vw.api.VWException;
import filenet.vw.server.ConfigUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * GetURL and ConfigUtils against an HTTP server on loopback.
 */
class GetURLTest
{
	private HttpServer server;
	/**
	 * Counts requests to /IOR/ping. JUnit creates a new test instance per test, so the count
	 * starts at 0 in each.
	 */
	private final AtomicInteger pings = new AtomicInteger();
	private String base;

	@BeforeEach
	void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/IOR/ping", ex -> {
			pings.incrementAndGet();
			reply(ex, 200, "PE alive\nsecond line");
		});
		server.createContext("/missing", ex -> reply(ex, 404, "no such page"));
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException
	{
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		// The exact length is sent so the body has a fixed length. An empty body would pass 0
		// here, which HttpServer takes as chunked.
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(b);
		}
	}

	@AfterEach
	void stopServer()
	{
		// Stops at once, with no delay for open exchanges.
		server.stop(0);
	}

	private static String captureOut(Runnable r)
	{
		PrintStream old = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		// Error output is thrown away for the duration of the run.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try
		{
			r.run();
		}
		finally
		{
			System.setOut(old);
			System.setErr(oldErr);
		}
		// Decoded with the same UTF-8 the print stream encoded with.
		return buf.toString(StandardCharsets.UTF_8);
	}

	@Test
	void getUrlMainPrintsTheResponse()
	{
		String out = captureOut(() -> GetURL.main(new String[] { base + "/IOR/ping" }));
		// Expects the URL line followed by both body lines, each ending in a newline.
		assertTrue(out.contains("URL:" + base + "/IOR/ping\nPE alive\nsecond line\n"), out);
	}

	@Test
	void getUrlDescribesAnErrorStatusAndTheServerErrorBody() throws Exception
	{
		// get returns the failure as text rather than throwing. A 404 therefore prints as the
		// FileNotFoundException that HttpURLConnection raises for it.
		String s = captureOut(() -> System.out.print(new GetURL(base + "/missing").get()));
		assertTrue(s.startsWith("java.io.FileNotFoundException: " + base + "/missing"), s);

		HttpURLConnection conn = (HttpURLConnection)new URL(base + "/missing").openConnection();
		IOException failure = assertThrows(IOException.class, conn::getInputStream);
		// The server's error body becomes the cause's message, with the original IOException
		// chained beneath it.
		VWException e = GetURL.getHttpServerError(failure, conn);
		assertEquals("no such page", e.getCause().getMessage());
		assertSame(failure, e.getCause().getCause());
	}

	@Test
	void configUtilsGetsTheUrlAsOftenAsAsked()
	{
		// /nthreads=3 issues three GETs. The output for the one numbered 2 shows the URL, a blank
		// line and then the body.
		String out = captureOut(() -> ConfigUtils.main(new String[] { "/url", base + "/IOR/ping", "/nthreads=3" }));
		assertEquals(3, pings.get());
		assertTrue(out.contains("GetURL[2], " + base + "/IOR/ping:\n\nPE alive\nsecond line"), out);
	}
}
