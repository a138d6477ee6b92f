package filenet.vw.server.rpc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Impersonation names: a user name wrapped as "II" followed by its URL-safe Base64 form, so that a
 * session inside the server application can pass on whom it acts for.
 */
public final class SecuredUtils
{
	private static final String PREFIX = "II";

	private SecuredUtils()
	{
	}

	public static String setImp(String userName)
	{
		// URL-safe Base64 without padding holds only letters, digits, '-' and '_'. A null user
		// name throws NullPointerException.
		return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(userName.getBytes(StandardCharsets.UTF_8));
	}

	public static String getImp(String imp) throws IOException
	{
		// Anything without the prefix is refused before decoding.
		if (imp == null || !imp.startsWith(PREFIX))
			throw new IOException("Not an impersonation name");
		try
		{
			// Malformed Base64 throws IllegalArgumentException, turned into IOException so callers
			// handle one failure type.
			return new String(Base64.getUrlDecoder().decode(imp.substring(PREFIX.length())), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Invalid impersonation name", e);
		}
	}
}
