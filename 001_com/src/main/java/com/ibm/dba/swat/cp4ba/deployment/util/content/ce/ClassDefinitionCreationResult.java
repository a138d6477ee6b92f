/*
 * Records the outcome of creating a class definition through the IClassDefinitionResult interface.
 * Success starts true and setError turns it false. doesExist becomes true once a definition is
 * set, while isDeleted and isModified always report false for a creation.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ClassDefinition;

import java.util.ArrayList;
import java.util.List;

public class ClassDefinitionCreationResult implements IClassDefinitionResult {

	private boolean success = true;
	private String errorMessage;
	private List<String> messages = new ArrayList<>();
	private ClassDefinition classDefinition;
	
	public ClassDefinitionCreationResult() {
		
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
	 * Existence is inferred only from whether setClassDefinitiony received a non-null definition,
	 * independent of the success flag.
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
