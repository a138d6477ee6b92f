/*
 * Models one redaction role backed by a JSONObject, which is also the payload returned for create
 * or update. Alongside it the class keeps an assignee list and two maps, keyed by name and by
 * display name. A role comes either from server JSON, where the flags stay false, or from
 * createViewerRole or createEditorRole, which build the JSON and mark the role new. Mutators keep
 * the list, the maps and the JSON "assignees" array in step and set isModified. For editor roles,
 * assignees that conDetails does not yet know are registered there and kept in newRoleAssignees,
 * which getRedactionPermissionsStr folds into the permissions string.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ConnectionConfigurationDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleBasedRedactionRole extends AbstractBaseResult {
	/**
	 * Maps the numeric role type used in the JSON to a lower-case and a capitalized label: EDITOR
	 * is 4, VIEWER is 6.
	 */
	public static enum TYPE {
		EDITOR	(4, "editor", "Editor"),
		VIEWER	(6, "viewer", "Viewer");
		
		public final int value;
		public final String label;
		public final String labelUpper;
		
		private TYPE(int value, String label, String labelUpper) {
			this.value = value;
			this.label = label;
			this.labelUpper = labelUpper;
		}

		/**
		 * Matches against the label ignoring case, so "Viewer" and "VIEWER" both give VIEWER. Null
		 * or any other text throws IllegalArgumentException.
		 */
		public static TYPE parse(String value) {
			if(EDITOR.label.equalsIgnoreCase(value)) {
				return EDITOR;
			}else if(VIEWER.label.equalsIgnoreCase(value)) {
				return VIEWER;
			}else {
				throw new IllegalArgumentException(value + " is not a valid type");
			}
		}
		
		/**
		 * This numeric form is what setJSON uses; any number other than 4 or 6, for example 5,
		 * throws.
		 */
		public static TYPE parse(int value) {
			if(EDITOR.value==(value)) {
				return EDITOR;
			}else if(VIEWER.value==value) {
				return VIEWER;
			}else {
				throw new IllegalArgumentException(value + " is not a valid type");
			}
		}
	}

	/**
	 * Getters read from this object, and every assignee mutator rewrites its "assignees" key from
	 * the list.
	 */
	private JSONObject redactionRole;
	//flags: ture if newly created, false otherwise
	private boolean isNew = false;
	
	//flags: if changes of the redaction role (other than being newly created)
	private boolean isModified = false;

	/**
	 * Used by the editor branch of the private constructor, by addAssignee for editor roles, and
	 * by the two permissions-string methods. createViewerRole passes null.
	 */
	private P8ConnectionConfigurationDetails conDetails;

	private TYPE type;
	private List<RoleBasedRedactionAssignee> assignees = new ArrayList<>();
	private Map<String, RoleBasedRedactionAssignee> assigneesByName = new HashMap<>();
	private Map<String, RoleBasedRedactionAssignee> assigneesByDisplayName = new HashMap<>();
	
	/**
	 * Holds editors added to this role that conDetails did not yet list as redaction role users.
	 * resetHasNewAssignees clears it.
	 */
	private List<RoleBasedRedactionAssignee> newRoleAssignees = new ArrayList<>();
	
	public RoleBasedRedactionRole(P8ConnectionConfigurationDetails conDetails) {
		this.conDetails = conDetails;
	}
	
	public RoleBasedRedactionRole(String errorMessage) {
		super();

		setError(errorMessage);
	}
	
	/**
	 * Wraps an existing role. setJSON derives the type and the assignees from the JSON.
	 */
	public RoleBasedRedactionRole(P8ConnectionConfigurationDetails conDetails, JSONObject json) {
		//isNew left to be false
		this.conDetails = conDetails;
		
		setJSON(json);
	}
	
	/**
	 * Null connection details are accepted here because the constructor reads conDetails only when
	 * the type is EDITOR.
	 */
	public static RoleBasedRedactionRole createViewerRole(String name, String description, List<RoleBasedRedactionAssignee> viewers) {
		return new RoleBasedRedactionRole(null, TYPE.VIEWER, name, description, viewers);
	}
	
	public static RoleBasedRedactionRole createEditorRole(P8ConnectionConfigurationDetails conDetails, String name, String description, List<RoleBasedRedactionAssignee> editors) {
		return new RoleBasedRedactionRole(conDetails, TYPE.EDITOR, name, description, editors);
	}
	
	/**
	 * Builds the create payload from name, description and numeric type, plus an "assignees" array
	 * with name, access, displayName, id and isGroup for each assignee. The given list object
	 * itself becomes the assignees field, so later additions and removals change the caller's list
	 * too.
	 */
	private RoleBasedRedactionRole(P8ConnectionConfigurationDetails conDetails, TYPE type, String name, String description, List<RoleBasedRedactionAssignee> assignees) {
		this.conDetails = conDetails;
		
		//isNew set to be true
		this.type = type;
		
		redactionRole = new JSONObject();
		redactionRole.put("name", name);
		redactionRole.put("description", description);
		redactionRole.put("type", type.value);
		
		JSONArray assigneesArr = new JSONArray();
		for(RoleBasedRedactionAssignee assignee: assignees) {
			assigneesByName.put(assignee.getName(), assignee);
			assigneesByDisplayName.put(assignee.getDisplayName(), assignee);
			
			JSONObject assigneeObj = new JSONObject();
			assigneeObj.put("name", assignee.getName());
			assigneeObj.put("access", assignee.getAccessType().accessType);
			assigneeObj.put("displayName", assignee.getDisplayName());
			assigneeObj.put("id", assignee.getId());
			// isGroup is true only for PRINCIPLETYPE.GROUP; every other principal type gives
			// false.
			assigneeObj.put("isGroup", assignee.getPrincipleType() == PRINCIPLETYPE.GROUP);
			assigneesArr.put(assigneeObj);
			
			//add newly added editors in case they are not part of the redaction policy editors
			if(type == TYPE.EDITOR && !conDetails.hasRedactionRoleUser(assignee.getName())) {
				newRoleAssignees.add(assignee);
				conDetails.addRedactionRoleEditor(assignee);
			}
		}
		
		redactionRole.put("assignees", assigneesArr);
		
		this.assignees = assignees;
		
		isNew = true;
	}
	
	public void setJSON(JSONObject json) {
		//isNew left to be false
		this.redactionRole = json;
		
		// JSON without "type" leaves type null, and an unknown number throws from TYPE.parse.
		type = json.has("type")?TYPE.parse(json.getInt("type")):null;
		JSONArray assigneesArr = json.has("assignees")?json.getJSONArray("assignees"):null;
		int len = (assigneesArr!=null)?assigneesArr.length():0;
		// The collections are appended to rather than replaced, while redactionRole is replaced,
		// so repeated calls accumulate assignees.
		for(int i=0;i<len; i++) {
			RoleBasedRedactionAssignee assignee = new RoleBasedRedactionAssignee(assigneesArr.getJSONObject(i));
			assignees.add(assignee);
			assigneesByName.put(assignee.getName(), assignee);
			assigneesByDisplayName.put(assignee.getDisplayName(), assignee);
		}
	}
	
	/**
	 * This getter and those below return null when the key is absent from the JSON.
	 */
	public String getId() {
		return redactionRole.has("id")?redactionRole.getString("id"):null;
	}
	
	public String getName() {
		return redactionRole.has("name")?redactionRole.getString("name"):null;
	}
	
	public String getDescription() {
		return redactionRole.has("description")?redactionRole.getString("description"):null;
	}
	
	public String getMessageId() {
		return redactionRole.has("messageId")?redactionRole.getString("messageId"):null;
	}
	
	/**
	 * The return type is a boxed Boolean so that an absent key gives null rather than false.
	 */
	public Boolean isPredefined() {
		return redactionRole.has("preDefined")?redactionRole.getBoolean("preDefined"):null;
	}
	
	public Boolean isOwner() {
		return redactionRole.has("owner")?redactionRole.getBoolean("owner"):null;
	}

	public List<String> getPrivileges() {
		// An absent key yields an empty list through convert(null).
		return redactionRole.has("privileges")?convert(redactionRole.getJSONArray("privileges")):convert(null);
	}
	
	/**
	 * An absent key yields an empty array, so getJSONObjectForPolicy always writes an array.
	 */
	private JSONArray getPrivilegesArr() {
		return redactionRole.has("privileges")?redactionRole.getJSONArray("privileges"):new JSONArray();		
	}
	
	public List<String> getCurrentUserPrivileges() {
		return redactionRole.has("currentUserPrivileges")?convert(redactionRole.getJSONArray("currentUserPrivileges")):convert(null);
	}

	private JSONArray getCurrentUserPrivilegesArr() {
		return redactionRole.has("currentUserPrivileges")?redactionRole.getJSONArray("currentUserPrivileges"):new JSONArray();		
	}

	public TYPE getType() {
		return type;
	}
	
	/**
	 * Returns true only when the key exists, is not JSON null and holds at least one entry.
	 */
	public boolean hasAssignees() {
		if(redactionRole.has("assignees")
				&& !redactionRole.isNull("assignees")
				&&redactionRole.getJSONArray("assignees").length()>0
				) {
			return true;
		}
		
		return false;
	}

	public boolean hasNewAssignees() {
		return !newRoleAssignees.isEmpty();
	}

	public void resetHasNewAssignees() {
		newRoleAssignees.clear();
	}

	public boolean hasAssigneeByName(String name){
		if(assigneesByName.get(name)!=null){
			return true;
		}
		
		return false;
	}
	
	public boolean hasAssigneeByDisplayName(String displayName) {
		if(assigneesByDisplayName.get(displayName)!=null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds fresh assignee objects from the JSON on each call, not the objects held in the
	 * assignees field.
	 */
	public List<RoleBasedRedactionAssignee> getAssignees(){
		List<RoleBasedRedactionAssignee> result = new ArrayList<>();
		JSONArray assigneesArr = redactionRole.optJSONArray("assignees");
		int len = (assigneesArr!=null)?assigneesArr.length():0;
		for(int i=0;i<len; i++) {
			result.add(new RoleBasedRedactionAssignee(assigneesArr.getJSONObject(i)));
		}
		
		return result;
	}
	
	/**
	 * Each entry is a one-key object whose key is the assignee's distinguished name and whose
	 * value is getPrincipleType().value.
	 */
	public JSONArray getAssigneesArr() {
		JSONArray result = new JSONArray();
		
		JSONArray assigneesArr = redactionRole.optJSONArray("assignees");
		int len = (assigneesArr!=null)?assigneesArr.length():0;
		for(int i=0;i<len; i++) {
			JSONObject assigneeObj = new JSONObject();
			RoleBasedRedactionAssignee assignee = new RoleBasedRedactionAssignee(assigneesArr.getJSONObject(i));
			
			assigneeObj.put(assignee.getDistinguishedName(), assignee.getPrincipleType().value);
			result.put(assigneeObj);
		}
		
		return result;
	}

	/**
	 * getJSONArray throws if "assignees" is absent.
	 */
	public String getAssigneesStr() {
		JSONArray assignees = redactionRole.getJSONArray("assignees");
		
		return assignees.toString();
	}
	
	/**
	 * Deduplicates by name: an assignee whose name is already present is ignored and the role
	 * stays unmodified. Otherwise the JSON array is rebuilt from the whole list.
	 */
	public void addAssignee(RoleBasedRedactionAssignee assignee) {
		RoleBasedRedactionAssignee existing = assigneesByName.get(assignee.getName());
		if(existing==null) {
			assignees.add(assignee);
			assigneesByName.put(assignee.getName(), assignee);
			assigneesByDisplayName.put(assignee.getDisplayName(), assignee);
			
			redactionRole.put("assignees", translate(assignees));
			
			//add newly added editors in case they are not part of the redaction policy editors
			if(type == TYPE.EDITOR && !conDetails.hasRedactionRoleUser(assignee.getName())) {
				newRoleAssignees.add(assignee);
				conDetails.addRedactionRoleEditor(assignee);
			}
			
			isModified = true;
		}
	}

	/**
	 * An unknown name changes nothing and leaves isModified as it was.
	 */
	public void removeAssigneeByName(String assigneeName) {
		RoleBasedRedactionAssignee existing = assigneesByName.get(assigneeName);
		if(existing!=null) {
			assignees.remove(existing);
			assigneesByName.remove(existing.getName());
			assigneesByDisplayName.remove(existing.getDisplayName());

			redactionRole.put("assignees", translate(assignees));

			isModified = true;
		}
	}

	public void removeAssigneeByDisplayName(String assigneeDisplayName) {
		RoleBasedRedactionAssignee existing = assigneesByDisplayName.get(assigneeDisplayName);
		if(existing!=null) {
			assignees.remove(existing);
			assigneesByName.remove(existing.getName());
			assigneesByDisplayName.remove(existing.getDisplayName());

			redactionRole.put("assignees", translate(assignees));

			isModified = true;
		}
	}

	/**
	 * Presence is checked by name, but the list removal and the display-name key use the passed
	 * object itself.
	 */
	public void removeAssignee(RoleBasedRedactionAssignee assignee) {
		RoleBasedRedactionAssignee existing = assigneesByName.get(assignee.getName());
		if(existing!=null) {
			assignees.remove(assignee);
			assigneesByName.remove(assignee.getName());
			assigneesByDisplayName.remove(assignee.getDisplayName());

			redactionRole.put("assignees", translate(assignees));

			isModified = true;
		}
	}
	
	/**
	 * Starts from getRedactionRolePermissionsCopy(), adds each editor in newRoleAssignees through
	 * the static addRedactionEditor, then serializes the array.
	 */
	public String getRedactionPermissionsStr(){
		JSONArray currentRedactionPolicies  = conDetails.getRedactionRolePermissionsCopy();
		for(RoleBasedRedactionAssignee assignee : newRoleAssignees) {
			P8ConnectionConfigurationDetails.addRedactionEditor(currentRedactionPolicies, assignee);
		}
		
		return currentRedactionPolicies.toString();
	}
	
	public String getRedactionPolicyPermissionsStr(){
		return conDetails.getRedationPolicyPermissionsCopy().toString();
	}
	
	/**
	 * Serializes each assignee with its own getJSONForCreateUpdate, keeping list order.
	 */
	private static JSONArray translate(List<RoleBasedRedactionAssignee> assignees) {
		JSONArray result = new JSONArray();
		
		for(RoleBasedRedactionAssignee assignee : assignees) {
			result.put(assignee.getJSONForCreateUpdate());
		}
		
		return result;
	}
	
	public void setName(String newName){
		// Writes and flags only when the name differs, so setting the same name keeps isModified
		// false.
		if(!getName().equals(newName)){
			redactionRole.put("name", newName);
			
			isModified = true;
		}
	}
	
	public void setDescription(String newDescription) {
		if(!getDescription().equals(newDescription)){
			redactionRole.put("description", newDescription);

			isModified = true;
		}
	}
	
	public String getRepositories() {
		return redactionRole.has("repositories")?redactionRole.getString("repositories"):null;
	}

	public String getApplications() {
		return redactionRole.has("applications")?redactionRole.getString("applications"):null;
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	/**
	 * Clears both flags; newRoleAssignees is cleared separately by resetHasNewAssignees.
	 */
	public void resetFlags() {
		this.isNew = false;
		this.isModified = false;
	}
	
	public String getJSONForCreateUpdate() {
		return redactionRole.toString();
	}
	
	/**
	 * Assembles the role in policy form: missing privilege arrays become empty arrays, assignees
	 * use the distinguished-name form, and type is numeric. With org.json, putting a null value
	 * removes the key, so an absent owner, preDefined, messageId, description or id is omitted.
	 */
	public JSONObject getJSONObjectForPolicy() {
		JSONObject result = new JSONObject();
		result.put("owner", isOwner());
		result.put("privileges", getPrivilegesArr());
		result.put("currentUserPrivileges", getCurrentUserPrivilegesArr());
		result.put("preDefined", isPredefined());
		result.put("name", getName());
		result.put("messageId", getMessageId());
		result.put("description", getDescription());
		result.put("id", getId());
		result.put("assignees", getAssigneesArr());
		result.put("type", getType().value);

		return result;
	}
	
	public String toString() {
		// Lists each assignee from the assignees field on its own indented line after the header.
		String result = "Role: '" + getName() + "' (id '" + getId() + "'), desription '" + getDescription() + "', type '" + type.label + "' - Assignees:\n";
		for(RoleBasedRedactionAssignee assignee : assignees) {
			result = result + "      " + assignee + "\n"; 
		}
		return result;
	}
	
	/**
	 * A null array yields an empty list; every element must be a string, or getString throws.
	 */
	private static List<String> convert(JSONArray arr){
		List<String> result = new ArrayList<>();

		int len = (arr!=null)?arr.length():0;
		for(int i=0; i<len;i++) {
			result.add(arr.getString(i));
		}
		
		return result;
	}
}
