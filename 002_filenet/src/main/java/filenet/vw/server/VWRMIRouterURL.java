/*
 * Parses a router URL once, in the constructor, into immutable host, port and router name fields
 * that the getters return; malformed input throws MalformedURLException.
 */
package filenet.vw.server;

import java.net.MalformedURLException;

/**
 * A router URL of the form <code>[rmi:]//host[:port]/routerName</code>; getRouter gives the router
 * (connection point) name.
 */
public class VWRMIRouterURL
{
	private final String host;
	private final int port;
	private final String router;

	public VWRMIRouterURL(String url) throws MalformedURLException
	{
		if (url == null)
			throw new MalformedURLException("null router URL");
		String s = url.trim();
		// The scheme prefix is optional and matched without regard to case.
		if (s.toLowerCase().startsWith("rmi:"))
			s = s.substring(4);
		if (!s.startsWith("//"))
			throw new MalformedURLException("Not a router URL: " + url);
		s = s.substring(2);
		int slash = s.indexOf('/');
		// A trailing slash would leave an empty router name, so it is rejected.
		if (slash < 0 || slash == s.length() - 1)
			throw new MalformedURLException("No router name in " + url);
		String hostPort = s.substring(0, slash);
		router = s.substring(slash + 1);
		// The last colon splits host from port: "//pe:32776/CP" gives host "pe", port 32776 and
		// router "CP".
		int colon = hostPort.lastIndexOf(':');
		try
		{
			host = (colon < 0) ? hostPort : hostPort.substring(0, colon);
			// Without a colon the port is -1.
			port = (colon < 0) ? -1 : Integer.parseInt(hostPort.substring(colon + 1));
		}
		catch (NumberFormatException e)
		{
			throw new MalformedURLException("Bad port in " + url);
		}
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getRouter()
	{
		return router;
	}
}
