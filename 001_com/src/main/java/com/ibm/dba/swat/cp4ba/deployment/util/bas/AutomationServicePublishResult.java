/*
 * Gathers the success flag and messages of publishing one automation service snapshot for a
 * project; success stays false until it is set.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import java.util.ArrayList;
import java.util.List;

public class AutomationServicePublishResult {
	public String project;
	public String snapshot;
	public boolean success;
	public List<String> messages = new ArrayList<String>();
	
	public AutomationServicePublishResult(String project, String snapshot) {
		this.project = project;
		this.snapshot = snapshot;
	}
	
	public void setStatus(boolean success, String message) {
		setStatus(success);
		addMessage(message);
	}

	public void setStatus(boolean success) {
		this.success = success;
	}
	
	public void addMessage(String message) {
		messages.add(message);
	}

	/**
	 * Overwrites success with the given result's flag and appends its messages, so after several
	 * calls the flag reflects only the last result.
	 */
	public void addAsyncStatusResult(AsyncStatusResult result) {
		this.success = result.success;
		this.messages.addAll(result.messages);
	}
	
	public String toString() {
		// The header names the project and snapshot given at construction.
		String result = "Automation Service publishing result for solution '"+project+"' and snapshot '"+snapshot+"':\n";
		result += "Success '"+success+"'\n";
		if(!messages.isEmpty()) {
			result += "Messages:\n";
			for(String message : messages) {
				result += message+"\n";
			}
		}
		return result;
	}
}
