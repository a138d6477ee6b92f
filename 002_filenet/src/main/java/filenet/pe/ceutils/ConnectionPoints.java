package filenet.pe.ceutils;

import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWException;
import filenet.vw.server.Configuration;
import filenet.vw.server.VWBootstrapURL;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Resolves connection points from bootstrap URIs. A bootstrap URI is a CE URI followed by '#' and
 * the connection point name (<code>http://host:port/wsi/CEWS#CP1</code>); a CE URI alone
 * means the CE without a process server, and a connection point name alone is taken with the
 * configured CE URI (system property filenet.pe.bootstrap.ceuri). The process server of a
 * connection point is found at the address set in the system property
 * <code>filenet.pe.connectionpoint.NAME.url</code> (a URL, e.g. one ending in /IOR/ for a
 * stand-alone server), else on the host of the CE URI. The CE holds the connection point
 * records: while a user is logged on to the CE on this thread (UserContext), a name it has no
 * record of is refused and the region number is taken from the record; without one, the process
 * server checks the name at logon.
 */
public class ConnectionPoints
{
	private ConnectionPoints()
	{
	}

	public static String getDefaultCEURI()
	{
		return Configuration.GetCEURI(null, null);
	}

	private static boolean hasScheme(String s)
	{
		// The "://" must come after at least one character, and "local:" matches in any case.
		// "CP1" has neither, so it is taken as a bare connection point name.
		return s.indexOf("://") > 0 || s.regionMatches(true, 0, "local:", 0, 6);
	}

	/**
	 * The CE URI of a bootstrap URI.
	 */
	public static String GetCEURI(String bootstrapURI)
	{
		// Null, or a name with no scheme, falls back to the configured CE URI, which may itself be
		// null.
		if (bootstrapURI == null)
			return getDefaultCEURI();
		String s = bootstrapURI.trim();
		if (!hasScheme(s))
			return getDefaultCEURI();
		int hash = s.lastIndexOf('#');
		return (hash < 0) ? s : s.substring(0, hash);
	}

	/**
	 * The connection point a bootstrap URI names.
	 */
	public static ConnectionPoint GetConnectionPointFromBootstrapURI(String bootstrapURI) throws MalformedURLException
	{
		if (bootstrapURI == null || bootstrapURI.trim().length() == 0)
			throw new MalformedURLException("No bootstrap URI");
		String s = bootstrapURI.trim();
		String name = null;
		if (!hasScheme(s))
			name = s;
		else
		{
			int hash = s.lastIndexOf('#');
			// A trailing '#' with nothing after it leaves the name null, which makes the point
			// CE-only.
			if (hash >= 0 && hash < s.length() - 1)
				name = s.substring(hash + 1).trim();
		}
		String ceuri = GetCEURI(s);
		if (ceuri == null)
			throw new MalformedURLException("No CE URI for connection point " + name);
		// local: URIs are not checked as URLs. For the others, a parse failure comes out as
		// MalformedURLException, like the one toURL throws itself.
		if (!ceuri.regionMatches(true, 0, "local:", 0, 6))
		{
			try
			{
				new URI(ceuri).toURL();
			}
			catch (URISyntaxException | IllegalArgumentException e)
			{
				throw new MalformedURLException(ceuri + ": " + e.getMessage());
			}
		}
		// For example filenet.pe.connectionpoint.CP1.url; unset or blank falls back to the CE URI.
		String dnsName = (name == null) ? null : System.getProperty("filenet.pe.connectionpoint." + name + ".url");
		if (dnsName == null || dnsName.trim().length() == 0)
			dnsName = ceuri;
		ConnectionPoint cp = new ConnectionPoint(name, ceuri, dnsName.trim(), VWBootstrapURL.getTenantIdFromAURI(ceuri));
		// The region is looked up only while a CE user is logged on to this thread; otherwise it
		// stays -1 and the process server checks the name at logon.
		if (name != null && UserContext.getAmbientSubject() != null)
			cp.IsolatedRegionNumber = regionOf(name, ceuri);
		return cp;
	}

	/** The region number of the CE's record of the connection point. */
	private static int regionOf(String name, String ceuri)
	{
		for (PEConnectionPoint record : Factory.Domain.fetchInstance(Factory.Connection.getConnection(ceuri), null, null).get_PEConnectionPoints())
		{
			// The name is matched ignoring case, and the first record that matches is taken.
			if (record.get_Name().equalsIgnoreCase(name))
				return record.get_IsolatedRegion().get_IsolatedRegionNumber().intValue();
		}
		// An unknown name is refused instead of being left at -1.
		throw new VWException("pe.ceutils.unknownConnectionPoint", "The CE at {0} has no connection point {1}.", ceuri, name);
	}
}
