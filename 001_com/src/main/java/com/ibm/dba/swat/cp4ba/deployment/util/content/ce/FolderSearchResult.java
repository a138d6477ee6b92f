/*
 * Carries the outcome of a folder lookup. It holds a success flag that starts true and is cleared
 * only by setError, an optional error text, the folder if one was found, and a list of progress
 * messages. Success and existence are tracked separately, so a search can succeed and still have
 * no folder.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.core.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderSearchResult {

	private boolean success = true;
	private String errorMessage;
	private List<String> messages = new ArrayList<String>();
	
	private Folder folder; 
		
	public void setError(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setFolder(Folder folder) {
		this.folder = folder; 
	}
	
	public boolean isSucess() {
		return this.success;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public Folder getFolder() {
		return this.folder;
	}
	
	/**
	 * True exactly when setFolder was given a non-null folder; the success flag is not consulted.
	 */
	public boolean doesExist() {
		if (this.folder != null) {
			return true;
		}
		return false;
	}
	
	public void addMsg(String msg) {
		this.messages.add(msg);
	}
	
	public List<String> getMessages() {
		return this.messages;
	}
	
    @Override
    public String toString() {
    	// The error branch wins: after setError the text is "Error: " plus the message, even if a
    	// folder was also set.
    	if (this.isSucess()) {
    		if (this.folder != null) {
    			return "Folder found";
    		} else {
    			return "Folder not found";
    		}
    	} else {
    		return new StringBuilder().append("Error: ").append(this.errorMessage).toString();
    	}
    }
	
}
