/*
 * Reads the HTTP response that lists deployed decision services. On a 200 JSON array it stores
 * each name in arrival order and in a lookup map; otherwise it keeps the response body as the
 * message. The lookup methods search that list either by exact name or by prefix and suffix.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DeployedDecisions
{
	public boolean successful;

	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	
	public List<String> decisions = new ArrayList<String>();
	public Map<String, String> decisionsByName = new HashMap<String, String>();
	
	/**
	 * Leaves the list and map empty and successful false.
	 */
	public DeployedDecisions()
	{
	}

	public DeployedDecisions(HTTPResponseWrapper response)
	{
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		// A 200 with a non-JSON body is treated as a failure, like any other code.
		if (response.getResponseCode() == 200 && response.isJSON())
		{
			JSONArray json = response.getAsJSONArray();
			// A null array is read as zero entries and still counts as success.
			int size = json != null ? json.length() : 0;
			for (int i=0; i < size; ++i)
			{
				this.decisions.add(json.getString(i));
				// Map values are empty strings, which are non-null, so
				// hasDecisionServiceWithName(String) can use get != null as a membership test.
				this.decisionsByName.put(json.getString(i), "");
			}
			this.successful = true;
		}
		else
		{
			this.responseMessage = response.getAsString();
			this.successful = false;
		}
	}

	public boolean hasDeployedDecisionService()
	{
		return !this.decisions.isEmpty();
	}
	
	public boolean hasDecisionServiceWithName(String name)
	{
		if (this.decisionsByName.get(name) != null) return true;
		else return false;
	}
	
	public boolean hasDecisionServiceWithName(String start, String end)
	{
		for (String decision : this.decisions)
		{
			// Both the prefix and the suffix must match: with "a" and "z", "abcz" matches but
			// "abc" does not. In the getter below, the first match in list order wins.
			if (decision.startsWith(start) && decision.endsWith(end)) return true;
		}
		return false;
	}

	public String getDecisionServiceWithName(String start, String end)
	{
		for (String decision : this.decisions)
		{
			if (decision.startsWith(start) && decision.endsWith(end)) return decision;
		}
		// Returns null when no entry matches, including when the request failed and the list is
		// empty.
		return null;
	}
	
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
		
		sb.append("DeployedDecisionServices");
		sb.append(" - Success '").append(this.successful).append("'");
		sb.append(", Return Code '").append(this.responseCode).append("' ('").append(this.responsePhrase).append("')");
		
		if (this.successful)
		{
			sb.append(", Decision services:\n");
			int size = this.decisions.size();
			for (int i=0; i < size; ++i)
			{
				sb.append("   ").append(this.decisions.get(i));
				if (i < size-1) sb.append("\n");
			}
		}
		else
		{
			sb.append(", ResponseMessage:\n").append(this.responseMessage);
		}
		
		return sb.toString();
	}
}
