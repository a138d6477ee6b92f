/*
 * Records the outcome of deleting a class definition through the IClassDefinitionResult interface,
 * with a success flag that setError clears, the error text, log messages and the class definition
 * handled.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ClassDefinition;

import java.util.ArrayList;
import java.util.List;

public class ClassDefinitionDeletionResult implements IClassDefinitionResult {

	private boolean success = true;
	private String errorMessage;
	private List<String> messages = new ArrayList<>();
	private ClassDefinition classDefinition;
	
	public ClassDefinitionDeletionResult() {
		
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
	public boolean doesExist() {
		if ( this.classDefinition != null ) return true;
		return false;
	}

	/**
	 * Mirrors the success flag, so it stays true until setError is called, regardless of whether a
	 * class definition was ever set.
	 */
	@Override
	public boolean isDeleted() {
		return this.success;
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
		return false;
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
