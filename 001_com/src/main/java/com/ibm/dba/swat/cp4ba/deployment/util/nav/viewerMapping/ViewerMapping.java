/*
 * Read-only accessors over one mapping JSON object, each looking up its key on every call. Absent
 * strings yield null and an absent previewOnly yields false.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the viewer mapping list. reorderViewerMapping finds entries by their viewer name and
 * server type.
 */
public class ViewerMapping {
	
	private JSONObject mapping;
	
	public ViewerMapping(JSONObject json) {
		this.mapping = json;
	}
	
	public String getViewerName() {
		return mapping.has("viewerName") ? mapping.getString("viewerName") : null;
	}
	
	public String getId() {
		return mapping.has("id") ? mapping.getString("id") : null;
	}
	
	/**
	 * Compared case-insensitively against SERVERTYPE.labelLower in
	 * ViewerMappings.reorderViewerMapping.
	 */
	public String getServerType() {
		return mapping.has("serverType") ? mapping.getString("serverType") : null;
	}
	
	public boolean isPreviewOnly() {
		return mapping.has("previewOnly") ? mapping.getBoolean("previewOnly") : false;
	}
	
	/**
	 * Returns a fresh list each time; ViewerMappings.getJSONForCreate instead joins this same
	 * array into one comma-separated string.
	 */
	public List<String> getContentTypes(){
		List<String> result = new ArrayList<>();
		JSONArray contentTypesArr = this.mapping.has("contentTypes") ? this.mapping.getJSONArray("contentTypes") : null;
		int len = contentTypesArr != null ? contentTypesArr.length() : 0;
		for (int i=0; i<len; i++) {
			result.add(contentTypesArr.getString(i));
		}
		return result;
	}



	
	
	@Override
	public String toString() {
		// previewOnly prints as 'true' or 'false'; missing string fields print as 'null'.
		return new StringBuilder("Viewer mapping: ")
				.append("'").append(this.getViewerName()).append("'")
				.append(" (id '").append(this.getId()).append("')")
				.append(", serverType '").append(this.getServerType()).append("'")
				.append(", isPreviewOnly '").append(this.isPreviewOnly()).append("'")
				.toString();
	}
	

}
