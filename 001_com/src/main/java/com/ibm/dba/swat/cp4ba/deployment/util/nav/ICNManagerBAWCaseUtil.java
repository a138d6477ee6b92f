/*
 * Wraps a set of administration actions served by a plugin under the /navigator path as static
 * calls, each taking a logged-in desktop session. Every call joins the session's base URL with a
 * fixed path template and sends it with the session's cookie store and security token header. It
 * then turns the reply into a typed result that holds either the parsed JSON or an error text, so
 * request failures come back as data rather than exceptions. A project-area change follows an
 * order set by the arguments each call needs: read an object store and its project area, get a
 * progress monitor id, post the change under that id, poll progress until it ends, then mark the
 * monitor completed. No state is kept between calls except the constant URL templates.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractStatefulCPLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.DomainMetadataServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ModifyProjectAreaServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ObjectStoreServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ObjectStoreServiceResult.ObjectStore;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProgressServiceCompleteResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProgressServiceMonitorIdResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProgressServiceProgressResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProjectAreaServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProjectAreasServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProjectAreasServiceResult.ProjectArea;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * Holds no instance state. The request helpers and the token header used by every method come from
 * the parent class, so all methods here are static and thread through the ICNLogin argument
 * instead.
 */
public class ICNManagerBAWCaseUtil extends AbstractStatefulCPLogin {

	/**
	 * Key under which log-level checks and log entries are made for every method below.
	 */
	public static final String  CLASSNAME = ICNManagerBAWCaseUtil.class.getName();

	/**
	 * Each template is a path and query appended to the session's base URL. All of them name the
	 * same server, plugin and desktop and differ in the action and in the %s placeholders, which
	 * String.format fills in argument order.
	 */
	private static String ICNPLUGINREST_CASEDOMAINMETADATA = "/navigator/jaxrs/plugin?server=icmdesign&plugin=ICMAdminClientPlugin&action=ibmAccmRetrieveDomainMetadataService&desktop=bawadmin"; //$NON-NLS-1$
	private static String ICNPLUGINREST_OBJECTSTORES       = "/navigator/jaxrs/plugin?server=icmdesign&plugin=ICMAdminClientPlugin&action=ibmAccmObjectStoreService&desktop=bawadmin"; //$NON-NLS-1$
	/**
	 * One placeholder, filled with the object store's symbolic name.
	 */
	private static String ICNPLUGINREST_PROJECTAREAS       = "/navigator/jaxrs/plugin?server=icmdesign&designObjectStore=%s&plugin=ICMAdminClientPlugin&action=ibmAccmProjectAreaService&desktop=bawadmin"; //$NON-NLS-1$
	/**
	 * Two placeholders, filled first with the object store's symbolic name and then with the
	 * project area name; swapping the format arguments would put the area name in
	 * designObjectStore.
	 */
	private static String ICNPLUGINREST_PROJECTAREA        = "/navigator/jaxrs/plugin?server=icmdesign&designObjectStore=%s&projectAreaName=%s&plugin=ICMAdminClientPlugin&action=ibmAccmRetrieveProjectAreaService&desktop=bawadmin"; //$NON-NLS-1$
	/**
	 * Filled with the object store's symbolic name and then with the monitor id, which ties this
	 * change to the id later polled through the progress templates.
	 */
	private static String ICNPLUGINREST_MODIFYPROJECTAREA  = "/navigator/jaxrs/plugin?server=icmdesign&designObjectStore=%s&monitorId=%s&plugin=ICMAdminClientPlugin&action=ibmAccmModifyProjectAreaService&desktop=bawadmin"; //$NON-NLS-1$
	/**
	 * Takes no placeholder; the reply to type=generateId is the source of the monitor id used by
	 * the modify, status and completed calls.
	 */
	private static String ICNPLUGINREST_PROGRESSMONITORID  = "/navigator/jaxrs/plugin?type=generateId&plugin=ICMAdminClientPlugin&action=ibmAccmProgressService&desktop=bawadmin"; //$NON-NLS-1$
	/**
	 * The id placeholder takes the monitor id; type=status and type=completed select polling
	 * versus closing the same monitor.
	 */
	private static String ICNPLUGINREST_PROGESSINFO        = "/navigator/jaxrs/plugin?type=status&id=%s&plugin=ICMAdminClientPlugin&action=ibmAccmProgressService&desktop=bawadmin"; //$NON-NLS-1$
	private static String ICNPLUGINREST_PROGRESSCOMPLETE   = "/navigator/jaxrs/plugin?type=completed&id=%s&plugin=ICMAdminClientPlugin&action=ibmAccmProgressService&desktop=bawadmin"; //$NON-NLS-1$
	
