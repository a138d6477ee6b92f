/*
 * Holds the role-based redaction policies from a server reply, in a list and indexed by id and by
 * name. setJSON fills all three collections, then decides success from the messages array. The
 * add, remove and update methods keep the three collections in step as the caller creates, deletes
 * or renames policies.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleBasedRedactionPolicies extends AbstractBaseResult {

	private List<RoleBasedRedactionPolicy> policies;
	private Map<String, RoleBasedRedactionPolicy> policiesByName;
	private Map<String, RoleBasedRedactionPolicy> policiesById;
	
	public RoleBasedRedactionPolicies() {
		super();
		policies = new ArrayList<>();
		policiesByName = new HashMap<>();
		policiesById = new HashMap<>();
	}

	public RoleBasedRedactionPolicies(String error) {
		super();
		policies = new ArrayList<>();
		policiesByName = new HashMap<>();
		policiesById = new HashMap<>();
		super.setError(error);
	}
	

	/**
	 * Policies are parsed before the messages are checked, so they are kept even when the reply is
	 * judged a failure. With duplicate names or ids, each map holds the last entry while the list
	 * keeps all of them.
	 */
	public void setJSON(JSONObject json) {
		JSONArray policiesArr = json.has("policies") ? json.getJSONArray("policies") : null;
		int policiesLen = policiesArr != null ? policiesArr.length() : 0;
		for(int counter=0; counter<policiesLen; counter++) {
			RoleBasedRedactionPolicy policy = new RoleBasedRedactionPolicy(policiesArr.getJSONObject(counter));
			policies.add(policy);
			policiesById.put(policy.getId(), policy);
			policiesByName.put(policy.getName(), policy);
		}
		
		if(json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			if(len > 1) {
				success=false;
				errorMessage=json.toString(1);
			} else {
				JSONObject msg = messages.getJSONObject(0);
				if(msg.has("adminResponse") && msg.isNull("adminResponse") && msg.has("explanation") && msg.isNull("explanation") && msg.has("userResponse") && msg.isNull("userResponse")) {
					successMessage = msg.has("text") ? msg.getString("text") : "";
					success = true;
				} else {
					success=false;
					errorMessage=json.toString(1);
				}
			}
		} else {
			success=false;
			errorMessage=json.toString(1);
		}
	}
	
	/**
	 * Removes map entries by the policy's current id and name. A renamed policy must therefore
	 * have had its name key moved by updateUpdatedPolicy first.
	 */
	public void removeDeletedRolicy(RoleBasedRedactionPolicy p) {
		policies.remove(p);
		policiesById.remove(p.getId());
		policiesByName.remove(p.getName());
	}
	
	public void addAddedPolicy(RoleBasedRedactionPolicy p) {
		policies.add(p);
		policiesById.put(p.getId(), p);
		policiesByName.put(p.getName(), p);		
	}

	/**
	 * Only the name map changes, since the list and id map already hold the same object. For
	 * example, renaming A to B removes key A and adds key B.
	 */
	public void updateUpdatedPolicy(String oldName, RoleBasedRedactionPolicy p) {
		policiesByName.remove(oldName);
		policiesByName.put(p.getName(), p);				
	}

	/**
	 * Returns the live list, so changes made through it bypass both maps.
	 */
	public List<RoleBasedRedactionPolicy> getPolicies() {
		return policies;
	}
	
	public RoleBasedRedactionPolicy getPolicyById(String id) {
		return policiesById.get(id);
	}

	public RoleBasedRedactionPolicy getPolicyByName(String name) {
		return policiesByName.get(name);
	}
	
	@Override
	public String toString() {
		if(!success)
			return new StringBuilder().append("Error: ").append(getErrorMessage()).toString();
		else {
			StringBuilder sb = new StringBuilder("Policies:\n");
			for(RoleBasedRedactionPolicy policy : policies) {
				sb.append("  ").append(policy).append("\n");
			}
			return sb.toString();
		}
	}
	
}
