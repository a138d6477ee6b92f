package com.ibm.dba.swat.cp4ba.util;

/**
 * if in statement there is nested ifs, e.g.
 * XXXXXif #value1#=abc
 * 	 def
 * end# if pigs can fly then it is ok#
 * ghi
 * else
 * 	 xyz 
 *   if #value2#
 *   then
 *      uvw
 *   end# now this is the inner nested end #
 * end#if#
 */
public class IfParsingStartNotFoundException extends IfParsingException {
	/**
	 * The marker in the class example shows the point before the opening "if" that could not be
	 * located.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The position is the offset in statement where the opening if was expected.
	 */
	public IfParsingStartNotFoundException(String message, String statement, int position) {
		super(message, statement, position);
	}
	public IfParsingStartNotFoundException(String message, Throwable cause, String statement, int position) {
		super(message, cause, statement, position);
	}
	public IfParsingStartNotFoundException(Throwable cause, String statement, int position) {
		super(cause, statement, position);
	}

}
