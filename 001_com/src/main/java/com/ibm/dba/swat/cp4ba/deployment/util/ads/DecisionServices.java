/*
 * Collects decision services parsed from a JSON array, keeping them both in arrival order and
 * indexed by name, and carries success or error state through AbstractBaseResult. An instance
 * built with the no-argument constructor gets its content from setJSON, while the string
 * constructor records an error through setError.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DecisionServices extends AbstractBaseResult
{
	private List<DecisionService> decisionServices = new ArrayList<DecisionService>();
	private Map<String, DecisionService> decisionServicesByName = new HashMap<String, DecisionService>();
	
	public DecisionServices()
	{
		
	}
	
	public DecisionServices(String errorMessage)
	{
		this.setError(errorMessage);
	}
	
	/**
	 * Each call appends. The list keeps duplicates, but the map keeps only the last service for a
	 * repeated name, so getDecisionService returns that last one.
	 */
	public void setJSON(JSONArray json)
	{
		int size = json.length();
		for (int i=0; i < size; ++i)
		{
			JSONObject jsonProject = json.getJSONObject(i);
			DecisionService decisionService = new DecisionService(jsonProject);
			this.decisionServices.add(decisionService);
			this.decisionServicesByName.put(decisionService.name, decisionService);
		}
	}
	
	public boolean hasDecisionService(String name)
	{
		return this.decisionServicesByName.containsKey(name);
	}
	
	public List<DecisionService> getDecisionServices()
	{
		return this.decisionServices;
	}
	
	public DecisionService getDecisionService(String name)
	{
		return this.decisionServicesByName.get(name);
	}

	public List<String> getDecisionServicesNames()
	{
		List<String> result = new ArrayList<String>();
		for (DecisionService service : this.decisionServices)
		{
			result.add(service.name);
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		// success comes from AbstractBaseResult. When it is false, only the error message is
		// printed.
		if (!this.success) return "Error: " + this.getErrorMessage();
		
		StringBuilder sb = new StringBuilder("Decision services:\n");
		
		for (int i=0, len=this.decisionServices.size(); i < len; i++)
		{
			DecisionService decisionService = this.decisionServices.get(i);
			sb.append("  ").append(decisionService.toString());
			// A newline goes only between entries, so the output ends without a trailing line
			// break.
			if (i < len-1) sb.append("\n");
		}
		
		return sb.toString();
	}
}
