/*
 * An in-process process server from standin.peserver is started once on a free port, and the
 * connection point URL system property is pointed at its IOR path. One PESession is then opened
 * through PEManagerUtil.getPESession and shared by every test. Before each test an admin session
 * replaces the server configuration with the default seed, so a change made by one test does not
 * reach the next. The tests drive the isolated region, queue system field, work basket, role and
 * security operations, and check both the returned result and the configuration or queue fetched
 * back.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.AccessRights.EntityAccessRight;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.IsolatedRegionSettings.WebAppSetting;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.SystemFields.SystemField;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.WorkBaskets.WorkBasket;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import filenet.pe.ejb.client.PEEJBSession;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.server.VWSystemConfigInfo;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.peserver.PEConfiguration;
import standin.peserver.ProcessServerStandIn;

/**
 * The process sub-actions' work against the stand-in process server, through a session opened
 * the way the sub-actions open it.
 */
class PEManagerUtilTest
{
	private static final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");
	/**
	 * JVM-wide property with the connection point URL; it is set before the session opens and
	 * cleared after all tests.
	 */
	private static final String CP_URL_SETTING = "filenet.pe.connectionpoint.pe_conn_os1.url";

	private static ProcessServerStandIn server;
	/**
	 * Opened once in logon and used by every test; seedConfiguration resets the server state
	 * beneath it instead of reopening it.
	 */
	private static PESession peSession;

	@BeforeAll
	static void logon() throws Exception
	{
		// Port 0 lets the server take a free port, which getBaseURL and getBootstrapURI then
		// report.
		server = new ProcessServerStandIn(0, PEConfiguration.fromDefaultSeed());
		server.start();
		// Set before getPESession runs, so the session it opens reaches this server.
		System.setProperty(CP_URL_SETTING, server.getBaseURL() + "/IOR/");
		RetrievalConfig rConfig = new RetrievalConfig(null, null, null);
		rConfig.ocpBaseUrl = "apps.localhost";
		rConfig.cp4baAdminUserName = "deployadmin";
		rConfig.cp4baAdminPassword = "deployadmin-pw";
		// The content engine connection and domain fetch run as the admin subject and yield the
		// first PE connection point, which getPESession takes together with the config's admin
		// credentials.
		Connection ce = Factory.Connection.getConnection("https://cpe.apps.localhost/wsi/FNCEWS40MTOM");
		PEConnectionPoint connectionPoint = UserContext.doAs(UserContext.createSubject(ce, "deployadmin", "deployadmin-pw", null),
				() -> Factory.Domain.fetchInstance(ce, null, null).get_PEConnectionPoints().get(0));
		peSession = PEManagerUtil.getPESession(log, rConfig, "cpe", connectionPoint);
	}

	/** Each test starts from the seed's configuration. */
	@BeforeEach
	void seedConfiguration() throws Exception
	{
		// A separate admin session opened straight on the bootstrap URI, outside PEManagerUtil,
		// only to reset the configuration.
		PEEJBSession admin = new PEEJBSession(server.getBootstrapURI(), "deployadmin", "deployadmin-pw", null);
		// The current workspace timestamp is read first and passed into the transfer along with
		// the seed's configuration XML.
		long wsTimeStamp = admin.getSystemConfigInfo(0).getWsTimeStamp();
		admin.transfer(new VWSystemConfigInfo(0, wsTimeStamp, PEConfiguration.fromDefaultSeed().getConfigXML()), null, null, false, false, 0);
	}

	@AfterAll
	static void stop()
	{
		// Cleared so later test classes in the same JVM do not pick up this server's URL.
		System.clearProperty(CP_URL_SETTING);
		server.stop();
	}

	private static VWQueueDefinition queue(String name)
	{
		// The queue definitions are fetched again on each call, so an assertion sees the state
		// after the operation just before it.
		return PEManagerUtil.getVWQueueDefinitions(log, peSession).getVWQueueDefinition(name);
	}

	@Test
	void isolatedRegionSettingsAreWrittenOnceAndReplacedWhenOnlyProvidedOnesApply()
	{
		// Built with false, the target leaves unlisted settings alone; running it a second time
		// reports skipped because nothing would change.
		IsolatedRegionSettings target = new IsolatedRegionSettings(false);
		target.addWebAppSetting(new WebAppSetting(ACTION.ADD, "IBM Content Navigator", null, true, "https://localhost/navigator", null, null));
		ManageIsolatedRegionSettingsResult result = PEManagerUtil.manageIsolatedRegionSettings(log, peSession, target);
		assertTrue(result.isSucess() && result.hasBeenModified(), result.getErrorMessage());
		VWAttributeInfo attributes = peSession.fetchSystemConfiguration().getAttributeInfo();
		// The navigator entry, given no id, is stored under 10: F_WebApp reads 10 and its URL is
		// in F_WebServer.10.
		assertEquals(Integer.valueOf(10), attributes.getFieldValue("F_WebApp"));
		assertEquals("https://localhost/navigator", attributes.getFieldValue("F_WebServer.10"));
		assertTrue(PEManagerUtil.manageIsolatedRegionSettings(log, peSession, target).isSkipped());

		// Built with true, only the listed settings remain: the navigator URL under 10 is removed
		// and the custom one is stored under its id 100.
		IsolatedRegionSettings only = new IsolatedRegionSettings(true);
		only.addWebAppSetting(new WebAppSetting(ACTION.ADD, "Custom", Integer.valueOf(100), false, "https://localhost/custom", null, null));
		assertTrue(PEManagerUtil.manageIsolatedRegionSettings(log, peSession, only).hasBeenModified());
		attributes = peSession.fetchSystemConfiguration().getAttributeInfo();
		assertNull(attributes.getFieldValue("F_WebServer.10"));
		assertEquals("https://localhost/custom", attributes.getFieldValue("F_WebServer.100"));
	}

