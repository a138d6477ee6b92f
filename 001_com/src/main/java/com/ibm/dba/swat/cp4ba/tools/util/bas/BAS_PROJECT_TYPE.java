/*
 * Lists the project types, each with a display label, a short name and a long name. parse turns
 * any of these three spellings, ignoring case, into a constant, and getOtherInGroup returns the
 * types that belong to the same family as a given type. Each family's list is a shared static list
 * built once when the class loads, so every call returns the same list object.
 */
package com.ibm.dba.swat.cp4ba.tools.util.bas;

import java.util.Arrays;
import java.util.List;

public enum BAS_PROJECT_TYPE {

	/**
	 * Each constant takes a label, a short name and a long name. For example WF_TK has "Workflow
	 * Toolkit", "WFTK" and "WF_TK", so parse accepts any of these three.
	 */
	GENERAL("General", "GENERAL", "GENERAL"),
	WF_PA("Workflow Solution", "WFPA", "WF_PA"),
	WF_TK("Workflow Toolkit", "WFTK", "WF_TK"),
	WF_TEMPLATE("Workflow Template", "WFTEMPLATE", "WF_TEMPLATE"),
	BAA_APP("Application Solution", "APP", "APP"),
	BAA_TEMPLATE("Application Template", "APPTEMPLATE", "APP_TEMPLATE"),
	BAA_TK("Application Toolkit", "APPTK", "APP_TK"),
	ADS("Automation Decision Service Solution", "ADS", "ADS"),
	CONTENT("Document Processing", "ADP", "ADP"),
	AS("Automation Service", "AS", "AS");
	
	/**
	 * A solution or template groups only with toolkits, while a toolkit groups with every type in
	 * its family, itself included.
	 */
	private static final List<BAS_PROJECT_TYPE> WF_PA_OTHER = Arrays.asList(WF_TK);
	private static final List<BAS_PROJECT_TYPE> WF_TEMPLATE_OTHER = Arrays.asList(WF_TK);
	private static final List<BAS_PROJECT_TYPE> WF_TK_OTHER = Arrays.asList(WF_TK, WF_PA, WF_TEMPLATE);
	
	/**
	 * The application family uses the same shape as the workflow family above: the toolkit list
	 * holds BAA_TK, BAA_TEMPLATE and BAA_APP.
	 */
	private static final List<BAS_PROJECT_TYPE> APP_OTHER = Arrays.asList(BAA_TK);
	private static final List<BAS_PROJECT_TYPE> APP_TEMPLATE_OTHER = Arrays.asList(BAA_TK);
	private static final List<BAS_PROJECT_TYPE> APP_TK_OTHER = Arrays.asList(BAA_TK, BAA_TEMPLATE, BAA_APP);
	
	/**
	 * Types that have no family get empty lists. Arrays.asList gives fixed-size lists, so callers
	 * cannot add to any of these shared results.
	 */
	private static final List<BAS_PROJECT_TYPE> ADS_OTHER = Arrays.asList();
	private static final List<BAS_PROJECT_TYPE> CONTENT_OTHER = Arrays.asList();
	private static final List<BAS_PROJECT_TYPE> AS_OTHER = Arrays.asList();
	
	public final String label;
	public final String shortName;
	public final String longName;
	
