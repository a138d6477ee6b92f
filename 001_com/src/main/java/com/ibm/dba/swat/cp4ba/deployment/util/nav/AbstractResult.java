package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractResult extends AbstractBaseResult {

	public AbstractResult() { // subclasses have to set either the errorMessage or setJSON()
		super();
	}
	
	public AbstractResult(String errorMessage) {
		super();
		
		setError(errorMessage);
	}

	/**
	 * Success needs exactly one message whose adminResponse, explanation and userResponse keys are
	 * all present and JSON null; otherwise the whole response becomes the error text.
	 */
	public void setJSON(JSONObject json) {
		if (json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			if (len > 1) { // this should not happen
				this.success = false;
				this.errorMessage = json.toString(1);
			} else {
				// An empty "messages" array reaches this line and getJSONObject(0) throws
				// JSONException.
				JSONObject msg = messages.getJSONObject(0);
				// success only if adminResponse, explanation and userResponse are all present and null
				if (   msg.has("adminResponse") && msg.isNull("adminResponse")
					&& msg.has("explanation") && msg.isNull("explanation")
					&& msg.has("userResponse") && msg.isNull("userResponse")) {
					this.success = true;
				} else {
					this.success = false;
					this.errorMessage = json.toString(1);
				}
			}
		} else {
			this.success = false;
			this.errorMessage = json.toString(1);
		}
	}
}
