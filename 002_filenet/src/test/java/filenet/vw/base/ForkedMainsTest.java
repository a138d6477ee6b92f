/*
 * Starts mains in fresh JVMs because the settings they read are loaded once per JVM.
 * JVMSystemConstants reads a properties file under the java.home it is given, while VWBuildStamp
 * and JPEVersion report the manifest of the jar they were loaded from. start builds the java
 * command, output collects what a process printed, and jarOf writes a jar holding just the named
 * classes with a known manifest.
 */
package filenet.vw.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWException;
import filenet.vw.toolkit.utils.VWBuildStamp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import util.IVWBuildInfo;

/**
 * Mains that read their settings once per JVM (a properties file under java.home, the manifest
 * of their own jar), each run in a JVM of its own.
 */
class ForkedMainsTest
{
	/**
	 * A new temporary folder per test, used as java.home for the child and as the place of the
	 * built jar.
	 */
	@TempDir
	Path tmp;

	private static Process start(String classPath, List<String> jvmArgs, String mainClass, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		cmd.addAll(jvmArgs);
		cmd.add("-cp");
		cmd.add(classPath);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	private static String output(Process p) throws Exception
	{
		// Reading to the end returns only after the child closes its output, normally when it
		// exits.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		return out;
	}

	@Test
	void propertyIsReadAgainAfterTheFileChanges() throws Exception
	{
		Path lib = Files.createDirectories(tmp.resolve("lib"));
		File props = lib.resolve(JVMSystemConstants.CONFIG_BASEFILENAME).toFile();
		Files.writeString(props.toPath(), "test.prop=first\n");

		// java.home points at the temporary folder so the child reads lib under it, and a check
		// interval of 0 lets it look at the file again on every read.
		Process p = start(System.getProperty("java.class.path"),
				List.of("-Djava.home=" + tmp, "-D" + JVMSystemConstants.PROP_FILE_CHECKED_INTERVAL + "=0"),
				JVMSystemConstants.class.getName(), "test.prop");
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("test.prop=first", in.readLine());
		// After the first value, the main prints a Pause line and waits for input before reading
		// the property again.
		assertTrue(in.readLine().startsWith("Pause"));

		Files.writeString(props.toPath(), "test.prop=second\n");
		// The modification time is moved ahead so the changed file is seen as newer even with
		// coarse file-time resolution.
		props.setLastModified(System.currentTimeMillis() + 10000);
		try (OutputStream stdin = p.getOutputStream())
		{
			// The newline, with stdin closed after it, lets the child go on.
			stdin.write('\n');
		}
		assertEquals("test.prop=second", in.readLine());
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
	}

	/** A jar with the given classes of the build and a manifest with build information. */
	private Path jarOf(Class<?>... classes) throws Exception
	{
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.put(Attributes.Name.SPECIFICATION_VERSION, "5.7.1");
		a.put(Attributes.Name.IMPLEMENTATION_VERSION, "line-42");
		a.put(Attributes.Name.IMPLEMENTATION_TITLE, "Test Product");
		a.putValue("Build-Date", "01/02/2024 10:11:12");
		Path jar = tmp.resolve("build.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf))
		{
			for (Class<?> c : classes)
			{
				String name = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(name));
				// Class bytes are taken from the test class path, so the jar holds the same
				// compiled classes.
				out.write(c.getClassLoader().getResourceAsStream(name).readAllBytes());
				out.closeEntry();
			}
		}
		return jar;
	}

	@Test
	void buildStampShowsTheManifestOfItsJar() throws Exception
	{
		Path jar = jarOf(VWBuildStamp.class, IVWBuildInfo.class);
		// The jar is the whole class path, so the manifest found is the one written by jarOf.
		String out = output(start(jar.toString(), List.of(), VWBuildStamp.class.getName()));
		assertTrue(out.contains("Build version: 5.7.1"), out);
		assertTrue(out.contains("Build line: line-42"), out);
		assertTrue(out.contains("Build date: 01/02/2024 10:11:12"), out);
		assertTrue(out.contains("Jar Version: 5.7.1"), out);
	}

	@Test
	void jpeVersionListsTheManifestOfItsJar() throws Exception
	{
		Path jar = jarOf(JPEVersion.class, VWException.class, VWString.class);
		String out = output(start(jar.toString(), List.of(), JPEVersion.class.getName()));
		assertTrue(out.contains("Implementation-Title : Test Product"), out);
		assertTrue(out.contains("Specification-Version : 5.7.1"), out);
		assertTrue(out.contains("JPE.jarFile : file:"), out);
	}
}
