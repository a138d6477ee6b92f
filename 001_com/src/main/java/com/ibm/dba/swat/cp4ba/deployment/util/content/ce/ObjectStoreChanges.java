/*
 * Gathers the requested object store changes: a text search flag, a default indexing language and
 * per-grantee security modifications, held both as a list and as a map by grantee name.
 * addObjectStoreChange is the only method that adds entries, and it fills the list and the map
 * together.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectStoreChanges {

	/**
	 * Stays null until setTextSearchEnabled is called, and getTextSearchEnabled passes that null
	 * through, so callers can tell "not set" from false.
	 */
	protected Boolean setTextSearchEnabled;
	protected String defaultTextSearchIndexingLanguage;
	protected List<ObjectStoreModification> securityModifications = new ArrayList<ObjectStoreModification>();
	protected Map<String, ObjectStoreModification> securityModificationsByGranteeName = new HashMap<String, ObjectStoreModification>();
	
	public ObjectStoreChanges() {
	}
	
	public void addObjectStoreChange (ObjectStoreModification osModifications) {
		this.securityModifications.add(osModifications);
		// Two modifications for the same grantee both stay in the list, but
		// getModificationByGrantee returns only the later one.
		this.securityModificationsByGranteeName.put(osModifications.granteeName, osModifications);
	}
	
	public void setDefaultTextSearchIndexingLanguage(String defaultTextSearchIndexingLanguage) {
		this.defaultTextSearchIndexingLanguage = defaultTextSearchIndexingLanguage;
	}
	
	public String getDefaultTextSearchIndexingLanguage() {
		return this.defaultTextSearchIndexingLanguage;
	}
	
	public void setTextSearchEnabled(boolean isTextSearchEnabled) {
		this.setTextSearchEnabled = isTextSearchEnabled;
	}
	
	public Boolean getTextSearchEnabled() {
		return this.setTextSearchEnabled;
	}
	
	public List<ObjectStoreModification> getModifications() {
		return this.securityModifications; 
	} 
	
	public ObjectStoreModification getModificationByGrantee (String name) {
		return this.securityModificationsByGranteeName.get(name);
	}
		
}
