/*
 * Carries one platform user together with the outcome of an operation on it: the success, created
 * and updated flags and an error message. Three setUser overloads fill it from different response
 * shapes: a full user record, a message-code response that marks the account deleted, and a create
 * or update response that yields either the user's details or a failure.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {
    private boolean success = true;
    private boolean created = false;
    private boolean updated = false;
    private String errorMessage;

    public String uid;
    public String username;
    public String displayName;
    public String email;
    public String approvalStatus;
    public String currentAccountStatus;
    public Boolean internalUser;
    public Boolean deletable;
    public List<String> userRoles = new ArrayList<>();
    public List<String> permissions = new ArrayList<>();
    
    public User() {
        super();
    }

    public User(JSONObject json) {
        super();
        setUser(json);
    }

    public User(String errorMessage) {
        super();
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public boolean isSucess() {
        return this.success;
    }

    public boolean isFailure() {
        return ! this.success;
    }

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

    public boolean isUpdated() {
        return this.updated;
    }

    public boolean isCreated() {
        return this.created;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    /**
     * Roles and permissions are appended to the existing lists rather than replacing them, so
     * repeated calls accumulate entries. Absent booleans stay null because the fields are Boolean.
     */
    public void setUser(JSONObject json) {
        this.uid = json.has("uid") ? json.getString("uid") : null;
        this.username = json.has("username") ? json.getString("username") : null;
        this.displayName = json.has("displayName") ? json.getString("displayName") : null;
        this.email = json.has("email") ? json.getString("email") : null;
        this.approvalStatus = json.has("approval_status") ? json.getString("approval_status") : null;
        this.currentAccountStatus = json.has("current_account_status") ? json.getString("current_account_status") : null;
        this.internalUser = json.has("internal_user") ? json.getBoolean("internal_user") : null;
        this.deletable = json.has("deletable") ? json.getBoolean("deletable") : null;
        
        JSONArray userRolesJSON = json.has("user_roles") ? json.getJSONArray("user_roles") : null;
        int len = userRolesJSON != null ? userRolesJSON.length() : 0;
		for (int i=0; i<len; i++) {
			this.userRoles.add(userRolesJSON.getString(i));
		}

        JSONArray permissionsJSON = json.has("permissions") ? json.getJSONArray("permissions") : null;
        len = permissionsJSON != null ? permissionsJSON.length() : 0;
		for (int i=0; i<len; i++) {
			this.permissions.add(permissionsJSON.getString(i));
		}
    }
    
	/**
	 * uid falls back to "-1" and the username comes from the caller, not the JSON. Only a
	 * _messageCode_ that is exactly "success", case-sensitive, gives the status "deleted";
	 * anything else gives "-unknown-". The success flag is never changed here.
	 */
	public void setUser(JSONObject json, String userName) {
        this.uid = json.has("uid") ? json.getString("uid") : "-1";
        this.username = userName;
		if (json.has("_messageCode_") && "success".equals(json.getString("_messageCode_"))){
			this.currentAccountStatus ="deleted";
		}
		else {
			this.currentAccountStatus ="-unknown-";
		}
	}
    
	/**
	 * Stores the caller's created and updated flags first, so the response checks below can
	 * override them.
	 */
	public void setUser(JSONObject json, boolean created, boolean updated, String email, List<String> userRoles) {
		this.created= created;
		this.updated= updated;
		
		JSONArray resultArr = json.has("result") ? json.getJSONArray("result") : null;
		// Exactly one result entry is treated as a create outcome. An absent, empty or longer
		// array falls through to the message-code branch.
		if (resultArr != null && resultArr.length() == 1) {
			// a single result entry: check it for a failure flag
			JSONObject result = resultArr.getJSONObject(0);
			// Only the exact string "false" marks failure, and created is cleared with it. updated
			// keeps the caller's value.
			if (result.has("success") &&  "false".equals(result.getString("success"))) {
				this.success = false;
				this.created= false;
				this.errorMessage = result.has("message") ? result.getString("message") : "unknown error";					
			}
			else {
				// On success, uid, username and displayName come from the result, email and roles
				// come from the caller's arguments, and the remaining fields take fixed values.
				this.uid = result.has("uid") ? result.getString("uid") : null;
				this.username = result.has("username") ? result.getString("username") : null;
				this.displayName = result.has("displayName") ? result.getString("displayName") : null;
				this.email = email;			
				this.approvalStatus = "-unknown-";
				this.currentAccountStatus ="enabled";
				this.internalUser = false;
				this.deletable= true;
				this.userRoles = userRoles;
			}
		} 
		else {
			// no single result entry: rely on the message code
			
			if (json.has("_messageCode_")) {
				// Any code other than "success", ignoring case, turns success off. Without a code,
				// success keeps its current value, which is true for a fresh object.
				this.success= "success".equalsIgnoreCase(json.getString("_messageCode_"));
			}
			
			if (! this.success) {
				this.errorMessage= json.has("message") ? json.getString("message") : "unknown error";
				this.updated= false;
			}
			// A null role list leaves the existing roles untouched here, whereas the single-result
			// branch assigns the list even when it is null.
			if (userRoles != null) {
				this.userRoles = userRoles;
			}
		}    
	}

    @Override
    public String toString() {
        return "User: " + this.displayName + " (name '" + this.username + "', id '" + this.uid + "', email '" + this.email + "'), " +
        		"approvalStatus '" + this.approvalStatus + "', currentAccountStatus '" + this.currentAccountStatus + "', internalUser '" + this.internalUser +
        		"', deletable '" + this.deletable + "', userRoles " + this.userRoles + "', permissions " + this.permissions;
    }   
}
