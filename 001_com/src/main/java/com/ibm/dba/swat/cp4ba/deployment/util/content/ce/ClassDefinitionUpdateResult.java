/*
 * Carries the outcome of updating a class definition through the IClassDefinitionResult interface.
 * Unlike the creation, deletion and search results, it has a modified flag, set through
 * setModified, that isModified reports.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ClassDefinition;

import java.util.ArrayList;
import java.util.List;

public class ClassDefinitionUpdateResult implements IClassDefinitionResult {

	private boolean success = true;
	/**
	 * Starts false, so an update that never calls setModified reports no change even when it
	 * succeeds.
	 */
	private boolean modified = false;
	private String errorMessage;
	private List<String> messages = new ArrayList<>();
	private ClassDefinition classDefinition;
	
	public ClassDefinitionUpdateResult() {
		
	}
	
	public void setModified( boolean value ) {
		this.modified = value;
	}
	
	@Override
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	@Override
	public void setClassDefinitiony( ClassDefinition classDefinition ) {
		this.classDefinition = classDefinition;
	}

	@Override
	public boolean isSucess() {
		return success;
	}

	@Override
	public boolean isDeleted() {
		return false;
	}

	/**
	 * True once a non-null class definition was set, whatever the success flag says.
	 */
	@Override
	public boolean doesExist() {
		if ( this.classDefinition != null ) return true;
		return false;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public ClassDefinition getClassDefinition() {
		return classDefinition;
	}

	@Override
	public boolean isModified() {
		return this.modified;
	}
	
	@Override
	public void addMsg( String msg ) {
		this.messages.add( msg );
	}
	
	@Override
	public List<String> getMessages() {
		return this.messages;
	}
}
