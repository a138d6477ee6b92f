/*
 * Reads the JSON reply to a redaction permissions update. It uses the same message rules as the
 * other redaction results but extends AbstractTransformer.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractTransformer;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8UpdateRedactionPermissionsResult extends AbstractTransformer {

	public P8UpdateRedactionPermissionsResult() {
		super();
	}

	public P8UpdateRedactionPermissionsResult(String error) {
		super();
		super.setError(error);
	}

	/**
	 * Without a messages key, this block leaves the success flag unchanged. An errors key is
	 * checked last and always wins: it sets failure with the errors array as the message, even
	 * after a successful message.
	 */
	public void setJSON(JSONObject json) {
		if(json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			if(len > 1) {
				success=false;
				errorMessage=json.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				if(msg.has("adminResponse") && msg.isNull("adminResponse") && msg.has("explanation") && msg.isNull("explanation") && msg.has("userResponse") && msg.isNull("userResponse")) {
					successMessage = msg.has("text") ? msg.getString("text") : "";
					success = true;
				} else {
					success=false;
					errorMessage=json.toString(1);
				}
			}
		}
		if(json.has("errors")) {
			errorMessage=json.getJSONArray("errors").toString(1);
			success=false;
		}
	}
	
	@Override
	public String toString() {
		// Shows the error message in place of Success when the update failed.
		return new StringBuilder()
				.append("P8UpdateRedactionPermissions").append(": ").append(success ? "Success" : errorMessage)
				.toString();
	}

}
