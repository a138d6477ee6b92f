/*
 * Builds an in-memory view of the studio configuration JSON. The constructor reads the
 * "supported_projects" array and turns each entry into a ProjectType holding its type, display
 * name and the repoId and repoType platform properties. Each entry goes into a list in array order
 * and into a map keyed by type. getProjectType then maps a BAS_PROJECT_TYPE onto one of the fixed
 * type keys and looks that key up in the map.
 */
package com.ibm.dba.swat.cp4ba.tools.util.bas;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudioConfig {
	
	/**
	 * Used as the logger component name, so log-level checks and messages from this class share
	 * one name.
	 */
	public final static String CLASSNAME = StudioConfig.class.getName();
	
	/**
	 * Holds one supported project entry; its fields are public and can be changed after parsing.
	 */
	public static class ProjectType{
		public String type;
		public String displayName;
		public String repoId;
		public String repoType;
		
		
		/**
		 * A missing "type" or "display_name" leaves that field null. Each platform property must
		 * have "name" and "value", or getString throws a JSONException. If a name appears twice,
		 * the later value wins.
		 */
		public ProjectType(JSONObject json) {
			type = json.has("type") ? json.getString("type") : null;
			displayName = json.has("display_name") ? json.getString("display_name") : null;

			if (json.has("platform_properties")) {
				JSONArray platformProperties = json.getJSONArray("platform_properties");
				for (int j = 0; j < platformProperties.length(); j++) {
					JSONObject platformProperty = platformProperties.getJSONObject(j);

					if ("repoId".equals(platformProperty.getString("name"))) {
						repoId = platformProperty.getString("value");
					}
					if ("repoType".equals(platformProperty.getString("name"))) {
						repoType = platformProperty.getString("value");
					}
				}
			}
		}
		
		@Override
		public String toString() {
			return "ProjectType - type '" + type + "', displayName '" + displayName + "', repoId '" + repoId +  "', repoType '" + repoType + "'";
		}
		
	}
	
	
	
	/**
	 * Holds every parsed entry in JSON order, including duplicates.
	 */
	public List<ProjectType> projectTypes = new ArrayList<>();
	/**
	 * Keyed by ProjectType.type. A duplicate type replaces the earlier entry in this map, while
	 * the list keeps both; entries without a type are stored under a null key.
	 */
	public Map<String, ProjectType> projectTypesByType = new HashMap<>();
	
	
	/**
	 * JSON without "supported_projects" leaves both collections empty. The finally block logs the
	 * exit even if parsing throws, and the count it reports is the number of entries added before
	 * the failure.
	 */
	public StudioConfig(ILog log, JSONObject json) {
		final boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		if(isFinestLoggable) log.log(LogLevel.FINEST, CLASSNAME, "StudioConfig-Constructor", "> Entering");
		
		try {
			if(json.has("supported_projects")) {
				JSONArray projectTypes = json.getJSONArray("supported_projects");
				
				for(int i = 0; i < projectTypes.length(); i++) {
					ProjectType pt = new ProjectType(projectTypes.getJSONObject(i));
					this.projectTypes.add(pt);
					this.projectTypesByType.put(pt.type, pt);
					
					if(isFinestLoggable) log.log(LogLevel.FINEST, CLASSNAME, "StudioConfig-Constructor", "Added project type '"+ pt.type + "'");
				}
			}
		}finally {
			if(isFinestLoggable) log.log(LogLevel.FINEST, CLASSNAME, "StudioConfig-Constructor", "< Exiting - Parsed '"+ projectTypes.size() + "' project types");
		}
		
	}
	
	/**
	 * Maps the family of the given type to a studio key and returns the matching entry. For
	 * example WF_TK gives "casesolution" and BAA_APP gives "app". AS has no key, and neither does
	 * a key absent from the parsed map, so both give null.
	 */
	public ProjectType getProjectType(ILog log, BAS_PROJECT_TYPE projectType, boolean throwException) {
		if(log.isFineLoggable(CLASSNAME)) {
			// Works out the same key as the lookup below, but only to write the log message; the
			// two mappings must be kept in step.
			String key = null;
			if(projectType == BAS_PROJECT_TYPE.WF_PA|| projectType == BAS_PROJECT_TYPE.WF_TEMPLATE || projectType == BAS_PROJECT_TYPE.WF_TK) {
				key = "casesolution";
			}else if(projectType == BAS_PROJECT_TYPE.ADS) {
				key = "decision";
			}else if(projectType == BAS_PROJECT_TYPE.BAA_APP || projectType == BAS_PROJECT_TYPE.BAA_TEMPLATE || projectType == BAS_PROJECT_TYPE.BAA_TK) {
				key = "app";
			}else if(projectType == BAS_PROJECT_TYPE.CONTENT) {
				key = "content";
			}else if(projectType == BAS_PROJECT_TYPE.GENERAL) {
				key = "general";
			}
			log.log(LogLevel.FINE, CLASSNAME, "getProjectType", "Searching for type '"+projectType.label+"' using key '"+key+"'");
		}
		if(projectType == BAS_PROJECT_TYPE.WF_PA|| projectType == BAS_PROJECT_TYPE.WF_TEMPLATE || projectType == BAS_PROJECT_TYPE.WF_TK) {
			return projectTypesByType.get("casesolution");
		}else if(projectType == BAS_PROJECT_TYPE.ADS) {
			return projectTypesByType.get("decision");
		}else if(projectType == BAS_PROJECT_TYPE.BAA_APP || projectType == BAS_PROJECT_TYPE.BAA_TEMPLATE || projectType == BAS_PROJECT_TYPE.BAA_TK) {
			return projectTypesByType.get("app");
		}else if(projectType == BAS_PROJECT_TYPE.CONTENT) {
			return projectTypesByType.get("content");
		}else if(projectType == BAS_PROJECT_TYPE.GENERAL) {
			return projectTypesByType.get("general");
		}
		return null;
	}
	
	/**
	 * Lists each project type on its own indented line, or "-none-" when no entries were parsed.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("StudioConfig - ProjectTypes:\n");
		if(projectTypes != null && !projectTypes.isEmpty()) {
			for(ProjectType projectType : projectTypes) {
				sb.append("    "+projectType+ "\n");
			}
		}else {
			sb.append("    -none-\n");
		}
		return sb.toString();
	}
	
	

}
