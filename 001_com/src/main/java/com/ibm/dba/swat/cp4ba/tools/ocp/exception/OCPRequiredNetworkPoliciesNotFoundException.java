package com.ibm.dba.swat.cp4ba.tools.ocp.exception;

import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;

/**
 * Unchecked exception for when required network policies are absent; the message lists which
 * policies were missing.
 */
public class OCPRequiredNetworkPoliciesNotFoundException extends AbstractAutomationRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message and no cause; callers put the missing policies into that message.
	 */
	public OCPRequiredNetworkPoliciesNotFoundException(String message) {
		super(message);
	}
}
