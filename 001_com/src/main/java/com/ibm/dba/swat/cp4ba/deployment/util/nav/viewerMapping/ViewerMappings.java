/*
 * Holds a viewer mapping list both as ViewerMapping wrappers and as the raw response JSON, in
 * identical order, so one index addresses both. reorderViewerMapping finds a mapping through a
 * viewer definition and server type, moves or removes it in both views and flags the change.
 * getJSONForCreate turns the current raw list into a request that creates a new viewer map with
 * copies of every mapping, so setJSON must run before it.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.SERVERTYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewerMappings extends AbstractBaseResult {
	
		
	/**
	 * Same order as the "list" array in viewerMapsJSON; reorderViewerMapping relies on this to use
	 * one index for both.
	 */
	private List<ViewerMapping> viewerMappings = new ArrayList<>();
	private Map<String, ViewerMapping> viewerMappingsById = new HashMap<>();
	/**
	 * Several mappings for one viewer with different server types collapse here to the last one
	 * put, so the server-type lookup scans the list instead.
	 */
	private Map<String, ViewerMapping> viewerMappingsByName = new HashMap<>();
	
	private JSONObject viewerMapsJSON;
	/**
	 * Set to true only by reorderViewerMapping when it changes the list, and cleared only through
	 * resetModified.
	 */
	private boolean isModified;
	
	public ViewerMappings() {
		
	}
	public ViewerMappings(String errorMessage) {
		setError(errorMessage);
	}
	
	
	
	/**
	 * An "errors" key marks the result failed, with the pretty-printed response as the message.
	 * Otherwise each "list" entry is appended to the list and to both maps.
	 */
	public void setJSON(JSONObject json) {    
		if (json.has("errors")) {
			this.success=false;
			this.errorMessage=json.toString(1);
		} else {
			
			this.viewerMapsJSON = json;

			JSONArray viewerMappingArr = json.has("list") ? json.getJSONArray("list") : null;
			int len = viewerMappingArr != null ? viewerMappingArr.length() : 0;
			for (int i=0; i<len; i++) {
				JSONObject newViewerMap = viewerMappingArr.getJSONObject(i);
				ViewerMapping viewerMapping = new ViewerMapping(newViewerMap);
				viewerMappings.add(viewerMapping);
				viewerMappingsById.put(viewerMapping.getId(), viewerMapping);
				viewerMappingsByName.put(viewerMapping.getViewerName(), viewerMapping);
			}
		}
	}
	
	/**
	 * Moves the mapping to the one-based targetPosition, or removes it when that is 0 or less. It
	 * returns null on success and an error message otherwise.
	 */
	public String reorderViewerMapping(Viewers viewers, String name, SERVERTYPE serverType, int targetPosition) {
		// convert the position into a zero-based index
		targetPosition = targetPosition - 1;
		// get the viewer definition by name
		ViewerDefinition viewerDefinition = viewers.getViewerDefinitionByLabel(name);
		if (viewerDefinition == null) {
			return new  StringBuilder("Could not find ViewerDefinition with name '").append(name).append("'").toString();
		}

		String viewerDefId = viewerDefinition.getId();
		// Definition id "viewONEVirtualViewer" is stored under "virtualViewer", so the mapping's
		// viewer is "virtualViewer".
		if ("viewONEVirtualViewer".equals(viewerDefId)) {
			viewerDefId = "virtualViewer";
		}
		// retrieve the current mapping by its viewer and server type; its id can be any (a copied map's are "<map id><index>")
		ViewerMapping viewerMapping = null;
		for (ViewerMapping mapping : viewerMappings) {
			// The first mapping in list order whose viewer name equals the id exactly and whose
			// server type matches labelLower, ignoring case, is chosen.
			if (viewerDefId.equals(mapping.getViewerName()) && serverType.labelLower.equalsIgnoreCase(mapping.getServerType())) {
				viewerMapping = mapping;
				break;
			}
		}
		if (viewerMapping == null) {
			return new  StringBuilder("Could not find ViewerMapping with name '").append(name).append("'")
					.append(" (id '").append(viewerDefinition.getId()).append("')")
					.append(" and serverType '").append(serverType.label).append("'")
					.toString();
		}

		int currentPosition = viewerMappings.indexOf(viewerMapping);
		// If the mapping is already at the target, nothing changes and isModified is left as it
		// was.
		if (currentPosition != targetPosition) {
			JSONArray viewerMappingArr = viewerMapsJSON.has("list") ? viewerMapsJSON.getJSONArray("list") : null;

			// create a target list
			List<JSONObject> targetViewerMappingList = new ArrayList<>();
			int len = viewerMappingArr != null ? viewerMappingArr.length() : 0;
			for (int i=0; i<len; i++) {
				targetViewerMappingList.add(viewerMappingArr.getJSONObject(i));
			}

			if (targetPosition<0) {
				// remove the mapping from the list
				viewerMappings.remove(currentPosition);
				targetViewerMappingList.remove(currentPosition);
			} else {
				// move within list; after the removal the target index is where the mapping ends up
				viewerMappings.remove(currentPosition);
				// Example: in [A, B, C], moving C to position 1 gives index 0. Removing index 2
				// leaves [A, B], and inserting at 0 gives [C, A, B]. A position above the mapping
				// count throws IndexOutOfBoundsException.
				viewerMappings.add(targetPosition, viewerMapping);
				JSONObject obj = targetViewerMappingList.remove(currentPosition);
				targetViewerMappingList.add(targetPosition, obj);
			}

			// build the target JSON array

			JSONArray targetViewerMappingArr = new JSONArray();
			for (JSONObject jsonObj : targetViewerMappingList) {
				targetViewerMappingArr.put(jsonObj);
			}

			// Replaces the list on the stored object, so a later getJSONForCreate emits the new
			// order.
			viewerMapsJSON.put("list", targetViewerMappingArr);

			this.isModified = true;
		}
		return null;
		
	}
	
	public boolean hasViewerMappingWithName(String name) {
		if (viewerMappingsByName.get(name) != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasViewerMappingWithId(String id) {
		if (viewerMappingsById.get(id) != null) {
			return true;
		}
		return false;
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	public void resetModified() {
		this.isModified = false;
	}
	

    /**
     * Returns a JSON array of two actions. "add" creates a ViewerConfig and registers it in the
     * "viewers" list of the "navigator" ApplicationConfig, and "addList" creates one
     * ViewerMappingConfig per current mapping.
     */
    public String getJSONForCreate(String name, String id, String description) {
		
		JSONArray result = new JSONArray();
		
		// the first action adds the viewer
		JSONArray mappings = new JSONArray();
		JSONObject dataActionAdd = new JSONObject();
		dataActionAdd.put("name", name);
		dataActionAdd.put("description", description);
		dataActionAdd.put("id", id);
		// The array is attached now but filled in the loop below. The object holds this same
		// array, so ids added later still appear in the output.
		dataActionAdd.put("mappings", mappings);
		
		JSONObject actionAdd  = new JSONObject();
		actionAdd.put("action", "add");
		actionAdd.put("configuration", "ViewerConfig");
		actionAdd.put("id", id);
		actionAdd.put("data",dataActionAdd);
		actionAdd.put("update_list_configuration","ApplicationConfig");
		actionAdd.put("update_list_id", "navigator");
		actionAdd.put("update_list_type", "viewers");
		
		result.put(actionAdd);
		
		
		// the second action adds the current list of viewerMappings
		JSONArray dataActionAddList = new JSONArray();

		
		
		JSONArray viewerMappingArr = viewerMapsJSON.has("list") ? viewerMapsJSON.getJSONArray("list") : null;
		int len = viewerMappingArr != null ? viewerMappingArr.length() : 0;
		for (int i=0; i<len; i++) {
			// Each copy gets the map id plus its index: id "myMap" with three mappings gives
			// "myMap0", "myMap1" and "myMap2".
			String newId = new StringBuilder(String.valueOf(id)).append(i).toString();
			JSONObject viewerMappingObj = viewerMappingArr.getJSONObject(i);
			JSONObject viewerMapping = new JSONObject();
			// Each entry must have serverType, contentTypes, viewerName and previewOnly, or the
			// getter throws a JSONException.
			viewerMapping.put("serverType", viewerMappingObj.getString("serverType"));
			viewerMapping.put("contentTypes", transformJSONArray(viewerMappingObj.getJSONArray("contentTypes")));
			viewerMapping.put("viewerName", viewerMappingObj.getString("viewerName"));
			viewerMapping.put("previewOnly", viewerMappingObj.getBoolean("previewOnly"));
			viewerMapping.put("id", newId);
			
			dataActionAddList.put(viewerMapping);
			mappings.put(newId);
		}
		
		JSONObject actionAddList  = new JSONObject();
		actionAddList.put("action", "addList");
		actionAddList.put("configuration", "ViewerMappingConfig");
		actionAddList.put("data", dataActionAddList);
		
		result.put(actionAddList);
	
    	return result.toString();
    }
    
    /**
     * Joins with commas and no spaces, so ["a", "b"] gives "a,b"; a null or empty array gives an
     * empty string.
     */
    private static String transformJSONArray(JSONArray arr) {
    	StringBuilder sb = new StringBuilder();
    	int len = arr != null ? arr.length() : 0;
    	for (int i=0; i<len; i++) {
    		sb.append(arr.getString(i));
    		if (i<len-1) {
    			sb.append(",");
    		}
    	}
    	return sb.toString();
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder("ViewerMappings:\n");
		for (ViewerMapping viewerMapping : viewerMappings) {
			// Every entry, including the last, ends with a newline.
			sb.append(viewerMapping.toString()).append("\n");
		}
    	return sb.toString();
    }
    
    
	
	
}
