/*
 * Supplies the shared base for posting serialized RPC objects to a URL, plus static helpers that
 * turn header values into Base64 of their UTF-8 bytes and decode them back. Subclasses implement
 * postObjects, and setRequestProperty gathers request properties in a headers map created on first
 * use.
 */
package filenet.vw.server.rpc;

import filenet.vw.base.util.Base64;

import java.io.ObjectInputFilter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePostURL
{
	/** The classes a serialized RPC call or answer may hold when it is read back. */
	public static final ObjectInputFilter RPC_CLASSES = ObjectInputFilter.Config.createFilter("filenet.**;java.**;com.fentanix.**;!*");

	public static BasePostURL getPostURL(String sURL, String userID)
	{
		// Always yields a new PostURLDefault, whatever the URL.
		return new PostURLDefault(sURL, userID);
	}
	
	protected BasePostURL()
	{};
	
	protected HashMap<String, String> headers = null;
	public void setRequestProperty(String key, String value)
	{
		if (headers == null)
			headers = new HashMap<String, String>();
		headers.put(key, value);
	}

	public abstract Object postObjects(String sURL, Object [] dataList, int mode,
										   int timeoutMillis, int protocolVersion,
										   String userID, int expiration, Map<String, String> b64Headers);
	
	public static void put(Map<String, String> m, String key, String value)
	{
		// A null map, or a null or blank value, adds nothing; the value is trimmed before
		// encoding, so " x " and "x" give the same entry.
		if (m != null && value != null && value.trim().length() > 0)
		{
			try
			{
				m.put(key, Base64.encode(value.trim().getBytes("UTF-8")));
			} catch (UnsupportedEncodingException ueex)
			{
				// ignore, UTF-8 is always valid.
				ueex.printStackTrace();
			};
		}
	}
	
	public static String d64Value(String s64)
	{
		if (s64 == null || s64.trim().length() == 0)
		{
			// Null or blank input is returned as it came; nonblank input is decoded without being
			// trimmed.
			return s64;
		} else
		{
			try
			{
				return new String(Base64.decode(s64), "UTF-8");
			} catch (UnsupportedEncodingException ueex)
			{
				// ignore, UTF-8 is always valid.
				ueex.printStackTrace();
				return s64;
			}
		}
	}

	public static Map<String, String> getTenantIdMap(String tenantId)
	{
		Map<String, String> b64Headers = null;
		if (tenantId != null)
		{
			b64Headers = new HashMap<String, String>(1);
			// A blank tenant id leaves this map empty, because put skips blank values, while a
			// null id gives a null map.
			put(b64Headers, "X-FNP8PE-TID", tenantId);
		};
		return b64Headers;
	}
}
