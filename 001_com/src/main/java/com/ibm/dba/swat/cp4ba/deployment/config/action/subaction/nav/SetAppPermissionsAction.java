/*
 * Builds, from a JSON config, a sub-action that brings one application's permissions into line
 * with a requested list, and applies that list when run. createFromJSON either validates the
 * config (validation mode) or, for an enabled action, requires three keys, then resolves the
 * values into a new instance; toJSON writes the same keys back. run logs in to the ICN REST
 * endpoint as the CP4BA admin and looks up, in order, the servers, the solution server, the
 * platform connection named by appEngineAppConfigName and the named app. It then reads the app's
 * current permissions, computes the target set (replace-all or per-entry add/remove) and sends it
 * only if it differs. Each lookup failure returns FAILURE, or FAILUREANDSKIPREMAINING when
 * isSkipSubactionsOnFailure is set.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerPlatformUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Permission;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Permissions;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Server;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Servers;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Application;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Applications;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.SetAppPermissionsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the resolved config values and the parsed permissions; all four fields are set once by the
 * constructor and only read afterwards.
 */
public class SetAppPermissionsAction extends AbstractActionSubActionBase implements ISubAction {
	
	public static final String CLASSNAME = SetAppPermissionsAction.class.getName();
	
	public static final String IDENTIFIER = "SETAPPPERMISSIONS";	
	
