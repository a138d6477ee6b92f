/*
 * Holds the outcome of a role lookup: either an error message or the roles that setContent parses
 * from the rows array. Each role is indexed three ways, by role name, by id and by description.
 * Callers can therefore find a role by any of these keys and turn lists of names or descriptions
 * into role ids. The ordered list is used only by toString.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Roles {
    private boolean success = true;
    private String errorMessage;

    private List<Role> roles = new ArrayList<>();
    /**
     * All three maps hold the same Role objects as the list. A later role with an equal key
     * replaces the earlier one in that map only, and roles missing a field share the null key.
     */
    private Map<String, Role> rolesByRoleName = new HashMap<>();
    private Map<String, Role> rolesById = new HashMap<>();
    private Map<String, Role> rolesByDescription = new HashMap<>();
    
    public Roles() {
        super();
    }

    public Roles(String errorMessage) {
        super();
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public void setContent(JSONObject json) {
    	// Role entries are read from rows, not from results as in Groups. An absent key adds
    	// nothing.
    	JSONArray rolesArr = json.has("rows") ? json.getJSONArray("rows") : null;
    	int size = (rolesArr != null) ? rolesArr.length() : 0;   	
    	for (int i = 0; i < size; i++) {
    		Role role = new Role(rolesArr.getJSONObject(i));
            this.roles.add(role);
            this.rolesByRoleName.put(role.roleName, role);
            this.rolesById.put(role.id, role);
            this.rolesByDescription.put(role.description, role);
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

    public Role getRoleByRoleName(String roleName) {
        return this.rolesByRoleName.get(roleName);
    }

    public Role getRoleById(String id) {
        return this.rolesById.get(id);
    }

    public Role getRoleByDescription(String description) {
        return this.rolesByDescription.get(description);
    }
    
    public boolean hasRoleByRoleName(String roleName) {
        return this.rolesByRoleName.containsKey(roleName);
    }

    public boolean hasRoleById(String id) {
        return this.rolesById.containsKey(id);
    }

    public boolean hasRoleByDescription(String description) {
        return this.rolesByDescription.containsKey(description);
    }
    
    /**
     * Maps each role name to its role id, keeping input order. Names with no matching role are
     * dropped without error, so the result can be shorter than the input. For example, input ["x",
     * "y"] with only x known returns a one-element list holding x's id.
     */
    public List<String> translateRolesByRoleName(List<String> roles) {
    	List<String> result = new ArrayList<String>();
    	for (String roleStr : roles) {
    		Role role = getRoleByRoleName(roleStr);
    		if (role != null) {
    			result.add(role.id);
    		}
    	}
        return result;
    }
    
    /**
     * Works like translateRolesByRoleName, but matches each input string against role descriptions
     * instead of role names.
     */
    public List<String> translateRolesByDescription(List<String> roles) {
    	List<String> result = new ArrayList<String>();
    	for (String roleStr : roles) {
    		Role role = getRoleByDescription(roleStr);
    		if (role != null) {
    			result.add(role.id);
    		}
    	}
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Roles: \n");
        for (Role role : this.roles)
            sb.append(role.toString()).append("\n");
        return sb.toString();
    }
}
