package filenet.vw.idm.panagon.api;

import filenet.vw.ntutil.EventLog;

import java.io.PrintStream;

/**
 * Trace and event log of the library service. Messages with a trace level are printed when that
 * bit is set in the mask of the system property filenet.vw.idm.debug (e.g. 256 for the COM calls,
 * 2048 for the reference counts); messages without a level when any bit is set.
 */
public class VWIDMDebug
{
	/** Event codes of eventLog: information and error. */
	public static final int EVENT_INFO = 1, EVENT_ERROR = 2;

	/**
	 * Read once when the class loads; setMask replaces it later.
	 */
	private static int s_mask = Integer.getInteger("filenet.vw.idm.debug", 0).intValue();
	private static PrintStream s_out = System.out;
	private static EventLog s_eventLog = null;

	public static void setMask(int mask)
	{
		s_mask = mask;
	}

	public static boolean isOn(int level)
	{
		return (s_mask & level) != 0;
	}

	public static void println(String message)
	{
		// Messages without a level print when any bit of the mask is set.
		if (s_mask != 0)
			s_out.println("VWIDM: " + message);
	}

	public static void println(int level, String message)
	{
		// A level with several bits prints when any of them is set.
		if (isOn(level))
			s_out.println("VWIDM(" + level + "): " + message);
	}

	public static void printStackTrace(String where, Exception e)
	{
		if (s_mask != 0)
		{
			s_out.println("VWIDM: " + where + ": " + e);
			e.printStackTrace(s_out);
		}
	}

	/** Writes to the event log of the service (EVENT_INFO or EVENT_ERROR) and the trace. */
	public static synchronized void eventLog(int code, String message)
	{
		println(message);
		// Created on first use; the method is synchronized so only one EventLog is ever made.
		if (s_eventLog == null)
			s_eventLog = new EventLog("VWIDM");
		// Any code other than EVENT_ERROR is logged as information.
		s_eventLog.LogEvent(code, message, code == EVENT_ERROR ? EventLog.ERROR : EventLog.INFORMATION);
	}
}
