/*
 * Holds an ordered set of P8Permission entries for one object's security; the constructor's flag
 * says whether they are instance or default-instance permissions. Entries come from a JSON array
 * under a tag name (default "acl"), or are added and removed by display name. Each change keeps
 * one list and two maps, by id and by display name, in step, and sets a modified flag that callers
 * read with isModified and clear with resetModified. getPermissionsForEntryTemplate converts the
 * list, in order, into the JSON array used for entry templates.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8Permissions extends AbstractBaseResult {
	
	/**
	 * Set by an add or remove that changes the set, never by setJSON, so freshly parsed
	 * permissions start unmodified.
	 */
	private boolean isModified;
	private boolean isDefaultInstancePermissions;
	private List<P8Permission> permissions = new ArrayList<>();
	private Map<String,P8Permission> permissionById = new HashMap<>();
	private Map<String,P8Permission> permissionByDisplayName = new HashMap<>();

	public P8Permissions(boolean isDefaultInstancePermissions) {
		this.isDefaultInstancePermissions = isDefaultInstancePermissions;
	}

	/**
	 * tagName picks the array key, so the same parser can read arrays other than "acl".
	 */
	public P8Permissions(boolean isDefaultInstancePermissions, JSONObject json, String tagName) {
		this.isDefaultInstancePermissions = isDefaultInstancePermissions;
		setJSON(json, tagName);
	}

	/**
	 * A copy holding the same permission entries, whose adds and removes leave the original alone.
	 */
	public P8Permissions(P8Permissions other) {
		// The P8Permission objects themselves are shared, so resetIsNew on an entry shows in both
		// copies; the modified flag starts false.
		this(other.isDefaultInstancePermissions);
		permissions.addAll(other.permissions);
		permissionById.putAll(other.permissionById);
		permissionByDisplayName.putAll(other.permissionByDisplayName);
	}

	public P8Permissions(boolean isDefaultInstancePermissions, String error) {
		this.isDefaultInstancePermissions = isDefaultInstancePermissions;
		setError(error);
	}

	public void setJSON(JSONObject json) {
		setJSON(json, "acl");
	}
	
	private void setJSON(JSONObject json, String tagName) {
		// An "errors" key fails the parse with the whole JSON as the message; a missing array just
		// yields no entries.
		if(json.has("errors")) {
			this.success=false;
			this.errorMessage = json.toString(1);
			return;
		}
		JSONArray defaultInstancePermissionsArr = json.has(tagName) ? json.getJSONArray(tagName) : null;
		int len = defaultInstancePermissionsArr!=null ? defaultInstancePermissionsArr.length() : 0;
		for(int i=0;i<len;i++) {
			P8Permission defaultInstancePermission = new P8Permission(defaultInstancePermissionsArr.getJSONObject(i));
			permissions.add(defaultInstancePermission);
			// Duplicate ids or display names keep both entries in the list, while each map holds
			// only the last one.
			permissionById.put(defaultInstancePermission.getId(), defaultInstancePermission);
			permissionByDisplayName.put(defaultInstancePermission.getDisplayName(), defaultInstancePermission);
		}
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	public void resetModified() {
		isModified=false;
	}
	
	public boolean isDefaultInstancePermissions() {
		return this.isDefaultInstancePermissions;
	}

	public boolean hasPermissionWithDisplayName(String displayName) {
		if(permissionByDisplayName.get(displayName)!=null) {
			return true;
		}
		return false;
	}

	public boolean hasPermissionWithId(String id) {
		if(permissionById.get(id)!=null) {
			return true;
		}
		return false;
	}

	public P8Permission getPermissionByDisplayName(String displayName) {
		return permissionByDisplayName.get(displayName);
	}

	public P8Permission getPermissionById(String id) {
		return permissionById.get(id);
	}

	public void addPermission(P8Permission newPermission) {
		// Deduplicates by display name only: an entry whose display name is already present is
		// ignored and isModified is left unchanged, even if its id differs.
		if(!hasPermissionWithDisplayName(newPermission.getDisplayName())) {
			permissions.add(newPermission);
			permissionById.put(newPermission.getId(), newPermission);
			permissionByDisplayName.put(newPermission.getDisplayName(), newPermission);
			isModified=true;
		}
	}

	public void removePermissionByDisplayName(String displayName) {
		P8Permission existingPermission = getPermissionByDisplayName(displayName);
		if(existingPermission!=null) {
			// List.remove matches by equals, which P8Permission does not override, so the exact
			// stored instance is removed.
			permissions.remove(existingPermission);
			permissionById.remove(existingPermission.getId());
			permissionByDisplayName.remove(existingPermission.getDisplayName());
			isModified=true;
		}
	}

	/**
	 * One element per list entry, in insertion order; an empty set gives an empty array.
	 */
	public JSONArray getPermissionsForEntryTemplate() {
		JSONArray result = new JSONArray();
		for(P8Permission permission : permissions) {
			result.put(permission.getForEntryTemplate());
		}
		return result;
	}
	
	public String toString() {
		if(!success) {
			return "Error: "+getErrorMessage();
		}

		StringBuilder sb = new StringBuilder(isDefaultInstancePermissions?"Default instance":"Instance").append(" security:\n");
		int len = permissions.size();
		for(int i=0;i<len;i++) {
			P8Permission defaultInstancePermission = permissions.get(i);
			sb.append("  ").append(defaultInstancePermission.toString());
			if(i<len-1) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}


	
}
