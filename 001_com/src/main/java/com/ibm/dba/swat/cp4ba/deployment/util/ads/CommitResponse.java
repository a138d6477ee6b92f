/*
 * Holds the result and message of a commit call and classifies the result string as ongoing,
 * success or failure.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class CommitResponse
{
	public String result;
	public String message;
	
	public CommitResponse(String result, String message)
	{
		this.result = result;
		this.message = message;
	}
	
	public CommitResponse(JSONObject json)
	{
		// An absent key becomes "-not set-", which matches neither state checked below, so such a
		// response counts as a failure.
		this.result = json.has("result") ? json.getString("result") : "-not set-";
		this.message = json.has("message") ? json.getString("message") : "-not set-";
	}
	
	public boolean isOnGoing()
	{
		return "ON_GOING".equals(this.result);
	}
	
	public boolean isSuccess()
	{
		return "SUCCESS".equals(this.result);
	}
	
	public boolean isFailure()
	{
		// Failure means any other result, including a null result passed to the two-argument
		// constructor.
		return !this.isOnGoing() && !this.isSuccess();
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("CommitResponse");
		sb.append(" - Success '").append(this.isSuccess()).append("', isOngoing '").append(this.isOnGoing()).append("', isFailure '").append(this.isFailure()).append("'");
		return sb.toString();
	}
}
