/*
 * Connects to object store OS1 before each test and closes the connection after it. Tests drive
 * CEManagerUtil calls and the CreateFolderAction sub-action against the repository, checking both
 * the success flag and the exists flag of each result. They create choice lists, property
 * templates, folders and security entries, then read them back. Changes are repeated to show that
 * a second pass finds nothing to do or is refused. A missing object is a successful search that
 * finds nothing, while bad credentials throw.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import static org.junit.jupiter.api.Assertions.*;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateFolderAction;
import com.ibm.dba.swat.cp4ba.testutil.SubActionHarness;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Content sub-action work through CEManagerUtil against the content repository stand-in of stubs/
 * (seeded with object store OS1 and users deployadmin, clerk).
 */
class CEManagerUtilTest {

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");
	/**
	 * Opened fresh for each test by connect(); badCredentialsFailTheConnection closes it itself
	 * and clears it.
	 */
	private CPEConnection conn;

	/**
	 * Builds a config for geo DEFAULT and version 21.0.3 with deployadmin as admin user. Tests
	 * vary the base URL and password to force a failed login.
	 */
	private static RetrievalConfig config(String ocpBaseUrl, String password) {
		RetrievalConfig rConfig = new RetrievalConfig(GEO.DEFAULT, CP4BAVERSION.CP4BA21_0_3, "21.0.3");
		rConfig.ocpBaseUrl = ocpBaseUrl;
		rConfig.cp4baAdminUserName = "deployadmin";
		rConfig.cp4baAdminPassword = password;
		return rConfig;
	}

	@BeforeEach
	void connect() {
		// URL prefix 'cpe' and store OS1 match the seeded repository; the connection must reach
		// the object store or the test stops here.
		conn = CEManagerUtil.connectToCPEObjectStore(log, config("apps.test.local", "deployadmin-pw"), "cpe", "OS1");
		assertTrue(conn.isConnectedToObjectStore());
	}

	@AfterEach
	void close() {
		CEManagerUtil.closeCPEConnection(log, conn);
	}

	@Test
	void createChoiceListAndPropertyTemplateAndReadBack() {
		// An integer choice list with two entries: High = 1 and Low = 9.
		ChoiceListDefinition def = new ChoiceListDefinition("Priorities", "Claim priority", CHOICELISTDATATYPE.INTEGER);
		def.addChoice("High", 1);
		def.addChoice("Low", 9);
		assertTrue(CEManagerUtil.createChoiceList(log, conn, def).isSucess());

		ChoiceList choiceList = CEManagerUtil.getChoiceLists(log, conn).getChoiceList("Priorities");
		Map<String, Object> additional = new HashMap<>();
		// The choice list reaches the property template through the additional map, under the key
		// ChoiceList.
		additional.put("ChoiceList", choiceList);
		PropertyTemplateCreationResult created = CEManagerUtil.createPropertyTemplate(log, conn, "Priority", "ClaimPriority", null,
				PROPERTYDATATYPE.INTEGER, PROPERTYCARDINALITY.SINGLE, additional);
		assertTrue(created.isSucess(), created.getErrorMessage());

		PropertyTemplate read = CEManagerUtil.getPropertyTemplates(log, conn).getPropertyTemplate("ClaimPriority");
		assertEquals(created.getPropertyTemplate().get_Id(), read.get_Id());
		// Choices come back in the order they were added, so index 1 is Low with value 9.
		assertEquals(9, read.get_ChoiceList().get_ChoiceValues().get(1).get_ChoiceIntegerValue());
		assertEquals(CHOICELISTDATATYPE.INTEGER, CHOICELISTDATATYPE.parse(read.get_ChoiceList().get_DataType()));

		// a list still used by a template cannot go; a second list of the same name is refused
		assertFalse(CEManagerUtil.deleteChoiceList(log, conn, choiceList).isSucess());
		ChoiceListCreationResult duplicate = CEManagerUtil.createChoiceList(log, conn, def);
		assertFalse(duplicate.isSucess());
		// Creating a list with an existing name fails with E_NOT_UNIQUE in the message.
		assertTrue(duplicate.getErrorMessage().contains("E_NOT_UNIQUE"), duplicate.getErrorMessage());
	}

