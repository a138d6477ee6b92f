/*
 * Turns the HTTP response of a version creation request into public fields. A JSON 200 response
 * fills snapshotName, baVersionId, date and status from its keys; any other code, or a non-JSON
 * body, sets status to error. hasError, isInProgress and isSuccess all derive from that one status
 * string rather than from a separate flag.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class CreateVersionResult {

	public ADP_PRJ adpPrj;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String snapshotName, baVersionId, date, status;

	// example response 200
	//	{
	//		"snapshotName": "v1-2022-05-23-1238",
	//		"baVersionId": "e1e99286-b945-4b29-81b2-b4acd9e4d7f7",
	//		"date": "2022-05-23T12:38:35.857Z",
	//		"status": "inProgress"
	//	}

	public CreateVersionResult(ADP_PRJ adpPrj, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;

		// Response code/phrase
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();

		// Data
		if (response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// Absent keys leave their field null; a 200 without a status key therefore makes all
			// three status checks return false, since equalsIgnoreCase with null is false.
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
				snapshotName = respObj.has("snapshotName") ?
						respObj.getString("snapshotName")
						: null;
				baVersionId = respObj.has("baVersionId") ?
						respObj.getString("baVersionId")
						: null;
				date = respObj.has("date") ?
						respObj.getString("date")
						: null;
				status = respObj.has("status") ?
						respObj.getString("status")
						: null;
			}else {
				status = "error";
			}
		} else {
			status = "error";
		}
	}

	public boolean hasError() {
		return "error".equalsIgnoreCase(status);
	}

	public boolean isInProgress() {
		return "inProgress".equalsIgnoreCase(status);
	}

	public boolean isSuccess() {
		return "success".equalsIgnoreCase(status);
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "CreateVersionResult - Status '" + status + "', Return Code '" + responseCode + "' ('" + responsePhrase + "')";
		// Data fields are shown only when status is not error, because the error paths never fill
		// them.
		if (hasError() == false) {
			result += " - snapshotName '" + snapshotName + "' (baVersionId '" + baVersionId + "'), date '" + date + "'";
		}
		return result;
	}

	public static void main(String[] args) {
		// inProgress
		String sampleResponse = "{\r\n"
				+ "\t\"snapshotName\": \"v1-2022-05-23-1238\",\r\n"
				+ "\t\"baVersionId\": \"e1e99286-b945-4b29-81b2-b4acd9e4d7f7\",\r\n"
				+ "\t\"date\": \"2022-05-23T12:38:35.857Z\",\r\n"
				+ "\t\"status\": \"inProgress\"\r\n"
				+ "}";
		// Runs the sample as a 200 JSON response; it prints Status 'inProgress' followed by the
		// snapshot name, version id and date.
		CreateVersionResult version = new CreateVersionResult(null, new HTTPResponseWrapper(200, "OK", "json", true, null, sampleResponse));
		System.out.println(version);
	}
}
