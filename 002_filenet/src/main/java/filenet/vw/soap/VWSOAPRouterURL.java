package filenet.vw.soap;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The URL of a SOAP router session: the router servlet's URL, then after '?' the router
 * (connection point) name and, separated by ';', <code>name=value</code> items such as the HTTP
 * session id (JSESSIONID) and the tenant id (tenantId), e.g.
 * <code>http://host:9080/app/vwsoaprouter?CP1; JSESSIONID=abc; tenantId=t1</code>.
 */
public class VWSOAPRouterURL
{
	private final String serverURL;
	private final String routerName;
	private final String jsessionId;
	private final String tenantId;

	public VWSOAPRouterURL(String url) throws MalformedURLException
	{
		if (url == null)
			throw new MalformedURLException("null router URL");
		// Only the first '?' splits; everything after it is read as ';'-separated items.
		int q = url.indexOf('?');
		serverURL = (q < 0) ? url.trim() : url.substring(0, q).trim();
		// The URL is built only to validate the servlet part; a bad one throws
		// MalformedURLException.
		new URL(serverURL);
		String router = null;
		String session = null;
		String tenant = null;
		if (q >= 0)
		{
			String[] items = url.substring(q + 1).split(";");
			for (int i = 0; i < items.length; i++)
			{
				String item = items[i].trim();
				int eq = item.indexOf('=');
				// Only the first item is the router name, and only when it has no '=';
				// "?JSESSIONID=x;CP1" has no router name and fails.
				if (i == 0 && eq < 0)
					router = item;
				else if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase("JSESSIONID"))
					session = item.substring(eq + 1).trim();
				else if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase("tenantId"))
					tenant = item.substring(eq + 1).trim();
			}
		}
		if (router == null || router.length() == 0)
			throw new MalformedURLException("No router name in " + url);
		routerName = router;
		// An empty value becomes null, so toString leaves that item out.
		jsessionId = (session == null || session.length() == 0) ? null : session;
		tenantId = (tenant == null || tenant.length() == 0) ? null : tenant;
	}

	/**
	 * The router URL of the given parts; a null session or tenant id is left out.
	 */
	public static String getSOAPUrl(String servletURL, String routerName, String jsessionId, String tenantId)
	{
		StringBuilder b = new StringBuilder(servletURL).append('?').append(routerName);
		if (jsessionId != null)
			b.append("; JSESSIONID=").append(jsessionId);
		if (tenantId != null)
			b.append("; tenantId=").append(tenantId);
		return b.toString();
	}

	public String getServerURL()
	{
		return serverURL;
	}

	public String getRouterName()
	{
		return routerName;
	}

	public String getJSESSIONID()
	{
		return jsessionId;
	}

	public String getTenantId()
	{
		return tenantId;
	}

	@Override
	public String toString()
	{
		return getSOAPUrl(serverURL, routerName, jsessionId, tenantId);
	}
}
