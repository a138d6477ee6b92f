/*
 * Carries nothing beyond what AbstractAutomationRuntimeException holds; its value lies in its
 * type, which handlers can catch on its own, and each constructor delegates to the matching super
 * constructor.
 */
package com.ibm.dba.swat.cp4ba.deployment.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class MissingAdminPasswordException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 4053466522383525700L;

	public MissingAdminPasswordException() {
		super();
	}

	public MissingAdminPasswordException(String message) {
		super(message);
	}

	public MissingAdminPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

	public MissingAdminPasswordException(Throwable cause) {
		super(cause);
	}
}
