package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed outcome of a project bootstrap call; fields absent from the JSON stay null, false or 0.
 */
public class BootstrapProjectResult {

	public ADP_PRJ adpPrj;
	public boolean successful;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String projectTitle;
	public String caProjectId;
	public String caProjectStatus;
	public JSONArray enabledFeatures;
	public boolean isNewProject;

	public String error_action, error_errorId, error_explanation;
	public int status_code;
	public String status_messageId, status_message;

	// example response 200
	//	{
	//		"projectTitle": "PRJ3",
	//		"caProjectId": "fa77bcdb-a394-46ab-ae5a-dfa22d116da7",
	//		"caProjectStatus": "ready",
	//		"enabledFeatures": [],
	//		"isNewProject": false
	//	}

	// example response 400
	//	{
	//		"status": {
	//			"code": 400,
	//			"messageId": "CP4BAADP004",
	//			"message": "Provide a value for the following required properties: <projectId, description>."
	//		},
	//		"error": {
	//			"action": "Provide a valid ca project config.",
	//			"errorId": "CP4BAADP004",
	//			"explanation": "The Cloud Automation project configuration that is passed in the request body expects a valid projectId and description. There are no default values for the projectId and the description properties, so they must be provided in the request body."
	//		}
	//	}

	public BootstrapProjectResult(ADP_PRJ adpPrj, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;

		// Response code/phrase
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();

		// Data
		if (response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
				projectTitle = respObj.has("projectTitle") ?
						respObj.getString("projectTitle")
						: null;
				caProjectId = respObj.has("caProjectId") ?
						respObj.getString("caProjectId")
						: null;
				caProjectStatus = respObj.has("caProjectStatus") ?
						respObj.getString("caProjectStatus")
						: null;
				enabledFeatures = respObj.has("enabledFeatures") ?
						respObj.getJSONArray("enabledFeatures")
						: null;
				isNewProject = respObj.has("isNewProject") ?
						respObj.getBoolean("isNewProject")
						: false;

				// An HTTP 200 alone is not success; the project must also report status "ready",
				// so a 200 with any other status or none gives false.
				successful = "ready".equals(caProjectStatus);
			}else {
				// Error
				if (respObj.has("error")) {
					JSONObject errorObj = respObj.getJSONObject("error");
					error_action = errorObj.has("action") ?
							errorObj.getString("action")
							: null;
					error_errorId = errorObj.has("errorId") ?
							errorObj.getString("errorId")
							: null;
					error_explanation = errorObj.has("explanation") ?
							errorObj.getString("explanation")
							: null;
				}
				if (respObj.has("status")) {
					JSONObject statusObj = respObj.getJSONObject("status");
					status_code = statusObj.has("code") ?
							statusObj.getInt("code")
							: 0;
					status_messageId = statusObj.has("messageId") ?
							statusObj.getString("messageId")
							: null;
					status_message = statusObj.has("message") ?
							statusObj.getString("message")
							: null;
				}
				successful = false;
			}
		} else {
			// A non-JSON body is always a failure, and every parsed field keeps its default.
			successful = false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "BootstrapProjectResult - Success '" + successful + "', Return Code '" + responseCode + "' ('" + responsePhrase + "')";
		if (successful == false) {
			// On failure, fields missing from the response print as null, and status_code prints
			// as 0.
			result += " - Status: Code '" + status_code + "', message '" + status_messageId + ": " + status_message + "' - Error: Message '" + error_errorId + ": " + error_explanation + "' (" + error_explanation + ")";
		} else {
			result += " - Project Title '" + projectTitle + "' (CA Project Id '" + caProjectId + "'), CA Project Status '" + caProjectStatus + "', isNewProject '" + isNewProject + "'";
		}
		return result;
	}
}
