/*
 * Holds the versions of one entry template parsed from a reply that has a rows array, and picks
 * out the version marked as current. setJSON must run before getCurrentEntryTemplateVersion can
 * return anything. A reply with an errors key instead marks the whole result as failed.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8EntryTemplateVersions extends AbstractBaseResult{
	
	private P8EntryTemplate currentEntryTemplate;	
	private List<P8EntryTemplate> entryTemplateVersion = new ArrayList<P8EntryTemplate>();
	
	
	public P8EntryTemplateVersions() {
		// constructor for success
	}
	
	public P8EntryTemplateVersions(String errorMessage) {
		super();
		this.setError(errorMessage);		
	}
	
	
	public void setJSON(JSONObject json) {		
		// A reply without rows yields an empty list and no current version; if several rows claim
		// to be current, the last one wins.
		if (!json.has("errors")) {
			// success
			JSONArray entryTemplatesArr = json.has("rows") ? json.getJSONArray("rows") : null;
			int len = entryTemplatesArr != null ? entryTemplatesArr.length() : 0;
			for(int i = 0; i < len; i++) {
				P8EntryTemplate entryTemplate = new P8EntryTemplate(entryTemplatesArr.getJSONObject(i));
				entryTemplateVersion.add(entryTemplate);
				if (entryTemplate.isCurrentVersion()) {
					currentEntryTemplate = entryTemplate;
				}
			}

		} else {
			// json contains error vs message		
			success = false;
			// The whole reply, indented by one space per level, becomes the error text.
			errorMessage = json.toString(1);
		}
	}

	/**
	 * Null when no row was marked current or setJSON has not run.
	 */
	public P8EntryTemplate getCurrentEntryTemplateVersion() {
		return currentEntryTemplate;
	}
	
	
	@Override
	public String toString() {
		if (!success) {
			return "Error: " + this.getErrorMessage();
		}
		
		StringBuilder sb = new StringBuilder();		
		sb.append("Entry template versions:\n");
		int len = entryTemplateVersion.size();

		// Each version goes on its own indented line, with no newline after the last.
		for(int i = 0; i < len; i++) {		
			P8EntryTemplate entryTemplate = entryTemplateVersion.get(i);
			sb.append("  " + entryTemplate.toString());			
			// add line ending beside the last
			if (i < len-1) {
				sb.append("\n");
			}
		}		
		return sb.toString();
	}

}
