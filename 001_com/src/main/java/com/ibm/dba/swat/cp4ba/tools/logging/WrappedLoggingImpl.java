/*
 * Collects log calls as LogEvent records in the inherited logEvents store instead of writing them
 * anywhere, then on request replays them to a wrapped ILog and, optionally, to System.out through
 * SysOut.trace. Every level check answers true, so nothing is filtered at recording time; at
 * replay the wrapped logger's own isLoggable and isExplicitLoggable decide what it receives. All
 * level-specific log methods funnel into the two log overloads, each appending one event. The
 * expected order of calls is: record events, call replayStoredEvents, then call clearEventStore if
 * the same events must not be replayed again.
 */
package com.ibm.dba.swat.cp4ba.tools.logging;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.List;

/**
 * Logging implementation using ILog.
 * <p>
 * This class does not provide the full functionality of ILog, it shall be used in special cases only.
 * <p>
 * The main usage is to write to ILog instance given to it by using a "facade".
 */
public class WrappedLoggingImpl extends LoggingBase {

  /**
   * Target of replayStoredEvents; it is only read there and in the getter, never written to during
   * recording.
   */
  private ILog wrappedLogger;

  /**
   *
   * Use this for debug logging only.
   * <p>
   * Usage of the debug string is omitted.
   * <p>
   *
   * @param wrappedLogger
   * @return logging instance
   */
  public static WrappedLoggingImpl getDebugInstanceOnly(ILog wrappedLogger) {
    return new WrappedLoggingImpl(wrappedLogger);
  }

  /**
   * Only keeps the target logger; nothing is sent to it until a replay.
   */
  private WrappedLoggingImpl(ILog wrappedLogger) {
    super();
    this.wrappedLogger = wrappedLogger;
  }

  /**
   * This check and every one after it return true whatever the class, user or level. Callers that
   * guard their log calls with these checks therefore record every level, and filtering is left to
   * the wrapped logger during replay.
   */
  @Override
  public boolean isDebugLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isFinestLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isFinerLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isFineLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isInfoLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isWarningLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isSevereLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitDebugLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitFinestLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitFinerLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitFineLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitInfoLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitWarningLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isExplicitSevereLoggable(String clazz) {
    return true;
  }

  @Override
  public boolean isDebugLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isFinestLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isFinerLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isFineLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isInfoLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isWarningLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isSevereLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitLoggable(String clazz, LogLevel level) {
    return true;
  }

  @Override
  public boolean isExplicitDebugLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitFinestLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitFinerLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitFineLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitInfoLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitWarningLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isExplicitSevereLoggable(String clazz, String user) {
    return true;
  }

  @Override
  public boolean isLoggable(String clazz, LogLevel level) {
    return true;
  }

  @Override
  public boolean isLoggable(String clazz, LogLevel level, String user) {
    return true;
  }

  /**
   * Appends all events of the other logger after the ones already stored, keeping that logger's
   * order.
   */
  @Override
  public void addLogEvents(ILog debug) {
    logEvents.addAll(debug.getLogEvents());
  }

  /**
   * A null store counts as empty, the same as a store with no events.
   */
  @Override
  public boolean isLogEmpty() {
    if (logEvents == null || logEvents.isEmpty()) {
      return true;
    }
    return false;
  }

  @Override
  public String getLogMessageString() {
    // By default the header line is left out.
    return getLogMessageString(true);
  }

  @Override
  public String getLogMessageString(boolean suppressHeaderLine) {
    // Builds one line per event from its toString, in stored order. For example, two events e1 and
    // e2 give "e1\ne2\n", or "\n\nDebug Messages:\ne1\ne2\n" when the header is wanted. A null or
    // empty store gives "" even when the header is wanted.
    StringBuilder sb = new StringBuilder();
    if (logEvents != null && !logEvents.isEmpty()) {
      if (!suppressHeaderLine) {
        sb.append("\n\nDebug Messages:\n");
      }
      for (LogEvent event : logEvents) {
        sb.append(event).append("\n");
      }
    }
    return sb.toString();
  }

