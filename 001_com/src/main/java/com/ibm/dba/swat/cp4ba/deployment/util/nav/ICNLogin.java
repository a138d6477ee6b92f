/*
 * Records the outcome of signing in to a desktop, together with the context needed for later
 * calls: log, retrieval config, base URL and cookie store. The constructor copies the security
 * token, desktop name and user display name out of the response JSON. Accessors expose these
 * alongside the stored desktop name, which the admin checks compare against.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import org.apache.hc.client5.http.cookie.CookieStore;
import org.json.JSONObject;

public class ICNLogin {

	public static final String ADMINDESKTOPNAME = "admin";
	public static final String BAWADMINDESKTOPNAME = "bawadmin";

	private boolean success;
	private JSONObject desktop;
	private String securityToken;
	private String name;
	private String desktopName;
	private String loggedInUserName;
	
	private ILog debug;
	private RetrievalConfig rConfig;
	private String icnBaseUrl;
	private CookieStore cookieStore;

	/**
	 * json must not be null. security_token, name and user_displayname each become null when the
	 * key is absent, and success is taken as given rather than derived from the JSON.
	 */
	public ICNLogin(ILog debug, RetrievalConfig rConfig, String icnBaseUrl, CookieStore cookieStore,
			        boolean success, String desktopName, JSONObject json) {
		super();
		
		this.debug = debug;
		this.rConfig = rConfig;
		this.icnBaseUrl = icnBaseUrl;
		this.cookieStore = cookieStore;
		this.desktopName = desktopName;
		this.desktop = json;
		this.success = success;
		this.securityToken = json.has("security_token") ? json.getString("security_token") : null;
		this.name = json.has("name") ? json.getString("name") : null;
		this.loggedInUserName = json.has("user_displayname") ? json.getString("user_displayname") : null;
	}
	
	public boolean isFailure() {
		return !this.success;
	}

	public String getSecurityToken() {
		return this.securityToken;
	}
	
	public String getLoggedInUser() {
		return this.loggedInUserName;
	}
	
	public ILog getDebug() {
		return this.debug;
	}
	
	public RetrievalConfig getRetrievalConfig() {
		return this.rConfig;
	}

	public CookieStore getCookieStore() {
		return this.cookieStore;
	}

	public String getICNBaseUrl() {
		return this.icnBaseUrl;
	}

	public String getDesktopName() {
		return this.desktopName;
	}

	/**
	 * Exact, case-sensitive match; a null desktop name gives false.
	 */
	public boolean isAdminDesktop() {
		return ADMINDESKTOPNAME.equals(this.desktopName);
	}

	public boolean isBAWAdminDesktop() {
		return BAWADMINDESKTOPNAME.equals(this.desktopName);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Desktop: '").append(this.name).append("' (").append(this.desktopName).append("), loggedInUser '")
		.append(this.loggedInUserName).append("', securityToken '").append(this.securityToken).append("'");
		
		return sb.toString();
	}
}
