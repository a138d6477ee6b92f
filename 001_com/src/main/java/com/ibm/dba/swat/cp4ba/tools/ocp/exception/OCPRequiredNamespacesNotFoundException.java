/*
 * Exception type extending AbstractAutomationRuntimeException; its four constructors forward the
 * given message and cause unchanged to the superclass.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class OCPRequiredNamespacesNotFoundException extends AbstractAutomationRuntimeException {

	/**
	 * Fixed serialization ID; changing it breaks reading back earlier serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	public OCPRequiredNamespacesNotFoundException() {
		super();
	}

	public OCPRequiredNamespacesNotFoundException(String message) {
		super(message);
	}

	public OCPRequiredNamespacesNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public OCPRequiredNamespacesNotFoundException(Throwable cause) {
		super(cause);
	}

}
