/*
 * Holds the outcome of an asynchronous operation, given either directly or read from a JSON status
 * object whose "state", "result" and "last_modified" keys fill the fields. The success and failure
 * flags are derived from the state text, and the getters and toString only read these fields.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import org.json.JSONObject;

public class AsyncStatus {
	public String state;
	public String message;
	public String lastModified;
	public boolean success;
	public boolean failure;
	
	public AsyncStatus(String state, boolean isSuccessful, boolean isFailure, String message, String lastModified) {
		this.state = state;
		this.success = isSuccessful;
		this.failure = isFailure;
		this.message = message;
		this.lastModified = lastModified;
	}
	
	/**
	 * Missing keys fall back to "Unknown" or "-not available-". With no state both flags stay
	 * false, so the status is neither success nor failure.
	 */
	public AsyncStatus (JSONObject obj) {
		this.state = obj.has("state") ? obj.getString("state") : "Unknown";
		// The comparison ignores case, so a state of "SUCCESS" or "Success" sets success to true.
		this.success = obj.has("state") ? "success".equalsIgnoreCase(obj.getString("state")) : false;
		this.failure = obj.has("state") ? "failure".equalsIgnoreCase(obj.getString("state")) : false;
		if (obj.has("result")) {
			// A result of any JSON type is turned into text, so a nested object is stored as its
			// JSON string.
			Object tmp = obj.get("result");
			this.message = (tmp != null) ? tmp.toString() : "-not available-"; 
		} else {
			this.message = "-not available-";			
		}
		this.lastModified = obj.has("last_modified") ? obj.getString("last_modified") : "Unknown";
	}
	
	public String getState() {
		return state;
	}

	public boolean isSuccessful() {
		return success;
	}

	public boolean isFailure() {
		return failure;
	}

	public String getMessage() {
		return message;
	}

	public String getLatestModified() {
		return lastModified;
	}

	@Override
	public String toString() {
		return "AsyncStatus"
				+ " - state '" + state + "'"  
				+ ", isSuccessful '" + success + "'"
				+ ", isFilaure '" + failure + "'"
				+ ", message '" + message + "'"
				+ ", lastModified '" + lastModified + "'"
				;
	}
}
