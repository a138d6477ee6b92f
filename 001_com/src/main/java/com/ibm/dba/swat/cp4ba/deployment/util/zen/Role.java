/*
 * Builds a role record from one JSON object. The id and key come from the top level, while the
 * role name and description are read from a nested doc object. Any absent key, or an absent doc,
 * leaves the matching fields null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import org.json.JSONObject;

public class Role {
    public String id;
    public String key;
    public String roleName;
    public String description;
    
    public Role(JSONObject json) {
        super();
        this.id = json.has("id") ? json.getString("id") : null;
        this.key = json.has("key") ? json.getString("key") : null;
        JSONObject doc = json.has("doc") ? json.getJSONObject("doc") : null;
        if (doc != null){
        	this.roleName = doc.has("role_name") ? doc.getString("role_name") : null;
        	this.description = doc.has("description") ? doc.getString("description") : null;
        }
    }

    @Override
    public String toString() {
        return "Role: " + this.roleName + " (id '" + this.id + "', key'" + this.key + "'), description '" + this.description + "'";
    }
}
