/*
 * A project record whose getType reports WF_TEMPLATE, an enum name that differs from the class
 * name; both constructors hand their arguments straight to BASTypeBaseImpl.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

public class WF_TMPL extends BASTypeBaseImpl {

	public WF_TMPL(String errorMessage) {
		super(errorMessage);
	}

	public WF_TMPL (String displayName, String acronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String lastModifiedFullUserName, String lastModifiedUserName) {
		super(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
	}

	@Override
	public BAS_PROJECT_TYPE getType() {
		return BAS_PROJECT_TYPE.WF_TEMPLATE;
	}


}
