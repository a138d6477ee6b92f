/*
 * Copies an ML provider's settings from a JSON object into public string fields. Each key the
 * object lacks leaves its field null, so later code must allow for nulls in any of them.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class MLProvider {
	/**
	 * apiKey keeps the full value in the object; only the string form replaces it.
	 */
	public String name, displayName, type, mlUrl, description, apiKey, authUrl, instanceId;
	
	/**
	 * Each key is checked with has before getString, so a missing key gives null instead of a JSON
	 * exception.
	 */
	public MLProvider(JSONObject json) {
		this.name = json.has("name") ? json.getString("name") : null;
		this.type = json.has("type") ? json.getString("type") : null;
		this.displayName = json.has("displayName") ? json.getString("displayName") : null;
		this.mlUrl = json.has("mlUrl") ? json.getString("mlUrl") : null;
		this.description = json.has("description") ? json.getString("description") : null;
		this.apiKey = json.has("apiKey") ? json.getString("apiKey") : null;
		this.authUrl = json.has("authUrl") ? json.getString("authUrl") : null;
		this.instanceId = json.has("instanceId") ? json.getString("instanceId") : null;
		return;
	}
	
	/**
	 * The label says "DecisionService", and the apiKey value is masked in the output.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DecisionService")
			.append(" - Name '").append(name).append("'")
			.append(", DisplayName '").append(displayName).append("'")
			.append(", Type '").append(type).append("'")
			.append(", description '").append(description).append("'")
			.append(", mlUrl '").append(mlUrl).append("'")
			.append(", apiKey '").append(apiKey == null ? null : "****").append("'")
			.append(", authUrl '").append(authUrl).append("'")
			.append(", instanceId '").append(instanceId).append("'")
		;
		return sb.toString();
	}
}
