/*
 * Holds the code, message and applied-updates flag from a permissions update reply, each left null
 * when its key is absent.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import org.json.JSONObject;

/**
 * Thsi class wraps the result form a Automation UI set permissions request
 */
public class SetAppPermissionsResult {

	private JSONObject result;
	private Integer code;
	private String message;
	private Boolean appliedUpdates;
	
	public SetAppPermissionsResult(JSONObject json) {
		this.result = json;
		
		this.code = json.has("code") ? json.getInt("code") : null;
		this.message = json.has("message") ? json.getString("message") : null;
		// Unlike the other response classes, a missing appliedUpdates stays null rather than
		// false, so hasAppliedUpdates can return null and unboxing it would throw.
		this.appliedUpdates = json.has("appliedUpdates") ? json.getBoolean("appliedUpdates") : null;
	}

	public Integer getCode() {
		return this.code;
	}
	
	public Boolean hasAppliedUpdates() {
		return this.appliedUpdates;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("App Permission Update: ")
				.append("code '").append(this.code).append("'")
				.append(", appliedUpdates '").append(this.appliedUpdates).append("'")
				.append(", message '").append(this.message).append("'")
				.toString();
	}
}
