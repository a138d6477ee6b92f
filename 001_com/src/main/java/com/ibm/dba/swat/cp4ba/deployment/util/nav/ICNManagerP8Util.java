package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import static com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil.executeICNGet;
import static com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil.executeICNPost;
import static com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil.getConfigurationParams;
import static com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil.getErrorText;
import static com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil.getJSONPostEntity;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractStatefulCPLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplate;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplatePropertiesStub;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplates;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.DeleteItemsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.Item;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ConnectionConfigurationDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClass;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClassDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClasses;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8LoginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permissions;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8UpdateRepositoryDetailsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.DeleteRoleBasedRedactionPolicyResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.DeleteRoleBasedRedactionRoleResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.P8ManageRedactionReasonResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.P8UpdateRedactionPermissionsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionPolicies;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionPolicy;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionReason;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionReasons;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionRole;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionRoles;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8DirectoriesResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.workflow.TransferedWorkflowResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.workflow.TransferedWorkflows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers around the P8 repository calls of the navigator: repository logon and settings,
 * directories and user and group searches, role-based redaction, entry templates, items and
 * workflow transfer. Calls that take a Connection address that repository through the desktop of
 * the login; calls that take a Desktop address the default repository of that desktop, which
 * needs the desktop details (ICNManagerUtil.getDesktopDetails). Each call returns a result object
 * that holds either the reply JSON or an error text, and none of them throws.
 */
public class ICNManagerP8Util extends AbstractStatefulCPLogin {

	/**
	 * Passed as the first argument of every request helper call below.
	 */
	public static final String CLASSNAME = ICNManagerP8Util.class.getName();

	/**
	 * The P8 services of the navigator; the service name is appended, the parameters go into the
	 * query string of a GET or the form body of a POST.
	 */
	private static String ICNP8REST           = "/navigator/jaxrs/p8/"; //$NON-NLS-1$
	/**
	 * One admin endpoint serves both the repository settings and the redaction reasons.
	 * getConfigurationParams supplies the action and the configuration type, such as get, update,
	 * list, add or delete on RepositoryConfig or RedactionReasonConfig.
	 */
	private static String ICNADMINREST_CONFIGURATION = "/navigator/jaxrs/admin/configuration"; //$NON-NLS-1$

	/**
	 * The upper limit of matches asked for in a user or group search.
	 */
	private static String MAXSEARCHRESULTS    = "201"; //$NON-NLS-1$

	/**
	 * One row of a folder or document listing of the navigator, such as {"name": "Templates",
	 * "id": "Folder,{...},{...}", "template": "Folder"}.
	 */
	public static class Row {
		/**
		 * The JSON object is kept as given, not copied, so later changes to it show through
		 * getString.
		 */
		private JSONObject row;

		public Row(JSONObject json) {
			this.row = json;
		}

		/**
		 * An absent key and JSON null both give null.
		 */
		public String getString(String key) {
			// A value that is not a string comes back as its text. A number 12 gives "12", and a
			// nested object gives its JSON text.
			return this.row.has(key) && !this.row.isNull(key) ? this.row.get(key).toString() : null;
		}
	}

	// ===================================================== Repository =============================

