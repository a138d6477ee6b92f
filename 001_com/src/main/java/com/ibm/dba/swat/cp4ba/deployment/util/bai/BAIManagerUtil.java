/*
 * Every public method builds its URL from baseUrl plus one of the path templates below, sends one
 * request through the inherited executeREST*Request methods and turns the answer into a result
 * object (Dashboard, Dashboards, Goal, Goals, Indices) or a boolean. Name lookups read the whole
 * list and pick the entry from a by-name map, and setDashboardVisibility chains
 * getDashboardDetails into updateDashboard. getGoals and getIndices catch RuntimeException from
 * the request and return null; the other methods do not catch it. The class keeps no state beyond
 * its constants.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for BAI: its dashboards and goals (baseUrl is their
 * REST endpoint, authenticated against AUTHTARGET.CP4BA) and the data in the search indices
 * (baseUrl is the search REST endpoint, authenticated against AUTHTARGET.IAF_ES).
 */
public class BAIManagerUtil extends AbstractManagerUtil {

	public final static String CLASSNAME = BAIManagerUtil.class.getName();

	// Dashboards and goals, %s is the dashboard or goal id
	private static final String DASHBOARDS = "/rest/v1/dashboards";
	/**
	 * %s is filled with encode(id), so ids with spaces or slashes stay one path segment.
	 */
	private static final String DASHBOARD = "/rest/v1/dashboards/%s";
	/**
	 * keepId is formatted from a boolean without encoding, e.g. keepId true gives
	 * "/rest/v1/dashboards/import?keepId=true".
	 */
	private static final String IMPORTDASHBOARD = "/rest/v1/dashboards/import?keepId=%s";
	private static final String GOALS = "/rest/v1/goals";
	private static final String GOAL = "/rest/v1/goals/%s";

	// Search indices, %s is the index name (and the document id)
	private static final String ALIASES = "/_alias";
	private static final String COUNT = "/%s/_count";
	/**
	 * refresh=true makes the deletion visible to the next count, and conflicts=proceed lets
	 * documents changed meanwhile be skipped instead of ending the request.
	 */
	private static final String DELETEALLDOCS = "/%s/_delete_by_query?refresh=true&conflicts=proceed";
	/**
	 * match_all selects every document of the index.
	 */
	private static final String DELETEALLDOCS_BODY = "{\"query\":{\"match_all\":{}}}";
	private static final String DOC = "/%s/_doc/%s";
	/**
	 * refresh=true makes the imported documents readable right after the response, e.g. by
	 * findDocInIndex.
	 */
	private static final String BULK = "/_bulk?refresh=true";

	private static String encode(String value) {
		// String.valueOf turns null into "null". URLEncoder writes a space as "+", which a path
		// would read as a literal plus, so it becomes %20: "My Dashboard" gives "My%20Dashboard";
		// a real "+" is already "%2B" and is not touched.
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static boolean isOK(HTTPResponseWrapper response) {
		// Used for import, update and create, which may answer 200 or 201; both need a JSON body,
		// so a 204 without content counts as failure here.
		return (response.getResponseCode() == HttpStatus.SC_OK || response.getResponseCode() == HttpStatus.SC_CREATED) && response.isJSON();
	}

	private static String getErrorMessage(HTTPResponseWrapper response) {
		// Pretty-formatted body is appended so the server's own error text reaches the result or
		// log.
		return "Response code '" + response.getResponseCode() + "' (" + response.getReasonPhrase() + ") - " + response.getPrettyFormatted();
	}

	/*
	 * Dashboards
	 */
	/**
	 * All dashboards but those named in excludeNames and, with excludeTemplates, the templates.
	 */
	public static Dashboards getDashboards(ILog debug, RetrievalConfig rConfig, String baseUrl, boolean excludeTemplates, List<String> excludeNames) {
		// Checked once so no log strings are built when fine logging is off; the finally block
		// logs the elapsed milliseconds even when the request throws.
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDashboards", "> Entering");
		try {
			Dashboards dashboards = new Dashboards();
			HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + DASHBOARDS, null, AUTHTARGET.CP4BA, "Get dashboards");
			if (response.getResponseCode() == HttpStatus.SC_OK && response.isJSON()) {
				JSONArray arr = response.getAsJSONArray();
				for (int i = 0; i < arr.length(); i++) {
					// List entries are marked successful with no message.
					Dashboard dashboard = new Dashboard(true, null, arr.getJSONObject(i));
					// excludeNames null excludes no name; names are matched exactly through
					// List.contains.
					if ((excludeTemplates && dashboard.isTemplate()) || (excludeNames != null && excludeNames.contains(dashboard.name))) {
						continue;
					}
					dashboards.addDashboard(dashboard);
				}
			} else {
				// Any answer other than a 200 with JSON gives an empty collection carrying the
				// error text.
				dashboards.setErrorMessage(getErrorMessage(response));
			}
			return dashboards;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDashboards", (System.currentTimeMillis() - start), "< Exiting");
		}
	}

