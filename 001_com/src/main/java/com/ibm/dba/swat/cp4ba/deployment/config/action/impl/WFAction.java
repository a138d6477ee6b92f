/*
 * Builds the workflow deployment action from JSON by mapping each entry of its subActions array to
 * one of twelve sub action types. These types are downloads, TWX project extraction and patching,
 * solution install, case solution deploy, service publishing, collaborators, external automation
 * services, project deletion, groups and project areas. Each sub action is created with this
 * action as parent and one extra indent level, and writes into a local validation tally that is
 * merged into the caller's totals when loading ends, whether it succeeds or fails. A second
 * constructor and addSubAction build the action in code. Callers read the skip-on-failure flag
 * through hasKey and getValueBool.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AddCollaboratorsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.CleanupExternalAutomationServiceArtifactsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.CreateExternalAutomationServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ExtractProjectTWXInfoAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.PatchSolutionTWXAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.WFPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.DeployCaseSolutionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.InstallSolutionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.ManageGroupsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.ManageProjectAreaAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.WFDeleteProjectAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFAction extends AbstractActionBase {
	public static final String CLASSNAME = WFAction.class.getName();
	public static final ACTIONS ACTION = ACTIONS.WF;
	public static final String DEFAULTBASEPATH = "5_WF";

	public WFAction(ILog log, int indent, IAction parent, ILocalConfig localConfig,
			AutomationScriptValidationStats actionStats, JSONObject actionData) {
		// Without a relativeBasePath key the base path is the literal "5_WF"; with one, it is the
		// resolved value of that string.
		super(getCommonData(log, parent, localConfig, actionData), (actionData.has("relativeBasePath") ? resolve(log, localConfig, actionData.getString("relativeBasePath")) : "5_WF"));
		// Kept local so the finally block can add it to actionStats exactly once, even when a sub
		// action fails to load.
		AutomationScriptValidationStats actionLocalStats = new AutomationScriptValidationStats();

		if (log.isFineLoggable(CLASSNAME)) {
			log.log(LogLevel.FINE, CLASSNAME, "WFAction-Constructor", "Starting to load configuration for 'WFAction'");
		}
		// Validation-only runs echo progress to the console, indented to show nesting.
		if (localConfig.isOnlyValidation()) {
			SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'WFAction'");
		}

		try {
			// Unlike the UMS action, enabled, skip and description are not re-read from actionData
			// here; they come only through the common data passed to super. A missing subActions
			// key simply leaves the list empty.
			JSONArray subActionsJSONArray = actionData.has("subActions") ? actionData.getJSONArray("subActions") : null;
			if (subActionsJSONArray != null) {
				for (int i = 0; i < subActionsJSONArray.length(); i++) {
					JSONObject subActionJSON = subActionsJSONArray.getJSONObject(i);
					// Only the first key of each element is used, so an entry like
					// {"DOWNLOADRESOURCES":{...}} selects DownloadResourcesAction and passes it
					// the inner object.
					String subActionName = subActionJSON.keys().next();
					ISubAction subAction = null;
					// Names are compared case-sensitively with equals, so "downloadresources"
					// falls through to the unknown-type branch.
					if ("DOWNLOADRESOURCES".equals(subActionName)) {
						subAction = DownloadResourcesAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("EXTRACTTWXPROJECTINFO".equals(subActionName)) {
						subAction = ExtractProjectTWXInfoAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("PATCHSOLUTION".equals(subActionName)) {
						subAction = PatchSolutionTWXAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("INSTALLSOLUTION".equals(subActionName)) {
						subAction = InstallSolutionAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("DEPLOYCASESOLUTION".equals(subActionName)) {
						subAction = DeployCaseSolutionAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					}
					
					else if ("PUBLISHAUTOMATIONSERVICES".equals(subActionName)) {
						subAction = WFPublishAutomationServicesAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("ADDCOLLABORATORS".equals(subActionName)) {
						subAction = AddCollaboratorsAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("CREATEEXTERNALAUTOMATIONSERVICE".equals(subActionName)) {
						subAction = CreateExternalAutomationServiceAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("CLEANUPEXTERNALAUTOMATIONSERVICEARTIFACTS".equals(subActionName)) {
						subAction = CleanupExternalAutomationServiceArtifactsAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					}
					
					
					else if ("DELETEPROJECT".equals(subActionName)) {
						subAction = WFDeleteProjectAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					}
					
					else if ("MANAGEGROUPS".equals(subActionName)) {
						subAction = ManageGroupsAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} else if ("MANAGEPROJECTAREA".equals(subActionName)) {
						subAction = ManageProjectAreaAction.createFromJSON(log, indent + 1, localConfig, this, actionLocalStats, subActionJSON.getJSONObject(subActionName));
					} 
					
					else {
						// Unrecognised names abort loading with IllegalArgumentException; this
						// bypasses the JSONException handler but not the finally block.
						String text = "Failure - Unknown WF sub action of type '" + subActionName + "'";
						SysOut.println(getIndent(indent) + text);
						throw new IllegalArgumentException(text);
					}
					// A factory returning null leaves no entry, so the list can be shorter than
					// the JSON array.
					if (subAction != null) {
						this.subActions.add(subAction);
					}
				}
			}

		} catch (JSONException e) {
			// Logs the full action JSON, indented by one, with the error and stack trace, prints
			// the same to the console, then rethrows so the caller sees the failure.
			log.log(LogLevel.SEVERE, CLASSNAME, "WFAction-Constructor", "Error parsing JSON\nJSON\n" + actionData.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			SysOut.println("WFAction-Constructor" + " - Error parsing JSON\nJSON\n" + actionData.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			throw e;
		} finally {
			if (log.isFineLoggable(CLASSNAME)) {
				log.log(LogLevel.FINE, CLASSNAME, "WFAction-Constructor", "Finished loading configuration for 'WFAction' - " + actionLocalStats.toString());
			}
			if (localConfig.isOnlyValidation()) {
				SysOut.println(getIndent(indent) + "Finished loading configuration for 'WFAction' - " + actionLocalStats.toString());
			}
			// Runs on success and on any exception, so partial counts from sub actions built
			// before a failure still reach the caller.
			actionStats.add(actionLocalStats);
		}

	}

	public WFAction(JSONObject json, boolean isEnabled, boolean isSkipSubactionsOnFailure, String description, String relativeBasePath) {
		// Code-built variant: no log, parent or config is available, so sub actions cannot be
		// parsed here and must be added with addSubAction.
		super(new CommonData(null, json, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false),
				relativeBasePath);
		this.isEnabled = isEnabled;
		this.relativeBasePath = relativeBasePath;
	}

	/**
	 * Appends after any sub actions already held; no null or type check is made.
	 */
	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}

	@Override
	public String getIdentifier() {
		return ACTION.id;
	}

	@Override
	public boolean hasKey(String key) {
		// Only this one key is recognised, and case is ignored.
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Boolean getValueBool(String key) {
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			// Returns the flag set from the common data or the code-built constructor; other keys
			// throw IllegalArgumentException, so check hasKey first.
			return this.isSkipSubactionsOnFailure;
		} else {
			throw new IllegalArgumentException();
		}
	}

}
