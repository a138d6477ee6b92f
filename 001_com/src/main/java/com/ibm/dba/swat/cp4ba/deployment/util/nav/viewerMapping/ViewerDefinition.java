/*
 * Read-only view over one viewer definition JSON object. Every getter reads the wrapped object at
 * call time, returning null for absent string keys and false for absent boolean keys.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewerDefinition {
	
	private JSONObject mapping;
	
	public ViewerDefinition(JSONObject json) {
		this.mapping = json;
	}
	
	public String getViewerClass() {
		return mapping.has("viewerClass") ? mapping.getString("viewerClass") : null;
	}
	
	public String getViewerName() {
		return mapping.has("viewerName") ? mapping.getString("viewerName") : null;
	}
	
	public boolean includeSecurityToken() {
		// Defaults to false when absent, so only an explicit true enables the token.
		return mapping.has("includeSecurityToken") ? mapping.getBoolean("includeSecurityToken") : false;
	}
	
	public boolean launchInSeparateWindow() {
		return mapping.has("launchInSeparateWindow") ? mapping.getBoolean("launchInSeparateWindow") : false;
	}
	
	public boolean isPreviewViewer() {
		return mapping.has("isPreviewViewer") ? mapping.getBoolean("isPreviewViewer") : false;
	}
	
	/**
	 * Builds a new list on every call, so editing the result leaves the JSON untouched; with no
	 * "serverTypes" key the list is empty.
	 */
	public List<String> getServerTypes() {
		List<String> result = new ArrayList<>();
		JSONArray serverTypesArr = mapping.has("serverTypes") ? mapping.getJSONArray("serverTypes") : null;
		int len = serverTypesArr != null ? serverTypesArr.length() : 0;
		for(int i=0; i<len; i++) {
			result.add(serverTypesArr.getString(i));
		}
		return result;
    }
	
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return mapping.has("label") ? mapping.getString("label") : null;
	}
	
	public String getId() {
		// ViewerMappings.reorderViewerMapping matches mappings on this id, translating
		// "viewONEVirtualViewer" to "virtualViewer" first.
		return mapping.has("id") ? mapping.getString("id") : null; 
	}
	
	public boolean isMergeSplitViewer() {
		return mapping.has("isMergeSplitViewer") ? mapping.getBoolean("isMergeSplitViewer") : false;
	}
	
	public String getLaunchUrl() {
		return mapping.has("launchUrl") ? mapping.getString("launchUrl") : null;
	}

		
	@Override
	public String toString() {
		// Absent fields print as the text "null", e.g. "ViewerDefinition: 'null' (id 'x'),
		// viewerName 'null'".
		return new StringBuilder("ViewerDefinition: ")
				.append("'").append(this.getLabel()).append("'")
				.append(" (id '").append(this.getId()).append("')")
				.append(", viewerName '").append(this.getViewerName()).append("'")
				.toString();
	}
	

}
