package filenet.vw.apps.taskman;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The entries of taskman.properties that the task service manager keeps for later runs (e.g.
 * TaskServiceManager.PreviousRegistryPort, the port it bound to). Each read takes the file as it
 * is on disk, so another process's writes are seen; setProperty writes the file at once.
 */
public class VWTaskServiceProperties
{
	private final File m_file;

	private VWTaskServiceProperties(File file)
	{
		m_file = file;
	}

	public static VWTaskServiceProperties getInstance() throws java.io.IOException
	{
		return getInstance(null);
	}

	/**
	 * @param path the taskman.properties file (null: the one of this process)
	 */
	public static VWTaskServiceProperties getInstance(String path) throws java.io.IOException
	{
		return new VWTaskServiceProperties(VWTaskProperties.getFile(path));
	}

	private Properties load() throws java.io.IOException
	{
		Properties props = new Properties();
		if (m_file.exists())
		{
			try (InputStream in = new FileInputStream(m_file))
			{
				props.load(in);
			}
		}
		return props;
	}

	public String getProperty(String key) throws java.io.IOException
	{
		return load().getProperty(key);
	}

	public void setProperty(String key, String value) throws java.io.IOException
	{
		synchronized (VWTaskServiceProperties.class)
		{
			Properties props = load();
			props.setProperty(key, value);
			try (OutputStream out = new FileOutputStream(m_file))
			{
				props.store(out, null);
			}
		}
	}
}
