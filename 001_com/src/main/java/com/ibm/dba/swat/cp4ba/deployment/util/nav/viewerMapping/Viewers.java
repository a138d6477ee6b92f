/*
 * Parses a viewer configuration reply into four groups: content types, viewer mappings, default
 * viewer mappings and viewer definitions. Each group keeps its entries in reply order in a list.
 * All groups but the content types are also indexed in maps by id and viewer name, and definitions
 * are indexed by label as well. setJSON must run after construction before any lookup, because the
 * lookups read only the maps it fills. A reply with an "errors" key fills nothing and marks the
 * result failed, with the indented reply text as its message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Viewers extends AbstractBaseResult {

	private List<ViewerContentType> viewerContentType;
	private List<ViewerMapping> viewerMappings;
	private Map<String, ViewerMapping> viewerMappingsById;
	private Map<String, ViewerMapping> viewerMappingsByName;

	private List<ViewerMapping> defaultViewerMappings;
	private Map<String, ViewerMapping> defaultViewerMappingsById;
	private Map<String, ViewerMapping> defaultViewerMappingsByName;

	private List<ViewerDefinition> viewerDefs;
	private Map<String, ViewerDefinition> viewerDefsById;
	private Map<String, ViewerDefinition> viewerDefsByName;
	private Map<String, ViewerDefinition> viewerDefsByLabel;
	
	private JSONObject viewerMapsJSON;
	private boolean isModified;

	public Viewers() {
		viewerContentType = new ArrayList<ViewerContentType>();
		viewerMappings = new ArrayList<ViewerMapping>();
		viewerMappingsById = new HashMap<String, ViewerMapping>();
		viewerMappingsByName = new HashMap<String, ViewerMapping>();
		defaultViewerMappings = new ArrayList<ViewerMapping>();
		defaultViewerMappingsById = new HashMap<String, ViewerMapping>();
		defaultViewerMappingsByName = new HashMap<String, ViewerMapping>();
		viewerDefs = new ArrayList<ViewerDefinition>();
		viewerDefsById = new HashMap<String, ViewerDefinition>();
		viewerDefsByName = new HashMap<String, ViewerDefinition>();
		viewerDefsByLabel = new HashMap<String, ViewerDefinition>();
	}

	public Viewers(String errorMessage) {
		this();
		setError(errorMessage);
	}

	/**
	 * Each of the four arrays is optional, and an absent key gives zero iterations for that group.
	 * A reply with only "viewerDefs", for example, still succeeds with empty mapping lists.
	 * Calling this again appends to the existing lists instead of replacing them.
	 */
	public void setJSON(JSONObject json) {
		if (! json.has("errors")) {
			this.viewerMapsJSON = json;

			JSONArray viewerContentTypesArr = json.has("viewerContentTypes") ? json.getJSONArray("viewerContentTypes") : null;
			int len = viewerContentTypesArr != null ? viewerContentTypesArr.length() : 0;
			for (int i = 0; i < len; i++) {
				ViewerContentType viewerContentTypeObj = new ViewerContentType(viewerContentTypesArr.getJSONObject(i));
				viewerContentType.add(viewerContentTypeObj);
			}
			
			JSONArray viewerMappingArr = json.has("viewerMappings") ? json.getJSONArray("viewerMappings") : null;
			// len is shared by all loops, so it is recomputed before each one; otherwise the
			// previous group's count would drive indexing into this array.
			len = viewerMappingArr != null ? viewerMappingArr.length() : 0;
			for (int i = 0; i < len; i++) {
				ViewerMapping viewerMapping = new ViewerMapping(viewerMappingArr.getJSONObject(i));
				viewerMappings.add(viewerMapping);
				viewerMappingsById.put(viewerMapping.getId(), viewerMapping);
				// Mappings are keyed by viewer name; when two mappings share a viewer name, the
				// later one wins in this map.
				viewerMappingsByName.put(viewerMapping.getViewerName(), viewerMapping);
			}

			JSONArray defaultViewerMappingArr = json.has("defaultViewerMappings") ? json.getJSONArray("defaultViewerMappings") : null;
			len = defaultViewerMappingArr != null ? defaultViewerMappingArr.length() : 0;
			for (int i = 0; i < len; i++) {
				ViewerMapping viewerMapping = new ViewerMapping(defaultViewerMappingArr.getJSONObject(i));
				defaultViewerMappings.add(viewerMapping);
				defaultViewerMappingsById.put(viewerMapping.getId(), viewerMapping);
				// Default mappings live in their own collections, so hasViewerMapWithName and
				// hasViewerMapWithId never consult them.
				defaultViewerMappingsByName.put(viewerMapping.getViewerName(), viewerMapping);
			}

			JSONArray viewerDefsArr = json.has("viewerDefs") ? json.getJSONArray("viewerDefs") : null;
			len = viewerDefsArr != null ? viewerDefsArr.length() : 0;
			for (int i = 0; i < len; i++) {
				ViewerDefinition viewerDefinition = new ViewerDefinition(viewerDefsArr.getJSONObject(i));
				viewerDefs.add(viewerDefinition);
				viewerDefsById.put(viewerDefinition.getId(), viewerDefinition);
				viewerDefsByName.put(viewerDefinition.getViewerName(), viewerDefinition);
				// The same definition object goes into three maps, and a repeated id, name or
				// label overwrites only that map's entry.
				viewerDefsByLabel.put(viewerDefinition.getLabel(), viewerDefinition);
			}

		} else {
			this.success = false;
			this.errorMessage = json.toString(1);
		}
	}
	
	/**
	 * Looks only in the regular viewer mappings, matching by viewer name.
	 */
	public boolean hasViewerMapWithName(String name) {
		if (viewerMappingsByName.get(name) != null) {
			return true;
		}
		return false;
	}

	public boolean hasViewerMapWithId(String id) {
		if (viewerMappingsById.get(id) != null) {
			return true;
		}
		return false;
	}

	public ViewerDefinition getViewerDefinitionByName(String name) {
		return viewerDefsByName.get(name);
	}

	/**
	 * Returns null when no definition has this exact label.
	 */
	public ViewerDefinition getViewerDefinitionByLabel(String label) {
		return viewerDefsByLabel.get(label);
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
		// Lists only viewer definitions, one per line; mappings and content types are left out.
		StringBuilder sb = new StringBuilder("Viewers:\n");
		for (ViewerDefinition viewerDef : viewerDefs) {
			sb.append(viewerDef.toString()).append("\n");
		}
		return sb.toString();
	}

}
