package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractStatefulCPLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopAdminData;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportCheckResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.SaveDesktopResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.DeletePluginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.LoadPluginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.Plugin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.Plugins;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.SavePluginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.DeleteViewerMapResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.SaveViewerMapResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMap;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMappings;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMaps;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.Viewers;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers around the admin REST calls of the navigator: the login of the CP4BA admin to a
 * desktop, and the desktops, repositories, plug-ins, viewer maps and admin settings. Every call
 * after the login reuses the cookie store and the security token header of the given login. Each
 * call returns a result object that holds either the reply JSON or an error text, and none of
 * them throws.
 */
public class ICNManagerUtil extends AbstractStatefulCPLogin {

	public static final String CLASSNAME = ICNManagerUtil.class.getName();

	/**
	 * The logon call is relative to the ICN base URL; %s is the URL-encoded desktop name. Before the
	 * session exists the call is answered with the platform's login page, after the login with the
	 * desktop JSON that holds the security token.
	 */
	private static String ICNREST_LOGON                = "/navigator/jaxrs/logon?desktop=%s"; //$NON-NLS-1$
	/**
	 * All admin configuration objects are read and written through this one call. The query
	 * parameters action, configuration, id and desktop are added per call.
	 */
	private static String ICNADMINREST_CONFIGURATION   = "/navigator/jaxrs/admin/configuration"; //$NON-NLS-1$
	private static String ICNREST_DESKTOP              = "/navigator/jaxrs/desktop"; //$NON-NLS-1$
	private static String ICNADMINREST_SERVERS         = "/navigator/jaxrs/admin/getRepositoryTypes"; //$NON-NLS-1$
	private static String ICNADMINREST_IMPORTCHECK     = "/navigator/jaxrs/admin/importDesktopCheck"; //$NON-NLS-1$
	private static String ICNADMINREST_IMPORT          = "/navigator/jaxrs/admin/importDesktop"; //$NON-NLS-1$
	private static String ICNADMINREST_LOADPLUGIN      = "/navigator/jaxrs/admin/loadPlugin"; //$NON-NLS-1$

	/**
	 * Markers of the JavaScript redirect page that the navigator sends before 21.0.3 instead of
	 * the login page; loadPageForURL2102 follows it by hand.
	 */
	private static String REDIRECTPAGETITLE            = "<title>Redirect</title>"; //$NON-NLS-1$
	private static String SETCOOKIEJS                  = "document.cookie = \""; //$NON-NLS-1$
	private static String SETCOOKIEWITHNAMEJS          = "document.cookie = \"WASReqURL"; //$NON-NLS-1$
	private static String REDIRECTURLJS                = "window.location.replace(\""; //$NON-NLS-1$

	// ===================================================== Login ==================================

	/**
	 * Logs the CP4BA admin of the retrieval configuration in to the admin desktop.
	 */
	public static ICNLogin loginCP4BAAdminToICN(final ILog debug, final RetrievalConfig rConfig, final String icnBaseUrl) {
		return loginCP4BAAdminToICN(debug, rConfig, icnBaseUrl, ICNLogin.ADMINDESKTOPNAME);
	}

	/**
	 * Logs the admin user of the retrieval configuration in to the given desktop. The platform's
	 * form login is run by the login flow of the platform's version, and the login counts only when
	 * the answer is JSON with a security token. A failed login is returned as a login whose
	 * isFailure() is true; nothing is thrown.
	 */
	public static ICNLogin loginCP4BAAdminToICN(final ILog debug, final RetrievalConfig rConfig, final String icnBaseUrl, final String desktopName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long    entryTs        = System.currentTimeMillis();

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "loginCP4BAAdminToICN", "> Entering - baseUrl '" + icnBaseUrl + "', desktop '" + desktopName + "'"); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			// URLEncoder.encode with a charset name throws a checked exception, which the catch
			// below turns into a failed login.
			final String logonUrl = icnBaseUrl + String.format(ICNREST_LOGON, URLEncoder.encode(desktopName, "UTF-8")); //$NON-NLS-1$
			final String iamFormBasedLoginUrl = rConfig.iamIdentityUrl + IAM_SECURITY_POST;

