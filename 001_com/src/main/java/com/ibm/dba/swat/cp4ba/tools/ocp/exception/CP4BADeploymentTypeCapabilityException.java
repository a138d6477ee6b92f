/*
 * Exception type extending AbstractAutomationRuntimeException; each constructor hands its message
 * and cause, unchanged, to the same-shaped superclass constructor.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class CP4BADeploymentTypeCapabilityException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 4053466522383525700L;

	public CP4BADeploymentTypeCapabilityException() {
		super();
	}

	public CP4BADeploymentTypeCapabilityException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause next to the message.
	 */
	public CP4BADeploymentTypeCapabilityException(String message, Throwable cause) {
		super(message, cause);
	}

	public CP4BADeploymentTypeCapabilityException(Throwable cause) {
		super(cause);
	}

}
