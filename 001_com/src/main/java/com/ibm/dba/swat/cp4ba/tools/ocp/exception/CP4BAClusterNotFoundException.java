/*
 * Exception type built on AbstractAutomationRuntimeException with four constructors that only pass
 * the given message and cause on to the superclass.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class CP4BAClusterNotFoundException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 4053466522383525700L;

	/**
	 * Without a message or cause, the superclass decides the message.
	 */
	public CP4BAClusterNotFoundException() {
		super();
	}

	public CP4BAClusterNotFoundException(String message) {
		super(message);
	}

	public CP4BAClusterNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CP4BAClusterNotFoundException(Throwable cause) {
		super(cause);
	}
}
