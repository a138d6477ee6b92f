/*
 * Collects the users returned by a search, or records a failure message instead. The JSON array is
 * parsed into SearchedUser objects, and each one is kept in a public list in array order and in a
 * public map keyed by username for hasUser and getUser.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchedUsers {
    private boolean success = true;
    private String errorMessage;	
    
    public List<SearchedUser> users = new ArrayList<>();
    public Map<String, SearchedUser> usersByName = new HashMap<>();
    
    public SearchedUsers() {
        super();
    }

    public SearchedUsers(JSONArray json) {
        super();
        setUsers(json);
    }

    public SearchedUsers(String errorMessage) {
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

	public void setUsers(JSONArray json) {
		// A null array is accepted and adds nothing. setUsers appends, so calling it twice
		// accumulates users in both collections.
		int len= json != null ? json.length() : 0;
		for (int i=0; i<len; i++) {
			SearchedUser searchedUser = new SearchedUser(json.getJSONObject(i));
			this.users.add(searchedUser);
			// A repeated username keeps only the last user in the map, though both stay in the
			// list. A user without a username sits under the null key.
			this.usersByName.put(searchedUser.username,searchedUser);
		}
	}
	
	public boolean hasUser(String name) {
		return this.usersByName.containsKey(name);
	}
	
	public SearchedUser getUser(String name) {
		return this.usersByName.get(name);
	}

    @Override
    public String toString() {
        return "SearchedUsers: " + this.users;
    }    
}
