/*
 * Tests three parts of XMLHelper: main, which prints a file and its parsed form as hex,
 * SaxParser's return count and its choice between counting and throwing on malformed text, and DOM
 * parsing validated against an inline DTD.
 */
package filenet.vw.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XMLHelperTest
{
	@Test
	void mainDumpsTheFileAndItsParsedFormInHex(@TempDir Path tmp) throws Exception
	{
		Path xml = tmp.resolve("in.xml");
		// The accented letter becomes the two UTF-8 bytes c3 a9 seen in the expected hex line.
		Files.write(xml, "<a x=\"\u00e9\">hi</a>".getBytes(StandardCharsets.UTF_8));

		// System.out is swapped for a buffer to capture main's printing and restored in finally
		// even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try
		{
			XMLHelper.main(new String[] { xml.toString() });
		}
		finally
		{
			System.setOut(old);
		}
		String out = buf.toString(StandardCharsets.UTF_8);
		// the file as it is: offset, bytes in hex, then the text
		assertTrue(out.contains("00000000\t3c 61 20 78 3d 22 c3 a9 22 3e 68 69 3c 2f 61 3e \t<a x=\"\u00e9\">hi</a>\n"), out);
		// the parsed document written back as UTF-8 starts with an XML declaration
		assertTrue(out.contains("PARSING " + xml + "\n00000000\t3c 3f 78 6d 6c"), out);
	}

	@Test
	void saxParserReadsTheMessageAndCountsErrors()
	{
		SaxParseDBExecConn conn = new SaxParseDBExecConn();
		// A well-formed message counts 1; the Url text comes back without its surrounding spaces,
		// and an attribute is addressed with @.
		assertEquals(1, XMLHelper.SaxParser("<DB name=\"x\"><Url> jdbc:a </Url></DB>", conn, "n", 0, 0, 1));
		assertEquals("jdbc:a", conn.getValue("DB/Url"));
		assertEquals("x", conn.getValue("DB@name"));

		// The unclosed Url makes the text malformed, so the count is 0 when the fifth argument is
		// 0.
		assertEquals(0, XMLHelper.SaxParser("<DB><Url></DB>", new SaxParseDBExecConn(), "n", 0, 0, 1));
		// With the fifth argument 1 the same input raises VWException instead.
		assertThrows(VWException.class, () -> XMLHelper.SaxParser("<DB><Url></DB>", new SaxParseDBExecConn(), "n", 0, 1, 1));
	}

	@Test
	void aDocumentAgainstItsDTDWhenValidationIsAsked() throws Exception
	{
		// DefaultHandler ignores validation errors; rethrowing them makes an invalid document
		// fail.
		ErrorHandler strict = new DefaultHandler()
		{
			@Override
			public void error(SAXParseException e) throws SAXParseException
			{
				throw e;
			}
		};
		String dtd = "<!DOCTYPE a [<!ELEMENT a EMPTY>]>";
		// The last argument asks for validation, and an empty a matches the EMPTY element rule.
		assertNotNull(XMLHelper.parseDocumentViaDOM(new InputSource(new StringReader(dtd + "<a/>")), null, strict, true));
		// A child inside the EMPTY element is a validity error, and it reaches the caller as
		// VWException.
		assertThrows(VWException.class, () -> XMLHelper.parseDocumentViaDOM(new InputSource(new StringReader(dtd + "<a><b/></a>")), null, strict, true));
	}
}
