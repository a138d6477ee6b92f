/*
 * Checks that a configuration written by VWSystemConfigurationXML and read back keeps every
 * definition and writes back to the same text, that definitions refuse inconsistent edits, and
 * what a VWQuery sends to the server. Server calls go to a java.lang.reflect.Proxy for IPECommands
 * that is set by reflection into VWSession's private m_cmdSession field, so the tests record call
 * arguments without a server.
 */
package filenet.vw.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.server.IPECommands;
import filenet.vw.server.VWQueryResults;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The configuration as it travels to the server and back, and the rules of its definitions; what
 * a query asks the server.
 */
class VWSystemConfigurationTest
{
	/**
	 * Builds one of each kind of definition; the queue name holds &, quotes and a description with
	 * angle brackets, so the XML round trip must escape and unescape them.
	 */
	private static VWSystemConfiguration sample()
	{
		VWSystemConfiguration config = new VWSystemConfiguration();
		config.setAdministrationGroup("RegionAdmins");
		// A queue can only expose system fields listed here first, as exposeSystemField looks the
		// name up in the configuration and throws when it is absent.
		config.createSystemFieldDefinition("F_Subject", VWFieldType.FIELD_TYPE_STRING, 64);
		config.createSystemFieldDefinition("F_Deadline", VWFieldType.FIELD_TYPE_TIME, 0);
		VWQueueDefinition queue = config.createQueueDefinition("Claims & \"Co\"", 3);
		queue.setDescription("<claims>");
		queue.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_FLOAT, 0);
		queue.exposeSystemField("F_Subject");
		// This index over F_Subject is what later blocks deleting that field until the index is
		// gone.
		queue.createIndexDefinition("ByAmount", new String[] { "Amount", "F_Subject" });
		// The repeated name does not come back after the round trip, which expects just two names.
		queue.setReadSecurity(new String[] { "alice", "bob", "alice" });
		queue.setWriteSecurityPx(new VWParticipant[] { new VWParticipant("Clerks", "Clerk group", true) });
		VWWorkBasketDefinition inbox = queue.createWorkBasketDefinition("Inbox", "new claims");
		// A column needs an exposed field of the queue; F_Subject is exposed above, F_Deadline is
		// not.
		inbox.createWorkBasketColumnDefinition("F_Subject", "Subject", true);
		inbox.createWorkBasketFilterDefinition("Min", "Amount", 3, "At least").setToolTip("Lowest amount");
		inbox.getAttributeInfo().setFieldValue("MaxRows", Long.valueOf(500));
		VWOperationDefinition mail = queue.createOperationDefinition("sendMail", "mails the claimant");
		// The fourth argument true makes the parameter an array, checked through getIsArray after
		// reading.
		mail.createParameterDefinition("to", VWModeType.MODE_TYPE_IN, VWFieldType.FIELD_TYPE_STRING, true).setDescription("addresses");
		mail.createParameterDefinition("priority", VWModeType.MODE_TYPE_IN, VWFieldType.FIELD_TYPE_INT, false);
		config.createRosterDefinition("DefaultRoster").createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_FLOAT, 0);
		config.createLogDefinition("DefaultEventLog");
		VWApplicationSpaceDefinition appSpace = config.createApplicationSpaceDefinition("Claims");
		appSpace.setWriteSecurity(new String[] { "Clerks" });
		VWRoleDefinition role = appSpace.createRoleDefinition("Clerk");
		role.setHomePageURL("https://localhost/clerk");
		role.setRoleParticipants(new String[] { "alice" });
		// The role points at the queue's own basket object; after reading, assertSame checks it
		// still points at the basket read for the queue, not at a copy.
		role.setWorkBasketDefinitions(new VWWorkBasketDefinition[] { inbox });
		role.getAttributeInfo().setFieldValue("Urgent", Boolean.TRUE);
		config.getAttributeInfo().setFieldValue("F_WebApp", Integer.valueOf(10));
		config.getAttributeInfo().setFieldValue("F_WebServer.10", "https://localhost/navigator");
		// The third argument true is read back through isSystemDefined.
		VWStepProcessorInfo approver = config.createStepProcessorInfo("Approver", VWStepProcessorInfo.PROCESSOR_STEP, true);
		approver.setLanguage("Java");
		java.util.Hashtable<String, String> locations = new java.util.Hashtable<String, String>();
		locations.put("Web", "/steps/approve");
		approver.setLocations(locations);
		return config;
	}

	@Test
	void xmlRoundTripKeepsTheWholeConfiguration()
	{
		// Read into a fresh configuration so nothing from sample() can leak into the checks.
		String xml = VWSystemConfigurationXML.write(sample());
		VWSystemConfiguration read = new VWSystemConfiguration();
		VWSystemConfigurationXML.read(xml, read);

		assertEquals("RegionAdmins", read.getAdministrationGroup());
		// A group never set stays null after the round trip.
		assertNull(read.getConfigurationGroup());
		VWQueueDefinition queue = read.getQueueDefinition("Claims & \"Co\"");
		assertEquals(3, queue.getQueueType());
		assertEquals("<claims>", queue.getDescription());
		// Amount plus the exposed system field F_Subject.
		assertEquals(2, queue.getFields().length);
		assertEquals(VWFieldType.FIELD_TYPE_TIME, read.getSystemFieldDefinition("F_Deadline").getFieldType());
		assertArrayEquals(new String[] { "Amount", "F_Subject" }, queue.getIndexes()[0].getFieldNames());
		assertArrayEquals(new String[] { "alice", "bob" }, queue.getReadSecurity());
		assertTrue(queue.getWriteSecurityPx()[0].isGroup());
		VWWorkBasketDefinition inbox = queue.getWorkBasketDefinition("Inbox");
		VWWorkBasketColumnDefinition column = inbox.getWorkBasketColumnDefinitions()[0];
		assertEquals("Subject", column.getPrompt());
		assertTrue(column.isSortable());
		assertEquals(3, inbox.getWorkBasketFilterDefinitions()[0].getOperator());
		assertEquals("Lowest amount", inbox.getWorkBasketFilterDefinitions()[0].getToolTip());
		assertEquals(Long.valueOf(500), inbox.getAttributeInfo().getFieldValue("MaxRows"));
		VWOperationDefinition mail = queue.getOperationDefinition("sendMail");
		assertEquals("mails the claimant", mail.getDescription());
		VWParameterDefinition[] mailParameters = mail.getParameterDefinitions();
		assertEquals("to", mailParameters[0].getName());
		assertTrue(mailParameters[0].getIsArray());
		assertEquals("addresses", mailParameters[0].getDescription());
		assertEquals(VWFieldType.FIELD_TYPE_INT, mailParameters[1].getDataType());
		assertEquals(VWModeType.MODE_TYPE_IN, mailParameters[1].getMode());
		assertEquals(1, read.getRosterDefinition("DefaultRoster").getFields().length);
		assertEquals(1, read.getLogDefinitions().length);
		VWRoleDefinition role = read.getApplicationSpaceDefinition("Claims").getRoleDefinition("Clerk");
		assertSame(inbox, role.getWorkBasketDefinitions()[0]);
		assertArrayEquals(new String[] { "alice" }, role.getRoleParticipantNames());
		assertEquals(Boolean.TRUE, role.getAttributeInfo().getFieldValue("Urgent"));
		// the attributes of roles and work baskets are not those of the region
		assertArrayEquals(new String[] { "F_WebApp", "F_WebServer.10" }, read.getAttributeInfo().getAttributeNames());
		// The attribute keeps its Integer type, not just its text.
		assertEquals(Integer.valueOf(10), read.getAttributeInfo().getFieldValue("F_WebApp"));
		VWStepProcessorInfo approver = read.getStepProcessorInfos()[0];
		assertTrue(approver.isSystemDefined());
		assertEquals("/steps/approve", approver.getLocations().get("Web"));
		// Writing what was read yields the same text, so reading loses and reorders nothing that
		// writing emits.
		assertEquals(xml, VWSystemConfigurationXML.write(read));
	}

	@Test
	void definitionsRefuseInconsistentChanges()
	{
		VWSystemConfiguration config = sample();
		VWQueueDefinition queue = config.getQueueDefinition("Claims & \"Co\"");
		// only listed system fields can be exposed, each field only once
		assertThrows(VWException.class, () -> queue.exposeSystemField("F_Unknown"));
		// A field name already in the queue is refused.
		assertThrows(VWException.class, () -> queue.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_FLOAT, 0));
		// a column needs an exposed field; an indexed field stays until its index goes
		VWWorkBasketDefinition inbox = queue.getWorkBasketDefinition("Inbox");
		// F_Deadline is a listed system field but is not exposed in this queue.
		assertThrows(VWException.class, () -> inbox.createWorkBasketColumnDefinition("F_Deadline", null, false));
		// Refused while the ByAmount index uses F_Subject.
		assertThrows(VWException.class, () -> queue.deleteFieldDefinition("F_Subject"));
		queue.deleteIndexDefinition("ByAmount");
		// VWQueueDefinition.deleteFieldDefinition tells every work basket the field is gone, which
		// drops Inbox's F_Subject column.
		queue.deleteFieldDefinition("F_Subject");
		assertEquals(0, inbox.getWorkBasketColumnDefinitions().length);
		assertFalse(queue.getField("F_Subject") != null);
		// renaming a role keeps its place and refuses a taken name
		VWApplicationSpaceDefinition appSpace = config.getApplicationSpaceDefinition("Claims");
		appSpace.createRoleDefinition("Manager");
		assertThrows(VWException.class, () -> appSpace.renameRoleDefinition("Clerk", "Manager"));
		appSpace.renameRoleDefinition("Clerk", "Adjuster");
		// The renamed role stays first in the list instead of moving to the end.
		assertEquals("Adjuster", appSpace.getRoleDefinitions()[0].getName());
		assertNull(appSpace.getRoleDefinition("Clerk"));
		// a null attribute value removes the attribute
		config.getAttributeInfo().setFieldValue("F_WebServer.10", null);
		assertArrayEquals(new String[] { "F_WebApp" }, config.getAttributeInfo().getAttributeNames());
	}

	@Test
	void commitWithoutSessionIsRefused()
	{
		// A configuration made with the bare constructor has no session to commit through.
		assertThrows(VWException.class, () -> new VWSystemConfiguration().commit());
	}

	/**
	 * A query of a session whose server keeps the arguments of each fetch and fetchCount it is
	 * sent; it has no rows.
	 */
	private static VWQuery query(List<Object[]> calls) throws Exception
	{
		// fetchCount and fetch record their arguments; fetchCount counts 0, fetch returns empty
		// results marked finished so the query stops, and any other command returns null.
		InvocationHandler server = (proxy, method, args) -> {
			if (method.getName().equals("fetchCount"))
			{
				calls.add(args);
				return Integer.valueOf(0);
			}
			if (!method.getName().equals("fetch"))
				return null;
			calls.add(args);
			VWQueryResults none = new VWQueryResults();
			none.queryFinished = true;
			return none;
		};
		// The trailing {} makes an anonymous subclass of VWQuery; the last three arguments (sort
		// column, basket filters and 7) are what the fetch test finds in the server call.
		return new VWQuery(new VWPersistentCollection(session(server), "Inbox", 1), null, null, null, 0, null, null, 0, 10, 0, "F_Subject", new String[] { "Min" }, 7) {};
	}

	/** A session whose server commands are answered by the given handler. */
	private static VWSession session(InvocationHandler server) throws Exception
	{
		VWSession session = new VWSession();
		// The field is private, so setAccessible is needed before set.
		Field cmd = VWSession.class.getDeclaredField("m_cmdSession");
		cmd.setAccessible(true);
		// Every IPECommands method called on the session is routed to the handler.
		cmd.set(session, Proxy.newProxyInstance(IPECommands.class.getClassLoader(), new Class[] { IPECommands.class }, server));
		return session;
	}

	@Test
	void aQueryFetchesWithItsSortColumnBasketFiltersAndBasket() throws Exception
	{
		List<Object[]> calls = new ArrayList<Object[]>();
		query(calls).fetch(0, VWWorkObject.class);
		// The three constructor values appear at positions 14, 15 and 16 of the fetch arguments.
		assertEquals(7, calls.get(0)[14]);
		assertEquals("F_Subject", calls.get(0)[15]);
		assertArrayEquals(new String[] { "Min" }, (String[]) calls.get(0)[16]);
	}

	@Test
	void aCountIsAskedForTheBasketAndSortColumnItIsGiven() throws Exception
	{
		List<Object[]> calls = new ArrayList<Object[]>();
		// fetchCount gets its own sort column and basket value, and those, not the query's
		// F_Subject and 7, reach positions 11 and 12.
		query(calls).fetchCount(null, null, null, 0, null, null, 0, 0, "F_Deadline", null, 8);
		assertEquals(8, calls.get(0)[11]);
		assertEquals("F_Deadline", calls.get(0)[12]);
	}

	@Test
	void aQuotedWorkObjectNumberKeepsTheOtherPlaceholdersValue() throws Exception
	{
		java.util.Hashtable<String, String> config = new java.util.Hashtable<String, String>();
		// Answer of fetchServerConfiguration; every other server command returns null.
		config.put("DatabaseType", "7");
		VWSession session = session((proxy, method, args) -> method.getName().equals("fetchServerConfiguration") ? config : null);
		VWQuery query = new VWQuery(new VWPersistentCollection(session, "Inbox", 1), null, null, null, 0,
				"F_WobNum = \"442D\" and F_Subject = :A and F_Name = \"x\"", new Object[] { "hello" }, 0, 10, 0, null, null, 0) {};
		// The quoted work object number becomes the placeholder :M with spaces around the
		// operator, while :A and the other quoted string stay as they were.
		assertEquals("F_WobNum  =  :M  and F_Subject = :A and F_Name = \"x\"", query.filterSQL);
		// The new placeholder's value goes first and the caller's "hello" keeps its value after
		// it.
		assertArrayEquals(new Object[] { new VWWorkObjectNumber("442D"), "hello" }, query.substitutionVars);
	}
}
