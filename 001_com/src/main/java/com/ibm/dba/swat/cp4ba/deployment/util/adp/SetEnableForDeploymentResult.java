package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Parsed outcome of setting the deployment mark (baForDeployment) of a content definition. The
 * call succeeded on a 200 JSON response; the mark is read from the returned content definition.
 */
public class SetEnableForDeploymentResult {

	public ADP_PRJ adpPrj;
	public String typeName;
	public boolean success;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public boolean baForDeployment;

	// example response 200 (the content definition may also come as "data" of a {"success",
	// "status", "message"} object)
	//	{
	//		"id": "UtilityBill",
	//		"baForDeployment": true,
	//		...
	//	}

	public SetEnableForDeploymentResult(ADP_PRJ adpPrj, String typeName, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;
		this.typeName = typeName;

		// Response code/phrase
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();

		// Data
		if (response.isJSON() && response.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
			JSONObject respObj = response.getAsJSONObject();
			// When "data" is present and not null, it is taken as the content definition.
			// Otherwise the top-level object is the content definition. A "data" that is not an
			// object throws a JSONException.
			JSONObject contentDefinition = respObj.has("data") && !respObj.isNull("data") ? respObj.getJSONObject("data") : respObj;
			// An absent mark reads as false, so a 200 response without the field gives success
			// true and baForDeployment false.
			baForDeployment = contentDefinition.has("baForDeployment") && !contentDefinition.isNull("baForDeployment")
					? contentDefinition.getBoolean("baForDeployment")
					: false;
			success = true;
		} else {
			success = false;
		}
	}

	public boolean isEnabledForDeployment() {
		return baForDeployment;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The raw response body is appended only on failure, to keep the output of successful
		// calls short.
		return "SetEnableForDeploymentResult - Type '" + typeName + "', Success '" + success + "', Return Code '" + responseCode + "' ('"
				+ responsePhrase + "'), baForDeployment '" + baForDeployment + "'" + (success ? "" : ", response '" + responseMessage + "'");
	}
}
