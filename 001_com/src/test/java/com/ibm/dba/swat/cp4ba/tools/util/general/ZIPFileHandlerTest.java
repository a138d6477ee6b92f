/*
 * Checks that updateFile rewrites attribute values on namespace-prefixed BPMN elements of a TWXAS
 * service definition. It also checks that the OpenAPI file named by the REST binding is returned.
 * The prefixes ns16 and ns4 are chosen to show the patch does not depend on unprefixed element
 * names.
 */
package com.ibm.dba.swat.cp4ba.tools.util.general;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler.FilePatchInfo;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ZIPFileHandlerTest {

	@Test
	void serviceDefinitionWithPrefixedElementsIsPatched() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<teamworks><process><bpmn2Model><ns16:definitions xmlns:ns16=\"urn:bpmn\" xmlns:ns4=\"urn:ext\">"
				+ "<ns16:endPoint><ns16:extensionElements><ns4:externalService name=\"OldService\">"
				+ "<ns4:automationServiceRestBinding name=\"OldService\" project=\"OLDP\">"
				+ "<ns4:restBinding swaggerRef=\"ref:openapi.json\"/></ns4:automationServiceRestBinding>"
				+ "</ns4:externalService></ns16:extensionElements></ns16:endPoint></ns16:definitions></bpmn2Model></process></teamworks>";
		FilePatchInfo info = new FilePatchInfo("tk", "svc", "type", FilePatchInfo.PATCHTYPE.TWXAS);
		// Each instruction is attribute name, old value, new value; "name" appears on two elements
		// and both must change.
		info.addInstructions("name", "OldService", "NewService");
		info.addInstructions("project", "OLDP", "NEWP");

		ZIPFileHandler.PatchResult result = ZIPFileHandler.updateFile(SimpleLoggingImpl.getDebugInstanceOnly(""), "svc.xml",
				xml.getBytes(StandardCharsets.UTF_8), info);

		// The "ref:" prefix of swaggerRef is removed, so "ref:openapi.json" yields "openapi.json".
		assertEquals("openapi.json", result.openAPIRef);
		assertTrue(result.patchedFile.contains("<ns4:externalService name=\"NewService\">"), result.patchedFile);
		assertTrue(result.patchedFile.contains("<ns4:automationServiceRestBinding name=\"NewService\" project=\"NEWP\">"), result.patchedFile);
	}
}
