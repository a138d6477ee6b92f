/*
 * Wraps a JSON object describing a principal and keeps typed copies of its name, full name, type,
 * description and permissions. Each setter updates both the field and the wrapped JSON, and the
 * permissions object calls permissionUpdated so its own changes reach the same JSON. getJSON
 * returns the live object, while getJSONForPublishing returns a reshaped copy.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class AssetPrincipal {
	private JSONObject jsonObj;
	
	private String name;
	private String fullName;
	private String type;
	private String description;
	private AssetPrincipalPermissions permissions;
	
	public AssetPrincipal(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		this.name = jsonObj.has("name") ? jsonObj.getString("name") : null;
		this.fullName = jsonObj.has("full_name") ? jsonObj.getString("full_name") : null;
		this.type = jsonObj.has("type") ? jsonObj.getString("type") : null;
		this.description = jsonObj.has("description") ? jsonObj.getString("description") : null;
		// The permissions object wraps the nested JSON object itself and keeps this principal as
		// its parent, so its setters write into this principal's JSON.
		this.permissions = jsonObj.has("permissions") ? new AssetPrincipalPermissions(this, jsonObj.getJSONObject("permissions")) : null;
	}
	
	protected void permissionUpdated(AssetPrincipalPermissions permissions) {
		this.jsonObj.put("permissions", permissions.getJSONObj());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		jsonObj.put("name", name);
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
		jsonObj.put("full_name", fullName);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		jsonObj.put("type", type);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		jsonObj.put("description", description);
	}

	public AssetPrincipalPermissions getPermissions() {
		return permissions;
	}

	/**
	 * permissions must not be null, since its JSON is read first; setting the parent afterwards
	 * makes later permission changes call back into this principal.
	 */
	public void setPermissions(AssetPrincipalPermissions permissions) {
		this.permissions = permissions;
		jsonObj.put("permissions", permissions.getJSONObj());
		permissions.setParent(this);
	}
	
	public JSONObject getJSON() {
		return jsonObj;
	}
	
	public JSONObject getJSONForPublishing() {
		// Round-tripping through a string gives a deep copy, so the edits below leave the wrapped
		// JSON untouched; e.g. {name, full_name, permissions} becomes {name, permission_details}.
		JSONObject copy = new JSONObject(jsonObj.toString());
		if(copy.has("permissions")) {
			JSONObject permissions = copy.getJSONObject("permissions");
			copy.put("permission_details", permissions);
		}
		
		if(copy.has("full_name"))
			copy.remove("full_name");
		
		if(copy.has("description"))
			copy.remove("description");

		if(copy.has("permissions"))
			copy.remove("permissions");

		return copy;
	}
	
	public String toString() {
		return "Name '"+name+"', Full name '"+fullName+"', Type '"+type+"', Description '"+description+"', Permissions: "+(permissions!=null ? permissions.toString() : "-not set-");
	}
}
