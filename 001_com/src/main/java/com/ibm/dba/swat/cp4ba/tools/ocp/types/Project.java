/*
 * Turns OpenShift project API responses into Project records that carry the outcome of a GET,
 * CREATE or DELETE call and, when a body was parsed, the project's name, uid and phase. The
 * HTTP-level parse branches first on the action and then on the status code. Success codes hand
 * the JSON body to the JSON-level parse, which checks kind and apiVersion and reads metadata and
 * status; the caller then sets the outcome flags on the returned object. Other codes build a
 * status-only record through the eight-argument constructor, so uid and phase stay null.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

public class Project {

	// ============= statics

	public static Project parse(ACTION action, String name, HTTPResponseWrapper response) {
		// Every flag starts false and the message null; each branch below sets only the fields
		// that describe its outcome.
		boolean tempSuccess = false;
		boolean tempAlreadyExists = false;
		boolean tempDoesNotExist = false;
		boolean tempCreated = false;
		boolean tempDeleted = false;
		String tempErrorMessage = null;
		if (action == ACTION.GET) {
			if (response.getResponseCode() == 200) {
				// Project successfully retrieved
				tempSuccess = true;
				tempAlreadyExists = true;
				// A 200 body must be Project JSON; the parsed object then has success and
				// alreadyExists set directly, with name, uid and phase taken from the body.
				Project temp = Project.parse(response.getAsJSONObject());
				temp.success = true;
				temp.alreadyExists = true;
				return temp;
			} else if ( response.getResponseCode() == 404 ) {
				// A 404 is not treated as an error: the result has success false, doesNotExist
				// true and no message, so callers can tell a missing project from a failed call.
				tempDoesNotExist = true;
				return new Project(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			} else {
				// unexpected response code
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				// Any other code, e.g. 500, gives success false with a message holding the code,
				// the reason phrase and the pretty-printed body.
				return new Project(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			}
		} else if (action == ACTION.CREATE) {
			if (response.getResponseCode() == 201) {
				// project created successfully
				tempSuccess = true;
				tempCreated = true;
				Project temp = Project.parse(response.getAsJSONObject());
				temp.success = true;
				temp.created = true;
				return temp;
			} else if ( response.getResponseCode() == 409 ) {
				// Conflict - project already exists
				tempAlreadyExists = true;
				// For a 409 the error body's reason and message are joined: reason 'AlreadyExists'
				// and message 'x' give 'AlreadyExists - x', a message alone gives just the
				// message, and neither gives an empty string.
				JSONObject error = response.getAsJSONObject();
				String reason = error.has("reason") ? error.getString("reason") : null;
				String message = error.has("message") ? error.getString("message") : null;
				tempErrorMessage = ((reason != null) ? reason + " - " : "") + (message != null ? message : "");
				return new Project(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			}  else {
				// unexpected response code
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				return new Project(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			}
		} else if ( action == ACTION.DELETE ) {
			// A successful delete does not parse the body, so uid and phase stay null and only the
			// name argument is kept.
			if ( response.getResponseCode() == 200 ) {
				// success
				tempSuccess = true;
				tempDeleted = true;
				return new Project(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			} else if ( response.getResponseCode() == 404 ) {
				// resource does not exist
				tempDoesNotExist = true;
				return new Project(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			} else {
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				return new Project(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempDeleted,tempErrorMessage);
			}
		} else {
			// Actions other than GET, CREATE and DELETE are rejected.
			throw new IllegalArgumentException("Unknown action");
		}
	}
	
	public static Project parse(JSONObject json) {
		// The result always carries ACTION.GET as its action, whatever call produced the JSON.
		return parse(ACTION.GET, json);
	}

	public static Project parse(ACTION action, JSONObject json) {
		// A wrong kind or apiVersion throws IllegalArgumentException naming the value found.
		// Missing metadata or status returns null instead, and a missing name, uid or phase just
		// leaves that field null.
		if (json.has("kind") && "Project".equals(json.getString("kind"))) {
			if (json.has("apiVersion") && "project.openshift.io/v1".equals(json.getString("apiVersion"))) {
				JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
				if ( metadata == null ) return null;
				JSONObject status = json.has("status") ? json.getJSONObject("status") : null;
				if ( status == null ) return null;
				
				String name = metadata.has("name") ? metadata.getString("name") : null;
				String uid = metadata.has("uid") ? metadata.getString("uid") : null;
				 
				String phase = status.has("phase") ? status.getString("phase") : null;
				
				Project project = new Project(action, name, uid, phase);
				
				return project;
				
			} else {
				throw new IllegalArgumentException(
						"Unsupported JSON with apiVersion '" + json.getString("apiVersion") + "' expected 'project.openshift.io/v1'");
			}
		} else {
			throw new IllegalArgumentException(
					"Unsupported JSON of kind '" + json.getString("kind") + "' expected 'Project'");
		}
	
	}

	// ============= constructors
	
	public Project(
			ACTION action, 
			String name, 
			boolean success, 
			boolean alreadyExists, 
			boolean doesNotExist, 
			boolean created, 
			boolean deleted, 
			String errorMessage ) {
		this.action = action;
		this.name = name;
		this.success = success;
		this.alreadyExists = alreadyExists;
		this.doesNotExist = doesNotExist;
		this.created = created;
		this.deleted = deleted;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Sets success to true; the other outcome flags stay false and errorMessage stays null until
	 * the caller sets them.
	 */
	public Project(ACTION action, String name, String uid, String phase) {
		this.action = action;
		this.success = true;
		this.name = name;
		this.uid = uid;
		this.phase = phase;
	}
	
	// ============= fields
	
	// status
	public ACTION action;
	/**
	 * More than one flag can be true at once, e.g. a GET 200 sets both success and alreadyExists.
	 */
	public boolean success;
	public boolean alreadyExists;
	public boolean doesNotExist;
	public boolean created;
	public boolean deleted;
	public String errorMessage;
	
	// payload
	public String name;
	/**
	 * Filled only when a response body was parsed; toString prints them only when uid is non-null.
	 */
	public String uid;
	public String phase;
	
	// ============= methods
		
	public boolean isSuccess() {
		return this.success;
	}
	
	public boolean isFailure() {
		// Exact negation of success, so 404 and 409 results also count as failures.
		return !this.success;
	}
	
	@Override
	public String toString() {
		// Example: a deleted project 'demo' prints as Project 'demo', success 'true',
		// alreadyExists 'false', doesNotExist 'false', created 'false', deleted 'true'.
		String out = "Project '" + this.name + "'";
		if ( this.uid != null ) {
			out += " (uid '" + uid + "), phase '" + phase + "'";
		}
		out += ", success '" + success + "', alreadyExists '" + alreadyExists + "', doesNotExist '" + doesNotExist + "', created '" + created + "', deleted '" + deleted + "'";
		if ( this.errorMessage != null ) {
			out += ", errorMessage: " + this.errorMessage;
		}
		return out;
	}

}
