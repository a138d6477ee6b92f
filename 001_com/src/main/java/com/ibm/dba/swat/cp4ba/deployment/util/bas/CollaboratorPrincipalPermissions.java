/*
 * Holds a collaborator's read, write and administration flags and an optional permission level,
 * mirrored in a JSON object. The setters keep the flags consistent: write implies read, admin
 * implies write and read, and clearing read clears the others. After each change they notify the
 * owning CollaboratorPrincipal, if one is set, so its JSON stays current.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class CollaboratorPrincipalPermissions {

	/**
	 * When null, no setter notifies anyone, and changes stay in this object's own JSON.
	 */
	private CollaboratorPrincipal parent;

	private JSONObject jsonObj;

	private boolean read;
	private boolean write;
	private boolean admin;

	private String permissionLevel;

	/**
	 * All flags are false and the JSON is empty, with no parent.
	 */
	public CollaboratorPrincipalPermissions() {
		jsonObj = new JSONObject();
	}

	public CollaboratorPrincipalPermissions(CollaboratorPrincipal parent, boolean read, boolean write, boolean admin, String permissionLevel) {
		this.parent = parent;
		init(read, write, admin, permissionLevel);
	}

	public CollaboratorPrincipalPermissions(boolean read, boolean write, boolean admin, String permissionLevel) {
		init(read, write, admin, permissionLevel);
	}

	/**
	 * Order matters because each setter overwrites the others. setRead clears write and admin,
	 * setWrite then forces read true, and setAdmin may raise write. So read always ends true. For
	 * example, init(false, true, false) gives read true, write true, admin false, and init(false,
	 * false, false) still gives read true.
	 */
	private void init(boolean read, boolean write, boolean admin, String permissionLevel) {
		jsonObj = new JSONObject();

		setRead(read);
		setWrite(write);
		setAdmin(admin);

		setPermissionLevel(permissionLevel);
	}

	/**
	 * Shares the given JSON object instead of copying it. Missing flags default to false and a
	 * missing level defaults to null.
	 */
	public CollaboratorPrincipalPermissions(CollaboratorPrincipal parent, JSONObject permissionObj) {
		this.parent = parent;
		jsonObj = permissionObj;
		read =permissionObj.has("read") ? permissionObj.getBoolean("read") : false;
		write =permissionObj.has("write") ? permissionObj.getBoolean("write") : false;
		admin =permissionObj.has("administration") ? permissionObj.getBoolean("administration") : false;
		permissionLevel = permissionObj.has("permission_level") ? permissionObj.getString("permission_level") : null;
	}

	public void setParent(CollaboratorPrincipal parent) {
		this.parent = parent;
	}

	public boolean hasRead() { return read; }
	/**
	 * Setting read, true or false, always drops write and admin.
	 */
	public void setRead(boolean read) {
		this.read = read;
		jsonObj.put("read", read);
		write = false;
		jsonObj.put("write", false);
		admin = false;
		jsonObj.put("administration", false);
		if(parent != null)
			parent.permissionUpdated(this);
	}

	public boolean hasWrite() { return write; }
	/**
	 * Read is forced true even when write is set to false.
	 */
	public void setWrite(boolean write) {
		this.read = true;
		jsonObj.put("read", true);
		this.write = write;
		jsonObj.put("write", write);
		admin = false;
		jsonObj.put("administration", false);
		if(parent != null)
			parent.permissionUpdated(this);
	}

	public boolean hasAdmin() { return admin; }
	/**
	 * setAdmin(false) leaves write as it was. setAdmin(true) sets all three flags.
	 */
	public void setAdmin(boolean admin) {
		this.read = true;
		jsonObj.put("read", true);
		if(admin) {
			this.write = true;
			jsonObj.put("write", true);
		}
		this.admin = admin;
		jsonObj.put("administration", admin);
		if(parent != null)
			parent.permissionUpdated(this);
	}

	public String getPermissionLevel() {return permissionLevel;}
	/**
	 * A null level removes the key, so it is absent from the JSON rather than stored as null.
	 */
	public void setPermissionLevel(String permission) {
		this.permissionLevel = permission;
		if(permission == null)
			jsonObj.remove("permission_level");
		else
			jsonObj.put("permission_level", permission);
		if(parent != null)
			parent.permissionUpdated(this);
	}

	public JSONObject getJSONObj() {return jsonObj;}
	/**
	 * Drops permission_level from a reparsed copy and leaves only the three flags.
	 */
	public JSONObject getJSONObjForPost() {
		JSONObject copy = new JSONObject(jsonObj.toString());
		if(copy.has("permission_level"))
			copy.remove("permission_level");
		return copy;
	}

	/**
	 * Ignores permission level and parent. Two objects with the same flags count as equal.
	 */
	public boolean areEqual(CollaboratorPrincipalPermissions other) {
		if(read != other.read)
			return false;
		if(write != other.write)
			return false;
		if(admin != other.admin)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("Read '").append(read)
			.append("', Write '").append(write)
			.append("', Admin '").append(admin)
			.append("', Permission level '").append(permissionLevel)
			.append("'")
			.toString();
	}
}
