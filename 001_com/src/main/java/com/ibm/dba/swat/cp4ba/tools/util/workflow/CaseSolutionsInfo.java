/*
 * Parses a JSON array of case solution entries into CaseSolutionInfo objects. They are kept both
 * in arrival order and in a map by solution name, or an error message is recorded instead.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseSolutionsInfo {
	public boolean success;
	public String errorMsg;
	public List<CaseSolutionInfo> solutions = new ArrayList<CaseSolutionInfo>();
	public Map<String, CaseSolutionInfo> solutionsByName = new HashMap<String, CaseSolutionInfo>();
	
	public CaseSolutionsInfo() {
	}
	
	/**
	 * Appends to the existing contents on each call. An entry with a repeated name replaces the
	 * earlier one in the map while the list keeps both, so the two views can differ in size.
	 */
	public void parse(JSONArray jsonArrSolutions) {
		
		this.success = true;
		int solutionCount = jsonArrSolutions.length();
		for (int i=0; i<solutionCount; i++) {
			JSONObject jsonSolution = jsonArrSolutions.getJSONObject(i);
			CaseSolutionInfo cs = new CaseSolutionInfo(null);
			cs.parse(jsonSolution);
			this.solutions.add(cs);
			this.solutionsByName.put(cs.solutionName, cs);
		}		
		
		
	}

	public void setError(String errorMsg) {
		this.success = false;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		if (this.success) {
			StringBuilder sb = new StringBuilder();
			sb.append("CaseSolutionsInfo:").append("\n");
			for (CaseSolutionInfo cs: solutions) {
				sb.append("  ").append(cs).append("\n");				
			}
			return (sb.toString());
		} else {
			return ("CaseSolutionsInfo - Error: '" + errorMsg + "'");
		}
	}
	
}
