package filenet.vw.base;

import filenet.vw.base.logging.IPELoggingSubsystems;
import filenet.vw.base.logging.Logger;

/**
 * Debug output of the tools and screens. Everything goes to the toolkit logger, so the trace
 * settings of that subsystem decide what is written.
 */
public class VWDebug
{
	private static final Logger logger = Logger.getLogger(IPELoggingSubsystems.VW_TOOLKIT_UTILS);

	public static void logError(String msg)
	{
		logger.error(msg);
	}

	public static void logInfo(String msg)
	{
		logger.info(msg);
	}

	public static void logException(Exception e)
	{
		// The message is the exception's toString, class name and message; a null e gives "null".
		logger.error(String.valueOf(e), e);
	}

	/**
	 * @param msg text logged in front of the exception
	 */
	public static void logException(Exception e, String msg)
	{
		// A null msg shows as "null: " in front of the exception.
		logger.error(msg + ": " + e, e);
	}
}
