/*
 * Parses a list of teamspaces from a JSON response and indexes each one three ways: by position,
 * by id and by name. setJSON, addNewTeamspace, updateTeamspace and removeDeletedTeamspace each
 * change all three together. An "errors" key in the response sets success to false and stores the
 * response as the message instead.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.teamspace;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.DeleteItemsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8Teamspaces extends AbstractBaseResult {
	
		
	/**
	 * Position 0 is what getFirstTeamspace returns; toString prints in this order.
	 */
	private List<P8Teamspace> teamspaces = new ArrayList<>();
	private Map<String, P8Teamspace> teamspacesById = new HashMap<>();
	/**
	 * Duplicate names collapse to the teamspace put last; the list still holds each one.
	 */
	private Map<String, P8Teamspace> teamspacesByName = new HashMap<>();
	
	public P8Teamspaces() {
		
	}
	public P8Teamspaces(String errorMessage) {
		setError(errorMessage);
	}
	
	
	
	/**
	 * Calling this twice appends the second batch after the first.
	 */
	public void setJSON(JSONObject json) {    
		if (json.has("errors")) {
			this.success=false;
			this.errorMessage=json.toString(1);
		} else {


			// A missing "workspaces" key means an empty result, not an error.
			JSONArray teamspacesArr = json.has("workspaces") ? json.getJSONArray("workspaces") : null;
			int len = teamspacesArr != null ? teamspacesArr.length() : 0;
			for (int i=0; i<len; i++) {
				JSONObject newTeamspace = teamspacesArr.getJSONObject(i);
				P8Teamspace teamspace = new P8Teamspace(newTeamspace);
				teamspaces.add(teamspace);
				teamspacesById.put(teamspace.getId(), teamspace);
				teamspacesByName.put(teamspace.getName(), teamspace);
			}
		}
	}
	
	public boolean hasTeamspaceWithName(String name) {
		if (teamspacesByName.get(name) != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasTeamspaceWithId(String id) {
		if (teamspacesById.get(id) != null) {
			return true;
		}
		return false;
	}
	
	public P8Teamspace getTemspaceByName(String name) {
		return teamspacesByName.get(name);
	}
	
	public P8Teamspace getTeamspaceById(String id) {
		return teamspacesById.get(id);
	}
	
	public P8Teamspace getFirstTeamspace() {
		return teamspaces.size() > 0 ? teamspaces.get(0) : null;
	}
	
	public void addNewTeamspace(P8Teamspace newTeamspace) {
		teamspaces.add(newTeamspace);
		teamspacesById.put(newTeamspace.getId(), newTeamspace);
		teamspacesByName.put(newTeamspace.getName(), newTeamspace);
		
	}
	
	public void updateTeamspace(P8Teamspace updatedTeamspace) {
		// Precondition: a teamspace with the same id is already held; a null lookup makes
		// teamspace.getId() throw. The replacement is appended, so its list position becomes last.
		P8Teamspace teamspace = teamspacesById.get(updatedTeamspace.getId());
		teamspaces.remove(teamspace);
		teamspacesById.remove(teamspace.getId());
		// The old name is removed before re-adding, so a renamed teamspace leaves no stale name
		// key.
		teamspacesByName.remove(teamspace.getName());
		
		addNewTeamspace(updatedTeamspace);

	}
	
	
	public void removeDeletedTeamspace(DeleteItemsResult removedTeamspace) {
		List<String> deletedTeamspacesIds = removedTeamspace.getDeletedItemIds();
		for (String deletedTeamspaceId : deletedTeamspacesIds) {
			// Unknown ids return null here and are skipped.
			P8Teamspace teamspace =teamspacesById.get(deletedTeamspaceId); 
			if (teamspace != null) {
				teamspaces.remove(teamspace);
				teamspacesById.remove(teamspace.getId());
				teamspacesByName.remove(teamspace.getName());
			}
		}
	}
	
	@Override
	public String toString() {
		if (!this.success) {
			return new StringBuilder("Error: ").append(this.getErrorMessage()).toString();
		} else {
			StringBuilder sb = new StringBuilder("Teamspaces:\n");
			int len = teamspaces.size();
			for (int i=0; i<len; i++) {
				P8Teamspace teamspace = teamspaces.get(i);
				sb.append("  ").append(teamspace.toString());
				// The separator goes only between entries; one teamspace gives "Teamspaces:\n  X".
				if (i<len-1) {
					sb.append("\n");
				}
			}
			
			return sb.toString();
		}
	}
	
	
}
