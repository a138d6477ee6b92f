package filenet.vw.base.logging;

import com.fentanix.apiimpl.util.LogFormatter;
import com.fentanix.apiimpl.util.LoggingConfiguration;

import filenet.vw.base.DateHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.naming.Context;
import javax.naming.InitialContext;

public class Logger {

	/*
	 * The JUL logging model configuration object.
	 */
	private static LoggingConfiguration loggingConfiguration = null;
	/**
	 * Keyed by SubSystem, whose equals and hashCode use only the config name, so every Logger for
	 * the same subsystem shares one entry. A subsystem with no entry logs nothing.
	 */
	private static ConcurrentHashMap<SubSystem, Level> levels = new ConcurrentHashMap<SubSystem, Level>();
	private static HashMap<String, Level> levelStrings = new HashMap<String, Level>();
	static {
		// Define configuration strings and their equivalent logging level.
		levelStrings.put("error", Level.SEVERE);
		levelStrings.put("severe", Level.SEVERE);
		levelStrings.put("warning", Level.WARNING);
		levelStrings.put("info", Level.INFO);
		levelStrings.put("summary", Level.FINE);
		levelStrings.put("fine", Level.FINE);
		levelStrings.put("moderate", Level.FINER);
		levelStrings.put("finer", Level.FINER);
		levelStrings.put("detail", Level.FINEST);
		levelStrings.put("finest", Level.FINEST);
		levelStrings.put("off", Level.OFF);
		// This must run after levelStrings is filled, because applyLevel reads it during
		// initialization.
		initApiMode();
	}
	/*
	 * Field that assigns this logger to a particular subsystem.  This is the object that is tracked in the levels
	 * Map, so that multiple Loggers that represent the same subsystem would point to the same level for determining
	 * what to log.  The actual log level info is associated directly with the subsystem.
	 */
	private SubSystem subSystem;
	private String loggerName;

	/*
	 * Creates a logger bound to the passed subsystem. Other modules obtain loggers through getLogger.
	 */
	protected Logger(SubSystem subSystem, String moduleName) {
		this.subSystem = subSystem;
		// The handler output shows "PE:" plus the subsystem config name, e.g. "PE:API", not the
		// module name, so all modules in one subsystem share a logger name.
		this.loggerName = "PE:" + subSystem.getConfigName();
	}

	/**
	 * Get a Logger for the specific class (or package).
	 */
	public static Logger getLogger(String moduleName) {
		// A new Logger is built on every call, but level state lives in the static map, so
		// separate instances still agree on what is enabled.
		return new Logger(SubSystem.findSubSystem(moduleName), moduleName);
	}

	/**
	 * This is how subsystem levels are handled by the Java API code.
	 * It uses one of these to refresh itself.
	 */
	private static void initApiMode() {
		// Creates the logging configuration for all subsystems and applies the configured levels.
		ArrayList<String> subSystemNames = new ArrayList<String>();
		// The configuration is told every subsystem name up front, so each one can receive its own
		// level and handlers.
		ArrayList<SubSystem> subs = SubSystem.getAllSubSystems();
		for (int i=0; i<subs.size(); i++) {
			SubSystem subSystem = subs.get(i);
			subSystemNames.add(subSystem.getConfigName());
		}
		loggingConfiguration = new LoggingConfiguration("PE", subSystemNames);
		applySubSystemLevels(loggingConfiguration.getSubSystemLevels());
	}
	/**
	 * Applies configuration in string:level format to all subsystems.
	 * Called on startup, and when configuration is reloaded.
	 */
	private static void applySubSystemLevels(HashMap<String, String> levelSettings) {
		ArrayList<SubSystem> subs = SubSystem.getAllSubSystems();
		for (int i=0; i<subs.size(); i++) {
			SubSystem subSystem = subs.get(i);
			String lstr = (String)levelSettings.get(subSystem.getConfigName());
			if (lstr == null) {
				// A subsystem missing from the settings is turned off explicitly rather than
				// keeping its previous level. A reload that drops a subsystem therefore disables
				// it.
				lstr = "off";
			}
			applyLevel(subSystem, lstr);
		}
	}
	/**
	 * Called by the static package methods to work out what level to apply to the subsystem
	 * @param subSystem The PE subsystem
	 * @param lstr The string containing the configured log level for it.
	 */
	private static void applyLevel(SubSystem subSystem, String lstr) {
		// An unknown string only prints a notice and leaves any earlier level in place, so a typo
		// in a reload keeps the old setting. The lookup lower-cases the string, so a null string
		// would throw here.
		Level level = levelStrings.get(lstr.toLowerCase());
		if (level == null) {
			System.out.println("com.fentanix.logging Ignored unrecognized trace level '" + lstr + 
					"' for subsystem " + subSystem.toString());
		} else {
			levels.put(subSystem, level);
		}
	}

