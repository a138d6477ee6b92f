package filenet.vw.server.rpc;

import java.net.InetAddress;

/**
 * Address and name of the local host, looked up once; when the lookup fails the loopback address
 * and "localhost" are given.
 */
public final class HostName
{
	private static String address;
	private static String name;

	private HostName()
	{
	}

	private static synchronized void lookup()
	{
		// address is set on success and on failure alike, so the lookup runs at most once.
		if (address != null)
			return;
		try
		{
			InetAddress local = InetAddress.getLocalHost();
			address = local.getHostAddress();
			name = local.getHostName();
		}
		catch (Exception e)
		{
			address = InetAddress.getLoopbackAddress().getHostAddress();
			name = "localhost";
		}
	}

	public static String getLocalHostAddress()
	{
		lookup();
		return address;
	}

	public static String getLocalHostName()
	{
		lookup();
		return name;
	}
}
