package filenet.vw.sysutils;

/**
 * Facts about the operating system the JVM runs on.
 */
public class OperatingSystem
{
	public static boolean isWindows()
	{
		// A missing os.name counts as not Windows.
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
