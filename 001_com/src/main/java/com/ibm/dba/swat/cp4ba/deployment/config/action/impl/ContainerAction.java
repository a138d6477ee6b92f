/*
 * Groups a list of actions so they run together under one enabled flag and one failIfActionFails
 * setting. The JSON constructor resolves the description, reads failIfActionFails with a default
 * of true and hands the rest to parseActions, merging local validation counts into the caller's
 * stats even on failure. run checks the enabled state once and caches it, then passes every child
 * to executeActions. toJSONObject writes the actions back as single-key objects keyed by each
 * action's identifier, the same shape as the input.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionResult;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContainerAction extends AbstractContainerBase implements IAction {
	public static final String CLASSNAME = ContainerAction.class.getName();

	public static final ACTIONS ACTION = ACTIONS.CONTAINER;

	private boolean failIfActionFails;

	/**
	 * Initialised to an empty list so the object holds a list before the constructor has filled
	 * it.
	 */
	private List<IAction> actions = new ArrayList<IAction>();

	// -------------------------------------------------------------------------------------------
	// ---- constructors
	// -----------------------------------------------------------
	// -------------------------------------------------------------------------------------------

	public ContainerAction(final ILog debug, final int indent, final IAction parent, final ILocalConfig localConfig, final AutomationScriptValidationStats stats,
			final JSONObject config) {
		super(getCommonData(debug, parent, localConfig, config));

		// The description is resolved before the start-of-load message, because that message shows
		// it.
		this.description = config.has("description") ? resolve(debug, localConfig, config.getString("description")) : null;

		final AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if (debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "ContainerAction-Constructor", "----- Starting to load configuration for 'ContainerAction=" + this.description + "'");
		}
		if (localConfig.isOnlyValidation()) {
			SysOut.println("\n" + getIndent(indent) + " ----- Starting to load configuration for 'ContainerAction=" + this.description + "'");
		}
		try {
			// With no "failIfActionFails" entry the container defaults to true.
			this.failIfActionFails = config.has("failIfActionFails") ? config.getBoolean("failIfActionFails") : true;

			this.actions = parseActions(debug, indent, this, localConfig, localStats, config);

		} catch (final JSONException e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "ContainerAction-Constructor",
					"Error parsing JSON\n" + "JSON\n" + ADPAction.maskedConfig(config) + "\n" + "Error: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			SysOut.println("ContainerAction-Constructor - Error parsing JSON\n" + "JSON\n" + ADPAction.maskedConfig(config) + "\n" + "Error: " + e.getLocalizedMessage() + "\n\nStacktrace:\n"
					+ Util.getStacktrace(e));
			throw e;
		} finally {
			if (debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "ContainerAction-Constructor", "----- Finished loading configuration for 'ContainerAction' - " + localStats.toString());
			}
			if (localConfig.isOnlyValidation()) {
				SysOut.println("\n" + getIndent(indent) + "----- Finished loading configuration for 'ContainerAction=" + this.description + "' - " + localStats.toString());
			}
			stats.add(localStats);
		}
	}

	public ContainerAction(final IAction parent, final boolean isEnabled, final boolean isSkipSubactionsOnFailure, final String description, final boolean failIfActionFails,
			final List<IAction> actions) {
		super(new AbstractActionSubActionBase.CommonData(parent, null, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false));
		this.failIfActionFails = failIfActionFails;
		this.actions = actions;
	}

	// -------------------------------------------------------------------------------------------
	// ---- methods and functions
	// -------------------------------------------------------------
	// -------------------------------------------------------------------------------------------

	@Override
	public JSONObject toJSONObject() {
		final JSONObject result = toJSONCommon();

		result.put("failIfActionFails", this.failIfActionFails);
		final JSONArray actions = new JSONArray();
		for (final IAction action : this.actions) {
			final JSONObject tmp = new JSONObject();
			// Each action is wrapped in an object under its identifier, e.g. {"<identifier>":
			// {...}}, so the output has the same per-entry shape the JSON constructor reads back.
			tmp.put(action.getIdentifier(), action.toJSONObject());
			actions.put(tmp);
		}

		result.put("actions", actions);

		return result;
	}

	@Override
	public String getIdentifier() {
		return ACTION.id;
	}

	@Override
	public boolean isContainerAction() {
		return true;
	}

	@Override
	public int getNumSubActions() {
		// Sums what each child reports rather than counting the children, e.g. two children
		// reporting 3 and 2 sub actions give 5.
		int numOfSubActions = 0;
		for (final IAction action : this.actions) {
			numOfSubActions += action.getNumSubActions();
		}

		return numOfSubActions;
	}

	@Override
	public String getRelativeBasePath() {
		// A container has no base path of its own, so any call throws.
		throw new IllegalArgumentException();
	}

	@Override
	public boolean hasKey(final String key) {
		if ("failIfActionFails".equalsIgnoreCase(key)) {
			return true;
		} else if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		} else {
			// Unlike a plain action, an unknown key throws here instead of returning false.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public String getValue(final String key) {
		throw new IllegalArgumentException();
	}

	@Override
	public Integer getValueInt(final String key) {

		throw new IllegalArgumentException();
	}

	@Override
	public Boolean getValueBool(final String key) {
		if ("failIfActionFails".equalsIgnoreCase(key)) {
			return this.failIfActionFails;
		} else if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return this.isSkipSubactionsOnFailure;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public AutomationActionResult run(final ILog debug, final int indent, final ILocalConfig localConfig, final Map<String, String> globalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		final String indentStr = getIndent(indent);

		// This is the number of direct child actions, not the nested total from getNumSubActions.
		final int numSubActions = this.actions.size();

		if (this.isEnabled == null) {
			// The enabled state is worked out once from the config and global context, then cached
			// in the field for later runs.
			this.isEnabled = isEnabled(debug, localConfig, globalContext, this.config);
		}
		if (!this.isEnabled) {
			SysOut.println(indentStr + "Action is disabled - Skipping execution");
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Action is disabled - Skipping execution");
			}
			// A disabled container reports every direct action as skipped, e.g. with 3 children
			// the result is built as (3, 3, 0, 0, SKIP).
			return new AutomationActionResult(numSubActions, numSubActions, 0, 0, AutomationActionStatus.SKIP);
		}

		// Runs the children in list order; failIfActionFails is passed along to control how a
		// failing child affects the container.
		return executeActions(debug, indent, CLASSNAME, true, localConfig, globalContext, this.failIfActionFails, this.actions);
	}
}
