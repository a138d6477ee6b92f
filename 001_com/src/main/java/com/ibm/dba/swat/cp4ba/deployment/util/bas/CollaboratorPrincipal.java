/*
 * Models one BAS collaborator, either a user or a group, and keeps its fields mirrored in a
 * backing JSON object. Each setter updates the field and the JSON together. A
 * CollaboratorPrincipalPermissions attached as parent calls back through permissionUpdated
 * whenever it changes, so the JSON always holds the current permissions. getJSONForPost reshapes a
 * copy into the form used for posting, and mergeLists uses areEqual to find which target
 * collaborators differ from the current ones.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollaboratorPrincipal {

	/**
	 * The source of truth for getJSON and getJSONForPost. Field setters write here as well.
	 */
	private JSONObject jsonObj;

	private String name;
	private String fullName;
	private String type;
	private String description;

	private CollaboratorPrincipalPermissions permissions;


	public CollaboratorPrincipal(String name, String type) {
		jsonObj = new JSONObject();

		setName(name);
		setType(type);
	}

	/**
	 * The given object is kept and modified in place: a reduced name is written back into it.
	 */
	public CollaboratorPrincipal(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		this.name =jsonObj.has("name") ? jsonObj.getString("name") : null;
		// a DN-style name is reduced to the value of its first attribute
		int equalIndex = name != null ? name.indexOf("=") : -1;
		if(name != null && equalIndex != -1) {
			// For "cn=alice,ou=x" this yields "alice". A name with "=" but no comma after it keeps
			// everything after the "=".
			int commaIndex = name.indexOf(",",equalIndex);
			name = name.substring(equalIndex + 1, commaIndex != -1 ? commaIndex : name.length());
			jsonObj.put("name", name);
		}
		this.fullName =jsonObj.has("full_name") ? jsonObj.getString("full_name") : null;
		this.type =jsonObj.has("type") ? jsonObj.getString("type") : null;
		this.description =jsonObj.has("description") ? jsonObj.getString("description") : null;
		// The permissions object reuses the nested JSON and gets this principal as its parent, so
		// later permission edits flow back into this JSON.
		this.permissions = jsonObj.has("permissions") ? new CollaboratorPrincipalPermissions(this, jsonObj.getJSONObject("permissions")) : null;
	}

	/**
	 * Called by the permissions object after each of its setters. It re-stores the permission JSON
	 * so the principal's JSON refers to the current object.
	 */
	protected void permissionUpdated(CollaboratorPrincipalPermissions perm) {
		permissions = perm;
		jsonObj.put("permissions", perm.getJSONObj());
	}

	public String getName() {return name;}
	public void setName(String name) {
		this.name = name;
		jsonObj.put("name", name);
	}

	public String getFullName() {return fullName;}
	public void setFullName(String fullName) {
		this.fullName = fullName;
		jsonObj.put("full_name", fullName);
	}

	public boolean isUser() { return "user".equalsIgnoreCase(type);}
	public boolean isGroup() { return "group".equalsIgnoreCase(type);}
	public String getType() {return type;}
	public void setType(String type) {
		this.type = type;
		jsonObj.put("type", type);
	}

	public String getDescription() {return description;}
	public void setDescription(String description) {
		this.description = description;
		jsonObj.put("description", description);
	}

	public CollaboratorPrincipalPermissions getPermissions() {return permissions;}
	/**
	 * A null argument throws a NullPointerException at getJSONObj. The parent is set after the
	 * JSON is stored, so the permission's later setters notify this principal.
	 */
	public void setPermissions(CollaboratorPrincipalPermissions permission) {
		this.permissions = permission;
		jsonObj.put("permissions", permission.getJSONObj());
		permission.setParent(this);
	}

	public JSONObject getJSON() {return jsonObj;}

	/**
	 * Works on a deep copy made by serializing and reparsing, so the stored JSON is left
	 * unchanged. For example, {name, type, full_name, permissions:{read:true}} becomes {name,
	 * type, permission_details:{read:true}}.
	 */
	public JSONObject getJSONForPost() {
		JSONObject copy = new JSONObject(jsonObj.toString());
		if(copy.has("permissions")) {
			JSONObject permissionObj = copy.getJSONObject("permissions");
			copy.put("permission_details", permissionObj);
		}
		if(copy.has("full_name"))
			copy.remove("full_name");
		if(copy.has("description"))
			copy.remove("description");
		if(copy.has("permissions"))
			copy.remove("permissions");
		return copy;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("Name '").append(name)
			.append("', Full name '").append(fullName)
			.append("', Type '").append(type)
			.append("', Description '").append(description)
			.append("', Permissions: ").append(permissions != null ? permissions.toString() : "-not set-")
			.toString();
	}

	/**
	 * Compares only the name and the read, write and admin flags. Type, full name, description and
	 * permission level are ignored. Two null names count as equal. A null argument throws a
	 * NullPointerException.
	 */
	public boolean areEqual(CollaboratorPrincipal other) {
		if(name != null && !name.equals(other.name))
			return false;
		if(other.name != null && !other.name.equals(name))
			return false;
		if(permissions != null && (other.permissions == null || !permissions.areEqual(other.permissions)))
			return false;
		if(other.permissions != null && (permissions == null || !other.permissions.areEqual(permissions)))
			return false;
		return true;
	}

	/**
	 * Returns the target collaborators that are new or that differ from the current ones, in
	 * target order. For example, current [a(read)] and target [a(read), b] give [b], and target
	 * [a(write)] gives [a(write)]. Collaborators that appear only in current are left out of the
	 * result. If current repeats a name, the last entry with that name is the one compared.
	 */
	public static List<CollaboratorPrincipal> mergeLists(List<CollaboratorPrincipal> current, List<CollaboratorPrincipal> target){
		List<CollaboratorPrincipal> result = new ArrayList<CollaboratorPrincipal>();
		Map<String, CollaboratorPrincipal> lookupMap = new HashMap<String, CollaboratorPrincipal>();
		for(CollaboratorPrincipal collab : current) {
			lookupMap.put(collab.getName(), collab);
		}

		for(CollaboratorPrincipal collab : target) {
			CollaboratorPrincipal collaborator = lookupMap.get(collab.getName());
			if(collaborator == null) {
				result.add(collab);
				continue;
			}

			if(!collab.areEqual(collaborator))
				result.add(collab);
		}

		return result;
	}

}
