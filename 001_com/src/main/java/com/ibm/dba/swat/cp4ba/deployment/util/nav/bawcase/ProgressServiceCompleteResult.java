/*
 * Reads the request ID and removed flag from a progress service completion reply into public
 * fields, alongside the inherited success flag; the String constructor records an error instead.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONObject;

public class ProgressServiceCompleteResult extends AbstractBaseResult {
	public String requestId;
	public boolean removed;
	
	public ProgressServiceCompleteResult() {
		super();
	}
	
	public ProgressServiceCompleteResult(String errorMsg) {
		super();
		super.setError(errorMsg);
	}

	public void setJSON(JSONObject json) {
		// {"success":true,"payload":{"requestId":"...","removed":true}}
		this.success = json.has("success") ? json.getBoolean("success"): false;
		// Without a payload requestId stays null and removed stays false; with a payload, a
		// missing key gives the same defaults.
		JSONObject payload = json.has("payload") ? json.getJSONObject("payload") : null;
		if(payload != null) {
			this.requestId = payload.has("requestId") ? payload.getString("requestId") : null;
		}
		if(payload != null) {
			this.removed = payload.has("removed") ? payload.getBoolean("removed") : false;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ProgressServiceComplete:")
				.append(" sucess '").append(this.success).append("'")
				.append(", requestId '").append(this.requestId).append("'")
				.append(", removed '").append(this.removed).append("'")
				.toString();
	}
}