	@Test
	void systemFieldWorkBasketAndRoleOfAQueue()
	{
		// The F_Subject string field (length 64) and the Claims application space are created and
		// committed directly, as the preconditions for the queue and role calls.
		VWSystemConfiguration config = peSession.fetchSystemConfiguration();
		config.createSystemFieldDefinition("F_Subject", VWFieldType.FIELD_TYPE_STRING, 64);
		config.createApplicationSpaceDefinition("Claims");
		config.commit();

		SystemFields fields = new SystemFields(false);
		fields.addSystemField(new SystemField(ACTION.ADD, "F_Subject"));
		// Adding a field that the configuration defines modifies the queue; a field that is not
		// defined yields a failed result.
		assertTrue(PEManagerUtil.manageQueueSystemFields(log, peSession, queue("Inbox"), fields).hasBeenModified());
		SystemFields unknown = new SystemFields(false);
		unknown.addSystemField(new SystemField(ACTION.ADD, "F_NoSuchField"));
		assertFalse(PEManagerUtil.manageQueueSystemFields(log, peSession, queue("Inbox"), unknown).isSucess());

		SystemFields columns = new SystemFields(false);
		columns.addSystemField(new SystemField(ACTION.ADD, "F_Subject", "Subject", true));
		// The work basket Open is added to Inbox with the F_Subject column.
		assertTrue(PEManagerUtil.manageQueueWorkBasket(log, peSession, queue("Inbox"), new WorkBasket(ACTION.ADD, "Open", "open claims", columns)).hasBeenModified());

		WorkBaskets roleBaskets = new WorkBaskets(false);
		// REFERENCE names the Open basket created above instead of defining a new one.
		roleBaskets.addWorkBasket(new WorkBasket(ACTION.REFERENCE, "Open", null));
		Roles.Role role = new Roles.Role(ACTION.ADD, "Clerk", "Handles claims", null, roleBaskets, null);
		ManageRoleForAppSpaceResult roleResult = PEManagerUtil.manageAppSpaceRole(log, peSession, queue("Inbox"), "Claims", role);
		assertTrue(roleResult.isSucess() && roleResult.hasBeenModified(), roleResult.getErrorMessage());
		// Applying the same role again is reported as skipped, so the call compares the role with
		// the current one before writing.
		assertTrue(PEManagerUtil.manageAppSpaceRole(log, peSession, queue("Inbox"), "Claims", role).isSkipped());

		// a deleted work basket is taken off the role that gave it
		assertTrue(PEManagerUtil.manageQueueWorkBasket(log, peSession, queue("Inbox"), new WorkBasket(ACTION.DELETE, "Open", null)).hasBeenModified());
		// After the basket is deleted from the queue, the Clerk role in Claims holds no work
		// baskets.
		assertEquals(0, peSession.fetchSystemConfiguration().getApplicationSpaceDefinition("Claims").getRoleDefinition("Clerk").getWorkBasketDefinitions().length);
	}

	@Test
	void queueSecurityTakesResolvedParticipantsOnly()
	{
		// One entity, clerk, with the first flag true and the second false.
		AccessRights rights = new AccessRights(true);
		rights.addEntity(new EntityAccessRight(ACTION.ADD, "clerk", true, false));
		ManageSecurityResult result = PEManagerUtil.manageQueueSecurity(log, peSession, queue("Tracker"), rights);
		assertTrue(result.isSucess() && result.hasBeenModified(), result.getErrorMessage());
		// Only clerk lands in the read security, and the write security stays null, which matches
		// the two flags.
		assertArrayEquals(new String[] { "clerk" }, queue("Tracker").getReadSecurity());
		assertNull(queue("Tracker").getWriteSecurity());

		AccessRights unknown = new AccessRights(true);
		// A participant the server cannot resolve makes the whole call fail.
		unknown.addEntity(new EntityAccessRight(ACTION.ADD, "nobody", true, true));
		assertFalse(PEManagerUtil.manageQueueSecurity(log, peSession, queue("Tracker"), unknown).isSucess());
	}
}
