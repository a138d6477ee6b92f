/*
 * Captures the commit, synchronization and deployment state of one case solution in a DOS, read
 * from a JSON solution entry. From these it derives whether the solution is deployed and whether
 * the latest version is deployed, and toString lists all of them with any messages.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CaseSolutionStatus {
	public String dos;
	public String solutionName;
	public boolean success=false;
	public boolean isCommitted;
	public boolean isSynchronized;
	public String deploymentStatus;
	public List<String> messages = new ArrayList<String>();
	
	public CaseSolutionStatus(String dos, String solutionName) {
		this.dos = dos;
		this.solutionName = solutionName;
	}
	
	public void setSolutionStatus (JSONObject jsonSolution, String message) {
		setSolutionStatus(jsonSolution);
		addMessage(message);
	}
	
	/**
	 * Sets success whenever an entry is parsed. A missing Committed or Synchronized becomes false,
	 * and a missing DeploymentStatus becomes "Unknown", which counts as not deployed.
	 */
	public void setSolutionStatus (JSONObject jsonSolution) {
		success = true;
		isCommitted = jsonSolution.has("Committed") ? jsonSolution.getBoolean("Committed") : false;
		isSynchronized = jsonSolution.has("Synchronized") ? jsonSolution.getBoolean("Synchronized") : false;
		deploymentStatus = jsonSolution.has("DeploymentStatus") ? jsonSolution.getString("DeploymentStatus") : "Unknown";
	}
	
	public void addMessage(String message) { 
		messages.add(message);
	}

	public boolean isDeployed() {
		return "Completed".equals(deploymentStatus);
	}

	/**
	 * True only when all three conditions hold. For example, "Completed" and committed but not
	 * synchronized gives false.
	 */
	public boolean isLatestDeployed() {
		if ("Completed".equals(deploymentStatus) && isCommitted && isSynchronized) {
			return true;
		} else {
			return false;			
		}
	}
	
	@Override
	public String toString() {
		String res = "CaseSolutionStatus for DOS '"+this.dos+"' and solution '"+this.solutionName+"' - " 
				+ "isCommitted '"+this.isCommitted+"'" 
				+ ", isSynchronized '"+this.isSynchronized+"'" 
				+ ", deploymentStatus '"+this.deploymentStatus+"'"
				+ ", isDeployed '"+this.isDeployed()+"'"
				+ ", isLatestDeployed '"+this.isLatestDeployed()+"'";
		if (!messages.isEmpty()) {
			res += " - Messages:\n";
			for (String tmp: messages) {
				res += tmp+"\n";
			}
		}
		return res;
	}

}
