/*
 * Holds the outcome of a UMS client registration POST, either the HTTP response data or an
 * exception text, and renders it as a readable report in toString.
 */
package com.ibm.dba.swat.cp4ba.tools.ums;

import org.json.JSONObject;

public class RegistrationResult {
	public int code;
	public boolean success;
	public boolean clientIdAlreadyExists;
	public String responseBody;
	public JSONObject jsonBody;
	public String mimeType;
	public String umsSSOURL;
	public String postJSONBody;
	public String excepString;
	public String responseDetails;
	
	public RegistrationResult(int code, boolean success, String responseBody,JSONObject jsonBody,String mimeType,String umsSSOURL,String postJSONBody,String responseDetails) {
		this.code = code;
		this.success = success;
		this.responseBody = responseBody;
		this.jsonBody = jsonBody;
		this.mimeType = mimeType;
		this.umsSSOURL = umsSSOURL;
		this.postJSONBody = postJSONBody;
		this.responseDetails = responseDetails;
		// A 400 whose JSON error_description holds the marker flips success to true and sets
		// clientIdAlreadyExists; any other 400 keeps the success value passed in by the caller.
		if (code == 400) {
			if ( (jsonBody != null) && (jsonBody.has("error_description"))) {
				// CWWKS1429E: the client id is already registered, treated as success
				if (jsonBody.getString("error_description").indexOf("CWWKS1429E") != -1) {
					this.success = true;
					this.clientIdAlreadyExists = true;
				}
			}
		}
		
	}

	/**
	 * Used when the call failed before any response existed; code stays 0 and all response fields
	 * stay null.
	 */
	public RegistrationResult(String exceptionString) {
		this.success = false;
		this.excepString = exceptionString;
		
	}
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Exception text, when set, replaces the whole report.
		if (excepString != null) {
			return excepString;
		}
		if (success) {
			sb.append("SUCCESS (clientIdAlreadyExists '" + this.clientIdAlreadyExists + "'\n\n");
			sb.append("\n--- Response Headers ---\n");
			sb.append(this.responseDetails);
		} else {
			sb.append("FAILURE\n\n");
			sb.append("\numsSSOURL '" + umsSSOURL + "'\n\npostJSONBody\n"
					+ this.postJSONBody + "\n");
			sb.append("\n--- Response Headers ---\n");
			sb.append(this.responseDetails);
		}
		// A parsed JSON body is printed with a two-space indent; otherwise the raw body string,
		// possibly null, is shown.
		if (jsonBody != null) {
			sb.append("\n--- Response body (MimeType '" + mimeType + "') ---\n" + jsonBody.toString(2) + "\n");
		} else {
			sb.append("\n--- Response body (MimeType '" + mimeType + "') ---\n" + this.responseBody + "\n");
		}
		return sb.toString();
	}
}
