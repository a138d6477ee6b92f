/*
 * Starts its own loopback server over WSSchemaValidatorTest.FILES and downloads the WSDL with
 * WSWSDLRetriever. It then checks the local copies and that cleanup removes them.
 */
package filenet.ws.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * WSWSDLRetriever downloads a WSDL and the schema it imports from a loopback HTTP server into
 * local files, the import pointing at the local copy; cleanup removes them.
 */
class WSWSDLRetrieverTest
{
	@Test
	void retrievesAWsdlWithItsImportsAndCleansUp() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String body = WSSchemaValidatorTest.FILES.get(ex.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
		});
		server.start();
		try
		{
			WSWSDLRetriever retriever = new WSWSDLRetriever("http://localhost:" + server.getAddress().getPort() + "/svc/quote.wsdl");
			// retrieve returns the local WSDL's location as a file URI string, which is turned
			// back into a File here.
			File wsdl = new File(URI.create(retriever.retrieve(null, null)));
			File xsd = new File(wsdl.getParentFile(), "types.xsd");
			String text = Files.readString(wsdl.toPath());
			// The imported schema is saved next to the WSDL under its bare file name, and the
			// WSDL's schemaLocation is rewritten from "xsd/types.xsd" to "types.xsd".
			assertTrue(text.contains("schemaLocation=\"types.xsd\""), text);
			assertTrue(Files.readString(xsd.toPath()).contains("name=\"Isbn\""));

			retriever.cleanup();
			// Cleanup must delete both files and the directory that held them.
			assertFalse(wsdl.exists() || xsd.exists() || wsdl.getParentFile().exists());
		}
		finally
		{
			server.stop(0);
		}
	}
}
