/*
 * Reads the JSON reply to a redaction reason management request and decides whether it succeeded.
 * setJSON sets the inherited success flag, then stores either the message text or the whole reply,
 * indented, as the error message. toString reports that state.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8ManageRedactionReasonResult extends AbstractBaseResult {

	public P8ManageRedactionReasonResult() {
		super();
	}

	public P8ManageRedactionReasonResult(String error) {
		super();
		super.setError(error);
	}

	public void setJSON(JSONObject updateResult) {
		if(updateResult.has("messages")) {
			JSONArray messages = updateResult.getJSONArray("messages");
			int len = messages.length();
			// More than one message counts as failure. An empty array falls to the else branch,
			// where getJSONObject(0) throws.
			if(len > 1) {
				success=false;
				errorMessage=updateResult.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				// Success needs all three response keys present and set to JSON null. For example,
				// {adminResponse:null, explanation:null, userResponse:null, text:"Saved"} gives
				// successMessage "Saved".
				if(msg.has("adminResponse") && msg.isNull("adminResponse") && msg.has("explanation") && msg.isNull("explanation") && msg.has("userResponse") && msg.isNull("userResponse")) {
					successMessage = msg.has("text") ? msg.getString("text") : "";
					success = true;
				} else {
					success=false;
					errorMessage=updateResult.toString(1);
				}
			}
		} else {
			success=false;
			errorMessage=updateResult.toString(1);
		}
	}

	@Override
	public String toString() {
		if(!success) {
			return new StringBuilder()
					.append("P8ManageRedactionReasonResult - Error: ")
					.append(getErrorMessage())
					.toString();
		} else			
			return new StringBuilder()
					.append("P8ManageRedactionReasonResult").append(": ").append("Success")
					.toString();
	}

}
