/*
 * Builds the OPS action from one JSON configuration node and can write it back as JSON. It follows
 * the same flow as the OCP action: the constructor resolves the common settings, then turns each
 * single-key entry of "subActions" into a sub-action through the matching factory. The counts
 * collected along the way go into local stats, which are merged into the caller's stats in a
 * finally block. Any entry type outside the six known ones ends the load with an exception.
 * toJSONObject writes the enabled flag, base path, name and sub-actions in the shape the
 * constructor reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.AddBinaryAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.CreateModelAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.DeleteModelAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.TestOPSConnection;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops.TestPredictionAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPSAction extends AbstractActionBase {
	public static final String CLASSNAME = OPSAction.class.getName();
	public static final ACTIONS ACTION=ACTIONS.OPS;
	/**
	 * Default base path used only when the configuration has no "relativeBasePath"; it is used as
	 * is, without resolve.
	 */
	public static final String DEFAULTBASEPATH = "1_OPS";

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
	public OPSAction (ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject jsonObjectPsConfig   ){
		// The fallback is decided in the super call, so the base path is set before any logging or
		// parsing here.
		super (getCommonData(debug,parent,localConfig,jsonObjectPsConfig)
				,jsonObjectPsConfig.has("relativeBasePath")?resolve(debug, localConfig, jsonObjectPsConfig.getString("relativeBasePath")):DEFAULTBASEPATH);
		// Kept apart from the caller's stats so that only this action's sub-action counts are
		// added, once, in the finally block.
		AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if (debug.isFineLoggable(CLASSNAME))debug.log(LogLevel.FINE,CLASSNAME,"OPSAction-Constructor", "Starting to load configuration for 'OPSAction'");
		if (localConfig.isOnlyValidation())SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'OPSAction'");
		try {
			// Load common properties from the configuration
			isEnabled = isEnabled(debug, localConfig, jsonObjectPsConfig);
			isSkipSubactionsOnFailure = isFailAndSkipRemaining(debug, parent, jsonObjectPsConfig);
			description = jsonObjectPsConfig.has("description")?resolve(debug, localConfig, jsonObjectPsConfig.getString("description")):null;
			name = jsonObjectPsConfig.has("name")?resolve(debug, localConfig, jsonObjectPsConfig.getString("name")):null;
			JSONArray jsonArraySubActions = jsonObjectPsConfig.has("subActions")?jsonObjectPsConfig.getJSONArray("subActions"):null;
			// An early return still passes through finally, so the counts merge and the finish
			// message prints.
			if (jsonArraySubActions==null)return;
				for (int i = 0; i < jsonArraySubActions.length(); i++) {
					JSONObject jsonObjectSubAction = jsonArraySubActions.getJSONObject(i);
					// Only the first key of each entry is read; an empty entry throws
					// NoSuchElementException, which is not caught as a JSON parse error.
					String subActionType = jsonObjectSubAction.keys().next();
					ISubAction subAction = null;
					
					// The match is case-sensitive; each factory receives the nested object, an
					// indent one deeper and this action as parent.
					if ("DOWNLOADRESOURCES".equals(subActionType)) {
						subAction = DownloadResourcesAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, jsonObjectSubAction
								.getJSONObject(subActionType));
					} else if ("TESTCONNECTION".equals(subActionType)) {
						subAction = TestOPSConnection.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
								.getJSONObject(subActionType));
					} else if ("CREATEMODEL".equals(subActionType)) {
						subAction = CreateModelAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
								.getJSONObject(subActionType));
					} else if ("ADDBINARY".equals(subActionType)) {
						subAction = AddBinaryAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
								.getJSONObject(subActionType));
					} else if ("TESTPREDICTION".equals(subActionType)) {
						subAction = TestPredictionAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
								.getJSONObject(subActionType));
					} else if ("DELETEMODEL".equals(subActionType)) {
						subAction = DeleteModelAction.createFromJSON(debug, indent + 1, localConfig, this,  localStats, jsonObjectSubAction
								.getJSONObject(subActionType));
					} else {
						// An unknown type is printed and then aborts construction; this
						// IllegalArgumentException passes the JSONException handler.
						SysOut.println(getIndent(indent) + "Failure - Unknown OPS sub action of type '" + subActionType + "'"); 
							throw new IllegalArgumentException("Failure - Unknown OPS sub action of type '" + subActionType + "'");
					}
					// A null factory result is skipped, so the list holds only built sub-actions
					// in configuration order.
					if (subAction != null) {
						// Add subAction
						this.subActions.add(subAction);
					}
				}
		}
		// Catch parsing exceptions
		catch (JSONException jsonEx) {
			// Log JSON content
			debug.log(LogLevel.SEVERE, CLASSNAME, "OPSAction-Constructor", "Error parsing JSON\n"+"JSON\n"+jsonObjectPsConfig.toString(1)+"\nError: "+jsonEx.getLocalizedMessage()+"\n\nStacktrace:\n" + Util.getStacktrace(jsonEx)); 
			// The full node is dumped with the error and stack trace before rethrowing, so a
			// malformed entry can be found in the console output.
			SysOut.println("OPSAction-Constructor - Error parsing JSON\n"+"JSON\n"+jsonObjectPsConfig.toString(1)+"\nError: "+jsonEx.getLocalizedMessage()+"\n\nStacktrace:\n" + Util.getStacktrace(jsonEx)); 
			throw jsonEx;
		} finally {
			if (debug.isFineLoggable(CLASSNAME))debug.log(LogLevel.FINE,CLASSNAME,"OPSAction-Constructor", "Finished loading configuration for 'OPSAction' - " + localStats.toString());
			if (localConfig.isOnlyValidation())SysOut.println(getIndent(indent) +"Finished loading configuration for 'OPSAction' - " + localStats.toString());
			// Runs on every exit path, so the caller's totals include this action's counts even
			// after a failure.
			stats.add(localStats);
		}
	}

	
	/**
	 * The value-based constructor leaves the remaining CommonData fields null, zero or false, and
	 * does not default or resolve relativeBasePath.
	 */
	public OPSAction(JSONObject jsonObject, boolean isEnabled, boolean isSkipAndFailOnSubActionFailure, String description, String relativeBasePath, String name) {
		super(new CommonData(null, jsonObject, isEnabled, isSkipAndFailOnSubActionFailure, null, description, 0, 0, null, null, false), relativeBasePath);
		this.name = name;
	}


	@Override
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		for (ISubAction subAction: this.subActions) {
			JSONObject tmp = new JSONObject();
			tmp.put(subAction.getIdentifier(), subAction.toJSON());
			arr.put(tmp);
		}
		// Written as a string, not a JSON boolean; the description is not included.
		result.put("enabled", String.valueOf(this.isEnabled));
		result.put("relativeBasePath", this.relativeBasePath);
		// A null name removes the key under org.json put semantics, so no "name" entry appears.
		result.put("name", this.name);
		result.put("subActions", arr);
		
		return result;
	}


	@Override
	public String getIdentifier() {
		return ACTION.id;
	}


	@Override
	public boolean hasKey(String key) {
		// Case-insensitive; "name" is reported only when it was set.
		if ("name".equalsIgnoreCase(key) && name!=null) {
			return true;
		}
		// Always reported, since the skip setting is a primitive that always has a value.
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		}
		return false;
	}


	@Override
	public String getValue(String key) {
		// Any key other than "name" yields null, including the skip key.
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
		// Any key but the skip key throws, "name" included.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Appends to the same list the constructor fills; toJSONObject writes entries in this order.
	 */
	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}

}
