package filenet.ws.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WSSchemaValidator in its file mode (/i instance /s schema, or numbered /ni /i1.. /ns /s1..),
 * run as its own program (as WSSchemaValidatorTest runs it) on files with absolute paths.
 */
class WSSchemaValidatorFileModeTest
{
	@Test
	void validatesXmlFilesAgainstAnXsdFile(@TempDir Path dir) throws Exception
	{
		Path xsd = dir.resolve("order.xsd");
		Files.writeString(xsd, "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xsd:element name=\"order\"><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name=\"qty\" type=\"xsd:positiveInteger\"/>"
				+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
		Path good = dir.resolve("good.xml");
		Files.writeString(good, "<order><qty>3</qty></order>");
		Path bad = dir.resolve("bad.xml");
		Files.writeString(bad, "<order><qty>-3</qty></order>");

		String out = WSSchemaValidatorTest.run("/i", good.toString(), "/s", xsd.toString());
		// No INVALID anywhere in the output, since only the good instance is checked.
		assertTrue(out.contains("IS VALID.") && !out.contains("INVALID"), out);

		// /ni=2 gives the number of instances, then /i1 and /i2 name them.
		out = WSSchemaValidatorTest.run("/ni=2", "/i1", good.toString(), "/i2", bad.toString(), "/s", xsd.toString());
		assertTrue(out.contains("IS VALID.") && out.contains("IS INVALID.") && out.contains("[Instance Error]"), out);
		// The error may cite either the type or the value, so either one passes.
		assertTrue(out.contains("positiveInteger") || out.contains("-3"), out);
	}
}
