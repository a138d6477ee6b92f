/*
 * Represents one user found by a search, or a failed search that carries an error message. The
 * JSON constructor delegates to setUser, which copies dn, username, displayName, email, firstName,
 * lastName, realmName and formattedName, leaving each absent key null. The no-argument constructor
 * leaves every field null and success true.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import org.json.JSONObject;

public class SearchedUser {
    private boolean success = true;
    private String errorMessage;	
    
    public String dn;
    public String username;
    public String displayName;
    public String email;
    public String firstName;
    public String lastName;
    public String realmName;
    public String formattedName;
    
    public SearchedUser() {
        super();
    }

    public SearchedUser(JSONObject json) {
        super();
        setUser(json);
    }

    /**
     * The error constructor leaves every user field null.
     */
    public SearchedUser(String errorMessage) {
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

    public String getErrorMessage() {
        return this.errorMessage;
    }

	/**
	 * Overwrites all eight fields on each call, so a second call replaces earlier values, with
	 * null for keys the new JSON lacks. It never touches success or errorMessage.
	 */
	public void setUser(JSONObject json) {
        this.dn = json.has("dn") ? json.getString("dn") : null;
        this.username = json.has("username") ? json.getString("username") : null;
        this.displayName = json.has("displayName") ? json.getString("displayName") : null;
        this.email = json.has("email") ? json.getString("email") : null;
        this.firstName = json.has("firstName") ? json.getString("firstName") : null;        
        this.lastName = json.has("lastName") ? json.getString("lastName") : null;        
        this.realmName = json.has("realmName") ? json.getString("realmName") : null;
        this.formattedName = json.has("formattedName") ? json.getString("formattedName") : null;
	}

    @Override
    public String toString() {
        return "SearchedUser: " + this.displayName + " (username '" + this.username + "', dn '" + this.dn + "'), first name '" + this.firstName + "', lastName '" + this.lastName +
        		"', email '" + this.email + "', formatted name '" + this.formattedName + "', realm name '" + this.realmName + "'";
    }   
}
