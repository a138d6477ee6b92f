/*
 * Carries the outcome of a BAS login as one immutable value: the base URL, the cookie store and
 * the CSRF token, plus the logger and retrieval configuration the caller needs for follow-up
 * requests.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import org.apache.hc.client5.http.cookie.CookieStore;

public class BASLoginContext {

	private boolean success;

	private ILog debug;
	private RetrievalConfig rConfig;

	private String basBaseUrl;
	private String csrfToken;
	private CookieStore cookieStore;


	public BASLoginContext(ILog logger, RetrievalConfig rConfig, String basBaseUrl, CookieStore cookieStore, String csrfToken, boolean success) {
		this.debug = logger;
		this.rConfig = rConfig;
		this.basBaseUrl = basBaseUrl;
		this.csrfToken = csrfToken;
		this.cookieStore = cookieStore;
		this.success = success;
	}

	/**
	 * Reports the inverse of the success flag given at construction, so callers test for failure
	 * rather than success.
	 */
	public boolean isFailure() {return !success;}
	public ILog getDebug() {return debug;}
	public RetrievalConfig getRetrievalConfig() {return rConfig;}

	public CookieStore getCookieStore() {return cookieStore;}
	public String getBASBaseUrl() {return basBaseUrl;}
	public String getCsrfToken() {return csrfToken;}

	@Override
	public String toString() {
		// Only states whether a cookie store is present, so the cookie contents never appear in
		// the text.
		return new StringBuilder()
			.append("BASLoginContext: success '").append(success)
			.append("', cookieStore '").append(cookieStore != null ? "SET" : "NOT SET")
			.append("', basBaseUrl '").append(basBaseUrl)
			.append("', csrfToken '").append(csrfToken)
			.append("'")
			.toString();
	}
}
