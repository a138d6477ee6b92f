/*
 * Lists the navigator artifact types with their display labels and turns user text back into one
 * of them.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

public enum NAV_ARTIFACT_TYPE {
	APPLICATION("Application"),
	AUTOMATIONSERVICE("Automation Service"),
	DESKTOP("Desktop");

	public final String label;
	
	private NAV_ARTIFACT_TYPE(String label) {
		this.label = label;
	}
	
	/**
	 * Matching ignores case, e.g. "automation service" gives AUTOMATIONSERVICE. Null or unknown
	 * text returns null when failSilent is set, otherwise it throws.
	 */
	public static NAV_ARTIFACT_TYPE parse(String artifactType, boolean failSilent) {
		if ( APPLICATION.label.equalsIgnoreCase(artifactType) ) {
			return APPLICATION;
		} else if ( DESKTOP.label.equalsIgnoreCase(artifactType) ) {
			return DESKTOP;
		} else if ( AUTOMATIONSERVICE.label.equalsIgnoreCase(artifactType) ) {
			return AUTOMATIONSERVICE;
		}

		if ( failSilent ) return null;
		throw new IllegalArgumentException("Unknown artifact type '"+artifactType+"'");
	}
}
