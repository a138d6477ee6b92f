package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.pe.ejb.client.PEEJBSession;
import filenet.vw.api.VWException;
import filenet.vw.server.VWSystemConfigInfo;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PEEJBSessionTest extends ProcessServerTestBase
{
	private static PEEJBSession logon()
	{
		return new PEEJBSession(server.getBootstrapURI(), "deployadmin", "deployadmin-pw", null);
	}

	@Test
	void aCommittedConfigurationReachesASessionHoldingTheOldOne()
	{
		PEEJBSession a = logon();
		PEEJBSession b = logon();
		assertEquals(1, a.getIsolatedRegion());
		assertFalse(Arrays.asList(b.getQueueNames(true, false)).contains("Claims"));

		VWSystemConfigInfo config = a.getSystemConfigInfo(0);
		String xml = config.getConfigXML().replace("</SystemConfiguration>", "<Queue Name=\"Claims\" QueueType=\"3\"/></SystemConfiguration>");
		a.transfer(new VWSystemConfigInfo(0, config.getWsTimeStamp(), xml), null, null, false, false, 0);

		// b still holds the workspace time stamp of the old configuration: the server tells it so,
		// b takes the new configuration and asks again
		assertTrue(Arrays.asList(b.getQueueNames(true, false)).contains("Claims"));
		assertEquals(xml, b.getSystemConfigInfo(0).getConfigXML());
	}

	@Test
	void wrongPasswordIsRefused()
	{
		PEEJBSession s = new PEEJBSession(server.getBootstrapURI(), "deployadmin", "not-the-password", null);
		assertThrows(VWException.class, () -> s.getQueueNames(true, false));
	}

	@Test
	void findsAStandAloneServerThroughItsIORAddress()
	{
		String setting = "filenet.pe.connectionpoint." + server.getConfiguration().getConnectionPoint() + ".url";
		System.setProperty(setting, server.getBaseURL() + "/IOR/");
		try
		{
			assertTrue(Arrays.asList(logon().getRosterNames(false)).contains("DefaultRoster"));
		}
		finally
		{
			System.clearProperty(setting);
		}
	}
}
