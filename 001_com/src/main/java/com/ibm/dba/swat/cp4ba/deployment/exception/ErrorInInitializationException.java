/*
 * Nothing is added to AbstractAutomationRuntimeException, so catching this type alone tells the
 * failure apart; the four constructors forward no arguments, a message, a message with cause, or a
 * cause.
 */
package com.ibm.dba.swat.cp4ba.deployment.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class ErrorInInitializationException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 4053466522383525700L;

	public ErrorInInitializationException() {
		super();
	}

	public ErrorInInitializationException(String message) {
		super(message);
	}

	public ErrorInInitializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ErrorInInitializationException(Throwable cause) {
		super(cause);
	}
}
