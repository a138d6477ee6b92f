/*
 * Exception type extending AbstractAutomationRuntimeException with four constructors that forward
 * message and cause unchanged to the superclass.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class OCPUnauthorizedException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 1L;

	public OCPUnauthorizedException() {
		super();
	}

	public OCPUnauthorizedException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure alongside the message.
	 */
	public OCPUnauthorizedException(String message, Throwable cause) {
		super(message, cause);
	}

	public OCPUnauthorizedException(Throwable cause) {
		super(cause);
	}

}
