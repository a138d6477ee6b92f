/*
 * Stands for one user or group member, built either from a user/group search result or from a JSON
 * member entry, and prints itself for logs. A key that is missing or holds JSON null becomes a
 * null field.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;

import org.json.JSONObject;

public class UserGroup {
	public GRANTEETYPE type;
	public String name;
	public String displayName;
	public String shortName;
	
	public UserGroup(P8UserGroupSearchResult.P8UserGroup userGroup) {
		this.type = userGroup.type;
		this.name = userGroup.name;
		this.displayName = userGroup.displayName;
		this.shortName = userGroup.shortName;
	}
	
	/**
	 * The type comes from the caller, not from the JSON. display_name is preferred over
	 * displayName, and short_name over participantName, so either naming style fills the same
	 * fields.
	 */
	public UserGroup(GRANTEETYPE type, JSONObject jsonObj) {
		this.type = type;
		this.name = jsonObj.has("name") && !jsonObj.isNull("name") ? jsonObj.getString("name") : null;
		this.displayName = jsonObj.has("display_name") && !jsonObj.isNull("display_name") ? jsonObj.getString("display_name") :
							jsonObj.has("displayName") && !jsonObj.isNull("displayName") ? jsonObj.getString("displayName") : null;
		this.shortName = jsonObj.has("short_name") && !jsonObj.isNull("short_name") ? jsonObj.getString("short_name") : 
						 jsonObj.has("participantName") && !jsonObj.isNull("participantName") ? jsonObj.getString("participantName") : null;
	}
	
	public boolean isUser() {
		if(type == GRANTEETYPE.USER) {
			return true;
		}
		return false;
	}
	
	public boolean isGroup() {
		if(type == GRANTEETYPE.GROUP) {
			return true;
		}
		return false;
	}
	
	/**
	 * The part in parentheses appears only when a name or shortName exists. Example: shortName
	 * null and name "a" give " (name 'a')". Any type other than USER prints as Group.
	 */
	public String toString() {
		String result = (isUser()?"User:":"Group:") + " displayName '" + this.displayName + "'";
		
		if(this.name != null || this.shortName != null) {
			result += " (";
		}
		if(this.shortName != null) {
			result += "shortName '" + this.shortName + "'";
		}
		if(this.name != null && this.shortName != null) {
			result += ", ";
		}		
		if(this.name != null) {
			result += "name '" + this.name + "'";
		}
		if(this.name != null || this.shortName != null) {
			result += ")";
		}
		
		return result;
	}
}
