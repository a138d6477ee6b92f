/*
 * Parses the JSON body of a project deployment summary response into public fields, then answers
 * questions about snapshot and deployment state from those fields. The constructor always stores
 * the response code, the reason phrase and the raw text. It fills commitDate, deployRepos,
 * snapshots, deployInfo, snapshotInProgress and the current pre-check results only when the body
 * is JSON and the code is 200. Otherwise successfullRequestExecution is false and those fields
 * keep their Java defaults. The query methods read this state after construction and guard against
 * the null lists and null deployInfo that a failed request leaves behind. The nested classes each
 * map one JSON object and use placeholder text or zero for absent keys, and main prints the parsed
 * result of two sample bodies.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is built once from one HTTP response and exposes public, mutable fields, so
 * callers may read or overwrite any field directly. The helper methods cache nothing and work out
 * their answer again from the current field values on every call.
 */
public class ProjectDeploymentSummaryResult {
	
	/**
	 * One entry of the snapshots array. An absent key becomes the text "-undefined-", so snapshot
	 * is never null after construction. org.json's getString throws JSONException when a key holds
	 * a non-string value, including JSON null.
	 */
	public static class Snapshot {
		public String snapshot;
		public String date;
		public String versionNotes;
		public Snapshot(JSONObject jsonSnapshot) {
			this.snapshot = jsonSnapshot.has("snapshot") ? jsonSnapshot.getString("snapshot") : "-undefined-";
			this.date = jsonSnapshot.has("date") ? jsonSnapshot.getString("date") : "-undefined-";
			this.versionNotes = jsonSnapshot.has("versionNotes") ? jsonSnapshot.getString("versionNotes") : "-undefined-";
		}
		public String toString() {
			return "Snapshot: snapshot '" + this.snapshot +
					"', date '" + this.date +
					"', versionNotes '" + this.versionNotes + "'";
		}
	}
	
	/**
	 * Describes the latest deployment. Absent keys get placeholder text, so status and both
	 * snapshot names are never null once construction succeeds, and the predicates below can
	 * compare them without null checks.
	 */
	public static class DeployInfo {
		public String currentSnapshotName;
		public String lastSnapshotName;
		public String repositoryId;
		public String date;
		public String status;
		public String currentStage;
		public DeployInfo(JSONObject jsonDeployInfo) {
			this.currentSnapshotName = jsonDeployInfo.has("currentSnapshotName") ? jsonDeployInfo.getString("currentSnapshotName") : "-undfined-";
			this.lastSnapshotName = jsonDeployInfo.has("lastSnapshotName") ? jsonDeployInfo.getString("lastSnapshotName") : "-undfined-";
			this.repositoryId = jsonDeployInfo.has("repositoryId") ? jsonDeployInfo.getString("repositoryId") : "-undefined-";
			this.date = jsonDeployInfo.has("date") ? jsonDeployInfo.getString("date") : "-undefined-";
			this.status = jsonDeployInfo.has("status") ? jsonDeployInfo.getString("status") : "-undefined-";
			this.currentStage = jsonDeployInfo.has("currentStage") ? jsonDeployInfo.getString("currentStage") : "-undefined-";
		}
		/**
		 * Status matching ignores case, so "inprogress" or "INPROGRESS" also count. A placeholder
		 * or any status other than the three tested ones makes all three predicates false.
		 */
		public boolean isInProgress() {
			return "InProgress".equalsIgnoreCase(this.status);
		}
		public boolean isSuccess() {
			return "Success".equalsIgnoreCase(this.status);
		}
		/**
		 * Only a status of "Error" counts as a failure. Any other value, including a placeholder,
		 * is treated as neither success, failure nor in progress.
		 */
		public boolean isFailure() {
			return "Error".equalsIgnoreCase(this.status);
		}
		/**
		 * Prints every field except currentSnapshotName.
		 */
		public String toString() {
			return "DeployInfo: lastSnapshotName '" + this.lastSnapshotName +
					"', repositoryId '" + this.repositoryId +
					"', date '" + this.date +
					"', status '" + this.status +
					"', currentStage '" + this.currentStage + "'";
		}
	}
	
