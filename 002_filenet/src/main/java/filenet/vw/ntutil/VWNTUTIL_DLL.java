package filenet.vw.ntutil;

import filenet.vw.sysutils.OperatingSystem;

/**
 * Loads the native NT utility library (VWNTUTIL, a Windows DLL) that the native methods of the
 * filenet.vw.ntutil classes are bound to. It is loaded once; off Windows, or when the library is
 * not on java.library.path, nothing is loaded and the native parts are not available.
 */
public class VWNTUTIL_DLL
{
	private static Boolean s_loaded = null;

	/**
	 * @return true when the native library is loaded
	 */
	public static synchronized boolean initLibrary()
	{
		if (s_loaded == null)
		{
			// Set to false before the attempt, so a failed or non-Windows load is never retried.
			s_loaded = Boolean.FALSE;
			if (OperatingSystem.isWindows())
			{
				try
				{
					System.loadLibrary("VWNTUTIL");
					s_loaded = Boolean.TRUE;
				}
				catch (Throwable t)
				{
					trace.println("VWNTUTIL_DLL: cannot load the native library: " + t);
				}
			}
		}
		return s_loaded.booleanValue();
	}
}
