/*
 * Stand-in for the content platform's logging configuration (outside code, not part of this
 * project). Built on java.util.logging: it keeps a trace level per subsystem, read from a
 * setting, re-reads that setting when it changes, and hands log records to the handlers
 * registered for a subsystem and to the global handlers.
 */
package com.fentanix.apiimpl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Levels per subsystem come from a properties file whose path is the system property
 * {@code <prefix>.logging.config} (for prefix "PE": {@code PE.logging.config}); each line
 * {@code <subsystem>=<level>} sets one subsystem, and {@code default=<level>} sets every subsystem
 * the file does not name. A system property {@code <prefix>.logging.<subsystem>} overrides the
 * file. {@link #refreshSettings()} reports whether the file or the properties changed since the
 * last read. Without any setting every subsystem is left out of the map (its logging is off).
 */
public class LoggingConfiguration {

	private static final List<Handler> globalHandlers = new CopyOnWriteArrayList<Handler>();

	private final String prefix;
	private final List<String> subSystemNames;
	private final Map<String, List<Handler>> handlers = new HashMap<String, List<Handler>>();
	private HashMap<String, String> subSystemLevels;
	private String lastFile;
	private long lastModified;
	private long lastLength;

	public LoggingConfiguration(String prefix, ArrayList<String> subSystemNames) {
		this.prefix = prefix;
		this.subSystemNames = new ArrayList<String>(subSystemNames);
		this.subSystemLevels = readSettings();
	}

	/** Adds a handler that receives the records of every subsystem of every configuration. */
	public static void addGlobalHandler(Handler h, boolean forceOutput) {
		if (forceOutput) {
			h.setLevel(java.util.logging.Level.ALL);
		}
		globalHandlers.add(h);
	}

	/** Adds a handler that receives the records of one subsystem. */
	public synchronized void addHandler(String subSystem, Handler h, boolean forceOutput) {
		if (forceOutput) {
			h.setLevel(java.util.logging.Level.ALL);
		}
		List<Handler> list = handlers.get(subSystem);
		if (list == null) {
			list = new CopyOnWriteArrayList<Handler>();
			handlers.put(subSystem, list);
		}
		list.add(h);
	}

	/** The configured level names (error, warning, info, summary, moderate, detail, off, ...) by subsystem. */
	public synchronized HashMap<String, String> getSubSystemLevels() {
		return new HashMap<String, String>(subSystemLevels);
	}

	/**
	 * Re-reads the settings when they changed since the last read.
	 *
	 * @return true when the levels differ from the ones read before
	 */
	public synchronized boolean refreshSettings() {
		String file = System.getProperty(prefix + ".logging.config");
		File f = file == null ? null : new File(file);
		boolean fileChanged = (file == null ? lastFile != null : !file.equals(lastFile))
				|| (f != null && (f.lastModified() != lastModified || f.length() != lastLength));
		if (!fileChanged && sameAsProperties()) {
			return false;
		}
		HashMap<String, String> fresh = readSettings();
		if (fresh.equals(subSystemLevels)) {
			return false;
		}
		subSystemLevels = fresh;
		return true;
	}

	/** Hands the record to the handlers of the subsystem and to the global handlers. */
	public void publish(String subSystem, LogRecord record) {
		List<Handler> list;
		synchronized (this) {
			list = handlers.get(subSystem);
		}
		if (list != null) {
			for (Handler h : list) {
				h.publish(record);
			}
		}
		for (Handler h : globalHandlers) {
			h.publish(record);
		}
	}

	private boolean sameAsProperties() {
		for (String name : subSystemNames) {
			String p = System.getProperty(prefix + ".logging." + name);
			if (p != null && !p.equals(subSystemLevels.get(name))) {
				return false;
			}
		}
		return true;
	}

	private HashMap<String, String> readSettings() {
		HashMap<String, String> result = new HashMap<String, String>();
		Properties fileProps = new Properties();
		lastFile = System.getProperty(prefix + ".logging.config");
		lastModified = 0;
		lastLength = 0;
		if (lastFile != null) {
			File f = new File(lastFile);
			lastModified = f.lastModified();
			lastLength = f.length();
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					fileProps.load(in);
				} catch (Exception e) {
					System.err.println("Cannot read logging settings " + lastFile + ": " + e);
				}
			}
		}
		String dflt = fileProps.getProperty("default");
		for (String name : subSystemNames) {
			String level = System.getProperty(prefix + ".logging." + name, fileProps.getProperty(name, dflt));
			if (level != null) {
				result.put(name, level.trim());
			}
		}
		return result;
	}
}
