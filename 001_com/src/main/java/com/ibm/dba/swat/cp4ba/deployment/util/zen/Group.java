/*
 * Builds a group record from one JSON object, copying group_id, name, description and the roles
 * string array. An absent key leaves its field null, and an absent roles array leaves the list
 * empty rather than null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group {
    public Integer groupId;
    public String name;
    public String description;
    
    public List<String> roles = new ArrayList<>();

    public Group(JSONObject json) {
        super();
        // A group_id that is present but not numeric makes getInt throw a JSONException; only an
        // absent key gives null.
        this.groupId = json.has("group_id") ? json.getInt("group_id") : null;
        this.name = json.has("name") ? json.getString("name") : null;
        this.description = json.has("description") ? json.getString("description") : null;
        
        JSONArray rolesJSON = json.has("roles") ? json.getJSONArray("roles") : null;
        int len = rolesJSON != null ? rolesJSON.length() : 0;
		for (int i=0; i<len; i++) {
			this.roles.add(rolesJSON.getString(i));
		}
    }

    @Override
    public String toString() {
        return "Group: " + this.name + " ('" + this.groupId + "''), description '" + this.description + "', roles " + this.roles;
    }

}
