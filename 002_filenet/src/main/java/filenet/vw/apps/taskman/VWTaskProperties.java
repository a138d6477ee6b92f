package filenet.vw.apps.taskman;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The settings of a task manager installation, read from its taskman.properties file (the path
 * given by the system property TaskManager.Properties, else taskman.properties in the working
 * directory). One instance per file.
 */
public class VWTaskProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/** The system property that names the taskman.properties file. */
	public static final String PROPERTIES_PATH = "TaskManager.Properties";

	/**
	 * Keyed by canonical file, so two spellings of one path share one instance. Entries are never
	 * removed.
	 */
	private static final HashMap s_instances = new HashMap();

	private final File m_file;

	protected VWTaskProperties(File file) throws java.io.IOException
	{
		m_file = file;
		// A missing file leaves the properties empty. The instance is cached, so a file created
		// later is not read by it.
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				load(in);
			}
		}
	}

	/**
	 * The taskman.properties file of the path (null: the default one).
	 */
	static File getFile(String path) throws java.io.IOException
	{
		if (path == null)
			path = System.getProperty(PROPERTIES_PATH, "taskman.properties");
		// Canonical, so relative and absolute spellings of the same file compare equal as map
		// keys.
		return new File(path).getCanonicalFile();
	}

	public static synchronized VWTaskProperties getInstance(String path) throws java.io.IOException
	{
		File file = getFile(path);
		VWTaskProperties props = (VWTaskProperties) s_instances.get(file);
		if (props == null)
		{
			props = new VWTaskProperties(file);
			s_instances.put(file, props);
		}
		return props;
	}

	public File getFile()
	{
		return m_file;
	}

	/**
	 * True when the property is "true" (any case).
	 */
	public boolean getBoolean(String key)
	{
		// A missing key reads as "" and so gives false. Surrounding blanks are ignored, so " TRUE
		// " gives true.
		return "true".equalsIgnoreCase(getProperty(key, "").trim());
	}

	/**
	 * Makes the file the process's taskman.properties (system property TaskManager.Properties),
	 * so lookups without a path find it.
	 */
	public static void initSystemProperties(VWTaskProperties props)
	{
		// An explicit setting of TaskManager.Properties is never overridden; only the first file
		// set wins.
		if (System.getProperty(PROPERTIES_PATH) == null)
			System.setProperty(PROPERTIES_PATH, props.getFile().getPath());
	}
}
