/*
 * Holds one project entry of the ADS type read from a JSON object, adding the designer URL to the
 * fields the base class keeps. parse maps the optional keys to constructor arguments. isCachedIn
 * lets callers check an internal context map for a project already stored under "project" before
 * fetching it again. toString prints the type label, names, id, branch name and repository id, but
 * not the designer URL.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ADS_PRJ extends BASTypeBaseImpl {

	/**
	 * Taken from the designer_url key; null when that key is absent.
	 */
	public String designerUrl;

	public ADS_PRJ(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * Whether an earlier sub-action left the project of this display name in the internal context
	 * under "project", so that it can be reused without another search.
	 */
	public static boolean isCachedIn(Map<String, Object> internalContext, String displayName) {
		// Objects.equals makes a null display name match a cached project whose display name is
		// also null; the cast expects the value under "project" to be an ADS_PRJ and throws
		// ClassCastException otherwise.
		return internalContext.containsKey("project") && Objects.equals(displayName, ((ADS_PRJ)internalContext.get("project")).displayName);
	}

	public static ADS_PRJ parse(JSONObject json) {
		String displayName = json.has("display_name") ? json.getString("display_name") : null;
        String acronym = json.has("name") ? json.getString("name") : null;
        String id = json.has("id") ? json.getString("id") : null;
        String defaultBranchId = json.has("default_branch_id") ? json.getString("default_branch_id") : null;
        String defaultBranchName = json.has("default_branch_name") ? json.getString("default_branch_name") : null;
        String designerUrl = json.has("designer_url") ? json.getString("designer_url") : null;
        String repoId = json.has("repo_id") ? json.getString("repo_id") : null;
        String lastModifiedFullUserName = json.has("last_modified_full_user_name") ? json.getString("last_modified_full_user_name") : null;
        String lastModifiedUserName = json.has("last_modified_user_name") ? json.getString("last_modified_user_name") : null;
		return new ADS_PRJ(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, designerUrl, lastModifiedFullUserName, lastModifiedUserName);
	}

	/**
	 * The designer URL sits between repoId and the user names in this argument order, unlike the
	 * base constructor, so parse must pass it in that position.
	 */
	public ADS_PRJ(String displayName, String acronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String designerUrl, String lastModifiedFullUserName, String lastModifiedUserName) {
		super(displayName, acronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		this.designerUrl = designerUrl;
	}

	@Override
	public BAS_PROJECT_TYPE getType() {
		return BAS_PROJECT_TYPE.ADS;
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
