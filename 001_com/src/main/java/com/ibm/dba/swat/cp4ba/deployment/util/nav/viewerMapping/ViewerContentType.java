/*
 * Wraps one viewer content type JSON object and copies its "viewers" string array into a list when
 * constructed.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewerContentType {
	
	private JSONObject viewerContentTypeJSON;
	
	private String id;
	private List<String> viewers = new ArrayList<>();
	
	public ViewerContentType(JSONObject json) {
		this.viewerContentTypeJSON = json;
		
		// Without a "viewers" key the list stays empty; the copy is made once, so later changes to
		// the JSON do not show up in it.
		JSONArray viewersArr = json.has("viewers") ? json.getJSONArray("viewers") : null;
		int len = viewersArr != null ? viewersArr.length() : 0;
		for (int i=0; i<len; i++) {
			viewers.add(viewersArr.getString(i));
		}

	}

	
	
	@Override
	public String toString() {
		return new StringBuilder("ViewerContentType: ")
				.append("id '").append(this.id).append("'")
				.append(" - viewers: ").append(this.viewers)
				.toString();
	}
	

}
