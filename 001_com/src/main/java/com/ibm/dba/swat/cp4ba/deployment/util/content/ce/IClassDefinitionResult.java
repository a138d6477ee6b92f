/*
 * Declares the result of a class-definition operation: a success flag cleared by setError, flags
 * for modified, deleted and existing, the definition itself and accumulated messages.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ClassDefinition;

import java.util.List;

public interface IClassDefinitionResult {

	public void setError(String errorMessage);
	
	public void setClassDefinitiony(ClassDefinition classDef);
	
	public boolean isSucess();
	
	public boolean isModified();
	
	public boolean isDeleted();
	
	public boolean doesExist();

	public String getErrorMessage();
	
	public ClassDefinition getClassDefinition();
	
	public void addMsg(String msg);
	
	public List<String> getMessages();

}
