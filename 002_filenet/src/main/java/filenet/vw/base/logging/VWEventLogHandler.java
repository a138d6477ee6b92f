/*
 * Writes log records to the Win32 event log through an EventLog class found by reflection at class
 * load, and does nothing when that class is missing or the platform is not Windows. The
 * constructor opens the log under a service name from a system property (default VWServices) and
 * sets the handler level from another property, with INFO as the default. publish formats the
 * module name and message, then writes only INFO, WARNING and SEVERE records, mapping each to an
 * event type.
 */
package filenet.vw.base.logging;

import filenet.vw.base.VWString;
import filenet.vw.sysutils.OperatingSystem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class VWEventLogHandler extends Handler
{
	// Win32 types of log messages
	private static final int EVENTLOG_SUCCESS			= 0x0000;
	private static final int EVENTLOG_ERROR_TYPE		= 0x0001;
	private static final int EVENTLOG_WARNING_TYPE		= 0x0002;
	private static final int EVENTLOG_INFORMATION_TYPE	= 0x0004;
	private static final int EVENTLOG_AUDIT_SUCCESS		= 0x0008;
	private static final int EVENTLOG_AUDIT_FAILURE		= 0x0010;

	private static final long VWELMSG_GENERIC = 0x60000001;	// this is the VW generic "success" message...
	private static final long VWELMSG_ERROR = 0xE0000002;	// 0xE0000002 is the 'generic' VW error message...
	private static final long VWELMSG_WIN32_ERROR = 0xE0020001;

	private static Class eventLogClass = null;
	private static Method eventLogLogEventMethod = null;
	private static Constructor eventLogCtorString = null;

	static
	{
		// look up the optional EventLog class reflectively; on failure the fields stay null
		try
		{
			eventLogClass = Class.forName("filenet.vw.ntutil.EventLog");
			eventLogCtorString = eventLogClass.getConstructor(new Class[] { String.class });
			eventLogLogEventMethod = eventLogClass.getMethod("logEvent", new Class[] { long.class, String.class, int.class });
		}
		catch(Throwable e) { }
	}

	public static void installGlobalHandler(String moduleName)
	{ Logger.addGlobalHandler(new VWEventLogHandler(moduleName)); }

	/**
	 * Stays null when EventLog is unavailable or its construction fails, which makes publish a
	 * no-op.
	 */
	private Object m_log = null;
	private String m_moduleName = null;
	private VWString m_msgString = null;

	public VWEventLogHandler(String moduleName)
	{
		m_moduleName = moduleName;
		// The pattern puts the module name in {0} and the record message in {1}.
		m_msgString = new VWString("filenet.vw.base.logging.VWEventLogHandler","Source: {0}\n\n{1}");

		// Without the class or method, the handler keeps the base level and writes nothing.
		if ((eventLogClass == null) || (eventLogLogEventMethod == null))
			return;

		try
		{
			//init log module
			String serviceName = System.getProperty("filenet.vw.base.logging.ServiceName", "VWServices");
			m_log = eventLogCtorString.newInstance(new Object[] { serviceName });

			// Level.parse accepts a name or an int; a value it rejects is caught below, leaving
			// the base level in place.
			String sLevel = System.getProperty("filenet.pe.eventlog.level");
			java.util.logging.Level l = java.util.logging.Level.INFO;
			if (sLevel != null)
				l = java.util.logging.Level.parse(sLevel);
			setLevel(l);
		}
		catch(Throwable  e) { }
	}

	public void publish(LogRecord record)
	{
		if (!OperatingSystem.isWindows())
			return;

		if (m_log != null)
		{
			try
			{
				String msg = m_msgString.toString(m_moduleName, record.getMessage());
				int level = record.getLevel().intValue();
				// Levels must match exactly, so FINE or any value between the standard levels is
				// not written; all three use the same message id and differ only in event type.
				if (level == java.util.logging.Level.INFO.intValue())
					eventLogLogEventMethod.invoke(m_log, new Object[] {  new Long(VWELMSG_GENERIC), msg,  new Integer(EVENTLOG_INFORMATION_TYPE) }); // this is the VW generic "success" message...
				else if (level == java.util.logging.Level.WARNING.intValue())
					eventLogLogEventMethod.invoke(m_log, new Object[] {  new Long(VWELMSG_GENERIC), msg,  new Integer(EVENTLOG_WARNING_TYPE) });
				else if (level == java.util.logging.Level.SEVERE.intValue())
					eventLogLogEventMethod.invoke(m_log, new Object[] {  new Long(VWELMSG_GENERIC), msg,  new Integer(EVENTLOG_ERROR_TYPE) });
			}
			catch(Exception e)  { }
			catch(Throwable e)
			{ m_log = null; }
		}
	}

	public void close() { flush(); }
	public void flush() { }

	/**
	 * Accepts this package's Level and converts it to the java.util.logging level.
	 */
	public void setLevel(Level level) { setLevel(level.asJUL()); }
}
