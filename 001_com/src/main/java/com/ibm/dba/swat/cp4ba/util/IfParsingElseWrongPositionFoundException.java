package com.ibm.dba.swat.cp4ba.util;

/**
 * if in statement there is nested ifs, e.g.
 * if #value1#=abc
 * 	 def
 * end# if pigs can fly then it is ok#
 * ghi
 * XXXXXXXXXXXXXX
 * else
 * 	 xyz 
 *   if #value2#
 *   then
 *      uvw
 *   end# now this is the inner nested end #
 * end#if#
 */
public class IfParsingElseWrongPositionFoundException extends IfParsingException {
	/**
	 * The marker in the class example shows where an else was expected before the misplaced one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The position is the offset in statement at which the misplaced else was detected.
	 */
	public IfParsingElseWrongPositionFoundException(String message, String statement, int position) {
		super(message, statement, position);
	}
	public IfParsingElseWrongPositionFoundException(String message, Throwable cause, String statement, int position) {
		super(message, cause, statement, position);
	}
	public IfParsingElseWrongPositionFoundException(Throwable cause, String statement, int position) {
		super(cause, statement, position);
	}

}
