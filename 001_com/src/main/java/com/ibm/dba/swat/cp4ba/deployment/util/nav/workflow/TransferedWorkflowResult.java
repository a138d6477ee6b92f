/*
 * Interprets the reply to a workflow transfer request. setJSON reads the work class fields
 * whatever the outcome. It counts success only when "messages" holds exactly one entry whose
 * adminResponse, explanation and userResponse keys are all present and JSON null. Any other shape,
 * including a missing "messages" key, keeps the indented reply as the error message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.workflow;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferedWorkflowResult extends AbstractBaseResult {
	private boolean workclassNameExists;
	private String workclassName;
	private String text;
	
	public TransferedWorkflowResult() {
	}
	
	public TransferedWorkflowResult (String errorMessage) {
		this();
		setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		this.workclassNameExists = json.has("workclass_name_exists") ? json.getBoolean("workclass_name_exists") : false;
		this.workclassName = json.has("workclass_name") ? json.getString("workclass_name") : null;
		if (json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			if (len != 1) {
				this.success = false;
				this.errorMessage = json.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				// has() plus isNull() requires each key to exist with a null value. A missing key,
				// or a non-null value such as an explanation string, means failure.
				if (msg.has("adminResponse") && msg.isNull("adminResponse") &&
					msg.has("explanation") && msg.isNull("explanation") &&
					msg.has("userResponse") && msg.isNull("userResponse")) {

					this.text = msg.has("text") ? msg.getString("text") : null;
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
	
	@Override
	public String toString() {
		// On success this shows the parsed fields; otherwise it shows only the error message.
		return new StringBuilder()
				.append("TransferedWorkflowResult: isSuccess '").append(isSucess()).append("', ")
				.append(
						isSucess() ?
							"workclassNameExists '" + workclassNameExists + "', workclassName '" + workclassName + "', text '" + text + "'"
							: errorMessage
					)
				.toString();
	}

}
