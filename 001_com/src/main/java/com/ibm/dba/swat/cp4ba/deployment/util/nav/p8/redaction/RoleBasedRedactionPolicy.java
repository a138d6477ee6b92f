/*
 * Models one role-based redaction policy as a JSON object plus typed lists of reasons, editor
 * roles and viewer roles, each with a name-keyed map for lookup. Every add and remove changes both
 * the typed collections and the matching JSON array, then sets isModified. A policy built from
 * parts is marked new; one built from server JSON is not. resetFlags clears both flags.
 * getJSONForRoles and getJSONForReasons produce id lists as JSON array strings.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleBasedRedactionPolicy extends AbstractBaseResult {

	/**
	 * isNew marks a policy built from parts. isModified marks any change made through the setters
	 * or the add and remove methods.
	 */
	private boolean isNew = false;
	private boolean isModified = false;
	/**
	 * Backing JSON: the getters read its name, description and redaction arrays, and the add and
	 * remove methods edit it in place.
	 */
	private JSONObject redactionPolicy;
	private List<RoleBasedRedactionReason> reasons;
	private Map<String, RoleBasedRedactionReason> reasonsByName;
	private List<RoleBasedRedactionRole> editors;
	private Map<String, RoleBasedRedactionRole> editorsByName;
	private List<RoleBasedRedactionRole> viewers;
	private Map<String, RoleBasedRedactionRole> viewersByName;

	public RoleBasedRedactionPolicy() {
		super();
		reasons = new ArrayList<>();
		reasonsByName = new HashMap<>();
		editors = new ArrayList<>();
		editorsByName = new HashMap<>();
		viewers = new ArrayList<>();
		viewersByName = new HashMap<>();
	}

	public RoleBasedRedactionPolicy(String error) {
		super();
		reasons = new ArrayList<>();
		reasonsByName = new HashMap<>();
		editors = new ArrayList<>();
		editorsByName = new HashMap<>();
		viewers = new ArrayList<>();
		viewersByName = new HashMap<>();
		super.setError(error);
	}

	/**
	 * Wraps server JSON. The collections must exist before setJSON runs, because setJSON appends
	 * to them.
	 */
	public RoleBasedRedactionPolicy(JSONObject json) {
		super();
		reasons = new ArrayList<>();
		reasonsByName = new HashMap<>();
		editors = new ArrayList<>();
		editorsByName = new HashMap<>();
		viewers = new ArrayList<>();
		viewersByName = new HashMap<>();
		setJSON(json);
	}
	
	/**
	 * Copies the given items into new lists, so later changes to the caller's lists do not reach
	 * the policy. The JSON gets only a name, a description and the three arrays, so getId returns
	 * null here.
	 */
	public RoleBasedRedactionPolicy(String name, String description, List<RoleBasedRedactionReason> reasons, List<RoleBasedRedactionRole> editors, List<RoleBasedRedactionRole> viewers) {
		super();
		this.reasons = new ArrayList<>();
		reasonsByName = new HashMap<>();
		this.editors = new ArrayList<>();
		editorsByName = new HashMap<>();
		this.viewers = new ArrayList<>();
		viewersByName = new HashMap<>();
		
		redactionPolicy = new JSONObject();
		redactionPolicy.put("name", name);
		redactionPolicy.put("description", description);

		
		JSONArray editorsArr = new JSONArray();
		for (RoleBasedRedactionRole editor : editors) {
			this.editors.add(editor);
			this.editorsByName.put(editor.getName(), editor);
			editorsArr.put(editor.getJSONObjectForPolicy());
		}

		JSONArray viewersArr = new JSONArray();
		for (RoleBasedRedactionRole viewer : viewers) {
			this.viewers.add(viewer);
			this.viewersByName.put(viewer.getName(), viewer);
			viewersArr.put(viewer.getJSONObjectForPolicy());
		}

		JSONArray reasonsArr = new JSONArray();
		for (RoleBasedRedactionReason reason : reasons) {
			this.reasons.add(reason);
			this.reasonsByName.put(reason.getName(), reason);
			reasonsArr.put(reason.getJSONObjectForPolicy());
		}
		
		redactionPolicy.put("redactionEditors", editorsArr);
		redactionPolicy.put("redactionViewers", viewersArr);
		redactionPolicy.put("redactionReasons", reasonsArr);
		isNew = true;
	}

	/**
	 * Keeps the given object itself, not a copy, so later edits also change the caller's JSON.
	 * Entries are appended to the current collections without clearing them first, and a missing
	 * array counts as empty.
	 */
	public void setJSON(JSONObject json) {
		redactionPolicy = json;
		JSONArray editorsArr = json.has("redactionEditors") ? json.getJSONArray("redactionEditors") : null;
		int len = editorsArr != null ? editorsArr.length() : 0;
		for(int i=0; i<len; i++) {
			RoleBasedRedactionRole editor = new RoleBasedRedactionRole(null, editorsArr.getJSONObject(i));
			editors.add(editor);
			editorsByName.put(editor.getName(), editor);
		}

		JSONArray viewersArr = json.has("redactionViewers") ? json.getJSONArray("redactionViewers") : null;
		len = viewersArr != null ? viewersArr.length() : 0;
		for(int i=0; i<len; i++) {
			RoleBasedRedactionRole viewer = new RoleBasedRedactionRole(null, viewersArr.getJSONObject(i));
			viewers.add(viewer);
			viewersByName.put(viewer.getName(), viewer);
		}

		JSONArray reasonsArr = json.has("redactionReasons") ? json.getJSONArray("redactionReasons") : null;
		len = reasonsArr != null ? reasonsArr.length() : 0;
		for(int i=0; i<len; i++) {
			RoleBasedRedactionReason reason = new RoleBasedRedactionReason(reasonsArr.getJSONObject(i));
			reasons.add(reason);
			reasonsByName.put(reason.getName(), reason);
		}
	}
	
	/**
	 * Each getter returns null when its key is absent; for example, a policy built from parts has
	 * no id.
	 */
	public String getId() { return redactionPolicy.has("id") ? redactionPolicy.getString("id") : null; }
	public String getName() { return redactionPolicy.has("name") ? redactionPolicy.getString("name") : null; }
	public String getDescription() { return redactionPolicy.has("description") ? redactionPolicy.getString("description") : null; }
	
	public boolean hasReason(String name) {
		if(reasonsByName.get(name)!=null)
			return true;
		return false;
	}

	/**
	 * Ignores a reason whose name is already present. If the JSON has no redactionReasons array,
	 * only the typed collections change, but isModified is still set.
	 */
	public void addReason(RoleBasedRedactionReason reason) {
		RoleBasedRedactionReason r = reasonsByName.get(reason.getName());
		if(r==null) {
			reasons.add(reason);
			reasonsByName.put(reason.getName(), reason);
			JSONArray reasonsArr = redactionPolicy.has("redactionReasons") ? redactionPolicy.getJSONArray("redactionReasons") : null;
			if(reasonsArr!=null)
				reasonsArr.put(reason.getJSONObjectForPolicy());			
			isModified=true;
		}
	}

	/**
	 * Scans the JSON array for the first entry with the same name and removes it, then drops the
	 * reason from the list and map. An unknown name changes nothing and leaves isModified as it
	 * was.
	 */
	public void removeReason(String name) {
		RoleBasedRedactionReason r = reasonsByName.get(name);
		if(r!=null) {
			JSONArray reasonsArr = redactionPolicy.has("redactionReasons") ? redactionPolicy.getJSONArray("redactionReasons") : null;
			int len = reasonsArr!=null ? reasonsArr.length() : 0;
			for(int i=0; i<len; i++) {
				RoleBasedRedactionReason t = new RoleBasedRedactionReason(reasonsArr.getJSONObject(i));
				if(t.getName().equals(name)) {
					reasonsArr.remove(i);
					break;
				}
			}
			reasons.remove(r);
			reasonsByName.remove(r.getName());
			isModified=true;
		}			
	}

	public boolean hasEditorRole(String name) {
		if(editorsByName.get(name)!=null)
			return true;
		return false;
	}

	public void removeEditorRole(String name) {
		removeRole("redactionEditors", editorsByName, editors, name);
	}
	
	public void addEditorRole(RoleBasedRedactionRole editor) {
		addRole("redactionEditors", editorsByName, editors, editor);
	}
	
	public boolean hasViewerRole(String name) {
		if(viewersByName.get(name)!=null)
			return true;
		return false;
	}

	public void removeViewerRole(String name) {
		removeRole("redactionViewers", viewersByName, viewers, name);
	}
	
	public void addViewerRole(RoleBasedRedactionRole viewer) {
		addRole("redactionViewers", viewersByName, viewers, viewer);
	}
	
	/**
	 * Shared by the editor and viewer removers: arrayName picks the JSON array, and the map and
	 * list passed in must belong to the same role kind. Each JSON entry is wrapped to read its
	 * name, so every entry needs one.
	 */
	private void removeRole(String arrayName, Map<String, RoleBasedRedactionRole> itemsMap, List<RoleBasedRedactionRole> itemsList, String roleName) {
		RoleBasedRedactionRole item = itemsMap.get(roleName);
		if(item!=null) {
			JSONArray itemsArr = redactionPolicy.has(arrayName) ? redactionPolicy.getJSONArray(arrayName) : null;
			int len = itemsArr!=null ? itemsArr.length() : 0;
			for(int i=0; i<len; i++) {
				RoleBasedRedactionRole t = new RoleBasedRedactionRole(null, itemsArr.getJSONObject(i));
				if(t.getName().equals(roleName)) {
					itemsArr.remove(i);
					break;
				}
			}
			itemsList.remove(item);
			itemsMap.remove(item.getName());
			isModified=true;
		}
	}
	
	/**
	 * Adds only when no role of that name is present. The role's policy form goes into the JSON
	 * array, unless that array is absent.
	 */
	private void addRole(String arrayName, Map<String, RoleBasedRedactionRole> itemsMap, List<RoleBasedRedactionRole> itemsList, RoleBasedRedactionRole item) {
		RoleBasedRedactionRole r = itemsMap.get(item.getName());
		if(r==null) {
			itemsList.add(item);
			itemsMap.put(item.getName(), item);			
			JSONArray itemsArr = redactionPolicy.has(arrayName) ? redactionPolicy.getJSONArray(arrayName) : null;
			if(itemsArr!=null)
				itemsArr.put(item.getJSONObjectForPolicy());
			isModified=true;
		}
	}

	/**
	 * The current name must be set, since equals is called on it. Setting the same name leaves
	 * isModified unchanged.
	 */
	public void setName(String newName) {
		if(!getName().equals(newName)) {
			redactionPolicy.put("name", newName);
			isModified=true;
		}
	}

	/**
	 * Same rule as setName: a current description is required, and an equal value changes nothing.
	 */
	public void setDescription(String newDescription) {
		if(!getDescription().equals(newDescription)) {
			redactionPolicy.put("description", newDescription);
			isModified=true;
		}
	}

	
	
	public boolean isNew() { return isNew; }
	public boolean isModified() { return isModified; }
	
	/**
	 * Clears both flags, so any later change is tracked from a clean state.
	 */
	public void resetFlags() {
		isNew = false;
		isModified = false;
	}
	
	/**
	 * Returns a JSON array string of editor ids followed by viewer ids. For example, editors [e1]
	 * and viewers [v1, v2] give ["e1","v1","v2"], and a role in both lists appears twice.
	 */
	public String getJSONForRoles() {
		JSONArray result = new JSONArray();
		for(RoleBasedRedactionRole r : editors) {
			result.put(r.getId());
		}
		for(RoleBasedRedactionRole r : viewers) {
			result.put(r.getId());
		}
		return result.toString();
	}
	
	/**
	 * Returns the reason ids as a JSON array string, in list order.
	 */
	public String getJSONForReasons() {
		JSONArray result = new JSONArray();
		for(RoleBasedRedactionReason r : reasons) {
			result.put(r.getId());
		}
		return result.toString();
	}
	

	@Override
	public String toString() {
		// A new policy shows -new- in place of its id, since the parts constructor never sets one.
		String result = new StringBuilder()
				.append("Policy: '").append(getName()).append("' (id '").append(isNew() ? "-new-" :  getId()).append("')")
				.append(", desription '").append(getDescription()).append("'").append("\n")
				.toString();

		result += new StringBuilder("    Reasons:").append("\n").toString();
		for(RoleBasedRedactionReason r : reasons) {
			result += new StringBuilder("      ").append(r).append("\n").toString();
		}
		
		result += new StringBuilder("    Editors:").append("\n").toString();
		for(RoleBasedRedactionRole r : editors) {
			result += new StringBuilder("      ").append(r).append("\n").toString();
		}

		result += new StringBuilder("    Viewers:").append("\n").toString();
		for(RoleBasedRedactionRole r : viewers) {
			result += new StringBuilder("      ").append(r).append("\n").toString();
		}
		
		return result;
	}
}
