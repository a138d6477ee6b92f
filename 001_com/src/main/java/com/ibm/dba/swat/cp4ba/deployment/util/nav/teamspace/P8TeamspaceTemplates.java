/*
 * Holds teamspace templates parsed from a JSON response in three views kept in step: a list in
 * arrival order and maps keyed by id and by name. setJSON fills them, or stores the error text
 * when the response has an "errors" key. The add, update and remove calls then change all three
 * together, and toString prints either the error or one indented line per template.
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

public class P8TeamspaceTemplates extends AbstractBaseResult {
	
		
	/**
	 * Order matters: getFirstTeamspaceTemplate returns index 0 and toString walks this list.
	 */
	private List<P8TeamspaceTemplate> teamspacesTemplates = new ArrayList<>();
	private Map<String, P8TeamspaceTemplate> teamspacesTemplatesById = new HashMap<>();
	/**
	 * If two templates share a name, this map holds only the one put last, while the list keeps
	 * both.
	 */
	private Map<String, P8TeamspaceTemplate> teamspacesTemplatesByName = new HashMap<>();
	
	public P8TeamspaceTemplates() {
		
	}
	public P8TeamspaceTemplates(String errorMessage) {
		setError(errorMessage);
	}
	
	/**
	 * Appends to whatever is already held; entries from an earlier call are not cleared.
	 */
	public void setJSON(JSONObject json) {    
		if (json.has("errors")) {
			this.success=false;
			// The error text is the whole response pretty-printed with an indent of one space.
			this.errorMessage=json.toString(1);
		} else {
				
			

			// A response without a "workspaces" array yields zero templates and leaves success
			// unchanged.
			JSONArray teamspaceTemplatesArr = json.has("workspaces") ? json.getJSONArray("workspaces") : null;
			int len = teamspaceTemplatesArr != null ? teamspaceTemplatesArr.length() : 0;
			for (int i=0; i<len; i++) {
				JSONObject newTeamspace = teamspaceTemplatesArr.getJSONObject(i);
				P8TeamspaceTemplate teamspace = new P8TeamspaceTemplate(newTeamspace);
				teamspacesTemplates.add(teamspace);
				teamspacesTemplatesById.put(teamspace.getId(), teamspace);
				teamspacesTemplatesByName.put(teamspace.getName(), teamspace);
			}
		}
	}
	
	public boolean hasTeamspaceTemplateWithName(String name) {
		if (teamspacesTemplatesByName.get(name) != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasTeamspaceTrmplateWithId(String id) {
		if (teamspacesTemplatesById.get(id) != null) {
			return true;
		}
		return false;
	}
	
	
	public P8TeamspaceTemplate getTeamspaceTemplateByName(String name) {
		return teamspacesTemplatesByName.get(name);
	}
	
	public P8TeamspaceTemplate getTeamspaceTemplateById(String id) {
		return teamspacesTemplatesById.get(id);
	}
	
	public P8TeamspaceTemplate getFirstTeamspaceTemplate() {
		return teamspacesTemplates.size() > 0 ? teamspacesTemplates.get(0) : null;
	}
	
	public void addNewTeamspaceTemplate(P8TeamspaceTemplate newTeamspaceTemplate) {
		teamspacesTemplates.add(newTeamspaceTemplate);
		teamspacesTemplatesById.put(newTeamspaceTemplate.getId(), newTeamspaceTemplate);
		teamspacesTemplatesByName.put(newTeamspaceTemplate.getName(), newTeamspaceTemplate);
		
	}
	
	public void updateTeamspaceTemplate(P8TeamspaceTemplate updatedTeamspaceTemplate) {
		// The id must already be held, otherwise the lookup returns null and getId throws a
		// NullPointerException. Removing and re-adding moves the template to the end of the list,
		// and drops the old name key if the name changed.
		P8TeamspaceTemplate teamspaceTemplate = teamspacesTemplatesById.get(updatedTeamspaceTemplate.getId());
		teamspacesTemplates.remove(teamspaceTemplate);
		teamspacesTemplatesById.remove(teamspaceTemplate.getId());
		teamspacesTemplatesByName.remove(teamspaceTemplate.getName());
		
		addNewTeamspaceTemplate(updatedTeamspaceTemplate);

	}
	
	/**
	 * Ids not held here are skipped, so those ids leave all three views unchanged.
	 */
	public void removeDeletedTeamspaceTemplate(DeleteItemsResult removedTeamspaceTemplate) {
		List<String> deletedTeamspaceTemplateIds = removedTeamspaceTemplate.getDeletedItemIds();
		for (String deletedTeamspaceId : deletedTeamspaceTemplateIds) {
			P8TeamspaceTemplate teamspaceTemplate =teamspacesTemplatesById.get(deletedTeamspaceId); 
			if (teamspaceTemplate != null) {
				teamspacesTemplates.remove(teamspaceTemplate);
				teamspacesTemplatesById.remove(teamspaceTemplate.getId());
				teamspacesTemplatesByName.remove(teamspaceTemplate.getName());
			}
		}
	}
	
	@Override
	public String toString() {
		if (!this.success) {
			return new StringBuilder("Error: ").append(this.getErrorMessage()).toString();
		} else {
			StringBuilder sb = new StringBuilder("Teamspace Templates:\n");
			int len = teamspacesTemplates.size();
			for (int i=0; i<len; i++) {
				P8TeamspaceTemplate teamspaceTemplate = teamspacesTemplates.get(i);
				sb.append("  ").append(teamspaceTemplate.toString());
				// Newlines go only between entries, so two templates give "Teamspace Templates:\n
				// A\n  B" with no trailing newline.
				if (i<len-1) {
					sb.append("\n");
				}
			}
			
			return sb.toString();
		}
	}
	
	
}
