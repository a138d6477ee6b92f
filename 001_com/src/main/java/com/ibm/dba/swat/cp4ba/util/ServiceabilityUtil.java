package com.ibm.dba.swat.cp4ba.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the files that help to analyse a failed run (log files, bootstrapping directory and
 * generated text such as environment information) into one zip in the output directory.
 */
public class ServiceabilityUtil {

	/**
	 * Text that is written into the zip as a file of the given name, without existing on disk.
	 */
	public static class VirtualFile {
		public final String name;
		public final String content;

		public VirtualFile(String name, String content) {
			this.name = name;
			this.content = content;
		}
	}

	/**
	 * Writes the zip zipFileName (relative names are placed in the output directory, see
	 * FileUtil.getOutputDirectory). Each file of filesAndDirectories is stored under its own
	 * name in the root of the zip, each directory with its content under the directory name; names
	 * that do not exist are skipped. The virtual files go into the root of the zip. A failure is
	 * printed and not thrown, since the zip is written while a failed run ends.
	 */
	public static void collectServiceabilityOutput(boolean isDevEnv, String zipFileName, List<String> filesAndDirectories,
			List<VirtualFile> virtualFilesInRoot) {
		String zipFilePath = FileUtil.ensureAbsolutePath(zipFileName, false, isDevEnv);
		// Names already written. ZipOutputStream throws a ZipException on a duplicate entry, so a
		// repeated name is skipped instead.
		Set<String> entryNames = new HashSet<String>();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
			if (filesAndDirectories != null) {
				for (String name : filesAndDirectories) {
					if (name == null)
						continue;
					File file = new File(name);
					if (file.isDirectory()) {
						// Entries are made relative to the parent, so they start with the
						// directory name: "/tmp/logs/a.txt" with base "/tmp/logs" is stored as
						// "logs/a.txt". A root directory has no parent, so only file names are
						// used.
						Path base = file.toPath().toAbsolutePath().normalize();
						Path parent = base.getParent();
						try (Stream<Path> paths = Files.walk(base)) {
							// Sorted so that the entry order, and so the duplicate that wins, is
							// the same on every run.
							for (Path p : (Iterable<Path>) paths.sorted()::iterator) {
								if (Files.isRegularFile(p)) {
									// Windows separators are turned into "/", the separator of zip
									// entry names.
									String entryName = (parent != null ? parent.relativize(p) : p.getFileName()).toString().replace('\\', '/');
									addEntry(zos, entryNames, entryName, Files.readAllBytes(p));
								}
							}
						}
					} else if (file.isFile()) {
						addEntry(zos, entryNames, file.getName(), Files.readAllBytes(file.toPath()));
					}
				}
			}
			if (virtualFilesInRoot != null) {
				for (VirtualFile virtualFile : virtualFilesInRoot) {
					// Virtual files come after the files on disk, so a file on disk wins on the
					// same name. Null content gives an empty entry.
					addEntry(zos, entryNames, virtualFile.name,
							(virtualFile.content != null ? virtualFile.content : "").getBytes(StandardCharsets.UTF_8));
				}
			}
			System.out.println("\nServiceability information has been collected in '" + zipFilePath + "'");
		} catch (IOException e) {
			System.out.println("\nError collecting serviceability information in '" + zipFilePath + "': " + e);
		}
	}

	/*
	 * A name that is already in the zip is stored only once (the first one wins).
	 */
	private static void addEntry(ZipOutputStream zos, Set<String> entryNames, String entryName, byte[] content) throws IOException {
		if (!entryNames.add(entryName))
			return;
		zos.putNextEntry(new ZipEntry(entryName));
		zos.write(content);
		zos.closeEntry();
	}
}
