/*
 * Static logging helpers for subclasses, which also inherit from BaseCP4BAHttpRetriever. The
 * printFineMsg overloads never ask the log for its level themselves: the caller passes
 * isFineLoggable, and only when it is true does anything reach the ILog. Only the overload taking
 * an indent string writes to the console; the timestamp overload hands the caller's value on to
 * ILog.log.
 */
package com.ibm.dba.swat.cp4ba.deployment.util;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.http.BaseCP4BAHttpRetriever;

public abstract class AbstractManagerUtil extends BaseCP4BAHttpRetriever {

	/**
	 * Logs the message at FINE level and always prints it, prefixed with the indent, to the console.
	 */
	protected static void printFineMsg(ILog debug, boolean isFineLoggable, String indentStr, final String CLASSNAME,
			final String method, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, msg);
		}
		SysOut.println(indentStr + msg);
	}

	protected static void printFineMsg(ILog debug, boolean isFineLoggable,
			final String CLASSNAME, final String method, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, msg);
		}
	}

	protected static void printFineMsg(ILog debug, boolean isFineLoggable,
			final String CLASSNAME, final String method, long timestamp, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, timestamp, msg);
		}
	}

	
}
