package com.ibm.dba.swat.cp4ba.deployment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cluster.ClusterStandIn;

/**
 * Test support: the cluster stand-in (with every component stand-in that joins it) on a free port,
 * and DeploymentAutomation's main run in a JVM of its own (main ends the JVM in places), as its
 * users start it, against that cluster.
 */
public class ProgramRun implements AutoCloseable {

	/**
	 * Absolute, because the program runs with dir as its working folder. The trailing separator
	 * lets callers append a relative path directly.
	 */
	public static final String SAMPLES = new File("samples").getAbsolutePath() + File.separator;

	public final ClusterStandIn cluster;
	public final Path dir;
	public final File hosts;
	/** More options of the program's JVM (e.g. -Djava.io.tmpdir=...). */
	public final List<String> jvmOptions = new ArrayList<>();

	public ProgramRun(Path dir) throws Exception {
		this(dir, ClusterStandIn.defaultData());
	}

	public ProgramRun(Path dir, JSONObject data) throws Exception {
		this.dir = dir;
		// Port 0 lets the cluster take a free port; cluster.port() reports it.
		cluster = ClusterStandIn.start(data, 0);
		// Passed as jdk.net.hosts.file, so the program's JVM resolves the cluster's host names
		// through this file.
		hosts = cluster.writeHostsFile(dir.resolve("hosts").toFile());
	}

	/** Runs the program with these parameters; returns what it printed. */
	public String run(String... args) throws Exception {
		List<String> options = new ArrayList<>(List.of("-Djdk.net.hosts.file=" + hosts));
		options.addAll(jvmOptions);
		return runMain(dir, options, DeploymentAutomation.class, args);
	}

	/** Runs a main class in a JVM of its own (with these JVM options) in folder cwd; returns what it printed (also in cwd/out.txt). */
	public static String runMain(Path cwd, List<String> jvmOptions, Class<?> main, String... args) throws Exception {
		// Same java and class path as the tests, so the program runs the classes under test.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		cmd.addAll(jvmOptions);
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = cwd.resolve("out.txt").toFile();
		// Output goes to a file with stderr merged, so a full pipe can never block the program.
		// out.txt is overwritten by each run.
		Process p = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(p.waitFor(300, TimeUnit.SECONDS), "program did not end");
		return Files.readString(out.toPath());
	}

	/** Runs an automation script of the base path against the cluster, logged in as the sample's admin. */
	public String runScript(String basePath, String script, String... more) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-installBasePath=" + basePath, "-automationScript=" + script,
				"-ocLoginServer=" + cluster.apiUrl(), "-ocLoginToken=" + cluster.apiToken(), "-cp4baAdminPwd=Passw0rd-cpadmin"));
		args.addAll(Arrays.asList(more));
		return run(args.toArray(new String[0]));
	}

	private int detailedRuns;

	/**
	 * Runs a script as runScript does (with the arguments given), its
	 * detailed output (the sub-actions' own messages) written to a file, followed by -props with the
	 * properties given; returns that output (what the program printed when it wrote none).
	 */
	public String runScriptDetailed(String basePath, String script, List<String> args, String... props) throws Exception {
		// Each run gets its own numbered file, so a run that writes none cannot return an earlier
		// run's output.
		Path detailed = dir.resolve("detailed-" + (++detailedRuns) + ".txt");
		List<String> all = new ArrayList<>(args);
		// Output settings come after the caller's arguments and before the extra props.
		all.addAll(Arrays.asList("-props", "outputMode=BothOnTheFly", "outputDetailedFile=" + detailed,
				"outputConsoleFile=" + dir.resolve("console-" + detailedRuns + ".txt")));
		all.addAll(Arrays.asList(props));
		String out = runScript(basePath, script, all.toArray(new String[0]));
		return Files.exists(detailed) ? Files.readString(detailed) : out;
	}

	/** Writes the script as script.json of the base path and runs it as runScriptDetailed does. */
	public String runScriptDetailed(String basePath, JSONObject script, List<String> args, String... props) throws Exception {
		// Overwrites any earlier script.json of the base path.
		Files.writeString(Path.of(basePath, "script.json"), script.toString(1));
		return runScriptDetailed(basePath, "script.json", args, props);
	}

	/**
	 * A copy in dir/name of the samples' config.properties, the folder and the script, whose file
	 * server URLs get the cluster's port; returns the copy's base path.
	 */
	public String copySamples(String name, String folder, String script) throws IOException {
		Path base = dir.resolve(name);
		// Only the folder's files get the port; config.properties is copied unchanged.
		copy(Path.of(SAMPLES, folder), base.resolve(folder));
		Files.copy(Path.of(SAMPLES, "config.properties"), base.resolve("config.properties"));
		Files.writeString(base.resolve(script), sample(script));
		return base + File.separator;
	}

	/** Copies a folder, giving the file server's URLs in its files the cluster's port. */
	public void copy(Path from, Path to) throws IOException {
		copy(from, to, this::withPort);
	}

	/** Copies a folder, the text of each file (every byte one char) passed through edit. */
	public static void copy(Path from, Path to, UnaryOperator<String> edit) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists a folder before its contents, so target folders exist before files
			// are written into them.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// ISO-8859-1 keeps every byte (of binary files too) as one char
					Files.write(target, edit.apply(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
				}
			}
		}
	}

	/** The text with the file server's URLs on the cluster's port. */
	public String withPort(String text) {
		// Only the host directly followed by "/" is replaced, so text that already has a port is
		// left alone; with port 8443, "…com/a" becomes "…com:8443/a".
		return text.replace("raw.githubusercontent.com/", "raw.githubusercontent.com:" + cluster.port() + "/");
	}

	/** A file of the samples (path below samples/), its file server URLs on the cluster's port. */
	public String sample(String path) throws IOException {
		return withPort(Files.readString(Path.of(SAMPLES, path)));
	}

	/** Asserts that the output holds each of the lines. */
	public static void assertLines(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out.contains(line), line + "\n" + out);
		}
	}

	/** The sub-actions of a script's first action (of the given group). */
	public static JSONArray subActions(JSONObject script, String group) {
		// Only the first action is looked at; its group must be the one named.
		return script.getJSONArray("actions").getJSONObject(0).getJSONObject(group).getJSONArray("subActions");
	}

	/** A run against a cluster whose file server serves samples/fileserver. */
	public static ProgramRun withFileServer(Path dir) throws Exception {
		return new ProgramRun(dir, dataWithFileServer(ClusterStandIn.defaultData()));
	}

	/** The cluster's data file with the file server serving samples/fileserver. */
	public static JSONObject dataWithFileServer(JSONObject data) {
		// Changes the given data and returns that same object.
		data.getJSONObject("files").put("root", SAMPLES + "fileserver");
		return data;
	}

	@Override
	public void close() {
		cluster.close();
	}
}
