/*
 * Checks a round trip of a multi-document YAML file through YAMLUtil. The documents are loaded
 * into a JSONArray in file order, one value is changed, and the array is written back with toYaml.
 * Reading that text again must give an equal array.
 */
package com.ibm.dba.swat.cp4ba.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YAMLUtilTest {

	/**
	 * The mail user job reads the mail server file, changes the ConfigMap and writes it back with
	 * toYaml; the apply job then reads that file document by document.
	 */
	@Test
	void multiDocumentFileIsReadInOrderAndSurvivesWritingBack(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("mail.yaml"), "---\n"
				+ "kind: ConfigMap\nmetadata:\n  name: mailserver.config\n"
				+ "data:\n  postfix-accounts.cf: |\n    a@x.org|{SHA}1\n    b@x.org|{SHA}2\n  since: 2023-01-01\n  port: \"25\"\n"
				+ "---\n# nothing but a comment\n"
				+ "---\nkind: Service\nmetadata:\n  name: mail\nspec:\n  ports:\n  - port: 25\n");

		JSONArray docs = YAMLUtil.loadAllYAMLsAsJSONFromFile(file.toString());

		// There are three separators but only two entries, because the document holding nothing
		// but a comment yields no entry.
		assertEquals(2, docs.length());
		assertEquals("ConfigMap", docs.getJSONObject(0).getString("kind"));
		assertEquals("a@x.org|{SHA}1\nb@x.org|{SHA}2\n", docs.getJSONObject(0).getJSONObject("data").getString("postfix-accounts.cf"));
		// The date-like and the quoted values must come back as text, since getString fails on a
		// value that is not a string.
		assertEquals("2023-01-01", docs.getJSONObject(0).getJSONObject("data").getString("since"));
		assertEquals("25", docs.getJSONObject(0).getJSONObject("data").getString("port"));
		// Unquoted, the same number becomes an integer.
		assertEquals(25, docs.getJSONObject(1).getJSONObject("spec").getJSONArray("ports").getJSONObject(0).getInt("port"));

		docs.getJSONObject(0).getJSONObject("data").put("postfix-accounts.cf", "c@x.org|{SHA}3\n");
		StringBuilder sb = new StringBuilder();
		YAMLUtil.toYaml(docs, sb);
		Path patched = Files.writeString(dir.resolve("EMEA mail.yaml"), sb.toString());

		// similar compares content rather than identity, and the generated YAML is the failure
		// message.
		assertTrue(YAMLUtil.loadAllYAMLsAsJSONFromFile(patched.toString()).similar(docs), sb.toString());
	}
}
