package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import org.junit.jupiter.api.Test;

class VWSessionTest extends ProcessServerTestBase
{
	private static VWSession logon()
	{
		VWSession session = new VWSession();
		session.setBootstrapCEURI(server.getCEURI());
		session.logon("deployadmin", "deployadmin-pw", server.getConfiguration().getConnectionPoint());
		return session;
	}

	@Test
	void logsOnFetchesAndCommitsTheConfiguration()
	{
		VWSession session = logon();
		assertEquals(1, session.getIsolatedRegion());
		VWSystemConfiguration config = session.fetchSystemConfiguration();
		assertNotNull(config.getQueueDefinition("Inbox"));
		assertNull(config.getQueueDefinition("Claims"));
		config.createQueueDefinition("Claims", 3);
		config.commit();
		session.logoff();

		VWSession other = logon();
		assertEquals(3, other.fetchSystemConfiguration().getQueueDefinition("Claims").getQueueType());
		other.logoff();
	}
}
