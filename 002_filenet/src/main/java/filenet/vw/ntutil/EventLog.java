package filenet.vw.ntutil;

import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;

/**
 * Writes events to the Windows event log through the native library; where it is not loaded
 * the events go to the log of filenet.vw.ntutil instead.
 */
public class EventLog
{
	/** Event types of the Windows event log. */
	public static final int ERROR = 1, WARNING = 2, INFORMATION = 4;

	private static final Logger logger = Logger.getLogger("filenet.vw.ntutil");

	private native void nativeLogEvent(long eventId, String message, int eventType);

	/**
	 * @param eventId   the event (message) id
	 * @param message   the text
	 * @param eventType ERROR, WARNING or INFORMATION
	 */
	public void LogEvent(long eventId, String message, int eventType)
	{
		if (VWNTUTIL_DLL.initLibrary())
		{
			nativeLogEvent(eventId, message, eventType);
			return;
		}
		Level level = eventType == ERROR ? Level.SEVERE : eventType == WARNING ? Level.WARNING : Level.INFO;
		logger.log(level, "[" + eventId + "] " + message);
	}
}
