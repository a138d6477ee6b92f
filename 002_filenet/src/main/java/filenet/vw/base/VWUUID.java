package filenet.vw.base;

import java.util.UUID;

/**
 * Random unique ids for sessions and records.
 */
public class VWUUID
{
	/**
	 * A random (version 4) UUID; its toString is the usual 36-character form.
	 */
	public static UUID randomUUID()
	{
		// Each call draws a new random id; the ids carry no time order.
		return UUID.randomUUID();
	}
}
