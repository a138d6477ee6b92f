/*
 * Wraps the REST calls that a tool makes against the workflow authoring server. Each public static
 * method builds a URL from baseUrl and one of the path templates, sends it through the inherited
 * executeRESTGetRequest or executeRESTPostRequest, and turns the answer into JSON, a map or one of
 * the status types. No instance state is kept: every call passes the logger, the retrieval config
 * and baseUrl. Process app calls take a CSRF token from the caller, while deployCaseSolution and
 * the group member changes log in through getCsrfToken on each call. TWX install and case solution
 * deployment start the work with a POST and then poll a status URL, sleeping a fixed number of
 * seconds between polls.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.types.Group;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.types.Groups;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST client of the workflow authoring server: CSRF token, process apps (existence, environment
 * variables, TWX install), case solutions (connection definitions, status, deployment) and BPM
 * groups. baseUrl is the workflow authoring REST endpoint. Requests that change the server send a
 * CSRF token; the callers that have none get one here.
 */
public class WorkflowManagerUtil extends WorkflowRESTAPIBase {

	/**
	 * Source name used in every entry, exit and failure log of this class.
	 */
	public static final String CLASSNAME = WorkflowManagerUtil.class.getName();

	private static final String LOGIN = "/bpm/system/login";
	/**
	 * Sent unchanged as the JSON body of every login made by getCsrfToken.
	 */
	private static final String LOGIN_BODY = "{\"refresh_groups\":true,\"requested_lifetime\":7200}";

	// process apps (operations API), %s are acronym and snapshot acronym
	private static final String CONTAINERVERSIONS = "/ops/std/bpm/containers/%s/versions";
	/**
	 * The first %s is the encoded acronym and the second is the encoded snapshot, filled in that
	 * order by getEnvVars.
	 */
	private static final String ENVVARS = "/ops/std/bpm/containers/%s/versions/%s/env_vars";
	private static final String IMPORTTWX = "/ops/std/bpm/containers/import";

	// case solutions, %s are connection definition and solution names (and the solution's acronym, its prefix)
	private static final String CASEREST = "/CaseManager/CASEREST/v1";
	/**
	 * The dos query value is the design object store name, and the caller encodes each value
	 * before formatting.
	 */
	private static final String CONNECTIONDEFINITIONS = CASEREST + "/connectiondefinitions?dos=%s";
	private static final String CONNECTIONDEFINITION = CASEREST + "/connectiondefinitions/%s?dos=%s";
	/**
	 * The three %s are, in order, the DOS, the connection definition name and the solution name.
	 */
	private static final String SOLUTIONS = CASEREST + "/solutions?dos=%s&connectionDefinition=%s&solutionName=%s";
	/**
	 * The three %s are the solution name, the DOS and the prefix; getCaseSolutionStatus passes the
	 * solution acronym as the prefix.
	 */
	private static final String SOLUTIONSTATUS = CASEREST + "/solutions/%s/status?dos=%s&prefix=%s";
	private static final String SOLUTIONDEPLOY = CASEREST + "/solutions/%s/deploy?dos=%s";
	private static final String SOLUTIONDEPLOYMENTSTATUS = CASEREST + "/solutions/%s/deploymentstatus?dos=%s";

	// BPM groups, %s are the group name and the query
	private static final String GROUPS = "/rest/bpm/wle/v1/groups?%s";
	/**
	 * The query %s is inserted without encoding, because it is built here from fixed words,
	 * booleans and values that are already encoded.
	 */
	private static final String GROUP = "/rest/bpm/wle/v1/group/%s?%s";

