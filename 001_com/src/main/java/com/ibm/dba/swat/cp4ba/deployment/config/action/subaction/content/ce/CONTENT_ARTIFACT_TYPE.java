/*
 * Lists the content artifact kinds that configuration can name, each with the label used to match
 * it, and parses text back to a constant.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

public enum CONTENT_ARTIFACT_TYPE {
	FOLDER("Folder"),
	DOCUMENT("Document"),
	CLASSDEFINITION("ClassDefinition"),
	PROPERTYTEMPLATE("PropertyTemplate"),
	CHOICELIST("ChoiceList"),
	STORAGEPOLICY("StoragePolicy");
	
	public final String label;

	CONTENT_ARTIFACT_TYPE(String aLabel) {
		label = aLabel;
	}

	/**
	 * Compares artifactType with each label ignoring case, so "folder" or "FOLDER" gives FOLDER.
	 * An unknown value, or null (since equalsIgnoreCase(null) is false), returns null when
	 * failSilent is true and throws IllegalArgumentException otherwise.
	 */
	public static CONTENT_ARTIFACT_TYPE parse(String artifactType, boolean failSilent) {
		if (FOLDER.label.equalsIgnoreCase(artifactType)) {
			return FOLDER;
		} else if (DOCUMENT.label.equalsIgnoreCase(artifactType)) {
			return DOCUMENT;
		} else if (CLASSDEFINITION.label.equalsIgnoreCase(artifactType)) {
			return CLASSDEFINITION;
		} else if (PROPERTYTEMPLATE.label.equalsIgnoreCase(artifactType)) {
			return PROPERTYTEMPLATE;
		} else if (CHOICELIST.label.equalsIgnoreCase(artifactType)) {
			return CHOICELIST;
		} else if (STORAGEPOLICY.label.equalsIgnoreCase(artifactType)) {
			return STORAGEPOLICY;
		} else {
			if (failSilent) {
				return null;
			}
			throw new IllegalArgumentException("Unknown artifact type '"+artifactType+"'");
		}
	}
	
}
