/*
 * Carries a project entry whose type is fixed to BAA_TK, passing every field straight to the base
 * class; it adds no fields and has no JSON parser, so callers build it directly.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

public class APP_TK extends BASTypeBaseImpl {

	public APP_TK(String errorMessage) {
		super(errorMessage);
	}

	public APP_TK(String displayName, String acronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String lastModifiedFullUserName, String lastModifiedUserName) {
		super(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
	}

	@Override
	public BAS_PROJECT_TYPE getType() {
		return BAS_PROJECT_TYPE.BAA_TK;
	}
}
