/*
 * Holds one project area read from a service response and lets callers change its members before
 * sending it back. setJSON fills the plain fields, and from the payload arrays it builds the
 * member list and the solution list, each with a map keyed by name. The add and remove methods
 * keep each list and its map in step, and toModifyDataJSON turns the current state into a request
 * body. Users and groups share one list and one map, and their type tells them apart.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectAreaServiceResult extends AbstractBaseResult {

	public static class Solution {
		public String solutionPrefix;
		public String solutionDescription;
		public String solutionName;
		public String solutionId;
		
		/**
		 * Each field is null when its key is absent or holds JSON null, so a partial solution
		 * entry still parses.
		 */
		public Solution(JSONObject solution) {
			solutionPrefix = solution.has("solutionPrefix") && !solution.isNull("solutionPrefix") ? solution.getString("solutionPrefix") : null;
			solutionDescription = solution.has("solutionDescription") && !solution.isNull("solutionDescription") ? solution.getString("solutionDescription") : null;
			solutionName = solution.has("solutionName") && !solution.isNull("solutionName") ? solution.getString("solutionName") : null;
			solutionId = solution.has("solutionId") && !solution.isNull("solutionId") ? solution.getString("solutionId") : null;
		}
		
		public String toString() {
			return "Solution '" + solutionName + "' (" + solutionPrefix + " / " + solutionId + ")";
		}
	}
	
	
	//----- instance data ---------
	
	
	public String name;
	public String desktop;
	public String caseOpsUserName;
	public String osName;
	public String paConnPoint;

	
	/**
	 * Users and groups sit together in this list in arrival order; the map below indexes the same
	 * instances by name and must be updated alongside it.
	 */
	private List<UserGroup> usersOrGroups = new ArrayList<UserGroup>();
	/**
	 * Users and groups share this map, so a user and a group with the same name take one slot and
	 * the later put wins. Assigned users are parsed after assigned groups, so such a user hides
	 * the group from hasGroup and removeGroup.
	 */
	private Map<String, UserGroup> usersOrGroupsByName = new HashMap<String, UserGroup>();
	
	public List<Solution> associatedSolutions = new ArrayList<Solution>();
	/**
	 * Keyed by solutionName; a later solution with the same name replaces the earlier map entry,
	 * while both stay in the list.
	 */
	public Map<String, Solution> associatedSolutionsByName = new HashMap<String, Solution>();


	//------ object methods --------
	
	
	public ProjectAreaServiceResult() {
	}
	
	public ProjectAreaServiceResult(String error) {
		super();
		setError(error);
	}

	
	/**
	 * A missing "payload" leaves the other fields unset and the lists empty, so only success is
	 * recorded.
	 */
	public void setJSON(String areaName, JSONObject set) {
		// Entries are appended to whatever the lists already hold; nothing is cleared first.
		this.name = areaName;
		
		// A response without a success key counts as failed.
		this.success = set.has("success") ? set.getBoolean("success") : false;
		
		JSONObject payload = set.has("payload") ? set.getJSONObject("payload") : null;
		if(payload == null) {
			return;
		}
		 
		this.desktop = payload.has("desktop") ? payload.getString("desktop") : null;
		this.caseOpsUserName = payload.has("caseOpsUserName") ? payload.getString("caseOpsUserName") : null;
		this.osName = payload.has("OS_name") ? payload.getString("OS_name") : null;
		this.paConnPoint = payload.has("PA_conn_point") ? payload.getString("PA_conn_point") : null;
		
		if(payload.has("assignGroups")) {
			JSONArray groups = payload.has("assignGroups") ? payload.getJSONArray("assignGroups") : null;
			int count = groups != null ? groups.length() : 0;
				
			for(int i=0; i<count; i++) {
				// The array element supplies the names; the type comes from the array it sits in.
				UserGroup group = new UserGroup(GRANTEETYPE.GROUP, groups.getJSONObject(i));
				usersOrGroups.add(group);
				usersOrGroupsByName.put(group.name, group);
			}
		}

		
		if(payload.has("assignedUsers")) {
			JSONArray users = payload.has("assignedUsers") ? payload.getJSONArray("assignedUsers") : null;
			int count = users != null ? users.length() : 0;
				
			for(int i=0; i<count; i++) {
				UserGroup user = new UserGroup(GRANTEETYPE.USER, users.getJSONObject(i));
				usersOrGroups.add(user);
				usersOrGroupsByName.put(user.name, user);
			}
		}
		
		
		if(payload.has("associatedSolutions")) {
			JSONArray solutions = payload.has("associatedSolutions") ? payload.getJSONArray("associatedSolutions") : null;
			int count = solutions != null ? solutions.length() : 0;
				
			for(int i=0; i<count; i++) {
				Solution solution = new Solution(solutions.getJSONObject(i));
				this.associatedSolutions.add(solution);
				this.associatedSolutionsByName.put(solution.solutionName, solution);
			}
		}	
		
	}
	
	
	/**
	 * Builds the modify request from the current state, so members added or removed since setJSON
	 * are included. Example: one solution S, user u1 and group g1 give solutions [S], users [u1],
	 * groups [g1]. Any type other than USER lands in groups, and the description is always sent
	 * empty.
	 */
	public JSONObject toModifyDataJSON() {
		JSONObject result = new JSONObject();
		result.put("projectAreaName", this.name);
		result.put("projectAreaDescription", "");
		
		result.put("connectionPointName", this.paConnPoint);

		
		JSONArray solutions = new JSONArray();
		result.put("solutions", solutions);
		for(Solution solution : this.associatedSolutions) {
			solutions.put(solution.solutionName);
		}

		JSONArray users = new JSONArray();
		JSONArray groups = new JSONArray();
		result.put("users", users);
		result.put("groups", groups);
		for(UserGroup userGroup : this.usersOrGroups) {
			if(userGroup.type == GRANTEETYPE.USER) {
				users.put(userGroup.name);
			} else {
				groups.put(userGroup.name);
			}
		}
		
		return result;
	}
	
	
	/**
	 * True only if the name maps to a USER entry; a group with that name gives false.
	 */
	public boolean hasUser(String userName) {
		UserGroup ug = this.usersOrGroupsByName.get(userName);
		if(ug != null && ug.type == GRANTEETYPE.USER) {
			return true;
		}
		return false;
	}
	
	public boolean hasGroup(String groupName) {
		UserGroup ug = this.usersOrGroupsByName.get(groupName);
		if(ug != null && ug.type == GRANTEETYPE.GROUP) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only a USER entry is removed. List.remove relies on the default identity equality of
	 * UserGroup, so it removes just the instance held in the map; any other entry of the same name
	 * stays in the list.
	 */
	public boolean removeUser(String userName) {
		UserGroup ug = this.usersOrGroupsByName.get(userName);
		if(ug != null && ug.type == GRANTEETYPE.USER) {
			this.usersOrGroups.remove(ug);
			this.usersOrGroupsByName.remove(userName);
			return true;
		}
		return false;
	}
	
	public boolean removeGroup(String groupName) {
		UserGroup ug = this.usersOrGroupsByName.get(groupName);
		if(ug != null && ug.type == GRANTEETYPE.GROUP) {
			this.usersOrGroups.remove(ug);
			this.usersOrGroupsByName.remove(groupName);
			return true;
		}
		return false;
	}	
	
	/**
	 * Adds only when no entry is indexed under the search result's distinguishedName and the
	 * result is a USER. The map key is that distinguishedName, while the stored entry keeps the
	 * result's own name.
	 */
	public boolean addUser(P8UserGroupSearchResult.P8UserGroup user) {
		UserGroup ug = this.usersOrGroupsByName.get(user.distinguishedName);
		if(ug == null && user.type == GRANTEETYPE.USER) {
			ug = new UserGroup(user);
			this.usersOrGroups.add(ug);
			this.usersOrGroupsByName.put(user.distinguishedName, ug);
			return true;
		}
		return false;
	}
	
	public boolean addGroup(P8UserGroupSearchResult.P8UserGroup group) {
		UserGroup ug = this.usersOrGroupsByName.get(group.distinguishedName);
		if(ug == null && group.type == GRANTEETYPE.GROUP) {
			ug = new UserGroup(group);
			this.usersOrGroups.add(ug);
			this.usersOrGroupsByName.put(group.distinguishedName, ug);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Multi-line summary; an empty solution or member list prints -none- instead of rows.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ProjectArea: success '").append(this.success).append("', name '").append(this.name).append("', TOS '").append(this.osName).append("', desktop '").append(this.desktop).append("'\n");
		sb.append("  Associated solutions:\n");
		if(this.associatedSolutions.isEmpty()) {
			sb.append("    -none-\n");
		}
		for(Solution solution : this.associatedSolutions) {
			sb.append("    ").append(solution.solutionName).append(" (").append(solution.solutionPrefix).append(")\n");
		}
		sb.append("  Users and Groups:\n");
		if(this.usersOrGroups.isEmpty()) {
			sb.append("    -none-\n");
		}
		for(UserGroup userGroup : this.usersOrGroups) {
			sb.append("    ").append(userGroup.type.label).append(" '").append(userGroup.displayName).append("' (").append(userGroup.name).append(")\n");
		}
		return sb.toString();
	}
}
