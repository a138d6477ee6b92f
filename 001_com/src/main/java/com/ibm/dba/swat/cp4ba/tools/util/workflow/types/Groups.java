/*
 * Indexes parsed groups by id and by name for lookup. parse reads a list reply, builds each entry
 * through Group.parse with ACTION.GET and no target names, and fills both maps. The error
 * constructor builds an empty, failed result instead.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow.types;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class Groups
 */
public class Groups {

	public static Groups parse(JSONObject json) {
		String status = json.has("status") ? json.getString("status") : "";
		JSONObject data = json.has("data") ? json.getJSONObject("data") : null;
		JSONArray groupsArr = (data != null && data.has("groups")) ? data.getJSONArray("groups") : null;	
		// Both conditions are needed: a reply with status "200" but no groups array is a failure
		// with empty maps.
		boolean success = "200".equals(status) && groupsArr != null;		
		Map<Integer, Group> groupsById = new HashMap<>();
		Map<String, Group> groupsByName = new HashMap<>();

		int size = groupsArr != null ? groupsArr.length() : 0;

		for (int i = 0; i < size; i++) {
		    JSONObject groupJSON = groupsArr.getJSONObject(i);

		    Group group = Group.parse(ACTION.GET, null, null, groupJSON); 
		    if (group != null) {
			// A duplicate id or name replaces the earlier entry in that map only, so the two maps
			// can differ in size. Groups without a groupID all share the key -1.
			groupsById.put(group.groupId, group);
			groupsByName.put(group.groupName, group);
		    }
		}

		return new Groups(success, groupsById, groupsByName);
	}

	public Groups(boolean success, Map<Integer, Group> groupsById, Map<String, Group> groupsByName) {
		this.success = success;
		this.groupsById = groupsById;
		this.groupsByName = groupsByName;
	}

	/**
	 * The maps stay as the empty field initializers, so lookups on a failed result return null
	 * instead of throwing.
	 */
	public Groups(String errorMessage) {
			this.success = false;
			this.errorMessage = errorMessage;
	}

	/**
	 * Writes to both maps so id and name lookups stay consistent.
	 */
	public void addGroup(Group group) {
		this.groupsById.put(group.groupId, group);
	    this.groupsByName.put(group.groupName, group);
	}

	public boolean isSuccess() {
		return success;
	}
	
	public boolean isFailure() {
            return !success;
        }

	public Group getGroupByName(String name) {
		return groupsByName.get(name);
	}

	public Group getGroupById(Integer id) {
                return groupsById.get(id);
        }

	public boolean hasGroupByName(String name) {
		if (getGroupByName(name) != null) {			
			return true;
		}
		return false;
	}

	public boolean hasGroupById(Integer id) {
                if (getGroupById(id) != null) {
                        return true;
                }
                return false;
        }

	@Override
	public String toString() {		
		// Only the id map is printed, so a group that lost its id slot to a duplicate does not
		// appear.
		return groupsById.toString();
	}

	public boolean success;
	public String errorMessage;
	
	public Map<Integer, Group> groupsById = new HashMap<>();
	public Map<String, Group> groupsByName = new HashMap<>();
}
