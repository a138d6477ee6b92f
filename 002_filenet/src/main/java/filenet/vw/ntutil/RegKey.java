package filenet.vw.ntutil;

/**
 * A key of the Windows registry, read through the native library. Where it is not loaded the
 * key has no values and the defaults are returned.
 */
public class RegKey
{
	/** Root keys. */
	public static final int HKEY_CLASSES_ROOT = 0, HKEY_LOCAL_MACHINE = 1, HKEY_CURRENT_USER = 2;

	private final int m_root;
	private final String m_path;
	private final int m_access;

	private static native String nativeGetValue(int root, String path, int access, String name);

	public RegKey(int root, String path, int access)
	{
		m_root = root;
		m_path = path;
		m_access = access;
	}

	private String getValue(String name)
	{
		// Without the native library every value reads as missing, so callers get their defaults.
		if (!VWNTUTIL_DLL.initLibrary())
			return null;
		return nativeGetValue(m_root, m_path, m_access, name);
	}

	public String getStringValue(String name, String defaultValue)
	{
		String value = getValue(name);
		return value == null ? defaultValue : value;
	}

	public int getIntValue(String name, int defaultValue)
	{
		String value = getValue(name);
		try
		{
			// The text is trimmed first, so " 42 " gives 42. An empty string or "0x10" fails
			// parsing and gives the default.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
