/*
 * Holds the result for a temporary project and starts out as successful. It is filled either from
 * a plain-text body, which yields only the project id, or from a JSON object with project, branch
 * and container details. setError marks it as failed. toString picks its wording from which of
 * these paths ran.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class TempProject {	
	public boolean success = true;
	public String errorMessage;
	public String project_display_name; 
	public String branch_id;
	public String project_id;
	public String branch_name;
	public String branch_display_name;
	public String project_acronym;
	public String container_id;
	
	
	/**
	 * Given "Project deleted: 42", the id becomes "42". If the body has no ": ", lastIndexOf gives
	 * -1 and the id is the body without its first character.
	 */
	public void parseData(String body) {
		// the project id is the text after the last ": "
		project_id = body.substring(body.lastIndexOf(": ")+2);
	}
	
	public void parseData(JSONObject json) {
		project_display_name = json.has("project_display_name") ? json.getString("project_display_name") : null;
		branch_id = json.has("branch_id") ? json.getString("branch_id") : null; 
		project_id = json.has("project_id") ? json.getString("project_id") : null; 
		branch_name = json.has("branch_name") ? json.getString("branch_name") : null; 
		branch_display_name = json.has("branch_display_name") ? json.getString("branch_display_name") : null; 
		project_acronym = json.has("project_acronym") ? json.getString("project_acronym") : null; 
		container_id = json.has("container_id") ? json.getString("container_id") : null; 
	}

	public void setError(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	@Override
	public String toString() {
		if (!success) {
			return "TempProject - Error, message'" + errorMessage + "'";
		} else {
			// An id with no display name is taken to come from the plain-text path.
			if ((project_id != null) && (project_display_name == null)) {
				// we have been retrieved from the API returning only a project-id
				return "TempProject - Deletion response, Project Id '" + project_id + "'";
			} else {
				return "TempProject - Creation response, Project display name '" + project_display_name + "' (Acronym '" + project_acronym + "', id '" + project_id + "'), Branch display name '" + branch_display_name + "' (name '" + branch_name + "', id '" + branch_id + "'), Container id '" + container_id + "'";
			}
		}
	}
}