  /**
   * Write all events from the internal store to the wrapped logger or System.out
   *
   * @param toWrappedLoggerOnly
   *            true = send output to wrapped logger only, do not use System.out
   *
   */
  public void replayStoredEvents(boolean toWrappedLoggerOnly) {
    // Events are replayed in the order they were recorded, and each one may go to both outputs.
    for (LogEvent logEvent : logEvents) {
      if (!toWrappedLoggerOnly) {
        // write to System.out
        SysOut.trace(logEvent);
      }

      // and/or to wrapped logger
      if (wrappedLogger.isLoggable(logEvent.className, logEvent.level) ||
          wrappedLogger.isExplicitLoggable(logEvent.className, logEvent.level)) {
        // Reached only when the wrapped logger accepts the event's class and level through its
        // normal or explicit setting. The System.out trace above applies neither check.
        wrappedLogger.log(logEvent.level, logEvent.className, logEvent.methodName, logEvent.message);
      }
    }
  }

  /**
   * Clear the internal logging store
   */
  public void clearEventStore() {
    // Empties the same list that getLogEvents returns, so references obtained earlier see it
    // emptied too.
    logEvents.clear();
  }

  /**
   * Write the logging entries into an internal store, do not use ILog or System.out
   */
  @Override
  public void log(LogLevel level, String className, String operationName, String message) {

    // Only records the call. The level is stored with the event and judged later, during replay.
    LogEvent logEvent = new LogEvent(className, operationName, level, message);
    logEvents.add(logEvent);
  }

  @Override
  public void log(LogLevel level, String className, String operationName, long duration, String message) {

    // Same as above, but the duration is also kept in the event.
    LogEvent logEvent = new LogEvent(className, operationName, level, duration, message);
    logEvents.add(logEvent);
  }

  @Override
  public void logPerformance(String className, String operationName, String message) {
    // This method and each level-specific one below fix the level and delegate to the log overload
    // with or without a duration. They differ only in the stored level.
    log(LogLevel.PERFORMANCE, className, operationName, message);
  }

  @Override
  public void logPerformance(String className, String operationName, long duration, String message) {
    log(LogLevel.PERFORMANCE, className, operationName, duration, message);
  }

  @Override
  public void logSevere(String className, String operationName, String message) {
    log(LogLevel.SEVERE, className, operationName, message);
  }

  @Override
  public void logSevere(String className, String operationName, long duration, String message) {
    log(LogLevel.SEVERE, className, operationName, duration, message);
  }

  @Override
  public void logWarning(String className, String operationName, String message) {
    log(LogLevel.WARNING, className, operationName, message);
  }

  @Override
  public void logWarning(String className, String operationName, long duration, String message) {
    log(LogLevel.WARNING, className, operationName, duration, message);
  }

  @Override
  public void logInfo(String className, String operationName, String message) {
    log(LogLevel.INFO, className, operationName, message);
  }

  @Override
  public void logInfo(String className, String operationName, long duration, String message) {
    log(LogLevel.INFO, className, operationName, duration, message);
  }

  @Override
  public void logFine(String className, String operationName, String message) {
    log(LogLevel.FINE, className, operationName, message);
  }

  @Override
  public void logFine(String className, String operationName, long duration, String message) {
    log(LogLevel.FINE, className, operationName, duration, message);
  }

  @Override
  public void logFiner(String className, String operationName, String message) {
    log(LogLevel.FINER, className, operationName, message);
  }

  @Override
  public void logFiner(String className, String operationName, long duration, String message) {
    log(LogLevel.FINER, className, operationName, duration, message);
  }

  @Override
  public void logFinest(String className, String operationName, String message) {
    log(LogLevel.FINEST, className, operationName, message);
  }

  @Override
  public void logFinest(String className, String operationName, long duration, String message) {
    log(LogLevel.FINEST, className, operationName, duration, message);
  }

  @Override
  public void logDebug(String className, String operationName, String message) {
    log(LogLevel.DEBUG, className, operationName, message);
  }

  @Override
  public void logDebug(String className, String operationName, long duration, String message) {
    log(LogLevel.DEBUG, className, operationName, duration, message);
  }

  @Override
  public List<LogEvent> getLogEvents() {
    // Returns the live store itself, not a copy. Adding to it or clearing it changes what replay
    // and getLogMessageString see.
    return logEvents;
  }

  public ILog getWrappedLogger() {
    return wrappedLogger;
  }

}
