/*
 * Turns the HTTP response of a project import into a result. On status 200 with a JSON body, the
 * project's name, display name, id, description, subtype and toolkit and template flags are
 * copied, and success also requires an id. Other JSON statuses fill errorNumber and errorMessage,
 * and non-JSON bodies simply fail. toString and getTypeString render the outcome.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

/*
 * Response after importing a project
 */

public class ImportProjectResult {
	public boolean successful;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String errorNumber;
	public String errorMessage;

	/*
	 * Result when the call is successful.
	 */
	public String name;		// acronym
	public String displayName;
	public String id;
	public String description;
	public String subType;
	public boolean isTK;
	public boolean isTemplate;


	public ImportProjectResult(HTTPResponseWrapper response) {		
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase(); 
		this.responseMessage = response.getAsString();
		if (response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// A 200 body without an id still counts as a failure, but the other fields read here
			// are kept.
			if (response.getResponseCode() == 200) {
				name = respObj.has("name") ? respObj.getString("name") : null; 
				displayName = respObj.has("display_name") ? respObj.getString("display_name") : null; 
				id = respObj.has("id") ? respObj.getString("id") : null; 
				description = respObj.has("description") ? respObj.getString("description") : null; 
				subType = respObj.has("subtype") ? respObj.getString("subtype") : null; 
				isTK = respObj.has("toolkit") ? respObj.getBoolean("toolkit") : false; 
				isTemplate = respObj.has("template") ? respObj.getBoolean("template") : false; 
				if (respObj.has("id")) {
					successful = true;
				} else {
					successful = false;
				}
			} else {
				this.errorNumber = respObj.has("error_number") ? respObj.getString("error_number") : "-not set-";
				this.errorMessage = respObj.has("error_message") ? respObj.getString("error_message") : "-not set-";
				successful = false;
			}
		} else {
			// No error fields are set on this path, so toString prints them as null.
			successful = false;
		}
	}


	@Override
	public String toString() {
		String result = "ImportProjectResult - Success '" + successful + "', Return Code '" + responseCode + "' ('" + responsePhrase + "')"; 
		if (!successful) {
			result += " - Error num '" + errorNumber + "' - Error Message '" + errorMessage + "'"; 
		} else {
			result += " - Display name '" + displayName + "', acronym '" + name + "' Type '" + getTypeString() + "' (" + id + ")";
		}
		return result;
	}
	
	/**
	 * For subtype app_app, compared ignoring case, the toolkit flag wins over the template flag,
	 * giving App TK, App Template or App. Any other subtype, null included, yields text such as
	 * "null isTK 'false', isTemplate 'false'".
	 */
	public String getTypeString() {
		if ("app_app".equalsIgnoreCase(subType)) {
			if (isTK) {
				return "App TK";
			} else {
				if (isTemplate) {
					return "App Template";
				} else {
					return "App";
				}
			}
		} else if ("app_app".equalsIgnoreCase(subType)) {
			if (isTK) {
				return "Workflow TK";
			} else {
				if (isTemplate) {
					return "WF Template";
				} else {
					return "WF Solution";
				}
			}
		} else {
			return subType + " isTK '" + isTK + "', isTemplate '" + isTemplate + "'";
		}
	}
	
}
