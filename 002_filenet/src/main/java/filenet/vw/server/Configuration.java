package filenet.vw.server;

/**
 * Configured values of the process client.
 */
public class Configuration
{
	/** System property naming the CE URI that sessions bootstrap from. */
	public static final String BOOTSTRAP_CEURI_PROPERTY = "filenet.pe.bootstrap.ceuri";

	/**
	 * The configured CE URI: the given value when it is a non-empty string, else the system
	 * property filenet.pe.bootstrap.ceuri, else the default value when it is a string, else null.
	 */
	public static String GetCEURI(Object value, Object defaultValue)
	{
		// A whitespace-only value counts as unset. The returned value is trimmed, but the default
		// is returned as given.
		if (value instanceof String && ((String) value).trim().length() > 0)
			return ((String) value).trim();
		String s = System.getProperty(BOOTSTRAP_CEURI_PROPERTY);
		if (s != null && s.trim().length() > 0)
			return s.trim();
		// A default that is not a String, such as a number, gives null.
		return (defaultValue instanceof String) ? (String) defaultValue : null;
	}
}
