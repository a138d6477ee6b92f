/*
 * Contract for a logger that decides whether a class, and optionally a user, may log at a given
 * level, records log events, and renders or merges those events. The query methods come in three
 * families: plain checks, Explicit checks, and per-user overloads. The level-named ones are
 * shortcuts for isLoggable with a fixed LogLevel. Each log method has a twin that also takes a
 * duration, which LoggingBase formats as milliseconds. getLogEvents exposes LoggingBase.LogEvent,
 * so the contract depends on that implementation class.
 */
package com.ibm.dba.swat.cp4ba.tools.logging;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;

import java.util.List;

public interface ILog
{
	/**
	 * Returns the configuration string the level tables were parsed from.
	 */
	public abstract String getDebugString();
	/**
	 * clazz is matched as a dotted class name. In LoggingBase an exact entry wins, then package
	 * wildcard entries.
	 */
	public abstract boolean isLoggable(String clazz, LogLevel level);
	public abstract boolean isDebugLoggable(String clazz);
	public abstract boolean isFinestLoggable(String clazz);
	public abstract boolean isFinerLoggable(String clazz);
	public abstract boolean isFineLoggable(String clazz);
	public abstract boolean isInfoLoggable(String clazz);
	public abstract boolean isWarningLoggable(String clazz);
	public abstract boolean isSevereLoggable(String clazz);
	/**
	 * Explicit checks in LoggingBase look only for an entry with exactly this class name; the
	 * single-argument forms skip wildcard fallbacks.
	 */
	public abstract boolean isExplicitDebugLoggable(String clazz);
	public abstract boolean isExplicitFinestLoggable(String clazz);
	public abstract boolean isExplicitFinerLoggable(String clazz);
	public abstract boolean isExplicitFineLoggable(String clazz);
	public abstract boolean isExplicitInfoLoggable(String clazz);
	public abstract boolean isExplicitWarningLoggable(String clazz);
	public abstract boolean isExplicitSevereLoggable(String clazz);
	/**
	 * The user overloads add a per-user gate in front of the class check.
	 */
	public abstract boolean isLoggable(String clazz, LogLevel level, String user);
	public abstract boolean isDebugLoggable(String clazz, String user);
	public abstract boolean isFinestLoggable(String clazz, String user);
	public abstract boolean isFinerLoggable(String clazz, String user);
	public abstract boolean isFineLoggable(String clazz, String user);
	public abstract boolean isInfoLoggable(String clazz, String user);
	public abstract boolean isWarningLoggable(String clazz, String user);
	public abstract boolean isSevereLoggable(String clazz, String user);
	public abstract boolean isExplicitLoggable(String clazz, LogLevel level);
	public abstract boolean isExplicitDebugLoggable(String clazz, String user);
	public abstract boolean isExplicitFinestLoggable(String clazz, String user);
	public abstract boolean isExplicitFinerLoggable(String clazz, String user);
	public abstract boolean isExplicitFineLoggable(String clazz, String user);
	public abstract boolean isExplicitInfoLoggable(String clazz, String user);
	public abstract boolean isExplicitWarningLoggable(String clazz, String user);
	public abstract boolean isExplicitSevereLoggable(String clazz, String user);
	
	/**
	 * Records one event for the given class and method, whether or not that level is enabled;
	 * filtering is left to the isLoggable checks.
	 */
	public abstract void log(LogLevel level, String clazz, String method, String message);
	public abstract void log(LogLevel level, String clazz, String method, long duration, String message);
	/**
	 * PERFORMANCE is a level of its own, with no matching is...Loggable shortcut in this
	 * interface.
	 */
	public abstract void logPerformance(String clazz, String method, String message);
	public abstract void logPerformance(String clazz, String method, long duration, String message);
	public abstract void logSevere(String clazz, String method, String message);
	public abstract void logSevere(String clazz, String method, long duration, String message);
	public abstract void logWarning(String clazz, String method, String message);
	public abstract void logWarning(String clazz, String method, long duration, String message);
	public abstract void logInfo(String clazz, String method, String message);
	public abstract void logInfo(String clazz, String method, long duration, String message);
	public abstract void logFine(String clazz, String method, String message);
	public abstract void logFine(String className, String methodName, long duration, String message);
	public abstract void logFiner(String className, String methodName, String message);
	public abstract void logFiner(String className, String methodName, long duration, String message);
	public abstract void logFinest(String className, String methodName, String message);
	public abstract void logFinest(String className, String methodName, long duration, String message);
	public abstract void logDebug(String className, String methodName, String message);
	public abstract void logDebug(String className, String methodName, long duration, String message);
	
	/**
	 * True when no event has been recorded.
	 */
	boolean isLogEmpty();
	/**
	 * Appends the other log's events to this one.
	 */
	void addLogEvents(ILog log);
	List<LoggingBase.LogEvent> getLogEvents();
	String getLogMessageString();
	/**
	 * When suppressHeaderLine is false, a header line comes before the events.
	 */
	String getLogMessageString(boolean suppressHeaderLine);
}
