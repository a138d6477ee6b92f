/*
 * Holds one user-listing reply. Each entry of its user_data array becomes a User, kept in arrival
 * order and indexed by username and by display name. Instances start successful; setError or the
 * message constructor marks failure, and setContent never clears that flag.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Users {

	private boolean success = true;
	private String errorMessage;

	private List<User> users = new ArrayList<User>();

	private Map<String, User> usersByName = new HashMap<String, User>();
	private Map<String, User> usersByDisplayName = new HashMap<String, User>();

	public Users() {
	}

	public Users(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}

	public void setContent(JSONObject json) {
		// A missing user_data key gives a size of 0 and leaves all three collections empty.
		JSONArray usersArr = json.has("user_data") ? json.getJSONArray("user_data") : null;
		int i = 0;
		int size = usersArr != null ? usersArr.length() : 0;
		while (i < size) {
			User user = new User(usersArr.getJSONObject(i));
			users.add(user);

			// When names repeat, the list keeps every entry, but each map holds only the last user
			// added under that key.
			usersByName.put(user.username, user);
			usersByDisplayName.put(user.displayName, user);

			i++;
		}
	}

	public void setError(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}

	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public User getUserByName(String name) {
		return usersByName.get(name);
	}

	public User getUserByDisplayName(String displayName) {
		return usersByDisplayName.get(displayName);
	}

	public boolean hasUserByName(String name) {
		return usersByName.containsKey(name);
	}

	public boolean hasUserByDisplayName(String displayName) {
		return usersByDisplayName.containsKey(displayName);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Users: \n");
		for (User user : users) {
			sb.append(user.toString()).append("\n");
		}

		return sb.toString();
	}

}
