/*
 * Wraps the JSON of one redaction reason and tracks whether it is new or modified.
 * getJSONForCreateUpdate returns the full JSON, while getJSONObjectForPolicy builds the smaller
 * entry placed in a policy's redactionReasons array.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import java.util.UUID;

import org.json.JSONObject;

public class RoleBasedRedactionReason {

	private boolean isNew = false;
	private boolean isModified = false;
	private JSONObject redactionReason;
	
	public RoleBasedRedactionReason(JSONObject json) {
		super();
		redactionReason=json;
	}

	/**
	 * A new reason gets an id made on the client: a random UUID with its hyphens removed, giving
	 * 32 hex characters.
	 */
	public RoleBasedRedactionReason(String name, String description) {
		super();
		redactionReason = new JSONObject();
		redactionReason.put("name", name);
		redactionReason.put("description", description);
		redactionReason.put("id", UUID.randomUUID().toString().replace("-", ""));
		isNew = true;
	}
	
	public String getId() {return redactionReason.has("id") ? redactionReason.getString("id") : null; }
	public String getName() {return redactionReason.has("name") ? redactionReason.getString("name") : null; }
	
	/**
	 * A current name is required, since equals is called on it. An equal value leaves isModified
	 * unchanged.
	 */
	public void setName(String newName) {
		if(!getName().equals(newName)) {
			redactionReason.put("name", newName);
			isModified=true;
		}
 	}

	public String getDescription() {return redactionReason.has("description") ? redactionReason.getString("description") : null; }

	/**
	 * Same rule as setName, applied to the description.
	 */
	public void setDescription(String newName) {
		if(!getDescription().equals(newName)) {
			redactionReason.put("description", newName);
			isModified=true;
		}
 	}

	/**
	 * When present, each value must be a JSON string for getString to return it.
	 */
	public String getRepositories() {return redactionReason.has("repositories") ? redactionReason.getString("repositories") : null; }
	public String getApplications() {return redactionReason.has("applications") ? redactionReason.getString("applications") : null; }
	public boolean isNew() { return isNew; }
	public boolean isModified() { return isModified; }
	
	public void resetFlags() {
		isNew = false;
		isModified = false;
	}

	public String getJSONForCreateUpdate() {
		return redactionReason.toString();
	}
	
	public String getJSONForPolicy() {
		return redactionReason.toString();
	}
	
	/**
	 * Copies only name, description and id, so other keys such as repositories are left out of the
	 * policy entry.
	 */
	protected JSONObject getJSONObjectForPolicy() {
		JSONObject result = new JSONObject();
		result.put("name", getName());
		result.put("description", getDescription());
		result.put("id", getId());
		return result;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("Reason: '").append(getName()).append("' (id '").append(getId()).append("')")
			.append(", desription '").append(getDescription()).append("'")
			.toString();
	}


	
	
}
