/*
 * Parses a JSON response that lists role-based redaction reasons. The reasons go into an ordered
 * list and into two lookup maps, one keyed by id and one keyed by name. If the response carries an
 * "errors" key, setJSON records an error instead. The has/get methods read the maps. toString
 * prints either the error or one indented line per reason, in list order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleBasedRedactionReasons extends AbstractBaseResult {
	private List<RoleBasedRedactionReason> roleBasedRedactions = new ArrayList<>();
	private Map<String, RoleBasedRedactionReason> reasonById = new HashMap<>();
	private Map<String, RoleBasedRedactionReason> reasonByName = new HashMap<>();
	
	public RoleBasedRedactionReasons() {}
	
	public RoleBasedRedactionReasons(String errorMessage) {
		super();
		
		setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		// Any "errors" key counts as failure, whatever its value. The whole response, indented one
		// space per level, becomes the error message, and no reasons are read.
		if(json.has("errors")){
			//failure -> error;
			success = false;
			errorMessage = json.toString(1);
		}else {			
			//success
			JSONArray roleBasedRedactionsArr = json.has("list")?json.getJSONArray("list"):null;
			int len = (roleBasedRedactionsArr!=null)?roleBasedRedactionsArr.length():0;
			
			for(int i=0;i<len; i++) {
				RoleBasedRedactionReason roleBasedRedaction = new RoleBasedRedactionReason(roleBasedRedactionsArr.getJSONObject(i));
				roleBasedRedactions.add(roleBasedRedaction);
				// Duplicate ids or names overwrite earlier map entries, so lookups return the last
				// reason with that key while the list keeps every one.
				reasonById.put(roleBasedRedaction.getId(), roleBasedRedaction);
				reasonByName.put(roleBasedRedaction.getName(), roleBasedRedaction);
			}
		}
	}
	
	public boolean hasReasonWithName(String name) {
		if(reasonByName.get(name)!=null) {
			return true;
		}
		
		return false;
	}
	
	public boolean hasReasonWithId(String id) {
		if(reasonById.get(id)!=null) {
			return true;
		}

		return false;
	}
	
	public RoleBasedRedactionReason getReasonByName(String name){
		return reasonByName.get(name);
	}
	
	public RoleBasedRedactionReason getReasonById(String id) {
		return reasonById.get(id);
	}
	
	public String toString() {
		if(success==false) {
			return "Error: " + getErrorMessage();
		}
			
		StringBuilder sb = new StringBuilder();
		sb.append("Role-based redaction reasons:\n");
	
		int len = roleBasedRedactions.size();
		for(int i=0;i<len; i++) {
			RoleBasedRedactionReason redaction = roleBasedRedactions.get(i);
			sb.append("  ").append(redaction.toString());
			
			// A newline goes only between entries, so the result has no trailing newline.
			if(i<len-1) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

}
