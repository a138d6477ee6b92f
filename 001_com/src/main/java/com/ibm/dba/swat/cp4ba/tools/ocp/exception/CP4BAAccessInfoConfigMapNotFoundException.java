/*
 * Exception type extending AbstractAutomationRuntimeException; each of its four constructors
 * forwards its message and cause arguments unchanged to the matching superclass constructor.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class CP4BAAccessInfoConfigMapNotFoundException extends AbstractAutomationRuntimeException {

	/**
	 * Fixed serialization ID; a serialized instance reads back only against a class with the same
	 * value.
	 */
	private static final long serialVersionUID = 4053466522383525700L;

	public CP4BAAccessInfoConfigMapNotFoundException() {
		super();
	}

	public CP4BAAccessInfoConfigMapNotFoundException(String message) {
		super(message);
	}

	public CP4BAAccessInfoConfigMapNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CP4BAAccessInfoConfigMapNotFoundException(Throwable cause) {
		super(cause);
	}

}
