/*
 * Collects property templates together with an error state and indexes them by symbolic name, so
 * callers can test for a template and fetch it by that name. success starts true, and setError
 * turns it false with a message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.PropertyTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyTemplates {
	private boolean success = true;
	private String errorMessage;
	private List<PropertyTemplate> propertyTemplates = new ArrayList<PropertyTemplate>();
	private Map<String, PropertyTemplate> propertyTemplatesBySymbolicName = new HashMap<String, PropertyTemplate>();

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}

	public void addPropertyTemplate(PropertyTemplate propTemplate) {
		propertyTemplates.add(propTemplate);
		// A second template with the same symbolic name replaces the first in the map while both
		// stay in the list, so lookups return the last one added. Lookups are case-sensitive and
		// return null for an unknown name.
		propertyTemplatesBySymbolicName.put(propTemplate.get_SymbolicName(), propTemplate);
	}
	
	public boolean hasPropertyTemplate(String symbolicName) {
		return propertyTemplatesBySymbolicName.containsKey(symbolicName);
	}
	
	public PropertyTemplate getPropertyTemplate(String symbolicName) {
		return propertyTemplatesBySymbolicName.get(symbolicName);
	}

	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
