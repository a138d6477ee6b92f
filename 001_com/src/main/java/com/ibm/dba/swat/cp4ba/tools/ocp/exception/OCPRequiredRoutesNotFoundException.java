/*
 * Exception type derived from AbstractAutomationRuntimeException; each constructor passes its
 * message and cause to the matching superclass constructor.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class OCPRequiredRoutesNotFoundException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 1L;

	public OCPRequiredRoutesNotFoundException() {
		super();
	}

	public OCPRequiredRoutesNotFoundException(String message) {
		super(message);
	}

	public OCPRequiredRoutesNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Only a cause is passed on, so the superclass builds any message.
	 */
	public OCPRequiredRoutesNotFoundException(Throwable cause) {
		super(cause);
	}

}
