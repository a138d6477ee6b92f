/*
 * Configures a BAA deployment action from its JSON block. The constructor resolves the base path
 * and name, then turns each entry of "subActions" into a sub-action through the createFromJSON
 * factory that matches the entry's first key. Parsing statistics are gathered locally and merged
 * into the caller's stats even when parsing throws. A second constructor builds the action
 * directly, with sub-actions appended through addSubAction, and toJSONObject writes the same key
 * layout back out.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.baa.BAADeleteProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AddCollaboratorsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ExtractProjectTWXInfoAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ImportProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.PatchSolutionTWXAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BAAAction extends AbstractActionBase {
	public static final String CLASSNAME = BAAAction.class.getName(); 
	public static final ACTIONS ACTION = ACTIONS.BAA; 
	/**
	 * Base path used when the configuration has no relativeBasePath.
	 */
	public static final String DEFAULTBASEPATH = "7_BAA";
	
	private String name;
	public BAAAction(ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject config) {
		// relativeBasePath, and name below, pass through resolve with the local config before they
		// are stored.
		super(getCommonData(debug, parent, localConfig, config), config.has("relativeBasePath") ? resolve(debug, localConfig, config.getString("relativeBasePath")) : DEFAULTBASEPATH);
		// Sub-actions report into this separate stats object, so the finish message shows only
		// this action's counts. The finally block then adds them to the shared stats.
		AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if(debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "BAAAction-Constructor", "Starting to load configuration for 'BAAAction'");
		}
		if(localConfig.isOnlyValidation()) {SysOut.println("\n"+getIndent(indent)+"Starting to load configuration for 'BAAAction'");}
		try {
			name = config.has("name")? resolve(debug, localConfig, config.getString("name")) : null;
			JSONArray subActions = config.has("subActions") ? config.getJSONArray("subActions") : null;
			if(subActions != null) {
				for(int i=0;i<subActions.length();i++) {
					JSONObject subActionJSON = subActions.getJSONObject(i);
					// Only the first key of each entry selects the sub-action type, and an unknown
					// type throws and stops the constructor.
					String subActionType = subActionJSON.keys().next();
					ISubAction subAction = null;
					if("DOWNLOADRESOURCES".equals(subActionType)) {
						// Every factory receives this action as the parent of the sub-action it
						// creates.
						subAction = DownloadResourcesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if("EXTRACTTWXPROJECTINFO".equals(subActionType)) {
						subAction = ExtractProjectTWXInfoAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if("PATCHSOLUTION".equals(subActionType)) {
						subAction = PatchSolutionTWXAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if("IMPORTPROJECT".equals(subActionType)) {
						subAction = ImportProjectAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if("ADDCOLLABORATORS".equals(subActionType)) {
						subAction = AddCollaboratorsAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if("DELETEPROJECT".equals(subActionType)) {
						subAction = BAADeleteProjectAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else {
						SysOut.println(getIndent(indent)+"Failure - Unknown BAA sub action of type '"+subActionType+"'");
						throw new IllegalArgumentException("Failure - Unknown BAA sub action of type '"+subActionType+"'");
					}
					if(subAction!=null) {this.subActions.add(subAction);}
				}
			}
		} catch (JSONException e) {
			// A JSON error is logged and printed with the whole block indented by 1, then rethrown
			// unchanged. The IllegalArgumentException for an unknown type skips this handler but
			// still runs the finally block.
			debug.log(LogLevel.SEVERE, CLASSNAME, "BAAAction-Constructor", "Error parsing JSON\nJSON\n"+config.toString(1)+"\nError: "+e.getLocalizedMessage()+"\n\nStacktrace:\n"+Util.getStacktrace(e));
			SysOut.println("BAAAction-Constructor - Error parsing JSON\nJSON\n"+config.toString(1)+"\nError: "+e.getLocalizedMessage()+"\n\nStacktrace:\n"+Util.getStacktrace(e));
			throw e;
		} finally {
			if(debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "BAAAction-Constructor", "Finished loading configuration for 'BAAAction' - "+localStats.toString());
			}
			if(localConfig.isOnlyValidation()) {SysOut.println(getIndent(indent)+"Finished loading configuration for 'BAAAction' - "+localStats.toString());}
			stats.add(localStats);
		}
	}

	public BAAAction(JSONObject config, boolean isEnabled, boolean isSkipSubactionsOnFailure, String description,
			String relativeBasePath, String name) {
		// All other CommonData fields are passed as null, zero or false, and the action starts
		// with no sub-actions until addSubAction is called.
		super(new CommonData(null, config, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false), relativeBasePath);
		this.name = name;
	}
	
	public void addSubAction(ISubAction subAction) {this.subActions.add(subAction);}

	@Override public String getIdentifier() {
		return ACTION.id;
	}
	
	@Override public boolean hasKey(String key) {
		// The key is matched case-insensitively; every other key reports false.
		if("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {return true;}
		return false;
	}

	@Override public Boolean getValueBool(String key) {
		if("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {return isSkipSubactionsOnFailure;}
		// Any other key throws an IllegalArgumentException with no message, so callers check
		// hasKey first.
		throw new IllegalArgumentException();
	}
	
	@Override public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		for(ISubAction subAction : this.subActions) {
			// Each sub-action is wrapped in a single-key object, the same shape the first
			// constructor parses.
			JSONObject tmp = new JSONObject(); tmp.put(subAction.getIdentifier(), subAction.toJSON()); arr.put(tmp);
		}
		// enabled is written as the string "true" or "false", not as a JSON boolean.
		result.put("enabled", String.valueOf(isEnabled)); result.put("relativeBasePath", relativeBasePath);
		// A null name leaves the key out, because org.json's put removes a key when given null.
		result.put("name", name); result.put("subActions", arr);
		return result;
	}
}