	/**
	 * Logs the session of the login on to the P8 repository of the connection; the P8 calls on that
	 * repository need it first.
	 */
	public static P8LoginResult logonToP8Repository(final ICNLogin icnLogin, final Connection connection) {
		P8LoginResult result = new P8LoginResult();
		try {
			JSONObject json = executeICNPost(CLASSNAME, icnLogin, "logonToP8Repository", "Logon to P8 Repository", ICNP8REST + "logon", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					getFormEntity(getRepositoryParams(icnLogin, connection)));
			// A reply with an errors key counts as a failure even though the call returned
			// normally. toString(1) puts the whole reply into the error text, indented by one
			// space per level.
			if (json.has("errors")) { //$NON-NLS-1$
				result.setError("Unable to logon to repository '" + connection.getName() + "' - " + json.toString(1)); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result.setLogonResult(json);
			}
		} catch (Exception e) {
			result.setError(getErrorText("logon to repository '" + connection.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Reads the settings of the connection's repository with the get action, keyed by the
	 * connection id. The result is what updateP8ConnectionConfigurationDetails and
	 * updateRedactionPermissions later send back.
	 */
	public static P8ConnectionConfigurationDetails getP8ConnectionConfigurationDetails(final ICNLogin icnLogin, final Connection connection) {
		P8ConnectionConfigurationDetails result = new P8ConnectionConfigurationDetails();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getP8ConnectionConfigurationDetails", "Get P8 Connection Configuration", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "get", "RepositoryConfig", connection.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get configuration of repository '" + connection.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Saves the general settings of the repository. The modified flag is cleared once the server
	 * accepted them.
	 */
	public static P8UpdateRepositoryDetailsResult updateP8ConnectionConfigurationDetails(final ICNLogin icnLogin, final P8ConnectionConfigurationDetails conDetails) {
		P8UpdateRepositoryDetailsResult result = new P8UpdateRepositoryDetailsResult();
		try {
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "updateP8ConnectionConfigurationDetails", "Update P8 Connection Configuration", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getJSONPostEntity(getConfigurationParams(icnLogin, "update", "RepositoryConfig", conDetails.getId()), conDetails.getJSONForUpdate()))); //$NON-NLS-1$ //$NON-NLS-2$
			// The flag is reset only when the result reports success. After a rejected or failed
			// save it stays set, so the same settings can be saved again.
			if (result.isSucess()) {
				conDetails.resetHaveGeneralPropertiesModified();
			}
		} catch (Exception e) {
			result.setError(getErrorText("update configuration of repository '" + conDetails.getId() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Saves the redaction role and redaction policy permissions of the repository. The changed flag
	 * is cleared once the server accepted them.
	 */
	public static P8UpdateRedactionPermissionsResult updateRedactionPermissions(final ICNLogin icnLogin, final P8ConnectionConfigurationDetails conDetails) {
		P8UpdateRedactionPermissionsResult result = new P8UpdateRedactionPermissionsResult();
		try {
			// The permissions go as two form fields next to the configuration parameters. The
			// general settings in updateP8ConnectionConfigurationDetails go as a JSON body
			// instead.
			List<NameValuePair> params = getConfigurationParams(icnLogin, "updateRedactionPermissions", "RepositoryConfig", conDetails.getId()); //$NON-NLS-1$ //$NON-NLS-2$
			params.add(new BasicNameValuePair("redactionPermissions", conDetails.getRedactionRolePermissionsStr())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("redactionPolicyPermissions", conDetails.getRedactionPolicyPermissionsStr())); //$NON-NLS-1$
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "updateRedactionPermissions", "Update Redaction Permissions", ICNADMINREST_CONFIGURATION, getFormEntity(params))); //$NON-NLS-1$ //$NON-NLS-2$
			if (result.isSucess()) {
				conDetails.resetHaveRedactionPermissionsChanged();
			}
		} catch (Exception e) {
			result.setError(getErrorText("update redaction permissions of repository '" + conDetails.getId() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	// ===================================================== Users and groups =======================

	public static P8DirectoriesResult getP8Directories(final ICNLogin icnLogin, final Connection connection) {
		P8DirectoriesResult result = new P8DirectoriesResult();
		try {
			JSONObject json = executeICNGet(CLASSNAME, icnLogin, "getP8Directories", "Get P8 Directories", ICNP8REST + "getDirectories", getRepositoryParams(icnLogin, connection)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Success needs the directories key itself. Any reply without it becomes an error
			// carrying the whole reply, not only a reply with errors.
			if (json.has("directories")) { //$NON-NLS-1$
				result.setJSON(json);
			} else {
				result.setError("Unable to get directories of repository '" + connection.getName() + "' - " + json.toString(1)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			result.setError(getErrorText("get directories of repository '" + connection.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Searches users only; the parameters are set in searchP8ForUsersOrGroups.
	 */
	public static P8UserGroupSearchResult searchP8ForUsers(final ICNLogin icnLogin, final Connection connection, final P8DirectoriesResult.Directory directory, final String name) {
		return searchP8ForUsersOrGroups(icnLogin, connection, directory, GRANTEETYPE.USER, name);
	}

	/**
	 * Searches groups only; the parameters are set in searchP8ForUsersOrGroups.
	 */
	public static P8UserGroupSearchResult searchP8ForGroups(final ICNLogin icnLogin, final Connection connection, final P8DirectoriesResult.Directory directory, final String name) {
		return searchP8ForUsersOrGroups(icnLogin, connection, directory, GRANTEETYPE.GROUP, name);
	}

	/**
	 * Searches users or groups in the only directory of the repository, or across all directories
	 * when there are several.
	 */
	public static P8UserGroupSearchResult lookupUsersOrGroups(final ICNLogin icnLogin, final Connection connection, final P8DirectoriesResult directories, final PRINCIPLETYPE type, final String name) {
		// Both branches pass the same directory; the type only picks between the user and the
		// group search.
		return type == PRINCIPLETYPE.USER ? searchP8ForUsers(icnLogin, connection, directories.getFirstIfOnlyDirectory(), name)
				: searchP8ForGroups(icnLogin, connection, directories.getFirstIfOnlyDirectory(), name);
	}

	/**
	 * The name is searched as a part of the names; a null directory searches all directories.
	 */
	private static P8UserGroupSearchResult searchP8ForUsersOrGroups(final ICNLogin icnLogin, final Connection connection, final P8DirectoriesResult.Directory directory, final GRANTEETYPE type, final String name) {
		P8UserGroupSearchResult result = new P8UserGroupSearchResult();
		try {
			List<NameValuePair> params = getRepositoryParams(icnLogin, connection);
			if (directory != null) {
				params.add(new BasicNameValuePair("directory", directory.symbolicName)); //$NON-NLS-1$
			}
			// queryAcrossDomains is true exactly when no directory was given, which matches the
			// directory field being left out above. A search therefore names either one directory
			// or all of them, never both.
			params.add(new BasicNameValuePair("queryAcrossDomains", String.valueOf(directory == null))); //$NON-NLS-1$
			params.add(new BasicNameValuePair("searchString", name)); //$NON-NLS-1$
			params.add(new BasicNameValuePair("searchType", "2")); //$NON-NLS-1$ //$NON-NLS-2$
			params.add(new BasicNameValuePair("sortType", "1")); //$NON-NLS-1$ //$NON-NLS-2$
			params.add(new BasicNameValuePair("maxResult", MAXSEARCHRESULTS)); //$NON-NLS-1$
			String service = type == GRANTEETYPE.USER ? "findUsers" : "findGroups"; //$NON-NLS-1$ //$NON-NLS-2$
			// The result is given the type along with the reply. The service name stands in the
			// place where the other calls pass their method name.
			result.setJSON(type, executeICNPost(CLASSNAME, icnLogin, service, "Search P8 " + type.labelUpper, ICNP8REST + service, getFormEntity(params))); //$NON-NLS-1$
		} catch (Exception e) {
			result.setError(getErrorText("search " + type.label + " '" + name + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	// ===================================================== Role-based redaction ===================

	/**
	 * Redaction reasons belong to the navigator, not to a repository.
	 */
	public static RoleBasedRedactionReasons getRoleBasedRedactionsReasons(final ICNLogin icnLogin) {
		RoleBasedRedactionReasons result = new RoleBasedRedactionReasons();
		try {
			// No id is passed, since the list covers all reasons.
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getRoleBasedRedactionsReasons", "Get Redaction Reasons", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "list", "RedactionReasonConfig", null))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("get redaction reasons", e)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Adds a new reason or updates an existing one; its flags are cleared once the server accepted
	 * it, so the same change is not sent again.
	 */
	public static P8ManageRedactionReasonResult saveRoleBasedRedactionsReason(final ICNLogin icnLogin, final RoleBasedRedactionReason reason) {
		P8ManageRedactionReasonResult result = new P8ManageRedactionReasonResult();
		try {
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "saveRoleBasedRedactionsReason", "Save Redaction Reason", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getJSONPostEntity(getConfigurationParams(icnLogin, reason.isNew() ? "add" : "update", "RedactionReasonConfig", reason.getId()), reason.getJSONForCreateUpdate()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (result.isSucess()) {
				reason.resetFlags();
			}
		} catch (Exception e) {
			result.setError(getErrorText("save redaction reason '" + reason.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Deletes the reason by its id; its name is used only in the error text.
	 */
	public static P8ManageRedactionReasonResult deleteRoleBasedRedactionsReason(final ICNLogin icnLogin, final RoleBasedRedactionReason reason) {
		P8ManageRedactionReasonResult result = new P8ManageRedactionReasonResult();
		try {
			// Unlike roles and policies, a reason is deleted by a GET whose action is delete. The
			// reason is named only by its id.
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "deleteRoleBasedRedactionsReason", "Delete Redaction Reason", ICNADMINREST_CONFIGURATION, //$NON-NLS-1$ //$NON-NLS-2$
					getConfigurationParams(icnLogin, "delete", "RedactionReasonConfig", reason.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			result.setError(getErrorText("delete redaction reason '" + reason.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * The roles are bound to the given configuration details, which editor roles update with their
	 * new editors.
	 */
	public static RoleBasedRedactionRoles getRoleBasedRedactionsRoles(final ICNLogin icnLogin, final Connection connection, final P8ConnectionConfigurationDetails conDetails) {
		RoleBasedRedactionRoles result = new RoleBasedRedactionRoles();
		try {
			result.setJSON(conDetails, executeICNGet(CLASSNAME, icnLogin, "getRoleBasedRedactionsRoles", "Get Redaction Roles", ICNP8REST + "getRedactionRoles", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					getRepositoryParams(icnLogin, connection)));
		} catch (Exception e) {
			result.setError(getErrorText("get redaction roles of repository '" + connection.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Adds a new role or updates an existing one, an editor role together with the redaction
	 * permissions of the repository that its editors need. Its flags are cleared once the server accepted it.
	 */
	public static RoleBasedRedactionRoles saveRoleBasedRedactionsRole(final ICNLogin icnLogin, final Connection connection, final P8ConnectionConfigurationDetails conDetails, final RoleBasedRedactionRole role) {
		RoleBasedRedactionRoles result = new RoleBasedRedactionRoles();
		try {
			List<NameValuePair> params = getRepositoryParams(icnLogin, connection);
			params.add(new BasicNameValuePair("role", role.getJSONForCreateUpdate())); //$NON-NLS-1$
			if (role.getType() == RoleBasedRedactionRole.TYPE.EDITOR) { // a viewer role has no repository permissions to go with it
				// The permission strings of an editor role come from the role itself, not from
				// conDetails.
				params.add(new BasicNameValuePair("redactionPermissions", role.getRedactionPermissionsStr())); //$NON-NLS-1$
				params.add(new BasicNameValuePair("redactionPolicyPermissions", role.getRedactionPolicyPermissionsStr())); //$NON-NLS-1$
			}
			String service = role.isNew() ? "addRedactionRole" : "updateRedactionRole"; //$NON-NLS-1$ //$NON-NLS-2$
			// The roles read from the reply are bound to conDetails, as in
			// getRoleBasedRedactionsRoles.
			result.setJSON(conDetails, executeICNPost(CLASSNAME, icnLogin, "saveRoleBasedRedactionsRole", "Save Redaction Role", ICNP8REST + service, getFormEntity(params))); //$NON-NLS-1$ //$NON-NLS-2$
			if (result.isSucess()) {
				role.resetFlags();
			}
		} catch (Exception e) {
			result.setError(getErrorText("save redaction role '" + role.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Deletes the role by its id in the connection's repository. Its name is used only in the
	 * error text.
	 */
	public static DeleteRoleBasedRedactionRoleResult deleteRoleBasedRedactionsRole(final ICNLogin icnLogin, final Connection connection, final RoleBasedRedactionRole role) {
		DeleteRoleBasedRedactionRoleResult result = new DeleteRoleBasedRedactionRoleResult();
		try {
			List<NameValuePair> params = getRepositoryParams(icnLogin, connection);
			params.add(new BasicNameValuePair("id", role.getId())); //$NON-NLS-1$
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "deleteRoleBasedRedactionsRole", "Delete Redaction Role", ICNP8REST + "deleteRedactionRole", getFormEntity(params))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("delete redaction role '" + role.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Lists the redaction policies of the connection's repository, on the login's desktop.
	 */
	public static RoleBasedRedactionPolicies getRoleBasedRedactionsPolicies(final ICNLogin icnLogin, final Connection connection) {
		RoleBasedRedactionPolicies result = new RoleBasedRedactionPolicies();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getRoleBasedRedactionsPolicies", "Get Redaction Policies", ICNP8REST + "getRedactionPolicies", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					getRepositoryParams(icnLogin, connection)));
		} catch (Exception e) {
			result.setError(getErrorText("get redaction policies of repository '" + connection.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Adds a new policy or updates an existing one with its roles and reasons, which are sent by
	 * id. Its flags are cleared once the server accepted it.
	 */
	public static RoleBasedRedactionPolicies saveRoleBasedRedactionsPolicy(final ICNLogin icnLogin, final Connection connection, final RoleBasedRedactionPolicy policy) {
		RoleBasedRedactionPolicies result = new RoleBasedRedactionPolicies();
		try {
			List<NameValuePair> params = getRepositoryParams(icnLogin, connection);
			// A new policy is sent without an id. The service below is chosen from the same isNew,
			// so the two stay in step.
			if (!policy.isNew()) {
				params.add(new BasicNameValuePair("id", policy.getId())); //$NON-NLS-1$
			}
			params.add(new BasicNameValuePair("name", policy.getName())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("description", policy.getDescription())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("roles", policy.getJSONForRoles())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("reasons", policy.getJSONForReasons())); //$NON-NLS-1$
			String service = policy.isNew() ? "addRedactionPolicy" : "updateRedactionPolicy"; //$NON-NLS-1$ //$NON-NLS-2$
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "saveRoleBasedRedactionsPolicy", "Save Redaction Policy", ICNP8REST + service, getFormEntity(params))); //$NON-NLS-1$ //$NON-NLS-2$
			if (result.isSucess()) {
				policy.resetFlags();
			}
		} catch (Exception e) {
			result.setError(getErrorText("save redaction policy '" + policy.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Deletes the policy by its id in the connection's repository. Its name is used only in the
	 * error text.
	 */
	public static DeleteRoleBasedRedactionPolicyResult deleteRoleBasedRedactionsPolicy(final ICNLogin icnLogin, final Connection connection, final RoleBasedRedactionPolicy policy) {
		DeleteRoleBasedRedactionPolicyResult result = new DeleteRoleBasedRedactionPolicyResult();
		try {
			List<NameValuePair> params = getRepositoryParams(icnLogin, connection);
			params.add(new BasicNameValuePair("id", policy.getId())); //$NON-NLS-1$
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "deleteRoleBasedRedactionsPolicy", "Delete Redaction Policy", ICNP8REST + "deleteRedactionPolicy", getFormEntity(params))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("delete redaction policy '" + policy.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	// ===================================================== Content classes and items ==============

	public static P8ContentClasses getContentClasses(final ICNLogin icnLogin, final Desktop desktop) {
		P8ContentClasses result = new P8ContentClasses();
		try {
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getContentClasses", "Get Content Classes", ICNP8REST + "getContentClasses", getDesktopRepositoryParams(desktop))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("get content classes", e)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Opens the content class by its template name. A reply with an errors key is a failure that
	 * carries the whole reply.
	 */
	public static P8ContentClassDetails getContentClassDetails(final ICNLogin icnLogin, final Connection connection, final Desktop desktop, final P8ContentClass contentClass) {
		P8ContentClassDetails result = new P8ContentClassDetails();
		try {
			// The repository comes from the connection, but the desktop field is the id of the
			// given desktop. It is not the name of the login's desktop that
			// getRepositoryParams(icnLogin, connection) would send.
			List<NameValuePair> params = getRepositoryParams(connection.getId(), desktop);
			params.add(new BasicNameValuePair("template_name", contentClass.getTemplateName())); //$NON-NLS-1$
			JSONObject json = executeICNGet(CLASSNAME, icnLogin, "getContentClassDetails", "Get Content Class Details", ICNP8REST + "openContentClass", params); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (json.has("errors")) { //$NON-NLS-1$
				result.setError("Unable to get details of content class '" + contentClass.getTemplateName() + "' - " + json.toString(1)); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result.setJSON(json);
			}
		} catch (Exception e) {
			result.setError(getErrorText("get details of content class '" + contentClass.getTemplateName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * The default permissions that a new entry template of the desktop's repository starts with.
	 */
	public static P8Permissions getDefaultInstancePermissions(final ICNLogin icnLogin, final Desktop desktop) {
		try {
			List<NameValuePair> params = getDesktopRepositoryParams(desktop);
			params.add(new BasicNameValuePair("template_name", "EntryTemplate")); //$NON-NLS-1$ //$NON-NLS-2$
			// The permissions are read from the reply under the key defaultInstancePermissions. A
			// failure also returns a P8Permissions, built from the error text, so this never
			// returns null.
			return new P8Permissions(true, executeICNGet(CLASSNAME, icnLogin, "getDefaultInstancePermissions", "Get Default Instance Permissions", //$NON-NLS-1$ //$NON-NLS-2$
					ICNP8REST + "getDefaultInstancePermissions", params), "defaultInstancePermissions"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return new P8Permissions(true, getErrorText("get default instance permissions", e)); //$NON-NLS-1$
		}
	}

	/**
	 * The permissions of the given item.
	 */
	public static P8Permissions getPermissions(final ICNLogin icnLogin, final Desktop desktop, final P8EntryTemplate entryTemplate) {
		P8Permissions result = new P8Permissions(false);
		try {
			// The repository is the default one of the desktop, while openItem, deleteItem and
			// unlock take it from the connection. The entry template must belong to that default
			// repository.
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getPermissions", "Get Permissions", ICNP8REST + "getPermissions", getItemParams(desktop.getDefaultRepository(), desktop, entryTemplate))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("get permissions of '" + entryTemplate.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Opens the entry template as an item in the connection's repository. A reply with an errors
	 * key is a failure that carries the whole reply.
	 */
	public static Item openItem(final ICNLogin icnLogin, final Connection connection, final Desktop desktop, final P8EntryTemplate entryTemplate) {
		Item result = new Item();
		try {
			JSONObject json = executeICNGet(CLASSNAME, icnLogin, "openItem", "Open Item", ICNP8REST + "openItem", getItemParams(connection.getId(), desktop, entryTemplate)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (json.has("errors")) { //$NON-NLS-1$
				result.setError("Unable to open '" + entryTemplate.getName() + "' - " + json.toString(1)); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result.setJSON(json);
			}
		} catch (Exception e) {
			result.setError(getErrorText("open '" + entryTemplate.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Sends the one item of the entry template to the deleteItems service.
	 */
	public static DeleteItemsResult deleteItem(final ICNLogin icnLogin, final Connection connection, final Desktop desktop, final P8EntryTemplate entryTemplate) {
		DeleteItemsResult result = new DeleteItemsResult();
		try {
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "deleteItem", "Delete Item", ICNP8REST + "deleteItems", getFormEntity(getItemParams(connection.getId(), desktop, entryTemplate)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("delete '" + entryTemplate.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Finds the folder with the given path in the default repository of the desktop.
	 */
	public static Folder findFolderByPath(final ICNLogin icnLogin, final Desktop desktop, final String path) {
		try {
			Row row = findRowByPath(icnLogin, desktop, "Folder", path); //$NON-NLS-1$
			// A missing folder gives a Folder holding an error text rather than null, so callers
			// always get an object back.
			return row != null ? new Folder(row) : new Folder("Folder '" + path + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return new Folder(getErrorText("find folder '" + path + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Finds the document with the given path in the default repository of the desktop.
	 */
	public static Document findDocumentByPath(final ICNLogin icnLogin, final Desktop desktop, final String path) {
		try {
			Row row = findRowByPath(icnLogin, desktop, "Document", path); //$NON-NLS-1$
			// As with folders, a missing document gives a Document with an error text, never null.
			return row != null ? new Document(row) : new Document("Document '" + path + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return new Document(getErrorText("find document '" + path + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The first row of the answer, or null when it has none; an answer with errors throws.
	 */
	private static Row findRowByPath(final ICNLogin icnLogin, final Desktop desktop, final String type, final String path) {
		List<NameValuePair> params = getDesktopRepositoryParams(desktop);
		params.add(new BasicNameValuePair("type", type)); //$NON-NLS-1$
		params.add(new BasicNameValuePair("path", path)); //$NON-NLS-1$
		// The log names follow the type. For the type Folder they are findFolderByPath and Find
		// Folder by Path.
		JSONObject json = executeICNGet(CLASSNAME, icnLogin, "find" + type + "ByPath", "Find " + type + " by Path", ICNP8REST + "getItemByPath", params); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		if (json.has("errors")) { //$NON-NLS-1$
			// findFolderByPath and findDocumentByPath catch this and turn it into the error text
			// of their result, so the exception never leaves this class.
			throw new IllegalStateException(json.toString(1));
		}
		JSONArray rows = json.has("rows") ? json.getJSONArray("rows") : null; //$NON-NLS-1$ //$NON-NLS-2$
		// Only the first row is used, so with several matches the others are ignored. A reply with
		// no rows key, or with an empty rows array, gives null.
		return rows != null && rows.length() > 0 ? new Row(rows.getJSONObject(0)) : null;
	}

	// ===================================================== Entry templates ========================

	public static P8EntryTemplates getEntryTemplates(final ICNLogin icnLogin, final Connection connection, final Desktop desktop) {
		P8EntryTemplates result = new P8EntryTemplates();
		try {
			// The repository comes from the connection and the desktop field from the desktop's
			// id, as in getContentClassDetails.
			result.setJSON(executeICNGet(CLASSNAME, icnLogin, "getEntryTemplates", "Get Entry Templates", ICNP8REST + "getEntryTemplates", getRepositoryParams(connection.getId(), desktop))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("get entry templates of repository '" + connection.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Adds the new entry template with its permissions; the reply holds the stored template.
	 */
	public static P8EntryTemplate saveEntryTemplate(final ICNLogin icnLogin, final Connection connection, final Desktop desktop, final P8EntryTemplate entryTemplate) {
		P8EntryTemplate result = new P8EntryTemplate();
		try {
			List<NameValuePair> params = getRepositoryParams(connection.getId(), desktop);
			params.add(new BasicNameValuePair("json_post", entryTemplate.getForSave().toString())); //$NON-NLS-1$
			// The result is a new P8EntryTemplate filled from the reply. It is not the template
			// passed in, which this method does not set.
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "saveEntryTemplate", "Save Entry Template", ICNP8REST + "addEntryTemplate", getFormEntity(params)), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("save entry template '" + entryTemplate.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Unlocks the entry template, which stays checked out after it was added.
	 */
	public static P8EntryTemplate unlock(final ICNLogin icnLogin, final Connection connection, final Desktop desktop, final P8EntryTemplate entryTemplate) {
		P8EntryTemplate result = new P8EntryTemplate();
		try {
			// The item is named by the docid, template_name and vsId of the entry template, in the
			// connection's repository.
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "unlock", "Unlock Item", ICNP8REST + "unlockItems", getFormEntity(getItemParams(connection.getId(), desktop, entryTemplate))), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("unlock '" + entryTemplate.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Writes the changed properties and permissions of the stub back to its entry template; the
	 * flags of the stub are cleared once the server accepted them.
	 */
	public static P8EntryTemplate updateInstanceAttributes(final ICNLogin icnLogin, final Desktop desktop, final P8EntryTemplatePropertiesStub stub) {
		P8EntryTemplate result = new P8EntryTemplate();
		try {
			List<NameValuePair> params = getDesktopRepositoryParams(desktop);
			// The stub names its item by docid, template_name and vsId, in the default repository
			// of the desktop.
			params.add(new BasicNameValuePair("docid", stub.getId())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("template_name", stub.getTemplate())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("vsId", stub.getVsId())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("json_post", stub.getEditPropertiesJSON().toString())); //$NON-NLS-1$
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "updateInstanceAttributes", "Edit Attributes", ICNP8REST + "editAttributes", getFormEntity(params)), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Flags are reset only on success, so a rejected edit keeps them and can be sent
			// again.
			if (result.isSucess()) {
				stub.resetFlags();
			}
		} catch (Exception e) {
			result.setError(getErrorText("edit attributes of '" + stub.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	// ===================================================== Workflows ==============================

	/**
	 * Reads the work class name and the workflows of the workflow definition document.
	 */
	public static TransferedWorkflows getTransferedWorkflows(final ICNLogin icnLogin, final Desktop desktop, final Document document) {
		TransferedWorkflows result = new TransferedWorkflows();
		try {
			List<NameValuePair> params = getDesktopRepositoryParams(desktop);
			// The document is named only by its id, in the default repository of the desktop.
			params.add(new BasicNameValuePair("docid", document.getId())); //$NON-NLS-1$
			JSONObject json = executeICNGet(CLASSNAME, icnLogin, "getTransferedWorkflows", "Get Transfered Workflows", ICNP8REST + "getTransferedWorkflows", params); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (json.has("errors")) { //$NON-NLS-1$
				result.setError("Unable to get workflows of '" + document.getName() + "' - " + json.toString(1)); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result.setJSON(json);
			}
		} catch (Exception e) {
			result.setError(getErrorText("get workflows of '" + document.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Transfers the workflow definition document to the workflow system under the work class name
	 * read by getTransferedWorkflows.
	 */
	public static TransferedWorkflowResult transferWorkflow(final ICNLogin icnLogin, final Desktop desktop, final Document document, final TransferedWorkflows transferedWorkflows) {
		TransferedWorkflowResult result = new TransferedWorkflowResult();
		try {
			List<NameValuePair> params = getDesktopRepositoryParams(desktop);
			// The same docid as in getTransferedWorkflows, so the transfer applies to the document
			// whose work class name was read.
			params.add(new BasicNameValuePair("docid", document.getId())); //$NON-NLS-1$
			params.add(new BasicNameValuePair("workclass_name", transferedWorkflows.getWorkClassName())); //$NON-NLS-1$
			result.setJSON(executeICNPost(CLASSNAME, icnLogin, "transferWorkflow", "Transfer Workflow", ICNP8REST + "transferWorkflow", getFormEntity(params))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			result.setError(getErrorText("transfer workflow of '" + document.getName() + "'", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	// ===================================================== Request helpers ========================

	/**
	 * The repository of the connection on the desktop of the login.
	 */
	private static List<NameValuePair> getRepositoryParams(final ICNLogin icnLogin, final Connection connection) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("repositoryId", connection.getId())); //$NON-NLS-1$
		// The desktop field is the name of the login's desktop, so every call built from these
		// parameters goes through the desktop the login was made with.
		params.add(new BasicNameValuePair("desktop", icnLogin.getDesktopName())); //$NON-NLS-1$
		return params;
	}

	/**
	 * The default repository of the desktop, on that desktop.
	 */
	private static List<NameValuePair> getDesktopRepositoryParams(final Desktop desktop) {
		// Both fields come from the desktop: its default repository and its id. This differs from
		// getRepositoryParams(icnLogin, connection), which sends the name of the login's desktop.
		return getRepositoryParams(desktop.getDefaultRepository(), desktop);
	}

	/**
	 * The given repository on the given desktop.
	 */
	private static List<NameValuePair> getRepositoryParams(final String repositoryId, final Desktop desktop) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("repositoryId", repositoryId)); //$NON-NLS-1$
		params.add(new BasicNameValuePair("desktop", desktop.getId())); //$NON-NLS-1$
		return params;
	}

	/**
	 * The item of the entry template in the given repository on the given desktop.
	 */
	private static List<NameValuePair> getItemParams(final String repositoryId, final Desktop desktop, final P8EntryTemplate entryTemplate) {
		List<NameValuePair> params = getRepositoryParams(repositoryId, desktop);
		params.add(new BasicNameValuePair("docid", entryTemplate.getId())); //$NON-NLS-1$
		params.add(new BasicNameValuePair("template_name", entryTemplate.getTemplate())); //$NON-NLS-1$
		params.add(new BasicNameValuePair("vsId", entryTemplate.getVsId())); //$NON-NLS-1$
		return params;
	}

	/**
	 * The form body of every POST here except those built by getJSONPostEntity.
	 */
	private static UrlEncodedFormEntity getFormEntity(final List<NameValuePair> params) {
		// Parameters are percent-encoded as UTF-8, so a name containing é is sent as %C3%A9.
		return new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
	}
}
