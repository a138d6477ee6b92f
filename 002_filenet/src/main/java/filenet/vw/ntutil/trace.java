package filenet.vw.ntutil;

/**
 * Trace output of the NT utilities: printed to standard error when the system property
 * filenet.vw.ntutil.trace is true.
 */
public class trace
{
	public static void println(String s)
	{
		// The property is read on every call, so tracing can be switched at run time.
		if (Boolean.getBoolean("filenet.vw.ntutil.trace"))
			System.err.println(s);
	}
}
