/*
 * Turns the JSON reply to a desktop deletion into a result. setJSON records the first entry of an
 * "errors" array, then decides success from the "messages" array, and stores the whole reply as
 * the error message whenever it does not decide success. getErrorMessage later joins that stored
 * text with the recorded error details, so it carries details only after setJSON has run on a
 * reply holding "errors".
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesktopDeletionResult extends AbstractBaseResult {
	private JSONObject deletionResult;
	private boolean hasErrors;
	private String errorNum;
	private String text;
	private String explanation;
	private List<String> messages = new ArrayList<String>();

	public DesktopDeletionResult() {
	}

	public DesktopDeletionResult(String errorMessage) {
		setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		this.deletionResult = json;
		hasErrors = json.has("errors");
		// This early value is always replaced below, because the "messages" check that follows
		// sets success on every path.
		this.success=hasErrors;
		if (hasErrors) {
			JSONArray errors = json.getJSONArray("errors");
			JSONObject error = errors.getJSONObject(0);
			errorNum = error.has("number") ? error.getString("number") : null;
			text = error.has("text") ? error.getString("text") : null;
			explanation = error.has("explanation") ? error.getString("explanation") : null;
			this.success=false;

		}

		// Success needs exactly one message whose adminResponse, explanation and userResponse keys
		// are all present and JSON null. More than one message, any filled field, or no "messages"
		// key stores the reply as the error, printed with an indent of one.
		if (json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			if (len > 1) {
				this.success=false;
				this.errorMessage = json.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				if (msg.has("adminResponse") && msg.isNull("adminResponse") && msg.has("explanation")
						&& msg.isNull("explanation") && msg.has("userResponse") && msg.isNull("userResponse")) {
					this.successMessage = msg.has("text") ? msg.getString("text") : "";
					this.success=true;
				} else {
					this.success=false;
					this.errorMessage = json.toString(1);
				}
			}
		}else {
			this.success=false;
			this.errorMessage = json.toString(1);
		}
	}

	@Override
	public String getErrorMessage() {
		String result = "";
		if (this.errorMessage != null) {
			result += this.errorMessage;
		}
		if (this.errorMessage != null && hasErrors) {
			result += "\nDetails: ";
		}
		if (hasErrors) {
			result += getErrorDetails();
		}
		return result;
	}

	public String getErrorNum() {
		return errorNum;
	}

	public List<String> getMessages() {
		return messages;
	}

	private String getErrorDetails() {
		return "Error number '" + errorNum + "', error text '" + text + "', error explanation '" + explanation + "'";
	}

	public String toString() {
		return "Delete Desktop result: "
				+ (!hasErrors ? messages : ("Error number '" + errorNum + "', text '" + text + "', explanation '"
						+ explanation + "'"));
	}

}
