/*
 * Builds a serviceability ZIP from a log file, a directory tree, a missing path, a null entry and
 * one in-memory file, then reads the ZIP back to compare all entries.
 */
package com.ibm.dba.swat.cp4ba.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceabilityUtilTest {

	@Test
	void collectorZipHoldsLogsBootstrapDirectoryAndVirtualFiles(@TempDir Path dir) throws Exception {
		Path log = Files.writeString(dir.resolve("sysout.log"), "run failed");
		Path bootstrap = Files.createDirectories(dir.resolve("bootstrap/config"));
		Files.writeString(bootstrap.resolve("main.json"), "{}");
		String zip = dir.resolve("collector.zip").toString();

		// A directory is added with its tree under its own name. A plain file goes in at the root
		// by its file name. The missing file and the null entry must be skipped without an error.
		ServiceabilityUtil.collectServiceabilityOutput(false, zip,
				Arrays.asList(log.toString(), dir.resolve("bootstrap").toString(), dir.resolve("missing.log").toString(), null),
				Arrays.asList(new ServiceabilityUtil.VirtualFile("env-info.txt", "version 1")));

		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			// Collects every entry name with its text so a single map comparison can check the
			// whole archive.
			for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
				entries.put(e.getName(), new String(zis.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Exact map equality shows that nothing was written for the missing file or the null
		// entry.
		assertEquals(Map.of("sysout.log", "run failed", "bootstrap/config/main.json", "{}", "env-info.txt", "version 1"), entries);
	}
}
