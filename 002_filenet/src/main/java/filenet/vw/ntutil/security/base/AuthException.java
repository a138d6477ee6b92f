package filenet.vw.ntutil.security.base;

/**
 * A step of an SSPI authentication handshake failed.
 */
public class AuthException extends Exception
{
	/**
	 * A fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;

	public AuthException(String message)
	{
		super(message);
	}
}
