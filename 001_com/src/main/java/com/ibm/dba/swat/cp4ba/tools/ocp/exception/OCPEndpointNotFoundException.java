/*
 * Exception type derived from AbstractAutomationRuntimeException whose constructors do nothing
 * beyond forwarding message and cause to the superclass.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class OCPEndpointNotFoundException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 1L;

	public OCPEndpointNotFoundException() {
		super();
	}

	public OCPEndpointNotFoundException(String message) {
		super(message);
	}

	/**
	 * Message and underlying cause both reach the superclass unchanged.
	 */
	public OCPEndpointNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public OCPEndpointNotFoundException(Throwable cause) {
		super(cause);
	}

}
