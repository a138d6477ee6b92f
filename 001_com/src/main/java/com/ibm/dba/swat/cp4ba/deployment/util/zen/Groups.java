/*
 * Holds the outcome of a group lookup. The outcome is either a failure message, set by the string
 * constructor or setError, or the Group objects that setContent parses from the results array.
 * Each parsed group goes into an ordered list, which toString uses, and into a map keyed by name,
 * which getGroup and hasGroup use.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Groups {
    private boolean success = true;
    private String errorMessage;

    private List<Group> groups = new ArrayList<>();
    private Map<String, Group> groupsByName = new HashMap<>();
    
    public Groups() {
        super();
    }

    public Groups(String errorMessage) {
        super();
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public void setContent(JSONObject json) {
    	// An absent results key gives size 0, so nothing is added and the success flag is left as
    	// it was.
    	JSONArray groupsArr = json.has("results") ? json.getJSONArray("results") : null;
    	int size = (groupsArr != null) ? groupsArr.length() : 0;   	
    	for (int i = 0; i < size; i++) {
    		Group group = new Group(groupsArr.getJSONObject(i));
            this.groups.add(group);
            // Two groups with the same name both stay in the list, but the map keeps only the
            // later one. A group without a name is stored under the null key.
            this.groupsByName.put(group.name, group);
    	}
	}
    
    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public boolean isSucess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Group getGroup(String name) {
        return this.groupsByName.get(name);
    }

    public boolean hasGroup(String name) {
        return this.groupsByName.containsKey(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Groups: \n");
        for (Group group : this.groups)
            sb.append(group.toString()).append("\n");
        return sb.toString();
    }
}
