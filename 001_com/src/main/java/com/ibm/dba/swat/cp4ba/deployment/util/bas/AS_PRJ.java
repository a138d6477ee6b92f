/*
 * Holds one project entry read straight from a JSON object by its JSON constructor. Beside the
 * base fields it keeps a type, creation and modification details and a delete flag. It reports
 * success with no error in every case, and toString delegates to toStringDetails, which prints the
 * kept fields on one line.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

import org.json.JSONObject;

public class AS_PRJ extends BASTypeBaseImpl {
	
	/**
	 * The fields below are filled only by the JSON constructor; the other constructors leave them
	 * null and can_delete false.
	 */
	private String type;
	private String creation_date;
	private String last_modified_date;
	private String creator_user_name;
	private String last_modified_user_name;
	private boolean can_delete;
	
	public AS_PRJ(String errorMessage) {
		super(errorMessage);
	}
	
	public AS_PRJ(String displayName, String acronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String lastModifiedFullUserName, String lastModifiedUserName) {
		super(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
	}
	
	public AS_PRJ(JSONObject json) {
		// This constructor assigns the inherited fields itself instead of passing them to a base
		// constructor, so the base class's no-argument constructor runs first.
		this.displayName = json.has("display_name") ? json.getString("display_name") : null;
        this.acronym = json.has("name") ? json.getString("name") : null;
        this.id = json.has("id") ? json.getString("id") : null;
        this.defaultBranchId = json.has("default_branch_id") ? json.getString("default_branch_id") : null;
        this.defaultBranchName = json.has("default_branch_name") ? json.getString("default_branch_name") : null;
        this.repoId = json.has("repo_id") ? json.getString("repo_id") : null;
        this.type = json.has("type") ? json.getString("type") : null;
        this.creation_date = json.has("creation_date") ? json.getString("creation_date") : null;
        this.creator_user_name = json.has("creator_user_name") ? json.getString("creator_user_name") : null;
        this.last_modified_date = json.has("last_modified_date") ? json.getString("last_modified_date") : null;
        this.last_modified_user_name = json.has("last_modified_user_name") ? json.getString("last_modified_user_name") : null;
        // A missing can_delete key counts as false; a present key must hold a value org.json can
        // read as a boolean, or getBoolean throws.
        this.can_delete = json.has("can_delete") ? json.getBoolean("can_delete") : false;
        this.lastModifiedFullUserName = json.has("last_modified_full_user_name") ? json.getString("last_modified_full_user_name") : null;
        // last_modified_user_name is read twice, into this inherited field and into the local
        // field above, so both end up with the same value.
        this.lastModifiedUserName = json.has("last_modified_user_name") ? json.getString("last_modified_user_name") : null;
	}
	
	@Override
	public BAS_PROJECT_TYPE getType() {
		return BAS_PROJECT_TYPE.AS;
	}

	@Override
	public boolean isSuccess() {
		return true; // only for success possible
	}
	
	@Override
	public String getError() {
		return null; // success, no reason for error
	}
	
	@Override
	public String toString() {
		return toStringDetails();
	}
	
	public String toStringDetails() {
		return "Automation Service '"+this.displayName+" (acronym '"+this.acronym+"', id '"+this.id+"), branch '"+this.defaultBranchName+"' (id '"+this.defaultBranchId+"')"
						+", type '"+this.type+"'"
						+", repoId '"+this.repoId+"'"
						+", creationDate '"+this.creation_date+"' by '"+this.creator_user_name+"'"
						+", lastModified '"+this.last_modified_date+"' by '"+this.last_modified_user_name+"'"
						+", canDelete '"+this.can_delete+"'";
	}
}
