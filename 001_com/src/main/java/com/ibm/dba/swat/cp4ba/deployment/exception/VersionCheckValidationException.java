/*
 * Holds no fields or logic beyond the superclass; handlers can single it out by type, and every
 * constructor passes its message and cause straight to AbstractAutomationRuntimeException
 * unchanged.
 */
package com.ibm.dba.swat.cp4ba.deployment.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class VersionCheckValidationException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 4053466522383525700L;

	public VersionCheckValidationException() {
		super();
	}

	public VersionCheckValidationException(String message) {
		super(message);
	}

	public VersionCheckValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public VersionCheckValidationException(Throwable cause) {
		super(cause);
	}
}
