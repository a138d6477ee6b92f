package filenet.vw.ntutil.security;

import filenet.vw.ntutil.VWNTUTIL_DLL;
import filenet.vw.ntutil.security.base.NTSecurityToken;

/**
 * Windows security of the current thread, through the native library, with the server and port
 * of the NT utility service (default localhost:32771) that the security state belongs to.
 */
public class NTSecurity
{
	/**
	 * These are defaults for new instances. setServer affects only objects made afterwards,
	 * because each keeps the server it was made with.
	 */
	private static String s_server = "localhost";
	private static int s_port = 32771;

	private final String m_server;

	private static native NTSecurityToken nativeGetCurrentThreadToken(String server, int port);

	private static native void nativeRelease();

	public NTSecurity()
	{
		this(s_server);
	}

	public NTSecurity(String server)
	{
		m_server = server;
	}

	public static void setServer(String server)
	{
		s_server = server;
	}

	public static void setPort(int port)
	{
		s_port = port;
	}

	/**
	 * The identity of the current thread.
	 *
	 * @throws Exception when the native library is not available (not a Windows host)
	 */
	public NTSecurityToken getCurrentThreadToken() throws Exception
	{
		if (!VWNTUTIL_DLL.initLibrary())
			throw new Exception("NTSecurity: the native NT utility library is not available on this host.");
		// The port is read at call time, so setPort also applies to existing instances.
		return nativeGetCurrentThreadToken(m_server, s_port);
	}

	/**
	 * Releases the native security state, if the library was loaded.
	 */
	public static void release()
	{
		// Without the library there is no native state, so this does nothing.
		if (VWNTUTIL_DLL.initLibrary())
			nativeRelease();
	}
}
