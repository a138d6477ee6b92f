/*
 * Wraps one viewer map JSON object and reads its name, id, description and mapping ids on demand.
 * It also carries a modification flag that callers can query and clear.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewerMap {
	
	private JSONObject mapping;
	private boolean isModified;
	
	
	public ViewerMap(JSONObject json) {
		this.mapping = json;
	}
	
	public String getName() {
		return mapping.has("name") ? mapping.getString("name") : null;
	}
	
	public String getId() {
		return mapping.has("id") ? mapping.getString("id") : null;
	}
	
	public String getDescription() {
    	return mapping.has("description") ? mapping.getString("description") : null; 
	}
	
	/**
	 * Reads the "mappings" array of id strings, the same shape ViewerMappings.getJSONForCreate
	 * writes for a new map; with no such key the list is empty.
	 */
	public List<String> getMappingIds(){
		List<String> result  = new ArrayList<>();
		
		JSONArray mappingsArr = this.mapping.has("mappings") ? this.mapping.getJSONArray("mappings") : null;
		int len = mappingsArr != null ? mappingsArr.length() : 0;
		for (int i=0; i<len; i++) {
			result.add(mappingsArr.getString(i));
		}
		
		return result;
	}
    
	public boolean isModified() {
		return isModified;
	}
	
	public void resetModified() {
		this.isModified = false;
	}
	

    public String getJSONForUpdate() {

    	
    	return null;
    	 
    }
        
    @Override
    public String toString() {
    	// Absent fields appear as "null" in the text.
    	return new StringBuilder("Viewer map: ")
    			.append("'").append(this.getName()).append("'")
    			.append(" (id '").append(this.getId()).append("')")
    			.append(", desription '").append(this.getDescription()).append("'")
    			.toString();
    }
    
    
	
	

}
