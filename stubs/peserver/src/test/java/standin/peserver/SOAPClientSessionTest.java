package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.pe.soap.SOAPClientSession;
import filenet.vw.api.VWException;
import filenet.vw.base.VWTokenHelper;
import filenet.vw.soap.VWSOAPRouterURL;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SOAPClientSessionTest extends ProcessServerTestBase
{
	private static SOAPClientSession session(String password) throws Exception
	{
		String cp = server.getConfiguration().getConnectionPoint();
		String token = VWTokenHelper.GetToken("deployadmin", password, server.getCEURI(), cp);
		return new SOAPClientSession(token, new VWSOAPRouterURL(VWSOAPRouterURL.getSOAPUrl(server.getSOAPRouterURL(), cp, "s1", null)));
	}

	@Test
	void commandsGoThroughTheSOAPRouter() throws Exception
	{
		SOAPClientSession session = session("deployadmin-pw");
		assertEquals("deployadmin", session.getUserName());
		assertTrue(Arrays.asList(session.getQueueNames(true, false)).contains("Inbox"));
		SOAPClientSession wrongPassword = session("not-the-password");
		assertThrows(VWException.class, () -> wrongPassword.getQueueNames(true, false));
	}
}
