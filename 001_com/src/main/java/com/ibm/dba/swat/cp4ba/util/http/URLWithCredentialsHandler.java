/*
 * Splits an https URL with embedded credentials into base URL, user name and password, and also
 * keeps a display form in which the password goes through Util.printPwd. The two-argument
 * constructor does all the parsing; when silent is set, input that fails either check leaves every
 * field as "-invalid-" instead of throwing IllegalArgumentException.
 */
package com.ibm.dba.swat.cp4ba.util.http;

import com.ibm.dba.swat.cp4ba.util.Util;

/*
 * Helper class to get URL components and the password obfuscated from url with format
 * https://<username>:<password>@<URL>
 *
 */
public class URLWithCredentialsHandler {
	public String obfucsatedUrl;
	public String baseUrl;
	public String username;
	public String password;
	
	public URLWithCredentialsHandler(String url)
	
	{
		this(url, false);
	}
	public URLWithCredentialsHandler(String url, boolean silent)
	{
		if (!url.startsWith("https://")) {
					if (silent)
					{
						obfucsatedUrl = "-invalid-";
						baseUrl = "-invalid-";
						username = "-invalid-";
						password = "-invalid-";
						return;
					} else
						throw new IllegalArgumentException("URL needs to start with 'https://'");
		}
		int userPwdSep = url.indexOf(":", 9);
		int endPwd = url.indexOf("@");

		if ( userPwdSep == -1 || endPwd == -1) {
					if (silent)
					{
						obfucsatedUrl = "-invalid-";
						baseUrl = "-invalid-";
						username = "-invalid-";
						password = "-invalid-";
						return;
					} else
					throw new IllegalArgumentException(
							"Url '" + url + "' does not contain embedded credentials, format https://<username>:<password>@url");
		}
		this.baseUrl = "https://"+url.substring(endPwd + 1);
		this.username = url.substring("https://".length(), userPwdSep);
		this.password = url.substring(userPwdSep + 1, endPwd);
		obfucsatedUrl = "https://" + username + ":" + Util.printPwd(password) + url.substring(endPwd + 1);
	}
	
	public String getObfuscatedURL() {
		return this.obfucsatedUrl;
	}
	
	public String toString() {
		return "Url '" + this.baseUrl + "', user '" + this.username + "', pwd '" + Util.printPwd(this.password) + "'";
	}
}
