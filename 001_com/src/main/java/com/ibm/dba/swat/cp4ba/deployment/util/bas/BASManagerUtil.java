/*
 * Static helpers that drive the Business Automation Studio REST API over HTTP. They read studio
 * and system configuration, log in for a CSRF token, search, create, import and delete projects,
 * read snapshots and common assets, manage collaborators and permissions, and publish or unpublish
 * automation services and connection assets. Most public operations come in pairs: the overload
 * without a BASLoginContext passes null, and the other reuses the context's cookie store (and its
 * CSRF token where a header needs one). Requests go through the inherited executeRESTGetRequest,
 * executeRESTPostRequest and executeRESTDeleteRequest helpers, and results are read from the
 * HTTPResponseWrapper by status code and JSON shape. The only shared state is a per-base-URL cache
 * of StudioConfig, which project search and import consult for each project type's repo_id;
 * publishing chains a project lookup, an asset read, a principal read, a task start and task
 * polling in that order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.AddRemoteCallableItemResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.BasicResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.DeleteAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.DeleteCommonAssetResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.PublishAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.PublishCommonAssetResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.SetPermissionsActiveForAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.SetPermissionsForAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class BASManagerUtil extends AbstractManagerUtil {

	/**
	 * Fully qualified class name. It is passed to the isFineLoggable and isFinestLoggable checks
	 * and to the log calls, so the log level can be raised for this class alone without flooding
	 * other components.
	 */
	public static final String CLASSNAME = BASManagerUtil.class.getName();

	// BAS
	private static final String BAS_INDEXJSP = "/bas/BAStudio/build/index.jsp?v=%s";
	/**
	 * Login endpoint. A 201 response with a JSON body carries the csrf_token that login hands back
	 * to callers that need a BPMCSRFToken header.
	 */
	private static final String BAS_LOGIN = "/bas/artmgt/system/login";
	/**
	 * Studio configuration endpoint, read once per base URL by getStudioConfig. The project types
	 * it describes supply the repo_id values used in the search and import headers.
	 */
	private static final String STUDIOCONFIG = "/bas/dba/studio/repo/config?context=bastudio";
	/**
	 * Project search URLs. The single %s is filled with the URL-encoded name through
	 * String.replace rather than String.format, so the literal %2C separators in the filter are
	 * not read as format specifiers. Each asks for offset 0 and up to 1000 entries, so only that
	 * first page is read and matched.
	 */
	private static final String APP_APPSEARCH = "/bas/dba/studio/repo/projects?type=app&filter=not_archived%2Cnot_template%2Cnot_toolkit%2Cregular_app&sort_by=recently_updated(desc)&search=%s&offset=0&size=1000";
	private static final String APP_TKSEARCH = "/bas/dba/studio/repo/projects?type=general%2Capp&filter=not_archived%2Cnot_template%2Ctoolkit&sort_by=recently_updated(desc)&search=%s&offset=0&size=1000";
	private static final String APP_TMPLSEARCH = "/bas/dba/studio/repo/projects?type=app&filter=not_archived%2Ctemplate%2Cnot_toolkit%2Cregular_app&sort_by=recently_updated(desc)&search=%s&offset=0&size=1000";
	private static final String WF_PASEARCH = "/bas/dba/studio/repo/projects?type=processapp%2Ccasesolution&filter=not_archived%2Cnot_template%2Cnot_toolkit&sort_by=recently_updated(desc)&search=%s&offset=0&size=1000";
	private static final String WF_TKSEARCH = "/bas/dba/studio/repo/projects?type=general%2Cprocessapp&filter=not_archived%2Cnot_template%2Ctoolkit&sort_by=recently_updated(desc)&search=%s&offset=0&size=1000";
	private static final String WF_TEMPLATESEARCH = "/bas/dba/studio/repo/projects?type=processapp%2Ccasesolution&filter=not_archived%2Ctemplate%2Cnot_toolkit&sort_by=recently_updated(desc)&search=%s&offset=0&size=1000";
	/**
	 * The search term is empty, so this lists decision projects whatever their names and the name
	 * is matched on the client side.
	 */
	private static final String ADS_SEARCH = "/bas/dba/studio/repo/projects?type=decision&filter=not_archived%2Cnot_template%2Cnot_toolkit&sort_by=recently_updated(desc)&search=&offset=0&size=1000";
	/**
	 * No search term and no size parameter, so the content projects the server returns for one
	 * request are scanned locally for the name or acronym.
	 */
	private static final String ADP_SEARCH = "/bas/dba/studio/repo/projects?type=content&filter=not_archived%2Cnot_template%2Cnot_toolkit";
	/**
	 * No search term; it serves both the single automation service search and
	 * getAutomationServiceProjects, which sends repo_id platformRepo with it.
	 */
	private static final String AS_SEARCH = "/bas/dba/studio/repo/projects?type=automation_srvc&filter=not_archived%2Cnot_template%2Cnot_toolkit&size=1000";
	/**
	 * force=true is part of the path template; deleteProject fills the %s with the URL-encoded
	 * project name.
	 */
	private static final String DELETEPROJECT = "/bas/dba/studio/repo/projects/%s?force=true";
	private static final String QUERYCONNECTIONSASSETS = "/bas/dba/studio/platform/connection-assets";
	/**
	 * Lists automation service importers; getAutomationServiceImporter reads the
	 * automationServiceImporterList array from the reply.
	 */
	private static final String QUERYAUTOMATIONSERVICEIMPORTER = "/bas/rest/bpm/wle/v1/designerExtension/automationServiceImporter/getAll";
	/**
	 * The temp project lifecycle uses these three: create a temp project, add a remote callable
	 * item to it, and later delete it by container id and project id.
	 */
	private static final String CREATETEMPPROJECT = "/bas/rest/bpm/wle/pd/v1/automationService/createTempProject";
	private static final String DELETETEMPPROJECT = "/bas/rest/bpm/wle/pd/v1/automationService/%s/project/%s";
	private static final String ADDREMOTECALLABLEITEMTOTEMPPROJECT = "/bas/rest/bpm/wle/pd/v1/automationService/remoteCallableItemToProject";
	/**
	 * Same template as DELETEPROJECT, but filled with an automation service project id that is
	 * inserted without URL encoding.
	 */
	private static final String DELETEAUTOMATIONSERVICEPROJECT = "/bas/dba/studio/repo/projects/%s?force=true";
	/**
	 * The two %s take the project acronym and the snapshot display name; the query publishes the
	 * service as default and not as preview.
	 */
	private static final String PUBLISHAUTOMATIONSERVICE = "/bas/rest/bpm/wle/pd/v1/automationservices/%s/snapshot/%s/publish?isDefault=true&isPreview=false";
	private static final String DELETEAUTOMATIONSERVICE = "/bas/rest/bpm/wle/pd/v1/automationservices/%s/snapshot/%s";
	/**
	 * Common asset endpoints: POST to the first publishes, DELETE on the second's versions path
	 * removes it for an automation service project id.
	 */
	private static final String PUBLISHCOMMENASSET = "/bas/dba/studio/platform/common-assets";
	private static final String DELETECOMMENASSET = "/bas/dba/studio/platform/common-assets/%s/versions";
	private static final String PUBLISHCONNECTIONASSET = "/bas/dba/studio/platform/connection-assets";
	private static final String DELETECONNECTIONASSET = "/bas/dba/studio/platform/connection-assets/%s";
	/**
	 * Principal endpoints for a published automation service, keyed by project id and snapshot
	 * display name; one takes the principal list, the other the active flag.
	 */
	private static final String SETPRINCIPALSFORAS = "/bas/dba/studio/platform/common-assets/%s/versions/%s/principals";
	private static final String SETPRINCIPALSACTIVEFORAS = "/bas/dba/studio/platform/common-assets/%s/versions/%s/principals_active";
	/**
	 * Principal lookups by name filter; the server is asked for at most 100 matches per call.
	 */
	private static final String FINDGROUPBYNAME = "/bas/artmgt/std/bpm/principals?principal_type=group&filter=%s&sort_by_name=false&max_size=100";
	private static final String FINDUSERBYNAME = "/bas/artmgt/std/bpm/principals?principal_type=user&filter=%s&sort_by_name=false&max_size=100";
	private static final String CREATEPROJECT = "/bas/dba/studio/repo/projects";
	/**
	 * Filled with the URL-encoded project id, the default branch name and the snapshot name, in
	 * that order.
	 */
	private static final String COMMONASSETS = "/bas/dba/studio/repo/projects/%s/branches/%s/snapshots/%s/common-assets";
	/**
	 * Both repo id and project id are passed as query parameters, in that order.
	 */
	private static final String DEFAULTPRINCIPLES = "/bas/dba/studio/platform/common-assets-default-principals?repo_id=%s&project_id=%s";
	/**
	 * POST here starts an asynchronous publish and DELETE with a body starts an unpublish; both
	 * answer with a task id that TASKENQUERY is polled with.
	 */
	private static final String ASSETPUBLISHER = "/bas/dba/studio/platform/common-assets-publisher-2";
	private static final String COLLABORATORS = "/bas/dba/studio/repo/projects/%s/principals";
	private static final String ADDCOLLABORATORS = "/bas/dba/studio/repo/projects/%s/principals";
	private static final String IMPORTPROJECT = "/bas/dba/studio/repo/projects/import";
	/**
	 * Polled by queryAsyncExecStatus with the task id returned by publishAssets or
	 * unpublishAssets.
	 */
	private static final String TASKENQUERY = "/bas/dba/studio/platform/tasks/%s";
	/**
	 * Snapshot list of one branch; getSnapshots fills it with the encoded project id and the
	 * default branch name.
	 */
	private static final String QUERYSNAPSHOTS = "/bas/dba/studio/repo/projects/%s/branches/%s/snapshots";
	private static final String GETSYSTEMCONFIGURATION = "/bas/artmgt/system/configuration";
	
	private static final boolean SKIPBASRETRIES = false;
	/**
	 * Selects the auth target for most requests in this class: with false they use
	 * AUTHTARGET.CP4BA, with true they would use AUTHTARGET.GK. Login, studio config and system
	 * config calls use CP4BA directly.
	 */
	private static final boolean CONTEXTUSECOOKIEAUTH = false;
	
	/**
	 * Cache of studio configs keyed by base URL. It is private and only getStudioConfig reads or
	 * writes it, and it only adds entries, so a config stays for the life of the class; a failed
	 * fetch stores nothing and the next call asks the server again.
	 */
	private static Map<String, StudioConfig> STUDIOCONFIGS = new HashMap<>();

	/**
	 * Stateless form that passes a null login context, so the request carries no cookie store of
	 * its own.
	 */
	public static StudioConfig getStudioConfig(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		return getStudioConfig(debug, rConfig, null, baseUrl);
	}
	
	/**
	 * Returns the cached config for baseUrl, or fetches it with one GET, parses it into a
	 * StudioConfig, caches it and returns it. Any non-200 or non-JSON reply returns null and
	 * leaves the cache untouched, so callers that dereference the result depend on the server
	 * answering.
	 */
	public static StudioConfig getStudioConfig(ILog log, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			log.log(LogLevel.FINE, CLASSNAME, "getStudioConfig", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			// Studio configs are cached per base URL
			StudioConfig studioConfig = STUDIOCONFIGS.get(baseUrl);
			if (null != studioConfig) {
				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, "getStudioConfig", "Returning BA Studio config from cache for baseUrl '"+baseUrl+"'");
				}
				return studioConfig;
			}
			
			// Only Content-Type is sent; this read sends neither a CSRF token nor a repo_id
			// header.
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			// With a login context the request reuses its cookie store; otherwise a null store is
			// handed to the request helper.
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = AUTHTARGET.CP4BA;
			HTTPResponseWrapper configResp = executeRESTGetRequest(log, rConfig, cookieStore, null, baseUrl + STUDIOCONFIG,
					Arrays.asList(headers), authTarget, "Get Studio Config", null);
			// Both the status and the content type are checked, so a 200 HTML page is treated like
			// an error.
			if ((configResp.getResponseCode() == 200) && (configResp.isJSON())) {
				JSONObject respObj = configResp.getAsJSONObject();
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, "getStudioConfig", "Get studio config response:\n" + respObj.toString(1));
				}
				// Storing before returning means later searches and imports for the same base URL
				// skip this request.
				studioConfig = new StudioConfig(log, respObj);
				STUDIOCONFIGS.put(baseUrl, studioConfig);
				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, "getStudioConfig", "Storing BA Studio config in cache for baseUrl '"+baseUrl+"'\n"+studioConfig);
				}
				return studioConfig;
			} else {
				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, "getStudioConfig", "Error executing get studio config " + configResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, "getStudioConfig", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Passes no context, so this form always performs the login POST.
	 */
	public static String login(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		return login(debug, rConfig, null, baseUrl);
	}
	
	/**
	 * Returns a CSRF token: the one held by a context that is not marked failed, or else the
	 * csrf_token field of a fresh login POST. It returns null when the server does not answer 201,
	 * or answers 201 without JSON or without csrf_token.
	 */
	public static String login(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "login", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		
		// Use the loginContext (if available)
		if ((loginContext != null) && (!loginContext.isFailure())) {
			// No HTTP call is made on this path; the context's token is returned unchanged.
			return loginContext.getCsrfToken();
		}
		try {
			// The body asks the server to refresh group membership, requests a lifetime of 7200
			// and asks that no basic-auth challenge be sent back.
			HttpEntity httpEntity = new StringEntity("{\"refresh_groups\":true,\"requested_lifetime\":7200,\"avoidBasicAuthChallenge\":true}", ContentType.APPLICATION_JSON);
			// This overload takes no cookie store and no header list, unlike the overloads used by
			// the other calls in this class.
			HTTPResponseWrapper loginRsp = executeRESTPostRequest(debug, rConfig, baseUrl + BAS_LOGIN, null, AUTHTARGET.CP4BA, "Login", httpEntity);
			// Only 201 counts as a successful login here; a 200 falls into the error branch.
			if (loginRsp.getResponseCode() == 201) {
				if (loginRsp.isJSON()) {
					JSONObject loginRespJSON = loginRsp.getAsJSONObject();
					if (loginRespJSON.has("csrf_token")) {
						return loginRespJSON.getString("csrf_token");
					}
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "login", "Unable to login to BAS - response code '" + loginRsp.getResponseCode()
							+ "', response phrase '" + loginRsp.getReasonPhrase() + "' Response: " + loginRsp.getPrettyFormatted());
				}
				// The failure is also printed to the console, so it is visible even when FINE
				// logging is off.
				SysOut.println("    Unable to login to BAS  - response code '" + loginRsp.getResponseCode() + "', response phrase '"
						+ loginRsp.getReasonPhrase() + "' Response: " + loginRsp.getPrettyFormatted());
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "login", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form; the full method then logs in first to obtain a CSRF token.
	 */
	public static ArtmgtSystemConfig getArtmgtSystemConfig(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		return getArtmgtSystemConfig(debug, rConfig, null, baseUrl);
	}
	
	/**
	 * Reads the artifact management system configuration and wraps it in ArtmgtSystemConfig, or
	 * returns null on a non-200 or non-JSON reply. Without a context it first calls login for a
	 * CSRF token, so a stateless call costs two requests.
	 */
	public static ArtmgtSystemConfig getArtmgtSystemConfig(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getArtmgtSystemConfig", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			// The token comes from the context when one is given; otherwise a fresh login supplies
			// it for this single request.
			headers[0] = new BasicHeader("BPMCSRFToken", loginContext == null ? login(debug, rConfig, baseUrl) : loginContext.getCsrfToken());
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = AUTHTARGET.CP4BA;
			HTTPResponseWrapper configResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + GETSYSTEMCONFIGURATION,
					Arrays.asList(headers), authTarget, "Get Artmgt System Config", null);
			// The full reply is logged only at FINEST, because it can be large.
			if ((configResp.getResponseCode() == 200) && (configResp.isJSON())) {
				JSONObject respObj = configResp.getAsJSONObject();
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "getArtmgtSystemConfig", "Get artmgt system config response:\n" + respObj.toString(1));
				}
				return new ArtmgtSystemConfig(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getArtmgtSystemConfig", "Error executing get artmgt system config " + configResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getArtmgtSystemConfig", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the content project search.
	 */
	public static ADP_PRJ searchForADPProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String solutionName, String acronym, int maxRetries) {
		return searchForADPProject(debug, rConfig, null, baseUrl, solutionName, acronym, maxRetries);
	}
	
	/**
	 * Delegates to the generic search with type CONTENT; the cast holds because convertToBASType
	 * builds ADP_PRJ for CONTENT. Content projects are matched on the client side: by acronym
	 * alone when no name is given, otherwise by display name plus the acronym if one is set.
	 */
	public static ADP_PRJ searchForADPProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String solutionName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForADPProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (ADP_PRJ) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.CONTENT, solutionName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForADPProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the workflow solution search.
	 */
	public static WF_PA searchForWFPA(ILog debug, RetrievalConfig rConfig, String baseUrl, String solutionName, String acronym, int maxRetries) {
		return searchForWFPA(debug, rConfig, null, baseUrl, solutionName, acronym, maxRetries);
	}
	
	/**
	 * Workflow solutions use the server-side name search; in the generic search a name-only lookup
	 * is accepted only when the server returns exactly one hit, and with several hits an acronym
	 * is needed to pick one.
	 */
	public static WF_PA searchForWFPA(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String solutionName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForWFPA", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (WF_PA) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.WF_PA, solutionName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForWFPA", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the workflow toolkit search.
	 */
	public static WF_TK searchForWFTK(ILog debug, RetrievalConfig rConfig, String baseUrl, String toolkitName, String acronym, int maxRetries) {
		return searchForWFTK(debug, rConfig, null, baseUrl, toolkitName, acronym, maxRetries);
	}

	/**
	 * Toolkits are searched with the toolkit filter and the workflow toolkit repo_id; the same
	 * one-hit or acronym rule as for solutions applies.
	 */
	public static WF_TK searchForWFTK(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String toolkitName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForWFTK", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (WF_TK) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.WF_TK, toolkitName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForWFTK", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the workflow template search.
	 */
	public static WF_TMPL searchForWFTemplate(ILog debug, RetrievalConfig rConfig, String baseUrl, String templateName, String acronym, int maxRetries) {
		return searchForWFTemplate(debug, rConfig, null, baseUrl, templateName, acronym, maxRetries);
	}
	
	/**
	 * Templates are searched with the template filter; the result is cast to WF_TMPL, which the
	 * generic search must build for WF_TEMPLATE.
	 */
	public static WF_TMPL searchForWFTemplate(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String templateName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForWFTemplate", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (WF_TMPL) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.WF_TEMPLATE, templateName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForWFTemplate", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the application search.
	 */
	public static APP_APP searchForAPPApp(ILog debug, RetrievalConfig rConfig, String baseUrl, String appName, String acronym, int maxRetries) {
		return searchForAPPApp(debug, rConfig, null, baseUrl, appName, acronym, maxRetries);
	}
	
	/**
	 * Regular applications are searched with type app and the regular_app filter; the cast holds
	 * because convertToBASType builds APP_APP for BAA_APP.
	 */
	public static APP_APP searchForAPPApp(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String appName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForAPPApp", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (APP_APP) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.BAA_APP, appName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForAPPApp", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the application template search.
	 */
	public static APP_TMPL searchForAPPTemplate(ILog debug, RetrievalConfig rConfig, String baseUrl, String templateName, String acronym, int maxRetries) {
		return searchForAPPTemplate(debug, rConfig, null, baseUrl, templateName, acronym, maxRetries);
	}
	
	/**
	 * Application templates are searched with the template filter; convertToBASType builds
	 * APP_TMPL for BAA_TEMPLATE.
	 */
	public static APP_TMPL searchForAPPTemplate(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String templateName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForAPPTemplate", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (APP_TMPL) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.BAA_TEMPLATE, templateName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForAPPTemplate", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the application toolkit search.
	 */
	public static APP_TK searchForAPPTK(ILog debug, RetrievalConfig rConfig, String baseUrl, String toolkitName, String acronym, int maxRetries) {
		return searchForAPPTK(debug, rConfig, null, baseUrl, toolkitName, acronym, maxRetries);
	}
	
	/**
	 * Application toolkits are searched with the toolkit filter; convertToBASType builds APP_TK
	 * for BAA_TK.
	 */
	public static APP_TK searchForAPPTK(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String toolkitName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForAPPTK", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (APP_TK) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.BAA_TK, toolkitName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForAPPTK", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form; maxRetries is passed on but not used by the search itself.
	 */
	public static ADS_PRJ searchForADSProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String name, int maxRetries) {
		return searchForADSProject(debug, rConfig, null, baseUrl, name, maxRetries);
	}

	/**
	 * Unlike the other searches this makes a single request and bypasses the generic search, so
	 * maxRetries has no effect. It lists decision projects and returns the first whose
	 * display_name equals name exactly, with case, or null when none does or the request fails.
	 */
	public static ADS_PRJ searchForADSProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String name, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForADSProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"') - name '"+name+"'");
		}

		try {
			// No repo_id or Referer header is sent here, unlike the generic search.
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = AUTHTARGET.CP4BA;
			HTTPResponseWrapper searchResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + ADS_SEARCH, Arrays.asList(headers), authTarget, "Search for ADS project", null);
			if ((searchResp.getResponseCode() == 200) && (searchResp.isJSON())) {
				JSONObject respObj = searchResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "searchForADSProject", "Search for ADS project response:\n" + respObj.toString(1));
				}
				if (respObj.has("projects")) {
					JSONArray arr = respObj.getJSONArray("projects");
					int size = arr.length();
					// Projects arrive sorted by most recent update, so with duplicate display
					// names the most recently updated one is returned.
					for (int i=0; i<size; i++) {
						JSONObject project = arr.getJSONObject(i);
				        String displayName = project.has("display_name") ? project.getString("display_name") : null;
				        // If we found a project with the same name. Return it.
				        if (displayName.equals(name)) {
				        	return ADS_PRJ.parse(project);
				        }
					}
				}
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "searchForADSProject", "No ADS project with name '" + name + "' found");
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "searchForADSProject", "Error executing ADS project search " + searchResp.getAsString());
				}
			}
			// No match with the desired name or the search failed
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForADSProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Stateless form of the automation service project search.
	 */
	public static AS_PRJ searchForASProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String solutionName, String acronym, int maxRetries) {
		return searchForASProject(debug, rConfig, null, baseUrl, solutionName, acronym, maxRetries);
	}
	
	/**
	 * Automation service projects use the fixed platformRepo repository; in the generic search
	 * they match by acronym in acronym-only mode and by display name otherwise.
	 */
	public static AS_PRJ searchForASProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String solutionName, String acronym, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "searchForASProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (AS_PRJ) searchForBASProject(debug, rConfig, loginContext, baseUrl, BAS_PROJECT_TYPE.AS, solutionName, acronym, maxRetries);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForASProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the single-result search.
	 */
	public static BASType searchForBASProject(ILog debug, RetrievalConfig rConfig, String baseUrl, BAS_PROJECT_TYPE type, String name, String acronym, int maxRetries) {
		return searchForBASProject(debug, rConfig, null, baseUrl, type, name, acronym, maxRetries);
	}
	
	/**
	 * Single-result search. At least one of name and acronym must be set, and a blank name counts
	 * as unset; otherwise IllegalArgumentException is thrown before any request. Returns the first
	 * element of the generic search's list, or null when it is empty.
	 */
	public static BASType searchForBASProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BAS_PROJECT_TYPE type, String name, String acronym, int maxRetries) {
		boolean searchByAcronymOnly = (name == null || name.trim().length() == 0);
		if (searchByAcronymOnly && (acronym == null || acronym.length() == 0)) {
			throw new IllegalArgumentException("Name and acronym cannot be both null or empty");
		}
		// The exclusion settings are passed as false and null because they only apply when listing
		// all projects.
		List<BASType> result = searchForBASProjects(debug, rConfig, loginContext, baseUrl, type, name, acronym, false, null, null, maxRetries);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Stateless form of the listing call.
	 */
	public static List<BASType> searchForAllBASProjects(ILog debug, RetrievalConfig rConfig, String baseUrl, BAS_PROJECT_TYPE type, boolean excludeSystemProvided, List<String> excludeNames, List<String> excludeAcronyms, int maxRetries) {
		return searchForAllBASProjects(debug, rConfig, null, baseUrl, type, excludeSystemProvided, excludeNames, excludeAcronyms, maxRetries);
	}
	
	/**
	 * Lists projects of a type by passing null name and acronym, which puts the generic search
	 * into list mode: it collects entries instead of matching them, filtered by the exclusion
	 * options.
	 */
	public static List<BASType> searchForAllBASProjects(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BAS_PROJECT_TYPE type, boolean excludeSystemProvided, List<String> excludeNames, List<String> excludeAcronyms, int maxRetries) {
		return searchForBASProjects(debug, rConfig, loginContext, baseUrl, type, null, null, excludeSystemProvided, excludeNames, excludeAcronyms, maxRetries);
	}
	
	/**
	 * Shared search engine. It picks the URL, label and repo_id header for the type, then sends up
	 * to maxRetries-1 requests with no pause between them. In list mode it returns the first
	 * non-empty filtered batch; in match mode it returns a one-element list for the project that
	 * passes the checks. When attempts run out it returns an empty list. Example: maxRetries 3
	 * allows two requests, and maxRetries 1 sends none.
	 */
	private static List<BASType> searchForBASProjects(ILog log, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BAS_PROJECT_TYPE type, String name, String acronym, boolean excludeSystemProvided, List<String> excludeNames, List<String> excludeAcronyms, int maxRetries) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			log.log(LogLevel.FINE, CLASSNAME, "searchForBASProjects", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"') - type '"+type+"', name '"+((name != null && name.length()>0) ? name : "-not set-")+"', acronym '"+(acronym != null ? acronym : "-not set-"));
		}
		try {
			// Fetched for every type, including AS, which uses a fixed repo_id; the others read
			// their repo_id from this config.
			StudioConfig studioConfig = getStudioConfig(log, rConfig, loginContext, baseUrl);
			
			// From here on name is never null; an empty string stands for "no name". The matching
			// below therefore tests searchByAcronymOnly, not "name == null".
			if (name == null) { name = ""; }
			boolean searchByAcronymOnly = ("".equals(name));
			// If we are doing a search by acronym only, we are retrieving all projects if the acronym is also missing.
			boolean retrieveAllProjects = searchByAcronymOnly && (acronym == null);
			String searchURL = null;
			String label = null;
			BasicHeader repoHeader = null;
			if (type == BAS_PROJECT_TYPE.WF_TK) {			
				// The name becomes the server-side search term for the workflow and application
				// types; the content, decision and automation service URLs carry no term and rely
				// on the client-side match below.
				searchURL = baseUrl + WF_TKSEARCH.replace("%s", URLEncoder.encode(name, "UTF8"));
				label = "Workflow toolkit";
				// The studio config entry for this project type supplies the repo_id header value.
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.WF_TK, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.WF_PA) {
				searchURL = baseUrl + WF_PASEARCH.replace("%s", URLEncoder.encode(name, "UTF8"));
				label = "Workflow solution";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.WF_PA, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.WF_TEMPLATE) {
				searchURL = baseUrl + WF_TEMPLATESEARCH.replace("%s", URLEncoder.encode(name, "UTF8"));
				label = "Workflow template";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.WF_TEMPLATE, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.BAA_APP) {
				searchURL = baseUrl + APP_APPSEARCH.replace("%s", URLEncoder.encode(name, "UTF8"));
				label = "Application APP";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.BAA_APP, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.BAA_TEMPLATE) {
				searchURL = baseUrl + APP_TMPLSEARCH.replace("%s", URLEncoder.encode(name, "UTF8"));
				label = "Application template";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.BAA_TEMPLATE, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.BAA_TK) {
				searchURL = baseUrl + APP_TKSEARCH.replace("%s", URLEncoder.encode(name, "UTF8"));
				label = "Application toolkit";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.BAA_TK, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.CONTENT) {
				searchURL = baseUrl + ADP_SEARCH;
				label = "Automation document processing";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.CONTENT, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.ADS) {
				searchURL = baseUrl + ADS_SEARCH;
				label = "ADS project";
				repoHeader = new BasicHeader("repo_id", studioConfig.getProjectType(log, BAS_PROJECT_TYPE.ADS, true).repoId);
			} else if (type == BAS_PROJECT_TYPE.AS) {
				searchURL = baseUrl + AS_SEARCH;
				label = "Automation Service solution";
				// Automation service projects live in the fixed platformRepo repository instead of
				// one named in the studio config.
				repoHeader = new BasicHeader("repo_id", "platformRepo");
			} else {
				// Any other type is rejected before a request is sent.
				throw new IllegalArgumentException("Unsupported BAS project type '"+type+"'");
			}

			List<BASType> result = new ArrayList<>();
			if (loginContext != null) {
				// Within a login context we try only once
				maxRetries = 2;
			}
			// The loop runs maxRetries-1 times, so the value 2 set above gives exactly one
			// request.
			for (int counter=0; counter<maxRetries-1; counter++) {
				// Every supported type sets repoHeader above, so the array holds Content-Type,
				// repo_id and Referer in that order.
				Header headers[] = (repoHeader == null ? new Header[2] : new Header[3]);
				headers[0] = new BasicHeader("Content-Type", "application/json");
				if (repoHeader == null) {
					headers[1] = new BasicHeader("Referer", baseUrl + String.format(BAS_INDEXJSP, rConfig.cp4baVersion.getLabel()));
				} else {
					headers[1] = repoHeader;
					headers[2] = new BasicHeader("Referer", baseUrl + String.format(BAS_INDEXJSP, rConfig.cp4baVersion.getLabel()));
				}
				CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
				// With CONTEXTUSECOOKIEAUTH false this resolves to AUTHTARGET.CP4BA.
				AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
				HTTPResponseWrapper searchResp = executeRESTGetRequest(log, rConfig, cookieStore, null, searchURL, Arrays.asList(headers), authTarget, "Search for " + label, null);
				// A non-200 or non-JSON reply skips the scan and moves on to the next attempt.
				if ((searchResp.getResponseCode() == 200) && (searchResp.isJSON())) {
					JSONObject respObj = searchResp.getAsJSONObject();
					if (isFineLoggable) {
						log.log(LogLevel.FINE, CLASSNAME, "searchForBASProjects", "Search for " + label + " response:\n" + respObj.toString(1));
					}
					if (respObj.has("projects")) {
						JSONArray arr = respObj.getJSONArray("projects");
						
						// Declared outside the scan so that after it they still hold the fields of
						// the last project examined, which the post-loop check reads.
						String displayName = null;
						String respAcronym = null;
						String id = null;
						String defaultBranchId = null;
						String defaultBranchName = null;
						String repoId = null;
						String designerUrl = null;
						String last_modified_full_user_name = null;
						String last_modified_user_name = null;
						boolean matched = false;
						
						// The results are only scanned for CONTENT projects, when an acronym is given,
						// when there is exactly one hit or when searching by acronym only.
						int size = (type == BAS_PROJECT_TYPE.CONTENT || acronym != null || arr.length() == 1 || searchByAcronymOnly ? arr.length() : 0);
						// Example: a WF_PA search by name only that returns three hits gives size
						// 0, so nothing is scanned, id stays null and the attempt is logged as not
						// found. With one hit the scan runs, the acronym test fails against a null
						// acronym, and the post-loop check accepts that single project because
						// acronym is null.
						for (int i=0; i<size; i++) {
							JSONObject project = arr.getJSONObject(i);
							
					        // Check project attributes
					        displayName = project.has("display_name") ? project.getString("display_name") : null;
					        respAcronym = project.has("name") ? project.getString("name") : null;
					        id = project.has("id") ? project.getString("id") : null;
					        defaultBranchId = project.has("default_branch_id") ? project.getString("default_branch_id") : null;
					        defaultBranchName = project.has("default_branch_name") ? project.getString("default_branch_name") : null;
					        repoId = project.has("repo_id") ? project.getString("repo_id") : null;
					        designerUrl = project.has("designerUrl") ? project.getString("designerUrl") : null;
					        last_modified_full_user_name = project.has("last_modified_full_user_name") ? project.getString("last_modified_full_user_name") : null;
					        last_modified_user_name = project.has("last_modified_user_name") ? project.getString("last_modified_user_name") : null;
							
					        // List mode: projects are filtered and collected, none is matched.
					        if (retrieveAllProjects) {
					        	if (excludeSystemProvided) {
					        		// Some system provided projects do not define "immutable" but have an acronym starting with SYS
					        		if ((project.has("immutable") && project.getBoolean("immutable")) || respAcronym.startsWith("SYS")) {
						        		// Exclude immutable projects to avoid deleting system provided content.
						        		continue;
						        	}
					        		// The creator name is read only after the immutable and SYS
					        		// test; a project without a creator name is kept.
					        		String creatorUserName = (project.has("creator_user_name") ? project.getString("creator_user_name") : null);
					        		// The creator names can start with 'BAS-' or 'BAW-'
					        		if ((creatorUserName != null) && (creatorUserName.startsWith("BAS-") || creatorUserName.startsWith("BAW-"))) {
					        			continue;
					        		}
					        	}
					        	// Exclusion compares exactly: display names against excludeNames
					        	// and the name field, the acronym, against excludeAcronyms. A null
					        	// list excludes nothing.
					        	if ((excludeNames != null && excludeNames.contains(displayName)) || (excludeAcronyms != null && excludeAcronyms.contains(respAcronym))) {
					        		// This one should be excluded. Skip
					        		continue;
					        	}
					        	// Kept entries are added in server order, most recently updated
					        	// first.
					        	result.add(convertToBASType(type, displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, designerUrl, last_modified_full_user_name, last_modified_user_name));
					        } else {
					        	// Stop at the first project matching by name and/or acronym, depending on the project type.
						        if (type == BAS_PROJECT_TYPE.CONTENT ? 
						        		(searchByAcronymOnly && acronym != null ? 
						        				respAcronym.equals(acronym) : 
						        				name.equals(displayName) && (acronym == null || respAcronym.equals(acronym))
						        		) 
						        		: type == BAS_PROJECT_TYPE.AS ? (searchByAcronymOnly && acronym != null ? 
							        				respAcronym.equals(acronym) : 
							        					name.equals(displayName)
							        				) : respAcronym.equals(acronym) 
						        	) {
						        	// Match rules: CONTENT compares the acronym alone when only an
						        	// acronym is given, else the display name and, if set, the
						        	// acronym; AS compares the acronym in acronym-only mode, else
						        	// the display name; other types compare the acronym, which
						        	// cannot equal a null acronym. Breaking keeps the matched
						        	// project's fields in the variables read after the loop.
						        	matched = true;
						        	break;
						        }
					        }
						}
						
						// In list mode an empty batch does not return here; the loop sends another
						// request.
						if (retrieveAllProjects && !result.isEmpty()) {
							return result;
						}
						
						// This check reads the fields of the last project visited by the scan
						// above. After a break that is the matching project; without a break it is
						// the last entry in the array, which is not accepted for CONTENT projects.
						if (!retrieveAllProjects && (type != BAS_PROJECT_TYPE.CONTENT || matched) &&
								id != null && (acronym == null || respAcronym.equals(acronym) || ((type == BAS_PROJECT_TYPE.AS) && name != null && name.equals(displayName)))) {
					        // For AS a project is also accepted when its display name equals name
					        // even if the acronym differs. Arrays.asList yields a fixed-size list,
					        // so callers cannot add to it.
					        return Arrays.asList((BASType) convertToBASType(type, displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, designerUrl, last_modified_full_user_name, last_modified_user_name));
						} else {
							if (isFineLoggable) {
								// Reached when no project passes the checks; another attempt
								// follows while attempts remain.
								log.log(LogLevel.FINE, CLASSNAME, "searchForBASProjects", "Expected to find one hit but found '"+arr.length()+"' results or acronym specified '"+acronym+"' but search result did not contain it");
							}
						}
					} else {
						// No Project with same name found
						if (isFineLoggable) {
							log.log(LogLevel.FINE, CLASSNAME, "searchForBASProjects", "No "+ label + " with name '" + name + "' found");
						}
					}
				} else {
					if (isFineLoggable) {
						// Failed replies are only logged; the retry loop continues with the next
						// request.
						log.log(LogLevel.FINE, CLASSNAME, "searchForBASProjects", "Error executing "+label+" search " + searchResp.getAsString());
					}
				}
			}
			// The result is empty here in both modes: match mode never adds to it, and list mode
			// returns as soon as a batch is non-empty.
			return result;
		} catch (UnsupportedEncodingException e) {
			// Just to outsmart the compiler because this is never expected to happen
			return null;
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, "searchForBASProjects", System.currentTimeMillis() - start, "< Exiting");
			}
		}

	}
	
	/**
	 * Maps the type to its concrete class with the same field order; only ADS_PRJ also receives
	 * designerUrl. An unknown type throws, though searchForBASProjects rejects those before any
	 * request.
	 */
	private static BASType convertToBASType(BAS_PROJECT_TYPE type, String displayName, String respAcronym, String id, String defaultBranchId, String defaultBranchName, String repoId, String designerUrl, String lastModifiedFullUserName, String lastModifiedUserName) {
		if (type == BAS_PROJECT_TYPE.WF_TK) {
	        return new WF_TK(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.WF_PA) {
	        return new WF_PA(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.BAA_APP) {
	        return new APP_APP(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.BAA_TEMPLATE) {
	        return new APP_TMPL(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.BAA_TK) {
	        return new APP_TK(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.CONTENT) {
	        return new ADP_PRJ(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.ADS) {
	        return new ADS_PRJ(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, designerUrl, lastModifiedFullUserName, lastModifiedUserName);
		} else if (type == BAS_PROJECT_TYPE.AS) {
	        return new AS_PRJ(displayName, respAcronym, id, defaultBranchId, defaultBranchName, repoId, lastModifiedFullUserName, lastModifiedUserName);
		} else {
			throw new IllegalArgumentException("Project type '"+type+"' is unknown");
		}
	}
	
	/**
	 * Stateless form of the automation service listing.
	 */
	public static List<AS_PRJ> getAutomationServiceProjects(ILog debug, RetrievalConfig rConfig, String baseUrl, int maxRetries) {
		return getAutomationServiceProjects(debug, rConfig, null, baseUrl, maxRetries);
	}
	
	/**
	 * Lists automation service projects from platformRepo, building each AS_PRJ from its full JSON
	 * entry. It sends up to maxRetries-1 requests and returns on the first non-empty list; unlike
	 * the searches it keeps the caller's maxRetries even with a login context. An empty list means
	 * every attempt failed or found nothing.
	 */
	public static List<AS_PRJ> getAutomationServiceProjects(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServiceProjects", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			List<AS_PRJ> result = new ArrayList<>();
			for (int counter=0; counter<maxRetries-1; counter++) {
				Header headers[] = new Header[2];
				headers[0] = new BasicHeader("Content-Type", "application/json");
				headers[1] = new BasicHeader("repo_id", "platformRepo");

				CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
				AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
				// The request carries no Referer header, unlike the generic search.
				HTTPResponseWrapper searchResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + AS_SEARCH, Arrays.asList(headers), authTarget, "Search for automation services", null);
				if ((searchResp.getResponseCode() == 200) && (searchResp.isJSON())) {
					JSONObject respObj = searchResp.getAsJSONObject();
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServiceProjects", "Search for automation services response:\n" + respObj.toString(1));
					}
					if (respObj.has("projects")) {
						JSONArray arr = respObj.getJSONArray("projects");
						int size = arr.length();
						for (int i=0; i<size; i++) {
							JSONObject project = arr.getJSONObject(i);
							result.add(new AS_PRJ(project));
						}
						// An empty projects array is treated like a failed attempt and leads to
						// another request.
						if (!result.isEmpty()) {
							return result;
						}
					} else {
						// No projects in the response
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServiceProjects", "No automation services found");
						}
					}
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServiceProjects", "Error executing automation services search " + searchResp.getAsString());
					}
				}
			}
			return result;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "searchForBASProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}

	}
	
	/**
	 * Stateless form of the snapshot check.
	 */
	public static boolean hasSnapshot(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType project, String snapshot, int maxRetries) {
		return hasSnapshot(debug, rConfig, null, baseUrl, project, snapshot, maxRetries);
	}
	
	/**
	 * True when a non-tip snapshot of the project's default branch has exactly this name, with
	 * case. A null list from getSnapshots counts as no snapshots.
	 */
	public static boolean hasSnapshot(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType project, String snapshot, int maxRetries) {
		List<Snapshot> snapshots = getSnapshots(debug, rConfig, loginContext, baseUrl, project, maxRetries);
		int size = (snapshots == null ? 0 : snapshots.size());
		for (int i=0; i<size; i++) {
			Snapshot s = snapshots.get(i);
			if (s.name.equals(snapshot)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stateless form of the snapshot listing.
	 */
	public static List<Snapshot> getSnapshots(final ILog debug, RetrievalConfig rConfig, String baseUrl, BASType project, int maxRetries) {
		return getSnapshots(debug, rConfig, null, baseUrl, project, maxRetries);
	}
	
	/**
	 * Lists the snapshots of the project's default branch, leaving out the tip. A reply without a
	 * snapshots key gives an empty list at once; failed replies are retried up to maxRetries-1
	 * times, once with a login context, after which an empty list is returned, so callers cannot
	 * tell a failure from a project without snapshots.
	 */
	public static List<Snapshot> getSnapshots(final ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType project, int maxRetries) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getSnapshots", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", project.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			
			if (loginContext != null) {
				// Within a login context we try only once
				maxRetries = 2;
			}
			for (int counter=0; counter<maxRetries-1; counter++) {
				// Only the project id is URL-encoded; the default branch name is inserted as
				// given.
				HTTPResponseWrapper snapshotsResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(QUERYSNAPSHOTS, URLEncoder.encode(project.getId(), "UTF8"), project.getDefaultBranchName()), Arrays.asList(headers), authTarget, "Search for project", null);
				if ((snapshotsResp.getResponseCode() == 200) && (snapshotsResp.isJSON())) {
					JSONObject respObj = snapshotsResp.getAsJSONObject();
					if (isFinestLoggable) {
						debug.log(LogLevel.FINEST, CLASSNAME, "getSnapshots", "Get snapshots response:\n" + respObj.toString(1));
					}
					if (respObj.has("snapshots")) {
						JSONArray arr = respObj.getJSONArray("snapshots");
						List<Snapshot> result = new ArrayList<>();
						int size = arr.length();
						for (int i=0; i<size; i++) {
							// Exclude TIP
							if (!Snapshot.isTip(arr.getJSONObject(i))) {
								// Snapshot.isTip decides which entry is the tip; the remaining
								// entries keep the server's order.
								result.add(new Snapshot(arr.getJSONObject(i)));
							}
						}
						return result;
					} else {
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "getSnapshots", "No snapshots found for project Id '" + project.getId() + "'");
						}
						// No snapshots for this project. Return empty List
						return new ArrayList<>();
					}
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getSnapshots", "Error executing get snapshots query " + snapshotsResp.getAsString());
					}
				}
			}
			// Reached after all attempts failed, or when maxRetries is 1 or less and no request
			// was sent.
			return new ArrayList<>();
		} catch (UnsupportedEncodingException e) {
			// Just to outsmart the compiler because this is never expected to happen
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getSnapshots", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the common asset read.
	 */
	public static CommonAssetsResult getCommonAssets(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType project, String snapshot) {
		return getCommonAssets(debug, rConfig, null, baseUrl, project, snapshot);
	}
	
	/**
	 * Returns a CommonAssetsResult carrying either the asset list, possibly empty, or an error
	 * message. Non-200 replies, a missing common_assets key and any exception other than
	 * UnsupportedEncodingException become errors on the result instead of being thrown;
	 * publishAutomationServices checks isFailure on it.
	 */
	public static CommonAssetsResult getCommonAssets(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType project, String snapshot) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getCommonAssets", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		// Created before the try so the catch block can record its error on the same object.
		CommonAssetsResult result = new CommonAssetsResult();
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", project.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			// The project id is URL-encoded; the branch name and snapshot name are inserted as
			// given.
			HTTPResponseWrapper commonAssetResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(COMMONASSETS, URLEncoder.encode(project.getId(), "UTF8"), project.getDefaultBranchName(), snapshot), Arrays.asList(headers), authTarget, "Search for project", null);
			if ((commonAssetResp.getResponseCode() == 200) && (commonAssetResp.isJSON())) {
				JSONObject respObj = commonAssetResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getCommonAssets", "Common assets response:\n" + respObj.toString(1));
				}
				if (respObj.has("common_assets")) {
					JSONArray arr = respObj.getJSONArray("common_assets");
					List<Asset> assetList = new ArrayList<>();
					int size = arr.length();
					for (int i=0; i<size; i++) {
						JSONObject jsonProject = arr.getJSONObject(i);
				        // Missing name, id or version fields become null in the Asset.
				        String name = jsonProject.has("name") ? jsonProject.getString("name") : null;
				        String id = jsonProject.has("id") ? jsonProject.getString("id") : null;
				        String version = jsonProject.has("version") ? jsonProject.getString("version") : null;
				        assetList.add(new Asset(name, id, version));
					}
					result.setAssetList(assetList);
					return result;
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getCommonAssets", "Common assets not found for project Id '" + project.getId() + "'");
					}
					result.setError("Common assets not found for project Id '" + project.getId() + "'");
					return result;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getCommonAssets", "Error executing common assets query " + commonAssetResp.getAsString());
				}
				result.setError("Error executing common assets query " + commonAssetResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			// Just to outsmart the compiler because this is never expected to happen
			return null;
		} catch (Exception e) {
			if (isFineLoggable) {
				// The stack trace is logged at SEVERE, but only when FINE logging is on for this
				// class; the error text is stored in the result either way.
				debug.log(LogLevel.SEVERE, CLASSNAME, "getCommonAssets", "Unable to retrieve common assets - Error: '"+e+"\n"+Util.getStacktrace(e));
			}
			result.setError("Unable to retrieve common assets - Error: '"+e);
			return result;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getCommonAssets", System.currentTimeMillis() - start, "< Exiting");
			}
		}
		// Reached after a failed reply, with the error already set on the result.
		return result;
	}
	
	/**
	 * Stateless form of the default principal read.
	 */
	public static List<AssetPrincipal> getAssetDefaultPrincipals(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType project) {
		return getAssetDefaultPrincipals(debug, rConfig, null, baseUrl, project);
	}
	
	/**
	 * Reads the default principals for common assets of this project; the repo id and project id
	 * go into the query, and the repo id also into the header. Returns null on failure or when
	 * principals is absent, and a possibly empty list otherwise; publishAutomationServices treats
	 * null and empty alike as a failure.
	 */
	public static List<AssetPrincipal> getAssetDefaultPrincipals(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType project) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getAssetDefaultPrincipals", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", project.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper assetDefaultPrincResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DEFAULTPRINCIPLES, project.getRepoId(), project.getId()), Arrays.asList(headers), authTarget , "Retrieve Asset Default Principles", null);
			if ((assetDefaultPrincResp.getResponseCode() == 200) && (assetDefaultPrincResp.isJSON())) {
				JSONObject respObj = assetDefaultPrincResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getAssetDefaultPrincipals", "Asset Default Principals response:\n" + respObj.toString(1));
				}
				if (respObj.has("principals")) {
					JSONArray arr = respObj.getJSONArray("principals");
					List<AssetPrincipal> result = new ArrayList<>();
					int size = arr.length();
					for (int i=0; i<size; i++) {
						JSONObject principal = arr.getJSONObject(i);
				        result.add(new AssetPrincipal(principal));
					}
					return result;
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getAssetDefaultPrincipals", "Asset Default Principals not found for repo Id '" + project.getRepoId() + "' and projectId '"+project.getId()+"'");
					}
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getAssetDefaultPrincipals", "Error executing asset default principals query " + assetDefaultPrincResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getAssetDefaultPrincipals", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the asset publish.
	 */
	public static String publishAssets(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType project, String snapshotId, boolean securityActive, List<AssetPrincipal> principals) {
		return publishAssets(debug, rConfig, null, baseUrl, project, snapshotId, securityActive, principals);
	}
	
	/**
	 * Starts an asynchronous publish of the snapshot's common assets and returns the task id, or
	 * null. The body nests the snapshot coordinates, securityActive as principals_active, and the
	 * principals as new_principals built by getJSONForPublishing. principals is iterated directly,
	 * so it must not be null.
	 */
	public static String publishAssets(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType project, String snapshotId, boolean securityActive, List<AssetPrincipal> principals) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "publishAssets", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", project.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");
			
			JSONObject snapshotJSON = new JSONObject();
			snapshotJSON.put("repo_id", project.getRepoId());
			snapshotJSON.put("project_id", project.getId());
			snapshotJSON.put("branch_name", project.getDefaultBranchName());
			snapshotJSON.put("snapshot_name", snapshotId);
			
			JSONObject principalsJSON = new JSONObject();
			JSONArray arr = new JSONArray();
			for (AssetPrincipal principal : principals) {
				arr.put(principal.getJSONForPublishing());
			}
			principalsJSON.put("new_principals", arr);
			JSONObject root = new JSONObject();
			root.put("snapshot", snapshotJSON);
			root.put("principals_active", securityActive);
			root.put("principals", principalsJSON);
			
			// toString(1) pretty-prints with an indent of one; the JSON content is the same as the
			// compact form.
			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			
			HTTPResponseWrapper assetDefaultPrincResp = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + ASSETPUBLISHER, Arrays.asList(headers), authTarget , "Publish assets", httpEntity, null);
			// Only a 200 with JSON and an id field counts as a started task; every other outcome
			// returns null.
			if ((assetDefaultPrincResp.getResponseCode() == 200) && (assetDefaultPrincResp.isJSON())) {
				JSONObject respObj = assetDefaultPrincResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishAssets", "Publish Assets response:\n" + respObj.toString(1));
				}
				if (respObj.has("id")) {
					// The id is the task Id
					return respObj.getString("id");
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "publishAssets", "Triggering assets publishing for repo Id '" + project.getRepoId() + "' and projectId '"+project.getId()+"', branchId '"+project.getDefaultBranchName()+"', snapshot '"+snapshotId+"' failed");
					}
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishAssets", "Error triggering assets publishing " + assetDefaultPrincResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishAssets", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the asset unpublish.
	 */
	public static String unpublishAssets(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType project, String snapshotId) {
		return unpublishAssets(debug, rConfig, null, baseUrl, project, snapshotId);
	}
	
	/**
	 * Counterpart of publishAssets: a DELETE with a body to the same publisher endpoint, carrying
	 * the flat snapshot coordinates and no principals. Returns the task id to poll, or null.
	 */
	public static String unpublishAssets(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType project, String snapshotId) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "unpublishAssets", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", project.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");

			JSONObject root = new JSONObject();
			root.put("repo_id", project.getRepoId());
			root.put("project_id", project.getId());
			root.put("branch_name", project.getDefaultBranchName());
			root.put("snapshot_name", snapshotId);
			
			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			
			HTTPResponseWrapper assetDefaultPrincResp = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + ASSETPUBLISHER, Arrays.asList(headers), authTarget , "Unpublish assets", httpEntity, null);
			// The reply is read the same way as for publishing: an id field is the task id.
			if ((assetDefaultPrincResp.getResponseCode() == 200) && (assetDefaultPrincResp.isJSON())) {
				JSONObject respObj = assetDefaultPrincResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "unpublishAssets", "Publish Assets response:\n" + respObj.toString(1));
				}
				if (respObj.has("id")) {
					// The id is the task Id
					return respObj.getString("id");
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "unpublishAssets", "Triggering assets unpublishing for repo Id '" + project.getRepoId() + "' and projectId '"+project.getId()+"', branchId '"+project.getDefaultBranchName()+"', snapshot '"+snapshotId+"' failed");
					}
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "unpublishAssets", "Error triggering assets unpublishing " + assetDefaultPrincResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "unpublishAssets", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form; the caller must supply the CSRF token.
	 */
	public static CollaboratorPrincipals getPrincipalsByName(ILog debug, RetrievalConfig rConfig, String baseUrl, String bpmCSRFToken, BASType type, String searchValue, boolean isUserSearch) {
		return getPrincipalsByName(debug, rConfig, null, baseUrl, bpmCSRFToken, type, searchValue, isUserSearch);
	}
	
	/**
	 * Finds users or groups whose names match searchValue. The CSRF token comes from the context
	 * when present, otherwise from the caller, and the repo_id is the given project's. The raw
	 * reply goes into CollaboratorPrincipals without a status check here, so that object carries
	 * success or failure.
	 */
	public static CollaboratorPrincipals getPrincipalsByName(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String bpmCSRFToken, BASType type, String searchValue, boolean isUserSearch) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getPrincipalsByName", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[3];
			headers[0] = new BasicHeader("BPMCSRFToken", loginContext == null ? bpmCSRFToken : loginContext.getCsrfToken());
			headers[1] = new BasicHeader("repo_id", type.getRepoId());
			headers[2] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			
			// searchValue is URL-encoded into the filter parameter, and the server returns at
			// most 100 principals.
			String encodedValue = URLEncoder.encode(searchValue, "UTF8");
			// isUserSearch selects principal_type=user, otherwise group; the encoded filter is the
			// only other varying part.
			String url = (isUserSearch ? String.format(FINDUSERBYNAME, encodedValue) : String.format(FINDGROUPBYNAME, encodedValue));
			
			HTTPResponseWrapper  principalsResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + url, Arrays.asList(headers), authTarget , "Retrieve " + (isUserSearch ? "User " : "Group ") + "Principals", null);
			return new CollaboratorPrincipals(principalsResp);
		} catch (UnsupportedEncodingException e) {
			// Just to outsmart the compiler because this is never expected to happen
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getPrincipalsByName", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Stateless form of the collaborator listing.
	 */
	public static List<CollaboratorPrincipal> getCollaboratorPrincipals(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType type) {
		return getCollaboratorPrincipals(debug, rConfig, null, baseUrl, type);
	}
	
	/**
	 * Lists the project's current collaborators: a possibly empty list on success, null on failure
	 * or when principals is absent. The project id goes into the path without URL encoding.
	 */
	public static List<CollaboratorPrincipal> getCollaboratorPrincipals(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType type) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getCollaboratorPrincipals", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", type.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper assetDefaultPrincResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(COLLABORATORS, type.getId()), Arrays.asList(headers), authTarget , "Retrieve Collaborators", null);
			if ((assetDefaultPrincResp.getResponseCode() == 200) && (assetDefaultPrincResp.isJSON())) {
				JSONObject respObj = assetDefaultPrincResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getCollaboratorPrincipals", "Collaborators response:\n" + respObj.toString(1));
				}
				if (respObj.has("principals")) {
					JSONArray arr = respObj.getJSONArray("principals");
					List<CollaboratorPrincipal> result = new ArrayList<>();
					int size = arr.length();
					for (int i=0; i<size; i++) {
						JSONObject principal = arr.getJSONObject(i);
				        result.add(new CollaboratorPrincipal(principal));
					}
					return result;
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getCollaboratorPrincipals", "Asset Default Principals not found for repo Id '" + type.getRepoId() + "' and projectId '"+type.getId()+"'");
					}
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getCollaboratorPrincipals", "Error executing asset default principals query " + assetDefaultPrincResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getCollaboratorPrincipals", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the collaborator add.
	 */
	public static AddCollaboratorsResult addCollaborators(ILog debug, RetrievalConfig rConfig, String baseUrl, BASType type, List<CollaboratorPrincipal> principals) {
		return addCollaborators(debug, rConfig, null, baseUrl, type, principals);
	}
	
	/**
	 * Posts the given principals as new_principals to the project's principal list, each rendered
	 * by getJSONForPost. The reply is handed to AddCollaboratorsResult without a status check
	 * here, so callers read the outcome from that object.
	 */
	public static AddCollaboratorsResult addCollaborators(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BASType type, List<CollaboratorPrincipal> principals) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "addCollaborators", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", type.getRepoId());
			headers[1] = new BasicHeader("Content-Type", "application/json");

			JSONArray arr = new JSONArray();
			for (CollaboratorPrincipal principal : principals) {
				arr.put(principal.getJSONForPost());
			}

			JSONObject root = new JSONObject();
			root.put("new_principals", arr);
			
			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			
			HTTPResponseWrapper  addCollabResp = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(ADDCOLLABORATORS, type.getId()), Arrays.asList(headers), authTarget , "Add collaborator", httpEntity, null);
			return new AddCollaboratorsResult(addCollabResp);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "addCollaborators", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the lookup by name.
	 */
	public static ConnectionAsset getConnectionAssetByName(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String name) {
		return getConnectionAssetByName(debug, rConfig, null, baseUrl, repoId, name);
	}
	
	/**
	 * Loads the repo's connection assets and returns the first whose name equals name exactly, or
	 * null when none matches or the list could not be read.
	 */
	public static ConnectionAsset getConnectionAssetByName(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String name) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssetByName", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			List<ConnectionAsset> connectionAsssets = getConnectionAssets(debug, rConfig, loginContext, baseUrl, repoId);
			if (connectionAsssets != null) {
				for (ConnectionAsset asset : connectionAsssets) {
					if (asset.name.equals(name)) {
						return asset;
					}
				}
			}
			// We did not find an asset with that name
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssetByName", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the connection asset listing.
	 */
	public static List<ConnectionAsset> getConnectionAssets(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId) {
		return getConnectionAssets(debug, rConfig, null, baseUrl, repoId);
	}
	
	/**
	 * Lists connection assets of the given repo; a possibly empty list on success, null on a
	 * failed reply or when connection_assets is absent.
	 */
	public static List<ConnectionAsset> getConnectionAssets(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssets", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper connectionAssetsResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + QUERYCONNECTIONSASSETS, Arrays.asList(headers), authTarget, "Search for project", null);
			if ((connectionAssetsResp.getResponseCode() == 200) && (connectionAssetsResp.isJSON())) {
				JSONObject respObj = connectionAssetsResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssets", "Connection assets response:\n" + respObj.toString(1));
				}
				if (respObj.has("connection_assets")) {
					JSONArray arr = respObj.getJSONArray("connection_assets");
					List<ConnectionAsset> result = new ArrayList<>();
					int size = arr.length();
					for (int i=0; i<size; i++) {
						JSONObject jsonConnectionAsset = arr.getJSONObject(i);
						result.add(new ConnectionAsset(jsonConnectionAsset));
					}
					return result;
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssets", "Connection assets not found for repo Id '" + repoId + "'");
					}
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssets", "Error executing connection assets query " + connectionAssetsResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getConnectionAssets", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the importer listing.
	 */
	public static List<AutomationServiceImporter> getAutomationServiceImporter(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		return getAutomationServiceImporter(debug, rConfig, null, baseUrl);
	}
	
	/**
	 * Reads the automation service importers; a possibly empty list on success, null on failure or
	 * when automationServiceImporterList is absent.
	 */
	public static List<AutomationServiceImporter> getAutomationServiceImporter(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getAutmationServiceImporter", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper connectionAssetsResp = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + QUERYAUTOMATIONSERVICEIMPORTER, Arrays.asList(headers), authTarget, "Search for project", null);
			if ((connectionAssetsResp.getResponseCode() == 200) && (connectionAssetsResp.isJSON())) {
				JSONObject respObj = connectionAssetsResp.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getAutmationServiceImporter", "Automation service importer response:\n" + respObj.toString(1));
				}
				if (respObj.has("automationServiceImporterList")) {
					JSONArray arr = respObj.getJSONArray("automationServiceImporterList");
					List<AutomationServiceImporter> result = new ArrayList<>();
					int size = arr.length();
					for (int i=0; i<size; i++) {
						JSONObject jsonAutomationServiceImporter = arr.getJSONObject(i);
						result.add(new AutomationServiceImporter(jsonAutomationServiceImporter));
					}
					return result;
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getAutmationServiceImporter", "Automation service importer not found");
					}
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getAutmationServiceImporter", "Error executing automation service importer query " + connectionAssetsResp.getAsString());
				}
			}
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getAutmationServiceImporter", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the content project creation.
	 */
	public static ADP_PRJ createADPProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String name, String displayName, String description) {
		return createADPProject(debug, rConfig, null, baseUrl, name, displayName, description);
	}
	
	/**
	 * Creates a content project in the cp4ba-cdraRepo repository, not a toolkit or template; the
	 * cast holds because createProject parses content replies into ADP_PRJ.
	 */
	public static ADP_PRJ createADPProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String name, String displayName, String description) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "createADPProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			return (ADP_PRJ) createProject(debug, rConfig, loginContext, baseUrl, "cp4ba-cdraRepo", name, displayName, description, "content", false, false);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "createADPProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Stateless form of project creation.
	 */
	public static BASType createProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String name, String displayName, String description, String type, boolean toolkit, boolean template) {
		return createProject(debug, rConfig, null, baseUrl, repoId, name, displayName, description, type, toolkit, template);
	}
	
	/**
	 * Creates a decision or content project. On 200 with JSON the reply is parsed into ADS_PRJ or
	 * ADP_PRJ; otherwise an object of that class built from the error text is returned, so callers
	 * inspect it instead of testing for null. Exceptions inside the try are rethrown as
	 * RuntimeException.
	 */
	public static BASType createProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String name, String displayName, String description, String type, boolean toolkit, boolean template) {
		// The empty branch is the accepted case. This guard sits outside the try, so its
		// IllegalArgumentException reaches the caller unwrapped and before any logging or request.
		if ("decision".equals(type) || "content".equals(type)) {
			// We only support decision (ADS projects) and content (ADP Projects) here.
		} else {
			throw new IllegalArgumentException("Currently only creating decisions and ADP projects are supported");
		}
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "createProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			
			JSONObject root = new JSONObject();
			root.put("name", name);
			root.put("display_name", displayName);
			// description is left out of the body when null; org.json's put with a null value
			// removes the key, so name and display_name vanish from the body when null too.
			if (description != null) {
				root.put("description", description);
			}
			root.put("toolkit", toolkit);
			root.put("template", template);
			root.put("type", type);
			
			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper createProjectResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + CREATEPROJECT, Arrays.asList(headers), authTarget, "Create Project", httpEntity, null);
			if ((createProjectResponse.getResponseCode() == 200) && (createProjectResponse.isJSON())) {
				JSONObject respObj = createProjectResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "createProject", "Create project response:\n" + respObj.toString(1));
				}
				// The reply class follows the requested type, mirroring the guard at the top.
				if ("decision".equals(type)) {
			        return ADS_PRJ.parse(respObj);
				} else if ("content".equals(type)) {
			        return ADP_PRJ.parse(respObj);
				} else {
					// Just to satisfy compiler. Should never come
					return null;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "createProject", "Error creating project " + createProjectResponse.getPrettyFormatted());
				}
				String errorMsg = "Error creating project " + createProjectResponse.getPrettyFormatted();
				if ("decision".equals(type)) {
			        return new ADS_PRJ(errorMsg);
				} else if ("content".equals(type)) {
			        return new ADP_PRJ(errorMsg);
				} else {
					// Just to satisfy compiler. Should never come
					return null;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Error creating project " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "createProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Stateless form of project deletion.
	 */
	public static DeleteProjectResult deleteProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String name, String type) {
		return deleteProject(debug, rConfig, null, baseUrl, repoId, name, type);
	}
	
	/**
	 * Deletes a project by name with force=true. A 204 is logged as success; the reply is wrapped
	 * in DeleteProjectResult whatever its status, so callers read the outcome there. Encoding and
	 * request exceptions become RuntimeException.
	 */
	public static DeleteProjectResult deleteProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String name, String type) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			
			// An empty JSON object is sent as the DELETE body.
			JSONObject root = new JSONObject();
			
			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			// URLEncoder turns spaces in the name into '+' in the path.
			HTTPResponseWrapper deleteProjectResponse = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DELETEPROJECT, URLEncoder.encode(name, "UTF8")), Arrays.asList(headers), authTarget, "Delete Project", httpEntity, null);
			if (deleteProjectResponse.getResponseCode() == 204) {
				// Successfully deleted. Nothing to do
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteProject", "Project successfully deleted");
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteProject", "Error deleting project " + deleteProjectResponse.getPrettyFormatted());
				}
			}
			return new DeleteProjectResult(deleteProjectResponse);
		} catch (Exception e) {
			throw new RuntimeException("Error executing delete project request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "deleteProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Stateless form of temp project creation.
	 */
	public static TempProject createTempProject(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		return createTempProject(debug, rConfig, null, baseUrl);
	}
	
	/**
	 * Creates a temporary automation service project with a POST that has no body. The data object
	 * of a 200 JSON reply fills the TempProject; otherwise an error is set on it. Its container_id
	 * and project_id are what removeTempProject needs later.
	 */
	public static TempProject createTempProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "createTempProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		
		try {
			TempProject result = new TempProject();
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");

			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper tempProjectResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + CREATETEMPPROJECT, Arrays.asList(headers), authTarget, "Create temp project", null, null);
			if ((tempProjectResponse.getResponseCode() == 200) && (tempProjectResponse.isJSON())) {
				JSONObject respObj = tempProjectResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "createTempProject", "Create temp project response:\n" + respObj.toString(1));
				}
				if (respObj.has("data")) {
					JSONObject jsonTempProject = respObj.getJSONObject("data");
					result.parseData(jsonTempProject);
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "createTempProject", "Error creating temp project " + tempProjectResponse.getAsJSONObject().toString(1));
					}
					// A 200 reply without a data object is still reported as an error.
					result.setError("Error creating temp project " + tempProjectResponse.getAsJSONObject().toString(1));
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "createTempProject", "Error creating temp project " + tempProjectResponse.toString(false));
				}
				result.setError("Error creating temp project " + tempProjectResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing temp project creation request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "createTempProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Stateless form of adding a remote callable item.
	 */
	public static AddRemoteCallableItemResponse addRemoteCallableItemToTempProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String body) {
		return addRemoteCallableItemToTempProject(debug, rConfig, null, baseUrl, body);
	}
	
	/**
	 * Posts a caller-built JSON body as given. A 200 JSON reply is parsed into the result, whose
	 * project_acronym and snapshot_display_name feed publishExternalAutomationService; any other
	 * reply sets an error.
	 */
	public static AddRemoteCallableItemResponse addRemoteCallableItemToTempProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String body) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "addRemoteCallableItemToTempProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		
		try {
			AddRemoteCallableItemResponse result = new AddRemoteCallableItemResponse();
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper addRemoteCallableItemResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + ADDREMOTECALLABLEITEMTOTEMPPROJECT, Arrays.asList(headers), authTarget, "Add remote callable object to temp project", httpEntity, null);
			if ((addRemoteCallableItemResponse.getResponseCode() == 200) && (addRemoteCallableItemResponse.isJSON())) {
				JSONObject respObj = addRemoteCallableItemResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "addRemoteCallableItemToTempProject", "Add remote callable item to project response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "addRemoteCallableItemToTempProject", "Error adding remote callable item to project" + addRemoteCallableItemResponse.toString(false));
				}
				result.setError("Error adding remote callable item to project " + addRemoteCallableItemResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing add remote callable item to project request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "addRemoteCallableItemToTempProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the automation service project deletion.
	 */
	public static BasicResponse deleteExternalAutomationServiceProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String automationServiceProjectId) {
		return deleteExternalAutomationServiceProject(debug, rConfig, null, baseUrl, repoId, automationServiceProjectId);
	}

	/**
	 * Deletes an automation service project by id with force=true and an empty JSON body. Success
	 * is 204; any other status sets an error on the returned BasicResponse. The id is inserted
	 * without URL encoding.
	 */
	public static BasicResponse deleteExternalAutomationServiceProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String automationServiceProjectId) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationServiceProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			BasicResponse result = new BasicResponse();
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper deleteASProjectResponse = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DELETEAUTOMATIONSERVICEPROJECT, automationServiceProjectId), Arrays.asList(headers), authTarget, "Delete internal automation service project", httpEntity, null);
			if (deleteASProjectResponse.getResponseCode() == 204) {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationServiceProject", "Delete automation service project response:" + deleteASProjectResponse.getAsString());
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationServiceProject", "Error deleting automation service project" + deleteASProjectResponse.toString(false));
				}
				result.setError("Error deleting automation service project " + deleteASProjectResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing delete automation service project request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationServiceProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of publishing an external automation service.
	 */
	public static PublishAutomationServiceResponse publishExternalAutomationService(ILog debug, RetrievalConfig rConfig, String baseUrl, AddRemoteCallableItemResponse addRemoteRsp) {
		return publishExternalAutomationService(debug, rConfig, null, baseUrl, addRemoteRsp);
	}
	
	/**
	 * Publishes the automation service built through the temp project, using the acronym and
	 * snapshot name from the add-item reply, both inserted without encoding. A 200 JSON reply is
	 * parsed into the result; any other sets an error.
	 */
	public static PublishAutomationServiceResponse publishExternalAutomationService(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, AddRemoteCallableItemResponse addRemoteRsp) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "publishExternalAutomationService", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper publishASResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(PUBLISHAUTOMATIONSERVICE, addRemoteRsp.project_acronym, addRemoteRsp.snapshot_display_name), Arrays.asList(headers), authTarget, "Publish automation service", httpEntity, null);
			PublishAutomationServiceResponse result = new PublishAutomationServiceResponse();
			if ((publishASResponse.getResponseCode() == 200) && (publishASResponse.isJSON())) {
				JSONObject respObj = publishASResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishExternalAutomationService", "Publish automation service response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishExternalAutomationService", "Error publishing automation service " + publishASResponse.toString(false));
				}
				result.setError("Error publishing automation service: " + publishASResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing publishing automation service request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishExternalAutomationService", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of deleting an external automation service.
	 */
	public static DeleteAutomationServiceResponse deleteExternalAutomationService(ILog debug, RetrievalConfig rConfig, String baseUrl, String automationServiceName, String snapshotDisplayName) {
		return deleteExternalAutomationService(debug, rConfig, null, baseUrl, automationServiceName, snapshotDisplayName);
	}
	
	/**
	 * Deletes a published automation service snapshot. A 200 JSON reply is passed to the result as
	 * the raw body string; any other reply sets an error.
	 */
	public static DeleteAutomationServiceResponse deleteExternalAutomationService(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String automationServiceName, String snapshotDisplayName) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationService", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			// URLEncoder uses form encoding, so 'My Service' becomes 'My+Service'; replacing '+'
			// gives 'My%20Service', a path escape for the space. A literal '+' in the name was
			// already encoded as %2B and is unaffected. The snapshot name is inserted as given.
			HTTPResponseWrapper deleteASResponse = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DELETEAUTOMATIONSERVICE, URLEncoder.encode(automationServiceName, "UTF8").replace("+", "%20"), snapshotDisplayName), Arrays.asList(headers), authTarget, "Delete automation service", null, null);
			DeleteAutomationServiceResponse result = new DeleteAutomationServiceResponse();
			if ((deleteASResponse.getResponseCode() == 200) && (deleteASResponse.isJSON())) {
				String rspBody = deleteASResponse.getAsString();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationService", "Delete automation service response: " + rspBody);
				}
				result.parseData(rspBody);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationService", "Error deleting automation service " + deleteASResponse.toString(false));
				}
				result.setError("Error deleting automation service: " + deleteASResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing delete automation service request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "deleteExternalAutomationService", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the common asset publish.
	 */
	public static PublishCommonAssetResponse publishCommonAsset(ILog debug, RetrievalConfig rConfig, String baseUrl, String body) {
		return publishCommonAsset(debug, rConfig, null, baseUrl, body);
	}
	
	/**
	 * Posts a caller-built body to publish an automation service as a common asset. A 200 JSON
	 * reply is parsed into the result; any other sets an error.
	 */
	public static PublishCommonAssetResponse publishCommonAsset(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String body) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "publishCommonAsset", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");
			HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper publishCommonAssetResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + PUBLISHCOMMENASSET, Arrays.asList(headers), authTarget, "Publish automation service as common asset", httpEntity, null);
			PublishCommonAssetResponse result = new PublishCommonAssetResponse();
			if ((publishCommonAssetResponse.getResponseCode() == 200) && (publishCommonAssetResponse.isJSON())) {
				JSONObject respObj = publishCommonAssetResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishCommonAsset", "Publish common asset response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishCommonAsset", "Error publishing automation service as common asset " + publishCommonAssetResponse.toString(false));
				}
				result.setError("Error publishing automation service as common asset: " + publishCommonAssetResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing publishing automation service as common asset request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishCommonAsset", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the common asset deletion.
	 */
	public static DeleteCommonAssetResponse deleteCommonAsset(ILog debug, RetrievalConfig rConfig, String baseUrl, String automationServiceProjectId) {
		return deleteCommonAsset(debug, rConfig, null, baseUrl, automationServiceProjectId);
	}
	
	/**
	 * Sends a DELETE to the versions path of the common asset for this automation service project
	 * id. A 200 JSON reply is parsed; any other sets an error on the result.
	 */
	public static DeleteCommonAssetResponse deleteCommonAsset(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String automationServiceProjectId) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteCommonAsset", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			Header headers[] = new Header[2];
			// The repo_id header carries the literal text "null", not a missing value.
			headers[0] = new BasicHeader("repo_id", "null");
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper deleteCommonAssetResponse = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DELETECOMMENASSET, automationServiceProjectId), Arrays.asList(headers), authTarget, "Delete automation service as common asset", null, null);  
			DeleteCommonAssetResponse result = new DeleteCommonAssetResponse();
			if ((deleteCommonAssetResponse.getResponseCode() == 200) && (deleteCommonAssetResponse.isJSON())) {
				JSONObject respObj = deleteCommonAssetResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishCommonAsset", "Delete common asset response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteCommonAsset", "Error deleting automation service as common asset " + deleteCommonAssetResponse.toString(false));
				}
				result.setError("Error deleting automation service as common asset: " + deleteCommonAssetResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing deleting automation service as common asset request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "deleteCommonAsset", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the connection asset publish.
	 */
	public static ConnectionAsset publishConnectionAsset(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String body) {
		return publishConnectionAsset(debug, rConfig, null, baseUrl, repoId, body);
	}
	
	/**
	 * Posts a caller-built body to the repo's connection assets. A 200 with a blank body returns
	 * the empty ConnectionAsset created up front without parsing; a non-blank body is parsed into
	 * it. Any other reply sets an error.
	 */
	public static ConnectionAsset publishConnectionAsset(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String body) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "publishConnectionAsset", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		// Created before the try so the blank-body path can return it unchanged.
		ConnectionAsset result = new ConnectionAsset();
		try {
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper publishConnAssetResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + PUBLISHCONNECTIONASSET, Arrays.asList(headers), authTarget, "Publish automation service connection as asset", httpEntity, null);
			if ((publishConnAssetResponse.getResponseCode() == 200) && (publishConnAssetResponse.isJSON())) {
				String rspBody = publishConnAssetResponse.getAsString();
				if (rspBody == null || rspBody.trim().length() == 0) {
					return result;
				}
				JSONObject respObj = publishConnAssetResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishConnectionAsset", "Publish connection asset response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "publishConnectionAsset", "Error publishing automation service connection as asset " + publishConnAssetResponse.toString(false));
				}
				result.setError("Error publishing automation service connection as asset: " + publishConnAssetResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing publishing automation service connection asset request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishConnectionAsset", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the connection asset deletion.
	 */
	public static ConnectionAsset deleteConnectionAsset(ILog debug, RetrievalConfig rConfig, String baseUrl, String connectionAssetId) {
		return deleteConnectionAsset(debug, rConfig, null, baseUrl, connectionAssetId);
	}
	
	/**
	 * Deletes a connection asset by id, inserted without encoding. A 200 with a blank body returns
	 * the empty result unparsed; a JSON body is parsed; any other reply sets an error.
	 */
	public static ConnectionAsset deleteConnectionAsset(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String connectionAssetId) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteConnectionAsset", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		ConnectionAsset result = new ConnectionAsset();

		try {
			Header headers[] = new Header[2];
			// As in deleteCommonAsset, the repo_id header is the literal text "null".
			headers[0] = new BasicHeader("repo_id", "null");
			headers[1] = new BasicHeader("Content-Type", "application/json");
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper deleteConnAssetResponse = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DELETECONNECTIONASSET, connectionAssetId), Arrays.asList(headers), authTarget, "Delete connection asset", null, null);  
			if ((deleteConnAssetResponse.getResponseCode() == 200) && (deleteConnAssetResponse.isJSON())) {
				String rspBody = deleteConnAssetResponse.getAsString();
				if (rspBody == null || rspBody.trim().length() == 0) {
					return result;
				}
				JSONObject respObj = deleteConnAssetResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteConnectionAsset", "Delete connection asset response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteConnectionAsset", "Error deleting connection asset " + deleteConnAssetResponse.toString(false));
				}
				result.setError("Error deleting connection asset: " + deleteConnAssetResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing deleting connection asset request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "deleteConnectionAsset", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Takes the ids from a TempProject returned by createTempProject.
	 */
	public static TempProject removeTempProject(ILog debug, RetrievalConfig rConfig, String baseUrl, TempProject tmpProject) {
		return removeTempProject(debug, rConfig, null, baseUrl, tmpProject);
	}
	
	public static TempProject removeTempProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, TempProject tmpProject) {
		return removeTempProject(debug, rConfig, loginContext, baseUrl, tmpProject.container_id, tmpProject.project_id);
	}
	
	/**
	 * Stateless form taking the ids directly.
	 */
	public static TempProject removeTempProject(ILog debug, RetrievalConfig rConfig, String baseUrl, String containerId, String projectId) {
		return removeTempProject(debug, rConfig, null, baseUrl, containerId, projectId);
	}
	
	/**
	 * Deletes the temp project by container id and project id, both inserted without encoding. On
	 * 200 JSON the raw body string is parsed into a new TempProject; otherwise an error is set on
	 * it.
	 */
	public static TempProject removeTempProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String containerId, String projectId) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "removeTempProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		
		try {
			TempProject result = new TempProject();
			Header headers[] = new Header[1];
			headers[0] = new BasicHeader("Content-Type", "application/json");

			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper tempProjectDeletionResponse = executeRESTDeleteRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(DELETETEMPPROJECT, containerId, projectId), Arrays.asList(headers), authTarget, "Delete temp project", null, null);
			if ((tempProjectDeletionResponse.getResponseCode() == 200) && (tempProjectDeletionResponse.isJSON())) {
				String responseBody = tempProjectDeletionResponse.getAsString();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "removeTempProject", "Delete temp project response:\n" + responseBody);
				}
				result.parseData(responseBody);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "removeTempProject", "Error deleting temp project " + tempProjectDeletionResponse.toString(false));
				}
				result.setError("Error deleting temp project " + tempProjectDeletionResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error executing deletion temp project request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "removeTempProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of setting automation service permissions.
	 */
	public static SetPermissionsForAutomationServiceResponse setPermissionsForAutomationService(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String automationServiceProjectId, String snapshotDisplayname, String body) {
		return setPermissionsForAutomationService(debug, rConfig, null, baseUrl, repoId, automationServiceProjectId, snapshotDisplayname, body);
	}
	
	/**
	 * Posts a caller-built principals body for the given project id and snapshot display name. A
	 * 200 JSON reply is parsed into the result; any other sets an error.
	 */
	public static SetPermissionsForAutomationServiceResponse setPermissionsForAutomationService(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String automationServiceProjectId, String snapshotDisplayname, String body) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsForAutomationService", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			SetPermissionsForAutomationServiceResponse result = new SetPermissionsForAutomationServiceResponse();
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper setPermissionsResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(SETPRINCIPALSFORAS, automationServiceProjectId, snapshotDisplayname), Arrays.asList(headers), authTarget, "Set automation service permissions", httpEntity, null);
			if ((setPermissionsResponse.getResponseCode() == 200) && (setPermissionsResponse.isJSON())) {
				JSONObject respObj = setPermissionsResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsForAutomationService", "Set automation service permissions response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsForAutomationService", "Error setting permissions for automation service " + setPermissionsResponse.toString(false));
				}
				result.setError("Error setting permissions for automation service " + setPermissionsResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error setting permissions for automation service request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsForAutomationService", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of setting the permissions flag.
	 */
	public static SetPermissionsActiveForAutomationServiceResponse setPermissionsActiveForAutomationService(ILog debug, RetrievalConfig rConfig, String baseUrl, String repoId, String automationServiceProjectId, String snapshotDisplayname, boolean active) {
		return setPermissionsActiveForAutomationService(debug, rConfig, null, baseUrl, repoId, automationServiceProjectId, snapshotDisplayname, active);
	}
	
	/**
	 * Posts the boolean as the active field of a small JSON body to the principals_active path of
	 * that snapshot. A 200 JSON reply is parsed; any other sets an error on the result.
	 */
	public static SetPermissionsActiveForAutomationServiceResponse setPermissionsActiveForAutomationService(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String automationServiceProjectId, String snapshotDisplayname, boolean active) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsActiveForAutomationService", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			SetPermissionsActiveForAutomationServiceResponse result = new SetPermissionsActiveForAutomationServiceResponse();
			Header headers[] = new Header[2];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("Content-Type", "application/json");
			HttpEntity httpEntity = new StringEntity("{\"active\":" + active + "}", ContentType.APPLICATION_JSON);
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
			HTTPResponseWrapper setPermissionsActiveResponse = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(SETPRINCIPALSACTIVEFORAS, automationServiceProjectId, snapshotDisplayname), Arrays.asList(headers), authTarget, "Set automation service permissions active", httpEntity, null);
			if ((setPermissionsActiveResponse.getResponseCode() == 200) && (setPermissionsActiveResponse.isJSON())) {
				JSONObject respObj = setPermissionsActiveResponse.getAsJSONObject();
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsActiveForAutomationService", "Set automation service active permissions response:\n" + respObj.toString(1));
				}
				result.parseData(respObj);
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsActiveForAutomationService", "Error setting permissions active for automation service " + setPermissionsActiveResponse.toString(false));
				}
				result.setError("Error setting permissions active for automation service " + setPermissionsActiveResponse.toString(false));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Error setting permissions active for automation service request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "setPermissionsActiveForAutomationService", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the project import.
	 */
	public static ImportProjectResult importProject(ILog debug, RetrievalConfig rConfig, String baseUrl, BAS_PROJECT_TYPE projectType, String fileName, byte[] content) {
		return importProject(debug, rConfig, null, baseUrl, projectType, fileName, content);
	}

	/**
	 * Resolves the repo id for the project type from the cached studio config, which may cost one
	 * request on first use, and delegates to the private multipart upload.
	 */
	public static ImportProjectResult importProject(ILog log, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, BAS_PROJECT_TYPE projectType, String fileName, byte[] content) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			log.log(LogLevel.FINE, CLASSNAME, "importProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			StudioConfig studioConfig = getStudioConfig(log, rConfig, loginContext, baseUrl);
			// Query the repoId from the studioConfig
			StudioConfig.ProjectType studioProjectType = studioConfig.getProjectType(log, projectType, true);
			
			// And call the project import
			return importProject(log, rConfig, loginContext, baseUrl, studioProjectType.repoId, fileName, content);
			
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, "importProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	/**
	 * Uploads the file bytes as a multipart part named import_file, with the file name both as the
	 * part's file name and URL-encoded in the file_name header. No Content-Type header is set, so
	 * the multipart entity supplies its type and boundary. The reply is wrapped in
	 * ImportProjectResult without a status check.
	 */
	private static ImportProjectResult importProject(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String repoId, String fileName, byte[] content) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "importProject", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		try {
			Header headers[] = new Header[3];
			headers[0] = new BasicHeader("repo_id", repoId);
			headers[1] = new BasicHeader("file_name", URLEncoder.encode(fileName, "UTF8"));
			headers[2] = new BasicHeader("Referer", baseUrl + String.format(BAS_INDEXJSP, rConfig.cp4baVersion.getLabel()));
			
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.EXTENDED);
			builder.addBinaryBody("import_file", content, ContentType.APPLICATION_OCTET_STREAM, fileName);
			HttpEntity httpEntity = builder.build();
			
			CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
			AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);

			HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, cookieStore, null, baseUrl + IMPORTPROJECT, Arrays.asList(headers), authTarget, "Import Project", httpEntity, null);
			return new ImportProjectResult(response);
		} catch (Exception e) {
			throw new RuntimeException("Error executing Install TWX POST request " + e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "importProject", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
	
	public static AsyncStatusResult queryAsyncExecStatus(ILog debug, RetrievalConfig rConfig, String baseUrl, String taskId, int maxRepeat, long sleep) {
		return queryAsyncExecStatus(debug, rConfig, null, baseUrl, taskId, maxRepeat, sleep);
	}
	
	/**
	 * Polls the task until it reports completed or failed, or until the polls run out; sleep is in
	 * seconds. Example: maxRepeat 3 and sleep 5 give up to four polls, each still-running reply
	 * followed by a 5-second wait. The result is true only for a completed task whose nested tasks
	 * show no failed state.
	 */
	public static AsyncStatusResult queryAsyncExecStatus(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String baseUrl, String taskId, int maxRepeat, long sleep) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "queryAsyncExecStatus", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}
		int counter = 0; 
		
		try {
			JSONObject respObj = null;
			String lastState = "";
			// do-while: the first poll happens even when maxRepeat is 0 or negative, because the
			// test comes after the body.
			do {
				counter++;
				try {
					Header headers[] = new Header[1];
					headers[0] = new BasicHeader("Content-Type", "application/json");
					
					CookieStore cookieStore = (loginContext != null ? loginContext.getCookieStore() : null);
					AUTHTARGET authTarget = (CONTEXTUSECOOKIEAUTH ? AUTHTARGET.GK : AUTHTARGET.CP4BA);
					
					HTTPResponseWrapper response = executeRESTGetRequest(debug, rConfig, cookieStore, null, baseUrl + String.format(TASKENQUERY, taskId), Arrays.asList(headers), authTarget, "Query task status", null);
					// A non-200 or non-JSON poll is neither success nor failure; the next poll
					// follows at once, without sleeping.
					if ((response.getResponseCode() == 200) && (response.isJSON())) {
						respObj = response.getAsJSONObject();
						
						// A reply without state is treated as failure, which matches neither
						// branch below, so it is handled like a running task: wait and poll again.
						lastState = respObj.has("state") ? respObj.getString("state") : "failure";
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "queryAsyncExecStatus", "Task '" + taskId + "', state '" + lastState + "' (Iteration '" + counter + "') Result:\n" + respObj.getString("result"));
						}
						// completed is compared ignoring case, while failed in the next branch
						// must match exactly.
						if ("completed".equalsIgnoreCase(lastState)) {
							// The result can be a json "{ "tasks": [ {"action": "publish", "state": "completed", "result": {},  )" and the inner status can be "failed"
							// while the whole task is marked as "completed".
							// So we have to parse the result and if we find "failed" return "failure"
							if (respObj.has("result")) {
								String resultStr = respObj.getString("result");
								// Only a result string starting with '{' is parsed; any other
								// result of a completed task counts as success.
								if (resultStr.startsWith("{")) {
									JSONObject resultJSON = new JSONObject(resultStr);
									if (resultJSON.has("tasks")) {
										JSONArray tasksJSON = resultJSON.getJSONArray("tasks");
										// If we find at least one task with "failed" as the state, return completed as false.
										// Log the whole task.
										for (int i=0; i<tasksJSON.length(); i++) {
											JSONObject obj = tasksJSON.getJSONObject(i);
											// The first nested task in state failed ends polling
											// with a false result and its own result
											// pretty-printed as a message.
											if (obj.has("state") && "failed".equals(obj.getString("state"))) {
												AsyncStatusResult result = new AsyncStatusResult(false);
												result.addMessage("Task failed");
												if (obj != null) {
													result.addMessage("State '" + obj.getString("state") + "', Result:\n" + new JSONObject(obj.getString("result")).toString(1));
												}
												return result;
											}
										}
									}
								}
							}
							if (isFineLoggable) {
								debug.log(LogLevel.FINE, CLASSNAME, "queryAsyncExecStatus", taskId + " completed successfully (Iteration '" + counter + "') ");
							}
							return new AsyncStatusResult(true);
						} else if ("failed".equals(lastState)) {
							if (isFineLoggable) {
								debug.log(LogLevel.FINE, CLASSNAME, "queryAsyncExecStatus", taskId + " completed successfully (Iteration '" + counter + "') ");
							}
							AsyncStatusResult result = new AsyncStatusResult(false);
							result.addMessage("Task failed");
							if (respObj != null) {
								result.addMessage("State '" + respObj.getString("state") + "', Result:\n" + new JSONObject(respObj.getString("result")).toString(1));
							}
							return result;
						} else{
							// We still have processing going on. So wait...
							Thread.sleep(sleep*1000);
						}
					}
				} catch (Exception e) {
					// Any error during a poll, including an interrupt while sleeping, ends polling
					// with a RuntimeException.
					throw new RuntimeException("Error executing queue status GET request " + e, e);
				}
			} while (counter <= maxRepeat);
			
			// Unable to verify the completion of the deployment with "success" downstream. Return false
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "queryAsyncExecStatus", taskId + " did not completed successfully within '" + (sleep*maxRepeat) + "' seconds");
			}
			// Polls exhausted: false, plus the state and result of the last JSON reply when there
			// was one.
			AsyncStatusResult result = new AsyncStatusResult(false);
			result.addMessage("Task did not complete in time or failed");
			if (respObj != null) {
				result.addMessage("State '" + respObj.getString("state") + "', Result:\n" + new JSONObject(respObj.getString("result")).toString(1));
			}
			return result;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "queryAsyncExecStatus", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the workflow publish.
	 */
	static public AutomationServicePublishResult publishWFAutomationServices(ILog debug, RetrievalConfig rConfig, String basRESTEndpointUrl, String solutionName, String acronym, String snapshot, int maxRetries, int maxNumCompletionPolls, int sleepBetweenPolls) {
		return publishWFAutomationServices(debug, rConfig, null, basRESTEndpointUrl, solutionName, acronym, snapshot, maxRetries, maxNumCompletionPolls, sleepBetweenPolls);
	}
	
	/**
	 * Finds the workflow solution by name and acronym, then publishes its automation services. The
	 * search uses the overload without loginContext even when one is given; the context is used
	 * from publishAutomationServices on. A null project is passed on and reported there.
	 */
	static public AutomationServicePublishResult publishWFAutomationServices(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String basRESTEndpointUrl, String solutionName, String acronym, String snapshot, int maxRetries, int maxNumCompletionPolls, int sleepBetweenPolls) {
	
		WF_PA project = searchForWFPA(debug, rConfig, basRESTEndpointUrl, solutionName, acronym, maxRetries);
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "publishWFAutomationServices", "Project found for solution name '"+solutionName+"': \n"+project);
		}

		return publishAutomationServices(debug, rConfig, loginContext, basRESTEndpointUrl, project, solutionName, snapshot, maxNumCompletionPolls, sleepBetweenPolls);
	}
	
	public static AutomationServicePublishResult publishAutomationServices(ILog debug, RetrievalConfig rConfig, String basRESTEndpointUrl, BASType project, String solutionName, String snapshot, int maxNumCompletionPolls, int sleepBetweenPolls) {
		return publishAutomationServices(debug, rConfig, null, basRESTEndpointUrl, project, solutionName, snapshot, maxNumCompletionPolls, sleepBetweenPolls);
	}

	/**
	 * Runs the publish chain and stops at the first failing step, recording its reason with
	 * setStatus(false, ...): no project, failed asset read, no assets, no default principals, or
	 * no task id. Assets are published with the project's default principals, then the task is
	 * polled and its result attached.
	 */
	public static AutomationServicePublishResult publishAutomationServices(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String basRESTEndpointUrl, BASType project, String solutionName, String snapshot, int maxNumCompletionPolls, int sleepBetweenPolls) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "publishAutomationServices", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {
			AutomationServicePublishResult result = new AutomationServicePublishResult(solutionName, snapshot);
			if (project == null) {
				result.setStatus(false, "Project for solution name '"+solutionName+"' could not be found");
				return result;
			}
			
			// The asset read decides whether there is anything to publish before any task is
			// started.
			CommonAssetsResult assetsResult = getCommonAssets(debug, rConfig, loginContext, basRESTEndpointUrl, project, snapshot);
			if (assetsResult.isFailure()) {
				result.setStatus(false, assetsResult.getErrorMessage());
				return result;
			}
			List<Asset> assets = assetsResult.assets;
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishAutomationServices", "Found assets for solution '"+solutionName+"': \n"+assets);
			}
			// An empty asset list means nothing to publish, so the chain stops before starting a
			// task.
			if (assets != null && assets.isEmpty()) {
				result.setStatus(false, "No automation services found in solution name '"+solutionName+"'");
				return result;
			}
			
			List<AssetPrincipal>  defaultAssetPrinciples = getAssetDefaultPrincipals(debug, rConfig, loginContext, basRESTEndpointUrl, project);
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishAutomationServices", "Found default assets principles for solution '"+solutionName+"': \n"+defaultAssetPrinciples);
			}
			if (defaultAssetPrinciples == null || defaultAssetPrinciples.isEmpty()) {
				result.setStatus(false, "Default asset princiapls for solution name '"+solutionName+"' could not be found");
				return result;
			}
		
			// false is sent as principals_active, with the default principals as the new principal
			// list.
			String taskId = publishAssets(debug, rConfig, loginContext, basRESTEndpointUrl, project, snapshot, false, defaultAssetPrinciples);
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishAutomationServices", "Task id for triggered asset publishing '"+taskId+"'");
			}
			if (taskId == null) {
				result.setStatus(false, "Asset publishing for solution name '"+solutionName+"' and snapshot '"+snapshot+"' could not be triggered");
				return result;
			}
			
			// Polling uses the caller's poll count and sleep interval.
			AsyncStatusResult pollingResult = queryAsyncExecStatus(debug, rConfig, loginContext, basRESTEndpointUrl, taskId, maxNumCompletionPolls, sleepBetweenPolls);
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishAutomationServices", "Publishing result "+pollingResult);
			}
			
			// The polling result is attached to the publish result instead of being turned into a
			// status here.
			result.addAsyncStatusResult(pollingResult);
			return result;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "publishAutomationServices", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Stateless form of the unpublish chain.
	 */
	public static AutomationServiceUnpublishResult unpublishAutomationServices(ILog debug, RetrievalConfig rConfig, String basRESTEndpointUrl, BASType project, String solutionName, String snapshot, int maxNumCompletionPolls, int sleepBetweenPolls) {
		return unpublishAutomationServices(debug, rConfig, null, basRESTEndpointUrl, project, solutionName, snapshot, maxNumCompletionPolls, sleepBetweenPolls);
	}
	
	/**
	 * Starts the unpublish task for the snapshot and polls it; no asset or principal lookup is
	 * made. A null project or a missing task id stops the chain with setStatus(false, ...).
	 */
	public static AutomationServiceUnpublishResult unpublishAutomationServices(ILog debug, RetrievalConfig rConfig, BASLoginContext loginContext, String basRESTEndpointUrl, BASType project, String solutionName, String snapshot, int maxNumCompletionPolls, int sleepBetweenPolls) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "unpublishAutomationServices", "> Entering (Stateful '"+(loginContext != null ? "YES":"NO")+"')");
		}

		try {			
			AutomationServiceUnpublishResult result = new AutomationServiceUnpublishResult(solutionName, snapshot);
			if (project == null) {
				result.setStatus(false, "Project for solution name '"+solutionName+"' could not be found");
				return result;
			}
			
			// The same task polling as for publishing decides the outcome.
			String taskId = unpublishAssets(debug, rConfig, loginContext, basRESTEndpointUrl, project, snapshot);
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "unpublishAutomationServices", "Task id for triggered asset unpublishing '"+taskId+"'");
			}
			if (taskId == null) {
				result.setStatus(false, "Asset unpublishing for solution name '"+solutionName+"' and snapshot '"+snapshot+"' could not be triggered");
				return result;
			}
			
			// As for publishing, polling uses the caller's poll count and sleep interval.
			AsyncStatusResult pollingResult = queryAsyncExecStatus(debug, rConfig, loginContext, basRESTEndpointUrl, taskId, maxNumCompletionPolls, sleepBetweenPolls);
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "unpublishAutomationServices", "Unpublishing result "+pollingResult);
			}
			
			result.addAsyncStatusResult(pollingResult);
			return result;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "unpublishAutomationServices", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}
}
