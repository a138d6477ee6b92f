/*
 * Keeps read, write and admin flags in step with a JSON object, storing the admin flag under the
 * key administration. Each setter writes the field and the JSON, then notifies the owning
 * AssetPrincipal when one is set, so the principal's JSON carries the change.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class AssetPrincipalPermissions {
	private AssetPrincipal parent;
	private JSONObject jsonObj;
	
	private boolean read;
	private boolean write;
	private boolean admin;
	
	public AssetPrincipalPermissions(boolean read, boolean write, boolean admin) {
		super();
		this.read = read;
		this.write = write;
		this.admin = admin;
		// A fresh JSON object is made and filled by the setters; parent is still null here, so no
		// callback happens until setParent is called.
		this.jsonObj = new JSONObject();
		this.setRead(read);
		this.setWrite(write);
		this.setAdmin(admin);
	}

	public AssetPrincipalPermissions(AssetPrincipal parent, JSONObject jsonObj) {
		this.parent = parent;
		this.jsonObj = jsonObj;
		// Absent keys default to false.
		this.read = jsonObj.has("read") ? jsonObj.getBoolean("read") : false;
		this.write = jsonObj.has("write") ? jsonObj.getBoolean("write") : false;
		this.admin = jsonObj.has("administration") ? jsonObj.getBoolean("administration") : false;
	}

	public void setParent(AssetPrincipal parent) {
		this.parent = parent;
	}

	public boolean hasRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
		jsonObj.put("read", read);
		// Without a parent, changes stay only in this object's JSON.
		if(parent != null)
			parent.permissionUpdated(this);
	}

	public boolean hasWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
		jsonObj.put("write", write);
		if(parent != null)
			parent.permissionUpdated(this);
	}

	public boolean hasAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
		jsonObj.put("administration", admin);
		if(parent != null)
			parent.permissionUpdated(this);
	}
	
	public JSONObject getJSONObj() {
		return jsonObj;
	}
	
	public String toString() {
		return "Read '"+read+"', Write '"+write+"', Admin '"+admin+"'";
	}
}
