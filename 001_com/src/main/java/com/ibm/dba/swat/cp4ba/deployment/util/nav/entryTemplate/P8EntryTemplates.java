/*
 * Keeps a set of entry templates in three views: an insertion-ordered list, a map by id and a map
 * by name. setJSON fills all three from a reply's rows, and the add, update and remove methods
 * change all three together so that lookups and the printed list agree. An errors key in the reply
 * marks the result as failed instead.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.DeleteItemsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8EntryTemplates extends AbstractBaseResult{

	private List<P8EntryTemplate> entryTemplates = new ArrayList<P8EntryTemplate>();
	/**
	 * When two templates share an id or a name, the map keeps only the last one put, while the
	 * list holds both.
	 */
	private Map<String, P8EntryTemplate> entryTemplatesById = new HashMap<String, P8EntryTemplate>();
	private Map<String, P8EntryTemplate> entryTemplatesByName = new HashMap<String, P8EntryTemplate>();	
	
	public P8EntryTemplates() {
		// constructor for success
	}
	
	public P8EntryTemplates(String errorMessage) {
		super();
		this.setError(errorMessage);		
	}
	
	
	public void setJSON(JSONObject json) {		
		if (!json.has("errors")) {
			// success
			JSONArray entryTemplatesArr = json.has("rows") ? json.getJSONArray("rows") : null;
			int len = entryTemplatesArr != null ? entryTemplatesArr.length() : 0;
			for(int i = 0; i < len; i++) {
				P8EntryTemplate entryTemplate = new P8EntryTemplate(entryTemplatesArr.getJSONObject(i));
				entryTemplates.add(entryTemplate);
				entryTemplatesById.put(entryTemplate.getId(), entryTemplate);
				entryTemplatesByName.put(entryTemplate.getName(), entryTemplate);
			}
		} else {
			// json contains error vs message		
			success = false;
			errorMessage = json.toString(1);
		}
	}

	public boolean hasEntryTemplateWithName(String name) {		
		if (entryTemplatesByName.get(name) != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasEntryTemplateWithId(String id) {		
		if (entryTemplatesById.get(id) != null) {
			return true;
		}
		return false;
	}	


	/**
	 * Returns null for an unknown name, which hasEntryTemplateWithName turns into false.
	 */
	public P8EntryTemplate getEntryTemplateByName(String name) {
		return entryTemplatesByName.get(name);		
	}
	

	public P8EntryTemplate getEntryTemplateById(String id) {
		return entryTemplatesById.get(id);			
	}
	
	/**
	 * Gives the first template in list order, or null when the list is empty.
	 */
	public P8EntryTemplate getFirstEntryTemplate() {
		return entryTemplates.size() > 0 ? entryTemplates.get(0) : null;
	}
	
	public void addNewEntryTemplate(P8EntryTemplate newEntryTemplate) {
		entryTemplates.add(newEntryTemplate);
		entryTemplatesById.put(newEntryTemplate.getId(), newEntryTemplate);
		entryTemplatesByName.put(newEntryTemplate.getName(), newEntryTemplate);
	}
	
	/**
	 * The id must already be present; otherwise template is null and template.getId() throws
	 * NullPointerException. The old entry is removed under its old name, so a renamed template is
	 * indexed under its new name, and the updated template moves to the end of the list.
	 */
	public void updateEntryTemplate(P8EntryTemplate updatedEntryTemplate) {
		P8EntryTemplate template = entryTemplatesById.get(updatedEntryTemplate.getId());
		entryTemplates.remove(template);
		entryTemplatesById.remove(template.getId());
		entryTemplatesByName.remove(template.getName());
		addNewEntryTemplate(updatedEntryTemplate);
	}
	
	/**
	 * Ids in the delete result that are not held here are skipped without effect.
	 */
	public void removeDeletedEntryTemplate(DeleteItemsResult removedEntryTemplate) {
		List<String> deletedEntryTemplateIds = removedEntryTemplate.getDeletedItemIds();
		for (String deletedEntryTemplateId : deletedEntryTemplateIds) {
			P8EntryTemplate template = entryTemplatesById.get(deletedEntryTemplateId);
			if (template != null) {
				entryTemplates.remove(template);
				entryTemplatesById.remove(template.getId());
				entryTemplatesByName.remove(template.getName());
			}
		}
		
	}
	
	@Override
	public String toString() {
		if (!success) {
			return "Error: " + this.getErrorMessage();
		}
		
		StringBuilder sb = new StringBuilder();		
		sb.append("Entry templates:\n");
		int len = entryTemplates.size();

		// Each template goes on its own indented line, with no newline after the last.
		for(int i = 0; i < len; i++) {		
			P8EntryTemplate entryTemplate = entryTemplates.get(i);
			sb.append("  " + entryTemplate.toString());			
			// add line ending beside the last
			if (i < len-1) {
				sb.append("\n");
			}
		}		
		return sb.toString();
	}

}
