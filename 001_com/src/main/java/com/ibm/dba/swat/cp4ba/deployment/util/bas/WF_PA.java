package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

/**
 * A project record whose getType reports WF_PA; construction is passed straight to the base class.
 */
public class WF_PA extends BASTypeBaseImpl {

	/**
	 * Builds an error-only instance carrying just the message.
	 */
	public WF_PA(String errorMessage) {
		super(errorMessage);
	}
	
	public WF_PA (String displayName, String acronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String lastModifiedFullUserName, String lastModifiedUserName) {
		super(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
	}

	@Override
	public BAS_PROJECT_TYPE getType() {
		return BAS_PROJECT_TYPE.WF_PA;
	}	
}
