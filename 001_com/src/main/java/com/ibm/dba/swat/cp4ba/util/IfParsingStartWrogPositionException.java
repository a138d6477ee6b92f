package com.ibm.dba.swat.cp4ba.util;

/**
 * if in statement the start is not at a valid position, e.g.
 * ghi#if a=b#
 * 	 bla
 * #end if#
 */
public class IfParsingStartWrogPositionException extends IfParsingException {
	/**
	 * This is raised when an "if" token is found but not at a position where a block may start, as
	 * shown in the class example.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The position is the offset of the misplaced if in statement.
	 */
	public IfParsingStartWrogPositionException(String message, String statement, int position) {
		super(message, statement, position);
	}
	public IfParsingStartWrogPositionException(String message, Throwable cause, String statement, int position) {
		super(message, cause, statement, position);
	}
	public IfParsingStartWrogPositionException(Throwable cause, String statement, int position) {
		super(cause, statement, position);
	}

}
