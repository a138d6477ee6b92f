/*
 * Reads the reply to a schema request: a nullable success flag, the status messages as raw JSON
 * objects, and the schema itself as a JSON object, or null when absent.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MLProviderSchemaOutput {
	public Boolean isSuccessful;
	public List<JSONObject> statusMessages;
	public JSONObject schema;
	
	public MLProviderSchemaOutput(JSONObject json) {
		isSuccessful = json.has("isSuccessful") ? json.getBoolean("isSuccessful") : null;
		// Always created, so the list is empty rather than null when the reply has no messages.
		statusMessages = new ArrayList<JSONObject>();
		if(json.has("statusMessages")) {
			JSONArray arr = json.getJSONArray("statusMessages");
			for(int i=0; i<arr.length(); ++i) {
				statusMessages.add(arr.getJSONObject(i));
			}
		}
		schema = json.has("schema") ? json.getJSONObject("schema") : null;
		return;
	}
	/**
	 * Only the success flag is printed; the messages and the schema are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MLProviderSchemaOutput")
			.append(" - isSuccessful '").append(isSuccessful)
		;
		return sb.toString();
	}
	
	
}
