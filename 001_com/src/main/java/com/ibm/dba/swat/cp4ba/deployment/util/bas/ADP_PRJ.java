/*
 * Holds one project entry parsed from a JSON object, with its type fixed to the CONTENT constant
 * of BAS_PROJECT_TYPE. parse reads the optional string keys and hands them to the eight-argument
 * constructor, which passes them all to the base class. toString prints the label of that type
 * with the names, id, branch name and repository id.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

import org.json.JSONObject;

public class ADP_PRJ extends BASTypeBaseImpl {

	/**
	 * Passes only an error message to the base class; no project fields are given.
	 */
	public ADP_PRJ(String errorMessage) {
		super(errorMessage);
	}

	public static ADP_PRJ parse(JSONObject json) {
		// Each key absent from the JSON becomes null, while a key that is present but holds a
		// non-string value makes getString throw a JSONException.
		String displayName = json.has("display_name") ? json.getString("display_name") : null;
        String acronym = json.has("name") ? json.getString("name") : null;
        String id = json.has("id") ? json.getString("id") : null;
        String defaultBranchId = json.has("default_branch_id") ? json.getString("default_branch_id") : null;
        String defaultBranchName = json.has("default_branch_name") ? json.getString("default_branch_name") : null;
        String repoId = json.has("repo_id") ? json.getString("repo_id") : null;
        String lastModifiedFullUserName = json.has("last_modified_full_user_name") ? json.getString("last_modified_full_user_name") : null;
        String lastModifiedUserName = json.has("last_modified_user_name") ? json.getString("last_modified_user_name") : null;
		return new ADP_PRJ(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
	}

	public ADP_PRJ(String displayName, String acronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String lastModifiedFullUserName, String lastModifiedUserName) {
		super(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
	}

	@Override
	public BAS_PROJECT_TYPE getType() {
		return BAS_PROJECT_TYPE.CONTENT;
	}

	@Override
	public String toString() {
		return getType().label
				+ " - Display name '"+this.displayName+"' (Name '"+this.acronym+"')"
						+"\nId '"+this.id+"'"
						+"\nBranchName '"+this.defaultBranchName+"'"
						+"\nrepoId '"+this.repoId+"'";
	}
}