	/**
	 * Maps an extraction model summary. The JSON accuracy is read as a fraction and stored as a
	 * whole percentage.
	 */
	public static class ExtractionModel {
		public int accuracy;
		public int docTypesCount;
		public String trainingStatus;
		public String taskStatus;
		public ExtractionModel(JSONObject jsonExtractionModel) {
			// Example: an accuracy of 0.876 becomes 87.6, Math.round gives 88 as a long, and the
			// cast keeps 88. An absent key gives 0, which cannot be told apart from a real zero.
			this.accuracy = jsonExtractionModel.has("accuracy") ? (int)Math.round(jsonExtractionModel.getDouble("accuracy")*100) : 0;
			this.docTypesCount = jsonExtractionModel.has("docTypesCount") ? jsonExtractionModel.getInt("docTypesCount") : 0;
			this.trainingStatus = jsonExtractionModel.has("trainingStatus") ? jsonExtractionModel.getString("trainingStatus") : "-undefined-";
			this.taskStatus = jsonExtractionModel.has("taskStatus") ? jsonExtractionModel.getString("taskStatus") : "-undefined-";
		}
		public String toString() {
			return "ExtractionModel: docTypesCount '" + this.docTypesCount +
					"', accuracy '" + this.accuracy + "%"+
					"', trainingStatus '" + this.trainingStatus +
					"', taskStatus '" + this.taskStatus + "'";
		}
	}
	
	/**
	 * Holds a count of reviewed types and a task status. Absent keys give 0 and the placeholder
	 * text.
	 */
	public static class Standardization {
		public int reviewedTypes;
		public String taskStatus;
		public Standardization(JSONObject jsonStandardization) {
			this.reviewedTypes = jsonStandardization.has("reviewedTypes") ? jsonStandardization.getInt("reviewedTypes") : 0;
			this.taskStatus = jsonStandardization.has("taskStatus") ? jsonStandardization.getString("taskStatus") : "-undefined-";
		}
		public String toString() {
			return "Standardization: reviewedTypes '" + this.reviewedTypes +
					"', taskStatus '" + this.taskStatus + "'";
		}
	}

	/**
	 * Same shape and defaults as Standardization, read from a different JSON object.
	 */
	public static class Policy {
		public int reviewedTypes;
		public String taskStatus;
		public Policy(JSONObject jsonPolicy) {
			this.reviewedTypes = jsonPolicy.has("reviewedTypes") ? jsonPolicy.getInt("reviewedTypes") : 0;
			this.taskStatus = jsonPolicy.has("taskStatus") ? jsonPolicy.getString("taskStatus") : "-undefined-";
		}
		public String toString() {
			return "Policy: reviewedTypes '" + this.reviewedTypes +
					"', taskStatus '" + this.taskStatus + "'";
		}
	}

	/**
	 * The project this response belongs to. It is stored as given and passed on to PreCheckResult,
	 * and it may be null, as it is in main.
	 */
	public ADP_PRJ adpPrj;
	/**
	 * True only when the body was JSON and the code was exactly 200. toString uses this flag to
	 * decide whether the parsed fields below are printed.
	 */
	public boolean successfullRequestExecution;
	public int responseCode;
	public String responsePhrase;
	/**
	 * The raw response text, kept for every outcome, including non-JSON bodies and error codes.
	 */
	public String responseMessage;
	/**
	 * Null when the key is absent or when the request was not parsed.
	 */
	public String commitDate;
	/**
	 * Stays null unless the request succeeded. After a successful request it is an empty list when
	 * the key is absent.
	 */
	public List<String> deployRepos;
	/**
	 * Ordered newest first after construction, so index 0 is the entry the server listed last.
	 */
	public List<Snapshot> snapshots;
	/**
	 * Null when the request failed, and also when the deployInfo key is absent or holds JSON null.
	 */
	public DeployInfo deployInfo;
	public boolean snapshotInProgress;
	/**
	 * Null when the request failed or when the body had no precheckReport.
	 */
	public PreCheckResult currentPreCheckResults;

