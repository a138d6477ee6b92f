/*
 * Builds a BAI action from its JSON configuration by turning each entry of the optional
 * "subActions" array into a sub action and appending it to the inherited sub-action list in the
 * order given. The JSON constructor counts validation results in a local stats object and merges
 * it into the caller's stats once loading ends, even when it fails. A second constructor and
 * addSubAction build the same action in code without parsing. Only the
 * skipRemainingSubactionOnFailure key can be queried, by hasKey and getValueBool.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ApplyGoalsToVisualizationsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.CreateGoalAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.DeleteBAIArtifactAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ExportFinalDashboardLayoutAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ImportDashboardAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ImportDataAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.SetDashboardVisibilityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.TestBAIConnectionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BAIAction extends AbstractActionBase {

	public static final String CLASSNAME = BAIAction.class.getName();
	public static final ACTIONS ACTION = ACTIONS.BAI;

	/**
	 * Base path used when the configuration has no "relativeBasePath" entry.
	 */
	public static final String DEFAULTBASEPATH = "8_BAI";

	// -------------------------------------------------------------------------------------------
	// ---- constructors
	// -----------------------------------------------------------
	// -------------------------------------------------------------------------------------------

	public BAIAction(final ILog debug, final int indent, final IAction parent, final ILocalConfig localConfig, final AutomationScriptValidationStats stats,
			final JSONObject config) {
		// The base class is set up before any sub action is parsed, so that "this" can be passed
		// as the parent to each sub action's createFromJSON.
		super(getCommonData(debug, parent, localConfig, config), config.has("relativeBasePath") ? config.getString("relativeBasePath") : DEFAULTBASEPATH);

		// Gathers only this action's counts; they are added to the caller's stats in the finally
		// block.
		final AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if (debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "BAIAction-Constructor", "Starting to load configuration for 'BAIAction'");
		}
		if (localConfig.isOnlyValidation()) {
			SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'BAIAction'");
		}
		try {
			// A missing "subActions" entry leaves the action with no sub actions rather than
			// failing.
			final JSONArray subActions = config.has("subActions") ? config.getJSONArray("subActions") : null;
			if (subActions != null) {

				for (int i = 0; i < subActions.length(); i++) {
					final JSONObject subActionJSON = subActions.getJSONObject(i);
					// Only the first key that keys() returns is used as the type, so each array
					// element is expected to hold a single key whose value is the sub action's own
					// configuration, e.g. {"IMPORTDATA": {...}}.
					final String subActionType = subActionJSON.keys().next();
					ISubAction subAction = null;
					if ("DOWNLOADRESOURCES".equals(subActionType)) {
						// Sub actions get indent + 1 so that their validation output is nested one
						// level under this action.
						subAction = DownloadResourcesAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("TESTCONNECTION".equals(subActionType)) {
						subAction = TestBAIConnectionAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("IMPORTDATA".equals(subActionType)) {
						subAction = ImportDataAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("IMPORTDASHBOARD".equals(subActionType)) {
						subAction = ImportDashboardAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("CREATEGOAL".equals(subActionType)) {
						subAction = CreateGoalAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("SETDASHBOARDVISIBILITY".equals(subActionType)) {
						subAction = SetDashboardVisibilityAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("EXPORTFINALDASHBOARDLAYOUT".equals(subActionType)) {
						subAction = ExportFinalDashboardLayoutAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("APPLYGOALSTOVISUALIZATIONS".equals(subActionType)) {
						subAction = ApplyGoalsToVisualizationsAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("DELETEARTIFACT".equals(subActionType)) {
						subAction = DeleteBAIArtifactAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else {
						SysOut.println(getIndent(indent) + "Failure - Unknown BAI sub action of type '" + subActionType + "'");
						// An unknown type stops loading the whole action; it is printed first so
						// it also shows in validation output.
						throw new IllegalArgumentException("Failure - Unknown BAI sub action of type '" + subActionType + "'");
					}
					// A factory may return null, and such an entry is dropped instead of being
					// added to the list.
					if (subAction != null) {
						this.subActions.add(subAction);
					}
				}
			}
		} catch (final JSONException e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "BAIAction-Constructor",
					"Error parsing JSON\n" + "JSON\n" + config.toString(1) + "\n" + "Error: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			SysOut.println("BAIAction-Constructor - Error parsing JSON\n" + "JSON\n" + config.toString(1) + "\n" + "Error: " + e.getLocalizedMessage() + "\n\nStacktrace:\n"
					+ Util.getStacktrace(e));
			// The full configuration is logged and printed before the exception is rethrown, so
			// the caller still sees the failure.
			throw e;
		} finally {
			if (debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "BAIAction-Constructor", "Finished loading configuration for 'BAIAction' - " + localStats.toString());
			}
			if (localConfig.isOnlyValidation()) {
				SysOut.println(getIndent(indent) + "Finished loading configuration for 'BAIAction' - " + localStats.toString());
			}
			// Runs on success and on failure, so the counts gathered before an error still reach
			// the caller.
			stats.add(localStats);
		}
	}

	public BAIAction(final JSONObject config, final boolean isEnabled, final boolean isSkipSubactionsOnFailure, final String description, final String relativeBasePath) {
		// Used for building the action in code: it has no parent and no config, and starts with no
		// sub actions until addSubAction is called.
		super(new AbstractActionSubActionBase.CommonData(null, config, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false), relativeBasePath);
	}

	// -------------------------------------------------------------------------------------------
	// ---- methods and functions
	// -------------------------------------------------------------
	// -------------------------------------------------------------------------------------------

	public void addSubAction(final ISubAction subAction) {
		this.subActions.add(subAction);
	}

	@Override
	public String getIdentifier() {
		return ACTION.id;
	}

	@Override
	public boolean hasKey(final String key) {

		// The key match ignores case; any other key gives false rather than an exception.
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Boolean getValueBool(final String key) {
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return this.isSkipSubactionsOnFailure;
		} else {
			// Callers are expected to check hasKey first, since every key other than
			// skipRemainingSubactionOnFailure throws here.
			throw new IllegalArgumentException();
		}
	}

}
