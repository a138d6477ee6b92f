package com.ibm.dba.swat.cp4ba.util;

/**
 * Thrown when evaluating a conditional statement reaches a FAIL branch; the message is the text
 * given with the FAIL. Being unchecked, it propagates without throws clauses.
 */
public class EvaluationFailedException extends RuntimeException {

	/**
	 * A fixed version number, since the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public EvaluationFailedException(String message) {
		super(message);
	}

}
