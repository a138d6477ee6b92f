package filenet.vw.ntutil;

/**
 * Writes events of a source (a service name) to the Windows event log through the native
 * library. Where it is not loaded the events go to the NT utilities' trace instead (see trace).
 */
public class EventLog
{
	/** Event types of the Windows event log. */
	public static final int ERROR = 1, WARNING = 2, INFORMATION = 4;

	private final String m_source;

	private static native void nativeLogEvent(String source, long eventId, String message, int eventType);

	public EventLog()
	{
		// Events logged through this constructor appear under the source VWServices.
		this("VWServices");
	}

	public EventLog(String source)
	{
		m_source = source;
	}

	/**
	 * @param eventId   the event (message) id
	 * @param message   the text
	 * @param eventType ERROR, WARNING or INFORMATION
	 */
	public void logEvent(long eventId, String message, int eventType)
	{
		// The library is loaded at most once per process. Without it the event goes to trace,
		// which prints only when filenet.vw.ntutil.trace is true.
		if (VWNTUTIL_DLL.initLibrary())
			nativeLogEvent(m_source, eventId, message, eventType);
		else
			trace.println("EventLog " + m_source + " [" + (eventType == ERROR ? "error" : eventType == WARNING ? "warning" : "information")
				+ " " + Long.toHexString(eventId) + "] " + message);
	}

	/** Same as logEvent. */
	public void LogEvent(long eventId, String message, int eventType)
	{
		logEvent(eventId, message, eventType);
	}
}
