/*
 * Represents a BAS connection asset and the projects that use it. It parses the asset from JSON
 * into public fields, writes it back out with toJSON, and lets callers detach related projects by
 * acronym or id. A success flag, true by default and cleared by setError, decides whether toString
 * shows the details or only the error.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionAsset {

	/**
	 * A related project reduced to its id and acronym.
	 */
	public static class Project {
		public String projectId;
		public String projectAcronym;
		public Project(JSONObject json) {
			projectId = json.has("project_id") ? json.getString("project_id") : null;
			projectAcronym = json.has("project_acronym") ? json.getString("project_acronym") : null;
		}

		/**
		 * JSONObject.put with a null value removes the key, so a null id or acronym is left out of
		 * the output. The result is indented one space per level.
		 */
		public String toJSON() {
			JSONObject result = new JSONObject();
			result.put("project_id", projectId);
			result.put("project_acronym", projectAcronym);
			return result.toString(1);
		}

		@Override
		public String toString() {
			return new StringBuilder()
				.append("Project - Acronym '").append(projectAcronym)
				.append("' (id '").append(projectId).append("')")
				.toString();
		}
	}

	/**
	 * Starts true, so a parsed or empty asset counts as successful until setError is called.
	 */
	public boolean success = true;
	public String errorMessage;

	public String id;
	public String name;
	public boolean isDefault;
	public String importerAcronym;
	public String importerName; 
	public List<Project> relatedProjects = new ArrayList<Project>();
	public String connectionCredentials;
	public String generationType;

	/**
	 * Leaves every field at its default so it can be filled later with parseData or setError.
	 */
	public ConnectionAsset() {}
	public ConnectionAsset(JSONObject json) {
		parseData(json);
	}

	/**
	 * Projects are appended to the existing list, which is not cleared, so calling this twice on
	 * one instance duplicates them.
	 */
	public void parseData(JSONObject json) {
		id = json.has("id") ? json.getString("id") : null;
		name = json.has("name") ? json.getString("name") : null;
		isDefault = json.has("is_default") ? json.getBoolean("is_default") : false;
		importerAcronym = json.has("importer_acronym") ? json.getString("importer_acronym") : null;
		importerName = json.has("importer_name") ? json.getString("importer_name") : null;
		connectionCredentials = json.has("connection_credentials") ? json.getString("connection_credentials") : null;
		generationType = json.has("generation_type") ? json.getString("generation_type") : null;
		// Without related_projects, the list stays as it was.
		if(!json.has("related_projects"))
			return;

		JSONArray arr = json.getJSONArray("related_projects");
		for(int i = 0; i < arr.length(); i++) {
			relatedProjects.add(new Project(arr.getJSONObject(i)));
		}
	}

	/**
	 * Null string fields are dropped from the output, as JSONObject.put removes keys given null.
	 * The related_projects array is always written, even when empty.
	 */
	public String toJSON() {
		JSONObject result = new JSONObject();
		result.put("id", id);
		result.put("name", name);
		result.put("is_default", isDefault);
		result.put("importer_acronym", importerAcronym);
		result.put("importer_name", importerName);
		result.put("connection_credentials", connectionCredentials);
		result.put("generation_type", generationType);

		JSONArray relatedProjectsArr = new JSONArray();
		for(int i = 0; i < relatedProjects.size(); i++) {
			// Each project is stored as a nested object.
			relatedProjectsArr.put(new JSONObject(relatedProjects.get(i).toJSON()));
		}
		result.put("related_projects", relatedProjectsArr);
		return result.toString(1);
	}

	/**
	 * Removes only the first matching project. It returns right after the removal, which keeps the
	 * iterator from being advanced over the changed list. A project with a null acronym throws a
	 * NullPointerException when it is checked.
	 */
	public boolean removeRelatedProjectByAcronym(String acronym) {
		for(Project p: relatedProjects) {
			if(p.projectAcronym.equals(acronym)) {
				relatedProjects.remove(p);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same behavior as removal by acronym, but it matches on projectId.
	 */
	public boolean removeRelatedProjectById(String id) {
		for(Project p: relatedProjects) {
			if(p.projectId.equals(id)) {
				relatedProjects.remove(p);
				return true;
			}
		}
		return false;
	}

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		// A failed asset prints only its message, even if other fields were parsed.
		if(!success)
			return new StringBuilder()
				.append("ConnectionAsset - Error, message' ")
				.append(errorMessage)
				.append("'")
				.toString();

		return new StringBuilder()
			.append("ConnectionAsset - Name '").append(name)
			.append("' (id '").append(id).append("')")
			.append(", isDefault '").append(isDefault).append("'")
			.append(", importerName '").append(importerName).append("'")
			.append(", Nested projects:\n")
			.append(relatedProjects)
			.toString();
	}

	/**
	 * Always prints the details, whatever the success flag, and keeps the project list on the same
	 * line.
	 */
	public String toStringDetails() {
		return new StringBuilder()
			.append("ConnectionAsset - Name '").append(name)
			.append("' (id '").append(id).append("')")
			.append(", isDefault '").append(isDefault).append("'")
			.append(", importerName '").append(importerName).append("'")
			.append(", Nested projects: ").append(relatedProjects)
			.toString();
	}
}
