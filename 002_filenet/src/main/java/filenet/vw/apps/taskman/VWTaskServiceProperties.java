package filenet.vw.apps.taskman;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The entries of taskman.properties that the task service manager keeps for later runs (e.g.
 * TaskServiceManager.PreviousRegistryPort, the port it bound to). Each read takes the file as it
 * is on disk, so another process's writes are seen; setProperty writes its entry into the file at
 * once.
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
		// A new instance on every call. Nothing is cached, because each read goes back to the
		// file.
		return new VWTaskServiceProperties(VWTaskProperties.getFile(path));
	}

	private Properties load() throws java.io.IOException
	{
		Properties props = new Properties();
		// A missing file reads as no entries, so getProperty returns null.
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

	/**
	 * Writes the entry into the file: its line is replaced (or added at the end); the other lines,
	 * comments included, stay as they are.
	 */
	public void setProperty(String key, String value) throws java.io.IOException
	{
		// Serialises writers within this JVM only; writes from other processes are not held off.
		synchronized (VWTaskServiceProperties.class)
		{
			Properties entry = new Properties();
			entry.setProperty(key, value);
			java.io.StringWriter w = new java.io.StringWriter();
			// Properties.store escapes key and value the same way load will read them back.
			entry.store(w, null);
			String line = null;
			// store writes a timestamp comment first; the one non-comment line is the entry
			// itself.
			for (String l : w.toString().split("\\R"))
				if (!l.startsWith("#"))
					line = l;
			// ISO 8859-1, the encoding Properties uses for byte streams, so the lines read back as
			// they were stored.
			List<String> lines = m_file.exists() ? Files.readAllLines(m_file.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<String>();
			boolean found = false;
			for (int i = 0; i < lines.size(); i++)
			{
				String l = lines.get(i).trim();
				// The text after the key must begin with '=' or ':'. A longer key such as keyX=1
				// therefore does not match key. Every matching line is replaced.
				if (l.startsWith(key) && l.substring(key.length()).trim().matches("[=:].*"))
				{
					lines.set(i, line);
					found = true;
				}
			}
			if (!found)
				lines.add(line);
			// Creates the file when it did not exist.
			Files.write(m_file.toPath(), lines, StandardCharsets.ISO_8859_1);
		}
	}
}
