/*
 * Turns the BAS response to a collaborator query into a result object. It records the HTTP status
 * and body, then either parses the principals list into CollaboratorPrincipal objects, indexed by
 * name, or captures error details. The public fields are read directly by callers, and successful
 * tells which group of fields is filled.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollaboratorPrincipals {

	public boolean successful;

	public int responseCode;
	public String responsePhrase;
	public String responseMessage;

	public String errorNumber;
	public String errorMessage;

	public List<CollaboratorPrincipal> principals;

	public Map<String, CollaboratorPrincipal> principalsByName;

	/**
	 * Builds a failed result with the caller's message. successful stays false and errorNumber
	 * stays null.
	 */
	public CollaboratorPrincipals(HTTPResponseWrapper response, String message) {
		principals = new ArrayList<CollaboratorPrincipal>();
		principalsByName = new HashMap<String, CollaboratorPrincipal>();

		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();
		errorMessage = message;
	}

	public CollaboratorPrincipals(HTTPResponseWrapper response) {
		principals = new ArrayList<CollaboratorPrincipal>();
		principalsByName = new HashMap<String, CollaboratorPrincipal>();

		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();

		// A non-JSON body is kept in pretty-printed form as the error message.
		if(response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			if(responseCode == 200) {
				// A 200 response without a principals array is treated as unsuccessful and leaves
				// errorMessage null.
				successful = respObj.has("principals");
				if(successful) {
					JSONArray principalArray = respObj.getJSONArray("principals");
					int size = principalArray.length();
					for(int i = 0;i < size; i++) {
						CollaboratorPrincipal principal = new CollaboratorPrincipal(principalArray.getJSONObject(i));
						principals.add(principal);
						// Keys are names after DN reduction. If names repeat, the list keeps both
						// entries while the map holds the last one.
						principalsByName.put(principal.getName(), principal);
					}
				}
			} else {
				// For example, a 404 JSON body that has only error_message leaves errorNumber as
				// "-not set-".
				errorNumber = respObj.has("error_number") ? respObj.getString("error_number") : "-not set-";
				errorMessage = respObj.has("error_message") ? respObj.getString("error_message") : "-not set-";
				successful = false;
			}
		} else {
			errorMessage = response.getPrettyFormatted();
			successful = false;
		}
	}

	/**
	 * Exact, case-sensitive key lookup. A principal stored under a null name is found only by a
	 * null argument.
	 */
	public boolean hasExactPrincipal(String name) {
		if(principalsByName.get(name) != null)
			return true;
		return false;
	}



	@Override
	public String toString() {
		String result = new StringBuilder()
			.append("CollaboratorPrincipals - Success '").append(successful)
			.append("', Return Code '").append(responseCode)
			.append("' ('").append(responsePhrase).append("')")
			.toString();
		// A successful result lists each principal on its own line. Any other result shows the
		// error number and message.
		if(successful) {
			result = new StringBuilder()
				.append(result)
				.append(" - Principals:\n")
				.toString();
			for(CollaboratorPrincipal principal : principals){
				result = new StringBuilder()
					.append(result)
					.append(principal)
					.append("\n")
					.toString();
			}
			return result;
		}

		result = new StringBuilder()
			.append(result)
			.append(" - Error num '").append(errorNumber)
			.append("', Error message '").append(errorMessage)
			.append("'")
			.toString();
		return result;
	}

}