	@Test
	void createFolderActionCreatesOnceThenDeleteOnlyWhenAllowed() {
		// Overrides the URL prefix so the action connects to the same 'cpe' endpoint as conn.
		SubActionHarness.LocalConfig localConfig = new SubActionHarness.LocalConfig() {
			@Override
			public String getCPEUrlPrefix() {
				return "cpe";
			}
		};
		Map<String, Object> props = new HashMap<>();
		props.put("Owner", "claims");
		// Creates folder Claims of class Folder under /Templates in OS1, with property Owner set
		// to claims.
		CreateFolderAction action = new CreateFolderAction(SubActionHarness.enabled("/content"), "OS1", "/Templates", "Claims", "Folder", props);
		RetrievalConfig rConfig = config("apps.test.local", "deployadmin-pw");
		assertEquals(AutomationActionStatus.SUCCESS, action.run(log, 0, rConfig, localConfig, new HashMap<>(), new HashMap<>()));
		// The second run finds the folder already there and returns SKIP.
		assertEquals(AutomationActionStatus.SKIP, action.run(log, 0, rConfig, localConfig, new HashMap<>(), new HashMap<>()));

		FolderSearchResult found = CEManagerUtil.searchFolder(log, conn, "/Templates/Claims");
		assertEquals("claims", found.getFolder().getProperties().getObjectValue("Owner"));
		ClassDefinitionSearchResult folderClass = CEManagerUtil.getClassDefinition(log, conn, "Folder");
		// A subfolder 2024 under Claims can be created, while a parent that does not exist makes
		// creation fail.
		assertTrue(CEManagerUtil.createFolder(log, conn, "/Templates/Claims", "2024", folderClass, null).isSucess());
		assertFalse(CEManagerUtil.createFolder(log, conn, "/Nowhere", "Claims", folderClass, null).isSucess());

		Folder claims = found.getFolder();
		// With both flags false, deleting a folder that has a subfolder fails and 2024 survives.
		// With both flags true, Claims is deleted.
		assertFalse(CEManagerUtil.deleteFolder(log, conn, claims, false, false).isSucess());
		assertTrue(CEManagerUtil.searchFolder(log, conn, "/Templates/Claims/2024").doesExist());
		FolderDeletionResult deleted = CEManagerUtil.deleteFolder(log, conn, claims, true, true);
		assertTrue(deleted.isSucess(), deleted.toString());
		assertFalse(CEManagerUtil.searchFolder(log, conn, "/Templates/Claims").doesExist());
	}

	@Test
	void makeGranteeAdminReachesEveryObjectAndOnlyOnce() {
		// The first pass updates every object it handles and fails none.
		SecurityChanger.CombinedStats first = CEManagerUtil.makeGranteeAdminInObjectStore(log, "", conn, "Clerk");
		assertEquals(0, first.failed);
		assertEquals(first.handled, first.updated);
		// classes, folders, documents, events, sweeps, policies and areas of the seed are all visited
		assertTrue(first.stats.stream().allMatch(s -> s.handled > 0), first.toString("", true));
		// Given as 'clerk', the grantee already has admin access from the first pass, so nothing
		// is updated; the test expects the name to match regardless of case.
		SecurityChanger.CombinedStats second = CEManagerUtil.makeGranteeAdminInObjectStore(log, "", conn, "clerk");
		assertEquals(0, second.updated);
	}

