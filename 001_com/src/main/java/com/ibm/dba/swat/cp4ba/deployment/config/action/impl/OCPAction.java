/*
 * Builds the OCP action from one JSON configuration node and can write it back as JSON. The
 * parsing constructor reads the enabled flag, the skip-on-failure flag, the description, the name
 * and the base path. It then walks the "subActions" array and sends each entry to the factory
 * chosen by that entry's single key. Each factory's result is appended to the inherited subActions
 * list. Counts gathered while parsing are merged into the caller's stats in a finally block, so
 * they are reported even when parsing fails. hasKey, getValue and getValueBool expose the name and
 * the skip flag by key.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ApplyRPATLSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ApplyYAMLAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.CopyFilesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageCloudPakUsers;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageClusterRoleBindingAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageConfigMapsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageDeploymentsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageMailUsersAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageNamespaceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManagePVCsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageRoutesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageSecretsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ManageServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ModifyStarterLDAP;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp.ReloadOCPConfigurationAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCPAction extends AbstractActionBase {
	public static final String CLASSNAME = OCPAction.class.getName();
	public static final ACTIONS ACTION=ACTIONS.OCP;
	/**
	 * Used when the configuration has no "relativeBasePath"; unlike a configured path, this
	 * default is not passed through resolve.
	 */
	public static final String DEFAULTBASEPATH = "0_OCP";

	/**
	 * Stays null when the configuration has no "name"; hasKey then reports the "name" key as
	 * absent.
	 */
	private String name;
	

	/**
	 * Constructor 
	 *  
	 * @param debug
	 * @param indent
	 * @param parent
	 * @param localConfig
	 * @param stats
	 * @param jsonObjectPsConfig
	 */
	public OCPAction (ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject jsonObjectPsConfig   ){
		// Because super must come first, the base-path fallback is chosen inline here, before any
		// of the logging or parsing below runs.
		super (getCommonData(debug,parent,localConfig,jsonObjectPsConfig)
				,jsonObjectPsConfig.has("relativeBasePath")?resolve(debug, localConfig, jsonObjectPsConfig.getString("relativeBasePath")):DEFAULTBASEPATH);
		// Collects the counts from every sub-action factory; it stays separate from the caller's
		// stats until the finally block merges it.
		AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if (debug.isFineLoggable(CLASSNAME))debug.log(LogLevel.FINE,CLASSNAME,"OCPAction-Constructor", "Starting to load configuration for 'OCPAction'");
		if (localConfig.isOnlyValidation())SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'OCPAction'");
		try {
			// Load common properties from the configuration
			isEnabled = isEnabled(debug, localConfig, jsonObjectPsConfig);
			isSkipSubactionsOnFailure = isFailAndSkipRemaining(debug, parent, jsonObjectPsConfig);
			description = jsonObjectPsConfig.has("description")?resolve(debug, localConfig, jsonObjectPsConfig.getString("description")):null;
			name = jsonObjectPsConfig.has("name")?resolve(debug, localConfig, jsonObjectPsConfig.getString("name")):null;
			JSONArray jsonArraySubActions = jsonObjectPsConfig.has("subActions")?jsonObjectPsConfig.getJSONArray("subActions"):null;
			// Returning here still runs the finally block, so an action without "subActions" still
			// logs its finish line and merges its (empty) counts.
			if (jsonArraySubActions==null) return;
			for (int i = 0; i < jsonArraySubActions.length(); i++) {
				JSONObject jsonObjectSubAction = jsonArraySubActions.getJSONObject(i);
				// Each entry must be an object with one key that names the type, and only the
				// first key returned is used. An empty entry makes next() throw
				// NoSuchElementException, which the JSONException handler below does not catch.
				String subActionType = jsonObjectSubAction.keys().next();
				ISubAction subAction = null;
				// Types are matched case-sensitively. Each factory gets the object nested under
				// the type key, an indent one deeper, and this action as its parent.
				if ("DOWNLOADRESOURCES".equals(subActionType)) {
					subAction = DownloadResourcesAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("APPLYRPATLS".equals(subActionType)) {
					subAction = ApplyRPATLSAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MODIFYSTARTERLDAP".equals(subActionType)) {
					subAction = ModifyStarterLDAP.createFromJSON(debug, indent + 1, localConfig, this, localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("PLATFORM_USERMGT".equals(subActionType)) {
					subAction = ManageCloudPakUsers.createFromJSON(debug, indent + 1, localConfig, this, localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGEOCPNAMESPACE".equals(subActionType)) {
					subAction = ManageNamespaceAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGEOCPCLUSTERROLEBINDING".equals(subActionType)) {
					subAction = ManageClusterRoleBindingAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGESECRETS".equals(subActionType)) {
					subAction = ManageSecretsAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGECONFIGMAPS".equals(subActionType)) {
					subAction = ManageConfigMapsAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGEPVCS".equals(subActionType)) {
					subAction = ManagePVCsAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGEROUTES".equals(subActionType)) {
					subAction = ManageRoutesAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGESERVICES".equals(subActionType)) {
					subAction = ManageServicesAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGEDEPLOYMENTS".equals(subActionType)) {
					subAction = ManageDeploymentsAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("APPLYYAMLACTION".equals(subActionType)) {
					subAction = ApplyYAMLAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("COPYFILES".equals(subActionType)) {
					subAction = CopyFilesAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("MANAGEMAILUSERS".equals(subActionType)) {
					subAction = ManageMailUsersAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else if ("RELOADOCPCONFIGURATION".equals(subActionType)) {
					subAction = ReloadOCPConfigurationAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
							.getJSONObject(subActionType));
				} else {
					// An unknown type stops the whole load with IllegalArgumentException; the
					// catch below does not take it, but the finally block still merges the counts.
					SysOut.println(getIndent(indent) + "Failure - Unknown OCP sub action of type '" + subActionType + "'"); 
						throw new IllegalArgumentException("Failure - Unknown OCP sub action of type '" + subActionType + "'");
				}
				// A factory that returns null adds nothing, so the list holds only built
				// sub-actions in configuration order.
				if (subAction!=null) {
					// Add subAction
					this.subActions.add(subAction);
				}
			}
		// Catch parsing exceptions
		} catch (JSONException jsonEx) {
			// Log JSON content
			debug.log(LogLevel.SEVERE, CLASSNAME, "OCPAction-Constructor", "Error parsing JSON\n"+"JSON\n"+jsonObjectPsConfig.toString(1)+"\nError: "+jsonEx.getLocalizedMessage()+"\n\nStacktrace:\n" + Util.getStacktrace(jsonEx)); 
			// The whole configuration node is printed with an indent factor of 1 next to the error
			// and stack trace, then rethrown so the caller sees the parse failure.
			SysOut.println("OCPAction-Constructor - Error parsing JSON\n"+"JSON\n"+jsonObjectPsConfig.toString(1)+"\nError: "+jsonEx.getLocalizedMessage()+"\n\nStacktrace:\n" + Util.getStacktrace(jsonEx)); 
			throw jsonEx;
		} finally {
			if (debug.isFineLoggable(CLASSNAME))debug.log(LogLevel.FINE,CLASSNAME,"OCPAction-Constructor", "Finished loading configuration for 'OCPAction' - " + localStats.toString());
			if (localConfig.isOnlyValidation())SysOut.println(getIndent(indent) +"Finished loading configuration for 'OCPAction' - " + localStats.toString());
			// Runs on success, early return and exception alike, so the parent's totals always
			// include what this action counted.
			stats.add(localStats);
		}
	}
	
	
	/**
	 * Builds the action from given values instead of JSON. The other CommonData fields are null,
	 * zero or false, relativeBasePath is used as given without resolve or default, and sub-actions
	 * are added later through addSubAction.
	 */
	public OCPAction(JSONObject jsonObject, boolean isEnabled, boolean isSkipAndFailOnSubActionFailure, String description, String relativeBasePath, String name) {
		super(new CommonData(null, jsonObject, isEnabled, isSkipAndFailOnSubActionFailure, null, description, 0, 0, null, null, false), relativeBasePath);
		this.name = name;
	}


	@Override
	public String getIdentifier() {
		return ACTION.id;
	}


	@Override
	public boolean hasKey(String key) {
		// Keys are compared case-insensitively; "name" counts only when a name was set.
		if ("name".equalsIgnoreCase(key) && name!=null) {
			return true;
		}
		// Always present, because the skip setting is a primitive flag that always has a value.
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		}
		return false;
	}


	@Override
	public String getValue(String key) {
    // Returns the name, possibly null, for "name" and null for every other key, including the skip
    // key, which is read through getValueBool instead.
    if ("name".equalsIgnoreCase(key)) {
      return name;
    }
		return null;
	}


	@Override
	public Boolean getValueBool(String key) {
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return isSkipSubactionsOnFailure;
		}
		// Only the skip key has a boolean value; any other key, including "name", throws even
		// though hasKey may report it.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Appends after any sub-actions parsed by the constructor, and toJSONObject writes them in
	 * this list order.
	 */
	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}


	@Override
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		for (ISubAction subAction: this.subActions) {
			JSONObject tmp = new JSONObject();
			// Wraps each sub-action in a one-key object keyed by its identifier, the same entry
			// shape the parsing constructor expects.
			tmp.put(subAction.getIdentifier(), subAction.toJSON());
			arr.put(tmp);
		}
		// The flag is written as the string "true" or "false", not as a JSON boolean; the
		// description is not written.
		result.put("enabled", String.valueOf(this.isEnabled));
		result.put("relativeBasePath", this.relativeBasePath);
		// With org.json, putting a null value removes the key, so an action without a name
		// produces no "name" entry.
		result.put("name", this.name);
		result.put("subActions", arr);
		
		return result;
	}
}
