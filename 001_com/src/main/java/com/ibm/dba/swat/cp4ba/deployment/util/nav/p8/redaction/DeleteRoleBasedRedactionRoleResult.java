/*
 * Result of deleting a role-based redaction role. It carries only the base result state, plus an
 * optional error set at construction.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractResult;

public class DeleteRoleBasedRedactionRoleResult extends AbstractResult {

	public DeleteRoleBasedRedactionRoleResult() {
		super();
	}

	public DeleteRoleBasedRedactionRoleResult(String error) {
		super();
		super.setError(error);
	}

}
