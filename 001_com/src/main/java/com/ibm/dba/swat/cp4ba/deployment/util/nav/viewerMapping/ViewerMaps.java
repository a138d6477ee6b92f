/*
 * Holds the viewer maps parsed from a JSON reply. They are kept in reply order in a list, and the
 * same objects are indexed by id and by name for lookups. A caller builds an empty instance, then
 * calls setJSON with the reply. The has and get methods only see what that call loaded. A reply
 * carrying an "errors" key loads nothing and instead marks the result failed, with the indented
 * reply text as its message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewerMaps extends AbstractBaseResult {

	private List<ViewerMap> viewerMaps;
	private Map<String, ViewerMap> viewerMapsById;
	private Map<String, ViewerMap> viewerMapsByName;

	private JSONObject viewerMapsJSON;
	private boolean isModified;

	public ViewerMaps() {
		viewerMaps = new ArrayList<ViewerMap>();
		viewerMapsById = new HashMap<String, ViewerMap>();
		viewerMapsByName = new HashMap<String, ViewerMap>();
	}

	public ViewerMaps(String errorMessage) {
		this();
		setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		if (! json.has("errors")) {
			this.viewerMapsJSON = json;
			// A missing "list" key gives zero iterations, leaving an empty but still successful
			// result.
			JSONArray viewerArr = json.has("list") ? json.getJSONArray("list") : null;
			int len = viewerArr != null ? viewerArr.length() : 0;
			for (int i = 0; i < len; i++) {
				ViewerMap viewerMap = new ViewerMap(viewerArr.getJSONObject(i));
				viewerMaps.add(viewerMap);
				viewerMapsById.put(viewerMap.getId(), viewerMap);
				// Duplicate ids or names keep every entry in the list but only the last one in
				// each map.
				viewerMapsByName.put(viewerMap.getName(), viewerMap);
			}
		} else {
			this.success = false;
			this.errorMessage = json.toString(1);
		}
	}

	/**
	 * True only if a map with exactly this name was loaded; Strings are compared by equality, so
	 * case matters.
	 */
	public boolean hasViewerMapWithName(String name) {
		if (viewerMapsByName.get(name) != null) {
			return true;
		}
		return false;
	}

	public boolean hasViewerMapWithId(String id) {
		if (viewerMapsById.get(id) != null) {
			return true;
		}
		return false;
	}

	public ViewerMap getViewerMapByName(String name) {
		return viewerMapsByName.get(name);
	}

	public ViewerMap getViewerMapById(String id) {
		return viewerMapsById.get(id);
	}

	public boolean isModified() {
		return isModified;
	}

	public void resetModified() {
		isModified = false;
	}

	public String getJSONForUpdate() {
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ViewerMaps:\n");
		for (ViewerMap viewerMap : viewerMaps) {
			sb.append(viewerMap.toString());
		}
		return sb.toString();
	}

}
