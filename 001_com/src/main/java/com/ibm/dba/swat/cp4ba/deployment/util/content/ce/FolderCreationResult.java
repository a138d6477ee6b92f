/*
 * Carries the outcome of creating a folder: whether it was already there, the folder itself, the
 * error text and messages.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.core.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderCreationResult {

	private boolean success = true;
	private boolean alreadyExisted = false;
	private String errorMessage;
	private List<String> messages = new ArrayList<>();
	private Folder folder;
	
	public FolderCreationResult() {
		
	}
	
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setFolder( Folder folder ) {
		this.folder = folder;
	}
	
	/**
	 * Sets the flag and the folder in one call, so an existing folder reaches the caller just like
	 * a newly created one.
	 */
	public void setAlreadyExisted( boolean alreadyExisted, Folder folder ) {
		this.alreadyExisted = alreadyExisted;
		this.folder = folder;
	}

	public boolean isSucess() {
		return success;
	}
	
	public boolean hasAlreadyExisted() {
		return this.alreadyExisted;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public Folder getFolder() {
		return this.folder;
	}
	
	/**
	 * An error takes precedence: when success is false, the already-existed flag is ignored.
	 */
	public String toString() {
		return isSucess() 
				? ( alreadyExisted 
					? "Folder already existed"
					: "Folder created" )
				: new StringBuilder( "Error: " ).append( this.errorMessage ).toString();
	}

	public void addMsg( String msg ) {
		this.messages.add( msg );
	}
	
	public List<String> getMessages() {
		return this.messages;
	}
}