	private static String encode(String value) {
		// URLEncoder uses form encoding, which writes a space as "+", so that "+" is turned into
		// %20 for use in a path or query. A literal "+" is already "%2B" at that point and is left
		// alone. Example: "My App" becomes "My+App" and then "My%20App".
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	// The parts of a group answer: its members, the groups it is a member of, both or none
	private static String getGroupQuery(boolean includeDeleted, boolean includeMemberships, boolean includeMembers) {
		// Maps the two flags to the parts value: both true gives "all", only members gives
		// "members", only memberships gives "memberships", and neither gives "none". Example:
		// (false, false, true) produces "includeDeleted=false&parts=members".
		String parts = includeMembers ? (includeMemberships ? "all" : "members") : (includeMemberships ? "memberships" : "none");
		return "includeDeleted=" + includeDeleted + "&parts=" + parts;
	}

	private static void sleep(long seconds) {
		try {
			// The delay is given in seconds and converted to milliseconds, so a delay of 0 does
			// not wait.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up still see it, then ends the
			// running poll loop with an unchecked exception.
			Thread.currentThread().interrupt();
			throw new RuntimeException("Interrupted while waiting for completion " + e, e);
		}
	}

	/*
	 * CSRF token
	 */
	/**
	 * Logs in to the workflow server; null when the login answer carries no token.
	 */
	public static String getCsrfToken(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		// Read once so the entry log and the exit log in finally always agree.
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getCsrfToken", "> Entering");
		try {
			HttpEntity httpEntity = new StringEntity(LOGIN_BODY, ContentType.APPLICATION_JSON);
			// The login is sent without a CSRF token, since this is the call that obtains one.
			HTTPResponseWrapper loginRsp = executeRESTPostRequest(debug, rConfig, baseUrl + LOGIN, null, "Login", null, httpEntity);
			// Only 200 or 201 with a JSON body is searched for the token; a JSON answer without
			// csrf_token falls through to the logged null result.
			if ((loginRsp.getResponseCode() == 200 || loginRsp.getResponseCode() == 201) && loginRsp.isJSON()) {
				JSONObject loginRespJSON = loginRsp.getAsJSONObject();
				if (loginRespJSON.has("csrf_token")) {
					return loginRespJSON.getString("csrf_token");
				}
			}
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getCsrfToken", "Unable to login - response code '" + loginRsp.getResponseCode()
					+ "', response phrase '" + loginRsp.getReasonPhrase() + "' Response: " + loginRsp.getPrettyFormatted());
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getCsrfToken", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/*
	 * Process apps
	 */
	/**
	 * True when the process app with this acronym has the snapshot installed, looked up by
	 * snapshot acronym or name; an unknown process app gives false.
	 */
	public static boolean checkPAExistence(ILog debug, RetrievalConfig rConfig, String baseUrl, String paAcronym, String paSnapshot, String csrfToken) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "checkPAExistence", "> Entering - acronym '" + paAcronym + "', snapshot '" + paSnapshot + "'");
		try {
			HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(CONTAINERVERSIONS, encode(paAcronym)), null,
					"Get snapshots of process app '" + paAcronym + "'", csrfToken);
			// A 404 means the process app itself is unknown, which is reported as false rather
			// than as an error. Any other non-200 answer is thrown.
			if (response.getResponseCode() == 404) {
				return false;
			}
			if (response.getResponseCode() != 200 || !response.isJSON()) {
				throw new RuntimeException("Error retrieving snapshots of process app '" + paAcronym + "' - " + response.getPrettyFormatted());
			}
			JSONObject respObj = response.getAsJSONObject();
			// A missing versions array counts as empty, so the result is false.
			JSONArray versions = respObj.has("versions") ? respObj.getJSONArray("versions") : new JSONArray();
			for (int i = 0; i < versions.length(); i++) {
				JSONObject version = versions.getJSONObject(i);
				// The null default keeps a version without an acronym or name from matching. The
				// snapshot is matched against either field, so "1.0" finds a version whose acronym
				// or name is "1.0". paSnapshot must not be null, because equals is called on it.
				if (paSnapshot.equals(version.optString("acronym", null)) || paSnapshot.equals(version.optString("name", null))) {
					return true;
				}
			}
			return false;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "checkPAExistence", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * The environment variables of an installed snapshot, as the server returns them; they include
	 * those of the toolkits the process app uses.
	 */
	public static JSONObject getEnvVars(ILog debug, RetrievalConfig rConfig, String baseUrl, String paAcronym, String paSnapshot, String csrfToken) {
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(ENVVARS, encode(paAcronym), encode(paSnapshot)), null,
				"Get environment variables of process app '" + paAcronym + "', snapshot '" + paSnapshot + "'", csrfToken);
		// Unlike checkPAExistence, there is no 404 case here, so a missing app or snapshot is
		// thrown like any other error.
		if (response.getResponseCode() != 200 || !response.isJSON()) {
			throw new RuntimeException("Error retrieving environment variables of process app '" + paAcronym + "', snapshot '" + paSnapshot + "' - " + response.getPrettyFormatted());
		}
		return response.getAsJSONObject();
	}

