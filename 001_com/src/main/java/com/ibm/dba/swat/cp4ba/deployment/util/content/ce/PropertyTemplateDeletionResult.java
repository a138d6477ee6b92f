/*
 * Holds the outcome of deleting a property template: success stays true until setError records a
 * message and clears it, and the affected template is kept separately through setPropertyTemplate,
 * with no order required between the two calls.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.PropertyTemplate;

public class PropertyTemplateDeletionResult {
	private boolean success = true;
	private String errorMessage;
	private PropertyTemplate propTemplate;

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
}