	/**
	 * Required keys: passed to validateConfig as the expected list, and checked one by one with
	 * has() outside validation mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("name", "appEngineAppConfigName", "permissions");	 
	
	/**
	 * "action" is the only optional key; it is registered with "update", the same default
	 * createFromJSON falls back to when the key is absent.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	static {
		OPTIONALCONFIGPARAMS.put("action", new Optional(true, "update"));
	}
	
	@SuppressWarnings("rawtypes")
	public static SetAppPermissionsAction createFromJSON(final ILog debug, final int indent, final ILocalConfig localConfig, final IAction parent, AutomationScriptValidationStats stats, final JSONObject config) {
		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// In validation mode missing keys are not thrown: the config goes to validateConfig with
		// the expected and optional lists and the stats, and the logger is passed only when info
		// logging is on for this class.
		if(localConfig.isOnlyValidation()) {		
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "SetAppPermissionsInICNAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// isEnabled returns a Boolean, and null is treated like false, so the required-key
			// checks below run only for an explicitly enabled action.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if(isEnabled != null && isEnabled) {
				if(!config.has("name")) throw new IllegalArgumentException("Parameter 'name' is missing");
				if(!config.has("appEngineAppConfigName")) throw new IllegalArgumentException("Parameter 'appEngineAppConfigName' is missing");
				if(!config.has("permissions")) throw new IllegalArgumentException("Parameter 'permissions' is missing");
			}
		}
		

		
		// In validation mode or when disabled, a missing "name" or "appEngineAppConfigName" stays
		// null.
		String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		String appEngineAppConfigName = config.has("appEngineAppConfigName") ? resolve(debug, localConfig, config.getString("appEngineAppConfigName")) : null;
		String action = config.has("action") ? resolve(debug, localConfig, config.getString("action")) : "update";
		// parseJSON gets the whole config object, not just the "permissions" value, so it reads
		// its own keys from it.
		return new SetAppPermissionsAction(commonData, name, appEngineAppConfigName, action, Permissions.parseJSON(config));
	}	
	
	private String name;	
	private String appEngineAppConfigName;	
	private String action;
	private Permissions permissions;

	public SetAppPermissionsAction(final CommonData commonData, String name,	String appEngineAppConfigName, String action, Permissions permissions) {
		super(commonData, false);
		
		this.name = name;
		this.appEngineAppConfigName = appEngineAppConfigName;
		this.action = action;
		this.permissions = permissions;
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
		JSONObject result = toJSONCommon();
		
		result.put("name", name);
		result.put("appEngineAppConfigName", appEngineAppConfigName);
		result.put("action", action);

		// The permissions object is unwrapped so that the result holds the array itself under
		// "permissions" rather than a nested object.
		JSONObject permissionsObj = permissions.toJSON();		
		result.put("permissions", permissionsObj.getJSONArray("permissions"));
		
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled); 
		
		// The name is appended only when no description is set; for example a base label "X" and
		// name "App1" give "X - App1".
		return superLabel + (description == null ? (" - " + name) : "");
	}
		
	@Override
	public AutomationActionStatus run(ILog debug, final int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		
		long start = System.currentTimeMillis();
		// A non-null result means the disabled case is already decided; returning here, before the
		// try, prints neither the start nor the completion message.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult != null) return disabledCheckResult;
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		try {
			// Every later ICN call reuses this login.
			ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);		
			if(icnLogin.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			Servers servers = ICNManagerUtil.getServers(icnLogin);
			if(servers.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve servers");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// The connection, app and permission calls below all go to this solution server.
			Server server = servers.getSolutionServer();
			if(server == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve solution server");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}			
			
			Connections connections = ICNManagerUtil.getConnections(icnLogin);
			if(!connections.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Could not load repositry configurations - Error: " + connections.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			Connection appConfig = connections.getPlatformConfig(appEngineAppConfigName);
			if(appConfig == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve application configuration '"+appEngineAppConfigName+"' for app '"+name+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// A null result is reported as a retrieval failure, separately from the app simply not
			// being in the list.
			Applications apps = ICNManagerPlatformUtil.getAppConfigurationsServices(icnLogin, server, appConfig, true);
			if(apps == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve deployed applications");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			if(!apps.has(name)) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - App '"+name+"' does not exists");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		
			Application app = apps.getApplication(name);
			
			// In per-entry mode this set is the working copy: it is changed in place and then sent
			// back as the full permission list.
			Permissions currentPermissions = ICNManagerPlatformUtil.getPermissionsForApp(icnLogin, server, appConfig, app);
			
			boolean modifiedPermissions = false;
			
			// In replace-all mode the app ends up with the add permissions only: those it already
			// has are kept, the others looked up. A list that matches the current set ends in SKIP.
			if(permissions.isReplaceAll()) {
				Permissions newPermissions = new Permissions(false);
				
				// Example: current {A, B}, requested {A, C}: A is copied from the current set, C
				// is looked up and added, B is left out, and the flag becomes true.
				for(Permission permission: permissions.getAddPermissions()) {
					if(!currentPermissions.hasPermission(permission.getName())) {
						// The entry returned by the ICN lookup is added, not the configured
						// Permission, so the set that is sent carries the data from the lookup.
						Permissions groups = ICNManagerPlatformUtil.getGroupsForApps(icnLogin, server, appConfig, permission.getName());
						Permission newPermission = groups.getPermissionByName(permission.getName());
						newPermissions.addPermission(newPermission);
						modifiedPermissions = true;						
					} else {
						newPermissions.addPermission(currentPermissions.getPermissionByName(permission.getName()));
					}
				}
				// Any current permission missing from the new set will be removed by the update,
				// so it counts as a change too.
				for(Permission permission: currentPermissions.getPermissions()) {
					if(!newPermissions.hasPermission(permission.getName())) {
						modifiedPermissions = true;
					}
				}
				// Nothing to add or remove means the update call is skipped and the run reports SKIP,
				// not SUCCESS.
				if(!modifiedPermissions) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping setting permissions for app '"+name+"' - Permissions are already correct");
					return AutomationActionStatus.SKIP;					
				} else {
					// Swapping in the new set makes the update call below send it instead of the
					// current one.
					currentPermissions = newPermissions;
				}
			} else {
				// Only the listed entries are touched; other current permissions stay. Example:
				// current {A, B}, entries add C, remove B, remove D: C is looked up and added, B
				// is removed, D is ignored, and {A, C} is sent.
				for(Permission permission: permissions.getPermissions()) {
					if(!currentPermissions.hasPermission(permission.getName())) {
						if(permission.isAdd()) {
							Permissions groups = ICNManagerPlatformUtil.getGroupsForApps(icnLogin, server, appConfig, permission.getName());
							Permission newPermission = groups.getPermissionByName(permission.getName());
							currentPermissions.addPermission(newPermission);
							modifiedPermissions = true;							
						} else if(permission.isRemove()) {
							// permission is not existing and should be removed -> no further action needed
						}
					} else {
						if(permission.isAdd()) {
							// permission is already existing and should be added -> no further action needed
						} else if(permission.isRemove()) {
							// Removal also goes through a lookup, and the looked-up object, not
							// the configured one, is passed to removePermission.
							Permissions groups = ICNManagerPlatformUtil.getGroupsForApps(icnLogin, server, appConfig, permission.getName());
							Permission toBeRemovedPermission = groups.getPermissionByName(permission.getName());
							currentPermissions.removePermission(toBeRemovedPermission);
							modifiedPermissions = true;							
						}
					}
				}
				if(!modifiedPermissions) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping setting permissions for app '"+name+"' - Permissions are already correct");
					return AutomationActionStatus.SKIP;
				}
			}
			
			// The whole set is sent in one call; a result without applied updates is a failure,
			// logged with its code and message.
			SetAppPermissionsResult setPermissions = ICNManagerPlatformUtil.setAppPermissions(icnLogin, server, appConfig, app, currentPermissions);
			if(setPermissions.hasAppliedUpdates()) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully applied permissions to app '"+name+"'");
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure applying permissions to app '"+name+"' - Code '"+setPermissions.getCode()+"', Message: '"+setPermissions.getMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} finally {
			// Runs on every path after the start message, including each early failure or SKIP
			// return, and prints the time elapsed since start.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
		
		return AutomationActionStatus.SUCCESS;
	}
}
