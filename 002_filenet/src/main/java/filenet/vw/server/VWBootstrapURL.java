package filenet.vw.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the parts of a bootstrap URI (a CE URI, optionally followed by "#" and a connection
 * point name) that the process client needs.
 */
public class VWBootstrapURL
{
	/**
	 * The tenant id that a URI carries in its query as <code>tenantId=...</code>, or null.
	 */
	public static String getTenantIdFromAURI(String uri)
	{
		if (uri == null)
			return null;
		int q = uri.indexOf('?');
		if (q < 0)
			return null;
		// The query ends at '#', where the connection point name begins.
		int end = uri.indexOf('#', q);
		String query = (end < 0) ? uri.substring(q + 1) : uri.substring(q + 1, end);
		for (String pair : query.split("&"))
		{
			// eq > 0 skips pairs with no '=' and pairs with an empty key.
			int eq = pair.indexOf('=');
			// The key is matched ignoring case, and the first tenantId pair wins.
			if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase("tenantId"))
			{
				// The value is URL-decoded, so tenantId=a%20b gives "a b". An empty value gives
				// null.
				String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim();
				return v.length() == 0 ? null : v;
			}
		}
		return null;
	}
}
