/*
 * Collects a success flag and an ordered list of messages for an asynchronous operation; setStatus
 * overwrites the flag, while messages only accumulate.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import java.util.ArrayList;
import java.util.List;

public class AsyncStatusResult {
	public boolean success;
	public List<String> messages = new ArrayList<String>();
	
	public AsyncStatusResult(boolean success) {
		this.success = success;
	}

	public AsyncStatusResult(boolean success, String message) {
		this.success = success;
		this.messages.add(message);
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
	 * E.g. success true with one message "done" prints "Success 'true'\nMessages:\ndone\n"; the
	 * Messages header is left out when the list is empty.
	 */
	public String toString() {
		String result = "Success '"+success+"'\n";
		if(!messages.isEmpty()) {
			result += "Messages:\n";
			for(String message : messages) {
				result += message+"\n";
			}
		}
		return result;
	}

}
