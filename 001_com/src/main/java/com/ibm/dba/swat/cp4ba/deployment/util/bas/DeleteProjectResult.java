/*
 * Turns the HTTP response of a project delete call into a result object. A 204 status means
 * success. Otherwise the error fields are read from the JSON body, either at top level or from a
 * JSON object stored as text inside error_message. When the error has exactly two message
 * parameters, the second one is scanned with the pattern to collect the acronyms of projects that
 * still reference the deleted one. toString summarises the outcome.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteProjectResult {

	/**
	 * Matches a parenthesised token of one to eight characters followed by a comma, pipe or
	 * closing bracket; for "[(ABC),(DEF)]" it finds "(ABC)," and then "(DEF)]".
	 */
	private static final String REGEX = "(\\(.{1,8}?\\)[,|\\]])";
	private static final Pattern pattern = Pattern.compile(REGEX, Pattern.MULTILINE);

	public boolean successful;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String errorNumber;
	public String errorMessage;
	
	/**
	 * Stays empty unless the error parameters carry a list of referencing projects.
	 */
	public List<String> referencingAcronyms = new ArrayList<>();

	public DeleteProjectResult(HTTPResponseWrapper response) {
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase(); 
		responseMessage = response.getAsString();
		if (response.getResponseCode() == 204) {
			successful = true;
		} else {
			if (response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				String errorMessage = respObj.has("error_message") ? respObj.getString("error_message") : "-not set-";
				if (errorMessage != null) {
					// error_message may itself hold a serialized JSON object; its own
					// error_number, error_message and parameters are then used in place of the
					// top-level ones.
					if (errorMessage.startsWith("{")) {
						JSONObject errorMsgJSON = new JSONObject(errorMessage);
						errorNumber = errorMsgJSON.has("error_number") ? errorMsgJSON.getString("error_number") : "-not set-";
						this.errorMessage = errorMsgJSON.has("error_message") ? errorMsgJSON.getString("error_message") : "-not set-";
						JSONArray errorMsgParams = errorMsgJSON.has("error_message_parameters") ? errorMsgJSON.getJSONArray("error_message_parameters") : null;
						if ((errorMsgParams != null) && (errorMsgParams.length() == 2)) {
							String listOfDependentPrjs = errorMsgParams.getString(1);
							Matcher matcher = pattern.matcher(listOfDependentPrjs);
							while (matcher.find()) {
							    for (int i = 1; i <= matcher.groupCount(); i++) {
							    	String item = matcher.group(i);
							    	// Drops the leading parenthesis and the closing parenthesis
							    	// with its separator, so "(ABC)," becomes "ABC".
							    	referencingAcronyms.add(item.substring(1, item.length()-2));
							    }
							}
						}
					} else {
						errorNumber = respObj.has("error_number") ? respObj.getString("error_number") : "-not set-";
						this.errorMessage = respObj.has("error_message") ? respObj.getString("error_message") : "-not set-";
						JSONArray errorMsgParams = respObj.has("error_message_parameters") ? respObj.getJSONArray("error_message_parameters") : null;
						if ((errorMsgParams != null) && (errorMsgParams.length() == 2)) {
							String listOfDependentPrjs = errorMsgParams.getString(1);
							Matcher matcher = pattern.matcher(listOfDependentPrjs);
							while (matcher.find()) {
							    for (int i = 1; i <= matcher.groupCount(); i++) {
							    	String item = matcher.group(i);
							    	referencingAcronyms.add(item.substring(1, item.length()-2));
							    }
							}
						}
					}
				}
				successful = false;
			} else {
				// A non-JSON body sets no error number; the whole formatted body becomes the
				// message.
				this.errorMessage = response.getPrettyFormatted();
				successful = false;
			}
		}
	}


	@Override
	public String toString() {
		String result = "DeleteProjectResult - Success '" + successful + "', Return Code '" + responseCode + "' ('" + responsePhrase + "')"; 
		if (!successful) {
			result += " - Error num '" + errorNumber + "' - Error Message '" + errorMessage + "' - Referencing projects " + referencingAcronyms; 
		}
		return result;
	}
	
	
}
