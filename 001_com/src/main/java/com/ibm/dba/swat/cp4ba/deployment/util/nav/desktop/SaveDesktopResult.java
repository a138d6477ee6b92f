/*
 * Sets the inherited success flag and messages from the JSON reply to a desktop save.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveDesktopResult extends AbstractBaseResult {

	public SaveDesktopResult() {
	}

	public SaveDesktopResult(String errorMessage) {
		setError(errorMessage);
	}

	public void setJSON(JSONObject updateResult) {
		// Success needs a single message whose adminResponse, explanation and userResponse keys
		// are all present and JSON null, and takes its "text" (or "") as the success message. Any
		// other reply is stored as the error, printed with an indent of one.
		if (updateResult.has("messages")) {
			JSONArray messages = updateResult.getJSONArray("messages");
			int len = messages.length();
			if (len > 1) {
				this.success = false;
				this.errorMessage = updateResult.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				if (msg.has("adminResponse") && msg.isNull("adminResponse") && msg.has("explanation")
						&& msg.isNull("explanation") && msg.has("userResponse") && msg.isNull("userResponse")) {
					this.successMessage = msg.has("text") ? msg.getString("text") : "";
					this.success = true;
				} else {
					this.success = false;
					this.errorMessage = updateResult.toString(1);
				}
			}
		}

		else {
			this.success = false;
			this.errorMessage = updateResult.toString(1);
		}
	}

}
