/*
 * Builds, from a JSON config, a sub-action that makes sure an ADP project with a given display
 * name and acronym exists and is bootstrapped. createFromJSON takes each value from the config, or
 * from the parent action, and resolves it. It then validates the values, or rejects missing ones,
 * before calling the constructor. run first searches BAS for the project and skips if it is found.
 * Otherwise it creates a content project through the BAS REST endpoint and bootstraps it through
 * the ADP designer endpoint, deleting it again if bootstrapping fails. On skip or success the
 * project object is published in internalContext under "project" for later sub-actions.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.BootstrapProjectResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.DeleteProjectResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateADPProjectAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
	public static final String CLASSNAME = CreateADPProjectAction.class.getName();
	public static final String IDENTIFIER = "CREATEADPPROJECT";
	/**
	 * Keys that may be set here or inherited from the parent action; they go to validateConfig as
	 * the with-parent list.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("projectDisplayName",
			"projectAcronym");
	/**
	 * Key with no parent fallback: it must appear in this action's own config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("projectDescription");
	/**
	 * Optional key with its default; the same default of 5 is applied in code when neither config
	 * nor parent supplies a value.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
	static {
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
	}

	/**
	 * Reads each value with the config first and the parent second. In validation-only mode it
	 * only records findings in stats. Otherwise it throws IllegalArgumentException for missing
	 * values, but only when the action is enabled.
	 */
	public static CreateADPProjectAction createFromJSON(ILog log, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(log, parent, localConfig, config);
		String prjDisplayName = null;
		// A config value goes through resolve, while an inherited parent value is used as returned
		// and may be null.
		if (config.has("projectDisplayName")) {
			String tmp = config.getString("projectDisplayName");
			prjDisplayName = resolve(log, localConfig, tmp);
		} else {
			prjDisplayName = (String) parent.getValue("projectDisplayName");
		}
		String acronym = null;
		if (config.has("projectAcronym")) {
			String tmp = config.getString("projectAcronym");
			acronym = resolve(log, localConfig, tmp);
		} else {
			acronym = (String) parent.getValue("projectAcronym");
		}
		String prjDescription = null;
		// Validation mode never throws here, and the logger is handed over only when info logging
		// is on for this class.
		if (localConfig.isOnlyValidation()) {

			validateConfig(log.isInfoLoggable(CLASSNAME) ? log : null, indent, false, "CreateADPProjectAction",
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, null);

		} else {
			Boolean isEnabled = isEnabled(log, parent, localConfig, config);
			// isEnabled may return null, which is treated like false. A disabled action is still
			// built, even with null name or acronym.
			if ((isEnabled != null) && (isEnabled.booleanValue() == true)) {
				if (prjDisplayName == null) {
					throw new IllegalArgumentException(
							"Parameter '" + "projectDisplayName" + "' is missing and no value available from parent action");
				}
				if (acronym == null) {
					throw new IllegalArgumentException("Parameter '" + "projectAcronym" + "' is missing");
				}

				if (!config.has("projectDescription")) {
					throw new IllegalArgumentException("Parameter '" + "projectDescription" + "' is missing");
				}
			}
		}

		// Resolved after the checks, so the description stays null whenever the key is absent, for
		// example in validation mode or for a disabled action.
		prjDescription = config.has("projectDescription")
				? resolve(log, localConfig, config.getString("projectDescription"))
				: null;

		Integer maxBASQueryRetries = null;
		// Precedence is config, then parent, then 5. For example, with no config key and a parent
		// returning null, the bound becomes 5.
		if (config.has("maxBASQueryRetries")) {
			maxBASQueryRetries = config.getInt("maxBASQueryRetries");
		} else {
			maxBASQueryRetries = parent.getValueInt("maxBASQueryRetries");
		}
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;
		}

		CreateADPProjectAction action = new CreateADPProjectAction(commonData, acronym, prjDisplayName, prjDescription,
				maxBASQueryRetries);
		return action;
	}

	private String projectDisplayName;
	private String projectAcronym;
	private String projectDescription;
	/**
	 * Passed to searchForADPProject as the number of BAS query attempts.
	 */
	private int maxBASQueryRetries;

	public CreateADPProjectAction(CommonData commonData, String projectAcronym, String projectDisplayName,
			String projectDescription, int maxBASQueryRetries) {
		super(commonData, false);
		this.projectAcronym = projectAcronym;
		this.projectDisplayName = projectDisplayName;
		this.projectDescription = projectDescription;
		this.maxBASQueryRetries = maxBASQueryRetries;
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
		result.put("projectDisplayName", projectDisplayName);
		result.put("projectAcronym", projectAcronym);
		result.put("projectDescription", projectDescription);
		result.put("maxBASQueryRetries", this.maxBASQueryRetries);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		// A non-null result ends the run before the try block, so no start or completion message
		// is printed for a disabled sub-action.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable,
				this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);

		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adpRESTEndpointUrl = localConfig.getADPDesignerRESTEndpointUrl();

		// The finally clause prints the completion message with the time elapsed since start on
		// every return below.
		try {
			ADP_PRJ adpPrj = BASManagerUtil.searchForADPProject(log, rConfig, basRESTEndpointUrl, projectDisplayName,
					projectAcronym, this.maxBASQueryRetries);

			// Existing projects are published just like newly created ones, so later sub-actions
			// can rely on "project" either way.
			if (adpPrj != null) {
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping project creation - ADP project '" + projectDisplayName + "' already exists");
				internalContext.put("project", adpPrj);
				return AutomationActionStatus.SKIP;
			}

			StudioConfig basConfig = BASManagerUtil.getStudioConfig(log, rConfig, basRESTEndpointUrl);
			// The CONTENT project type supplies the repoId used both to create the project and, on
			// bootstrap failure, to delete it.
			StudioConfig.ProjectType projectType = basConfig.getProjectType(log, BAS_PROJECT_TYPE.CONTENT, false);
			if (projectType == null) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find ProjectType - "
						+ "Check if expected project types can be found in BA Studio");
				// isSkipSubactionsOnFailure decides whether the failure also skips the remaining
				// sub-actions; the same choice is made at each failure return.
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;

			}

			// The project type string "content" must match the one passed to deleteProject below.
			adpPrj = (ADP_PRJ) BASManagerUtil.createProject(log, rConfig, basRESTEndpointUrl, projectType.repoId,
					projectAcronym, projectDisplayName, projectDescription, "content", false, false);

			if (!adpPrj.isSuccess()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to create ADP project '" + projectDisplayName + "' - Error '" + adpPrj.getError() + "'");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			} else {
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully created ADP project '" + projectDisplayName + "'");
			}

			BootstrapProjectResult bootstrapResult = ADPManagerUtil.bootstrapProject(log, rConfig, adpRESTEndpointUrl,
					adpPrj);
			// Only a successfully bootstrapped project is stored in internalContext; a failed one
			// is removed again instead.
			if (bootstrapResult.successful) {
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully bootstrapped ADP project - Display name '" + adpPrj.displayName + "' (Name '"
								+ adpPrj.acronym + "')");
				internalContext.put("project", adpPrj);
				return AutomationActionStatus.SUCCESS;
			} else {
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to bootstrap ADP project - "
						+ "Display name '" + adpPrj.displayName + "' (Name '" + adpPrj.acronym + "')\n" + bootstrapResult);
			}

			// Delete project again to reach previous state
			DeleteProjectResult result = BASManagerUtil.deleteProject(log, rConfig, basRESTEndpointUrl,
					projectType.repoId, adpPrj.acronym, "content");
			// The outcome of the delete is only logged; it does not change the returned status.
			if (result.successful) {
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully deleted ADP project - " + "Display name '" + adpPrj.displayName + "' (Name '"
								+ adpPrj.acronym + "') after bootstrapping failed");
			} else {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to delete ADP project - Display name '" + adpPrj.displayName + "' (Name '" + adpPrj.acronym
								+ "') after bootstrapping failed\n" + result);
			}
			// Reached only after bootstrap failure, and it reports failure whether or not the
			// delete succeeded.
			return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
					: AutomationActionStatus.FAILURE;
		} finally {
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

}
