package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE_UPDATE;
import com.ibm.dba.swat.cp4ba.testutil.SubActionHarness;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManageMailUsersActionTest {

	@Test
	void deleteRemovesAnExistingUserAndAddCreatesOne(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("mail"));
		// Two accounts with matching virtual entries, so deleting one user has to leave the
		// other's lines intact in both keys.
		Files.writeString(dir.resolve("mail/mail.yaml"), "apiVersion: v1\nkind: ConfigMap\nmetadata:\n  name: mailserver.config\ndata:\n"
				+ "  postfix-accounts.cf: \"alice@example.com|{PLAIN}a\\nbob@example.com|{PLAIN}b\"\n"
				+ "  postfix-virtual.cf: \"alice@example.com alice@example.com\\nbob@example.com bob@example.com\"\n");
		// The GEO string goes into the name under which the patched file is stored, as the OCP
		// script's "DEFAULT mailserver.yaml" message shows.
		SubActionHarness.LocalConfig localConfig = new SubActionHarness.LocalConfig() {
			@Override
			public String getGEOAsString() {
				return "DEFAULT";
			}
		};
		localConfig.resourcesBasePath = dir.toString();
		Map<String, Object> internalContext = new HashMap<>();

		ManageMailUsersAction action = new ManageMailUsersAction(SubActionHarness.enabled("/mail"), "mail.yaml", false, null, null, null, null, null, false,
				Arrays.asList(new ManageMailUsersAction.User(ACTION_ADD_DELETE_UPDATE.DELETE, "bob", null),
						new ManageMailUsersAction.User(ACTION_ADD_DELETE_UPDATE.ADD, "carol", "c")));
		// A completed patch is reported as SUCCESSCONSIDERSKIPPED, not SUCCESS.
		assertEquals(AutomationActionStatus.SUCCESSCONSIDERSKIPPED, action.run(SimpleLoggingImpl.getDebugInstanceOnly(""), 0, new RetrievalConfig(GEO.DEFAULT, null, null), localConfig, new HashMap<>(), internalContext));

		// The patched file is found under the name the action left in internalContext as
		// "yamlFileName", not under mail.yaml.
		String patched = Files.readString(dir.resolve("mail").resolve((String) internalContext.get("yamlFileName")));
		assertFalse(patched.contains("bob@"), patched);
		assertTrue(patched.contains("alice@example.com|{PLAIN}a") && patched.contains("carol@example.com|{PLAIN}c"), patched);
	}
}
