/*
 * Holds a case solution's name, prefix, description and workflow project id taken from a JSON
 * response, or a failure flag with messages. toString prints either the details or an error line.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CaseSolutionDetailsResult {
	
	public boolean success;
	public String name;
	public String prefix;
	public String workflowProjectId;
	public String description;
	public List<String> messages = new ArrayList<String>();
	
	public CaseSolutionDetailsResult(String caseSolutionName) {
		this.name = caseSolutionName;
	}
	
	/**
	 * Succeeds only if the response nests successResponse.solution. All four keys must then exist,
	 * because org.json getString rejects a missing key. Otherwise success is false and the fields
	 * keep their earlier values, so the error text still names the solution given to the
	 * constructor.
	 */
	public void setStatus (JSONObject jsonResp) {
		if (jsonResp.has("successResponse")) {
			JSONObject jsonSuccessResponse = jsonResp.getJSONObject("successResponse");
			if (jsonSuccessResponse.has("solution")) {
				JSONObject jsonSolution = jsonSuccessResponse.getJSONObject("solution");
				name = jsonSolution.getString("name");
				prefix = jsonSolution.getString("prefix");
				description = jsonSolution.getString("description");
				workflowProjectId = jsonSolution.getString("workflowProjectId");
				success = true;	
				return;
			}
		}
		success = false;
	}
	
	public void setStatus(boolean status, String message) {
		success = status;
		addMessage(message);
	}
	
	public void addMessage(String message) { 
		if (message!=null) messages.add(message); 
	}

	@Override
	public String toString() {
		String res;
		if (success) {
			res = "Details for Case solution '"+name+"' ("+prefix+"): Description '"+description+"', workflowProjectId '"+workflowProjectId+"'";
		} else {
			res = "Error determining details for Case Solution '"+name+"'";		
		}
		if (!messages.isEmpty()) {
			res += "\nMessages:\n";
			for (String tmp: messages) res += tmp+"\n";
		}
		return res;
	}

}