	/**
	 * The code, phrase and text are read before the body is inspected, so they are available even
	 * when parsing is skipped. A JSON body with any other code, for example 404, is not parsed at
	 * all. A field of the wrong JSON type raises JSONException from org.json, and then no object
	 * is returned.
	 */
	public ProjectDeploymentSummaryResult(ADP_PRJ adpPrj, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		this.responseMessage = response.getAsString();
		if (response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// Only exactly 200 counts; other 2xx codes such as 201 take the failure branch.
			if (response.getResponseCode() == 200) {
				this.commitDate          = respObj.has("commitDate") ? respObj.getString("commitDate") : null;
				this.deployRepos         = new ArrayList<String>();
				JSONArray deployReposArray = respObj.has("deployRepos") ?  respObj.getJSONArray("deployRepos") : null;
				// The size is computed once and is 0 when the array is absent, so the loop never
				// touches a null array.
				for (int i=0, size=deployReposArray!=null ? deployReposArray.length() : 0; i<size; i++) {
					this.deployRepos.add(deployReposArray.getString(i));
				}
				this.snapshots           = new ArrayList<Snapshot>();
				JSONArray snapshotsArray = respObj.has("snapshots") ? respObj.getJSONArray("snapshots") : null;
				// Each element must be a JSON object, or getJSONObject throws.
				for (int i=0, size=snapshotsArray!=null ? snapshotsArray.length() : 0; i<size; i++) {
					this.snapshots.add(new Snapshot(snapshotsArray.getJSONObject(i)));
				}
				// newest snapshot first
				Collections.reverse(this.snapshots);
				// isNull is checked so that "deployInfo": null, as in the first sample in main,
				// yields a null field instead of a JSONException from getJSONObject.
				this.deployInfo          = (respObj.has("deployInfo") && !respObj.isNull("deployInfo")) ? new DeployInfo(respObj.getJSONObject("deployInfo")) : null;
				// An absent key is read as false.
				this.snapshotInProgress  = respObj.has("snapshotInProgress") ? respObj.getBoolean("snapshotInProgress") : false;
				// A report with a "current" child is parsed from that child. Otherwise the whole
				// report object is handed over, which is what happens with the error-shaped report
				// in main's first sample.
				if (respObj.has("precheckReport")) {
					JSONObject precheckReport = respObj.getJSONObject("precheckReport");
					if (precheckReport.has("current")) {
						this.currentPreCheckResults = new PreCheckResult(adpPrj, precheckReport.getJSONObject("current"));
					} else {
						this.currentPreCheckResults = new PreCheckResult(adpPrj, precheckReport);
					}
				}
				// Reached only when every field above parsed without an exception.
				this.successfullRequestExecution = true;
			} else {
				this.successfullRequestExecution = false;
			}
		} else {
			this.successfullRequestExecution = false;
		}
	}

	/**
	 * Returns the first listed repository. It returns null both after a failed request and for an
	 * empty list.
	 */
	public String getDeployRepository() {
		return this.deployRepos != null && !this.deployRepos.isEmpty() ? this.deployRepos.get(0) : null;
	}