	/**
	 * Name to value of the variables that belong to the process app itself (entries of another
	 * container belong to a toolkit), the form TWXFileHandler.getEnviromentVariables reads them in
	 * (a variable without a value is "", as an empty default value is there).
	 */
	public static Map<String, String> getEnvVars(JSONObject envVars, String paAcronym) {
		Map<String, String> result = new HashMap<String, String>();
		// Without an env_vars array the result is an empty map.
		JSONArray vars = envVars.has("env_vars") ? envVars.getJSONArray("env_vars") : new JSONArray();
		for (int i = 0; i < vars.length(); i++) {
			JSONObject var = vars.getJSONObject(i);
			String container = var.optString("container", null);
			// An entry with no container counts as the app's own. When a name appears twice, the
			// later entry replaces the earlier one.
			if (container == null || container.equals(paAcronym)) {
				// getString throws a JSONException for an entry that has no name.
				result.put(var.getString("name"), var.optString("value", ""));
			}
		}
		return result;
	}

	/**
	 * Uploads the TWX and polls the import task up to maxPolls times, delay seconds apart.
	 */
	public static AsyncStatus installTWX(ILog debug, RetrievalConfig rConfig, String baseUrl, String csrfToken, String twxFileName, byte[] content, int maxPolls, long delay) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "installTWX", "> Entering - TWX '" + twxFileName + "', size '" + content.length + "'");
		try {
			// The upload is a multipart body with one binary part, import_file, named after
			// twxFileName.
			HttpEntity entity = MultipartEntityBuilder.create()
					.addBinaryBody("import_file", content, ContentType.APPLICATION_OCTET_STREAM, twxFileName)
					.build();
			HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, baseUrl + IMPORTTWX, null, "Install TWX '" + twxFileName + "'", csrfToken, entity);
			// Only 200, 201 or 202 with a JSON body lets the install go on; anything else returns
			// a failed status with the response text, without polling.
			if ((response.getResponseCode() != 200 && response.getResponseCode() != 201 && response.getResponseCode() != 202) || !response.isJSON()) {
				return new AsyncStatus("failure", false, true, response.getPrettyFormatted(), "Unknown");
			}
			AsyncStatus status = new AsyncStatus(response.getAsJSONObject());
			// Without a status url there is nothing to poll, so the first status is returned as
			// the server gave it.
			String statusUrl = response.getAsJSONObject().optString("url", null);
			if (statusUrl == null) {
				return status;
			}
			// A relative url such as "/ops/..." is resolved against baseUrl; an absolute http or
			// https url is kept as it is.
			if (!statusUrl.startsWith("http")) {
				statusUrl = baseUrl + statusUrl;
			}
			// The loop sleeps before every request, including the first one, and stops as soon as
			// a status is successful or failed. Example: maxPolls 3 and delay 5 means at most 3
			// status requests and 15 seconds of sleep. With maxPolls 0, the initial status is
			// returned with the timeout message below.
			for (int poll = 0; poll < maxPolls && !status.isSuccessful() && !status.isFailure(); poll++) {
				sleep(delay);
				response = executeRESTGetRequest(debug, rConfig, statusUrl, null, "Get status of TWX install '" + twxFileName + "'", csrfToken);
				if (response.getResponseCode() != 200 || !response.isJSON()) {
					return new AsyncStatus("failure", false, true, response.getPrettyFormatted(), "Unknown");
				}
				status = new AsyncStatus(response.getAsJSONObject());
			}
			// When no terminal state was reached, the status message is replaced by the timeout
			// note, and the last state is kept.
			if (!status.isSuccessful() && !status.isFailure()) {
				status.message = "Install did not complete after " + maxPolls + " polls - Last state '" + status.state + "'";
			}
			return status;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "installTWX", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/*
	 * Case solutions
	 */
	public static ConnectionDefinitions getConnectionDefinitions(ILog debug, RetrievalConfig rConfig, String baseUrl, String dosName) {
		// Built up front so that errors are collected on it as messages instead of being thrown.
		ConnectionDefinitions result = new ConnectionDefinitions(dosName);
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(CONNECTIONDEFINITIONS, encode(dosName)), null,
				"Get connection definitions of DOS '" + dosName + "'", null);
		if (response.getResponseCode() == 200 && response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// A missing ConnectionDefinitions array is passed on as null rather than as an empty
			// array.
			result.setConnections(respObj.has("ConnectionDefinitions") ? respObj.getJSONArray("ConnectionDefinitions") : null);
		} else {
			result.addMessage("Error retrieving connection definitions - " + response.getPrettyFormatted());
		}
		return result;
	}

	/**
	 * Reads the details of the connection definition into it and gives the name of its target
	 * object store; null (with the error set on the definition) when they cannot be read.
	 */
	public static String getTOSName(ILog debug, RetrievalConfig rConfig, String baseUrl, ConnectionDefinitions.ConnectionDefinition connectionDefinition, String dosName) {
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig,
				baseUrl + String.format(CONNECTIONDEFINITION, encode(connectionDefinition.connectionDefinitionName), encode(dosName)), null,
				"Get connection definition '" + connectionDefinition.connectionDefinitionName + "'", null);
		if (response.getResponseCode() == 200 && response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			if (respObj.has("TargetObjectStoreName")) {
				// When the answer has no IntegrationType, the definition keeps its current
				// integration type.
				connectionDefinition.setDetails(respObj.optString("IntegrationType", connectionDefinition.integrationType), respObj.getString("TargetObjectStoreName"));
				return connectionDefinition.tos;
			}
		}
		// Reached on a non-200 answer, a non-JSON answer, or JSON without TargetObjectStoreName.
		connectionDefinition.setError("Error retrieving target object store - " + response.getPrettyFormatted());
		return null;
	}

	public static CaseSolutionStatus getCaseSolutionStatus(ILog debug, RetrievalConfig rConfig, String baseUrl, ConnectionDefinitions.ConnectionDefinition connectionDefinition, String solutionName, String solutionAcronym) {
		// The DOS is taken from the connection definition here, whereas getCaseSolutionsInfo takes
		// dosName as a separate argument.
		CaseSolutionStatus result = new CaseSolutionStatus(connectionDefinition.dos, solutionName);
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig,
				baseUrl + String.format(SOLUTIONSTATUS, encode(solutionName), encode(connectionDefinition.dos), encode(solutionAcronym)), null,
				"Get status of case solution '" + solutionName + "' (" + solutionAcronym + ")", null);
		if (response.getResponseCode() == 200 && response.isJSON()) {
			result.setSolutionStatus(response.getAsJSONObject());
		} else {
			result.addMessage("Error retrieving status of case solution '" + solutionName + "' - " + response.getPrettyFormatted());
		}
		return result;
	}

	public static CaseSolutionsInfo getCaseSolutionsInfo(ILog debug, RetrievalConfig rConfig, String baseUrl, ConnectionDefinitions.ConnectionDefinition connectionDefinition, String dosName, String solutionName) {
		CaseSolutionsInfo result = new CaseSolutionsInfo();
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(SOLUTIONS, encode(dosName), encode(connectionDefinition.connectionDefinitionName), encode(solutionName)), null,
				"Get case solutions of DOS '" + dosName + "' (looking for '" + solutionName + "')", null);
		if (response.getResponseCode() == 200 && response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// A missing Solutions array is parsed as empty, so the result carries no solutions and
			// no error.
			result.parse(respObj.has("Solutions") ? respObj.getJSONArray("Solutions") : new JSONArray());
		} else {
			result.setError("Error retrieving case solutions of DOS '" + dosName + "' - " + response.getPrettyFormatted());
		}
		return result;
	}

	/**
	 * Starts the deployment and polls its status up to maxPolls times, delay seconds apart, until
	 * it is completed and synchronized or has failed.
	 */
	public static CaseSolutionDeploymentStatus deployCaseSolution(ILog debug, RetrievalConfig rConfig, String baseUrl, ConnectionDefinitions.ConnectionDefinition connectionDefinition, String tosName,
			String solutionName, int maxPolls, int delay) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deployCaseSolution", "> Entering - solution '" + solutionName + "', TOS '" + tosName + "'");
		// Created before the try so that the finally block can log it on every path.
		CaseSolutionDeploymentStatus result = new CaseSolutionDeploymentStatus(connectionDefinition.dos, tosName, solutionName);
		try {
			JSONObject body = new JSONObject();
			body.put("ConnectionDefinitionName", connectionDefinition.connectionDefinitionName);
			body.put("TargetObjectStoreName", tosName);
			HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig,
					baseUrl + String.format(SOLUTIONDEPLOY, encode(solutionName), encode(connectionDefinition.dos)), null,
					"Deploy case solution '" + solutionName + "'", getCsrfToken(debug, rConfig, baseUrl), new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
			// Any code other than 200 or 202 ends the call with a failed result and no polling,
			// whether or not the body is JSON.
			if (response.getResponseCode() != 200 && response.getResponseCode() != 202) {
				result.setStatus(false, false, "Error starting deployment - " + response.getPrettyFormatted());
				return result;
			}
			// The first status request is sent at once, and the sleeps happen only between polls.
			// Example: maxPolls 4 and delay 10 gives 4 requests and 30 seconds of sleep. With
			// maxPolls 0 no status is read and only the timeout message is added.
			for (int poll = 0; poll < maxPolls; poll++) {
				if (poll > 0) {
					sleep(delay);
				}
				response = executeRESTGetRequest(debug, rConfig,
						baseUrl + String.format(SOLUTIONDEPLOYMENTSTATUS, encode(solutionName), encode(connectionDefinition.dos)), null,
						"Get deployment status of case solution '" + solutionName + "'", null);
				if (response.getResponseCode() != 200 || !response.isJSON()) {
					result.setStatus(false, false, "Error retrieving deployment status - " + response.getPrettyFormatted());
					return result;
				}
				result.setStatus(response.getAsJSONObject());
				// Polling stops on success or on a deploymentStatus of "Failed" in any letter
				// case; every other state keeps the loop going.
				if (result.success || "Failed".equalsIgnoreCase(result.deploymentStatus)) {
					return result;
				}
			}
			// After the last poll, the result keeps the last status read from the server and gains
			// this message.
			result.addMessage("Deployment did not complete after " + maxPolls + " polls");
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deployCaseSolution", System.currentTimeMillis() - start, "< Exiting - " + result);
		}
	}

	/*
	 * BPM groups
	 */
	public static Groups getBPMGroups(ILog debug, RetrievalConfig rConfig, String baseUrl, boolean includeDeleted, boolean includeMemberships, boolean includeMembers) {
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig,
				baseUrl + String.format(GROUPS, getGroupQuery(includeDeleted, includeMemberships, includeMembers)), null, "Get BPM groups", null);
		// The response code is not checked here. Any JSON answer, including an error body, goes to
		// Groups.parse, and a failed parse gets the formatted response as its errorMessage.
		if (response.isJSON()) {
			Groups groups = Groups.parse(response.getAsJSONObject());
			if (groups.isFailure()) {
				groups.errorMessage = response.getPrettyFormatted();
			}
			return groups;
		}
		// A non-JSON answer becomes a Groups value built from the response text.
		return new Groups(response.toString());
	}

	public static Group getBPMGroupDetails(ILog debug, RetrievalConfig rConfig, String baseUrl, String groupName, boolean includeDeleted, boolean includeMemberships, boolean includeMembers) {
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig,
				baseUrl + String.format(GROUP, encode(groupName), getGroupQuery(includeDeleted, includeMemberships, includeMembers)), null,
				"Get BPM group '" + groupName + "'", null);
		if (response.isJSON()) {
			// The response code is passed along so parseDetails can judge an error answer together
			// with its body.
			return Group.parseDetails(response.getResponseCode(), ACTION.GET, groupName, null, response.getAsJSONObject());
		}
		// The fallback for a non-JSON answer uses id -1, no display name or description, an empty
		// member list and the response text.
		return new Group(ACTION.GET, -1, groupName, null, null, false, new ArrayList<>(), response.toString());
	}

	/**
	 * Exactly one of groupToAdd and userToAdd is set. The answer is compared with the group as
	 * given, so updated stays false when the member was there already.
	 */
	public static Group addMemberToBPMGroup(ILog debug, RetrievalConfig rConfig, String baseUrl, Group group, boolean includeDeleted, boolean includeMembers, String groupToAdd, String userToAdd) {
		return changeMemberOfBPMGroup(debug, rConfig, baseUrl, group, includeDeleted, includeMembers, "addMember", groupToAdd, userToAdd);
	}

	public static Group removeMemberFromBPMGroup(ILog debug, RetrievalConfig rConfig, String baseUrl, Group group, boolean includeDeleted, boolean includeMembers, String groupToRemove, String userToRemove) {
		// Delegates with the action word "removeMember", which is used both as the query value and
		// in the request log text.
		return changeMemberOfBPMGroup(debug, rConfig, baseUrl, group, includeDeleted, includeMembers, "removeMember", groupToRemove, userToRemove);
	}

	// The group API changes members by PUT, sent as POST with a method override header
	private static Group changeMemberOfBPMGroup(ILog debug, RetrievalConfig rConfig, String baseUrl, Group group, boolean includeDeleted, boolean includeMembers, String action, String groupMember, String userMember) {
		// When both are given, the group member wins, and the query then uses the group=
		// parameter.
		String member = groupMember != null ? groupMember : userMember;
		// Memberships are never requested here, so parts is "members" or "none". Example: adding
		// user "u1" without deleted groups and with members gives
		// "action=addMember&user=u1&includeDeleted=false&parts=members".
		String query = "action=" + action + (groupMember != null ? "&group=" : "&user=") + encode(member) + "&" + getGroupQuery(includeDeleted, false, includeMembers);
		List<Header> headers = Arrays.asList(new BasicHeader("X-HTTP-Method-Override", "PUT"));
		HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, baseUrl + String.format(GROUP, encode(group.groupName), query), headers,
				action + " '" + member + "' - BPM group '" + group.groupName + "'", getCsrfToken(debug, rConfig, baseUrl), null);
		if (response.isJSON()) {
			// The group as passed in and the member are given to parseDetails so it can compare
			// them with the answer.
			return Group.parseDetails(response.getResponseCode(), ACTION.UPDATE, group, member, response.getAsJSONObject());
		}
		// For a non-JSON answer, the given group is copied with its members unchanged and the
		// response text attached.
		return new Group(ACTION.UPDATE, group.groupId, group.groupName, group.displayName, group.description, group.isDeleted, group.members, response.toString());
	}
}
