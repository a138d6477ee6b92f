/*
 * Judges an update response by its "messages" array. It succeeds only when there is exactly one
 * message whose adminResponse, explanation and userResponse keys are all present and JSON null. A
 * missing array, two or more messages, or a message with any of those three keys absent or
 * non-null fails with the whole response as the error message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8UpdateRepositoryDetailsResult extends AbstractBaseResult {
	
	public P8UpdateRepositoryDetailsResult() {
	}

	public P8UpdateRepositoryDetailsResult(String error) {
		setError(error);
	}
	
	public void setJSON(JSONObject updateResult) {
		if(updateResult.has("messages")) {
			JSONArray messages = updateResult.getJSONArray("messages");
			int len = messages.length();
			if(len>1) {
				this.success=false;
				this.errorMessage = updateResult.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				if(msg.has("adminResponse") && msg.isNull("adminResponse") && 
						msg.has("explanation") && msg.isNull("explanation") &&
						msg.has("userResponse") && msg.isNull("userResponse")) {
					// The message text becomes the success message, or an empty string when there
					// is no "text".
					this.successMessage = msg.has("text") ? msg.getString("text") : "";
					this.success=true;
				} else {
					this.success=false;
					this.errorMessage = updateResult.toString(1);
				}
			}
		} else {
			this.success=false;
			this.errorMessage = updateResult.toString(1);
		}
	}

}
