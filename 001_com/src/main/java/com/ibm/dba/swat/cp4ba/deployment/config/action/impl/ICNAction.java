package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CheckObjectStoreExistsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.DeleteNavArtifactAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.DetermineRepoNameFromObjectStoreAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ImportApplicationOrAutomationServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ImportDesktopAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageDesktopAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageEntryTemplateAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManagePluginsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageRedactionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageViewerMapsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.PatchApplicationAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.PatchDesktopAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.SetAppPermissionsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.TestICNConnectionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.TransferWorkflows;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.UpdateAdminSettingsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.UpdateDefinedEnpointForAutomationServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.UpdateP8RepositorySettingsAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the logic to parse and store the data of an 'ICNAction' of the JSON object and to generate a JSON object from the data of the object
 */
public class ICNAction extends AbstractActionBase {

	/**
	 * Full qualified classname of the current class
	 */
	public static final String CLASSNAME = ICNAction.class.getName();
	
	/**
	 * The 'ACTIONS' enum instance for the current class
	 */
	public static final ACTIONS ACTION = ACTIONS.ICN;
	
	/**
	 * Constant which contains the default base path value in case it is not specified in the JSON
	 */
	public static final String DEFAULTBASEPATH = "7_ICN";
	
	private String name;
	
	/**
	 * Constructor. Created object will contain the data parsed from the passed JSONObject. 
	 * @param debug Used logging instance
	 * @param indent Indentation to use for messages printed to console
	 * @param parent The action object which executed this action
	 * @param localConfig Local configuration
	 * @param validationStats Reference to the statistics for the complete script validation
	 * @param json The JSON object which define base data of the action
	 */
	public ICNAction(ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats validationStats, JSONObject json) {
		// A missing 'relativeBasePath' falls back to DEFAULTBASEPATH; a present value is passed
		// through resolve before use.
		super(getCommonData(debug, parent, localConfig, json), json.has("relativeBasePath") ? resolve(debug, localConfig, json.getString("relativeBasePath")) : DEFAULTBASEPATH);
		// Sub actions record their results into this local counter first; it is merged into the
		// script-wide statistics in the finally block, so partial counts are kept even when
		// parsing throws.
		AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if(debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "ICNAction-Constructor", "Starting to load configuration for 'ICNAction'");
		}
		if(localConfig.isOnlyValidation()) {
			SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'ICNAction'");
		}
		try {
			// Without a 'name' key the name stays null, and toJSONObject then leaves the 'name'
			// key out of its output, since org.json drops null values on put.
			name = json.has("name") ? resolve(debug, localConfig, json.getString("name")) : null;
			// A missing 'subActions' key yields an action with no sub actions rather than an
			// error.
			JSONArray subActions = json.has("subActions") ? json.getJSONArray("subActions") : null;
			if (subActions != null) {
				ISubAction subAction = null;
				// Sub actions are kept in the order they appear in the JSON array, which is the
				// order they are added to this action.
				for(int i=0; i<subActions.length(); i++) {
					JSONObject tmpSubAction = subActions.getJSONObject(i);
					// Each sub action entry is a single-key object whose key names the type; only
					// the first key is read, so any further keys in the same entry are ignored.
					String type = (String)tmpSubAction.keys().next();
					subAction = null;
					if("DOWNLOADRESOURCES".equals(type)) {
						subAction = DownloadResourcesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("TESTCONNECTION".equals(type)) {
						subAction = TestICNConnectionAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("PATCHAPPLICATION".equals(type)) {
						// The boolean passed here and to the import factories selects the
						// application variant; the IMPORTAUTOMATIONSERVICE branch passes false to
						// the same factory.
						subAction = PatchApplicationAction.createFromJSON(debug, indent+1, localConfig, this, localStats, true, tmpSubAction.getJSONObject(type));
					} else if ("IMPORTAPPLICATION".equals(type)) {
						subAction = ImportApplicationOrAutomationServiceAction.createFromJSON(debug, indent+1, localConfig, this, localStats, true, tmpSubAction.getJSONObject(type));
					} else if ("IMPORTAUTOMATIONSERVICE".equals(type)) {
						subAction = ImportApplicationOrAutomationServiceAction.createFromJSON(debug, indent+1, localConfig, this, localStats, false, tmpSubAction.getJSONObject(type));
					} else if ("SETAPPPERMISSIONS".equals(type)) {
						subAction = SetAppPermissionsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("UPDATEAUTOMATIONSERVICEDEFINEDENDPOINT".equals(type)) {
						subAction = UpdateDefinedEnpointForAutomationServiceAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("PATCHDESKTOP".equals(type)) {
						subAction = PatchDesktopAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("IMPORTDESKTOP".equals(type)) {
						subAction = ImportDesktopAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("DELETEARTIFACT".equals(type)) {
						subAction = DeleteNavArtifactAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("UPDATEADMINSETTINGS".equals(type)) {
						subAction = UpdateAdminSettingsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("UPDATEP8REPOSETTINGS".equals(type)) {
						subAction = UpdateP8RepositorySettingsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("MANAGEVIEWERMAPS".equals(type)) {
						subAction = ManageViewerMapsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("MANAGEDESKTOP".equals(type)) {
						subAction = ManageDesktopAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("TRANSFERWORKFLOW".equals(type)) {
						subAction = TransferWorkflows.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("MANAGEREDACTION".equals(type)) {
						subAction = ManageRedactionAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("MANAGEENTRYTEMPLATES".equals(type)) {
						subAction = ManageEntryTemplateAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("DETERMINEREPONAMEFROMOBJECTSTORE".equals(type)) {
						subAction = DetermineRepoNameFromObjectStoreAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("CHECKOBJECTSTOREEXISTS".equals(type)) {
						subAction = CheckObjectStoreExistsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else if ("MANAGEPLUGINS".equals(type)) {
						subAction = ManagePluginsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, tmpSubAction.getJSONObject(type));
					} else {
						SysOut.println(getIndent(indent) + "Failure - Unknown ICN sub action of type '" + type +"'");
						throw new IllegalArgumentException("Failure - Unknown ICN sub action of type '" + type +"'");
					}
					// A factory may return null, in which case nothing is added for that entry and
					// loading goes on with the next one.
					if(subAction != null) {
						this.subActions.add(subAction);
					}
				}
			}
		} catch (JSONException e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "ICMAction-Constructor", "Error parsing JSON\nJSON\n" + json.toString(1) + "\nError: "+e.getLocalizedMessage()+"\n\nStacktrace:\n" + com.ibm.dba.swat.cp4ba.util.Util.getStacktrace(e));
			SysOut.println("ICMAction-Constructor - Error parsing JSON\nJSON\n" + json.toString(1) + "\nError: "+e.getLocalizedMessage()+"\n\nStacktrace:\n" + com.ibm.dba.swat.cp4ba.util.Util.getStacktrace(e));
			throw e;
		} finally {
			if(debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "ICNAction-Constructor", "Finished loading configuration for 'ICNAction' - " + localStats.toString());
			}
			if(localConfig.isOnlyValidation()) {
				SysOut.println(getIndent(indent) + "Finished loading configuration for 'ICNAction' - " + localStats.toString());
			}
			// Runs on success and on failure alike, so the statistics of a half-loaded action
			// still reach the overall validation result.
			validationStats.add(localStats);
		}
	}
	
	/**
	 * Constructor. To be used from automated tools to create object only
	 * @param json The JSON object with the sub actions to the action
	 * @param enabled Flag, if the action is enabled or not
	 * @param skipSubactionsOnFailure Flag, if the sub actions should stop processing in case of any failure
	 * @param description The description of the action
	 * @param relativeBasePath The base relative path to use for all the action and the sub actions
	 * @param name The name of the action
	 */
	public ICNAction(JSONObject json, boolean enabled, boolean skipSubactionsOnFailure, String description, String relativeBasePath, String name) {
		// No logger, local config or parent is set, so this object is only meant to be built up
		// and turned back into JSON, not loaded from a script.
		super(new AbstractActionSubActionBase.CommonData(null, json, enabled, skipSubactionsOnFailure, null, description, 0, 0, null, null, false), relativeBasePath);
		this.name = name;
	}

	/**
	 * Rebuilds the script form: each sub action becomes a single-key object keyed by its
	 * identifier, in list order, matching what the first constructor parses. 'enabled' is written
	 * as a string, not a JSON boolean.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = new JSONObject();
		JSONArray subActions = new JSONArray();
		for (ISubAction subAction : this.subActions) {
			JSONObject tmp = new JSONObject();
			tmp.put(subAction.getIdentifier(), subAction.toJSON());
			subActions.put(tmp);
		}
		ret.put("enabled", String.valueOf(isEnabled));
		ret.put("relativeBasePath", relativeBasePath);
		ret.put("name", name);
		ret.put("subActions", subActions);
		return ret;
	}
	
	/**
	 * Adds a sub action to the action
	 * @param subAction The sub action to add
	 */
	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}

	@Override
	public String getIdentifier() {
		return ACTION.id;
	}

	/**
	 * The only key this action answers is 'skipRemainingSubactionOnFailure', compared
	 * case-insensitively.
	 */
	@Override
	public boolean hasKey(String key) {
		if("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) return true;
		return false;
	}
	
	/**
	 * Any key for which hasKey returns false throws IllegalArgumentException, so callers should
	 * check hasKey first.
	 */
	@Override
	public Boolean getValueBool(String key) {
		if("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) return isSkipSubactionsOnFailure;
		throw new IllegalArgumentException();
	}
	
}