	private BAS_PROJECT_TYPE(String label, String shortName, String longName) {
		this.label = label;
		this.shortName = shortName;
		this.longName = longName;
	}
	
	
	/**
	 * Tests the constants one by one and returns the first whose label, short name or long name
	 * matches, ignoring case. For example "wftk" matches WF_TK by short name and "APP_TEMPLATE"
	 * matches BAA_TEMPLATE by long name. A null input matches nothing, because
	 * equalsIgnoreCase(null) is false, and so ends in the exception.
	 */
	public static BAS_PROJECT_TYPE parse(String projectType) {
		if (GENERAL.label.equalsIgnoreCase(projectType) ||
				GENERAL.shortName.equalsIgnoreCase(projectType) ||
				GENERAL.longName.equalsIgnoreCase(projectType)) {
			return GENERAL;
		} else if (WF_PA.label.equalsIgnoreCase(projectType) ||
				WF_PA.shortName.equalsIgnoreCase(projectType) ||
				WF_PA.longName.equalsIgnoreCase(projectType)) {
			return WF_PA;
		} else if (WF_TK.label.equalsIgnoreCase(projectType) ||
				WF_TK.shortName.equalsIgnoreCase(projectType) ||
				WF_TK.longName.equalsIgnoreCase(projectType)) {
			return WF_TK;
		} else if (WF_TEMPLATE.label.equalsIgnoreCase(projectType) ||
				WF_TEMPLATE.shortName.equalsIgnoreCase(projectType) ||
				WF_TEMPLATE.longName.equalsIgnoreCase(projectType)) {
			return WF_TEMPLATE;
		} else if (BAA_APP.label.equalsIgnoreCase(projectType) ||
				BAA_APP.shortName.equalsIgnoreCase(projectType) ||
				BAA_APP.longName.equalsIgnoreCase(projectType)) {
			return BAA_APP;
		} else if (BAA_TK.label.equalsIgnoreCase(projectType) ||
				BAA_TK.shortName.equalsIgnoreCase(projectType) ||
				BAA_TK.longName.equalsIgnoreCase(projectType)) {
			return BAA_TK;
		} else if (BAA_TEMPLATE.label.equalsIgnoreCase(projectType) ||
				BAA_TEMPLATE.shortName.equalsIgnoreCase(projectType) ||
				BAA_TEMPLATE.longName.equalsIgnoreCase(projectType)) {
			return BAA_TEMPLATE;
		} else if (ADS.label.equalsIgnoreCase(projectType) ||
				ADS.shortName.equalsIgnoreCase(projectType) ||
				ADS.longName.equalsIgnoreCase(projectType)) {
			return ADS;
		} else if (CONTENT.label.equalsIgnoreCase(projectType) ||
				CONTENT.shortName.equalsIgnoreCase(projectType) ||
				CONTENT.longName.equalsIgnoreCase(projectType)) {
			return CONTENT;
		} else if (AS.label.equalsIgnoreCase(projectType) ||
				AS.shortName.equalsIgnoreCase(projectType) ||
				AS.longName.equalsIgnoreCase(projectType)) {
			return AS;
		} else {
			// A spelling that matches none of the three names of any constant is rejected rather
			// than mapped to a default type.
			throw new IllegalArgumentException("Unknown project type '" + projectType + "'");
		}
	}
	
	/**
	 * Returns the shared list of related types for the given type, or throws for null.
	 */
	public static List<BAS_PROJECT_TYPE> getOtherInGroup(BAS_PROJECT_TYPE current) {
		if(current == null) {
			throw new IllegalArgumentException("Current project type cannot be null"); 
		}else if(current == WF_PA) {
			return WF_PA_OTHER;
		}else if(current == WF_TEMPLATE) {
			return WF_TEMPLATE_OTHER;
		}else if(current == WF_TK) {
			return WF_TK_OTHER;
		}else if(current == BAA_APP) {
			return APP_OTHER;
		}else if(current == BAA_TEMPLATE) {
			return APP_TEMPLATE_OTHER;
		}else if(current == BAA_TK) {
			return APP_TK_OTHER;
		}else if(current == ADS) {
			return ADS_OTHER;
		}else if(current == CONTENT) {
			return CONTENT_OTHER;
		}else if(current == AS) {
			return AS_OTHER;
		}
		// Of the current constants, only GENERAL reaches this line, so asking for GENERAL's group
		// throws with the label "General".
		throw new IllegalArgumentException("Unsupported project type '" + current.label + "'");
	}
}
