package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.pe.soap.SOAPClientSession;
import filenet.vw.api.VWException;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.VWTokenHelper;
import filenet.vw.soap.VWSOAPRouterURL;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SOAPClientSessionTest extends ProcessServerTestBase
{
	private static SOAPClientSession session(String password) throws Exception
	{
		return session(password, server.getSOAPRouterURL());
	}

	private static SOAPClientSession session(String password, String routerURL) throws Exception
	{
		String cp = server.getConfiguration().getConnectionPoint();
		String token = VWTokenHelper.GetToken("deployadmin", password, server.getCEURI(), cp);
		return new SOAPClientSession(token, new VWSOAPRouterURL(VWSOAPRouterURL.getSOAPUrl(routerURL, cp, "s1", null)));
	}

	@Test
	void commandsGoThroughTheSOAPRouter() throws Exception
	{
		SOAPClientSession session = session("deployadmin-pw");
		assertEquals("deployadmin", session.getUserName());
		assertTrue(Arrays.asList(session.getQueueNames(true, false)).contains("Inbox"));
		assertArrayEquals(new String[] { "repoadmins", "#authenticated-users" }, session.fetchMemberOf("deployadmin"));
		assertArrayEquals(new Boolean[] { Boolean.TRUE, Boolean.FALSE, null }, session.fetchIsGroup(new String[] { "repoadmins", "clerk", "nobody" }));
		String version = session.transfer(null, new VWWorkflowDefinition("Claims"), null, false, false, 0).getVersion();
		assertTrue(session.checkVWVersion(version));
		SOAPClientSession wrongPassword = session("not-the-password");
		assertThrows(VWException.class, () -> wrongPassword.getQueueNames(true, false));
		// an HTTP error of the router comes with its status and text
		SOAPClientSession noRouter = session("deployadmin-pw", server.getBaseURL() + "/norouter");
		VWException e = assertThrows(VWException.class, noRouter::getUserName);
		assertTrue(e.getMessage().contains("404") && e.getMessage().contains("Not Found"), e.getMessage());
	}
}
