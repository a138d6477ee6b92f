package filenet.vw.idm.panagon.api;

/**
 * The logon of a library session is no longer valid.
 */
public class VWIDMStaleLogonException extends Exception
{
	/**
	 * Keep this value; changing it makes instances serialized with the old value unreadable.
	 */
	static final private long serialVersionUID = 7440L;

	public VWIDMStaleLogonException()
	{
		super("The library logon is no longer valid.");
	}
}
