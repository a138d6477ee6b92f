/*
 * Adds or removes ICN administrator users as a configurable sub-action. createFromJSON turns the
 * users array of the JSON config into User entries, each holding an add/delete action and a name.
 * run logs the admin into ICN and fetches the current admin settings once. It applies each entry
 * to that settings object in list order and sends it back with a single update call only when at
 * least one entry changed it. The result is SUCCESS after a write, SKIP when nothing changed, and
 * a failure status on login, read or write errors.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.AdminSettings;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.UpdateAdminSettingsResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAdminSettingsAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME 	= UpdateAdminSettingsAction.class.getName();
	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER	= "UPDATEADMINSETTINGS";
	
	/*
	'users'
	*/
	private static final String USERS = "users";
	
	//'action'
	//'name'
	private static final String ACTION 	= "action";
	private static final String NAME 	= "name";
	
	/**
	 * Used only by validateConfig in validation mode; the per-user keys action and name are not
	 * part of it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(USERS);
	
	/**
	 * One element of the users array: the operation to apply and the user name it applies to.
	 */
	public static class User {
		public ACTION_ADD_DELETE action;
		public String name;
		
		public User(final ACTION_ADD_DELETE action, String name) {
			this.action = action;
			this.name = name;
		}
		
		public User(final JSONObject json) {
			// A missing action stays null, and run ignores any entry whose action is neither ADD
			// nor DELETE; a missing name stays null.
			this.action = json.has(ACTION) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			this.name = json.has(NAME) ? json.getString(NAME) : null;
		}
		
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put(ACTION, this.action.label);
			result.put(NAME, this.name);
			
			return result;
		}
	}
	
	private List<User> users;


	/**
	 * Builds the sub-action from its JSON config; the users key is required only when the
	 * sub-action is enabled outside validation mode, and a null isEnabled counts as disabled.
	 */
	public static UpdateAdminSettingsAction createFromJSON(final ILog debug, int indent, final ILocalConfig localConfig, final IAction parent, final AutomationScriptValidationStats stats, final JSONObject config) {
		final CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, UpdateAdminSettingsAction.class.getSimpleName()
					, localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null
					, EXPECTEDCONFIGPARAMS, null, null);
		} else {					
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled) {
				if (!config.has(USERS)) throw new IllegalArgumentException("Parameter '"+USERS+"' is missing");
			}
		}

		List<User> users = new ArrayList<User>();
		final JSONArray userArr = config.has(USERS) ? config.getJSONArray(USERS) : null;
		final int len = (userArr != null) ? userArr.length() : 0;
		// An absent array gives len 0 and an empty list; run then changes nothing and returns
		// SKIP.
		for (int i=0; i < len; i++)	users.add(new User(userArr.getJSONObject(i)));

		return new UpdateAdminSettingsAction(commonData, users);	
	}
	
	public UpdateAdminSettingsAction(final CommonData commonData, List<User> users) {
		super(commonData, false);
		
		this.users = users;
	}
	
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}
	
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}


	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONArray usersArr = new JSONArray();
		// Users are written back in list order, the same order run applies them.
		for (final User user : this.users) usersArr.put(user.toJSON());
		
		final JSONObject result = toJSONCommon();
		
		result.put(USERS, usersArr);
		
		return result;
	}
	
	@Override
	public AutomationActionStatus run(final ILog debug, int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig, final Map<String, String> globalContext, final Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
			
		// test if sub action has been disabled from running
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		// Returning here, before the try block, means a disabled sub-action prints neither the
		// start nor the completion message.
		if (disabledCheckResult != null) return disabledCheckResult;

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
	
		final String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		
		try {
			final ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);					
			if (icnLogin.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

			// retrieve current admin settings
			final AdminSettings settings = ICNManagerUtil.getAdminSettings(icnLogin);
			if (!settings.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage admin access to ICN - Admin settings could not be retrieved");
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

			// apply add/delete users to the admin settings
			boolean modified = false;
			for (final User user : this.users) {
				if (user.action == ACTION_ADD_DELETE.ADD) {
					// A user who is already an admin is skipped without setting modified.
					if (settings.hasAdmin(user.name)) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping adding user '"+user.name+"' to ICN admin access - User has already access");
						continue;
					}
					
					// Only a true return from addAdmin sets modified; on false nothing is logged
					// and the flag stays as it was.
					if (settings.addAdmin(user.name)) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Added user '"+user.name+"' to ICN admin access");
						modified = true;
					}
				} else if (user.action == ACTION_ADD_DELETE.DELETE) {
					// Deleting a user who is not an admin is skipped the same way, leaving
					// modified untouched.
					if (!settings.hasAdmin(user.name)) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removing user '"+user.name+"' from ICN admin access - User has no access");
						continue;
					}
					
					// As with adding, only a true return from removeAdmin counts as a change.
					if (settings.removeAdmin(user.name)) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Removed ICN admin access for user '"+user.name+"'");
						modified = true;
					}
				} //else other than add or delete - ignore
			}
			
			// Example: entries ADD a (a already admin) and DELETE b (b not admin) leave modified
			// false, so no update call is made and the result is SKIP.
			if (modified) {
				// send updated admin settings to ICN
				final UpdateAdminSettingsResult updateResult = ICNManagerUtil.updateAdminSettings(icnLogin, settings);
				if (updateResult.isSucess()) {
					printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully updated ICN admin settings");
					
					return AutomationActionStatus.SUCCESS;
				} else {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to update ICN admin settings - Error "+updateResult.getErrorMessage());
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
			} else return AutomationActionStatus.SKIP;	
		} finally {
			// Logs completion with the elapsed time since start on every return from the try
			// block, including failures and exceptions.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start); 
		}		
	}		

}
