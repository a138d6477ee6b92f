/*
 * Parses the JSON reply to an application delete into a code, a message and the first reported
 * error, or records a caller-built error through the two-string constructor. hasErrors reports
 * success only for code 200 with no errors key, and toString and getErrorMessage format the error
 * fields.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteAppResult {
	private boolean hasErrors;
	private String errorNum;
	private String adminResponse;
	private String text;
	private String userResponse;
	private String explanation;
	
	private int code;
	private String message;
	
	/**
	 * Leaves code at 0, so hasErrors always returns true; message, text, explanation and
	 * adminResponse stay null.
	 */
	public DeleteAppResult(String errorNum, String userResp) {
		this.hasErrors = true;
		this.errorNum = errorNum;
		this.userResponse = userResp;
	}

	public DeleteAppResult(JSONObject json) {
		// -1 marks a missing code, which can never equal 200.
		this.code = json.has("code") ? json.getInt("code") : -1;
		this.message = json.has("message") ? json.getString("message") : "-not set-";

		// Presence of the key alone counts, so an empty errors array still flags an error with all
		// error fields null.
		this.hasErrors = json.has("errors");

		if(this.hasErrors) {
			JSONArray errors = json.getJSONArray("errors");
			if(errors.length() > 0) {
				// Only the first error is read; later entries are ignored.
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
		// Example: code 200 without errors gives false; code 200 with errors, or code -1, gives
		// true.
		if(this.code == 200 && this.hasErrors == false)
			return false;
		return true;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public String getErrorMessage() {
		return new StringBuilder("Error:")
				.append(" errorNum '").append(this.errorNum).append("'")
				.append(", userResp '").append(this.userResponse).append("'")
				.append(", explamation '").append(this.explanation).append("'")
				.append(", adminResp '").append(this.adminResponse).append("'")
				.append(", text '").append(this.text).append("'")
				.toString();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Delete App result:")
				.append(hasErrors() ? new StringBuilder("Error,")
										.append(" errorNum '").append(this.errorNum).append("'")
										.append(", userResp '").append(this.userResponse).append("'")
										.append(", explamation '").append(this.explanation).append("'")
										.append(", adminResp '").append(this.adminResponse).append("'")
										.append(", text '").append(this.text).append("'")
										.toString()
									: new StringBuilder("code '").append(this.code).append("'")
										.append(", message '").append(this.message).append("'")
										.toString())
				.toString();
	}
}
