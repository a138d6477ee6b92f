/*
 * Unchecked exception that carries, beside its message or cause, the statement being resolved and
 * a position within it; every constructor stores both in protected fields for subclasses and
 * handlers.
 */
package com.ibm.dba.swat.cp4ba.util;

public class VariableResolutionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	protected String statement;
	protected int position;

	public VariableResolutionException(String message, String statement, int position)
	{
		super(message);
		this.position=position;
		this.statement=statement;
	}
	
	public VariableResolutionException(String message, Throwable cause, String statement, int position)
	{
		super(message, cause);
		this.position=position;
		this.statement=statement;
	}
  
	public VariableResolutionException(Throwable cause, String statement, int position)
	{
		super(cause);
		this.position=position;
		this.statement=statement;
	}
}
