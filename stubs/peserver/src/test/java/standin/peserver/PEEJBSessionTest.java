package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.pe.ejb.client.PEEJBSession;
import filenet.pe.ejb.client.PEServerConnInfo;
import filenet.pe.ejb.client.PEServerConnInfo.EndPointType;
import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWParticipantList;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWUserInfo;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.GCDProcessStoreConnectionInfo;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The process client's session (PEEJBSession, and VWSession on top of it) against the stand-in.
 */
class PEEJBSessionTest extends ProcessServerTestBase
{
	private static PEEJBSession session(String user)
	{
		return new PEEJBSession(server.getBootstrapURI(), user, user + "-pw", null);
	}

	private static VWSession logon(String user)
	{
		VWSession session = new VWSession();
		session.setBootstrapCEURI(server.getCEURI());
		session.logon(user, user + "-pw", server.getConfiguration().getConnectionPoint());
		return session;
	}

	@Test
	void aCommitOverANewerConfigurationOrByANonAdministratorIsRefused()
	{
		PEEJBSession old = session("deployadmin");
		assertFalse(Arrays.asList(old.getQueueNames(true, false)).contains("Claims"));
		VWSystemConfiguration a = logon("deployadmin").fetchSystemConfiguration();
		VWSession bSession = logon("deployadmin");
		VWSystemConfiguration b = bSession.fetchSystemConfiguration();
		a.createQueueDefinition("Claims", 3);
		a.commit();
		b.createQueueDefinition("Other", 3);
		assertThrows(VWException.class, b::commit);
		// the old session's workspace is stale: it takes the new configuration and asks again
		assertTrue(Arrays.asList(old.getQueueNames(true, false)).contains("Claims"));
		assertEquals(3, bSession.fetchSystemConfiguration().getQueueDefinition("Claims").getQueueType());
		assertNull(bSession.fetchSystemConfiguration().getQueueDefinition("Other"));

		VWSystemConfiguration byClerk = logon("clerk").fetchSystemConfiguration();
		byClerk.createQueueDefinition("ClerkQueue", 3);
		assertThrows(VWException.class, byClerk::commit);
	}

	@Test
	void wrongPasswordAndUnknownConnectionPointAreRefused()
	{
		PEEJBSession s = new PEEJBSession(server.getBootstrapURI(), "deployadmin", "not-the-password", null);
		assertThrows(VWException.class, () -> s.getQueueNames(true, false));
		PEEJBSession other = new PEEJBSession(server.getCEURI() + "#no_such_cp", "deployadmin", "deployadmin-pw", null);
		assertThrows(VWException.class, () -> other.getQueueNames(true, false));
	}

	@Test
	void findsAStandAloneServerThroughItsIORAddress()
	{
		String setting = "filenet.pe.connectionpoint." + server.getConfiguration().getConnectionPoint() + ".url";
		System.setProperty(setting, server.getBaseURL() + "/IOR/");
		try
		{
			assertTrue(Arrays.asList(session("deployadmin").getRosterNames(false)).contains("DefaultRoster"));
		}
		finally
		{
			System.clearProperty(setting);
		}
	}

	@Test
	void aServerWithItsOwnContextLeavesTheOtherConnectionsAlone()
	{
		PEServerConnInfo.getInstanceForOther("http://pe.example:9080/custom", "http://ce.example:9080/FNCEWS40MTOM", EndPointType.PESENDAPI);
		assertTrue(Arrays.asList(session("deployadmin").getRosterNames(false)).contains("DefaultRoster"));
	}

	@Test
	void aServerAddressEndingInASlashKeepsItsHostAndPort()
	{
		PEServerConnInfo info = PEServerConnInfo.getInstanceForOther("http://pe.example:9080/", "http://ce.example:9080/FNCEWS40MTOM", EndPointType.PESENDAPI);
		assertTrue(info.toString().contains("::http://pe.example:9080/"), info.toString());
	}

