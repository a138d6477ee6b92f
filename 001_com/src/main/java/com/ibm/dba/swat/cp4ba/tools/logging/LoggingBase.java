/*
 * Implements ILog with two level tables parsed from one debug string, plus an in-memory list of
 * LogEvent records. setDebugString fills debug, which maps a class name, a "package.*" pattern or
 * "*" to a level, and userDebug, which maps a user name to a level. The isLoggable overloads look
 * up a class by exact name, or else walk up its package wildcards to "*", and then compare the
 * numeric level fields. Each log call stores an event and traces it through SysOut without
 * checking any level. Events can be merged in from other logs and rendered as one string, one
 * event per line.
 */
package com.ibm.dba.swat.cp4ba.tools.logging;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LoggingBase implements ILog
{
	protected String debugString = "";
	/**
	 * A TreeMap, so get(null) throws and a null class name cannot be looked up.
	 */
	protected Map<String, LogLevel> debug = new TreeMap<String, LogLevel>();
	/**
	 * Keys are user names with the "usr:" prefix removed. When this map is not empty, it gates
	 * every per-user check.
	 */
	protected Map<String, LogLevel> userDebug = new HashMap<String, LogLevel>();
	/**
	 * Grows with each log call and is never trimmed in this class.
	 */
	protected List<LogEvent> logEvents = new ArrayList<LogEvent>();
	
	protected class LogEvent
	{
		/**
		 * The timestamp is taken when the event is constructed, not when it is printed.
		 */
		public Date timeStamp = new Date();
		public String className;
		public String methodName;
		public LogLevel level;
		public String message;
		public long duration;
		
		public LogEvent(String className, String methodName, LogLevel level, String message)
		{
			this.className = className;
			this.methodName = methodName;
			this.level = level;
			this.message = message;
			// -1 marks "no duration", and toString checks for exactly this value.
			this.duration = -1L;
		}
		public LogEvent(String className, String methodName, LogLevel level, long duration, String message)
		{
			this.className = className;
			this.methodName = methodName;
			this.level = level;
			this.message = message;
			this.duration = duration;
		}
		@Override
		public String toString()
		{
			// Renders as "<date time> Cls.method - LEVEL - message", followed by " - Duration:
			// ..." when a duration was given. The ".method" part is dropped when methodName is
			// null.
			return DateUtil.convertGeneralDateTime(this.timeStamp) + " " + this.className + (this.methodName != null ? ("." + this.methodName) : "") + " - " + this.level + " - " + this.message + (this.duration != -1 ? (" - Duration: " + DateUtil.convertMillisToString(this.duration)): "");
		}
	}
	
	public String getDebugString()
	{
		return this.debugString;
	}
	
	/**
	 * Replaces the previous configuration rather than merging with it. Entries are separated by
	 * ';' and each is key=level. For example, "a.B=FINE;a.c.*=INFO;usr:u1=DEBUG" gives debug
	 * {a.B=FINE, a.c.*=INFO} and userDebug {u1=DEBUG}.
	 */
	public void setDebugString(String label, String debugString)
	{
		// Both tables are cleared first so entries from an earlier string cannot survive.
		this.userDebug.clear();
		this.debug.clear();
		this.debugString = debugString;

		SysOut.trace((label != null ? label : "Debug-String:") + " '" + debugString + "'");
		
		// A null string yields no entries, so both tables stay empty.
		String[] parts = debugString != null ? debugString.split(";") : new String[0];
		for (String part: parts)
		{
			String[] level2Split = part.split("=");
			// An entry without exactly one '=' is skipped with a console note. "a=b=c" splits into
			// three parts, and an empty segment between two ';' splits into one.
			if (level2Split.length != 2)
			{
				System.out.println("Ignoring debug entry '" + level2Split[0] + "'");
			}
			else
			{
				if (level2Split[0].startsWith("usr:"))
				{
					this.userDebug.put(level2Split[0].substring(4), LogLevel.parse(level2Split[1]));
				}
				else
				{
					this.debug.put(level2Split[0], LogLevel.parse(level2Split[1]));
				}
			}
		}
	}
	
	/**
	 * Copies events only from another LoggingBase and silently ignores any other ILog, while
	 * addLogEvents works through the interface.
	 */
	public void setPrevious(ILog log)
	{
		if (log instanceof LoggingBase)
		{
			this.logEvents.addAll(((LoggingBase)log).logEvents);
		}
	}
	
	public boolean isDebugLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.DEBUG);
	}
	
	public boolean isFinestLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.FINEST);
	}	
	
	public boolean isFinerLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.FINER);
	}	
	
	public boolean isFineLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.FINE);
	}	
	
	public boolean isInfoLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.INFO);
	}	
	
	public boolean isWarningLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.WARNING);
	}	
	
	public boolean isSevereLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.SEVERE);
	}	
	
	/**
	 * Explicit checks pass onlyExplicitClass = true, so a class with no exact entry counts as NONE
	 * and wildcards are not consulted.
	 */
	public boolean isExplicitDebugLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.DEBUG, true);
	}
	
	public boolean isExplicitFinestLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.FINEST, true);
	}	
	
	public boolean isExplicitFinerLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.FINER, true);
	}	
	
	public boolean isExplicitFineLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.FINE, true);
	}	
	
	public boolean isExplicitInfoLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.INFO, true);
	}	
	
	public boolean isExplicitWarningLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.WARNING, true);
	}	
	
	public boolean isExplicitSevereLoggable(String clazz)
	{
		return isLoggable(clazz, LogLevel.SEVERE, true);
	}
	
	public boolean isDebugLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.DEBUG, user);
	}
	
	public boolean isFinestLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.FINEST, user);
	}	
	
	public boolean isFinerLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.FINER, user);
	}	
	
	public boolean isFineLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.FINE, user);
	}	
	
	public boolean isInfoLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.INFO, user);
	}	
	
	public boolean isWarningLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.WARNING, user);
	}	
	
	public boolean isSevereLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.SEVERE, user);
	}	
	
	public boolean isExplicitLoggable(String clazz, LogLevel level)
	{
		return isLoggable(clazz, level, true);
	}
	
	public boolean isExplicitDebugLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.DEBUG, user);
	}
	
	public boolean isExplicitFinestLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.FINEST, user);
	}	
	
	public boolean isExplicitFinerLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.FINER, user);
	}	
	
	public boolean isExplicitFineLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.FINE, user);
	}	
	
	public boolean isExplicitInfoLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.INFO, user);
	}	
	
	public boolean isExplicitWarningLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.WARNING, user);
	}	
	
	public boolean isExplicitSevereLoggable(String clazz, String user)
	{
		return isLoggable(clazz, LogLevel.SEVERE, user);
	}	
	
	public boolean isLoggable(String clazz, LogLevel level)
	{
		return isLoggable(clazz, level, false);
	}
	
	/**
	 * An exact entry for clazz always wins. Otherwise explicit mode uses NONE and normal mode
	 * walks the package wildcards. The level is enabled when the configured level number is at
	 * least the requested one. For example, with only "a.c.*=INFO", the class "a.c.D" resolves to
	 * INFO, and the result is INFO.level >= requested.level.
	 */
	private boolean isLoggable(String clazz, LogLevel level, boolean onlyExplicitClass)
	{
		LogLevel actualLevel = this.debug.get(clazz);
		if (actualLevel == null)
		{
			if (onlyExplicitClass)
			{
				actualLevel = LogLevel.NONE;
			}
			else
			{
				actualLevel = isLoggableInternal(clazz);
			}
		}
		
		if (actualLevel.level >= level.level)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isLoggable(String clazz, LogLevel level, String user)
	{
		return isLoggable(clazz, level, user, false);
	}
	
	private boolean isLoggable(String clazz, LogLevel level, String user, boolean onlyExplicitClass)
	{
		// With no user entries the user argument is ignored and only the class check below
		// applies.
		if (! this.userDebug.isEmpty())
		{
			LogLevel userLogLevel = this.userDebug.get(user);
			if (userLogLevel == null)
			{
				// A user not listed is refused every level numbered above NONE, and this returns
				// before the class check runs.
				if (level.level <= LogLevel.NONE.level)
				{
					return true;
				}

				return false;
			}
			else
			{
				// A listed user is refused levels above their own; otherwise the class check below
				// still has to pass.
				if (level.level > userLogLevel.level)
				{
					return false;
				}
			}
		}
		
		LogLevel actualLevel = this.debug.get(clazz);
		if (actualLevel == null)
		{
			actualLevel = isLoggableInternal(clazz);
		}
		
		if (actualLevel.level >= level.level)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Walks up one package at a time. For "a.b.C" it tries "a.b.*", then "a.*", then "*" once no
	 * dot is left, and finally NONE. The name itself is never matched here, because the exact
	 * lookup was done by the caller.
	 */
	private LogLevel isLoggableInternal(String clazz)
	{
		int index = clazz.lastIndexOf(".");
		if (index == -1)
		{
			LogLevel level = this.debug.get("*");
			if (level != null)
			{
				return level;
			}

			return LogLevel.NONE;
		}

		clazz = clazz.substring(0, index);

		LogLevel level = this.debug.get(clazz + ".*");
		if (level != null)
		{
			return level;
		}

		return isLoggableInternal(clazz);
	}
	

	@Override
	public void addLogEvents(ILog debug)
	{
		// Events are appended in the other log's order; the other log keeps its own list, so the
		// events then exist in both.
		this.logEvents.addAll(debug.getLogEvents());
	}
	
	@Override
	public boolean isLogEmpty()
	{
		if (this.logEvents == null || this.logEvents.isEmpty())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public String getLogMessageString()
	{
		return getLogMessageString(true);
	}
	
	@Override	
	public String getLogMessageString(boolean suppressHeaderLine)
	{
		StringBuilder sb = new StringBuilder();
		// An empty log renders as an empty string, with no header even when one is requested.
		if (this.logEvents != null && ! this.logEvents.isEmpty())
		{
			if (!suppressHeaderLine)
			{
				sb.append("\n\nDebug Messages:\n");
			}
			
			for (LogEvent event: this.logEvents)
			{
				sb.append(event).append("\n");
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public void log(LogLevel level, String className, String operationName, String message)
	{
		// No level is checked here: each event is stored and traced.
		LogEvent logEvent = new LogEvent(className, operationName, level, message);
		this.logEvents.add(logEvent);
		SysOut.trace(logEvent);
	}
	@Override
	public void log(LogLevel level, String className, String operationName, long duration, String message)
	{
		LogEvent logEvent = new LogEvent(className, operationName, level, duration, message);
		this.logEvents.add(logEvent);
		SysOut.trace(logEvent);
	}
	@Override
	public void logPerformance(String className, String operationName, String message)
	{
		log(LogLevel.PERFORMANCE, className, operationName, message);
	}
	@Override
	public void logPerformance(String className, String operationName, long duration, String message)
	{
		log(LogLevel.PERFORMANCE, className, operationName, duration, message);
	}
	@Override
	public void logSevere(String className, String operationName, String message)
	{
		log(LogLevel.SEVERE, className, operationName, message);
	}
	@Override
	public void logSevere(String className, String operationName, long duration, String message)
	{
		log(LogLevel.SEVERE, className, operationName, duration, message);
	}
	@Override
	public void logWarning(String className, String operationName, String message)
	{
		log(LogLevel.WARNING, className, operationName, message);
	}
	@Override
	public void logWarning(String className, String operationName, long duration, String message)
	{
		log(LogLevel.WARNING, className, operationName, duration, message);
	}
	@Override
	public void logInfo(String className, String operationName, String message)
	{
		log(LogLevel.INFO, className, operationName, message);
	}
	@Override
	public void logInfo(String className, String operationName, long duration, String message)
	{
		log(LogLevel.INFO, className, operationName, duration, message);
	}
	@Override
	public void logFine(String className, String operationName, String message)
	{
		log(LogLevel.FINE, className, operationName, message);
	}
	@Override
	public void logFine(String className, String operationName, long duration, String message)
	{
		log(LogLevel.FINE, className, operationName, duration, message);
	}
	@Override
	public void logFiner(String className, String operationName, String message)
	{
		log(LogLevel.FINER, className, operationName, message);
	}
	@Override
	public void logFiner(String className, String operationName, long duration, String message)
	{
		log(LogLevel.FINER, className, operationName, duration, message);
	}
	@Override
	public void logFinest(String className, String operationName, String message)
	{
		log(LogLevel.FINEST, className, operationName, message);
	}
	@Override
	public void logFinest(String className, String operationName, long duration, String message)
	{
		log(LogLevel.FINEST, className, operationName, duration, message);
	}
	@Override
	public void logDebug(String className, String operationName, String message)
	{
		log(LogLevel.DEBUG, className, operationName, message);
	}
	@Override
	public void logDebug(String className, String operationName, long duration, String message)
	{
		log(LogLevel.DEBUG, className, operationName, duration, message);
	}
	@Override
	public List<LogEvent> getLogEvents()
	{
		// Returns the live list, so a caller who changes it changes this log's events.
		return this.logEvents;
	}
}
