/*
 * Serves a WSDL and the schema it imports from a loopback HTTP server that is started once for the
 * class. It then runs WSSchemaValidator as a separate JVM on the test's own class path and checks
 * the text that the child process prints. The server must be running before any call to url or
 * run, because url reads the port the server bound to.
 */
package filenet.ws.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WSSchemaValidator's WSDL mode, run as its own program against a WSDL (inline schema that
 * imports a second schema by location) served from a loopback HTTP server.
 */
class WSSchemaValidatorTest
{
	static final String TNS = "urn:test:quote";
	static final String TYPES = "urn:test:types";

	/**
	 * The keys are request paths. The WSDL's relative schemaLocation "xsd/types.xsd" resolves
	 * against /svc/quote.wsdl to /svc/xsd/types.xsd, so the two keys must stay in step with it.
	 * The Isbn pattern accepts exactly ten digits.
	 */
	static final Map<String, String> FILES = Map.of(
		"/svc/quote.wsdl",
		"<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"" + TNS + "\" xmlns:ty=\"" + TYPES + "\""
		+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + TNS + "\">"
		+ "<types><xsd:schema targetNamespace=\"" + TNS + "\" elementFormDefault=\"qualified\">"
		+ "<xsd:import namespace=\"" + TYPES + "\" schemaLocation=\"xsd/types.xsd\"/>"
		+ "<xsd:element name=\"GetQuote\"><xsd:complexType><xsd:sequence>"
		+ "<xsd:element name=\"isbn\" type=\"ty:Isbn\"/></xsd:sequence></xsd:complexType></xsd:element>"
		+ "</xsd:schema></types>"
		+ "<message name=\"in\"><part name=\"p\" element=\"tns:GetQuote\"/></message>"
		+ "<portType name=\"QuotePT\"><operation name=\"GetQuote\"><input message=\"tns:in\"/></operation></portType>"
		+ "</definitions>",
		"/svc/xsd/types.xsd",
		"<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + TYPES + "\">"
		+ "<xsd:simpleType name=\"Isbn\"><xsd:restriction base=\"xsd:string\"><xsd:pattern value=\"[0-9]{10}\"/>"
		+ "</xsd:restriction></xsd:simpleType></xsd:schema>");

	static HttpServer server;

	@BeforeAll
	static void serve() throws Exception
	{
		// Port 0 lets the system choose a free port, which url later reads back. The second 0 asks
		// for the default backlog.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String body = FILES.get(ex.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// An unknown path gets a 404 with length -1, which means no body. A known path gets a
			// 200 with its UTF-8 byte count, which can differ from the string's char count.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
		});
		server.start();
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	static String url(String path)
	{
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	static String run(String... args) throws Exception
	{
		// The first four slots hold the java launcher, "-cp", the class path and the main class
		// name; the validator's arguments are copied in from index 4.
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = WSSchemaValidator.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Merging stderr into stdout lets error lines reach the assertions. All output is read
		// before waitFor, so a full pipe cannot block the child.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	@Test
	void validatesMessagesAgainstTheSchemasOfAServedWsdl(@TempDir Path dir) throws Exception
	{
		Path good = dir.resolve("good.xml");
		Files.writeString(good, "<GetQuote xmlns=\"" + TNS + "\"><isbn>0123456789</isbn></GetQuote>");
		Path bad = dir.resolve("bad.xml");
		// "12-X" is not ten digits, so it must fail the Isbn pattern.
		Files.writeString(bad, "<GetQuote xmlns=\"" + TNS + "\"><isbn>12-X</isbn></GetQuote>");

		// The imported namespace must appear in the output, which shows that types.xsd was fetched
		// through the relative import.
		String out = run("/wsdl", url("/svc/quote.wsdl"), "/op", "GetQuote", "/in", good.toString());
		assertTrue(out.contains(TYPES) && out.contains("IS VALID."), out);

		// This run gives no /op argument, so the message is validated without naming an operation.
		out = run("/wsdl", url("/svc/quote.wsdl"), "/in", bad.toString());
		assertTrue(out.contains("IS INVALID.") && out.contains("[Instance Error]"), out);
	}
}