	@Test
	void objectStoreGranteeChangesAreAppliedOnce() {
		ObjectStoreChanges changes = new ObjectStoreChanges();
		// Adds an allow entry for group repoadmins, with connect and view-all-properties rights
		// and no inheritance.
		changes.addObjectStoreChange(new ObjectStoreModification("repoadmins", GRANTEETYPE.GROUP, SECURITYACTION.ADD, ACCESSTYPE.ALLOW,
				SECURITYINHERITABLEDEPTH.NOINHERITANCE, Arrays.asList(OBJECTSTOREACCESSRIGHT.CONNECTTOSTORE, OBJECTSTOREACCESSRIGHT.VIEWALLPROPERTIES)));
		assertTrue(CEManagerUtil.applyObjectStoreChanges(log, conn, Boolean.FALSE, changes).hasBeenModified());
		// Applying the same change again modifies nothing.
		assertFalse(CEManagerUtil.applyObjectStoreChanges(log, conn, Boolean.FALSE, changes).hasBeenModified());

		// a group given as user matches no entry, so the removal changes nothing
		ObjectStoreChanges wrongType = new ObjectStoreChanges();
		// The two-argument form carries only the grantee and its type.
		wrongType.addObjectStoreChange(new ObjectStoreModification("repoadmins", GRANTEETYPE.USER));
		assertFalse(CEManagerUtil.applyObjectStoreChanges(log, conn, Boolean.FALSE, wrongType).hasBeenModified());

		ObjectStoreChanges unknown = new ObjectStoreChanges();
		unknown.addObjectStoreChange(new ObjectStoreModification("nobody", GRANTEETYPE.USER, SECURITYACTION.ADD, ACCESSTYPE.ALLOW,
				SECURITYINHERITABLEDEPTH.NOINHERITANCE, Arrays.asList(OBJECTSTOREACCESSRIGHT.CONNECTTOSTORE)));
		// An unknown grantee makes the change fail rather than be skipped.
		assertFalse(CEManagerUtil.applyObjectStoreChanges(log, conn, Boolean.FALSE, unknown).isSucess());
	}

	@Test
	void unknownObjectsAreReportedAsMissing() {
		ClassDefinitionSearchResult noClass = CEManagerUtil.getClassDefinition(log, conn, "NoSuchClass");
		// A missing class is a successful lookup that finds nothing, not an error.
		assertTrue(noClass.isSucess());
		assertFalse(noClass.doesExist());
		assertFalse(CEManagerUtil.getDocument(log, conn, "/Templates/NoSuchDocument").doesExist());
		assertFalse(CEManagerUtil.retrieveADPProjectID(log, conn, "NOPROJECT").isSucess());
		// Creating a class under a superclass that does not exist fails.
		assertFalse(CEManagerUtil.createClassDefinition(log, conn, "X", "X", null, noClass, false, null).isSucess());

		// An unknown store still yields a connection object, though not one connected to a store,
		// and it is closed in finally.
		CPEConnection noStore = CEManagerUtil.connectToCPEObjectStore(log, config("apps.test.local", "deployadmin-pw"), "cpe", "NOSTORE");
		try {
			assertFalse(noStore.isConnectedToObjectStore());
		} finally {
			CEManagerUtil.closeCPEConnection(log, noStore);
		}
	}

	@Test
	void badCredentialsFailTheConnection() {
		// A wrong password fails the connection with a RuntimeException whose message contains
		// E_NOT_AUTHENTICATED.
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> CEManagerUtil.connectToCPEObjectStore(log, config("apps.other.local", "wrong"), "cpe", "OS1"));
		assertTrue(String.valueOf(e.getMessage()).contains("E_NOT_AUTHENTICATED"), e.getMessage());
		// without a logged-on subject the repository refuses to answer
		CEManagerUtil.closeCPEConnection(log, conn);
		// Cleared so that close() after the test does not get the same connection a second time.
		conn = null;
		assertThrows(RuntimeException.class, () -> Factory.Domain.fetchInstance(Factory.Connection.getConnection("https://cpe.apps.test.local/wsi"), null, null));
	}
}