	@Test
	void directoryOfTheContentRepository()
	{
		PEEJBSession s = session("deployadmin");
		assertTrue(s.isMemberOfGroup("repoadmins", null, 0L));
		assertNull(s.convertSecurityNamestoIds(new String[] { "nobody" }, true)[0]);
		assertNotNull(s.convertSecurityNamestoIds(new String[] { "clerk" }, true)[0]);
		assertFalse(session("clerk").isMemberOfGroup("repoadmins", null, 0L));
		VWSession v = logon("deployadmin");
		VWParticipantList users = v.findUsersByDomain(null, "cl", 2, 1, 10);
		assertTrue(users.hasNext());
		assertEquals("clerk", ((VWParticipant) users.next()).getParticipantName());
		assertFalse(users.hasNext());
		assertTrue(v.findGroupsByDomain(null, "admin", 3, 1, 10).hasNext());
		VWParticipant[] p = v.fetchParticipantsPx("", new String[] { "clerk", "nobody" });
		assertEquals("clerk", p[0].getParticipantName());
		assertNull(p[1]);
	}

	@Test
	void wellKnownNamesGetTheirFixedIds()
	{
		assertArrayEquals(new Long[] { 0L, 1L, 5L, 7L }, session("deployadmin").convertSecurityNamestoIds(
			new String[] { "(NONE)", "(ANYONE)", "ServiceProcess:System:System", "(INTERNAL USER)" }, false));
	}

	@Test
	void connectionPointsOfTheGlobalConfiguration()
	{
		PEEJBSession s = session("deployadmin");
		GCDProcessStoreConnectionInfo[] all = s.getProcessStoreConnectionInfo(null);
		assertEquals(2, all.length);
		assertEquals("DOCS", s.getProcessStoreConnectionInfo("pe_conn_docs")[0].getObjectStoreName());
		assertEquals(Arrays.asList("Connection point pe_conn_docs", "Isolated region 2 (Region 2)"), s.removeGCDObjectsForRegion("pe_conn_docs"));
		assertEquals(1, s.getProcessStoreConnectionInfo(null).length);
		assertThrows(VWException.class, () -> s.removeGCDObjectsForRegion("pe_conn_docs"));
	}

	@Test
	void serverSettingsUserSettingsProcessesAndRoles() throws Exception
	{
		VWSession v = logon("deployadmin");
		assertEquals(2, v.getDatabaseType());
		VWUserInfo info = v.fetchCurrentUserInfo();
		info.setFieldValue("Theme", "dark");
		info.save();
		assertEquals("dark", logon("deployadmin").fetchCurrentUserInfo().getFieldValue("Theme"));

		PEEJBSession s = session("deployadmin");
		assertEquals("peserver-standin 1.0", s.getCurrentVersion());
		assertEquals("Claim 1001", s.getProcess(1, 0, "1A2B3C4D5E6F40718293A4B5C6D7E8F9").getSubject());
		assertThrows(VWException.class, () -> s.getProcess(1, 0, "00"));
		Date from = Date.from(java.time.Instant.parse("2026-01-05T00:00:00Z"));
		assertArrayEquals(new int[] { 1, 0 }, s.getQueueStatistics(1, from, new Date(from.getTime() + 86400000L), 86400).getCounts());

		String version = v.transfer(new VWWorkflowDefinition("Claims"), "\"\"", false, false).getVersion();
		assertTrue(v.checkWorkflowIdentifier(version));
		assertFalse(v.checkWorkflowIdentifier("0"));

		VWSystemConfiguration config = v.fetchSystemConfiguration();
		config.createApplicationSpaceDefinition("Claims").createRoleDefinition("Clerk").setRoleParticipants(new String[] { "clerk" });
		config.commit();
		VWRole[] roles = s.fetchRoles("Claims", null, 0, 0);
		assertEquals("Clerk", roles[0].getName());
		assertEquals("clerk", roles[0].getParticipants()[0].getParticipantName());
		assertThrows(VWException.class, () -> s.fetchRoles("NoSuchSpace", null, 0, 0));
	}
}
