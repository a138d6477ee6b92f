package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

/**
 * Runtime exception for when a namespace the cluster needs (CP4BA or Common Services) cannot be
 * found; callers need not declare it since it is unchecked.
 */
public class NamespaceNotFoundException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message and no cause, so the message alone must say what was not found.
	 */
	public NamespaceNotFoundException(String message) {
		super(message);
	}

}
