/*
 * Reads capability and privilege flags for a single server from a JSON response. setJSON requires
 * the "servers" array to hold exactly one object. Otherwise the result is marked failed with the
 * whole JSON as the message, and no server is kept. Each flag accessor reads one boolean key from
 * that server object and returns false when the key is absent. The accessors and toString
 * therefore need a successful setJSON first.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class Privileges extends AbstractBaseResult {

	private JSONObject privilege;
	/**
	 * The only element of "servers"; stays null when the array is missing, empty or has more than
	 * one entry.
	 */
	private JSONObject server;

	public Privileges() {
	}

	public Privileges(String error) {
		setError(error);
	}
	
	public Privileges(JSONObject json) {
		setJSON(json);
	}

	public void setJSON(JSONObject json) {
		this.privilege = json;
		JSONArray servers = json.has("servers") ? json.getJSONArray("servers") : null;
		// Exactly one entry is accepted; an array of two fails the same way as an empty one.
		if(servers!=null && servers.length()==1) {
			this.server = servers.getJSONObject(0);
		} else {
			this.success=false;
			this.errorMessage = json.toString(1);
		}
	}
		
	/**
	 * Each accessor reads its own literal key, and the keys mix "priv_" and "priv" prefixes, so a
	 * new flag must copy its key exactly.
	 */
	public boolean searchTemplateSupported() {
		return server.has("searchTemplateSupported") ? server.getBoolean("searchTemplateSupported") : false;
	}	

	public boolean redactionSupported() {
		return server.has("redactionSupported") ? server.getBoolean("redactionSupported") : false;
	}	

	public boolean entryTemplateSupported() {
		return server.has("entryTemplateSupported") ? server.getBoolean("entryTemplateSupported") : false;
	}	

	public boolean addModifyTeamRoles() {
		return server.has("priv_addModifyTeamRoles") ? server.getBoolean("priv_addModifyTeamRoles") : false;
	}	

	public boolean addSearch() {
		return server.has("priv_addSearch") ? server.getBoolean("priv_addSearch") : false;
	}	

	public boolean addDoc() {
		return server.has("priv_addDoc") ? server.getBoolean("priv_addDoc") : false;
	}	

	public boolean addEntryTemplate() {
		return server.has("privAddEntryTemplate") ? server.getBoolean("privAddEntryTemplate") : false;
	}	

	public boolean addUnifiedSearch() {
		return server.has("priv_addUnifiedSearch") ? server.getBoolean("priv_addUnifiedSearch") : false;
	}	

	public boolean addRoleBasedRedaction() {
		return server.has("privAddRoleBasedRedaction") ? server.getBoolean("privAddRoleBasedRedaction") : false;
	}	

	public boolean addItem() {
		return server.has("priv_addItem") ? server.getBoolean("priv_addItem") : false;
	}	

	public boolean addTeamspaceTemplate() {
		return server.has("priv_addTeamspaceTemplate") ? server.getBoolean("priv_addTeamspaceTemplate") : false;
	}	

	public boolean findUsersAndGroups() {
		return server.has("privFindUsersAndGroups") ? server.getBoolean("privFindUsersAndGroups") : false;
	}	

	public boolean workflow() {
		return server.has("priv_workflow") ? server.getBoolean("priv_workflow") : false;
	}	

	public boolean addRedactionPolicy() {
		return server.has("privAddRedactionPolicy") ? server.getBoolean("privAddRedactionPolicy") : false;
	}	

	public boolean addTeamspace() {
		return server.has("priv_addTeamspace") ? server.getBoolean("priv_addTeamspace") : false;
	}	

	/**
	 * Shows only five of the flags: the three support flags plus addEntryTemplate and
	 * addTeamspaceTemplate.
	 */
	public String toString() {
		String result = new StringBuilder("Privilege: searchTemplateSupported '").append(searchTemplateSupported())
				.append("', redactionSupported '").append(redactionSupported())
				.append("', entryTemplateSupported '").append(entryTemplateSupported())
				.append("', addEntryTemplate '").append(addEntryTemplate())
				.append("', addTeamspaceTemplate '").append(addTeamspaceTemplate())
				.append("'")
				.toString();
		return result;
	}
	
}
