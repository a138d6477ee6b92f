/*
 * Records the result of deploying a case solution from one DOS to a TOS. It is filled either from
 * explicit flags or from a JSON status object, and toString formats it with any collected
 * messages.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CaseSolutionDeploymentStatus {
	public String dos;
	public String tos;
	public String solutioName;
	public boolean success;
	public String deploymentStatus;
	public boolean isSynchronized;
	public List<String> messages = new ArrayList<>();

	public CaseSolutionDeploymentStatus(String dos, String tos, String solutionName) {
		this.dos = dos;
		this.tos = tos;
		this.solutioName = solutionName;
	}
	
	/**
	 * Sets deploymentStatus to "unknown", so isDeployed returns false after this call even when
	 * success is true.
	 */
	public void setStatus(boolean success, boolean isSynchronized, String message) { 
		this.deploymentStatus = "unknown"; 
		this.success = success; 
		this.isSynchronized = isSynchronized;
		addMessage(message);
	}
	
	public void setStatus(JSONObject obj) {
		// A missing Status becomes an empty string. Success needs Status to be exactly "Completed"
		// and Synchronized to be true, so "Completed" with Synchronized false yields false.
		// Messages already collected are kept.
		this.deploymentStatus = obj.has("Status") ? obj.getString("Status") : ""; 
		this.isSynchronized = obj.has("Synchronized") ? obj.getBoolean("Synchronized") : false;
		this.success = isDeployed() && isSynchronized;
	}
	
	public void addMessage(String message) { 
		messages.add(message);
	}

	public boolean isDeployed() {
		return "Completed".equals(deploymentStatus);
	}

	@Override
	public String toString() {
		String res = "Case solution deployment result for solution '" + solutioName + "'"
				+ " from DOS '" + dos + "'"
				+ " to TOS '" + tos + "':" + "\n" 
				+ "Overall success '" + success + "', isDeployed '" + isDeployed() + "' (" + deploymentStatus + ")"
				+ ", Is synchronized '" + isSynchronized  + "'"
				+ "\n"; 
		if (!messages.isEmpty()) {
			res += "Messages:\n";
			for (String tmp: messages) res += tmp +"\n";
		}
		return res;
	}
	
}
