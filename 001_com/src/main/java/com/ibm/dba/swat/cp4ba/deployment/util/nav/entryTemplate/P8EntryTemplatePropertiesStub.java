/*
 * Wraps one entry template together with its editable item criteria and permission list, and
 * records pending edits to name, description and security so they can be sent back as one update.
 * The setters and the add and remove methods only store new values and raise the properties or
 * security flag. getEditPropertiesJSON then builds the update payload from those pending values,
 * and resetFlags clears the flags. The read-only getters pass straight through to the wrapped
 * entry template, so they report its stored values, not pending ones.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.Item;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permission;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permissions;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8EntryTemplatePropertiesStub extends AbstractBaseResult {	
	
	private P8EntryTemplate entryTemplate;
	private Item item;
	private P8Permissions permissions;
	

	// temporary values
	private boolean arePropertiesModified = false;	
	/**
	 * Raised only by addUserOrGroup and removeUserOrGroup when the permission list really changes;
	 * it decides whether getEditPropertiesJSON sends an acl.
	 */
	private boolean isSecurityModified = false;
	/**
	 * Pending values where null means no change was requested, which getEditPropertiesJSON relies
	 * on to leave the matching criterion untouched.
	 */
	private String newName;
	private String newDescription;

	public P8EntryTemplatePropertiesStub(P8EntryTemplate entryTemplate, 
			Item item, 
			P8Permissions permissions) {
		this.entryTemplate = entryTemplate;
		this.item = item;
		this.permissions = permissions;
	}
	
	// ----- basics ------
	
	public String getId() {
		return entryTemplate.getId();
	}
	
	public String getName() {
		return entryTemplate.getName();
	}
	
	/**
	 * Compares against the stored name from the entry template, not the pending one. With stored
	 * name "A", setName("A") changes nothing, while setName("B") stores "B" and raises the flag;
	 * calling setName("B") again takes the first branch and keeps the flag raised.
	 */
	public void setName(String newName) {
		if (this.newName != null && this.newName.equals(newName)) {
			// overwrite anyway
			this.newName = newName;
			arePropertiesModified = true;
		} else if (!this.getName().equals(newName)) {
			this.newName = newName;
			arePropertiesModified = true;
		}
	}
	
	public String getDescription() {
		return entryTemplate.getDescription();
	}
	
	/**
	 * Follows the same two branches as setName, comparing against the stored description.
	 */
	public void setDescription(String newDescription) {
		if (this.newDescription != null && this.newDescription.equals(newDescription)) {
			// overwrite anyway
			this.newDescription = newDescription;
			arePropertiesModified = true;
		} else if (!this.getDescription().equals(newDescription)) {
			this.newDescription = newDescription;
			arePropertiesModified = true;
		}
	}
	
	public String getTemplate() {
		return entryTemplate.getTemplate();	
	}
	
	public String getTemplateLabel() {
		return entryTemplate.getTemplateLabel();
	}
					
	public boolean isDocumentEntryTemplate() {
		return entryTemplate.isDocumentEntryTemplate();
	}
	
	public String getVsId() {
		return entryTemplate.getVsId();
	}
	
	public String getObjectStoreDisplayName() {
		return entryTemplate.getObjectStoreDisplayName();
	}

	public String getObjectStoreName() {
		return entryTemplate.getObjectStoreName();
	}

	public String getObjectStoreId() {
		return entryTemplate.getObjectStoreId();
	}	
	
	public boolean hasModifyPermissions() {
		return entryTemplate.hasModifyPermissions();
	}

	public boolean isCurrentVersion() {
		return entryTemplate.isCurrentVersion();	
	}	
					
		
	// ----- users and groups ------
	
	public boolean hasUserOrGroup(ACCESSTYPE accessType, String userOrGroupName) {
		// Matches on display name alone and the access type argument plays no part, so a group
		// held as reader also counts as present when asked with OWNER.
		return permissions.hasPermissionWithDisplayName(userOrGroupName);
	}

	public boolean hasUserOrGroup(ACCESSTYPE accessType, P8UserGroupSearchResult.P8UserGroup userOrGroup) {
		return permissions.hasPermissionWithDisplayName(userOrGroup.displayName);
	}
			
	/**
	 * Removal goes by display name, and the security flag is raised only if a matching permission
	 * was found, so removing an absent name leaves isModified unchanged.
	 */
	public void removeUserOrGroup(ACCESSTYPE accessType, String userOrGroupDisplayName) {
		if (this.hasUserOrGroup(accessType, userOrGroupDisplayName)) {
			permissions.removePermissionByDisplayName(userOrGroupDisplayName);
			isSecurityModified = true;			
		}			
	}
	
	
	/**
	 * Skips the add when any permission already carries the same display name, whatever its access
	 * type, so this method does not change the access level of an existing entry.
	 */
	public void addUserOrGroup(ACCESSTYPE accessType, P8UserGroupSearchResult.P8UserGroup userOrGroup) {
		if (!this.hasUserOrGroup(accessType, userOrGroup)) {
			P8Permission newPermission = new P8Permission(accessType, userOrGroup);
			permissions.addPermission(newPermission);
			isSecurityModified = true;
		}			
	}
	
	
	// ----- miscellaneous ------
	
	public JSONArray getEditPropertiesJSON() {	
		JSONArray result = new JSONArray();
		JSONObject container = new JSONObject();
		
		// criteria changes
		if (newName != null) {
			// If item has no criterion with this name, the pending name is not written anywhere.
			JSONObject nameCriteria = item.getCriteriaByName("DocumentTitle");
			if (nameCriteria != null) {
				nameCriteria.put("values", newName);
				nameCriteria.put("displayValue", newName);
			}
		}
		
		if (newDescription != null) {
			JSONObject labelCriteria = item.getCriteriaByName("EntryTemplateDescription");
			if (labelCriteria != null) {
				labelCriteria.put("values", newDescription);
				labelCriteria.put("displayValue", newDescription);
			}
		}

		// The criteria are put into the container whether or not any property changed.
		container.put("criterias", item.getCriteriasForEntryTemplateAttributesUpdate());
		
		// ACLs changes
		
		if (isSecurityModified) {
			// The whole permission list is sent, not only the added or removed entries.
			container.put("acl", permissions.getPermissionsForEntryTemplate());
		} else {
			// NULL: no updates
			container.put("acl", JSONObject.NULL);
		}

		
		// The payload is always a one-element array holding this container.
		result.put(container);

		return result;
	}
	
	
	// ---- handle temporary state
	
	public boolean isModified() {
		if (arePropertiesModified() || isSecurityModified()) {
			return true;
		}
		return false;
	}
	
	public boolean arePropertiesModified() {
		return arePropertiesModified;
	}
	
	public boolean isSecurityModified() {
		return isSecurityModified;
	}
	
	/**
	 * Also clears the permission list's own modified state, while newName and newDescription keep
	 * their values.
	 */
	public void resetFlags() {
		permissions.resetModified();
		arePropertiesModified = false;
		isSecurityModified = false;		
	}

	// ----- for debug only ------
	@Override
	public String toString() {	
		// Shows the stored name, not a pending one.
		return "EntryTemplatePropertiesStub: '" + this.getName() 
			+ "' (id '" + getId()
			+ "'), entry template type '" + (isDocumentEntryTemplate() ? "Document" : "Folder") 
			+ "', propertiesModified '" + arePropertiesModified
			+ "', isSecurityModified '" + isSecurityModified
			+ "'";
	}
	

}
