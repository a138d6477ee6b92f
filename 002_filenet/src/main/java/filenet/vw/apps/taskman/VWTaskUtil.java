package filenet.vw.apps.taskman;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;

/**
 * Helpers of the task manager.
 */
public class VWTaskUtil
{
	/**
	 * A map of each string to itself, for look-ups by containsKey.
	 */
	public static HashMap createHashMap(String[] keys)
	{
		HashMap map = new HashMap();
		for (int i = 0; i < keys.length; i++)
			map.put(keys[i], keys[i]);
		return map;
	}

	/**
	 * Whether the host is this machine: a loopback address, an address of one of this machine's
	 * interfaces, or an address of the name this machine is known by (explicitLocalHost, may be
	 * null).
	 */
	public static boolean isLocalHost(String host, String explicitLocalHost) throws Exception
	{
		InetAddress[] addresses = InetAddress.getAllByName(host);
		for (int i = 0; i < addresses.length; i++)
		{
			InetAddress address = addresses[i];
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null)
				return true;
			if (explicitLocalHost != null && explicitLocalHost.trim().length() > 0)
			{
				InetAddress[] local = InetAddress.getAllByName(explicitLocalHost.trim());
				for (int j = 0; j < local.length; j++)
					if (local[j].equals(address))
						return true;
			}
		}
		return false;
	}
}
