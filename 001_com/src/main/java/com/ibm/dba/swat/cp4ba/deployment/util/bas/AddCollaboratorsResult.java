/*
 * Turns the HTTP response of a call that adds collaborators into flags and messages. The
 * single-argument constructor decides success from the status code and JSON body, and marks the
 * case of an unknown user or group. toString adds the error details only when the call did not
 * succeed.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

public class AddCollaboratorsResult {
	public boolean successful;
	public boolean userGroupNotFound;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String errorNumber;
	public String errorMessage;

	/**
	 * Records the response as it is plus a caller-supplied error message; successful stays false.
	 */
	public AddCollaboratorsResult(HTTPResponseWrapper response, String errorMessage) {
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		this.responseMessage = response.getAsString();
		this.errorMessage = errorMessage;
	}

	public AddCollaboratorsResult(HTTPResponseWrapper response) {
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		this.responseMessage = response.getAsString();
		
		if(response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			if(this.responseCode == 200) // success
				this.successful = respObj.has("principals");
			else {
				this.errorNumber = respObj.has("error_number") ? respObj.getString("error_number") : "-not set-"; 
				this.errorMessage = respObj.has("error_message") ? respObj.getString("error_message") : "-not set-"; 
				this.successful = false;
				if(this.responseCode == 404 && "CWTBG0006E".equals(this.errorNumber)) { // unknown user / group
					this.userGroupNotFound = true;
					// Keeps the text after the first colon, e.g. "CWTBG0006E: user x not found"
					// becomes "user x not found"; with no colon indexOf gives -1, so the whole
					// message is kept, trimmed.
					this.errorMessage = this.errorMessage.substring(this.errorMessage.indexOf(":")+1).trim();
				}
			}
		} else {
			this.errorMessage = response.getPrettyFormatted();
			this.successful = false;
		}
	}

	public String toString() {
		String result = "AddCollaboratorsResult" 
				+ " - Success '"+this.successful+"'"
				+", Return Code '"+this.responseCode+"' ('"+this.responsePhrase+"')"
				; 
		if(!this.successful) {
			result += " - User/Group not found '"+this.userGroupNotFound+"', Error num '"+this.errorNumber+"', Error message '"+this.errorMessage +"'"; 
		}
		return result;
	}
}
