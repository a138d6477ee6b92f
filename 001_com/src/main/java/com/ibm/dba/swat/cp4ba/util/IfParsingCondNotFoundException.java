package com.ibm.dba.swat.cp4ba.util;

/**
 * if in statement there is nested ifs, e.g.
 * if #value1#=abc
 * 	 def
 * end# if pigs can fly then it is ok#
 * ghi
 * else
 * 	 xyz XXXXXXXXXXXXX
 *   if #value2#
 *   then
 *      uvw
 *   end# now this is the inner nested end #
 * end#if#
 */
public class IfParsingCondNotFoundException extends IfParsingException {
	/**
	 * The marker in the class example shows where the missing condition was expected, after the
	 * "if" of the outer block.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The statement and position are stored on the base class so callers can report where parsing
	 * stopped.
	 */
	public IfParsingCondNotFoundException(String message, String statement, int position) {
		super(message, statement, position);
	}
	public IfParsingCondNotFoundException(String message, Throwable cause, String statement, int position) {
		super(message, cause, statement, position);
	}
	public IfParsingCondNotFoundException(Throwable cause, String statement, int position) {
		super(cause, statement, position);
	}

}
