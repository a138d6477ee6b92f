/*
 * Result of deleting a role-based redaction policy. It carries only the base result state, plus an
 * optional error set at construction.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractResult;

public class DeleteRoleBasedRedactionPolicyResult extends AbstractResult {

	public DeleteRoleBasedRedactionPolicyResult() {
		super();
	}

	public DeleteRoleBasedRedactionPolicyResult(String error) {
		super();
		super.setError(error);
	}

}
