/*
 * Builds the UMS deployment action from its JSON configuration. The JSON constructor picks the
 * base path and reads the enabled, skip-on-failure and description settings. It then turns each
 * entry of the subActions array into a download or UMS-client-registration sub action, and their
 * validation counts roll up into the caller's totals. A second constructor plus addSubAction
 * assemble the same action in code instead. The only boolean key exposed is
 * skipRemainingSubactionOnFailure, and getValueBool throws for any other key, so callers should
 * ask hasKey first.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ums.RegisterUMSClientAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMSAction extends AbstractActionBase {
	public static final String CLASSNAME = UMSAction.class.getName();
	public static final ACTIONS ACTION = ACTIONS.UMS;
	public static final String DEFAULTBASEPATH = "0_UMS";

	public UMSAction(ILog log, int indent, IAction parent, ILocalConfig localConfig,
			AutomationScriptValidationStats actionStats, JSONObject actionData) {
		// The base path is worked out inside the super call: with "relativeBasePath":"x" it is
		// whatever resolve returns for "x", and without that key it is the literal "0_UMS".
		super(getCommonData(log, parent, localConfig, actionData), (actionData.has("relativeBasePath") ? resolve(log, localConfig, actionData.getString("relativeBasePath")) : "0_UMS"));
		// Sub actions record into this local tally, which is merged into actionStats only in the
		// finally block, so the caller's totals get the counts even when loading stops partway.
		AutomationScriptValidationStats actionLocalStats = new AutomationScriptValidationStats();

		if (log.isFineLoggable(CLASSNAME)) {
			log.log(LogLevel.FINE, CLASSNAME, "UMSAction-Constructor", "Starting to load configuration for 'UMSAction'");
		}
		// In validation-only mode progress also goes to the console, indented by nesting depth.
		if (localConfig.isOnlyValidation()) {
			SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'UMSAction'");
		}

		try {

			// These three settings are read straight from actionData, after the common data has
			// already been handed to the superclass.
			this.isEnabled = AbstractActionSubActionBase.isEnabled(log, localConfig, actionData);
			this.isSkipSubactionsOnFailure = AbstractActionSubActionBase.isFailAndSkipRemaining(log, parent, actionData);
			this.description = actionData.has("description") ? resolve(log, localConfig, actionData.getString("description")) : null;

			JSONArray subActionsJSONArray = actionData.has("subActions") ? actionData.getJSONArray("subActions") : null;
			if (subActionsJSONArray != null) {
				for (int i = 0; i < subActionsJSONArray.length(); i++) {
					JSONObject subActionJSON = subActionsJSONArray.getJSONObject(i);
					// Each array element is read by one key only, the first one its key iterator
					// returns, so an element is expected to hold exactly one key naming the sub
					// action type.
					String subActionName = subActionJSON.keys().next();
					ISubAction subAction = null;
					if ("DOWNLOADRESOURCES".equals(subActionName)) {
						subAction = DownloadResourcesAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("REGISTERUMSCLIENT".equals(subActionName)) {
						subAction = RegisterUMSClientAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else {
						// An unknown name throws IllegalArgumentException, which the JSONException
						// handler below does not catch, though the finally block still merges the
						// counts.
						String text = "Failure - Unknown UMS sub action of type '" + subActionName + "'";
						SysOut.println(getIndent(indent) + text);
						throw new IllegalArgumentException(text);
					}
					// A factory may return null, in which case the entry is dropped.
					if (subAction != null) {
						this.subActions.add(subAction);
					}
				}
			}

		} catch (JSONException e) {
			// The whole action JSON is logged, pretty-printed with an indent of one, before the
			// exception is rethrown to the caller.
			log.log(LogLevel.SEVERE, CLASSNAME, "UMSAction-Constructor", "Error parsing JSON\nJSON\n" + actionData.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			SysOut.println("UMSAction-Constructor" + " - Error parsing JSON\nJSON\n" + actionData.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			throw e;
		} finally {
			if (log.isFineLoggable(CLASSNAME)) {
				log.log(LogLevel.FINE, CLASSNAME, "UMSAction-Constructor", "Finished loading configuration for 'UMSAction' - " + actionLocalStats.toString());
			}
			if (localConfig.isOnlyValidation()) {
				SysOut.println(getIndent(indent) + "Finished loading configuration for 'UMSAction' - " + actionLocalStats.toString());
			}
			actionStats.add(actionLocalStats);
		}
	}

	public UMSAction(JSONObject json, boolean isEnabled, boolean isSkipSubactionsOnFailure, String description, String relativeBasePath) {
		// Builds the action without logging, config or JSON parsing; most common data is null or
		// zero, and sub actions are attached afterwards through addSubAction.
		super(new CommonData(null, json, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false),
				relativeBasePath);
		this.relativeBasePath = relativeBasePath;
	}

	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}

	@Override
	public String getIdentifier() {
		return ACTION.id;
	}

	@Override
	public boolean hasKey(String key) {
		// Matching ignores case, so "SKIPREMAININGSUBACTIONONFAILURE" also returns true.
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Boolean getValueBool(String key) {
		// Any key for which hasKey is false throws IllegalArgumentException with no message.
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return this.isSkipSubactionsOnFailure;
		} else {
			throw new IllegalArgumentException();
		}
	}

}
