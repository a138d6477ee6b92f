/*
 * Runs the task service manager in a separate JVM with a properties file in a temporary folder.
 * The test waits until the manager has bound in the RMI registry and started the task from
 * taskman.xml. It then checks that an encrypted command not on its list is refused, and that a
 * second JVM run with -stop ends the service, its task and its lock file.
 */
package filenet.vw.apps.taskman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.LoopbackRmi;
import filenet.vw.base.VWConvertTwo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.AccessException;
import java.rmi.ServerException;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The task service manager started as its own program with a taskman.properties binds in the RMI
 * registry of its port, starts its automatically started task, refuses commands off its list,
 * and "-stop" stops it and the task.
 */
class VWTaskServiceManagerTest
{
	/**
	 * Starts LoopbackRmi as the main class, with the manager's class name as its first argument.
	 * Output goes to a log beside the properties, named by the argument count, so the service
	 * (0.log) and the -stop run (1.log) write separate files.
	 */
	static Process java(Path props, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 6];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "-DTaskManager.Properties=" + props;
		cmd[4] = LoopbackRmi.class.getName();
		cmd[5] = VWTaskServiceManager.class.getName();
		System.arraycopy(args, 0, cmd, 6, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(props.resolveSibling(args.length + ".log").toFile()).start();
	}

	@Test
	void startsWithItsPropertiesAndStopsOnStop(@TempDir Path dir) throws Exception
	{
		int port = LoopbackRmi.freePort();
		Path props = dir.resolve("taskman.properties");
		Files.writeString(props, "TaskManager.ServiceName=Test\nTaskManager.RegistryPort=" + port + "\n");
		String task = new File(System.getProperty("java.home"), "bin/java").getPath() + " -cp " + System.getProperty("java.class.path")
			+ " " + Sleeper.class.getName() + " " + dir.resolve("task.started");
		Files.writeString(dir.resolve("taskman.xml"), "<Root><Task AutomaticallyStarted=\"true\" Command=\"" + task + "\"/></Root>");

		Process svc = java(props);
		try
		{
			// Waits up to 20 seconds, in 100 ms steps, for the properties to show
			// PreviousRegistryPort with this port before the registry lookup.
			for (int i = 0; i < 200 && !Files.readString(props).contains("TaskServiceManager.PreviousRegistryPort=" + port); i++)
				Thread.sleep(100);
			// The bound name ends with the ServiceName set in the properties.
			IVWTaskServiceManager sm = (IVWTaskServiceManager) LocateRegistry.getRegistry("localhost", port).lookup("TaskManager.ServiceManager.Test");
			sm.ping();
			for (int i = 0; i < 100 && !Files.exists(dir.resolve("task.started")); i++)
				Thread.sleep(100);
			// commands come encrypted with the service's own key text; only listed programs run
			String cmd = new VWConvertTwo()
			{
				protected String getKey(int id)
				{
					return "<decryption-key>";
				}
			}.getEString("rm -rf " + dir, "");
			// The refusal reaches the client as a ServerException whose cause is an
			// AccessException.
			Exception e = assertThrows(ServerException.class, () -> sm.exec(cmd, null, true));
			assertTrue(e.getCause() instanceof AccessException, e.toString());
			long taskPid = Long.parseLong(Files.readString(dir.resolve("task.started")).trim());

			Process stop = java(props, "-stop");
			assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, stop.exitValue());
			assertTrue(svc.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, svc.exitValue());
			// A process id that no longer maps to a handle also counts as ended.
			assertTrue(ProcessHandle.of(taskPid).map(h -> !h.isAlive()).orElse(true), "auto-started task still runs");
			assertTrue(!Files.exists(dir.resolve("taskman.lock")));
		}
		finally
		{
			// Kills the service if the test failed before -stop ended it.
			svc.destroyForcibly();
		}
	}

	/** An auto-started task: writes its process id to the file, then waits to be stopped. */
	public static class Sleeper
	{
		/**
		 * The one-minute sleep keeps the task running when the stop is issued, unless something
		 * else ends it first.
		 */
		public static void main(String[] args) throws Exception
		{
			Files.writeString(Path.of(args[0]), Long.toString(ProcessHandle.current().pid()));
			Thread.sleep(60000);
		}
	}
}
