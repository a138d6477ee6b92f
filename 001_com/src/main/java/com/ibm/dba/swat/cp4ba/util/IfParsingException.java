/*
 * Unchecked base for errors found while parsing #if#…#then#…#else#…#end#if# text. Every
 * constructor keeps the parsed statement and a position in it, and passes the message or cause to
 * RuntimeException.
 */
package com.ibm.dba.swat.cp4ba.util;

/**
 * parsing of an #if#<condition>#then#<statement>#else#<statement>#end#if#
 */
public class IfParsingException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	protected String statement;
	protected int position;
	
	public IfParsingException(String message, String statement, int position) {
		super(message);
		this.position = position;
		this.statement = statement;
	}
	
	public IfParsingException(String message, Throwable cause, String statement, int position) {
		super(message, cause);
		this.position = position;
		this.statement = statement;
	}
	public IfParsingException(Throwable cause, String statement, int position) {
		super(cause);
		this.position = position;
		this.statement = statement;
	}

}