	/**
	 * Looks a dashboard up by name; one that does not exist has no id and no error.
	 */
	public static Dashboard getDashboard(ILog debug, RetrievalConfig rConfig, String baseUrl, String dashboardName) {
		// No exclusions, so templates can be found by name too.
		Dashboards dashboards = getDashboards(debug, rConfig, baseUrl, false, null);
		if (!dashboards.success) {
			return new Dashboard(false, dashboards.errorMessage, null);
		}
		Dashboard dashboard = dashboards.dashboardsByName.get(dashboardName);
		// A missing dashboard is a successful result with a message but no JSON, which callers
		// must tell apart from a found one.
		return dashboard != null ? dashboard : new Dashboard(true, "Dashboard '" + dashboardName + "' not found", null);
	}

	/**
	 * The full dashboard, with its visualizations and goal layouts.
	 */
	public static Dashboard getDashboardDetails(ILog debug, RetrievalConfig rConfig, String baseUrl, String dashboardId) {
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(DASHBOARD, encode(dashboardId)), null, AUTHTARGET.CP4BA,
				"Get dashboard '" + dashboardId + "'");
		// Only a 200 with JSON counts; unlike import and update, a 201 is treated as an error
		// here.
		if (response.getResponseCode() == HttpStatus.SC_OK && response.isJSON()) {
			return new Dashboard(true, null, response.getAsJSONObject());
		}
		return new Dashboard(false, getErrorMessage(response), null);
	}

	/**
	 * Imports the exported dashboard in fileContent; with keepId it keeps the id of the export.
	 */
	public static Dashboard importDashboard(ILog debug, RetrievalConfig rConfig, String baseUrl, boolean keepId, String fileContent) {
		HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, baseUrl + String.format(IMPORTDASHBOARD, keepId), null, AUTHTARGET.CP4BA,
				"Import dashboard", new StringEntity(fileContent, ContentType.APPLICATION_JSON));
		if (isOK(response)) {
			return new Dashboard(true, null, response.getAsJSONObject());
		}
		return new Dashboard(false, getErrorMessage(response), null);
	}

	public static Dashboard updateDashboard(ILog debug, RetrievalConfig rConfig, String baseUrl, Dashboard dashboard) {
		// The body is dashboard.toJSON() serialized at call time; the returned Dashboard is built
		// from the server's answer, not from the argument.
		HTTPResponseWrapper response = executeRESTPutRequest(debug, rConfig, baseUrl + String.format(DASHBOARD, encode(dashboard.id)), null, AUTHTARGET.CP4BA,
				"Update dashboard '" + dashboard.name + "'", new StringEntity(dashboard.toJSON().toString(), ContentType.APPLICATION_JSON));
		if (isOK(response)) {
			return new Dashboard(true, null, response.getAsJSONObject());
		}
		return new Dashboard(false, getErrorMessage(response), null);
	}

	/**
	 * Shares the dashboard with everyone or makes it private to its owner, by updating the type of
	 * the full dashboard.
	 */
	public static Dashboard setDashboardVisibility(ILog debug, RetrievalConfig rConfig, String baseUrl, Dashboard dashboard, boolean isShared) {
		Dashboard details = getDashboardDetails(debug, rConfig, baseUrl, dashboard.id);
		// A failed lookup is returned as is and no update is sent.
		if (details.hasError()) {
			return details;
		}
		// The type is put into the object toJSON returns, and updateDashboard calls toJSON again
		// to build the body, so the change is sent only if both calls yield the same object.
		details.toJSON().put("type", isShared ? "EVERYONE" : "ONLY_ME");
		return updateDashboard(debug, rConfig, baseUrl, details);
	}

	public static Dashboard deleteDashboard(ILog debug, RetrievalConfig rConfig, String baseUrl, String dashboardId) {
		HTTPResponseWrapper response = executeRESTDeleteRequest(debug, rConfig, baseUrl + String.format(DASHBOARD, encode(dashboardId)), null, AUTHTARGET.CP4BA,
				"Delete dashboard '" + dashboardId + "'", null);
		// 200 and 204 both count, with no JSON required; the successful result still carries a
		// message.
		if (response.getResponseCode() == HttpStatus.SC_OK || response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
			return new Dashboard(true, "Dashboard '" + dashboardId + "' deleted", null);
		}
		return new Dashboard(false, getErrorMessage(response), null);
	}

	/*
	 * Goals
	 */
	/**
	 * All goals; null when they cannot be read (the endpoint cannot be reached or answers no list),
	 * as the connection test and getGoal check.
	 */
	public static Goals getGoals(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		HTTPResponseWrapper response;
		try {
			response = executeRESTGetRequest(debug, rConfig, baseUrl + GOALS, null, AUTHTARGET.CP4BA, "Get goals");
		} catch (RuntimeException e) {
			// An unreachable endpoint is logged at SEVERE and reported as null, so callers need no
			// try block.
			debug.log(LogLevel.SEVERE, CLASSNAME, "getGoals", "Error retrieving goals - " + e);
			return null;
		}
		if (response.getResponseCode() != HttpStatus.SC_OK || !response.isJSON()) {
			// A refusing or non-JSON answer is logged only at FINE before null is returned.
			if (debug.isFineLoggable(CLASSNAME)) debug.log(LogLevel.FINE, CLASSNAME, "getGoals", "Error retrieving goals - " + getErrorMessage(response));
			return null;
		}
		Goals goals = new Goals();
		JSONArray arr = response.getAsJSONArray();
		for (int i = 0; i < arr.length(); i++) {
			goals.addGoal(new Goal(true, null, arr.getJSONObject(i)));
		}
		return goals;
	}

	/**
	 * Looks a goal up by name; one that does not exist has no id and no error.
	 */
	public static Goal getGoal(ILog debug, RetrievalConfig rConfig, String baseUrl, String goalName) {
		Goals goals = getGoals(debug, rConfig, baseUrl);
		if (goals == null) {
			return new Goal(false, "Goals could not be retrieved", null);
		}
		Goal goal = goals.goalsByName.get(goalName);
		// A missing goal is successful with a message, as for dashboards.
		return goal != null ? goal : new Goal(true, "Goal '" + goalName + "' not found", null);
	}

	/**
	 * A goal without startDate starts now, one without validUntil is valid indefinitely.
	 */
	public static Goal createGoal(ILog debug, RetrievalConfig rConfig, String baseUrl, String goalName, String goalDescription, String goalCategory, String goalPriority, String goalColor,
			ZonedDateTime goalStartDate, ZonedDateTime goalValidUntil) {
		JSONObject body = new JSONObject();
		body.put("name", goalName);
		// description defaults to the empty string and a null category is left out; with org.json,
		// putting a null priority or color removes the key, so they are left out as well.
		body.put("description", goalDescription != null ? goalDescription : "");
		if (goalCategory != null) body.put("category", goalCategory);
		body.put("priority", goalPriority);
		body.put("color", goalColor);
		// ISO_INSTANT writes the instant in UTC with a trailing Z, so the zone of the argument is
		// dropped and only the point in time is kept.
		body.put("startDate", DateTimeFormatter.ISO_INSTANT.format(goalStartDate != null ? goalStartDate : ZonedDateTime.now()));
		// validUntil is sent as endDate; left out, the goal has no end.
		if (goalValidUntil != null) body.put("endDate", DateTimeFormatter.ISO_INSTANT.format(goalValidUntil));
		HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, baseUrl + GOALS, null, AUTHTARGET.CP4BA, "Create goal '" + goalName + "'",
				new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		if (isOK(response)) {
			return new Goal(true, null, response.getAsJSONObject());
		}
		return new Goal(false, getErrorMessage(response), null);
	}

	public static Goal deleteGoal(ILog debug, RetrievalConfig rConfig, String baseUrl, String goalId) {
		HTTPResponseWrapper response = executeRESTDeleteRequest(debug, rConfig, baseUrl + String.format(GOAL, encode(goalId)), null, AUTHTARGET.CP4BA,
				"Delete goal '" + goalId + "'", null);
		if (response.getResponseCode() == HttpStatus.SC_OK || response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
			return new Goal(true, "Goal '" + goalId + "' deleted", null);
		}
		return new Goal(false, getErrorMessage(response), null);
	}

	/*
	 * Search indices
	 */
	/**
	 * All indices with their aliases; null when the search endpoint cannot be reached or refuses
	 * the call (401, 403, 5xx), as the connection test checks.
	 */
	public static Indices getIndices(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		HTTPResponseWrapper response;
		try {
			response = executeRESTGetRequest(debug, rConfig, baseUrl + ALIASES, null, AUTHTARGET.IAF_ES, "Get indices");
		} catch (RuntimeException e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "getIndices", "Error retrieving indices - " + e);
			return null;
		}
		int code = response.getResponseCode();
		// Only 401, 403 and 5xx give null; any other code, e.g. 404, still yields an Indices
		// object.
		if (code == HttpStatus.SC_UNAUTHORIZED || code == HttpStatus.SC_FORBIDDEN || code >= HttpStatus.SC_SERVER_ERROR) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "getIndices", "Error retrieving indices - " + getErrorMessage(response));
			return null;
		}
		// The JSON passed is null unless the answer is a 200 with JSON.
		return new Indices(response, (response.getResponseCode() == HttpStatus.SC_OK && response.isJSON()) ? response.getAsJSONObject() : null);
	}

	/**
	 * False also when the documents cannot be counted.
	 */
	public static boolean isIndexEmpty(ILog debug, RetrievalConfig rConfig, String baseUrl, String indexName) {
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(COUNT, encode(indexName)), null, AUTHTARGET.IAF_ES,
				"Count documents in index '" + indexName + "'");
		// optLong defaults to -1, so a missing count gives false; an error answer also gives
		// false, so false does not prove the index holds documents.
		return response.getResponseCode() == HttpStatus.SC_OK && response.isJSON() && response.getAsJSONObject().optLong("count", -1) == 0;
	}

	public static boolean deleteAllDocsFromIndex(ILog debug, RetrievalConfig rConfig, String baseUrl, String indexName) {
		HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, baseUrl + String.format(DELETEALLDOCS, encode(indexName)), null, AUTHTARGET.IAF_ES,
				"Delete all documents in index '" + indexName + "'", new StringEntity(DELETEALLDOCS_BODY, ContentType.APPLICATION_JSON));
		if (response.getResponseCode() == HttpStatus.SC_OK && response.isJSON()) {
			JSONArray failures = response.getAsJSONObject().optJSONArray("failures");
			// A missing or empty failures array means the query finished without failed documents.
			return failures == null || failures.isEmpty();
		}
		// Only errors on the request itself are logged, and only at FINE.
		if (debug.isFineLoggable(CLASSNAME)) debug.log(LogLevel.FINE, CLASSNAME, "deleteAllDocsFromIndex", "Error deleting documents - " + getErrorMessage(response));
		return false;
	}

	public static boolean findDocInIndex(ILog debug, RetrievalConfig rConfig, String baseUrl, String indexName, String docId) {
		// Index name and document id are both encoded into their own path segments.
		HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, baseUrl + String.format(DOC, encode(indexName), encode(docId)), null, AUTHTARGET.IAF_ES,
				"Find document '" + docId + "' in index '" + indexName + "'");
		// A missing document answers with a non-200 code or found false; both give false.
		return response.getResponseCode() == HttpStatus.SC_OK && response.isJSON() && response.getAsJSONObject().optBoolean("found", false);
	}

	/**
	 * Imports the newline delimited actions and documents; true only when no item failed.
	 */
	public static boolean bulkImport(ILog debug, RetrievalConfig rConfig, String baseUrl, String fileContent) {
		// The bulk format requires the body to end with a newline
		String body = fileContent.endsWith("\n") ? fileContent : fileContent + "\n";
		// Newline-delimited JSON is declared with UTF-8, so non-ASCII field values are sent as
		// written.
		HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, baseUrl + BULK, null, AUTHTARGET.IAF_ES, "Bulk import",
				new StringEntity(body, ContentType.create("application/x-ndjson", StandardCharsets.UTF_8)));
		if (response.getResponseCode() == HttpStatus.SC_OK && response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// The errors flag must be present and false; a 200 without it still counts as failure.
			if (respObj.has("errors") && !respObj.getBoolean("errors")) {
				return true;
			}
		}
		// Also reached on a 200 whose errors flag is true, so the logged body shows the per-item
		// errors.
		if (debug.isFineLoggable(CLASSNAME)) debug.log(LogLevel.FINE, CLASSNAME, "bulkImport", "Error importing documents - " + getErrorMessage(response));
		return false;
	}
}