			// Version 21.0.3 and newer use the newer login flow. Older versions also need the
			// assets URL and the redirect page markers.
			final HTTPResponseWrapper logonRsp = rConfig.cp4baVersion.isCP4BA2103OrNewer() ?
					loadPageForURL2103OrNewer(debug, rConfig.disableSSLCheck, iamFormBasedLoginUrl, logonUrl,
							rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, "ICN Logon", "ICN desktop '" + desktopName + "'") : //$NON-NLS-1$ //$NON-NLS-2$
					loadPageForURL2102(debug, rConfig.disableSSLCheck, iamFormBasedLoginUrl, rConfig.iamIdentityUrl + IAM_APPENDASSETS, logonUrl,
							rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, REDIRECTPAGETITLE, SETCOOKIEJS, SETCOOKIEWITHNAMEJS, REDIRECTURLJS, "ICN Logon"); //$NON-NLS-1$

			// The navigator may put its JSON prefix in front of the desktop JSON, which the login
			// flows do not strip.
			final String body = logonRsp.getAsString();
			// A non-JSON reply, such as the login page after a rejected login, becomes an empty
			// object, so the token check below fails instead of throwing. The body is trimmed
			// before the prefix is cut, because the prefix length is counted from the first
			// character.
			final JSONObject json = HTTPResponseWrapper.isICNJSONResponse(logonRsp.getMimeType(), body) ? new JSONObject(body.trim().substring(HTTPResponseWrapper.ICN_JSON_PREFIX.length()))
					: logonRsp.isJSON() ? logonRsp.getAsJSONObject() : new JSONObject();
			// The security token is what every later call sends, so a reply without it is no login.
			final boolean success = logonRsp.getResponseCode() == 200 && json.has("security_token"); //$NON-NLS-1$
			// A failed login is printed to the console and logged, but never thrown.
			if (!success) {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "loginCP4BAAdminToICN", "Unable to login to ICN desktop '" + desktopName + "' - response code '" + logonRsp.getResponseCode() + "' Response: " + logonRsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$
				SysOut.println("    Unable to login to ICN desktop '" + desktopName + "' - response code '" + logonRsp.getResponseCode() + "' Response: " + logonRsp.getPrettyFormatted()); //$NON-NLS-1$
			}
			// The login is returned even when success is false, so callers have to test
			// isFailure(). The cookie store of the logon reply carries the session for every later
			// call.
			return new ICNLogin(debug, rConfig, icnBaseUrl, logonRsp.getCookieStore(), success, desktopName, json);

		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "loginCP4BAAdminToICN", "Unable to login to ICN desktop '" + desktopName + "' - Error: '" + e + "'\n'" + Util.getStacktrace(e)); //$NON-NLS-1$ //$NON-NLS-2$
			SysOut.println("    Unable to login to ICN desktop '" + desktopName + "' - Error: '" + e + "'"); //$NON-NLS-1$
			// After an exception the login has no cookie store and an empty desktop JSON.
			return new ICNLogin(debug, rConfig, icnBaseUrl, null, false, desktopName, new JSONObject());
		} finally {
			// This runs on every path, so the exit time is also logged after a failed login.
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "loginCP4BAAdminToICN", System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	// ===================================================== Admin settings =========================

	public static AdminSettings getAdminSettings(final ICNLogin icnLogin) {
		// The result exists before the try, so a failure still returns it, holding the error text.
		AdminSettings result = new AdminSettings();
		try {
			result.setAdminSettings(executeICNGet(CLASSNAME, icnLogin, "getAdminSettings", "Get Admin Settings", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "get", "SettingsConfig", "navigator"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("get admin settings", e)); //$NON-NLS-1$
		}
		return result;
	}

	public static UpdateAdminSettingsResult updateAdminSettings(final ICNLogin icnLogin, final AdminSettings settings) {
		UpdateAdminSettingsResult result = new UpdateAdminSettingsResult();
		try {
			// The settings travel as the "json_post" form field, with the query parameters
			// repeated in the body.
			result.setUpdateResult(executeICNPost(CLASSNAME, icnLogin, "updateAdminSettings", "Update Admin Settings", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getJSONPostEntity(getConfigurationParams(icnLogin, "update", "SettingsConfig", "navigator"), settings.getJSONForUpdate()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("update admin settings", e)); //$NON-NLS-1$
		}
		return result;
	}

	// ===================================================== Servers and repositories ===============

	/**
	 * Lists the repository types of the navigator, among them the "Solution" server whose plug-in
	 * serves applications and automation services.
	 */
	public static Servers getServers(final ICNLogin icnLogin) {
		Servers result = new Servers();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getServers", "Get Servers", ICNADMINREST_SERVERS, getDesktopParams(icnLogin))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get servers", e)); //$NON-NLS-1$
		}
		return result;
	}

	public static Connections getConnections(final ICNLogin icnLogin) {
		Connections result = new Connections();
		try {
			// A null id leaves out "id", so the whole list is read.
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getConnections", "Get Connections", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "list", "RepositoryConfig", null))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get connections", e)); //$NON-NLS-1$
		}
		return result;
	}

	// ===================================================== Desktops ===============================

	public static Desktops getDesktops(final ICNLogin icnLogin) {
		Desktops result = new Desktops();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getDesktops", "Get Desktops", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "list", "DesktopConfig", null))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get desktops", e)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Loads the desktop itself, as a user of it sees it, which gives its servers and the object
	 * store of its default repository.
	 */
	public static Desktop getDesktopDetails(final ICNLogin icnLogin, final Desktop desktop) {
		Desktop result = new Desktop();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// These parameters are built by hand, so "desktop" names the desktop to load and not
			// the desktop of the login.
			params.add(new BasicNameValuePair("desktop", desktop.getId())); //$NON-NLS-1$
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getDesktopDetails", "Get Desktop Details", ICNREST_DESKTOP, params)); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get details of desktop '" + desktop.getId() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Reads the admin data of a desktop to edit and save it under its own id.
	 */
	public static DesktopAdminData getDesktopForEditData(final ICNLogin icnLogin, final Desktop desktop) {
		return getDesktopAdminData(icnLogin, desktop, false);
	}

	/**
	 * Reads the admin data of a desktop as the base of a new desktop; the copy is saved under the id
	 * set on it.
	 */
	public static DesktopAdminData getDesktopDataForCopyDesktop(final ICNLogin icnLogin, final Desktop desktop) {
		return getDesktopAdminData(icnLogin, desktop, true);
	}

	private static DesktopAdminData getDesktopAdminData(final ICNLogin icnLogin, final Desktop desktop, final boolean isForCopy) {
		// The flag is kept on the data because it decides between "add" and "update" in
		// saveDesktop.
		DesktopAdminData result = new DesktopAdminData(isForCopy);
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getDesktopAdminData", "Get Desktop Admin Data", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "get", "DesktopConfig", desktop.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get admin data of desktop '" + desktop.getId() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * A copied desktop is added under its new id, an edited one is updated under its id.
	 */
	public static SaveDesktopResult saveDesktop(final ICNLogin icnLogin, final DesktopAdminData desktop) {
		SaveDesktopResult result = new SaveDesktopResult();
		try {
			// For a copy, the id set on the data becomes the id of the new desktop. For an edit,
			// it must be the id of an existing desktop.
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "saveDesktop", "Save Desktop", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getJSONPostEntity(getConfigurationParams(icnLogin, desktop.isForCopy() ? "add" : "update", "DesktopConfig", desktop.getId()), desktop.getJSONForPost()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("save desktop '" + desktop.getId() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	public static DesktopDeletionResult deleteDesktop(final ICNLogin icnLogin, final Desktop desktop) {
		DesktopDeletionResult result = new DesktopDeletionResult();
		try {
			// The delete is sent as a GET with action=delete, like the configuration reads.
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "deleteDesktop", "Delete Desktop", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "delete", "DesktopConfig", desktop.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("delete desktop '" + desktop.getId() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Uploads an exported desktop file and returns the check of what an import would apply and
	 * skip. A failed check is returned as a check result that holds only an "errors" entry, which
	 * importDesktop then hands back as the failed import.
	 */
	public static DesktopImportCheckResult checkImportDesktop(final ICNLogin icnLogin, final String fileName, final byte[] content) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The "desktop" field is the desktop of the login, not the desktop inside the uploaded
			// file.
			builder.addTextBody("desktop", icnLogin.getDesktopName()); //$NON-NLS-1$
			builder.addBinaryBody("file", content, ContentType.APPLICATION_OCTET_STREAM, fileName); //$NON-NLS-1$
			// The result keeps the file name because importDesktop sends only that name; the file
			// content is uploaded only here.
			return new DesktopImportCheckResult(fileName, executeICNPost(CLASSNAME, icnLogin, "checkImportDesktop", "Check Import Desktop", ICNADMINREST_IMPORTCHECK, builder.build())); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return new DesktopImportCheckResult(fileName, getErrorJSON(getErrorText("check import of desktop file '" + fileName + "'", e))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Imports the checked desktop file with the categories of the check.
	 */
	public static DesktopImportResult importDesktop(final ICNLogin icnLogin, final DesktopImportCheckResult checkResult) {
		// A check that holds "errors", whether sent by the navigator or built by getErrorJSON, is
		// handed back as the import result and no import request is sent.
		if (checkResult.getCheckResult().has("errors")) { //$NON-NLS-1$
			return new DesktopImportResult(checkResult.getCheckResult());
		}
		try {
			List<NameValuePair> params = getDesktopParams(icnLogin);
			params.add(new BasicNameValuePair("fileName", checkResult.getFileName())); //$NON-NLS-1$
			// The categories to apply are sent back as they came from the check, as a JSON string.
			params.add(new BasicNameValuePair("importDesktop", checkResult.getImportDesktopJSON().toString())); //$NON-NLS-1$
			return new DesktopImportResult(executeICNPost(CLASSNAME, icnLogin, "importDesktop", "Import Desktop", ICNADMINREST_IMPORT, //$NON-NLS-1$ //$NON-NLS-2$
					new UrlEncodedFormEntity(params, StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return new DesktopImportResult(getErrorJSON(getErrorText("import desktop file '" + checkResult.getFileName() + "'", e))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	// ===================================================== Plug-ins ===============================

	public static Plugins getPlugins(final ICNLogin icnLogin) {
		Plugins result = new Plugins();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getPlugins", "Get Plugins", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "list", "PluginConfig", null))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get plugins", e)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Has the navigator load the plug-in jar at the given path of the navigator server. The reply
	 * describes the plug-in and is the input of savePlugin.
	 */
	public static LoadPluginResult loadPlugin(final ICNLogin icnLogin, final String jarFilePath) {
		LoadPluginResult result = new LoadPluginResult();
		try {
			// The path is a path on the navigator server; no jar is uploaded.
			List<NameValuePair> params = getDesktopParams(icnLogin);
			params.add(new BasicNameValuePair("fileName", jarFilePath)); //$NON-NLS-1$
			JSONObject json = executeICNGet(CLASSNAME, icnLogin, "loadPlugin", "Load Plugin", ICNADMINREST_LOADPLUGIN, params); //$NON-NLS-1$ //$NON-NLS-2$
			// The navigator can report a failed load inside a 200 JSON reply, which
			// executeICNRequest accepts, so the "errors" entry is checked here.
			if (json.has("errors")) { //$NON-NLS-1$
				result.setError("Unable to load plugin '" + jarFilePath + "' - " + json.toString(1)); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result.setJSON(jarFilePath, json);
			}
		} catch (Exception e) {
			result.setError(getErrorText("load plugin '" + jarFilePath + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Adds the loaded plug-in with the given ordering and configuration.
	 */
	public static SavePluginResult savePlugin(final ICNLogin icnLogin, final LoadPluginResult loadedPlugin, final int ordering, final Map<String, Object> configuration) {
		SavePluginResult result = new SavePluginResult();
		try {
			// The plug-in is added under the id from the load reply.
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "savePlugin", "Save Plugin", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getJSONPostEntity(getConfigurationParams(icnLogin, "add", "PluginConfig", loadedPlugin.getId()), loadedPlugin.getJSONForPost(ordering, configuration)))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("save plugin '" + loadedPlugin.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	public static DeletePluginResult deleatePlugin(final ICNLogin icnLogin, final Plugin plugin) {
		DeletePluginResult result = new DeletePluginResult();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "deleatePlugin", "Delete Plugin", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "delete", "PluginConfig", plugin.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("delete plugin '" + plugin.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	// ===================================================== Viewer maps ============================

	public static ViewerMaps getViewerMaps(final ICNLogin icnLogin) {
		ViewerMaps result = new ViewerMaps();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getViewerMaps", "Get Viewer Maps", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "list", "ViewerConfig", null))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get viewer maps", e)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Reads the viewer content types, the viewer mappings and the viewer definitions of the
	 * navigator.
	 */
	public static Viewers getViewers(final ICNLogin icnLogin) {
		Viewers result = new Viewers();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getViewers", "Get Viewers", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "get", "ViewerDefinitionConfig", "navigator"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("get viewers", e)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Reads the mappings of the given viewer map, the base of a new viewer map saved by
	 * saveViewerMap.
	 */
	public static ViewerMappings copyViewerMap(final ICNLogin icnLogin, final ViewerMap viewerMap) {
		ViewerMappings result = new ViewerMappings();
		try {
			List<NameValuePair> params = getConfigurationParams(icnLogin, "list", "ViewerMappingConfig", null); //$NON-NLS-1$ //$NON-NLS-2$
			// The list is limited to the mappings of this viewer map.
			params.add(new BasicNameValuePair("viewer", viewerMap.getId())); //$NON-NLS-1$
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "copyViewerMap", "Copy Viewer Map", ICNADMINREST_CONFIGURATION, params)); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("copy viewer map '" + viewerMap.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Adds a viewer map with the given name, id and description and a copy of the given mappings;
	 * the actions to run are built by ViewerMappings.getJSONForCreate.
	 */
	public static SaveViewerMapResult saveViewerMap(final ICNLogin icnLogin, final String name, final String id, final String description, final ViewerMappings viewerMappings) {
		SaveViewerMapResult result = new SaveViewerMapResult();
		try {
			// The "multiple" action runs the several actions built by getJSONForCreate in one
			// request.
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "saveViewerMap", "Save Viewer Map", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getJSONPostEntity(getConfigurationParams(icnLogin, "multiple", "ViewerConfig", id), viewerMappings.getJSONForCreate(name, id, description)))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("save viewer map '" + name + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	public static DeleteViewerMapResult deleateViewerMap(final ICNLogin icnLogin, final ViewerMap viewerMap) {
		DeleteViewerMapResult result = new DeleteViewerMapResult();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "deleateViewerMap", "Delete Viewer Map", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "delete", "ViewerConfig", viewerMap.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("delete viewer map '" + viewerMap.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	// ===================================================== Request helpers ========================

	/**
	 * Query parameters of the admin configuration call. The id is left out when null.
	 */
	static List<NameValuePair> getConfigurationParams(final ICNLogin icnLogin, final String action, final String configuration, final String id) {
		// Parameter order is action, configuration, the optional id, then the login's desktop.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action)); //$NON-NLS-1$
		params.add(new BasicNameValuePair("configuration", configuration)); //$NON-NLS-1$
		if (id != null) {
			params.add(new BasicNameValuePair("id", id)); //$NON-NLS-1$
		}
		params.addAll(getDesktopParams(icnLogin));
		return params;
	}

	/**
	 * The desktop of the login, which every call names.
	 */
	static List<NameValuePair> getDesktopParams(final ICNLogin icnLogin) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("desktop", icnLogin.getDesktopName())); //$NON-NLS-1$
		return params;
	}

	/**
	 * A form body of the given parameters plus the JSON to store as "json_post".
	 */
	static HttpEntity getJSONPostEntity(final List<NameValuePair> params, final String json) {
		// The list is copied so that adding "json_post" does not change the caller's list.
		List<NameValuePair> form = new ArrayList<NameValuePair>(params);
		form.add(new BasicNameValuePair("json_post", json)); //$NON-NLS-1$
		return new UrlEncodedFormEntity(form, StandardCharsets.UTF_8);
	}

	/**
	 * Sends a GET with the given query parameters to the ICN base URL of the login plus path.
	 */
	static JSONObject executeICNGet(final String className, final ICNLogin icnLogin, final String methodName, final String label,
			                        final String path, final List<NameValuePair> params) {
		// The null entity is what selects GET in executeICNRequest.
		return executeICNRequest(className, icnLogin, methodName, label, path, params, null);
	}

	/**
	 * Sends a POST with the given body to the ICN base URL of the login plus path.
	 */
	static JSONObject executeICNPost(final String className, final ICNLogin icnLogin, final String methodName, final String label,
			                         final String path, final HttpEntity entity) {
		// A null entity here would make executeICNRequest send a GET.
		return executeICNRequest(className, icnLogin, methodName, label, path, null, entity);
	}

	/**
	 * Only HTTP 200 with a JSON body counts as an answer, and its JSON is returned. Any other reply
	 * throws an IllegalStateException whose message holds the code, the reason phrase and the
	 * reply. Errors reported inside the JSON are left to the result classes.
	 */
	private static JSONObject executeICNRequest(final String className, final ICNLogin icnLogin, final String methodName, final String label,
			                                    final String path, final List<NameValuePair> params, final HttpEntity entity) {
		final ILog            debug            = icnLogin.getDebug();
		final RetrievalConfig rConfig          = icnLogin.getRetrievalConfig();
		final boolean         isFineLoggable   = debug.isFineLoggable(className);
		final boolean         isFinestLoggable = debug.isFinestLoggable(className);
		final long            entryTs          = System.currentTimeMillis();
		final String          requestUrl       = icnLogin.getICNBaseUrl() + path;

		if (isFineLoggable) debug.log(LogLevel.FINE, className, methodName, "> Entering - baseUrl '" + icnLogin.getICNBaseUrl() + "'"); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			// Each request sends the login's cookies and its security token header, and both are
			// needed for the call to count as the same session.
			final HTTPResponseWrapper rsp = entity == null ?
					executeRESTGetRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), params, AUTHTARGET.CP4BA, label) :
					executeRESTPostRequest(debug, rConfig, icnLogin.getCookieStore(), requestUrl, getSecurityTokenHeader(icnLogin), AUTHTARGET.CP4BA, label, entity);

			// Both conditions are needed. A 200 reply with an HTML page, for example a login page,
			// throws below rather than being parsed as JSON.
			if (rsp.getResponseCode() == 200 && rsp.isJSON()) {
				if (isFinestLoggable) debug.log(LogLevel.FINEST, className, methodName, label + " response:\n" + rsp.getPrettyFormatted()); //$NON-NLS-1$
				return rsp.getAsJSONObject();
			}
			if (isFineLoggable) debug.log(LogLevel.FINE, className, methodName, label + " failed - response code '" + rsp.getResponseCode() + "', response phrase '" + rsp.getReasonPhrase() + "', mime type '" + rsp.getMimeType() + "' Response: " + rsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// This message is built to be used as is by getErrorText, so a change here changes
			// every error text of the result classes.
			throw new IllegalStateException("response code '" + rsp.getResponseCode() + "', response phrase '" + rsp.getReasonPhrase() + "' Response: " + rsp.getPrettyFormatted()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			// This runs after a throw as well, so failed calls are also timed.
			if (isFineLoggable) debug.log(LogLevel.FINE, className, methodName, System.currentTimeMillis() - entryTs, "< Exiting"); //$NON-NLS-1$
		}
	}

	/**
	 * The text of a failed call: a reply other than JSON with HTTP 200 gives its code and body, any
	 * other failure the exception.
	 */
	static String getErrorText(final String what, final Exception e) {
		// An IllegalStateException from executeICNRequest gives "Unable to get plugins - response
		// code '500', response phrase '...' Response: ...". Any other exception gives "Unable to
		// get plugins - Error: '<exception>'".
		return "Unable to " + what + " - " + (e instanceof IllegalStateException ? e.getMessage() : "Error: '" + e + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * An answer in the form of the navigator's own error replies, for results that only take JSON.
	 */
	static JSONObject getErrorJSON(final String text) {
		JSONObject error = new JSONObject();
		// The number is a string, "-1", and does not come from the navigator.
		error.put("number", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
		error.put("text", text); //$NON-NLS-1$
		JSONObject result = new JSONObject();
		// The "errors" array is the key that importDesktop tests for.
		result.put("errors", new JSONArray().put(error)); //$NON-NLS-1$
		return result;
	}
}
