package filenet.vw.apps.taskman;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;

/**
 * The task manager application's start-up work: logging, and starting and stopping the tasks of
 * its XML configuration that are marked AutomaticallyStarted="true" (each task element's Command
 * attribute is the command line it runs; a relative program is looked up as the system does).
 */
public class VWTaskApplication
{
	private static final Logger logger = Logger.getLogger("filenet.vw.apps.taskman");
	private static final List<Process> s_started = new ArrayList<Process>();

	/**
	 * Makes the logging configuration that taskman.properties names (TaskManager.LoggingConfig,
	 * a file of trace levels) the one of this process (system property PE.logging.config).
	 *
	 * @param ui true for the task manager window, false for the service
	 */
	public static void initializeLogging(boolean ui, VWTaskProperties props)
	{
		String config = props.getProperty("TaskManager.LoggingConfig");
		// A PE.logging.config that is already set, for example on the command line, wins over the
		// properties file.
		if (config != null && System.getProperty("PE.logging.config") == null)
		{
			File file = new File(config);
			// A relative path is taken from the directory of taskman.properties, not from the
			// working directory.
			if (!file.isAbsolute())
				file = new File(props.getFile().getParentFile(), config);
			System.setProperty("PE.logging.config", file.getPath());
		}
	}

	/**
	 * Starts the tasks marked to start automatically.
	 */
	public static void autoStart() throws Exception
	{
		VWTaskXMLHandler handler = VWTaskApplicationSettings.getInstance().getXMLHandler();
		if (handler == null)
			return;
		// Every element of the document is a candidate, at any depth, including the root element.
		NodeList tasks = ((Document) handler.getRootNode()).getElementsByTagName("*");
		for (int i = 0; i < tasks.getLength(); i++)
		{
			Element task = (Element) tasks.item(i);
			// Tasks without the flag, or with a blank Command, are skipped.
			if (!"true".equalsIgnoreCase(task.getAttribute("AutomaticallyStarted")) || task.getAttribute("Command").trim().length() == 0)
				continue;
			List<String> cmd = new ArrayList<String>();
			// Words are split on whitespace only; quotes have no meaning here.
			for (StringTokenizer words = new StringTokenizer(task.getAttribute("Command")); words.hasMoreTokens();)
				cmd.add(words.nextToken());
			logger.info("VWTaskApplication", "autoStart", "Starting task " + task.getNodeName() + ": " + cmd);
			// The task runs in the configuration file's directory and shares this process's
			// standard streams.
			Process p = new ProcessBuilder(cmd).directory(handler.getFile().getParentFile()).inheritIO().start();
			// The list is guarded by its own lock, which autoStop takes as well.
			synchronized (s_started)
			{
				s_started.add(p);
			}
		}
	}

	/**
	 * Stops the tasks that autoStart started and waits for their end.
	 */
	public static void autoStop() throws Exception
	{
		synchronized (s_started)
		{
			for (Process p : s_started)
			{
				p.destroy();
				// Each task gets ten seconds after the termination request before it is killed.
				// With three tasks that do not stop, autoStop can take thirty seconds.
				if (!p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
				{
					logger.log(Level.WARNING, "Task process " + p.pid() + " did not stop; killing it.");
					p.destroyForcibly();
				}
			}
			// Cleared so that a second autoStop finds nothing to stop.
			s_started.clear();
		}
	}
}
