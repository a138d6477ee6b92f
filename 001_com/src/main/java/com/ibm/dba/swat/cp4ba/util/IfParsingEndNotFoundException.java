package com.ibm.dba.swat.cp4ba.util;

/**
 * if in statement there is nested ifs, e.g.
 * if #value1#=abc
 * 	 def
 * end# if pigs can fly then it is ok#
 * ghi
 * else
 * 	 xyz 
 *   if #value2#
 *   then
 *      uvw
 *   XXXXXXXXXXXXX end# now this is the inner nested end #
 * end#if#
 */
public class IfParsingEndNotFoundException extends IfParsingException {
	/**
	 * The marker in the class example shows where the end for the inner nested if was expected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The position is the offset in statement at which the search for the matching end failed.
	 */
	public IfParsingEndNotFoundException(String message, String statement, int position) {
		super(message, statement, position);
	}
	public IfParsingEndNotFoundException(String message, Throwable cause, String statement, int position) {
		super(message, cause, statement, position);
	}
	public IfParsingEndNotFoundException(Throwable cause, String statement, int position) {
		super(cause, statement, position);
	}

}