	/**
	 * False when the request failed, which leaves snapshots null, or when the server listed no
	 * snapshots.
	 */
	public boolean hasSnapshot() { 
		if (this.snapshots != null && !this.snapshots.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Because the constructor reverses the list, index 0 is the newest snapshot. For example,
	 * server order [a, b, c] returns c.
	 */
	public Snapshot getLastSnapshot() { 
		return this.snapshots != null && !this.snapshots.isEmpty() ? this.snapshots.get(0) : null;
	}
	
	/**
	 * True only for a case-insensitive "Success" status. InProgress, Error and a missing
	 * deployInfo all give false.
	 */
	public boolean isDeployed() { 
		if (this.deployInfo != null && this.deployInfo.isSuccess()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when the newest snapshot's name equals either deployment name, whatever the deployment
	 * status is. In main's second sample the single snapshot matches lastSnapshotName, so this
	 * returns true even though the status is still InProgress.
	 */
	public boolean isLastSnapshotDeployed() { 
		Snapshot lastSnapshot = this.getLastSnapshot();
		// This compares against both currentSnapshotName and lastSnapshotName. When the server omits
		// one of them, that field holds a placeholder string that no real snapshot name
		// matches, so it never gives a match. The snapshot name is the receiver, so snapshots must
		// never be parsed with a null name.
		if (lastSnapshot != null && this.deployInfo != null && (lastSnapshot.snapshot.equals(this.deployInfo.currentSnapshotName) || lastSnapshot.snapshot.equals(this.deployInfo.lastSnapshotName))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only while deployInfo reports InProgress. It is false when deployInfo is missing.
	 */
	public boolean isDeploymentInProgress() { 
		if (this.deployInfo != null && this.deployInfo.isInProgress()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Relies on DeployInfo.isFailure, meaning a status of "Error".
	 */
	public boolean hasDeploymentFailed() { 
		if (this.deployInfo != null && this.deployInfo.isFailure()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Applies the same test as isDeployed.
	 */
	public boolean isDeploymentSuccessful() { 
		if (this.deployInfo != null && this.deployInfo.isSuccess()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the raw status text. This can be the placeholder when deployInfo had no status, and
	 * it is "-unknown-" when there is no deployInfo at all.
	 */
	public String getDeploymentStatus() { 
		return this.deployInfo != null ? this.deployInfo.status : "-unknown-";
	}

	/**
	 * May return null after a failed request or when the server sent no deployInfo, so callers
	 * must check before use.
	 */
	public DeployInfo getDeployInfo() { 
		return this.deployInfo;
	}
	
	/**
	 * A failed request prints only the flag, the code and the phrase. The parsed sections are
	 * added only when successfullRequestExecution is true.
	 */
	public String toString() {
		String result = "ProjectDeploymentSummaryResult" +
				"\n  Successfully executed request '" + this.successfullRequestExecution +
				"', Return Code '" + this.responseCode +
				"' ('" + this.responsePhrase +
				"')";
		if (this.successfullRequestExecution) {
			result += "\n  commitDate '" + this.commitDate +
					"', snapshotInProgress '" + this.snapshotInProgress +
					"', deployRepos " + this.deployRepos;
			// The list prints through its own toString as bracketed, comma-separated elements,
			// each formatted by Snapshot.toString.
			result += "\n  Snapshots: " + this.snapshots;
			result += "\n  ";
			if (this.deployInfo == null) {
				result += "DeployInfo: -not available-";				
			} else {
				result += this.deployInfo;				
			}
			// The pre-check section is delegated to PreCheckResult.toString with an argument of 1.
			result += "\n" + (this.currentPreCheckResults != null ? this.currentPreCheckResults.toString(1) : "PreCheckResults: -not available-");
		}
		return result;
	}
	
	/**
	 * Runs the constructor on two sample bodies with a null project and prints each result.
	 */
	public static void main(String[] args) {
		// First sample: empty snapshots, a JSON-null deployInfo and a precheckReport without
		// "current", which exercises the fallback branches of the constructor.
		String responseFailure = "{\r\n" + 
				"	\"commitDate\": \"2022-05-23T12:10:47Z\",\r\n" + 
				"	\"deployRepos\": [\r\n" + 
				"		\"DEVOS1\"\r\n" + 
				"	],\r\n" + 
				"	\"snapshots\": [],\r\n" + 
				"	\"deployInfo\": null,\r\n" + 
				"	\"snapshotInProgress\": false,\r\n" + 
				"	\"precheckReport\": {\r\n" + 
				"		\"message\": \"Request failed with status code 404\",\r\n" + 
				"		\"name\": \"Error\",\r\n" + 
				"		\"stack\": \"Error: Request failed with status code 404\\n    at e.exports (/opt/ibm/ContentDesignerService/server/index.js:8:49980)\\n    at e.exports (/opt/ibm/ContentDesignerService/server/index.js:8:52403)\\n    at IncomingMessage.<anonymous> (/opt/ibm/ContentDesignerService/server/index.js:8:44047)\\n    at IncomingMessage.emit (events.js:412:35)\\n    at endReadableNT (internal/streams/readable.js:1334:12)\\n    at processTicksAndRejections (internal/process/task_queues.js:82:21)\",\r\n" + 
				"		\"config\": {\r\n" + 
				"			\"url\": \"/api/project/download/COADPP/master/?path=deploymentPrecheckReport.json\",\r\n" + 
				"			\"method\": \"get\",\r\n" + 
				"			\"headers\": {\r\n" + 
				"				\"Accept\": \"application/json\",\r\n" + 
				"				\"Content-Type\": \"application/json\",\r\n" + 
				"				\"Authorization\": \"Bearer <ACCESS_TOKEN>\",\r\n" + 
				"				\"User-Agent\": \"axios/0.21.4\"\r\n" + 
				"			},\r\n" + 
				"			\"baseURL\": \"https://content-designer.example:9443/cdapi/v1\",\r\n" + 
				"			\"transformRequest\": [\r\n" + 
				"				null\r\n" + 
				"			],\r\n" + 
				"			\"transformResponse\": [\r\n" + 
				"				null\r\n" + 
				"			],\r\n" + 
				"			\"timeout\": 300000,\r\n" + 
				"			\"withCredentials\": true,\r\n" + 
				"			\"responseType\": \"arraybuffer\",\r\n" + 
				"			\"xsrfCookieName\": \"XSRF-TOKEN\",\r\n" + 
				"			\"xsrfHeaderName\": \"X-XSRF-TOKEN\",\r\n" + 
				"			\"maxContentLength\": null,\r\n" + 
				"			\"maxBodyLength\": null,\r\n" + 
				"			\"maxRedirects\": 0,\r\n" + 
				"			\"transitional\": {\r\n" + 
				"				\"silentJSONParsing\": true,\r\n" + 
				"				\"forcedJSONParsing\": true,\r\n" + 
				"				\"clarifyTimeoutError\": false\r\n" + 
				"			},\r\n" + 
				"			\"_retryConfig\": {\r\n" + 
				"				\"limit\": 0,\r\n" + 
				"				\"count\": 0,\r\n" + 
				"				\"delay\": 1000\r\n" + 
				"			},\r\n" + 
				"			\"_endpoint\": \"GET https://content-designer.example:9443/cdapi/v1/api/project/download/COADPP/master/?path=deploymentPrecheckReport.json\",\r\n" + 
				"			\"_requestId\": 26\r\n" + 
				"		}\r\n" + 
				"	}\r\n" + 
				"}";
		// Second sample: one snapshot, an InProgress deployInfo whose lastSnapshotName matches
		// that snapshot, and a precheckReport with current and previous entries, of which only
		// current is read.
		String responseSuccess = "{\r\n" + 
				"	\"commitDate\": \"2022-05-23T12:43:30Z\",\r\n" + 
				"	\"deployRepos\": [\r\n" + 
				"		\"DEVOS1\"\r\n" + 
				"	],\r\n" + 
				"	\"snapshots\": [\r\n" + 
				"		{\r\n" + 
				"			\"snapshot\": \"v1-2022-05-23-1238\",\r\n" + 
				"			\"date\": \"2022-05-23T12:38:56Z\",\r\n" + 
				"			\"versionNotes\": \"Utility Bill enabled. Snapshot created by sampleuser\"\r\n" + 
				"		}\r\n" + 
				"	],\r\n" + 
				"	\"deployInfo\": {\r\n" + 
				"		\"lastSnapshotName\": \"v1-2022-05-23-1238\",\r\n" + 
				"		\"repositoryId\": \"DEVOS1\",\r\n" + 
				"		\"date\": \"2022-05-23T12:43:22.212Z\",\r\n" + 
				"		\"status\": \"InProgress\",\r\n" + 
				"		\"currentStage\": \"ContentMetadata\"\r\n" + 
				"	},\r\n" + 
				"	\"snapshotInProgress\": false,\r\n" + 
				"	\"precheckReport\": {\r\n" + 
				"		\"current\": {\r\n" + 
				"			\"checkFailed\": false,\r\n" + 
				"			\"updatedDateTime\": \"2022-05-23T12:43:20.398Z\",\r\n" + 
				"			\"systemPrecheck\": {\r\n" + 
				"				\"checkFailed\": false,\r\n" + 
				"				\"result\": [\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Success\"\r\n" + 
				"					}\r\n" + 
				"				],\r\n" + 
				"				\"data\": {\r\n" + 
				"					\"caConnectionState\": \"Success\",\r\n" + 
				"					\"caProjectsAvailable\": 1,\r\n" + 
				"					\"caProjectsDeleteState\": 0,\r\n" + 
				"					\"caProjectsUsed\": 1,\r\n" + 
				"					\"canDeploy\": true,\r\n" + 
				"					\"cpeConnectionState\": \"Success\",\r\n" + 
				"					\"gitConnectionState\": \"Success\",\r\n" + 
				"					\"umsTeamConnectionState\": \"Success\"\r\n" + 
				"				},\r\n" + 
				"				\"status\": {\r\n" + 
				"					\"code\": 200,\r\n" + 
				"					\"message\": \"Precheck of Content Project Deployment Service is successful.\",\r\n" + 
				"					\"messageId\": \"FNRDD0019I\"\r\n" + 
				"				}\r\n" + 
				"			},\r\n" + 
				"			\"repositoryId\": \"DEVOS1\",\r\n" + 
				"			\"snapshot\": \"v1-2022-05-23-1238\",\r\n" + 
				"			\"projectPrecheck\": {\r\n" + 
				"				\"checkFailed\": false,\r\n" + 
				"				\"result\": [\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Success\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Informational\",\r\n" + 
				"						\"errorId\": \"A800\",\r\n" + 
				"						\"explanation\": \"The property template DbaCDDCustomername will be added to the object store.        \",\r\n" + 
				"						\"action\": \"No action is needed.\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Informational\",\r\n" + 
				"						\"errorId\": \"A800\",\r\n" + 
				"						\"explanation\": \"The property template DbaCDDServiceaddress will be added to the object store.        \",\r\n" + 
				"						\"action\": \"No action is needed.\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Informational\",\r\n" + 
				"						\"errorId\": \"A200\",\r\n" + 
				"						\"explanation\": \"The class definition DbaCOADPPUtilityBill will be added to the object store.\",\r\n" + 
				"						\"action\": \"No action is needed.\"\r\n" + 
				"					}\r\n" + 
				"				],\r\n" + 
				"				\"data\": {\r\n" + 
				"					\"alerts\": [\r\n" + 
				"						{\r\n" + 
				"							\"alertAction\": \"No action is needed.\",\r\n" + 
				"							\"alertCode\": \"A800\",\r\n" + 
				"							\"alertMessage\": \"The property template DbaCDDCustomername will be added to the object store.        \",\r\n" + 
				"							\"alertSeverity\": \"Informational\",\r\n" + 
				"							\"artifactType\": \"PropertyTemplate\",\r\n" + 
				"							\"changeSourceType\": \"ObjectStore\",\r\n" + 
				"							\"changeType\": \"PropertyAdded\",\r\n" + 
				"							\"propertySymbolicName\": \"DbaCDDCustomername\",\r\n" + 
				"							\"referenceId\": 0\r\n" + 
				"						},\r\n" + 
				"						{\r\n" + 
				"							\"alertAction\": \"No action is needed.\",\r\n" + 
				"							\"alertCode\": \"A800\",\r\n" + 
				"							\"alertMessage\": \"The property template DbaCDDServiceaddress will be added to the object store.        \",\r\n" + 
				"							\"alertSeverity\": \"Informational\",\r\n" + 
				"							\"artifactType\": \"PropertyTemplate\",\r\n" + 
				"							\"changeSourceType\": \"ObjectStore\",\r\n" + 
				"							\"changeType\": \"PropertyAdded\",\r\n" + 
				"							\"propertySymbolicName\": \"DbaCDDServiceaddress\",\r\n" + 
				"							\"referenceId\": 1\r\n" + 
				"						},\r\n" + 
				"						{\r\n" + 
				"							\"alertAction\": \"No action is needed.\",\r\n" + 
				"							\"alertCode\": \"A200\",\r\n" + 
				"							\"alertMessage\": \"The class definition DbaCOADPPUtilityBill will be added to the object store.\",\r\n" + 
				"							\"alertSeverity\": \"Informational\",\r\n" + 
				"							\"artifactType\": \"Class\",\r\n" + 
				"							\"changeSourceType\": \"ObjectStore\",\r\n" + 
				"							\"changeType\": \"ClassAdded\",\r\n" + 
				"							\"classSymbolicName\": \"DbaCOADPPUtilityBill\",\r\n" + 
				"							\"referenceId\": 2\r\n" + 
				"						}\r\n" + 
				"					],\r\n" + 
				"					\"classes\": [\r\n" + 
				"						{\r\n" + 
				"							\"referenceId\": 2,\r\n" + 
				"							\"definitionFile\": \"CD_UtilityBill.json\",\r\n" + 
				"							\"displayName\": \"Utility Bill\",\r\n" + 
				"							\"symbolicName\": \"DbaCOADPPUtilityBill\"\r\n" + 
				"						}\r\n" + 
				"					],\r\n" + 
				"					\"isFirstDeploymentAnywhere\": false,\r\n" + 
				"					\"propertyTemplates\": [\r\n" + 
				"						{\r\n" + 
				"							\"referenceId\": 0,\r\n" + 
				"							\"cardinality\": \"Single\",\r\n" + 
				"							\"dataDefinitionFile\": \"proj://CDD/DD_0fb091e5-160d-4cbd-98b9-a2688d403fe0_ddCustomerName.json\",\r\n" + 
				"							\"dataType\": \"String\",\r\n" + 
				"							\"definitionName\": \"Customername\",\r\n" + 
				"							\"symbolicName\": \"DbaCDDCustomername\"\r\n" + 
				"						},\r\n" + 
				"						{\r\n" + 
				"							\"referenceId\": 1,\r\n" + 
				"							\"cardinality\": \"Single\",\r\n" + 
				"							\"dataDefinitionFile\": \"proj://CDD/DD_641e38bf-2bf1-4c39-a97d-97fd3726f830_ddServiceAddress.json\",\r\n" + 
				"							\"dataType\": \"String\",\r\n" + 
				"							\"definitionName\": \"Serviceaddress\",\r\n" + 
				"							\"symbolicName\": \"DbaCDDServiceaddress\"\r\n" + 
				"						}\r\n" + 
				"					]\r\n" + 
				"				}\r\n" + 
				"			}\r\n" + 
				"		},\r\n" + 
				"		\"previous\": {\r\n" + 
				"			\"updatedDateTime\": \"2022-05-23T12:41:56.328Z\",\r\n" + 
				"			\"systemPrecheck\": {\r\n" + 
				"				\"checkFailed\": false,\r\n" + 
				"				\"result\": [\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Success\"\r\n" + 
				"					}\r\n" + 
				"				],\r\n" + 
				"				\"data\": {\r\n" + 
				"					\"caConnectionState\": \"Success\",\r\n" + 
				"					\"caProjectsAvailable\": 1,\r\n" + 
				"					\"caProjectsDeleteState\": 0,\r\n" + 
				"					\"caProjectsUsed\": 1,\r\n" + 
				"					\"canDeploy\": true,\r\n" + 
				"					\"cpeConnectionState\": \"Success\",\r\n" + 
				"					\"gitConnectionState\": \"Success\",\r\n" + 
				"					\"umsTeamConnectionState\": \"Success\"\r\n" + 
				"				},\r\n" + 
				"				\"status\": {\r\n" + 
				"					\"code\": 200,\r\n" + 
				"					\"message\": \"Precheck of Content Project Deployment Service is successful.\",\r\n" + 
				"					\"messageId\": \"FNRDD0019I\"\r\n" + 
				"				}\r\n" + 
				"			},\r\n" + 
				"			\"repositoryId\": \"DEVOS1\",\r\n" + 
				"			\"snapshot\": \"v1-2022-05-23-1238\",\r\n" + 
				"			\"checkFailed\": false,\r\n" + 
				"			\"projectPrecheck\": {\r\n" + 
				"				\"checkFailed\": false,\r\n" + 
				"				\"result\": [\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Success\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Informational\",\r\n" + 
				"						\"errorId\": \"A800\",\r\n" + 
				"						\"explanation\": \"The property template DbaCDDCustomername will be added to the object store.        \",\r\n" + 
				"						\"action\": \"No action is needed.\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Informational\",\r\n" + 
				"						\"errorId\": \"A800\",\r\n" + 
				"						\"explanation\": \"The property template DbaCDDServiceaddress will be added to the object store.        \",\r\n" + 
				"						\"action\": \"No action is needed.\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"type\": \"Informational\",\r\n" + 
				"						\"errorId\": \"A200\",\r\n" + 
				"						\"explanation\": \"The class definition DbaCOADPPUtilityBill will be added to the object store.\",\r\n" + 
				"						\"action\": \"No action is needed.\"\r\n" + 
				"					}\r\n" + 
				"				],\r\n" + 
				"				\"data\": {\r\n" + 
				"					\"alerts\": [\r\n" + 
				"						{\r\n" + 
				"							\"alertAction\": \"No action is needed.\",\r\n" + 
				"							\"alertCode\": \"A800\",\r\n" + 
				"							\"alertMessage\": \"The property template DbaCDDCustomername will be added to the object store.        \",\r\n" + 
				"							\"alertSeverity\": \"Informational\",\r\n" + 
				"							\"artifactType\": \"PropertyTemplate\",\r\n" + 
				"							\"changeSourceType\": \"ObjectStore\",\r\n" + 
				"							\"changeType\": \"PropertyAdded\",\r\n" + 
				"							\"propertySymbolicName\": \"DbaCDDCustomername\",\r\n" + 
				"							\"referenceId\": 0\r\n" + 
				"						},\r\n" + 
				"						{\r\n" + 
				"							\"alertAction\": \"No action is needed.\",\r\n" + 
				"							\"alertCode\": \"A800\",\r\n" + 
				"							\"alertMessage\": \"The property template DbaCDDServiceaddress will be added to the object store.        \",\r\n" + 
				"							\"alertSeverity\": \"Informational\",\r\n" + 
				"							\"artifactType\": \"PropertyTemplate\",\r\n" + 
				"							\"changeSourceType\": \"ObjectStore\",\r\n" + 
				"							\"changeType\": \"PropertyAdded\",\r\n" + 
				"							\"propertySymbolicName\": \"DbaCDDServiceaddress\",\r\n" + 
				"							\"referenceId\": 1\r\n" + 
				"						},\r\n" + 
				"						{\r\n" + 
				"							\"alertAction\": \"No action is needed.\",\r\n" + 
				"							\"alertCode\": \"A200\",\r\n" + 
				"							\"alertMessage\": \"The class definition DbaCOADPPUtilityBill will be added to the object store.\",\r\n" + 
				"							\"alertSeverity\": \"Informational\",\r\n" + 
				"							\"artifactType\": \"Class\",\r\n" + 
				"							\"changeSourceType\": \"ObjectStore\",\r\n" + 
				"							\"changeType\": \"ClassAdded\",\r\n" + 
				"							\"classSymbolicName\": \"DbaCOADPPUtilityBill\",\r\n" + 
				"							\"referenceId\": 2\r\n" + 
				"						}\r\n" + 
				"					],\r\n" + 
				"					\"classes\": [\r\n" + 
				"						{\r\n" + 
				"							\"referenceId\": 2,\r\n" + 
				"							\"definitionFile\": \"CD_UtilityBill.json\",\r\n" + 
				"							\"displayName\": \"Utility Bill\",\r\n" + 
				"							\"symbolicName\": \"DbaCOADPPUtilityBill\"\r\n" + 
				"						}\r\n" + 
				"					],\r\n" + 
				"					\"isFirstDeploymentAnywhere\": false,\r\n" + 
				"					\"propertyTemplates\": [\r\n" + 
				"						{\r\n" + 
				"							\"referenceId\": 0,\r\n" + 
				"							\"cardinality\": \"Single\",\r\n" + 
				"							\"dataDefinitionFile\": \"proj://CDD/DD_0fb091e5-160d-4cbd-98b9-a2688d403fe0_ddCustomerName.json\",\r\n" + 
				"							\"dataType\": \"String\",\r\n" + 
				"							\"definitionName\": \"Customername\",\r\n" + 
				"							\"symbolicName\": \"DbaCDDCustomername\"\r\n" + 
				"						},\r\n" + 
				"						{\r\n" + 
				"							\"referenceId\": 1,\r\n" + 
				"							\"cardinality\": \"Single\",\r\n" + 
				"							\"dataDefinitionFile\": \"proj://CDD/DD_641e38bf-2bf1-4c39-a97d-97fd3726f830_ddServiceAddress.json\",\r\n" + 
				"							\"dataType\": \"String\",\r\n" + 
				"							\"definitionName\": \"Serviceaddress\",\r\n" + 
				"							\"symbolicName\": \"DbaCDDServiceaddress\"\r\n" + 
				"						}\r\n" + 
				"					]\r\n" + 
				"				}\r\n" + 
				"			}\r\n" + 
				"		}\r\n" + 
				"	}\r\n" + 
				"}";
		// Both samples use the same wrapper arguments except for the body, so any difference in
		// the output comes from the body alone. The null project is what PreCheckResult receives.
		ProjectDeploymentSummaryResult obj = new ProjectDeploymentSummaryResult(null, new HTTPResponseWrapper (200, "OK", "json", true, null, responseSuccess));
		System.out.println (obj);
		obj = new ProjectDeploymentSummaryResult(null, new HTTPResponseWrapper (200, "OK", "json", true, null, responseFailure));
		System.out.println (obj);
	}
	
}
