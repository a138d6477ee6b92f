/*
 * Checks that an attachment written with toString and read back through the String constructor
 * keeps its fields, including a name holding the pipe and backslash characters, and that text not
 * in that form throws VWException.
 */
package filenet.vw.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class VWAttachmentTest
{
	@Test
	void stringFormRoundTripsAndRejectsOtherText()
	{
		VWAttachment attachment = new VWAttachment();
		attachment.setAttachmentName("a|b\\c");
		attachment.setType(3);
		attachment.setLibraryType(3);
		attachment.setLibraryName("OS1");
		attachment.setId("{1234}");
		VWAttachment read = new VWAttachment(attachment.toString());
		assertEquals("a|b\\c", read.getAttachmentName());
		// A description that was never set reads back as null, not as empty text.
		assertNull(read.getAttachmentDescription());
		assertEquals(3, read.getType());
		assertEquals("{1234}", read.getId());
		assertEquals(attachment.toString(), read.toString());
		assertThrows(VWException.class, () -> new VWAttachment("just a label"));
		assertThrows(VWException.class, () -> new VWAttachment("a|b|x|3|OS1|id|v|"));
	}
}
