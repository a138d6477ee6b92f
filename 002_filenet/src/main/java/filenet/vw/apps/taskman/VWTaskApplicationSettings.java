package filenet.vw.apps.taskman;

import filenet.vw.api.VWException;

import java.io.File;
import java.util.Properties;

/**
 * Settings of the task manager application, from its taskman.properties (see VWTaskProperties):
 * TaskManager.RegistryPort, the port of the RMI registry its services bind in (default 32771),
 * and TaskManager.ConfigFile, the XML configuration of its tasks (default taskman.xml beside
 * taskman.properties; see VWTaskXMLHandler).
 */
public class VWTaskApplicationSettings
{
	public static final int DEFAULT_REGISTRY_PORT = 32771;

	private static VWTaskApplicationSettings s_instance = null;

	/**
	 * Keyed by the taskman.properties file, so each properties file gets one handler, built once
	 * and then reused.
	 */
	private final java.util.HashMap m_xmlHandlers = new java.util.HashMap();

	public static synchronized VWTaskApplicationSettings getInstance()
	{
		if (s_instance == null)
			s_instance = new VWTaskApplicationSettings();
		return s_instance;
	}

	/** The settings of this process's taskman.properties. */
	public VWTaskProperties getProperties()
	{
		return getProperties(null);
	}

	/** The settings of the taskman.properties at the path (null: this process's). */
	public VWTaskProperties getProperties(String path)
	{
		try
		{
			return VWTaskProperties.getInstance(path);
		}
		catch (java.io.IOException e)
		{
			// The method declares no checked exception, so the IOException is wrapped in a
			// VWException.
			throw new VWException(e);
		}
	}

	/**
	 * @throws NumberFormatException when TaskManager.RegistryPort is no number
	 */
	public int getApplicationRegistryPort()
	{
		String port = getProperties().getProperty("TaskManager.RegistryPort");
		// A missing or blank value gives 32771. Surrounding spaces are allowed, so " 8080 " gives
		// 8080.
		return (port == null || port.trim().length() == 0) ? DEFAULT_REGISTRY_PORT : Integer.parseInt(port.trim());
	}

	/**
	 * The XML configuration of the tasks, or null when there is none.
	 */
	public VWTaskXMLHandler getXMLHandler() throws Exception
	{
		return getXMLHandler(null);
	}

	/**
	 * The XML configuration of the tasks of the taskman.properties at the path (null: this
	 * process's), or null when there is none.
	 */
	public synchronized VWTaskXMLHandler getXMLHandler(String path) throws Exception
	{
		VWTaskProperties props = getProperties(path);
		VWTaskXMLHandler handler = (VWTaskXMLHandler) m_xmlHandlers.get(props.getFile());
		if (handler == null)
		{
			File file = new File(props.getProperty("TaskManager.ConfigFile", "taskman.xml"));
			// A relative ConfigFile is taken from the directory of taskman.properties.
			if (!file.isAbsolute())
				file = new File(props.getFile().getParentFile(), file.getPath());
			// A missing file is not cached, so a later call finds it once the file exists.
			if (file.exists())
			{
				handler = new VWTaskXMLHandler(file);
				m_xmlHandlers.put(props.getFile(), handler);
			}
		}
		return handler;
	}
}
