/*
 * Collects whether a case solution commit succeeded, along with any messages, and renders them as
 * a multi-line report.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import java.util.ArrayList;
import java.util.List;

public class CaseSolutionCommitResult {
	public String solutioName;
	public String solutioPrefix;
	public boolean success;
	public List<String> messages = new ArrayList<String>();

	public CaseSolutionCommitResult(String solutionName, String solutionPrefix) {
		this.solutioName = solutionName;
		this.solutioPrefix = solutionPrefix;
	}
	
	/**
	 * Overwrites the success flag on each call but appends the message, so messages from several
	 * calls accumulate.
	 */
	public void setStatus(boolean success, String message) { 
		this.success = success; 
		addMessage(message);
	}

	public void addMessage(String message) { 
		// Null messages are dropped, so callers can pass an optional message.
		if (message!=null) messages.add(message); 
	}
	
	@Override
	public String toString() {
		String res = "Case solution commit result for solution '" + solutioName + "' (" + solutioPrefix +"): " + (success?"successfully committed":"failed to commit") + "\n"; 
		if (!messages.isEmpty()) {
			res += "Messages:\n";
			for (String tmp: messages) res += tmp+"\n";
		}
		return res;
	}

	
	
}
