/*
 * Holds the roles returned by a role-listing response, keyed by id and by name, and decides
 * success from the response's "messages" array. setJSON builds each role with the shared
 * connection details. removeDeletedRole, addAddedRole and updateUpdatedRole keep the list and the
 * maps in step after later changes. toString prints the success text and every role, or the error.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ConnectionConfigurationDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleBasedRedactionRoles extends AbstractBaseResult {
	
	private List<RoleBasedRedactionRole> roles = new ArrayList<>();
	private Map<String, RoleBasedRedactionRole> rolesByName = new HashMap<>();
	private Map<String, RoleBasedRedactionRole> rolesById = new HashMap<>();
	
	public RoleBasedRedactionRoles() {}
	
	public RoleBasedRedactionRoles(String errorMessage) {
		super();

		setError(errorMessage);
	}
	
	public void setJSON(P8ConnectionConfigurationDetails conDetails, JSONObject json) {
		JSONArray rolesArr = json.has("roles")?json.getJSONArray("roles"):null;
		int rolesLen = (rolesArr!=null)?rolesArr.length():0;
		
		// Roles are parsed before the messages are checked, so they are kept even when the
		// response counts as failure.
		for(int counter=0;counter<rolesLen; counter++){
			RoleBasedRedactionRole role = new RoleBasedRedactionRole(conDetails, rolesArr.getJSONObject(counter));
			roles.add(role);
			rolesById.put(role.getId(), role);
			rolesByName.put(role.getName(), role);
		}
		
		if(json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			// Success needs one or two messages, with the first one having adminResponse,
			// explanation and userResponse all present and JSON null. Its text, or "" if it has
			// none, becomes successMessage. Any other shape, or no "messages" key at all, stores
			// the indented response as errorMessage.
			if(len==1 || len==2) {
				JSONObject msg = messages.getJSONObject(0);
				if(
						msg.has("adminResponse") && msg.isNull("adminResponse") &&
						msg.has("explanation") && msg.isNull("explanation") &&
						msg.has("userResponse") && msg.isNull("userResponse")
						) {
					success = true;
					successMessage = msg.has("text")?msg.getString("text"):"";
				}else {
					success = false;
					errorMessage = json.toString(1);
				}
			}else {
				success = false;
				errorMessage = json.toString(1);
			}
			
		}else {
			success = false;
			errorMessage = json.toString(1);
		}
	}
	
	public List<RoleBasedRedactionRole> getRoles(){
		return roles;
	}
	
	public RoleBasedRedactionRole getRoleById(String id) {
		return rolesById.get(id);
	}

	public RoleBasedRedactionRole getRoleByName(String name) {
		return rolesByName.get(name);
	}
	
	public void removeDeletedRole(RoleBasedRedactionRole role) {
		roles.remove(role);
		rolesById.remove(role.getId());
		rolesByName.remove(role.getName());
	}
	
	public void addAddedRole(RoleBasedRedactionRole role) {
		roles.add(role);
		rolesById.put(role.getId(), role);
		rolesByName.put(role.getName(), role);
	}
	
	/**
	 * Only the name map is re-keyed; the list and the id map already hold the same object, so the
	 * caller must pass the name from before the rename.
	 */
	public void updateUpdatedRole(String oldName, RoleBasedRedactionRole role) {
		rolesByName.remove(oldName);
		rolesByName.put(role.getName(), role);
	}
	
	public String toString() {
		if(this.success==false) {
			return "Roles - Error: " + this.getErrorMessage();
		}
			
		StringBuilder sb = new StringBuilder();
		sb.append(this.successMessage + "\n\n");
		sb.append("Roles:\n");
		
		for(RoleBasedRedactionRole role: roles) {
			sb.append("  ").append(role).append("\n");
		}
		
		
		return sb.toString();
	}	
}
