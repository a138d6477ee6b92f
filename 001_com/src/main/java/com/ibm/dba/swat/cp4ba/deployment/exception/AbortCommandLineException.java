/*
 * Adds no state or behaviour of its own; it is a separate type to catch, and each of its four
 * constructors passes its arguments unchanged to AbstractAutomationRuntimeException.
 */
package com.ibm.dba.swat.cp4ba.deployment.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

public class AbortCommandLineException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 4053466522383525700L;

	public AbortCommandLineException() {
		super();
	}

	public AbortCommandLineException(String message) {
		super(message);
	}

	public AbortCommandLineException(String message, Throwable cause) {
		super(message, cause);
	}

	public AbortCommandLineException(Throwable cause) {
		super(cause);
	}
}
