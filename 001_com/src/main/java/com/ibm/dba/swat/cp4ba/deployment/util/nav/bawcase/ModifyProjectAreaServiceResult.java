/*
 * Collects the string messages from a project area modification reply; setJSON sets the inherited
 * success flag and appends each payload entry, while the String constructor records an error
 * instead.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyProjectAreaServiceResult extends AbstractBaseResult {
	public List<String> messages = new ArrayList<String>();
	
	public ModifyProjectAreaServiceResult() {
		super();
	}
	
	public ModifyProjectAreaServiceResult(String errorMsg) {
		super();
		super.setError(errorMsg);
	}

	public void setJSON(JSONObject json) {
		// {"success":true,"payload":[]}
		this.success = json.has("success") ? json.getBoolean("success"): false;
		// A missing payload leaves messages empty; repeated setJSON calls append, since messages
		// is never cleared.
		JSONArray payload = json.has("payload") ? json.getJSONArray("payload"): null;
		int itemsLen = payload != null ? payload.length() : 0;
		for(int counter = 0; counter < itemsLen; counter++) {
			this.messages.add(payload.getString(counter));
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ModifyProjectAreaService:")
				.append(" success '").append(this.success).append("'")
				.append(", messages ").append(this.messages)
				.toString();
	}
}
