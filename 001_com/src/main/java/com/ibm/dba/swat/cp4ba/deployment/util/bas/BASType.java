/*
 * Read-only view of a BAS project or item: its project type, names, identifiers, default branch,
 * snapshot and last modifier, plus a success flag and error text.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

public interface BASType {

	BAS_PROJECT_TYPE getType();
	String getDisplayName();
	String getAcronym();
	String getId();
	String getDefaultBranchId();
	String getDefaultBranchName();
	String getRepoId();
	String getSnapshot();
	String getLastModifiedFullUserName();
	String getLastModifiedUserName();

	/**
	 * When this is false, only getError is meaningful.
	 */
	boolean isSuccess();
	String getError();
}
