package filenet.ws.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WSSchemaValidator in its file mode (/i instance /s schema, or numbered /ni /i1.. /ns /s1..),
 * run as its own program on files with absolute paths.
 */
class WSSchemaValidatorFileModeTest
{
	private static String run(String... args) throws Exception
	{
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = WSSchemaValidator.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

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

		String out = run("/i", good.toString(), "/s", xsd.toString());
		assertTrue(out.contains("IS VALID.") && !out.contains("INVALID"), out);

		out = run("/ni=2", "/i1", good.toString(), "/i2", bad.toString(), "/s", xsd.toString());
		assertTrue(out.contains("IS VALID.") && out.contains("IS INVALID.") && out.contains("[Instance Error]"), out);
		assertTrue(out.contains("positiveInteger") || out.contains("-3"), out);
	}
}
