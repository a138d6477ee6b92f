/*
 * Carries the outcome of creating a property template: a success flag that starts true and turns
 * false for good once setError is called, the error text, the created template, and an ordered
 * list of progress messages.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.PropertyTemplate;

import java.util.ArrayList;
import java.util.List;

public class PropertyTemplateCreationResult {
	private boolean success = true;
	private String errorMessage;
	private PropertyTemplate propTemplate;
	/**
	 * getMessages returns this same list, so whatever callers add to it changes the result's
	 * messages.
	 */
	private List<String> messages = new ArrayList<String>();

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setPropertyTemplate(PropertyTemplate propTemplate) {
		this.propTemplate = propTemplate;
	}
	
	public PropertyTemplate getPropertyTemplate() {
		return propTemplate;
	}

	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void addMsg(String msg) {
		messages.add(msg);
	}

	public List<String> getMessages() {
		return messages;
	}
}