	/**
	 * Add a java.util.logging Handler to all PE Loggers.
	 * @param h
	 *            a java.util.logging Handler
	 */
	public static void addGlobalHandler(Handler h) {
		// This is a static call, so the handler is registered through LoggingConfiguration
		// globally and not on this subsystem.
		LoggingConfiguration.addGlobalHandler(h, /* forceOutput= */false);
	}

	/**
	 * Attach java.util.logging Handlers for this PE subsystem
	 * @param h
	 *            a java.util.logging Handler
	 */
	public void addHandler(Handler h) {
		loggingConfiguration.addHandler(subSystem.getConfigName(), h, /* forceOutput= */false);
	}

	/** Convert throwable stack trace into an array of string representation. */
	public static ArrayList<String> getThrowableStrRep(LogRecord record) {
		return LogFormatter.getThrowableStrRep(record);
	}

	/**
	 * Returns true if the passed logger and level combination is enabled by
	 * current configuration settings. Normally this is TRUE if the level
	 * required to do the requested logging is the same as, or lower than, the
	 * current level set for the logger's subsystem. Lower-than logic applies
	 * because a level like DETAIL includes things that would be logged at level
	 * SUMMARY if the user had SUMMARY level trace set.
	 */
	private static boolean isLogEnabled(SubSystem subSystem, Level desiredLevel) {
		// If the logging configuration has been updated, reapply the changed values
		if (loggingConfiguration.refreshSettings()) {
			// Every level check asks whether the configuration changed and re-reads all levels if
			// so. This makes configuration edits take effect without a restart, at the cost of a
			// check on every log call.
			applySubSystemLevels(loggingConfiguration.getSubSystemLevels());
		}
		// Get the current for the subsystem and see if it is enabled compared
		// to the level the caller wants to log at.
		Level level = (Level) levels.get(subSystem);
		// A lower intValue means a more verbose setting. With the subsystem at FINER, a FINE
		// request passes and a FINEST request fails, since the subsystem value must not exceed the
		// requested value. OFF is highest, so it blocks everything.
		if (level != null && level.intValue() <= desiredLevel.intValue()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The trace checks (isFine, isFiner, isFinest) also call this as a per-thread gate. Here it
	 * always allows tracing, and subclasses may override it.
	 */
	protected boolean traceInThisThread() {
		return true;
	}

	/**
	 * Return true if informational messages are enabled for this logger.
	 */
	public boolean isInfoEnabled() {
		return isLogEnabled(subSystem, Level.INFO);
	}

	/**
	 * Return true if warnings are enabled for this logger.
	 */
	public boolean isWarnEnabled() {
		return isLogEnabled(subSystem, Level.WARNING);
	}

	/**
	 * Return true if errors are enabled for this logger.
	 */
	public boolean isErrorEnabled() {
		return isLogEnabled(subSystem, Level.SEVERE);
	}

	/**
	 * Returns true if the logging level for this logger is at FINE level.
	 * @return true if logging level is FINE
	 */
	public boolean isFine() {
		// Only the trace levels consult traceInThisThread. The info, warn and error checks ignore
		// it.
		return isLogEnabled(subSystem, Level.FINE) && traceInThisThread();
	}

	/**
	 * Returns true if the logging level for this logger is at FINER level.
	 * @return true if logging level is FINER
	 */
	public boolean isFiner() {
		return isLogEnabled(subSystem, Level.FINER) && traceInThisThread();
	}

	public boolean isFinest() {
		return isLogEnabled(subSystem, Level.FINEST) && traceInThisThread();
	}

	/**
	 * Returns true if the logging level for this logger is at FINEST level.
	 * @return true if logging level is FINEST
	 */
	public boolean isDebugEnabled() {
		return isFinest();
	}

	/**
	 * Return true if level trace is enabled for the passed Level and logger.
	 */
	public boolean isLoggable(Level level) {
		return isLogEnabled(subSystem, level);
	}

	/**
	 * Return true if level trace is enabled for the passed Level and logger.
	 */
	public boolean isEnabledFor(Level level) {
		return isLogEnabled(subSystem, level);
	}

	/**
	 * Log a non-informational error message.
	 *
	 * @param msg -
	 *            message to log.
	 */
	public void error(Object msg) {
		// Callers pass a null Throwable to mean a message with no exception attached.
		error(msg, null);
	}

	/**
	 * Log a non-informational error message.
	 *
	 * @param fqcn -
	 *            class name and method name that this message is logged from.
	 * @param s -
	 *            message to log.
	 * @param t -
	 *            Exception to log
	 */
	public void error(String fqcn, String s, Throwable t) {
		error(s, t);
	}

	/**
	 * Log a non-informational error message and exception.
	 *
	 * @param msg -
	 *            error message to log.
	 * @param t -
	 *            Throwable to log
	 */
	public void error(Object msg, Throwable t) {
		if (isErrorEnabled()) {
			// msg.toString() is reached only when SEVERE is enabled, so a null msg throws only in
			// that case.
			logDirect(Level.SEVERE, msg.toString(), t);
		}
	}

	/**
	 * Log a fatal non-informational error message.
	 *
	 * @param msg -
	 *            message to log.
	 */
	public void fatal(Object msg) {
		error(msg, null);
	}

	/**
	 * Log a fatal non-informational error message.
	 *
	 * @param msg -
	 *            message to log.
	 * @param t -
	 *            Throwable to log
	 */
	public void fatal(Object msg, Throwable t) {
		error(msg, t);
	}

	/**
	 * Log a SEVERE level message.
	 *
	 * @param message -
	 *            message to log.
	 */
	public void severe(String message) {
		error(message, null);
	}

	/**
	 * Log a SEVERE level message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 */
	public void severe(String className, String method, String message) {
		// className and method are dropped here, unlike the three-argument warning and info
		// methods.
		error(message, null);
	}

	/**
	 * Log a warning message.
	 *
	 * @param msg -
	 *            message to log.
	 */
	public void warning(Object msg) {
		warning(msg, null);
	}

	/**
	 * Log a warning message and Exception.
	 *
	 * @param msg -
	 *            message to log.
	 * @param t -
	 *            Throwable to log
	 */
	public void warning(Object msg, Throwable t) {
		if (isWarnEnabled()) {
			logDirect(Level.WARNING, msg.toString(), t);
		}
	}

	/**
	 * Log a warning message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 */
	public void warning(String className, String method, String message) {
		if (isWarnEnabled()) {
			// Fields are joined with tabs in the form class, method, message. Every
			// className/method overload below uses the same layout.
			logDirect(Level.WARNING, className + "\t" + method + "\t" + message, null);
		}
	}

	/**
	 * Log a warning message.
	 *
	 * @param fqcn -
	 *            class name and method name that this message is logged from.
	 * @param s -
	 *            message to log.
	 * @param t -
	 *            Throwable to log
	 */
	public void warn(String fqcn, String s, Throwable t) {
		warning(s, t);
	}

	/**
	 * Log an informational message.
	 *
	 * @param msg -
	 *            message to log.
	 */
	public void info(Object msg) {
		info(msg, null);
	}

	/**
	 * Log an informational message with Exception details.
	 *
	 * @param msg -
	 *            message to log.
	 * @param t -
	 *            Throwable to log
	 */
	public void info(Object msg, Throwable t) {
		if (isInfoEnabled()) {
			logDirect(Level.INFO, msg.toString(), t);
		}
	}

	/**
	 * Log an info message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 */
	public void info(String className, String method, String message) {
		if (isInfoEnabled()) {
			logDirect(Level.INFO, className + "\t" + method + "\t" + message, null);
		}
	}

	/**
	 * Log an info message.
	 *
	 * @param fqcn -
	 *            class name and method name that this message is logged from.
	 * @param s -
	 *            message to log.
	 * @param t -
	 *            Throwable to log
	 */
	public void info(String fqcn, String s, Throwable t) {
		info(s, t);
	}

	/**
	 * Log FINE level trace.
	 *
	 * @param msg - message to log.
	 */
	public void fine(Object msg) {
		if (isFine()) {
			logDirect(Level.FINE, msg.toString(), null);
		}
	}

	/**
	 * Log FINE message.
	 *
	 * @param className - class name
	 * @param method - method name
	 * @param message - message to log.
	 */
	public void fine(String className, String method, String message) {
		if (isFine()) {
			logDirect(Level.FINE, className + "\t" + method + "\t" + message, null);
		}
	}

	/**
	 * Log FINE message.
	 *
	 * @param className - class name
	 * @param method - method name
	 * @param message - message to log.
	 * @param parms - Object parameters passed into this method
	 */
	public void fine(String className, String method, String message, Object[] parms) {
		if (isFine()) {
			logDirect(Level.FINE, className + "\t" + method + "\t" + message + ". Params=" + asString(parms), null);
		}
	}

	/**
	 * Log detailed message. FINER level trace.
	 *
	 * @param msg - message to log.
	 */
	public void finer(Object msg) {
		if (isFiner()) {
			logDirect(Level.FINER, msg.toString(), null);
		}
	}

	/**
	 * Log detailed message.
	 *
	 * @param className - class name
	 * @param method - method name
	 * @param message - message to log.
	 */
	public void finer(String className, String method, String message) {
		if (isFiner()) {
			logDirect(Level.FINER, className + "\t" + method + "\t" + message, null);
		}
	}

	/**
	 * Log detailed message.
	 *
	 * @param className - class name
	 * @param method - method name
	 * @param message - message to log.
	 * @param parms - Object parameters passed into this method
	 */
	public void finer(String className, String method, String message, Object[] parms) {
		if (isFiner()) {
			logDirect(Level.FINER, className + "\t" + method + "\t" + message + ". Params=" + asString(parms), null);
		}
	}

	/**
	 * Log a finest message.
	 *
	 * @param msg -
	 *            message to log.
	 */
	public void finest(Object msg) {
		if (isFinest()) {
			logDirect(Level.FINEST, msg.toString(), null);
		}
	}

	/**
	 * Log a finest message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 */
	public void finest(String className, String method, String message) {
		if (isFinest()) {
			logDirect(Level.FINEST, className + "\t" + method + "\t" + message, null);
		}
	}

	/**
	 * Log a finest message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 * @param parms -
	 *            Object parameters passed into this method
	 */
	public void finest(String className, String method, String message, Object[] parms) {
		if (isFinest()) {
			logDirect(Level.FINEST, className + "\t" + method + "\t" + message + ". Params=" + asString(parms), null);
		}
	}

	/**
	 * Log a debug message.
	 *
	 * @param msg -
	 *            message to log.
	 */
	public void debug(Object msg) {
		finest(msg);
	}

	/**
	 * Log a debug message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 */
	public void debug(String className, String method, String message) {
		finest(className, method, message);
	}

	/**
	 * Log a debug message.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param message -
	 *            message to log.
	 * @param parms -
	 *            Object parameters passed into this method
	 */
	public void debug(String className, String method, String message, Object[] parms) {
		finest(className, method, message, parms);
	}

	/**
	 * Log Java Throwable.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param t -
	 *            Throwable object to log
	 */
	public void throwing(String className, String method, Throwable t) {
		if (isFinest()) {
			logDirect(Level.FINEST, className + "\t" + method + ":THROWING", t);
		}
	}

	/** Log the message at the given level. */
	public void log(Level level, String message) {
		if (isLogEnabled(subSystem, level)) {
			logDirect(level, message, null);
		}
	}

	/** Log the Exception and message at the given level. */
	public void log(Level level, String message, Throwable t) {
		if (isLogEnabled(subSystem, level)) {
			logDirect(level, message, t);
		}
	}

	/** Log the message at the given level. */
	public void log(Level level, String className, String method, String s) {
		if (isLogEnabled(subSystem, level)) {
			// At INFO and above only the message is written. Class and method are prefixed only
			// for trace levels below INFO.
			if (level.intValue() >= Level.INFO.intValue()) {
				logDirect(level, s, null);
			} else {
				logDirect(level, className + "\t" + method + "\t" + s, null);
			}
		}
	}

	/** Log the Exception and message at the given level. */
	public void log(Level level, String className, String method, String s, Throwable t) {
		if (isLogEnabled(subSystem, level)) {
			if (level.intValue() >= Level.INFO.intValue()) {
				logDirect(level, s, t);
			} else {
				logDirect(level, className + "\t" + method + "\t" + s, t);
			}
		}
	}

	/**
	 * Entering method trace at FINEST level.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 */
	public void entering(String className, String method) {
		finest(className, method, "ENTER");
	}

	/**
	 * Entering method trace at FINEST level, including the parameters.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param parms -
	 *            Object parameters passed into this method
	 */
	public void entering(String className, String method, Object[] parms) {
		if (isFinest()) {
			logDirect(Level.FINEST, className + "\t" + method + "\tENTER\t" + asString(parms), null);
		}
	}

	/**
	 * Exiting method trace at FINEST level, including the return value.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 * @param returnValue -
	 *            Object return value from this method
	 */
	public void exiting(String className, String method, Object returnValue) {
		if (isFinest()) {
			logDirect(Level.FINEST, className + "\t" + method + "\tEXIT\t" + asString(returnValue), null);
		}
	}

	/**
	 * Exiting method trace at FINEST level.
	 *
	 * @param className -
	 *            class name
	 * @param method -
	 *            method name
	 */
	public void exiting(String className, String method) {
		finest(className, method, "EXIT");
	}

	/**
	 * Log an object and its field contents, recursing into public fields and
	 * array items and marking objects already shown. Only dumps objects in
	 * 'finest' level.
	 */
	public void logObject(String className, String methodName, String location, Object obj) {
		if (!isFinest()) {
			return;
		}

		StringBuilder buf = new StringBuilder();
		buf.append(location).append("\t");
		ArrayList<Object> v = new ArrayList<Object>();
		if (obj != null) {
			// The root object is put in the seen-list first, so a reference back to it prints
			// *SEEN* instead of recursing without end.
			v.add(obj);
		}
		inspectObject(obj, buf, v);
		// The list can hold every object reached, so it is emptied as soon as the dump is built.
		v.clear();
		v = null;
		finest(className, methodName, buf.toString());
	}

	/**
	 * Appends a textual dump of obj to buf. parentObjs holds every object already shown, and any
	 * repeat prints *SEEN*, which stops cycles. Containment uses equals, so two distinct but equal
	 * objects are also shown as seen.
	 */
	private static void inspectObject(Object obj, StringBuilder buf, ArrayList<Object> parentObjs) {
		if (obj == null) {
			buf.append("null");
			return;
		}
		Class cls = obj.getClass();
		if (cls.isArray()) {
			int i;
			int len = Array.getLength(obj);
			if (len == 0) {
				buf.append("<empty>");
				return;
			}
			Class itemClass = null;
			for (int k = 0; k < len; k++) {
				// The element class comes from the first non-null entry. An array with only nulls
				// leaves itemClass null and appends nothing after the location.
				Object item = Array.get(obj, k);
				if (item != null) {
					itemClass = item.getClass();
					break;
				}
			}
			if (itemClass != null) { 
				// Array.get boxes elements, so an element class is never primitive and this branch
				// is not taken even for int arrays.
				if (itemClass.isPrimitive()) { // Just show values
					buf.append(asString(obj));
					return;
				}
				// Show array values or inspect within the array values
				buf.append("[len=").append(len).append("]");
				for (i = 0; i < len; i++) {
					Object anItem = Array.get(obj, i);
					// A null element is added to the seen-list once, so every later null in the
					// same dump prints *SEEN* instead of "null".
					if (!parentObjs.contains(anItem)) {
						parentObjs.add(anItem);
						inspectObject(Array.get(obj, i), buf, parentObjs);
					} else {
						buf.append("*SEEN*");
					}
					buf.append("\n");
				}
			}
		} else if (cls.isPrimitive()) {
			buf.append(obj);
		} else {
			String className = cls.getName();
			buf.append("<").append(className);
			// If the class declares toString, just output its value.
			try {
				// getDeclaredMethod checks only this class. An inherited toString does not count,
				// so such objects are walked through their public fields.
				cls.getDeclaredMethod("toString");
				buf.append(" value=\"").append(obj).append("\"/>");
			} catch (NoSuchMethodException ex) {
				buf.append(">");
				// getFields returns only public fields, including inherited ones. Private state is
				// never shown.
				Field[] fields = cls.getFields();
				int nFields = fields == null ? 0 : fields.length;
				for (int i = 0; i < nFields; i++) {
					buf.append("\t").append(fields[i].getName()).append("=");
					try {
						Object fldObj = fields[i].get(obj);
						if (fldObj == null) {
							buf.append("null");
						} else if (fldObj.getClass().isPrimitive()) {
							buf.append(asString(fldObj));
						} else {
							if (!parentObjs.contains(fldObj)) {
								parentObjs.add(fldObj);
								inspectObject(fldObj, buf, parentObjs);
							} else {
								buf.append("*SEEN*");
							}
						}
					} catch (Exception e) {
						// Any failure while reading or dumping one field marks it INACCESSIBLE and
						// moves on to the rest.
						buf.append("INACCESSIBLE");
					}
					if (i<nFields-1) {
						buf.append(",");
					}
				}
				buf.append("</>");
			}
		}
	}

	/** Generic routine to return string value description for primitives/arrays */
	public static String asString(Object obj) {
		if (obj == null) {
			return "null";
		}
		if (obj.getClass().isArray()) {
			// The output has the form "int[][len=2,1,2]". Elements are formatted recursively, so
			// nested arrays show their own length.
			StringBuilder b = new StringBuilder(obj.getClass().getSimpleName());
			int i;
			int len = Array.getLength(obj);
			b.append("[len=").append(len);
			for (i = 0; i < len; i++) {
				b.append(",");
				Object obja = Array.get(obj, i);
				if (obja != null) {
					b.append(asString(obja));
				} else {
					b.append("null");
				}
			}
			b.append("]");
			return b.toString();
		} else {
			return obj.toString();
		}
	}

	/**
	 * Traces system properties, JNDI properties, memory, and thread information.
	 */
	public static String traceSystem() {
		return traceSystem("\n");
	}

	public static String traceProperties(String loc) {
		return traceProperties(new StringBuilder(loc), "\n");
	}

	private static String traceProperties(StringBuilder buf, String newline) {
		buf.append(newline).append("System properties:").append(newline);
		// Dump any system properties.
		try {
			// Reading the properties runs inside doPrivileged, so only this library's own
			// permissions are checked under a security manager.
			Properties sysProps = AccessController.doPrivileged(
				new PrivilegedAction<Properties>() {
					@Override
					public Properties run() {
						return System.getProperties();
					}
				});
			if (sysProps != null) {
				Enumeration<?> keys = sysProps.keys();
				while (keys.hasMoreElements()) {
					// This cast assumes every property key is a String. A non-String key throws,
					// the catch below ends the dump, and only the failure message is added.
					String key = (String) keys.nextElement();
					buf.append(key).append("=").append(sysProps.get(key)).append(newline);
				}
			}
		} catch (Throwable t) {
			buf.append("Failed to get System properties.  ex=").append(t.getMessage());
		}
		try {
			// Dump JNDI properties
			Context ctx = new InitialContext();
			Hashtable<?,?> h = null;
			h = ctx.getEnvironment();
			genDivider(buf, newline);
			buf.append(newline).append("JNDI Properties").append(newline);
			if (h != null) {
				Enumeration<?> keys = h.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					buf.append(key).append("=").append(h.get(key)).append(newline);
				}
			} else {
				buf.append("Failed to get JNDI environment????");
			}
		} catch (Throwable t) {
			buf.append("Failed to get JNDI environment - Ex=").append(t.getMessage());
		}
		return buf.toString();
	}

	private static void genDivider(StringBuilder b, String newline) {
		b.append(newline).append("---------------------------------------");
	}

	private static void traceThreadInfo(StringBuilder buf, Thread cT, String newline) {
		if (cT == null) {
			buf.append("Null Thread?");
			return;
		}
		// The line reads like "Thread[...] daemon" or "Thread[...] not daemon".
		buf.append(cT).append(cT.isDaemon() ? "" : " not").append(" daemon").append(newline).append("ClassLoader=").append(
			cT.getContextClassLoader());
		buf.append(newline).append("Stack Trace: ");
		StackTraceElement[] st = cT.getStackTrace();
		int i;
		int nSt = st == null ? 0 : st.length;
		for (i = 0; i < nSt; i++) {
			buf.append(st[i].toString()).append(newline);
		}
		buf.append(newline);
	}

	public static String traceSystem(String newline) {
		if (newline == null) {
			newline = "\n";
		}
		StringBuilder buf = new StringBuilder();
		buf.append("SYSTEMINFO at ");
		buf.append(DateHelper.convertDateToUTCString(new Date())).append(newline);
		try {
			Runtime r = java.lang.Runtime.getRuntime();
			traceProperties(buf, newline);
			genDivider(buf, newline);
			// Free and total heap memory
			buf.append(newline).append("Memory Free= ").append(r.freeMemory()).append(", Total= ").append(r.totalMemory());
			genDivider(buf, newline);
			// Display information about the current thread.
			Thread cT = java.lang.Thread.currentThread();
			buf.append(newline).append("Current Thread:=");
			traceThreadInfo(buf, cT, newline);
			// Now all threads.
			buf.append(newline).append("All Threads:=").append(newline);
			ThreadGroup tg;
			// The loop body is empty on purpose. It only climbs to the root thread group so that
			// all threads in the JVM can be listed.
			for (tg = cT.getThreadGroup(); tg != null && tg.getParent() != null; tg = tg.getParent()) {
			}
			// activeCount is an estimate. If threads start between the count and enumerate, the
			// extra ones are left out. If fewer are copied, the trailing slots stay null and print
			// "Null Thread?".
			int nThread = tg != null ? tg.activeCount() : 0;
			int i;
			Thread[] ts = new Thread[nThread];
			if (tg != null) {
				tg.enumerate(ts, true);
			}
			for (i = 0; i < nThread; i++) {
				buf.append(newline).append("Thread [").append(i).append("]=");
				traceThreadInfo(buf, ts[i], newline);
			}
		} catch (Throwable e) {
			// Any failure part-way still returns what was gathered, with the exception text
			// appended.
			buf.append(e);
		}
		return buf.toString();
	}

	public SubSystem getSubSystem() {
		return subSystem;
	}


	/*
	 * ALL the logging methods converge on this one
	 */
	private void logDirect(Level level, String msg, Throwable t) {
		// level.asJUL() converts this package's Level to the java.util.logging level the record
		// needs.
		LogRecord record = new LogRecord(level.asJUL(), msg);
		record.setLoggerName(loggerName);
		if (t != null) {
			record.setThrown(t);
		}
		// Publishing goes through the shared configuration under the subsystem name, so that
		// subsystem's handlers receive the record.
		loggingConfiguration.publish(subSystem.getConfigName(), record);
	}

}
