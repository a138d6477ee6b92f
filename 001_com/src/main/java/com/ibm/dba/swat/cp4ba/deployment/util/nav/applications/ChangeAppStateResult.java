/*
 * Turns the JSON reply to an application state change into status fields plus the details of the
 * first reported error. The constructor reads code, appliedUpdates and message with defaults, then
 * copies number, text, userResponse, adminResponse and explanation from errors[0] when an errors
 * array exists. hasErrors combines both sources, and toString picks the error or the status layout
 * from it.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeAppStateResult {
	private boolean hasErrors;
	private String errorNum;
	private String adminResponse;
	private String text;
	private String userResponse;
	private String explanation;
	
	private int code;
	private boolean appliedUpdates;
	private String message;
	
	public ChangeAppStateResult(JSONObject json) {
		// -1 marks a missing code, which hasErrors treats as an error because it is not 200.
		this.code = json.has("code") ? json.getInt("code") : -1;
		this.appliedUpdates = json.has("appliedUpdates") ? json.getBoolean("appliedUpdates") : false;
		this.message = json.has("message") ? json.getString("message") : "-not set-";

		// Presence of the key alone counts, so an empty errors array still flags an error while
		// leaving every error field null.
		this.hasErrors = json.has("errors");

		if(this.hasErrors) {
			JSONArray errors = json.getJSONArray("errors");
			if(errors.length() > 0) {
				// Only the first error is kept; later entries are ignored.
				JSONObject error = errors.getJSONObject(0);
				this.errorNum = error.has("number") ? error.getString("number") : "-not set-";
				this.text = error.has("text") ? error.getString("text") : "-not set-";
				this.userResponse = error.has("userResponse") ? error.getString("userResponse") : "-not set-";
				this.adminResponse = error.has("adminResponse") ? error.getString("adminResponse") : "-not set-";
				this.explanation = error.has("explanation") ? error.getString("explanation") : "-not set-";
			}
		}
	}

	public boolean hasErrors() {
		// Example: code 200 and no errors key gives false; code 200 with an errors key, or code
		// 500 without one, gives true.
		if(this.code == 200 && this.hasErrors == false)
			return false;
		return true;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Fields are null when no errors array, or an empty one, was received, and then print as
	 * 'null'.
	 */
	public String getErrorMessage() {
		return new StringBuilder("Error:")
				.append(" errorNum '").append(this.errorNum).append("'")
				.append(", userResp '").append(this.userResponse).append("'")
				.append(", explamation '").append(this.explanation).append("'")
				.append(", adminResp '").append(this.adminResponse).append("'")
				.append(", text '").append(this.text).append("'")
				.toString();
	}
	
	public boolean hasAppliedUpdates() {
		return this.appliedUpdates;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Change App State result:")
				.append(hasErrors() ? new StringBuilder("Error,")
										.append(" errorNum '").append(this.errorNum).append("'")
										.append(", userResp '").append(this.userResponse).append("'")
										.append(", explamation '").append(this.explanation).append("'")
										.append(", adminResp '").append(this.adminResponse).append("'")
										.append(", text '").append(this.text).append("'")
										.toString()
									: new StringBuilder("code '").append(this.code).append("'")
										.append(", appliedUpdates '").append(this.appliedUpdates).append("'")
										.append(", message '").append(this.message).append("'")
										.toString())
				.toString();
	}
}