	/**
	 * Fetches domain metadata with one GET and needs nothing but the session. Its flow is the one
	 * every single-request method here shares: check log levels, send, store JSON on success,
	 * store an error text otherwise.
	 */
	public static DomainMetadataServiceResult getDomainMetadata(ICNLogin desktop) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		// Both flags are read once per call, so the pretty-printed bodies in FINE and FINEST
		// messages are only built when that level is on.
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		// Start time used by the finally block to log how long the call took.
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDomainMetadata", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		DomainMetadataServiceResult result = new DomainMetadataServiceResult();
		try {
			// The session supplies the cookies and base URL, and getSecurityTokenHeader adds the
			// token header, so the session must already be signed in for the server to answer with
			// data.
			HTTPResponseWrapper domainMetadataRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), desktop.getICNBaseUrl() + ICNPLUGINREST_CASEDOMAINMETADATA, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Get Domain Metadata"); //$NON-NLS-1$
			// Both checks must pass: a 200 reply whose body is not JSON goes to the error branch,
			// as does any other status such as 401 or 500.
			if (domainMetadataRsp.getResponseCode() == 200 && domainMetadataRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDomainMetadata", "Get domain metadata response:\n" + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$
				
				result.setJSON(domainMetadataRsp.getAsJSONObject());
			
			} else {
				
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDomainMetadata", "Unable to get domain metadata - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// The error text is built whether or not logging is on, because callers read it
				// from the result. It carries the status code, reason phrase and the full
				// pretty-printed body.
				result.setError("Unable to get domain metadata - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				
			}	
		} catch (Exception e) {
			// Any exception from building the request, sending it or parsing the JSON lands here,
			// and its stack trace is folded into the result's error text.
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDomainMetadata", "Unable to get domain metadata - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to get domain metadata - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			// Returning from inside catch still runs the finally block, so the exit line with
			// elapsed time is logged on the error path as well as on success.
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDomainMetadata", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}

	/**
	 * Lists the object stores with one GET. The ObjectStore type nested in this result is the one
	 * whose symbolic name getProjectAreas, getProjectArea and modifyProjectArea put into their
	 * URLs.
	 */
	public static ObjectStoreServiceResult getObjectStores(ICNLogin desktop) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getObjectStores", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ObjectStoreServiceResult result = new ObjectStoreServiceResult();
		try {
			HTTPResponseWrapper objectStoresRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), desktop.getICNBaseUrl() + ICNPLUGINREST_OBJECTSTORES, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Get ObjectStores"); //$NON-NLS-1$
			if (objectStoresRsp.getResponseCode() == 200 && objectStoresRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getObjectStores", "Get object stores response:\n" + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$

				result.setJSON(objectStoresRsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getObjectStores", "Unable to get object stores - response code '" + objectStoresRsp.getResponseCode() + "', response phrase '" + objectStoresRsp.getReasonPhrase() + "' Response: " + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.setError("Unable to get object stores - response code '" + objectStoresRsp.getResponseCode() + "', response phrase '" + objectStoresRsp.getReasonPhrase() + "' Response: " + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getObjectStores", "Unable to get object stores - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to get object stores - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getObjectStores", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
	/**
	 * Lists the project areas of one object store. The ProjectArea type nested in this result
	 * supplies the name that getProjectArea needs.
	 */
	public static ProjectAreasServiceResult getProjectAreas(ICNLogin desktop, ObjectStore objectStore) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectAreas", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ProjectAreasServiceResult result = new ProjectAreasServiceResult();
		try {
			// Formatting happens inside the try, so a null objectStore ends as a
			// NullPointerException caught below and returned as an error result rather than
			// thrown.
			String url = desktop.getICNBaseUrl() + String.format(ICNPLUGINREST_PROJECTAREAS, objectStore.getSymbolicName());
			
			HTTPResponseWrapper objectStoresRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), url, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Get ProjectAreas"); //$NON-NLS-1$
			if (objectStoresRsp.getResponseCode() == 200 && objectStoresRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getProjectAreas", "Get project areas response:\n" + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$

				result.setJSON(objectStoresRsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectAreas", "Unable to get project areas - response code '" + objectStoresRsp.getResponseCode() + "', response phrase '" + objectStoresRsp.getReasonPhrase() + "' Response: " + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.setError("Unable to get project areas - response code '" + objectStoresRsp.getResponseCode() + "', response phrase '" + objectStoresRsp.getReasonPhrase() + "' Response: " + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectAreas", "Unable to get project areas - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to get project areas - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectAreas", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
	/**
	 * Reads one project area of one object store. Its result is what modifyProjectArea later
	 * serializes as the change payload, so the area must be fetched before it can be modified.
	 */
	public static ProjectAreaServiceResult getProjectArea(ICNLogin desktop, ObjectStore objectStore, ProjectArea projectArea) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectArea", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ProjectAreaServiceResult result = new ProjectAreaServiceResult();
		try {
			// With symbolic name DOS and area PA1 the query contains
			// designObjectStore=DOS&projectAreaName=PA1, appended to the base URL.
			String url = desktop.getICNBaseUrl() + String.format(ICNPLUGINREST_PROJECTAREA, objectStore.getSymbolicName(), projectArea.getName());
			
			HTTPResponseWrapper objectStoresRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), url, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Get ProjectArea"); //$NON-NLS-1$
			if (objectStoresRsp.getResponseCode() == 200 && objectStoresRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getProjectArea", "Get project area response:\n" + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$

				// The area name is stored alongside the JSON, so the result records which area it
				// describes.
				result.setJSON(projectArea.getName(),objectStoresRsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectArea", "Unable to get project area - response code '" + objectStoresRsp.getResponseCode() + "', response phrase '" + objectStoresRsp.getReasonPhrase() + "' Response: " + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.setError("Unable to get project area - response code '" + objectStoresRsp.getResponseCode() + "', response phrase '" + objectStoresRsp.getReasonPhrase() + "' Response: " + objectStoresRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectArea", "Unable to get project area - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to get project area - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectArea", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
	/**
	 * Requests a fresh progress monitor id with one GET. The monitorId field of this result is
	 * read by modifyProjectArea, getProgressInfo, waitForModifyToComplete and
	 * completeProgressMonitor, so this call must come before them.
	 */
	public static ProgressServiceMonitorIdResult getProgressMonitorId(ICNLogin desktop) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgressMonitorId", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ProgressServiceMonitorIdResult result = new ProgressServiceMonitorIdResult();
		try {
			HTTPResponseWrapper domainMetadataRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), desktop.getICNBaseUrl() + ICNPLUGINREST_PROGRESSMONITORID, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Get ProgressId"); //$NON-NLS-1$
			if (domainMetadataRsp.getResponseCode() == 200 && domainMetadataRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getProgressMonitorId", "Get progressMonitorId response:\n" + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$
				
				result.setJSON(domainMetadataRsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgressMonitorId", "Unable to get progressMonitorId - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.setError("Unable to get progressMonitorId - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgressMonitorId", "Unable to get progressMonitorId - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to get progressMonitorId - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgressMonitorId", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
	/**
	 * Posts a change to a project area and tags it with a monitor id. It needs the area result
	 * from getProjectArea, the object store that area lives in, and an id from
	 * getProgressMonitorId. A 200 JSON reply is stored as is; whether the change has finished is
	 * learned afterwards by polling with the same monitor id.
	 */
	public static ModifyProjectAreaServiceResult modifyProjectArea(ICNLogin desktop, ProjectAreaServiceResult projectArea, ObjectStore objectStore, ProgressServiceMonitorIdResult monitorId) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "modifyProjectArea", "> Entering baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ModifyProjectAreaServiceResult result = new ModifyProjectAreaServiceResult();
		try {

			// The body is built from the retrieved area's toModifyDataJSON and serialized with an
			// indent factor of 1, then sent as application/json. An exception while building it is
			// caught below like a failed request.
			HttpEntity httpEntity = new StringEntity(projectArea.toModifyDataJSON().toString(1), ContentType.APPLICATION_JSON);
			// Reads the monitorId field directly, so a null monitor result object fails here and
			// returns as an error result.
			String url = desktop.getICNBaseUrl() + String.format(ICNPLUGINREST_MODIFYPROJECTAREA, objectStore.getSymbolicName(), monitorId.monitorId);
			// Unlike the GET helper calls, the POST helper takes the entity as its last argument
			// and has no null parameter.
			HTTPResponseWrapper updatePARsp = executeRESTPostRequest(debug, rConfig, desktop.getCookieStore(), url, getSecurityTokenHeader(desktop), AUTHTARGET.CP4BA, "Update ProjectArea", httpEntity); //$NON-NLS-1$
			if (updatePARsp.getResponseCode() == 200 && updatePARsp.isJSON()) {
				
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "modifyProjectArea", "Modify project area response:\n" + updatePARsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$
				
				result.setJSON(updatePARsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "modifyProjectArea", "Unable to modify project area - response code '" + updatePARsp.getResponseCode() + "', response phrase '" + updatePARsp.getReasonPhrase() + "' Response: " + updatePARsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.setError("Unable to modify project area - response code '" + updatePARsp.getResponseCode() + "', response phrase '" + updatePARsp.getReasonPhrase() + "' Response: " + updatePARsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "modifyProjectArea", "Unable to modify project area - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to modify project area - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "modifyProjectArea", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
	/**
	 * Reads the state of the monitor once with a GET. The result's complete and failed flags are
	 * what waitForModifyToComplete tests, and its log entries appear under the name getProgress.
	 */
	public static ProgressServiceProgressResult getProgressInfo(ICNLogin desktop, ProgressServiceMonitorIdResult monitorId) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgress", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ProgressServiceProgressResult result = new ProgressServiceProgressResult();
		try {
			// The status template is filled with the same monitor id that was used when posting
			// the change.
			String url = desktop.getICNBaseUrl() + String.format(ICNPLUGINREST_PROGESSINFO, monitorId.monitorId);
			
			HTTPResponseWrapper domainMetadataRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), url, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Get Progress Information"); //$NON-NLS-1$
			if (domainMetadataRsp.getResponseCode() == 200 && domainMetadataRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getProgress", "Get progress information response:\n" + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$
				
				result.setJSON(domainMetadataRsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgress", "Unable to get progress information - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.setError("Unable to get progress information - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgress", "Unable to get progress information - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to get progress information - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgress", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
	/**
	 * Polls getProgressInfo until a successful reply reports complete or failed, or the attempts
	 * run out. sleep is in seconds. Because counter is raised before the test counter <=
	 * maxRepeat, the loop makes maxRepeat + 1 polls. For example, maxRepeat 3 polls with counter
	 * 1, 2, 3 and 4 and stops when 4 <= 3 is false. A zero or negative maxRepeat still gives one
	 * poll.
	 */
	public static ProgressServiceProgressResult waitForModifyToComplete(ICNLogin desktop, ProgressServiceMonitorIdResult monitorId, int maxRepeat, long sleep) {

		final ILog    		debug 			= desktop.getDebug();
		final boolean 		isFineLoggable  = debug.isFineLoggable(CLASSNAME);
		final long    		entryTs 		= System.currentTimeMillis();
		// Counts polls made so far; it is raised at the top of each pass before the bound is
		// tested.
		int             	counter         = 0;

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForModifyToComplete", "> Entering"); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			// Starts as null, but the do-while body runs at least once, so the value returned
			// after the loop is always a poll result.
			ProgressServiceProgressResult	result = null; 
			
			do {
				counter++;
			
				// Each pass makes a new GET. A reply that is not a success matches neither check
				// below, so the loop pauses and polls again instead of stopping.
				result = getProgressInfo(desktop, monitorId);
			
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForModifyToComplete", "ProgressInfo " + result); //$NON-NLS-1$ //$NON-NLS-2$
				
				// Completion is tested before failure, so a reply with both flags set is treated
				// as complete.
				if (result.isSucess() && result.complete) {
					if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForModifyToComplete", "Modification successfully completed");  //$NON-NLS-1$ //$NON-NLS-2$
					return result;
				}
			
				if (result.isSucess() && result.failed) {
					if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForModifyToComplete", "Modification failed");  //$NON-NLS-1$ //$NON-NLS-2$
					return result;
				}
			
				// Multiplies by 1000 to turn seconds into milliseconds, e.g. sleep 5 pauses 5000
				// ms. The pause also follows the last poll before the loop ends.
				try {Thread.sleep(sleep * 1000L);}catch(InterruptedException e) {}
	         } while (counter <= maxRepeat);
			
            // The figure logged is sleep times maxRepeat; for sleep 3 and maxRepeat 10 it reads
            // '30' seconds, while the loop made 11 polls with a pause after each.
            if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForModifyToComplete", "Project area modification did not completed successfully within '" + (sleep * maxRepeat) + "' seconds");  //$NON-NLS-1$ //$NON-NLS-2$
			
            // This last poll result may be neither complete nor failed, or may carry an error, so
            // callers must check its flags and success state instead of assuming the change ended.
            return result;
			
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProgress", "Unable to wait for completion of project area modificaation - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			// Builds a new result from the error text instead of reusing the last poll result.
			return new ProgressServiceProgressResult("Unable to wait for completion of project area modificaation  - Error: '" + e + "'\n'" + Util.getStacktrace(e));  //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForModifyToComplete", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
	
	/**
	 * Marks the monitor as completed with a GET using type=completed. It takes the same monitor
	 * result as the modify and progress calls and fits after waiting has ended.
	 */
	public static ProgressServiceCompleteResult completeProgressMonitor(ICNLogin desktop, ProgressServiceMonitorIdResult monitorId) {

		final ILog    debug 			= desktop.getDebug();
		final RetrievalConfig rConfig 	= desktop.getRetrievalConfig();
		final boolean isFineLoggable  	= debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable  = debug.isFinestLoggable(CLASSNAME);
		final long    entryTs 			= System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "completeProgressMonitor", "> Entering - baseUrl '" + desktop.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		ProgressServiceCompleteResult result = new ProgressServiceCompleteResult();
		try {
			// Formats the completed template with the monitor id; a null monitor result fails here
			// and is returned as an error result.
			String url = desktop.getICNBaseUrl() + String.format(ICNPLUGINREST_PROGRESSCOMPLETE, monitorId.monitorId);
			
			HTTPResponseWrapper domainMetadataRsp = executeRESTGetRequest(debug, rConfig, desktop.getCookieStore(), url, getSecurityTokenHeader(desktop), null, AUTHTARGET.CP4BA, "Complete Progress Monitor"); //$NON-NLS-1$
			if (domainMetadataRsp.getResponseCode() == 200 && domainMetadataRsp.isJSON()) {

				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "completeProgressMonitor", "Complete progress monitor response:\n" + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$
				
				// On a 200 JSON reply the parsed body is kept in the result as is.
				result.setJSON(domainMetadataRsp.getAsJSONObject());

			} else {

				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "completeProgressMonitor", "Unable to complete progress monitor id - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// Any other status, or a body that is not JSON, leaves the monitor state unknown
				// to the caller. The error text records the code, the reason phrase and the reply.
				result.setError("Unable to complete progress monitor id - response code '" + domainMetadataRsp.getResponseCode() + "', response phrase '" + domainMetadataRsp.getReasonPhrase() + "' Response: " + domainMetadataRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}	
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "completeProgressMonitor", "Unable to close progress monitor id - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			result.setError("Unable to complete progress monitor id - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "completeProgressMonitor", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}
	
}
