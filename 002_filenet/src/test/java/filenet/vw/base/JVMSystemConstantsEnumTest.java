/*
 * Captures what JVMSystemConstantsEnum.main prints to System.out. It checks the tab-separated
 * header, two rows of category, name, type, default and description, and that filenet.pe.new.token
 * is left out.
 */
package filenet.vw.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class JVMSystemConstantsEnumTest
{
	@Test
	void mainPrintsThePropertyTableWithoutInternalEntries()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try
		{
			JVMSystemConstantsEnum.main(new String[0]);
		}
		finally
		{
			// System.out is restored even if main throws, so later tests print normally.
			System.setOut(old);
		}
		String out = buf.toString(StandardCharsets.UTF_8);
		assertTrue(out.startsWith("Category\tName\tType\tDefault\tDescription\n"), out);
		assertTrue(out.contains("\nAPI\tfilenet.vw.api.rpc.timeout\tLONG\t180000\tSpecify the timeout"), out);
		assertTrue(out.contains("\nCMv2\tfilenet.pe.cm.use.worker.threadpool\tBOOLEAN\tfalse\t"), out);
		assertFalse(out.contains("filenet.pe.new.token"), out);
	}
}
