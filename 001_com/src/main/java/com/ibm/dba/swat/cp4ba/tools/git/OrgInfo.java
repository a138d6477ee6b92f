/*
 * Collects the outcome of an organization lookup, creation or deletion in one mutable object.
 * Callers create an OrgInfo, then fill it through one of the static parse methods, which read the
 * server's JSON reply plus the HTTP status and end in updateOrgInfo overwriting every tracked
 * field at once. responseType records which kind of request produced the data and decides how
 * toString reports it. deletedReposMsg is a separate list, appended to from outside this class,
 * that getDeletedReposMsg renders as indented lines.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import com.ibm.dba.swat.cp4ba.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgInfo {
	/**
	 * Kind of request whose reply the object holds; toString treats DELETE separately from the
	 * other two.
	 */
	public static enum TYPE {
		CREATE,
		GET,
		DELETE
	}

	public TYPE responseType;
	public String name;
	public Integer id;
	public int numRepos;
	public String errorMessage;
	public boolean doesExist;
	public boolean canCreateRepos;
	public boolean created;
	public boolean deleted;
	/**
	 * Starts empty and is never reset by updateOrgInfo, so messages survive later parse calls on
	 * the same object.
	 */
	public List<String> deletedReposMsg = new ArrayList<>();

	/**
	 * Plain parse reuses parseCreate with created false, so the responseType ends up CREATE rather
	 * than GET.
	 */
	public static void parse(OrgInfo orgInfo, String orgName, int httpCode, JSONObject json) {
		parseCreate(orgInfo, orgName, httpCode, false, json);
	}

	/**
	 * The name comes from "username" and falls back to orgName. Messages in "errors" are appended
	 * after "message", for example message "Validation Failed" with errors ["a", "b"] becomes
	 * "Validation Failed: a, b". Existence is derived only from the status: anything but 404
	 * counts as existing.
	 */
	public static void parseCreate(OrgInfo orgInfo, String orgName, int httpCode, boolean created, JSONObject json) {
		String name = json.has("username") ? json.getString("username") : orgName;
		Integer id = json.has("id") ? Integer.valueOf(json.getInt("id")) : null;
		String errorMessage = json.has("message") ? json.getString("message") : null;

		JSONArray errors = json.has("errors") ? json.getJSONArray("errors") : null;
		int count = errors != null ? errors.length() : 0;
		if (count > 0) {
			errorMessage += ": ";
		}
		for (int i=0; i<count; ++i) {;
			errorMessage += errors.getString(i);
			if (i < count-1) errorMessage += ", ";
		}

		// Always true here; this parser does not read any permission from the reply.
		boolean canCreateRepos = true;

		orgInfo.updateOrgInfo(TYPE.CREATE, name, id, 0, errorMessage, created, (httpCode != 404), false, canCreateRepos);
	}

	/**
	 * Same name, id and error joining as parseCreate, but the result is marked as a deletion with
	 * created and doesExist both false and numRepos taken from the caller.
	 */
	public static void parseDelete(OrgInfo orgInfo, String orgName, int httpCode, int numRepos, boolean deleted, JSONObject json) {
		String name = json.has("username") ? json.getString("username") : orgName;
		Integer id = json.has("id") ? Integer.valueOf(json.getInt("id")) : null;
		String errorMessage = json.has("message") ? json.getString("message") : null;

		JSONArray errors = json.has("errors") ? json.getJSONArray("errors") : null;
		int count = errors != null ? errors.length() : 0;
		if (count > 0) {
			errorMessage += ": ";
		}
		for (int i=0; i<count; ++i) {;
			errorMessage += errors.getString(i);
			if (i < count-1) errorMessage += ", ";
		}

		orgInfo.updateOrgInfo(TYPE.DELETE, name, id, numRepos, errorMessage, false, false, deleted, false);
	}

	/**
	 * Like parseCreate but typed GET, never created, and with canCreateRepos fixed to true.
	 */
	public static void parseGet(OrgInfo orgInfo, String orgName, int httpCode, JSONObject json) {
		String name = json.has("username") ? json.getString("username") : orgName;
		Integer id = json.has("id") ? Integer.valueOf(json.getInt("id")) : null;
		String errorMessage = json.has("message") ? json.getString("message") : null;

		JSONArray errors = json.has("errors") ? json.getJSONArray("errors") : null;
		int count = errors != null ? errors.length() : 0;
		if (count > 0) {
			errorMessage += ": ";
		}
		for (int i=0; i<count; ++i) {;
			errorMessage += errors.getString(i);
			if (i < count-1) errorMessage += ", ";
		}

		orgInfo.updateOrgInfo(TYPE.GET, name, id, 0, errorMessage, false, (httpCode != 404), false, true);
	}

	/**
	 * Reads a reply that uses "login" instead of "username": the organization exists only when
	 * "login" is present, and repository creation is allowed only when
	 * "members_can_create_repositories" is present and true.
	 */
	public static OrgInfo parseGetCanCreateRepos(String orgName, JSONObject json) {
		OrgInfo orgInfo = new OrgInfo(orgName);

		String name = json.has("login") ? json.getString("login") : orgName;
		Integer id = json.has("id") ? Integer.valueOf(json.getInt("id")) : null;
		String errorMessage = json.has("message") ? json.getString("message") : null;
		boolean doesExist = json.has("login");
		boolean canCreateRepos = json.has("members_can_create_repositories") ? json.getBoolean("members_can_create_repositories") : false;

		orgInfo.updateOrgInfo(TYPE.GET, name, id, 0, errorMessage, false, doesExist, false, canCreateRepos);

		return orgInfo;
	}

	public OrgInfo(String name) {
		this.name = name;
	}
	
	public OrgInfo(String name, String errorMessage)
	{
		this.updateOrgInfo(name, errorMessage);
	}

	public void updateOrgInfo(String name, String errorMessage) {
		this.name = name;
		this.errorMessage = errorMessage;
	}

	/**
	 * Overwrites every tracked field in one step, so values from an earlier parse do not mix with
	 * the new reply; deletedReposMsg is left untouched.
	 */
	public void updateOrgInfo(
			TYPE type,
			String name,
			Integer id,
			int numRepos,
			String errorMessage,
			boolean created,
			boolean doesExist,
			boolean deleted,
			boolean canCreateRepos
	) {
		this.responseType = type;
		this.name = name;
		this.id = id;
		this.numRepos = numRepos;
		this.errorMessage = errorMessage;

		this.created = created;
		this.doesExist = doesExist;
		this.deleted = deleted;

		this.canCreateRepos = canCreateRepos;
	}

	/**
	 * Only errorMessage counts; the status code and the flags are not consulted.
	 */
	public boolean hasError() {
		if ((this.errorMessage != null)) {
			return true;
		}
		return false;
	}

	public boolean wasDeleted() {
		return this.deleted;
	}

	public boolean hasDeletedReposMsg() {
		return this.deletedReposMsg.isEmpty() ? false : true;
	}

	/**
	 * Each message goes on its own line, prefixed by the string Util.indent returns for baseLevel;
	 * an empty list gives an empty string.
	 */
	public String getDeletedReposMsg(int baseLevel)
	{
		String indent = Util.indent(baseLevel);
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<this.deletedReposMsg.size(); ++i) {
			sb.append(indent).append(this.deletedReposMsg.get(i)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Deletion results show success or the error, adding the remaining repository count only when
	 * numRepos is positive. Other results pick among three error texts by doesExist and created,
	 * or print id and flags when there is no error.
	 */
	@Override
	public String toString() {
		if (this.responseType == TYPE.DELETE) {
			return  this.deleted ?
						new StringBuilder()
								.append("Org '").append(this.name).append("' was deleted")
								.toString()
					:
						new StringBuilder()
								.append("Org could not be deleted")
								.append((this.numRepos > 0) ? (" still contains " + (this.numRepos == -1 ? "-unknown-" : this.numRepos) + " respositories") : "")
								.append(" - Error: ").append(this.errorMessage)
								.toString();
		} else {
			if (this.errorMessage != null) {
				if (this.doesExist && !this.created) {
					return new StringBuilder()
							.append("Org: '").append(this.name).append("'")
							.append(", created '").append(this.created).append("'")
							.append(", doesExist '").append(this.doesExist).append("'")
							.append(", Message '").append(this.errorMessage).append("'")
							.toString();
				} else if (!this.doesExist) {
					return new StringBuilder()
							.append("Org: '").append(this.name).append("' does not exist")
							.append(", Message '").append(this.errorMessage).append("'")
							.toString();
				} else {
					return new StringBuilder()
							.append("Org: '").append(this.name).append("'")
							.append(", Error '").append(this.errorMessage).append("'")
							.toString();
				}
			} else {
				return new StringBuilder()
						.append("Org: '").append(this.name).append("' (id '").append(this.id).append("')")
						.append(", created '").append(this.created).append("'")
						.append(", doesExist '").append(this.doesExist).append("'")
						.append(", canCreateRepos '").append(this.canCreateRepos).append("'")
						.toString();
			}
		}
	}
}
