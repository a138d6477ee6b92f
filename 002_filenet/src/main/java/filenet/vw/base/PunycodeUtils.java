package filenet.vw.base;

import java.net.IDN;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts internationalized host names to their ASCII (Punycode) form.
 */
public class PunycodeUtils
{
	/** scheme://[userinfo@]host[:port][rest] */
	private static final Pattern URL_PATTERN = Pattern.compile("^([A-Za-z][A-Za-z0-9+.-]*://)([^/?#@]*@)?(\\[[^\\]]*\\]|[^/?#:]*)(.*)$", Pattern.DOTALL);

	/**
	 * The URL with its host name in ASCII form, e.g. "http://b\u00FCcher.example/x" gives
	 * "http://xn--bcher-kva.example/x". The rest of the URL is kept as it is.
	 *
	 * @return the converted URL; null for null, and the URL unchanged when it has no
	 *         scheme://host part or the host cannot be converted
	 */
	public static String toASCIIURL(String url)
	{
		if (url == null)
			return null;
		Matcher m = URL_PATTERN.matcher(url);
		if (!m.matches())
			return url;
		String host = m.group(3);
		// A bracketed host is an IPv6 literal, with nothing to convert.
		if (host.startsWith("["))
			return url;
		try
		{
			// IDN.toASCII throws IllegalArgumentException for a label it cannot convert, such as
			// one longer than 63 characters.
			host = IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
		}
		catch (IllegalArgumentException e)
		{
			return url;
		}
		return m.group(1) + (m.group(2) == null ? "" : m.group(2)) + host + m.group(4);
	}
}
