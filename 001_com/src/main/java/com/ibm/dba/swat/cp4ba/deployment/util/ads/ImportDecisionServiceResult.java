/*
 * Holds the outcome of a decision service import: the imported project names, the warning messages
 * and the successful file count. setJSON fills these from a JSON reply, or the constructor takes
 * an error message instead. toString prints either the error or the three values, depending on the
 * inherited success flag.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportDecisionServiceResult extends AbstractBaseResult {
	public List<String> importedProjects = new ArrayList<String>();
	public List<String> warningMsgs = new ArrayList<String>();
	public int successFileCount;

	public ImportDecisionServiceResult() {
	}

	public ImportDecisionServiceResult(String errorMessage) {
		this.setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		// All three parts must be present; the warnings may arrive under 'warningMessage' or
		// 'warningMessages'. If any part is missing, the whole JSON becomes the error text,
		// pretty-printed with a one-space indent.
		if (json.has("importedProjects") && (json.has("warningMessage") || json.has("warningMessages")) && json.has("successFileCount")) {
			JSONArray importedProjectsArr = json.getJSONArray("importedProjects");
			this.importedProjects = arrayToList(importedProjectsArr);
			// When both warning keys exist, 'warningMessage' is used.
			JSONArray warningMessageArr = json.has("warningMessage") ? json.getJSONArray("warningMessage") : json.getJSONArray("warningMessages");
			this.warningMsgs = arrayToList(warningMessageArr);
			this.successFileCount = json.getInt("successFileCount");
			
		}else {
			this.success = false;
			this.errorMessage = json.toString(1);
		}
	}
	
	
	
	/**
	 * A null array gives an empty list; otherwise each element is read with getString, in order.
	 */
	private static List<String> arrayToList(JSONArray arr){
		List<String> result = new ArrayList<String>();
		int len = arr != null ? arr.length() : 0;
		for(int i=0; i<len; ++i) {
			result.add(arr.getString(i));
		}
		return result;
	}

	@Override
	public String toString() {
		if (!success) {
			return new StringBuilder().append("Error: ").append(this.getErrorMessage()).toString();
		} else {
			StringBuilder sb = new StringBuilder("Import Decision Service Result:\n");
			sb.append("  Imported projects: ").append(this.importedProjects).append("\n");
			sb.append("  Warning messages: ").append(this.warningMsgs).append("\n");
			sb.append("  Success file count: ").append(this.successFileCount).append("\n");
			return sb.toString();
		}
	}
	
	

}
