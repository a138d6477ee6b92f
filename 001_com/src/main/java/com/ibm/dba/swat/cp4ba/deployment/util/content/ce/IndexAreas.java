/*
 * Collects text search index areas from a lookup, keeping them in arrival order and also in a map
 * keyed by display name for lookup by name. A failed lookup is marked with setError, which clears
 * the success flag.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.CmTextSearchIndexArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexAreas {

	private boolean success = true;
	private String errorMessage;
	
	private List<CmTextSearchIndexArea> indexAreas = new ArrayList<CmTextSearchIndexArea>(); 
	private Map<String, CmTextSearchIndexArea> indexAreasByDisplayName = new HashMap<String, CmTextSearchIndexArea>();
	
	public void setError(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void addIndexAreas(CmTextSearchIndexArea policy) {
		this.indexAreas.add(policy);
		// Areas sharing a display name all stay in the list, but the map keeps only the last one
		// added, so getIndexArea returns that one.
		this.indexAreasByDisplayName.put(policy.get_DisplayName(), policy);
	}
	
	public boolean hasIndexArea(String displayName) {
		return this.indexAreasByDisplayName.containsKey(displayName);
	}
	
	/**
	 * Returns null for a display name that was never added.
	 */
	public CmTextSearchIndexArea getIndexArea(String displayName) {
		return this.indexAreasByDisplayName.get(displayName);
	}
	
	public boolean isSucess() {
		return this.success;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
	
}
