package com.ibm.dba.swat.cp4ba.util;

/**
 * A static variable is left unresolved in a statement that is resolved dynamically. The position
 * is the offset of the static variable start in statement.
 */
public class VariableResolutionUnresolvedStaticVariableException extends VariableResolutionException
{
	private static final long serialVersionUID = 1L;

	/**
	 * position is a character offset into statement, not a line or a column.
	 */
	public VariableResolutionUnresolvedStaticVariableException(String message, String statement, int position)
	{
		super(message, statement, position);
	}
}
