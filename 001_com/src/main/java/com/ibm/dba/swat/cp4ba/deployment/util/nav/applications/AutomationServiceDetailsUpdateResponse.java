/*
 * Parses the JSON reply to an automation service details update into a status code, an
 * applied-updates flag and a message, where success requires both.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import org.json.JSONObject;

public class AutomationServiceDetailsUpdateResponse {

	private Integer code;
	private Boolean appliedUpdates;
	private String message;

	public AutomationServiceDetailsUpdateResponse(JSONObject json) {
		// code stays null when absent, unlike ChangeAppStateResult, which uses -1.
		this.code = json.has("code") ? json.getInt("code") : null;
		this.appliedUpdates = json.has("appliedUpdates") ? json.getBoolean("appliedUpdates") : false;
		this.message = json.has("message") ? json.getString("message") : "-not set-";
	}

	public boolean isSuccessful() {
		// Example: code 200 with appliedUpdates false or missing still counts as a failure, as
		// does a missing code.
		if(this.code != null && this.code == 200 && this.appliedUpdates != null && this.appliedUpdates)
			return true;
		return false;
	}
	
	public Integer getCode() {
		return code;
	}

	public Boolean hasAppliedUpdates() {
		return appliedUpdates;
	}
	
	public String getMessage() {
		return message;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Automation service details update:")
				.append(" code '").append(this.code).append("'")
				.append(", appliedUpdates '").append(this.appliedUpdates).append("'")
				.append(", message '").append(this.message).append("'")
				.toString();
	}
}
