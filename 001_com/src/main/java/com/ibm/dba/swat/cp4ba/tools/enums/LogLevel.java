/*
 * Defines log levels, each with a numeric rank from 0 for NONE up to 9 for ALL and a text label
 * used for parsing.
 */
package com.ibm.dba.swat.cp4ba.tools.enums;

public enum LogLevel
{
	NONE(0, "NONE"),
	PERFORMANCE(1, "PERFORMANCE"),
	SEVERE(2, "SEVERE"),
	WARNING(3, "WARNING"),
	INFO(4, "INFO"),
	FINE(5, "FINE"),
	FINER(6, "FINER"),
	FINEST(7, "FINEST"),
	DEBUG(8, "DEBUG"),
	ALL(9, "ALL");
	
	/**
	 * Ranks rise by one in declaration order, so comparing level values follows the order of the
	 * list.
	 */
	public int level;
	public String label;
	
	private LogLevel(int level, String label) 
	{
		this.level = level;
		this.label = label;
	}
	
	/**
	 * Matches the label case-insensitively, so "warning" gives WARNING; null or an unknown name
	 * throws IllegalArgumentException with a message that quotes the input.
	 */
	public static LogLevel parse(final String level)
	{
		if (NONE.label.equalsIgnoreCase(level))
			return NONE;
		else if (PERFORMANCE.label.equalsIgnoreCase(level))
			return PERFORMANCE;
		else if (SEVERE.label.equalsIgnoreCase(level))
			return SEVERE;
		else if (WARNING.label.equalsIgnoreCase(level))
			return WARNING;
		else if (INFO.label.equalsIgnoreCase(level))
			return INFO;
		else if (FINE.label.equalsIgnoreCase(level))
			return FINE;
		else if (FINER.label.equalsIgnoreCase(level))
			return FINER;
		else if (FINEST.label.equalsIgnoreCase(level))
			return FINEST;
		else if (DEBUG.label.equalsIgnoreCase(level))
			return DEBUG;
		else if (ALL.label.equalsIgnoreCase(level))
			return ALL;
		else
			throw new IllegalArgumentException("Unknown log level '" + level + "'");
	}
}
