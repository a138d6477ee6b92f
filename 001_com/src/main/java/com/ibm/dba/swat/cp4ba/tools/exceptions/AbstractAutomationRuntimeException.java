/*
 * Common unchecked superclass for the automation tools' exceptions; its four constructors only
 * pass message and cause through to RuntimeException, so callers need no throws clauses.
 */
package com.ibm.dba.swat.cp4ba.tools.exceptions;

/**
 * base class of the automation runtime exceptions
 *
 */
public abstract class AbstractAutomationRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 2059919045405619851L;

	public AbstractAutomationRuntimeException() {
		super();
	}

	public AbstractAutomationRuntimeException(String message) {
		super(message);
	}

	public AbstractAutomationRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public AbstractAutomationRuntimeException(Throwable cause) {
		super(cause);
	}

}
