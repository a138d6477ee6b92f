package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import filenet.vw.api.VWException;
import filenet.vw.server.tools.PEToolsRPCClientHTTP;

import org.junit.jupiter.api.Test;

class PEToolsRPCClientHTTPTest extends ProcessServerTestBase
{
	@Test
	void pingsTheServer()
	{
		PEToolsRPCClientHTTP client = PEToolsRPCClientHTTP.getInstance(server.getToolsURL(), "deployadmin", "deployadmin-pw", false, null);
		assertEquals("HI from the test", client.jpe_tools_ping(null, "HI from the test"));
	}

	@Test
	void refusesWrongCredentialsAndUnknownCommands()
	{
		PEToolsRPCClientHTTP wrongPw = PEToolsRPCClientHTTP.getInstance(server.getToolsURL(), "deployadmin", "not-the-password", false, null);
		assertThrows(VWException.class, () -> wrongPw.jpe_tools_ping(null, "x"));
		PEToolsRPCClientHTTP client = PEToolsRPCClientHTTP.getInstance(server.getToolsURL(), "deployadmin", "deployadmin-pw", false, null);
		assertThrows(VWException.class, () -> client.invokeRPC("jpe_tools_noSuchCommand", new Object[] { null }));
	}
}
