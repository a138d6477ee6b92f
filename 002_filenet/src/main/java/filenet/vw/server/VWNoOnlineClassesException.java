package filenet.vw.server;

/**
 * The server's configuration has no queues or rosters online, so no work can be done.
 */
public class VWNoOnlineClassesException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. The message is fixed.
	 */
	public VWNoOnlineClassesException()
	{
		super("The server configuration has no queues or rosters online.");
	}
}
