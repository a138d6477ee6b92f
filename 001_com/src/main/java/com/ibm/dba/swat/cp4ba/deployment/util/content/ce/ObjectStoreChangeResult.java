/*
 * Reports the outcome of applying object store changes as two independent flags, success and
 * whether anything was modified, plus an error text and a message list. The constructor and
 * setState set both flags directly. setError clears only success and keeps the modified flag, so a
 * failed run can still report modifications.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import java.util.ArrayList;
import java.util.List;

public class ObjectStoreChangeResult {

	private boolean success = true;
	private boolean hasBeenModified = false;
	private String errorMessage;
	private List<String> messages = new ArrayList<String>();
	
	public ObjectStoreChangeResult(boolean success, boolean hasBeenModified) {
		this.success = success;
		this.hasBeenModified = hasBeenModified; 
	}
	
	public void hasBeenModified(boolean hasBeenModified) {
		this.hasBeenModified = hasBeenModified; 
	}
	
	public void setError(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Can set success back to true after setError, but the earlier error text is kept.
	 */
	public void setState(boolean success, boolean hasBeenModified) {
		this.success = success;
		this.hasBeenModified = hasBeenModified; 
	}
	
	public boolean isSucess() {
		return this.success;
	}
	
	public boolean hasBeenModified() {
		return this.hasBeenModified;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public void addMsg(String msg) {
		this.messages.add(msg);
	}
	
	public List<String> getMessages() {
		return this.messages;
	}

}
