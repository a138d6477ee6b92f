package filenet.vw.base;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * String helpers shared by the API, RPC and web service code.
 */
public class StringUtils
{
	/** UTF-8, the character set of every text the RPC layer reads and writes. */
	public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isEmpty(String s)
	{
		return (s == null) || (s.length() == 0);
	}

	/**
	 * Compares two strings where either may be null; null sorts before any string.
	 */
	public static int compare(String s1, String s2)
	{
		// The same reference, including both null, is equal.
		if (s1 == s2)
			return 0;
		if (s1 == null)
			return -1;
		if (s2 == null)
			return 1;
		return s1.compareTo(s2);
	}

	/**
	 * Splits a URL query ("a=1&b=x%20y") into its parameters, URL-decoded as UTF-8. A parameter
	 * without '=' gets the empty value; a later parameter of the same name replaces an earlier one.
	 *
	 * @param query the query, without the leading '?'; null gives no parameters
	 */
	public static Properties parseQueryString(String query)
	{
		Properties props = new Properties();
		if (query == null)
			return props;
		// An empty pair such as the one in "a=1&&b" is skipped. Example: "a=1&b" gives a="1" and
		// b="".
		for (String pair : query.split("&"))
		{
			if (pair.length() == 0)
				continue;
			// Only the first '=' splits, so "x=a=b" gives x="a=b".
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			// The name is decoded too, so "a%20b=1" gives the key "a b".
			props.setProperty(decode(name), decode(value));
		}
		return props;
	}

	private static String decode(String s)
	{
		try
		{
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(s, CHARSET_UTF8.name());
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			// a malformed escape is kept as written
			return s;
		}
	}
}
