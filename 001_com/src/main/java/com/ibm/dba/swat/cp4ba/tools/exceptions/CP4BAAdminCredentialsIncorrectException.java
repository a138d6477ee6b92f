/*
 * Unchecked automation exception for incorrect admin credentials; each constructor forwards its
 * message and cause unchanged to the abstract base, adding no state or behaviour of its own.
 */
package com.ibm.dba.swat.cp4ba.tools.exceptions;

public class CP4BAAdminCredentialsIncorrectException extends AbstractAutomationRuntimeException {
	private static final long serialVersionUID = 1L;

	public CP4BAAdminCredentialsIncorrectException() {
		super();
	}

	public CP4BAAdminCredentialsIncorrectException(String message) {
		super(message);
	}

	public CP4BAAdminCredentialsIncorrectException(String message, Throwable cause) {
		super(message, cause);
	}

	public CP4BAAdminCredentialsIncorrectException(Throwable cause) {
		super(cause);
	}
}
