/*
 * Interprets the HTTP response of a delete request for a storage artifact, recording the code, the
 * reason phrase and, on failure, the body text. The constructor sets successful once. deleted,
 * notFound and hasError then test the stored code.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

public class DeletedStorageArtifact
{
	public boolean successful;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String error;
	
	public DeletedStorageArtifact(HTTPResponseWrapper response)
	{
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		
		// A 404 counts as success as well as 200, so a missing artifact does not make the call
		// fail. deleted() and notFound() still tell the two apart.
		if (this.responseCode == 200 || this.responseCode == 404)
		{
			this.successful = true;
		}
		else if (this.responseCode == 500)
		{
			this.responseMessage = response.getAsString();
			
			// For 500, the JSON body, when present, is also kept as text in error. Otherwise error
			// is "-not available-".
			this.error = response.isJSON() ? response.getAsJSONObject().toString() : "-not available-";
			this.successful = false;
		}
		else
		{
			// Any other code is a failure with the raw body kept. hasError() stays false in this
			// case because it checks only for 500.
			this.responseMessage = response.getAsString();
			this.successful = false;
		}
	}
	
	public boolean deleted()
	{
		if (this.responseCode == 200) return true;
		else return false;
	}
	
	public boolean notFound()
	{
		if (this.responseCode == 404) return true;
		else return false;
	}
	
	public boolean hasError()
	{
		if (this.responseCode == 500) return true;
		else return false;
	}

	/**
	 * Builds text from the code, the phrase and responseMessage. For 200 or 404 responseMessage
	 * was never set, so it prints as null.
	 */
	public String getError()
	{
		StringBuilder sb = new StringBuilder("Return Code '");
		sb.append(this.responseCode).append("' ('").append(this.responsePhrase).append("')");
		sb.append(", ResponseMessage:\n").append(this.responseMessage);
		return sb.toString();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("DeletedStorageArtifact");
		sb.append(" - Success '").append(this.successful).append("'");
		sb.append(", archiveDeleted '").append(this.deleted()).append("'");
		sb.append(", archiveNotFound '").append(this.notFound()).append("'");
		sb.append(", Return Code '").append(this.responseCode).append("' ('").append(this.responsePhrase).append("')");
		if (!this.successful)
		{
			sb.append(", ResponseMessage:\n").append(this.responseMessage);
		}
		
		return sb.toString();
	}
}
