/*
 * Static helpers that drive the navigator plugin REST endpoints to list, import, enable or disable
 * and delete applications and automation services, read and change an automation service's
 * endpoint, and read or set the teams and groups tied to an application. Each method pulls the
 * logger, retrieval config, cookie store and base URL from the ICNLogin it is given, builds a
 * security token header with getSecurityTokenHeader, and hands all of them to the inherited
 * executeRESTGetRequest or executeRESTPostRequest. Request data travels in a formatted URL, a
 * name/value parameter list, a multipart body or a form body. Every method follows one shape: a
 * 200 response with a JSON body is wrapped in a result object, and any other code or body type is
 * logged at FINE, printed to the console and ends in a null return. The one exception is
 * deleteApplication, which returns an error result instead of null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractStatefulCPLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.AppImportResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Application;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Applications;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.AutomationServiceDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.AutomationServiceDetailsUpdateResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.ChangeAppStateResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.DeleteAppResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.SetAppPermissionsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class ICNManagerPlatformUtil extends AbstractStatefulCPLogin {
	/**
	 * Used as the logger source name in every level check and log call, so FINE and FINEST output
	 * for these methods is switched on under this fully qualified class name.
	 */
	public static final String CLASSNAME =ICNManagerPlatformUtil.class.getName();
	
	/**
	 * Bare plugin endpoint with no query string. The state change and delete methods pass their
	 * parameters as a separate list, and the import method sends them in a multipart body, so all
	 * three share this path.
	 */
	private static String ICNPLUGINREST_APPLICATIONORAUTOMATIONSERVICE	= "/navigator/jaxrs/plugin";
	//List Apps / Services
	private static String ICNPLUGINREST_GETCONFIGURATIONSERVICE_APPLICATIONS= "/navigator/jaxrs/plugin?repositoryId=%s&type=application&plugin=%s&action=GetConfigurationService&desktop=admin";
	/**
	 * Both list templates take two %s values in order, the repository id and then the plugin id,
	 * and differ only in type=application versus type=service. getAppConfigurationsServices picks
	 * one of them with its boolean argument.
	 */
	private static String ICNPLUGINREST_GETCONFIGURATIONSERVICE_SERVICES     	= "/navigator/jaxrs/plugin?repositoryId=%s&type=service&plugin=%s&action=GetConfigurationService&desktop=admin";
					
	//Retrieve Details  adminAction=getAutomationService&name=Sample&version=1.0.0
	private static String ICNPLUGINREST_AUTOMATIONSERVICE_DETAILS 			= "/navigator/jaxrs/plugin?repositoryId=%s&adminAction=getAutomationService&name=%s&version=%s&plugin=%s&action=AdminService&desktop=admin";
	
	//Update details
	private static String ICNPLUGINREST_AUTOMATIONSERVICE_DETAILS_UPDATE 	= "/navigator/jaxrs/plugin?repositoryId=%s&adminAction=automationEnv&name=%s&version=%s&env=%s&plugin=%s&action=AdminService&desktop=admin";
	
	//list groups
	private static String ICNPLUGINREST_FINDGROUPS = "/navigator/jaxrs/pluginRepository?repositoryType=%s&action=findGroups&desktop=admin";
	
	//get teams for app
	private static String ICNPLUGINREST_GETTEAMS = "/navigator/jaxrs/plugin?repositoryId=%s&adminAction=getTeams&name=%s&plugin=%s&action=AdminService&desktop=admin";
	
	//set teams for application
	private static String ICNPLUGINREST_APPLYAPPPERMISSIONS = "/navigator/jaxrs/plugin?repositoryId=%s&adminAction=teams&name=%s%s&plugin=%s&action=AdminService&desktop=admin";
	
	/**
	 * The name the AdminService knows the artifact by: an application's unique name, an
	 * automation service's name.
	 */
	public static String getAdminName(final Application application) {
		// changeApplicationState and deleteApplication send this value as the name parameter. The
		// permission methods always use getUniqueName instead, whatever kind of artifact the
		// Application is.
		return application.isApplication() ? application.getUniqueName() : application.getName();
	}

	/**
	 * Enables or disables one application or automation service with a GET to the bare plugin
	 * path, where the query comes from a parameter list. It returns a ChangeAppStateResult only
	 * for a 200 response with a JSON body. Every other response logs, prints and returns null, so
	 * callers must check for null before reading the result.
	 */
	public static ChangeAppStateResult changeApplicationState(final ICNLogin         icnLogin,
			                                                  final Application      application, 
			                                                  final boolean          enable) {
		final ILog            debug           = icnLogin.getDebug();
		final RetrievalConfig rConfig         = icnLogin.getRetrievalConfig();
		// The two level checks run once up front so that the long message strings in the later log
		// calls are only built when that level is enabled.
		final boolean         isFineLoggable  = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable= debug.isFinestLoggable(CLASSNAME);
		// Start time for the elapsed milliseconds written by the exit log in the finally block.
		final long            start           = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "changeApplicationState", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper changeAppStateRsp;		
		try {
			// Build the query parameters of the request...
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			// The repository id is read from the Application's own app config rather than from a
			// Connection argument, so the Application passed in must carry a non-null config.
			params.add(new BasicNameValuePair("repositoryId", application.getAppConfig().getId()));
			// true sends adminAction=enable and false sends adminAction=disable. The same endpoint
			// handles both directions.
			params.add(new BasicNameValuePair("adminAction", enable? "enable": "disable" ));
			params.add(new BasicNameValuePair("name", getAdminName(application)));
			// This method takes no Server, so the plugin name is a fixed literal here. The methods
			// that do take a Server use gwServer.getPluginId() instead.
			params.add(new BasicNameValuePair("plugin", "IbmbpmSolutionDiscoveryPlugin"));
			params.add(new BasicNameValuePair("action", "AdminService"));
			params.add(new BasicNameValuePair("desktop", "admin"));
			
			final String requestUrl = icnLogin.getICNBaseUrl() + ICNPLUGINREST_APPLICATIONORAUTOMATIONSERVICE;
			// The parameters go to executeRESTGetRequest as a list, separate from the URL. The
			// trailing text argument names the request and is the only thing that differs from the
			// delete call apart from adminAction.
			changeAppStateRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), params, AUTHTARGET.CP4BA, "Change App State");
			
			// Only status 200 counts as success. Any other code, including other 2xx codes, falls
			// to the else branch and ends in null.
			if (changeAppStateRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "changeApplicationState", "Change application state response:\n" + changeAppStateRsp.getPrettyFormatted());
				}				
				// A 200 response whose body is not JSON is still treated as a failure, because the
				// result types here are built only from a parsed JSON object or array.
				if (changeAppStateRsp.isJSON()) {
					return new ChangeAppStateResult(changeAppStateRsp.getAsJSONObject());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "changeApplicationState", "Unable to change application state - Response has unexpected mime type '" + changeAppStateRsp.getMimeType() + "', Response: " + changeAppStateRsp.getPrettyFormatted());
					}
					// The console message is printed whatever the log level, so a failure stays
					// visible even with debug logging off. The FINE log just above also carries
					// the same details.
					SysOut.println("    Unable to change application state - Response has unexpected mime type '" + changeAppStateRsp.getMimeType() + "', Response: " + changeAppStateRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "changeApplicationState", "Unable to change application state - response code '" + changeAppStateRsp.getResponseCode() + "', response phrase '" + changeAppStateRsp.getReasonPhrase() + "' Response: " + changeAppStateRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to change application state - response code '" + + changeAppStateRsp.getResponseCode() + "', response phrase '" + changeAppStateRsp.getReasonPhrase() + "' Response: " + changeAppStateRsp.getPrettyFormatted());
			}
		}
		finally {
			// Runs on every exit path, including the early return inside try and any runtime
			// exception from the request, so each entering log line is paired with an exiting one
			// that carries the elapsed time.
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "changeApplicationState", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		// Reached after either failure branch. A successful call returns earlier, from inside the
		// try.
		return null;
	}
	
	/**
	 * Deletes one application or automation service through the same parameter-list GET as
	 * changeApplicationState, with adminAction=delete. On failure it returns a DeleteAppResult
	 * carrying code "-1" and the response text instead of null, so callers can read the outcome
	 * without a null check unless an exception escapes.
	 */
	public static DeleteAppResult deleteApplication(final ICNLogin         icnLogin,
			                                        final Application      application) {
		final ILog            debug           = icnLogin.getDebug();
		final RetrievalConfig rConfig         = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable  = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable= debug.isFinestLoggable(CLASSNAME);
		final long            start           = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteApplication", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper deleteAppStateRsp;		
		try {
			// Build the query parameters of the request...
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			// As with the state change, the repository id comes from application.getAppConfig(),
			// so a missing config fails here before any request is sent.
			params.add(new BasicNameValuePair("repositoryId", application.getAppConfig().getId()));
			params.add(new BasicNameValuePair("adminAction", "delete" ));
			params.add(new BasicNameValuePair("name", getAdminName(application)));
			params.add(new BasicNameValuePair("plugin", "IbmbpmSolutionDiscoveryPlugin"));
			params.add(new BasicNameValuePair("action", "AdminService"));
			params.add(new BasicNameValuePair("desktop", "admin"));
			
			final String requestUrl = icnLogin.getICNBaseUrl() + ICNPLUGINREST_APPLICATIONORAUTOMATIONSERVICE;
			// The request description "Delete App" is the only way this call can be told apart in
			// the request helper's output from the state change call to the same URL.
			deleteAppStateRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), params, AUTHTARGET.CP4BA, "Delete App");
			
			// Only a 200 response with a JSON body leaves the method early with a real
			// DeleteAppResult. Every other case falls through to the error result below.
			if (deleteAppStateRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "deleteApplication", "Delete application response:\n" + deleteAppStateRsp.getPrettyFormatted());
				}				
				if (deleteAppStateRsp.isJSON()) {
					return new DeleteAppResult(deleteAppStateRsp.getAsJSONObject());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "deleteApplication", "Unable to delete application state - Response has unexpected mime type '" + deleteAppStateRsp.getMimeType() + "', Response: " + deleteAppStateRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to delete application state - Response has unexpected mime type '" + deleteAppStateRsp.getMimeType() + "', Response: " + deleteAppStateRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "deleteApplication", "Unable to delete application state - response code '" + deleteAppStateRsp.getResponseCode() + "', response phrase '" + deleteAppStateRsp.getReasonPhrase() + "' Response: " + deleteAppStateRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to delete application state - response code '" + + deleteAppStateRsp.getResponseCode() + "', response phrase '" + deleteAppStateRsp.getReasonPhrase() + "' Response: " + deleteAppStateRsp.getPrettyFormatted());
			}
			// Shared error result for the non-JSON and non-200 cases. For example, a 500 response
			// with body X yields DeleteAppResult("-1", "Error: " + pretty-formatted X).
			return new DeleteAppResult("-1", "Error: " + deleteAppStateRsp.getPrettyFormatted());
		}
		finally {
			// Unlike the other methods there is no return after the try, because both paths inside
			// the try already return.
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "deleteApplication", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
	}

	/**
	 * Retrieves the configured applications (type=application) or automation services (type=service)
	 * @param icnLogin
	 * @param gwServer
	 * @param appConfig
	 * @param applications true for applications, false for automation services
	 */
	public static Applications getAppConfigurationsServices(final ICNLogin            icnLogin, 
			                                                final Server              gwServer,
			                                                final Connection          appConfig,
			                                                final boolean             applications) {
		// Lists what one repository connection holds on one server: applications when the flag is
		// true and automation services when it is false. The repository id comes from the
		// Connection and the plugin id from the Server.
		final ILog            debug          = icnLogin.getDebug();
		final RetrievalConfig rConfig        = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable  = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable= debug.isFinestLoggable(CLASSNAME);
		final long            start           = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getAppConfigurationsServices", "> Entering - applications '" + applications + "', baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper appConfigServiceRsp;		
		try {
			// Picks the template by the boolean. Both templates have the same two placeholders, so
			// the format call below works for either.
			String url = applications? ICNPLUGINREST_GETCONFIGURATIONSERVICE_APPLICATIONS: ICNPLUGINREST_GETCONFIGURATIONSERVICE_SERVICES;
			// String.format fills repositoryId with appConfig.getId() and plugin with
			// gwServer.getPluginId(), as given and with no URL encoding. For example, id
			// "navDesktop" and plugin "P" give
			// ...repositoryId=navDesktop&type=application&plugin=P....
			final String requestUrl = icnLogin.getICNBaseUrl() + String.format(url, appConfig.getId(), gwServer.getPluginId());
			// The parameter list is null because the whole query is already in the formatted URL.
			appConfigServiceRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), null, AUTHTARGET.CP4BA, "Get App Configuration Service");
			if (appConfigServiceRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "getAppConfigurationsServices", "Get app configuration services details response:\n" + appConfigServiceRsp.getPrettyFormatted());
				}				
				if (appConfigServiceRsp.isJSON()) {
					// This endpoint's body is read as a JSON array, not an object. The array is
					// wrapped together with the same server, connection and flag that were passed
					// in.
					return new Applications(gwServer, appConfig, applications, appConfigServiceRsp.getAsJSONArray());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getAppConfigurationsServices", "Unable to get App Config Services details - Response has unexpected mime type '" + appConfigServiceRsp.getMimeType() + "', Response: " + appConfigServiceRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to get App Config Service Details - Response has unexpected mime type '" + appConfigServiceRsp.getMimeType() + "', Response: " + appConfigServiceRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getAppConfigurationsServices", "Unable to get App Config Services - response code '" + appConfigServiceRsp.getResponseCode() + "', response phrase '" + appConfigServiceRsp.getReasonPhrase() + "' Response: " + appConfigServiceRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to call App Config Services - response code '" + + appConfigServiceRsp.getResponseCode() + "', response phrase '" + appConfigServiceRsp.getReasonPhrase() + "' Response: " + appConfigServiceRsp.getPrettyFormatted());
			}
		}
		finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getAppConfigurationsServices", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		// Reached on any non-200 code or non-JSON body, so an empty or failed listing gives null
		// rather than an empty Applications.
		return null;
	}
	

	public static AppImportResult importApplicationOrAutomationService(final ICNLogin         icnLogin, 
			                                                           final Server           gwServer,
			                                                           final Connection       appconfig, 
			                                                           final boolean          isApplication,
			                                                           final String           fileName, 
			                                                           final byte[]           content) {
		// Uploads an application or automation service archive as a multipart POST to the bare
		// plugin path. It returns an AppImportResult for a 200 response with a JSON body, and null
		// otherwise.
		final ILog            debug          = icnLogin.getDebug();
		final RetrievalConfig rConfig        = icnLogin.getRetrievalConfig();
		// Text used in the request description and in every log and console message, so failures
		// name the kind of artifact being imported.
		final String          label          = isApplication? "application": "automation service";
		final boolean         isFineLoggable  = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable= debug.isFinestLoggable(CLASSNAME);
		final long            start           = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "importApplicationOrAutomationService", "> Entering - isApplication '" + isApplication + "', baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper importRsp;		
		try {
			// Create a multipart body...
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The builder collects the text fields and the file part below. The entity is only
			// built once all of them have been added.
			builder.setMode(HttpMultipartMode.EXTENDED);
			
			/*
			 * typically contains the following
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="plugin"
			 * IbmbpmSolutionDiscoveryPlugin
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="action"
			 * AdminService
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="id"
			 * navigator
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="application"
			 * navigator
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="desktop"
			 * admin
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="userid"
			 * <admin user name>
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="serverType"
			 * FNCM
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="adminAction"
			 * load
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="repositoryId"
			 * navDesktop
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE
			 * Content-Disposition: form-data; name="file"; filename="Sample_x.ear"
			 * Content-Type: application/octet-stream
			 * PK......
			 * ... binary data...
			 * ------WebKitFormBoundaryelACJEs2Ihp8lQaE--
			 */
			builder.addTextBody("plugin",       gwServer.getPluginId());
			builder.addTextBody("action",       "AdminService");
			builder.addTextBody("id",           "navigator");
			builder.addTextBody("application",  "navigator");
			builder.addTextBody("desktop", 	    "admin");
			// The userid field is the admin user name from the retrieval config, not a value read
			// from the login session.
			builder.addTextBody("userid", 	    rConfig.cp4baAdminUserName);
			// Unlike the sample form above, serverType and plugin come from the Server object, so
			// they follow whatever server the caller targets.
			builder.addTextBody("serverType",   gwServer.getType());
			// Selects the server action by kind: "load" for an application and
			// "loadAutomationServices" for an automation service.
			builder.addTextBody("adminAction",  isApplication? "load": "loadAutomationServices");
			// The repository id comes from the Connection argument here, not from an Application,
			// since the artifact does not exist yet.
			builder.addTextBody("repositoryId", appconfig.getId());
			// The archive bytes are sent as application/octet-stream under the given fileName, in
			// the part named "file".
			builder.addBinaryBody("file", content, ContentType.APPLICATION_OCTET_STREAM, fileName);
			
			// The finished entity carries its own multipart content type with the boundary. The
			// POST call takes no query parameters, because every field is in the body.
			HttpEntity httpEntity = builder.build();
			final String requestUrl = icnLogin.getICNBaseUrl() + ICNPLUGINREST_APPLICATIONORAUTOMATIONSERVICE;
			// The request description is "Import application" or "Import automation service",
			// depending on the label.
			importRsp = executeRESTPostRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), AUTHTARGET.CP4BA, "Import " + label, httpEntity);
			
			if (importRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "importApplicationOrAutomationService", "Import " + label +" response:\n" + importRsp.getPrettyFormatted());
				}				
				if (importRsp.isJSON()) {
					// The isApplication flag is passed along with the JSON object, so the result
					// is built knowing which kind was imported.
					return new AppImportResult(isApplication, importRsp.getAsJSONObject());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "importApplicationOrAutomationService", "Unable to import " + label +" - Response has unexpected mime type '" + importRsp.getMimeType() + "', Response: " + importRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to import " + label +" - Response has unexpected mime type '" + importRsp.getMimeType() + "', Response: " + importRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "importApplicationOrAutomationService", "Unable to import " + label + " - response code '" + importRsp.getResponseCode() + "', response phrase '" + importRsp.getReasonPhrase() + "' Response: " + importRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to import " + label + " - response code '" + + importRsp.getResponseCode() + "', response phrase '" + importRsp.getReasonPhrase() + "' Response: " + importRsp.getPrettyFormatted());
			}
			
		}
		finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "importApplicationOrAutomationService", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		return null;
	}

	/**
	 * Retrieves the details of an automation service
	 */
	public static AutomationServiceDetails getAutomationServicesDetails(final ICNLogin         icnLogin, 
			                                                            final Server           gwServer,
			                                                            final Connection       appconfig, 
			                                                            final Application      app) {
		// Fetches one automation service's details with a GET whose whole query is formatted into
		// the URL. It returns AutomationServiceDetails for a 200 response with a JSON body, and
		// null otherwise.
		final ILog            debug          = icnLogin.getDebug();
		final RetrievalConfig rConfig        = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable  = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable= debug.isFinestLoggable(CLASSNAME);
		final long            start           = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServicesDetails", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper automationServiceDetailsRsp;		
		try {
			// The values fill the template's placeholders in order: repositoryId from the
			// Connection, name and version from the Application, then the plugin id from the
			// Server. None of them are URL-encoded here.
			final String requestUrl = icnLogin.getICNBaseUrl() + String.format(ICNPLUGINREST_AUTOMATIONSERVICE_DETAILS, appconfig.getId(), app.getName(), app.getVersionName(), gwServer.getPluginId());
			// No parameter list is passed, since the formatted URL already holds the full query.
			automationServiceDetailsRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), null, AUTHTARGET.CP4BA, "Get Automation Service details");
			if (automationServiceDetailsRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "getAutomationServicesDetails", "Get automation service details response:\n" + automationServiceDetailsRsp.getPrettyFormatted());
				}				
				if (automationServiceDetailsRsp.isJSON()) {
					// The parsed JSON object is wrapped directly. The same details type is later
					// taken by updateAutomationServicesDetails.
					return new AutomationServiceDetails(automationServiceDetailsRsp.getAsJSONObject());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServicesDetails", "Unable to get automation service details - Response has unexpected mime type '" + automationServiceDetailsRsp.getMimeType() + "', Response: " + automationServiceDetailsRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to get automation service details - Response has unexpected mime type '" + automationServiceDetailsRsp.getMimeType() + "', Response: " + automationServiceDetailsRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServicesDetails", "Unable to get automation service details - response code '" + automationServiceDetailsRsp.getResponseCode() + "', response phrase '" + automationServiceDetailsRsp.getReasonPhrase() + "' Response: " + automationServiceDetailsRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to get automation service details - response code '" + + automationServiceDetailsRsp.getResponseCode() + "', response phrase '" + automationServiceDetailsRsp.getReasonPhrase() + "' Response: " + automationServiceDetailsRsp.getPrettyFormatted());
			}
		}
		finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getAutomationServicesDetails", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		return null;
	}

	/**
	 * update automation services details
	 */
	public static AutomationServiceDetailsUpdateResponse updateAutomationServicesDetails(final ICNLogin          icnLogin, 
			                                                                             final Server            gwServer,
			                                                                             final Connection        appConnection, 
			                                                                             final Application       app,
			                                                                             final AutomationServiceDetails details) {
		// Sends an automation service's endpoint settings back to the server, as a GET whose env
		// query value is taken from the details object. It returns the parsed update response on a
		// 200 response with a JSON body, and null otherwise.
		final ILog            debug            = icnLogin.getDebug();
		final RetrievalConfig rConfig          = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable   = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long            start            = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "updateAutomationServicesDetails", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper automationServiceDetailsUpdateRsp;		
		try {
			// Of the five values formatted into the template, only env is URL-encoded. It is the
			// toString of details.getDefinedEndpointForUpdate(), so any reserved characters in it
			// are escaped before they go into the query. The id, name, version and plugin values
			// go in as given.
			String url = icnLogin.getICNBaseUrl() + String.format(ICNPLUGINREST_AUTOMATIONSERVICE_DETAILS_UPDATE, appConnection.getId(), app.getName(), app.getVersionName(), 
					                                        URLEncoder.encode(details.getDefinedEndpointForUpdate().toString(), "UTF8"),
					                                        gwServer.getPluginId());
			
			// The update is carried entirely in the query string of a GET. No body or separate
			// parameter list is sent.
			automationServiceDetailsUpdateRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), url, getSecurityTokenHeader(icnLogin), null, AUTHTARGET.CP4BA, "Update Automation Service details");
			if (automationServiceDetailsUpdateRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "updateAutomationServicesDetails", "Update automation service details response:\n" + automationServiceDetailsUpdateRsp.getPrettyFormatted());
				}				
				if (automationServiceDetailsUpdateRsp.isJSON()) {
					// The response is wrapped in its own type, separate from
					// AutomationServiceDetails, because it answers the update rather than the
					// read.
					return new AutomationServiceDetailsUpdateResponse(automationServiceDetailsUpdateRsp.getAsJSONObject());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "updateAutomationServicesDetails", "Unable to update automation service details - Response has unexpected mime type '" + automationServiceDetailsUpdateRsp.getMimeType() + "', Response: " + automationServiceDetailsUpdateRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to update automation service details - Response has unexpected mime type '" + automationServiceDetailsUpdateRsp.getMimeType() + "', Response: " + automationServiceDetailsUpdateRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "updateAutomationServicesDetails", "Unable to update automation service details - response code '" + automationServiceDetailsUpdateRsp.getResponseCode() + "', response phrase '" + automationServiceDetailsUpdateRsp.getReasonPhrase() + "' Response: " + automationServiceDetailsUpdateRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to update automation service details - response code '" + + automationServiceDetailsUpdateRsp.getResponseCode() + "', response phrase '" + automationServiceDetailsUpdateRsp.getReasonPhrase() + "' Response: " + automationServiceDetailsUpdateRsp.getPrettyFormatted());
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails the method returns null at once. The finally block below still
			// writes the exit log.
			return null;
		}
		finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "updateAutomationServicesDetails", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		return null;
	}
	
	// ===================================================== Permissions ==============================
	public static Permissions getPermissionsForApp(final ICNLogin          icnLogin, 
                                                   final Server            gwServer,
                                                   final Connection        appconfig, 
                                                   final Application       application) {
		// Reads the teams assigned to one application through the getTeams admin action. It
		// returns a Permissions built from the JSON object with the flag set to false, or null on
		// any failure or encoding error.
		final ILog            debug            = icnLogin.getDebug();
		final RetrievalConfig rConfig          = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable   = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long            start            = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getPermissionsForApp", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper permissionsRsp;		
		try {
			// The application's unique name is URL-encoded before formatting, while the repository
			// and plugin ids are inserted as given. For example, the unique name "My App" becomes
			// name=My+App.
			final String requestUrl = icnLogin.getICNBaseUrl() + String.format(ICNPLUGINREST_GETTEAMS, appconfig.getId(), URLEncoder.encode(application.getUniqueName(), "UTF8"), gwServer.getPluginId());
			permissionsRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), null, AUTHTARGET.CP4BA, "Get Permissions for App");
			if (permissionsRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "getPermissionsForApp", "Get permissions for app response:\n" + permissionsRsp.getPrettyFormatted());
				}				
				if (permissionsRsp.isJSON()) {
					// Permissions is built with false here and with true in getGroupsForApps.
					// These are the only two places in this file that build one.
					return new Permissions(permissionsRsp.getAsJSONObject(), false);	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getPermissionsForApp", "Unable to get permissions for app - Response has unexpected mime type '" + permissionsRsp.getMimeType() + "', Response: " + permissionsRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to get permissions for app  - Response has unexpected mime type '" + permissionsRsp.getMimeType() + "', Response: " + permissionsRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getPermissionsForApp", "Unable to get permissions for app - response code '" + permissionsRsp.getResponseCode() + "', response phrase '" + permissionsRsp.getReasonPhrase() + "' Response: " + permissionsRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to get permissions for app - response code '" + + permissionsRsp.getResponseCode() + "', response phrase '" + permissionsRsp.getReasonPhrase() + "' Response: " + permissionsRsp.getPrettyFormatted());
			}
		} catch (UnsupportedEncodingException e) {
			if (isFineLoggable) {
				// The catch and finally log entries for this method are tagged "getTeamsForApp"
				// rather than getPermissionsForApp, so that is the name to search for in the logs.
				debug.log(LogLevel.FINE, CLASSNAME, "getTeamsForApp", "Unable to get permissions for app - " + e + "\n" + Util.getStacktrace(e));
			}
			SysOut.println("    Unable to get permissions for app - " + e + "\n" + Util.getStacktrace(e));
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getTeamsForApp", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		// Reached after a non-200 code or a non-JSON body. The encoding failure path has already
		// returned null inside the catch.
		return null;
	}
	
	public static Permissions getGroupsForApps(final ICNLogin          icnLogin, 
			                                                   final Server            gwServer,
			                                                   final Connection        appconfig, 
			                                                   final String            searchString) {
		// Searches for groups by posting a URL-encoded form to the pluginRepository findGroups
		// endpoint. It returns a Permissions built with the flag set to true, or null on failure.
		final ILog            debug            = icnLogin.getDebug();
		final RetrievalConfig rConfig          = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable   = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long            start            = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "getGroupsForApps", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper appsGroupsRsp;		
		try {
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			// The repository id sent here is the Connection id with "_CIWEBADMIN" appended, not
			// the plain id the other methods use.
			params.add(new BasicNameValuePair("repositoryId", appconfig.getId() + "_CIWEBADMIN"));
			params.add(new BasicNameValuePair("queryAcrossDomains", "false" ));
			// searchString is run through URLEncoder before it goes into the form list. A null
			// searchString makes URLEncoder.encode throw a NullPointerException, which is not
			// caught here and only passes through the finally block.
			params.add(new BasicNameValuePair("searchString", URLEncoder.encode(searchString, "UTF8")));
			params.add(new BasicNameValuePair("searchType", "2"));
			params.add(new BasicNameValuePair("sortType", "1"));
			params.add(new BasicNameValuePair("maxResult", "201"));
			params.add(new BasicNameValuePair("desktop", "admin"));
			
			// The parameter list becomes an application/x-www-form-urlencoded body. Unlike the GET
			// methods, none of these values appear in the URL.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params);
			// The only placeholder in the findGroups template is repositoryType, filled with the
			// Server's type. The desktop value is sent in both the URL and the form body.
			final String requestUrl = icnLogin.getICNBaseUrl() + String.format(ICNPLUGINREST_FINDGROUPS, gwServer.getType());
			appsGroupsRsp = executeRESTPostRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), AUTHTARGET.CP4BA, "Get Groups for Applications", httpEntity);
			if (appsGroupsRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "getGroupsForApps", "Get groups for apps response:\n" + appsGroupsRsp.getPrettyFormatted());
				}				
				if (appsGroupsRsp.isJSON()) {
					// The true flag marks this Permissions as built from the group search response
					// rather than from the getTeams response.
					return new Permissions(appsGroupsRsp.getAsJSONObject(), true);	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "getGroupsForApps", "Unable to get groups for apps details - Response has unexpected mime type '" + appsGroupsRsp.getMimeType() + "', Response: " + appsGroupsRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to get groups for apps - Response has unexpected mime type '" + appsGroupsRsp.getMimeType() + "', Response: " + appsGroupsRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "getGroupsForApps", "Unable to get groups for apps - response code '" + appsGroupsRsp.getResponseCode() + "', response phrase '" + appsGroupsRsp.getReasonPhrase() + "' Response: " + appsGroupsRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to get groups for apps - response code '" + + appsGroupsRsp.getResponseCode() + "', response phrase '" + appsGroupsRsp.getReasonPhrase() + "' Response: " + appsGroupsRsp.getPrettyFormatted());
			}
		} catch (UnsupportedEncodingException e) {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getGroupsForApps", "Unable to get groups for apps - " + e + "\n" + Util.getStacktrace(e));
			}
			SysOut.println("    Unable to get groups for apps - " + e + "\n" + Util.getStacktrace(e));
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "getGroupsForApps", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		return null;
	}
	
	public static SetAppPermissionsResult setAppPermissions(final ICNLogin          icnLogin, 
            final Server            gwServer,
            final Connection        appconfig, 
            final Application       application,
            final Permissions permissions) {
		// Replaces the teams of one application by sending every permission id as a repeated teams
		// query parameter on a GET. It returns a SetAppPermissionsResult for a 200 response with a
		// JSON body, and null otherwise.
		final ILog            debug            = icnLogin.getDebug();
		final RetrievalConfig rConfig          = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable   = debug.isFineLoggable(CLASSNAME);
		final boolean         isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long            start            = System.currentTimeMillis();

		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "setAppPermissions", "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'");
		}

		HTTPResponseWrapper permissionsUpdateRsp;		
		try {
			// Holds the repeated teams parameters. It starts empty so that an empty permission
			// list produces no teams parameter at all.
			StringBuilder teams = new StringBuilder("");

			for (Permission p : permissions.getPermissions() ) {
				// Each id is URL-encoded and prefixed with "&teams=". For example, ids "g1" and "g
				// 2" give "&teams=g1&teams=g+2". A null permission list or id would throw here,
				// before any request is sent.
				teams.append("&teams=").append(URLEncoder.encode(p.getId(), "UTF8"));
			}
			// The template has name=%s%s, so the teams string is appended directly after the
			// encoded unique name. For example, "My App" with the teams above yields
			// name=My+App&teams=g1&teams=g+2, followed by the plugin id.
			final String requestUrl = icnLogin.getICNBaseUrl() + String.format(ICNPLUGINREST_APPLYAPPPERMISSIONS, appconfig.getId(), URLEncoder.encode(application.getUniqueName(), "UTF8"), teams.toString(), gwServer.getPluginId());
			// The parameter list is null because the repeated teams values are already spliced
			// into the URL.
			permissionsUpdateRsp = executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), null, AUTHTARGET.CP4BA, "Set Permissions for App");
			if (permissionsUpdateRsp.getResponseCode() == 200) {
				if (isFinestLoggable) {
					debug.log(LogLevel.FINEST, CLASSNAME, "setAppPermissions", "Set permissions for app response:\n" + permissionsUpdateRsp.getPrettyFormatted());
				}				
				if (permissionsUpdateRsp.isJSON()) {
					// Only a 200 response with a JSON body produces a result. The caller should
					// treat null as the permissions not having been applied.
					return new SetAppPermissionsResult(permissionsUpdateRsp.getAsJSONObject());	
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "setAppPermissions", "Unable to set permissions for app - Response has unexpected mime type '" + permissionsUpdateRsp.getMimeType() + "', Response: " + permissionsUpdateRsp.getPrettyFormatted());
					}
					SysOut.println("    Unable to set permissions for app  - Response has unexpected mime type '" + permissionsUpdateRsp.getMimeType() + "', Response: " + permissionsUpdateRsp.getPrettyFormatted());
				}
			}
			else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "setAppPermissions", "Unable to set permissions for app - response code '" + permissionsUpdateRsp.getResponseCode() + "', response phrase '" + permissionsUpdateRsp.getReasonPhrase() + "' Response: " + permissionsUpdateRsp.getPrettyFormatted());
				}
				SysOut.println("    Unable to set permissions for app - response code '" + + permissionsUpdateRsp.getResponseCode() + "', response phrase '" + permissionsUpdateRsp.getReasonPhrase() + "' Response: " + permissionsUpdateRsp.getPrettyFormatted());
			}
		} catch (UnsupportedEncodingException e) {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "setAppPermissions", "Unable to set permissions for app - " + e + "\n" + Util.getStacktrace(e));
			}
			// An encoding failure prints its stack trace to the console and returns null. The
			// finally block still logs the exit with the elapsed time.
			SysOut.println("    Unable to set permissions for app - " + e + "\n" + Util.getStacktrace(e));
			return null;
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "setAppPermissions", System.currentTimeMillis()-start, "< Exiting" );
			}			
		}
		return null;
	}		
}
