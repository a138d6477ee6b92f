/*
 * Describes one repository as read from a Git server's JSON reply: name, full name, id, clone URL,
 * error details and state flags. The static parse methods fill defaults for missing keys and hand
 * everything to the full constructor, which then scans the error array. setIsEmpty lets a caller
 * recompute emptiness from a later reply about the repository's contents.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepoInfo {
	public String name;
	public String fullName;
	public Integer id;
	public String clone_url;
	public String errorMessage;
	public JSONArray errors;
	public boolean doesExist;
	public boolean isEmpty;
	public boolean isCreated;
	public boolean isDeleted;

	/**
	 * Uses the reply's own "name" when present, else the placeholder "-not set-", and reads
	 * "empty" with false as default.
	 */
	public static RepoInfo parse(JSONObject json) {
		boolean isEmpty = json.has("empty") ? json.getBoolean("empty") : false;
		String repoName = json.has("name") ? json.getString("name") : "-not set-";
		return parse(repoName, false, isEmpty, false, json);
	}

	public static RepoInfo parse(String repoName, JSONObject json) {
		boolean isEmpty = json.has("empty") ? json.getBoolean("empty") : false;
		return parse(repoName, false, isEmpty, false, json);
	}

	/**
	 * doesExist starts as whether the reply has a "name" key. "errors" becomes null both when the
	 * key is missing and when it holds JSON null, so getJSONArray is never called on a null value.
	 */
	public static RepoInfo parse(String repoName, boolean created, boolean isEmpty, boolean isDeleted, JSONObject json) {
		String name = json.has("name") ? json.getString("name") : repoName;
		String fullName = json.has("full_name") ? json.getString("full_name") : null;
		String clone_url = json.has("clone_url") ? json.getString("clone_url") : null;
		Integer id = json.has("id") ? Integer.valueOf(json.getInt("id")) : null;
		String errorMessage = json.has("message") ? json.getString("message") : null;
		JSONArray errors = json.has("errors") && !json.isNull("errors") ? json.getJSONArray("errors") : null;

		boolean doesExist = json.has("name");

		return new RepoInfo(name, fullName, id, clone_url, errorMessage, errors, doesExist, created, isEmpty, isDeleted);
	}

	public RepoInfo(String name, String errorMessage) {
		this.name = name;
		this.errorMessage = errorMessage;
	}

	public RepoInfo(String name, String fullName, Integer id, String clone_url, String errorMessage, JSONArray errors, boolean doesExist, boolean isCreated, boolean isEmpty, boolean isDeleted) {
		this.name = name;
		this.fullName = fullName;
		this.id = id;
		this.clone_url = clone_url;
		this.errorMessage = errorMessage;
		this.errors = errors;

		this.doesExist = doesExist;
		this.isEmpty = isEmpty;
		this.isCreated = isCreated;
		this.isDeleted = isDeleted;

		// Must run after doesExist is assigned, because parseErrors can only raise it to true.
		this.parseErrors();
	}

	/**
	 * Marks the repository as existing when any error entry reports code "custom", field "name",
	 * resource "Repository" and a message containing "already exists", as a create request for a
	 * taken name would. The |= keeps an earlier true.
	 */
	private void parseErrors() {
		int size = this.errors != null ? this.errors.length() : 0;
		for (int i=0; i<size; ++i) {
			JSONObject err = this.errors.getJSONObject(i);

			this.doesExist |= (err.has("code") && "custom".equalsIgnoreCase(err.getString("code")) &&
					 err.has("field") && "name".equalsIgnoreCase(err.getString("field")) &&
					 err.has("resource") && "Repository".equalsIgnoreCase(err.getString("resource")) &&
					 err.has("message") && err.getString("message").contains("already exists"));
		}
	}

	/**
	 * A reply object carrying a "message" key is taken to mean the repository has no contents.
	 */
	public void setIsEmpty(JSONObject json) {
		this.isEmpty = json.has("message") ? true : false;
	}

	/**
	 * An empty array of entries means the repository is empty.
	 */
	public void setIsEmpty(JSONArray json) {
		this.isEmpty = (json.length() == 0) ? true : false;
	}

	/**
	 * True when either a message or an error array was present.
	 */
	public boolean hasError() {
		if ((this.errorMessage == null) && (this.errors == null)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// With an error message, the error array is printed as JSON indented by one space per
		// level, or "-none-".
		if (this.errorMessage != null) {
			return new StringBuilder()
					.append("Repo: ").append("'").append(this.name).append("'")
					.append(", Error '").append(this.errorMessage).append("'")
					.append(", Errors: ").append(this.errors != null ? this.errors.toString(1) : "-none-")
					.toString();
		} else {
			return new StringBuilder()
					.append("Repo: ").append("'").append(this.name).append("'")
					.append(", Fullname '").append(this.fullName != null ? this.fullName : "-not set-").append("' (id '").append(this.id).append("')")
					.append(", clone_url '").append(this.clone_url).append("'")
					.append(", isCreated '").append(this.isCreated).append("'")
					.append(", isDeleted '").append(this.isDeleted).append("'")
					.append(", doesExist '").append(this.doesExist).append("'")
					.append(", isEmpty '").append(this.isEmpty).append("'")
					.toString();
		}
	}
}
