/*
 * Describes a principal in one of two shapes. The first is an action and name pair, built directly
 * or through fromJSON and written back with toJSON. The second is a full record whose name, ids
 * and display fields are read from JSON. Fields the chosen shape does not supply stay null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import org.json.JSONObject;

public class Permission {
	private JSONObject app;
	private String name;
	private String displayName;
	private String id;
	private String shortName;
	private String distinguishedName;
	private String dn;
	
	private String action;

	public Permission(final String action, final String name) {
		super();
		
		this.action = action;
		this.name = name;
	}
	
	public Permission(JSONObject json) {
		super();
		
		this.app = json;
		this.name = json.has("name") ? json.getString("name") : null;
		this.displayName = json.has("displayName") ? json.getString("displayName") : null;
		this.shortName = json.has("shortName") ? json.getString("shortName") : null;
		this.distinguishedName = json.has("distinguishedName") ? json.getString("distinguishedName") : null;
		this.dn = json.has("DN") ? json.getString("DN") : null;
		this.id = json.has("id") ? json.getString("id") : null;
	}
	
	/**
	 * Only id is compared, so a Permission built from an action and name always gives false.
	 */
	public boolean isAllAuthenticated() {
		return "ALL_AUTHENTICATED_USERS".equals(this.id);
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getId() {
		return this.id;
	}
	
	public String getAction() {
		return this.action;
	}
	
	/**
	 * Compared ignoring case, so "ADD" also counts; a null action makes isAdd and isRemove both
	 * false.
	 */
	public boolean isAdd() {
		return "add".equalsIgnoreCase(this.action);
	}

	public boolean isRemove() {
		return "remove".equalsIgnoreCase(this.action);
	}
	
	public String toString() {
		return "Permission: '" + this.name + "' (id '" + this.id + "')" + ", displayName '" + this.displayName + "'"
		                       + ", shortName '" + this.shortName + "', distinguishedName '" + this.distinguishedName + "'"
		                       + ", dn '" + this.dn + "'";
	}
	
	public static Permission fromJSON(final JSONObject json) {
		Permission permsission = new Permission(json.getString("action"), json.getString("name"));
		
		return permsission;
	}
	
	/**
	 * org.json drops a key whose value is null, so a Permission built from a full record, which
	 * has no action, yields an object without an action key.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		obj.put("action", this.action);
		obj.put("name", this.name);
		
		return obj;
	}
}
