/*
 * Collects the outcome of deleting a choice list: a success flag that starts true and turns false
 * on setError, the error text, the affected choice list and free-form messages kept in the order
 * they were added.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ChoiceList;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListDeletionResult {

	private boolean success = true;
	private String errorMessage;
	private ChoiceList choiceList;
	private List<String> messages = new ArrayList<>();
	
	public ChoiceListDeletionResult() {
		
	}
	
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setChoiceList( ChoiceList choiceList ) {
		this.choiceList = choiceList;
	}

	public ChoiceList getChoiceList() {
		return choiceList;
	}

	public boolean isSucess() {
		return success;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public void addMsg( String msg ) {
		this.messages.add( msg );
	}
	
	public List<String> getMessages() {
		return this.messages;
	}
	
}
