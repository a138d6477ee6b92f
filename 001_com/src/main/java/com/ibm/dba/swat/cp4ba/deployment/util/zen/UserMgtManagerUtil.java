/*
 * Wraps the user-management REST endpoints reached through rConfig.cpdUrl: LDAP user search, user
 * listing, user creation, role update, user deletion, and group and role listing. Each public
 * static method logs its entry and sends at most one request through the inherited
 * executeREST*Request helpers against AUTHTARGET.COMMONSERVICES. It then turns the reply into a
 * result holder (SearchedUsers, Users, User, Groups or Roles). Only a 200 status with a JSON body
 * counts as success; any other reply, or any exception, is recorded on the holder as an error
 * message instead of being thrown. The finally blocks log the elapsed time on every exit path.
 * getUser adds an exact-name lookup on top of getUsers, and updateUserInCPP expects a User that
 * was already fetched, so that its current roles can be merged.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.zen;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserMgtManagerUtil extends AbstractManagerUtil {

	/**
	 * Fully qualified class name, used as the logging source and to ask the logger whether fine
	 * logging is enabled.
	 */
	public static final String CLASSNAME = UserMgtManagerUtil.class.getName();

	/**
	 * Each path is appended to rConfig.cpdUrl. USERSEARCHBASE already ends in '?', so getUsers
	 * appends its first query parameter directly. The %s placeholders are filled through
	 * String.format with a username or a boolean.
	 */
	private static final String USERSEARCHBASE = "/usermgmt/v1/usermgmt/users?";
	private static final String USERCREATE = "/usermgmt/v1/user/bulk";
	private static final String USERUPDATEDELETE = "/usermgmt/v1/user/%s";
	private static final String GETGROUPS = "/usermgmt/v2/groups?include_members=%s";
	private static final String GETROLES = "/usermgmt/v1/roles?include_platform_users_count=true&include_user_groups_count=true";
	private static final String FINDLDAPUSER = "/usermgmt/v2/ldap/users";

	public UserMgtManagerUtil() {
	}

	/**
	 * Posts a JSON search body that matches userName against all fields, capped at 100 hits. It
	 * expects the reply to be a JSON array rather than an object; any other status or body type
	 * leaves an error on the returned SearchedUsers.
	 */
	public static SearchedUsers findLDAPUser(ILog debug, RetrievalConfig rConfig, String userName) {
		// Read once so that the printFineMsg calls can be told whether fine logging is on.
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "findLDAPUser", "> Entering");

		SearchedUsers result = new SearchedUsers();

		try {
			JSONObject root = new JSONObject();
			root.put("search_field", "all");
			root.put("search_string", userName);
			root.put("limit", 100);
			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);

			HTTPResponseWrapper findResp = executeRESTPostRequest(debug, rConfig, (rConfig.cpdUrl + FINDLDAPUSER), null, AUTHTARGET.COMMONSERVICES,
					"Find LDAP user", httpEntity);

			// A non-200 status, or a 200 whose body is not JSON, both go to the else branch and
			// become an error.
			if (findResp.getResponseCode() == 200 && findResp.isJSON()) {
				JSONArray respObj = findResp.getAsJSONArray();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "findLDAPUser", "Find LDAP user response:\n" + respObj.toString(1));

				result.setUsers(respObj);

			} else {

				printFineMsg(debug, isFineLoggable, CLASSNAME, "findLDAPUser", "Find LDAP user response '" + findResp.getPrettyFormatted() + "'");
				result.setError("Unexpected response while finding LDAP user " + findResp.getPrettyFormatted());
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "findLDAPUser",
					"Error finding LDAP user - " + e + "\n" + Util.getStacktrace(e));

			result.setError("Error finding LDAP user - " + e);
			// Returning here still runs the finally block, so the exit message with the elapsed
			// time is logged on failure too.
			return result;
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "findLDAPUser", (System.currentTimeMillis() - start),
					"< Exiting");
		}

		return result;
	}

	/**
	 * getUsers may return several matches for search_str. Only the user whose username equals
	 * search_str exactly is returned; otherwise a User carrying an error message is returned.
	 * Callers therefore check the User's error state rather than testing for null.
	 */
	public static User getUser(ILog debug, RetrievalConfig rConfig, boolean includeAll, boolean include_groups,
			boolean include_session_info, String search_str, String display_name) {
		Users users = getUsers(debug, rConfig, includeAll, include_groups, include_session_info, search_str,
				display_name);
		if (users.isSucess()) {
			if (users.hasUserByName(search_str)) {
				return users.getUserByName(search_str);
			} else {
				return new User("User with exact name '" + search_str + "' could not be found");
			}
		} else {
			return new User(users.getErrorMessage());
		}
	}

	/**
	 * Builds the query string from the flags, sends one GET, and fills a Users holder from the
	 * JSON object reply. Failures come back as an unsuccessful Users with a message, never as an
	 * exception.
	 */
	public static Users getUsers(ILog debug, RetrievalConfig rConfig, boolean includeAll, boolean include_groups,
			boolean include_session_info, String search_str, String display_name) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "getUsers", "> Entering");

		Users result = new Users();

		try {
			// http://localhost:31920/console/usermgmt/v1/usermgmt/users
			// ?include_groups=true
			// &include_profile_picture=false
			// &includeAll=true
			// &include_users_count=true
			// &search_str=P
			// &display_name=test_user
			// &include_session_info=true

			List<String> params = new ArrayList<String>();
			StringBuilder sb = new StringBuilder(rConfig.cpdUrl);
			sb.append(USERSEARCHBASE);

			// include_groups is sent only when it is true, whereas includeAll is always sent
			// explicitly as true or false.
			if (include_groups)
				params.add("include_groups=true");
			params.add("include_profile_picture=false");
			if (includeAll)
				params.add("includeAll=true");
			else
				params.add("includeAll=false");
			params.add("include_users_count=true");
			if (search_str != null) {
				// The value is encoded as UTF-8 form data, so "a b" becomes "a+b". A null value
				// leaves the parameter out entirely.
				params.add("search_str=" + URLEncoder.encode(search_str, "UTF-8"));
			}
			if (display_name != null) {
				params.add("display_name=" + URLEncoder.encode(display_name, "UTF-8"));
			}
			params.add("include_session_info=true");

			// '&' goes only between parameters, never after the last one. Example:
			// includeAll=false, include_groups=false, search_str "a b" and display_name null give
			// users?include_profile_picture=false&includeAll=false&include_users_count=true&search_str=a+b&include_session_info=true.
			int size = params.size();
			for (int i = 0; i < size; i++) {
				sb.append(params.get(i));
				if (i < size - 1)
					sb.append("&");
			}

			HTTPResponseWrapper usersResp = executeRESTGetRequest(debug, rConfig, sb.toString(), null,
					AUTHTARGET.COMMONSERVICES, "Get Users");

			if (usersResp.getResponseCode() == 200 && usersResp.isJSON()) {
				JSONObject respObj = usersResp.getAsJSONObject();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "getUsers", "Get users response:\n" + respObj.toString(1));

				result.setContent(respObj);

			} else {
				// The guard skips building the pretty-formatted reply string when fine logging is
				// off. The error message on the next statement still builds that string.
				if (isFineLoggable)
					printFineMsg(debug, isFineLoggable, CLASSNAME, "getUsers",
							"Get users response '" + usersResp.getPrettyFormatted() + "'");
				result.setError("Unexpected response while getting users " + usersResp.getPrettyFormatted());
				return result;
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "getUsers",
					"Error retrieving users - " + e + "\n" + Util.getStacktrace(e));

			result.setError("Error retrieving users - " + e);
			return result;
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "getUsers", (System.currentTimeMillis() - start),
					"< Exiting");
		}

		return result;

	}

	/**
	 * Creates one user with the external authenticator through the bulk endpoint. That endpoint
	 * takes a JSON array, so the single user object is wrapped in root. A null userRoles throws in
	 * the loop below and comes back as an error User rather than an exception.
	 */
	public static User addUserToCPP(ILog debug, RetrievalConfig rConfig, String username, String displayName,
			String email, String realm_name, List<String> userRoles) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "addUserToCPP", "> Entering");

		User result = new User();

		try {
			JSONArray root = new JSONArray();

			JSONArray userRolesArr = new JSONArray();

			for (String userRole : userRoles) {
				userRolesArr.put(userRole);
			}

			JSONObject misc = new JSONObject();
			misc.put("realm_name", realm_name);
			misc.put("extAttributes", new JSONObject());

			JSONObject user = new JSONObject();
			user.put("username", username);
			user.put("displayName", displayName);
			user.put("email", email);
			user.put("authenticator", "external");
			// JSONObject.put with a Collection stores it as a JSON array, so the role names go out
			// as an array of strings.
			user.put("user_roles", userRoles);
			user.put("misc", misc);
			root.put(user);

			HttpEntity httpEntity = new StringEntity(root.toString(1), ContentType.APPLICATION_JSON);

			HTTPResponseWrapper usersResp = executeRESTPostRequest(debug, rConfig, (rConfig.cpdUrl + USERCREATE), null,
					AUTHTARGET.COMMONSERVICES, "Create User", httpEntity);

			if (usersResp.getResponseCode() == 200 && usersResp.isJSON()) {
				JSONObject respObj = usersResp.getAsJSONObject();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "addUserToCPP",
						"Create user response:\n" + respObj.toString(1));

				result.setUser(respObj, true, false, email, userRoles);

			} else {

				printFineMsg(debug, isFineLoggable, CLASSNAME, "addUserToCPP",
						"Create user response '" + usersResp.getPrettyFormatted() + "'");
				result.setError("Unexpected response while creating user " + usersResp.getPrettyFormatted());
				return result;
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "addUserToCPP",
					"Error creating user - " + e + "\n" + Util.getStacktrace(e));

			result.setError("Error creating user - " + e);
			return result;
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "addUserToCPP", (System.currentTimeMillis() - start),
					"< Exiting");
		}

		return result;
	}

	/**
	 * Merges roles before sending a PUT. With replaceExistingRoles false, the body carries the
	 * user's current roles plus any new ones. With true, it carries only the requested roles,
	 * without duplicates. Example: current [A,B], requested [B,C], no replace sends [A,B,C].
	 * Requested [A] adds nothing, so no request is made and the user comes back marked not
	 * updated.
	 */
	public static User updateUserInCPP(ILog debug, RetrievalConfig rConfig, User user, List<String> userRoles,
			boolean replaceExistingRoles) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "updateUserInCPP", "> Entering");

		try {

			// This flag is set only when a requested role is missing from resultRoles. With
			// replace true, any non-empty request counts as a change, while an empty one sends
			// nothing.
			boolean rolesUpdated = false;

			List<String> resultRoles = new ArrayList<String>();

			JSONArray userRolesArr = new JSONArray();
			if (!replaceExistingRoles) {
				List<String> currentRoles = user.userRoles;
				for (String userRole : currentRoles) {
					userRolesArr.put(userRole);
					resultRoles.add(userRole);
				}
			}
			for (String userRole : userRoles) {
				// Checking resultRoles keeps both the JSON array and the list free of duplicates,
				// even when userRoles repeats a name.
				if (!resultRoles.contains(userRole)) {
					userRolesArr.put(userRole);
					resultRoles.add(userRole);
					rolesUpdated = true;
				}
			}

			if (!rolesUpdated) {
				user.setUpdated(false);
				return user;
			}

			JSONObject userObj = new JSONObject();
			userObj.put("username", user.username);
			userObj.put("displayName", user.displayName);
			userObj.put("email", user.email);
			userObj.put("user_roles", userRolesArr);

			HttpEntity httpEntity = new StringEntity(userObj.toString(1), ContentType.APPLICATION_JSON);

			// The user's name fills the path placeholder. The body carries the name, display name,
			// email and the merged role array.
			HTTPResponseWrapper usersResp = executeRESTPutRequest(debug, rConfig,
					(rConfig.cpdUrl + String.format(USERUPDATEDELETE, user.username)), null,
					AUTHTARGET.COMMONSERVICES, "Updating User", httpEntity);

			if (usersResp.getResponseCode() == 200 && usersResp.isJSON()) {
				JSONObject respObj = usersResp.getAsJSONObject();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "updateUserInCPP",
						"Update user response:\n" + respObj.toString(1));

				// On success, the User instance that was passed in is updated and returned. On
				// failure, a new error User is returned and the passed instance is not modified by
				// this method.
				user.setUser(respObj, false, true, user.email, resultRoles);

			} else {
				printFineMsg(debug, isFineLoggable, CLASSNAME, "updateUserInCPP",
						"Update user response '" + usersResp.getPrettyFormatted() + "'");
				return new User("Unexpected response while updating user " + usersResp.getPrettyFormatted());
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "updateUserInCPP",
					"Error updating user - " + e + "\n" + Util.getStacktrace(e));

			return new User("Error updating user - " + e);
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "updateUserInCPP", (System.currentTimeMillis() - start),
					"< Exiting");
		}

		return user;
	}

	/**
	 * Sends a DELETE with no body to the per-user path. On a 200 JSON reply, the result is filled
	 * from that reply together with the name that was requested.
	 */
	public static User deleteUserFromCPP(ILog debug, RetrievalConfig rConfig, String userName) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "deleteUserFromCPP", "> Entering");

		User result = new User();

		try {
			HTTPResponseWrapper usersResp = executeRESTDeleteRequest(debug, rConfig,
					(rConfig.cpdUrl + String.format(USERUPDATEDELETE, userName)), null, AUTHTARGET.COMMONSERVICES,
					"Delete User", null);

			if (usersResp.getResponseCode() == 200 && usersResp.isJSON()) {
				JSONObject respObj = usersResp.getAsJSONObject();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "deleteUserFromCPP",
						"Delete user response:\n" + respObj.toString(1));

				result.setUser(respObj, userName);

			} else {
				printFineMsg(debug, isFineLoggable, CLASSNAME, "deleteUserFromCPP",
						"Delete user response '" + usersResp.getPrettyFormatted() + "'");
				result.setError("Unexpected response while deleting user " + usersResp.getPrettyFormatted());
				return result;
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "deleteUserFromCPP",
					"Error deleting user - " + e + "\n" + Util.getStacktrace(e));

			result.setError("Error deleting user - " + e);
			return result;
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "deleteUserFromCPP", (System.currentTimeMillis() - start),
					"< Exiting");
		}

		return result;
	}

	/**
	 * The boolean is written by %s as "true" or "false" into the include_members query parameter.
	 */
	public static Groups getGroups(ILog debug, RetrievalConfig rConfig, boolean include_members) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "getGroups", "> Entering");

		Groups result = new Groups();

		try {
			HTTPResponseWrapper groupsResp = executeRESTGetRequest(debug, rConfig,
					(rConfig.cpdUrl + String.format(GETGROUPS, include_members)), null, AUTHTARGET.COMMONSERVICES,
					"Get Groups");

			if (groupsResp.getResponseCode() == 200 && groupsResp.isJSON()) {
				JSONObject respObj = groupsResp.getAsJSONObject();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "getGroups",
						"Get groups response:\n" + respObj.toString(1));

				result.setContent(respObj);

			} else {
				printFineMsg(debug, isFineLoggable, CLASSNAME, "getGroups",
						"Get groups response '" + groupsResp.getPrettyFormatted() + "'");
				result.setError("Unexpected response while getting groups " + groupsResp.getPrettyFormatted());
				return result;
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "getGroups",
					"Error retrieving groups - " + e + "\n" + Util.getStacktrace(e));

			result.setError("Error retrieving groups - " + e);
			return result;
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "getGroups", (System.currentTimeMillis() - start),
					"< Exiting");
		}

		return result;
	}

	/**
	 * The fixed query also asks the server for platform-user and user-group counts per role.
	 */
	public static Roles getRoles(ILog debug, RetrievalConfig rConfig) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		printFineMsg(debug, isFineLoggable, CLASSNAME, "getRoles", "> Entering");

		Roles result = new Roles();

		try {
			HTTPResponseWrapper rolesResp = executeRESTGetRequest(debug, rConfig, (rConfig.cpdUrl + GETROLES), null,
					AUTHTARGET.COMMONSERVICES, "Get Roles");

			if (rolesResp.getResponseCode() == 200 && rolesResp.isJSON()) {
				JSONObject respObj = rolesResp.getAsJSONObject();
				printFineMsg(debug, isFineLoggable, CLASSNAME, "getRoles",
						"Get roles response:\n" + respObj.toString(1));

				result.setContent(respObj);

			} else {
				printFineMsg(debug, isFineLoggable, CLASSNAME, "getRoles",
						"Get roles response '" + rolesResp.getPrettyFormatted() + "'");
				result.setError("Unexpected response while getting roles " + rolesResp.getPrettyFormatted());
				return result;
			}

		} catch (Exception e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "getRoles",
					"Error retrieving roles - " + e + "\n" + Util.getStacktrace(e));

			result.setError("Error retrieving roles - " + e);
			return result;
		} finally {
			printFineMsg(debug, isFineLoggable, CLASSNAME, "getRoles", (System.currentTimeMillis() - start), "< Exiting");
		}

		return result;
	}

	public static void main(String[] args) {
	}

}
