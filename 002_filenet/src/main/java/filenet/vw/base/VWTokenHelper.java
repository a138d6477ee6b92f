package filenet.vw.base;

import filenet.vw.api.VWException;
import filenet.vw.base.util.Base64;

/**
 * A session token: the user name, password, content engine URI and connection point of a
 * session, so another session can log on with the same credentials. The token is
 * "PETK1:" followed by the Base64 form of each of the four fields, separated by ':' (an absent
 * field is empty). It is an encoding, not an encryption.
 */
public class VWTokenHelper
{
	private static final String PREFIX = "PETK1:";

	private final String m_name;
	private final String m_pw;
	private final String m_ceUri;
	private final String m_connectionPoint;

	private VWTokenHelper(String name, String pw, String ceUri, String connectionPoint)
	{
		m_name = name;
		m_pw = pw;
		m_ceUri = ceUri;
		m_connectionPoint = connectionPoint;
	}

	/**
	 * Makes a token.
	 */
	public static String GetToken(String name, String pw, String ceUri, String connectionPoint)
	{
		// Base64 output contains no ':', so the separators are unambiguous.
		return PREFIX + enc(name) + ":" + enc(pw) + ":" + enc(ceUri) + ":" + enc(connectionPoint);
	}

	/**
	 * Reads a token.
	 *
	 * @throws VWException when the text is not a token
	 */
	public static VWTokenHelper GetToken(String token)
	{
		if (token == null || !token.startsWith(PREFIX))
			throw new VWException("filenet.vw.base.VWTokenHelper.NotAToken", "The text is not a session token.");
		// Limit -1 keeps trailing empty fields, so "PETK1:x:::" still has 4 parts.
		String[] parts = token.substring(PREFIX.length()).split(":", -1);
		if (parts.length != 4)
			throw new VWException("filenet.vw.base.VWTokenHelper.NotAToken", "The text is not a session token.");
		try
		{
			return new VWTokenHelper(dec(parts[0]), dec(parts[1]), dec(parts[2]), dec(parts[3]));
		}
		catch (IllegalArgumentException e)
		{
			// An IllegalArgumentException from decoding a field is rethrown as VWException.
			throw new VWException(e);
		}
	}

	private static String enc(String s)
	{
		// An empty string encodes to an empty field, so it reads back as null, just like null.
		return (s == null) ? "" : Base64.encode(s.getBytes(StringUtils.CHARSET_UTF8));
	}

	private static String dec(String s)
	{
		return (s.length() == 0) ? null : new String(Base64.decode(s), StringUtils.CHARSET_UTF8);
	}

	public String getName()
	{
		return m_name;
	}

	public String getPw()
	{
		return m_pw;
	}

	public String getCEUri()
	{
		return m_ceUri;
	}

	public String getConnectionPoint()
	{
		return m_connectionPoint;
	}
}
