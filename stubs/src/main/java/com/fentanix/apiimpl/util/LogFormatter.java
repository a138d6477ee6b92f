/*
 * Stand-in for the content platform's log formatter (outside code, not part of this project):
 * only the conversion of a record's throwable into text lines that the process logging uses.
 */
package com.fentanix.apiimpl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.logging.LogRecord;

public class LogFormatter {

	/**
	 * The stack trace of the record's throwable and of its causes, one line a frame.
	 *
	 * @return the lines, or null when the record carries no throwable
	 */
	public static ArrayList<String> getThrowableStrRep(LogRecord record) {
		Throwable t = record.getThrown();
		if (t == null) {
			return null;
		}
		ArrayList<String> lines = new ArrayList<String>();
		boolean first = true;
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		while (t != null && seen.add(t)) {
			lines.add((first ? "" : "Caused by: ") + t.toString());
			for (StackTraceElement e : t.getStackTrace()) {
				lines.add("    at " + e);
			}
			first = false;
			t = t.getCause();
		}
		return lines;
	}
}
