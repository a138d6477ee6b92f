/*
 * Extracts the monitor ID from a progress service reply, with success read into the inherited flag
 * and the String constructor recording an error instead of parsing.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONObject;

public class ProgressServiceMonitorIdResult extends AbstractBaseResult {
	public String monitorId;
	
	public ProgressServiceMonitorIdResult() {
		super();
	}
	
	public ProgressServiceMonitorIdResult(String errorMsg) {
		super();
		super.setError(errorMsg);
	}

	public void setJSON(JSONObject json) {
		// {"success":true,"payload":{"monitorId":"..."}}
		this.success = json.has("success") ? json.getBoolean("success"): false;
		// monitorId stays null when the payload or its monitorId key is missing.
		JSONObject payload = json.has("payload") ? json.getJSONObject("payload") : null;
		if(payload != null) {
			this.monitorId = payload.has("monitorId") ? payload.getString("monitorId") : null;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ProgressService:")
				.append(" sucess '").append(this.success).append("'")
				.append(", monitorId '").append(this.monitorId).append("'")
				.toString();
	}
}
