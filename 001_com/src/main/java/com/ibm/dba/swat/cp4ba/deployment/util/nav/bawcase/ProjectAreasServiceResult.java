/*
 * Reads a list of project areas from a service response and indexes them by name. Each ProjectArea
 * copies every key of its properties object as it is, then turns the assignGroups and
 * assignedUsers arrays into typed UserGroup entries. The outer setJSON fills the list, the name
 * map and the default area in one pass, and the lookup methods read from the map.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectAreasServiceResult extends AbstractBaseResult {

	public static class ProjectArea {
		public Map<String, Object> properties;
		
		private List<UserGroup> usersOrGroups = new ArrayList<UserGroup>();
		private Map<String, UserGroup> usersOrGroupsByName = new HashMap<String, UserGroup>();
		
		public ProjectArea(JSONObject projectArea) {
			// A missing properties object leaves this map empty, so getName returns null and
			// isDefaultPA returns false.
			properties = new HashMap<String, Object>();
			
			JSONObject propertiesObj = projectArea.has("properties") ? projectArea.getJSONObject("properties") : null;
			if(propertiesObj != null) {
				Iterator<String> iter = propertiesObj.keys();
				while(iter.hasNext()) {
					String key = iter.next();
					properties.put(key, propertiesObj.get(key));
				}		

				if(properties.containsKey("assignGroups")) {
					// The raw value is cast, so a value that is not a JSON array, JSON null
					// included, makes construction fail.
					JSONArray groups = (JSONArray)this.properties.get("assignGroups");
					int count = groups != null ? groups.length() : 0;
						
					for(int i=0; i<count; i++) {
						UserGroup group = new UserGroup(GRANTEETYPE.GROUP, groups.getJSONObject(i));
						usersOrGroups.add(group);
						usersOrGroupsByName.put(group.name, group);
					}
				}

				if(properties.containsKey("assignedUsers")) {
					JSONArray users = (JSONArray)this.properties.get("assignedUsers");
					int count = users != null ? users.length() : 0;
						
					for(int i=0; i<count; i++) {
						UserGroup user = new UserGroup(GRANTEETYPE.USER, users.getJSONObject(i));
						usersOrGroups.add(user);
						usersOrGroupsByName.put(user.name, user);
					}
				}
			}
		}
		
		public boolean isDefaultPA() {
			// Default_PA must be a string, and "true" in any case counts. Any other string or a
			// missing key gives false, and a value that is not a string fails the cast.
			return "true".equalsIgnoreCase((String)properties.get("Default_PA"));
		}
		
		public String getName() {
			return (String)properties.get("Name");
		}
		
		
		public String toString() {
			return toString(0);
		}
		
		/**
		 * The heading line uses indent1 and the "Users and Groups" line uses indent2. Member rows
		 * are prefixed by indent1 followed by indent2.
		 */
		public String toString(int indentLevel) {
			StringBuilder sb = new StringBuilder();
			
			String indent1 = Util.indent(indentLevel);
			String indent2 = Util.indent(indentLevel+1);
			
			sb.append(indent1).append("ProjectArea: name '").append(getName()).append("'")
				.append(isDefaultPA()?" (DEFAULT)":"").append("\n");
			sb.append(indent2).append("Users and Groups:\n");
			if(this.usersOrGroups.isEmpty()) {
				sb.append(indent1).append(indent2).append("-none-\n");
			}
			for(UserGroup userGroup : this.usersOrGroups) {
				sb.append(indent1).append(indent2).append(userGroup).append("\n");
			}
			return sb.toString();
		}
	}
	
	
	//----- instance data ---------
	
	
	public List<ProjectArea> projectAreas = new ArrayList<ProjectArea>();
	public Map<String, ProjectArea> projectAreasByName = new HashMap<String, ProjectArea>();

	public ProjectArea defaultProjectArea;


	//------ object methods --------
	
	
	public ProjectAreasServiceResult() {
	}
	
	public ProjectAreasServiceResult(String error) {
		super();
		setError(error);
	}

	
	public void setJSON(JSONObject set) {
		this.success = set.has("success") ? set.getBoolean("success") : false;
		
		// A missing payload gives a count of zero, so the result stays empty and has no default
		// area.
		JSONArray payload = set.has("payload") ? set.getJSONArray("payload") : null;
		 
		int count = payload != null ? payload.length() : 0;
		
		for(int i=0; i<count; i++) {
			ProjectArea projectArea = new ProjectArea(payload.getJSONObject(i));
			if(projectArea.isDefaultPA()) {
				// If several areas are flagged as default, the last one wins.
				this.defaultProjectArea = projectArea;
			}
			this.projectAreas.add(projectArea);
			// With duplicate names every area stays in the list, but only the last one is in the
			// map.
			this.projectAreasByName.put(projectArea.getName(), projectArea);
		}
	}
	
	public boolean hasProjectArea(String name) {
		ProjectArea pa = this.projectAreasByName.get(name);
		if(pa != null) {
			return true;
		}
		return false;
	}
	
	public ProjectArea getProjectArea(String name) {
		ProjectArea pa = this.projectAreasByName.get(name);
		return pa;
	}
	
	
	/**
	 * Each area is printed at indent level 1 under the header line.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ProjectAreas: success '").append(this.success).append("'\n");
		if(this.projectAreas.isEmpty()) {
			sb.append("    -none-\n");
		}
		for(ProjectArea projectArea : this.projectAreas) {
			sb.append(projectArea.toString(1)).append("\n");
		}
		return sb.toString();
	}
}
