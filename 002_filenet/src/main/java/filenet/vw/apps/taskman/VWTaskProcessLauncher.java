package filenet.vw.apps.taskman;

import filenet.vw.sysutils.OperatingSystem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;

/**
 * Launches the processes the task service manager runs: commands, Java processes and Java
 * servers.
 */
public class VWTaskProcessLauncher
{
	/**
	 * Runs a command (a command line, String, or its words, String[]).
	 *
	 * @param inputData text written to the process's standard input (null: none)
	 * @param wait      true: wait for the end and capture the output
	 */
	public static VWTaskProcessResult execImpl(Object command, String inputData, boolean wait) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		if (command instanceof String[])
		{
			// Null and blank words are dropped so that they do not become empty arguments.
			String[] words = (String[]) command;
			for (int i = 0; i < words.length; i++)
				if (words[i] != null && words[i].trim().length() > 0)
					cmd.add(words[i]);
		}
		else
			addWords(cmd, (String) command);
		// An empty word list leaves no program to run, and ProcessBuilder.start throws.
		return run(new ProcessBuilder(cmd), inputData, wait);
	}

	/**
	 * Runs a Java class: jreBin/java (javaw with useJavaw on Windows), the JVM arguments and the
	 * command (class and its arguments).
	 *
	 * @param redirectStreams true: the process writes to this process's standard output and error
	 *                        (a result waited for then holds no output)
	 */
	public static VWTaskProcessResult launchJavaProcessImpl(String jreBin, String[] javaArgs, String command,
		boolean useJavaw, boolean wait, boolean redirectStreams) throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder(javaCommand(jreBin, javaArgs, command, useJavaw));
		if (redirectStreams)
			pb.inheritIO();
		return run(pb, null, wait);
	}

	/**
	 * Starts a Java server (does not wait for it); on Windows through noWinExecPath, when given,
	 * so it gets no console window. Its output goes to this process's standard output and error.
	 */
	public static VWTaskProcessResult launchJavaServerImpl(String jreBin, String[] javaArgs, String command,
		boolean useJavaw, String noWinExecPath, IVWTaskProcessLookup serverNode) throws Exception
	{
		List<String> cmd = javaCommand(jreBin, javaArgs, command, useJavaw);
		// On Windows the helper becomes the program, and the java command line becomes its
		// arguments.
		if (noWinExecPath != null && OperatingSystem.isWindows())
			cmd.add(0, noWinExecPath);
		return run(new ProcessBuilder(cmd).inheritIO(), null, false);
	}

	private static List<String> javaCommand(String jreBin, String[] javaArgs, String command, boolean useJavaw)
	{
		if (jreBin == null)
			jreBin = new File(System.getProperty("java.home"), "bin").getPath();
		// javaw is used only on Windows. Elsewhere useJavaw has no effect.
		String java = (useJavaw && OperatingSystem.isWindows()) ? "javaw" : "java";
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(jreBin, java).getPath());
		if (javaArgs != null)
			for (int i = 0; i < javaArgs.length; i++)
				cmd.add(javaArgs[i]);
		// The command's words come last: the class and its arguments follow the JVM options.
		addWords(cmd, command);
		return cmd;
	}

	private static void addWords(List<String> cmd, String line)
	{
		for (StringTokenizer words = new StringTokenizer(line); words.hasMoreTokens();)
			cmd.add(words.nextToken());
	}

	private static VWTaskProcessResult run(ProcessBuilder pb, String inputData, boolean wait) throws Exception
	{
		Process p = pb.start();
		// The input is always closed, even without data, so a process that reads standard input
		// sees its end instead of waiting.
		if (p.getOutputStream() != null)
		{
			try (OutputStream in = p.getOutputStream())
			{
				if (inputData != null)
					in.write(inputData.getBytes(Charset.defaultCharset()));
			}
			catch (java.io.IOException e)
			{
				// an inherited or already closed input
			}
		}
		if (!wait)
		{
			// Even when not waiting, the output is read and discarded. Otherwise a full pipe
			// buffer could block the process.
			drain(p.getInputStream());
			drain(p.getErrorStream());
			return new VWTaskProcessResult(false, 0, null, null);
		}
		// Both streams are read concurrently, starting before waitFor. Reading them one after the
		// other, or after waitFor, could block once a pipe buffer fills.
		CompletableFuture<String> out = read(p.getInputStream());
		CompletableFuture<String> err = read(p.getErrorStream());
		int exit = p.waitFor();
		// A stream that fails to read gives null output in the result.
		return new VWTaskProcessResult(true, exit, out.get(), err.get());
	}

	private static void drain(InputStream in)
	{
		Thread t = new Thread(() -> {
			try (InputStream s = in)
			{
				byte[] b = new byte[8192];
				while (s.read(b) >= 0)
					;
			}
			catch (java.io.IOException e)
			{
				// the process has ended or the stream is closed
			}
		});
		// Daemon threads, so draining never keeps this JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private static CompletableFuture<String> read(InputStream in)
	{
		// Runs on CompletableFuture's default executor.
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				// Decoded with the platform charset, the same one used to encode the input.
				return new String(in.readAllBytes(), Charset.defaultCharset());
			}
			catch (java.io.IOException e)
			{
				return null;
			}
		});
	}
}
