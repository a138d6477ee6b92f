/*
 * Reads a deployment status response. For a JSON 200 that contains deployInfo, it copies five
 * fields from that object and sets successful, which means only that the status could be read, not
 * that the deployment finished; commitDate, deployRepos, snapshots and snapshotInProgress are
 * ignored. isInProgress, isSuccess and isFailure compare status case-insensitively with
 * InProgress, Success and Error, so a caller can tell a running deployment from a finished or
 * failed one.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class DeploymentCheckResult {

	public ADP_PRJ adpPrj;
	/**
	 * True only for a 200 JSON response with deployInfo; every other path sets it false and leaves
	 * the data fields null.
	 */
	public boolean successful;
	public String lastSnapshotName;
	public String repositoryId;
	public String date;
	public String status;
	public String currentStage;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;

	// example response 200
	//	{
	//		"commitDate": "2022-05-23T12:43:30Z",
	//		"deployRepos": [
	//			"DEVOS1"
	//		],
	//		"snapshots": [
	//			{
	//				"snapshot": "v1-2022-05-23-1238",
	//				"date": "2022-05-23T12:38:56Z",
	//				"versionNotes": "Utility Bill enabled. Snapshot created by cp4admin"
	//			}
	//		],
	//		"deployInfo": {
	//			"lastSnapshotName": "v1-2022-05-23-1238",
	//			"repositoryId": "DEVOS1",
	//			"date": "2022-05-23T12:43:22.212Z",
	//			"status": "InProgress",
	//			"currentStage": "ContentMetadata"
	//		},
	//		"snapshotInProgress": false,
	//	}
	//	{
	//	    "commitDate": "2022-05-23T12:43:30Z",
	//	    "deployRepos": [
	//	        "DEVOS1"
	//	    ],
	//	    "snapshots": [
	//	        {
	//	            "snapshot": "v1-2022-05-23-1238",
	//	            "date": "2022-05-23T12:38:56Z",
	//	            "versionNotes": "Utility Bill enabled. Snapshot created by cp4admin"
	//	        }
	//	    ],
	//	    "deployInfo": {
	//	        "currentSnapshotName": "v1-2022-05-23-1238",
	//	        "lastSnapshotName": "v1-2022-05-23-1238",
	//	        "repositoryId": "DEVOS1",
	//	        "date": "2022-05-23T12:44:10.839Z",
	//	        "status": "Success"
	//	    },
	//	    "snapshotInProgress": false,
	//	}

	public DeploymentCheckResult(ADP_PRJ adpPrj, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;

		// Response code/phrase
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		// The raw body is kept in responseMessage even when it is not JSON, so a failed call can
		// still be logged with its text.
		responseMessage = response.getAsString();

		// Data
		if (response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
				// A 200 without deployInfo is treated like an error: successful stays false and
				// status stays null, so all three status checks return false.
				if (respObj.has("deployInfo")) {
					successful = true;

					// Values inside deployInfo are read with getString, so each key that is
					// present must hold a string.
					JSONObject deployInfo = respObj.getJSONObject("deployInfo");
					lastSnapshotName = deployInfo.has("lastSnapshotName") ?
							deployInfo.getString("lastSnapshotName")
							: null;
					repositoryId = deployInfo.has("repositoryId") ?
							deployInfo.getString("repositoryId")
							: null;
					date = deployInfo.has("date") ?
							deployInfo.getString("date")
							: null;
					status = deployInfo.has("status") ?
							deployInfo.getString("status")
							: null;
					// currentStage appears only in the in-progress sample (ContentMetadata); in
					// the Success sample it is absent and stays null.
					currentStage = deployInfo.has("currentStage") ?
							deployInfo.getString("currentStage")
							: null;
				}else {
					successful = false;
				}
			}else {
				successful = false;
			}
		} else {
			successful = false;
		}
	}

	/**
	 * A null status, or any value other than the three compared here, makes every check false, so
	 * an unknown state counts as neither running, done nor failed.
	 */
	public boolean isInProgress() {
		// The comparison ignores case, so the sample's InProgress and a lowercase inProgress both
		// match.
		return "InProgress".equalsIgnoreCase(status);
	}

	public boolean isSuccess() {
		return "Success".equalsIgnoreCase(status);
	}

	public boolean isFailure() {
		return "Error".equalsIgnoreCase(status);
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "DeploymentCheckResult - Success '" + successful + "', Return Code '" + responseCode + "' ('" + responsePhrase + "')";
		// Deployment fields are appended only when deployInfo was read, since otherwise they are
		// all null.
		if (successful) {
			result += " - lastSnapshotName '" + lastSnapshotName + "', repositoryId '" + repositoryId + "', date '" + date + "', status '" + status + "', currentStage '" + currentStage + "'";
		}
		return result;
	}

	public static void main(String[] args) {
		// InProgress
		String responseInProgress = "{\r\n"
				+ "\t\"commitDate\": \"2022-05-23T12:43:30Z\",\r\n"
				+ "\t\"deployRepos\": [\r\n"
				+ "\t\t\"DEVOS1\"\r\n"
				+ "\t],\r\n"
				+ "\t\"snapshots\": [\r\n"
				+ "\t\t{\r\n"
				+ "\t\t\t\"snapshot\": \"v1-2022-05-23-1238\",\r\n"
				+ "\t\t\t\"date\": \"2022-05-23T12:38:56Z\",\r\n"
				+ "\t\t\t\"versionNotes\": \"Utility Bill enabled. Snapshot created by cp4admin\"\r\n"
				+ "\t\t}\r\n"
				+ "\t],\r\n"
				+ "\t\"deployInfo\": {\r\n"
				+ "\t\t\"lastSnapshotName\": \"v1-2022-05-23-1238\",\r\n"
				+ "\t\t\"repositoryId\": \"DEVOS1\",\r\n"
				+ "\t\t\"date\": \"2022-05-23T12:43:22.212Z\",\r\n"
				+ "\t\t\"status\": \"InProgress\",\r\n"
				+ "\t\t\"currentStage\": \"ContentMetadata\"\r\n"
				+ "\t},\r\n"
				+ "\t\"snapshotInProgress\": false,\r\n"
				+ "}";
		// Completed
		String responseCompleted = "{\r\n"
				+ "\t\"commitDate\": \"2022-05-23T12:43:30Z\",\r\n"
				+ "\t\"deployRepos\": [\r\n"
				+ "\t\t\"DEVOS1\"\r\n"
				+ "\t],\r\n"
				+ "\t\"snapshots\": [\r\n"
				+ "\t\t{\r\n"
				+ "\t\t\t\"snapshot\": \"v1-2022-05-23-1238\",\r\n"
				+ "\t\t\t\"date\": \"2022-05-23T12:38:56Z\",\r\n"
				+ "\t\t\t\"versionNotes\": \"Utility Bill enabled. Snapshot created by cp4admin\"\r\n"
				+ "\t\t}\r\n"
				+ "\t],\r\n"
				+ "\t\"deployInfo\": {\r\n"
				+ "\t\t\"currentSnapshotName\": \"v1-2022-05-23-1238\",\r\n"
				+ "\t\t\"lastSnapshotName\": \"v1-2022-05-23-1238\",\r\n"
				+ "\t\t\"repositoryId\": \"DEVOS1\",\r\n"
				+ "\t\t\"date\": \"2022-05-23T12:44:10.839Z\",\r\n"
				+ "\t\t\"status\": \"Success\"\r\n"
				+ "\t},\r\n"
				+ "\t\"snapshotInProgress\": false,\r\n"
				+ "}";
		// First sample: status InProgress, so it prints InProgress 'true', completed 'false' and
		// currentStage 'ContentMetadata'.
		DeploymentCheckResult obj = new DeploymentCheckResult(null, new HTTPResponseWrapper(200, "OK", "json", true, null, responseInProgress));
		System.out.println("InProgress '" + obj.isInProgress() + "', completed '" + obj.isSuccess() + "' - " + obj);
		// Second sample: status Success with no currentStage, so it prints InProgress 'false',
		// completed 'true' and currentStage 'null'.
		obj = new DeploymentCheckResult(null, new HTTPResponseWrapper(200, "OK", "json", true, null, responseCompleted));
		System.out.println("InProgress '" + obj.isInProgress() + "', completed '" + obj.isSuccess() + "' - " + obj);
	}
}
