package filenet.vw.base;

/**
 * Logon tokens of the image services libraries. A token is registered under a name in the
 * settings: the JVM system property (or p8bpmsystems.properties entry)
 * "filenet.vw.base.VWIMS.token.&lt;name&gt;".
 */
public class VWIMS
{
	public static final String TOKEN_PROPERTY_PREFIX = "filenet.vw.base.VWIMS.token.";

	/**
	 * The token registered under the name, or null when there is none.
	 */
	public static String getToken(String name)
	{
		if (name == null)
			return null;
		// The name is appended exactly as given, so the lookup is case sensitive. Example: name
		// "a" reads "filenet.vw.base.VWIMS.token.a".
		return JVMSystemConstants.GetPrivilegedSystemProperty(TOKEN_PROPERTY_PREFIX + name);
	}
}
