/*
 * Deploys one Case solution held in a design object store through the authoring REST endpoint, as
 * a workflow sub-action. createFromJSON checks and reads the JSON configuration and hands the
 * values to the constructor, and run later uses them. run first replaces the placeholders
 * "!solutionName!" and "!solutionAcronym!" with the project name and acronym stored under
 * "projectInfo" in the internal context, then checks whether the sub-action is disabled. With both
 * values resolved, it takes the store's first connection definition and returns SKIP when the
 * latest solution is already deployed. Otherwise it rejects a solution that needs a version update
 * unless told to ignore that, commits pending changes, deploys, and polls for completion.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.CaseSolutionDeploymentStatus;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.CaseSolutionInfo;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.CaseSolutionStatus;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.CaseSolutionsInfo;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.ConnectionDefinitions;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.WorkflowManagerUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeployCaseSolutionAction extends AbstractWFSubAction implements ISubAction {

	public static final String CLASSNAME = DeployCaseSolutionAction.class.getName();

	public static final String IDENTIFIER = "DEPLOYCASESOLUTION";

	private static final String DOSNAME = "dosName";
	private static final String SOLUTIONNAME = "solutionName";
	private static final String SOLUTIONACRONYM = "solutionAcronym";
	private static final String UPDATESOLUTIONIFREQUIRED = "updateSolutionIfRequired";
	private static final String IGNORESOLUTIONVERSION = "ignoreSolutionVersion";
	private static final String MAXDELPOYCOMPLETIONPOLLS = "maxDeployCompletionPolls";
	private static final String DELAYBETWEENDEPLOYCOMPLETIONPOLLS = "delayBetweenDeployCompletionPolls";

	/**
	 * These three keys must be present when the sub-action is enabled outside validation-only
	 * mode; in validation mode the same list goes to validateConfig instead.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(DOSNAME, SOLUTIONNAME, SOLUTIONACRONYM);
	private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS;
	static {
		OPTIONALCONFIGPARAMS = new HashMap<String, AbstractActionSubActionBase.Optional>();
		// Defaults are given here as strings for validateConfig, and createFromJSON repeats the
		// same values as literals, so a changed default has to be changed in both places.
		OPTIONALCONFIGPARAMS.put(MAXDELPOYCOMPLETIONPOLLS, new AbstractActionSubActionBase.Optional(true, "12"));
		OPTIONALCONFIGPARAMS.put(DELAYBETWEENDEPLOYCOMPLETIONPOLLS,
				new AbstractActionSubActionBase.Optional(true, "5"));
		OPTIONALCONFIGPARAMS.put(UPDATESOLUTIONIFREQUIRED, new AbstractActionSubActionBase.Optional(false, "false"));
		OPTIONALCONFIGPARAMS.put(IGNORESOLUTIONVERSION, new AbstractActionSubActionBase.Optional(false, "false"));
	}

	// class specific attributes

	private String dosName;
	private String solutionName;
	private String solutionAcronym;
	private boolean updateSolutionIfRequired;
	private boolean ignoreSolutionVersion;
	/**
	 * Both poll settings are passed unchanged to WorkflowManagerUtil.deployCaseSolution; their
	 * meaning and units are decided there.
	 */
	private int maxDeployCompletionPolls;
	private int delayBetweenDeployCompletionPolls;

	// factory method

	public static DeployCaseSolutionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {

		// Common settings are gathered before the mode is checked, so both validation and normal
		// mode get them.
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// In validation-only mode, parameter problems go to the stats instead of being thrown. A
		// required key that is missing is left null below.
		if (localConfig.isOnlyValidation()) {
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					DeployCaseSolutionAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent,
					localConfig, config, null, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so the presence checks are skipped;
			// a key missing then is left null below.
			if (isEnabled != null && isEnabled) {
				if (!config.has(DOSNAME)) {
					throw new IllegalArgumentException("Parameter '" + DOSNAME + "' is missing");
				}
				if (!config.has(SOLUTIONNAME)) {
					throw new IllegalArgumentException("Parameter '" + SOLUTIONNAME + "' is missing");
				}
				if (!config.has(SOLUTIONACRONYM)) {
					throw new IllegalArgumentException("Parameter '" + SOLUTIONACRONYM + "' is missing");
				}
			}
		}

		// Only the three string keys go through resolve against the local config. An absent key
		// yields null, which can only get past the checks above in validation mode or when the
		// sub-action is not enabled.
		String dosName = config.has(DOSNAME) ? resolve(debug, localConfig, config.getString(DOSNAME)) : null;
		String solutionName = config.has(SOLUTIONNAME) ? resolve(debug, localConfig, config.getString(SOLUTIONNAME)) : null;
		String solutionAcronym = config.has(SOLUTIONACRONYM) ? resolve(debug, localConfig, config.getString(SOLUTIONACRONYM)) : null;
		// Flags and counts are taken as given, without resolve; org.json getBoolean and getInt
		// throw a JSONException for a value they cannot convert, such as "ten" for
		// maxDeployCompletionPolls.
		boolean updateSolutionIfRequired = config.has(UPDATESOLUTIONIFREQUIRED)
				? config.getBoolean(UPDATESOLUTIONIFREQUIRED)
				: false;
		boolean ignoreSolutionVersion = config.has(IGNORESOLUTIONVERSION) ? config.getBoolean(IGNORESOLUTIONVERSION)
				: false;
		// Absent keys fall back to 12 polls and a delay of 5, matching the defaults in
		// OPTIONALCONFIGPARAMS.
		int maxDeployCompletionPolls = config.has(MAXDELPOYCOMPLETIONPOLLS)
				? config.getInt(MAXDELPOYCOMPLETIONPOLLS)
				: 12;
		int delayBetweenDeployCompletionPolls = config.has(DELAYBETWEENDEPLOYCOMPLETIONPOLLS)
				? config.getInt(DELAYBETWEENDEPLOYCOMPLETIONPOLLS)
				: 5;
		return new DeployCaseSolutionAction(commonData, maxDeployCompletionPolls, delayBetweenDeployCompletionPolls,
				dosName, solutionName, solutionAcronym, updateSolutionIfRequired, ignoreSolutionVersion);
	}

	// constructor

	public DeployCaseSolutionAction(AbstractActionSubActionBase.CommonData commonData, int maxDeployCompletionPolls,
			int delayBetweenDeployCompletionPolls, String dosName, String solutionName, String solutionAcronym,
			boolean updateSolutionIfRequired, boolean ignoreSolutionVersion) {
		super(commonData, false);
		this.maxDeployCompletionPolls = maxDeployCompletionPolls;
		this.delayBetweenDeployCompletionPolls = delayBetweenDeployCompletionPolls;
		this.dosName = dosName;
		this.solutionName = solutionName;
		this.solutionAcronym = solutionAcronym;
		this.updateSolutionIfRequired = updateSolutionIfRequired;
		this.ignoreSolutionVersion = ignoreSolutionVersion;
	}

	// implemented interface methods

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
		// Writes each configured value under the key createFromJSON reads, so the result can be
		// parsed again. After run has replaced a placeholder, the resolved text is written
		// instead. A null string field leaves its key out, because org.json put removes a key
		// given null.
		JSONObject result = toJSONCommon();
		result.put(DOSNAME, dosName);
		result.put(SOLUTIONNAME, solutionName);
		result.put(SOLUTIONACRONYM, solutionAcronym);
		result.put(UPDATESOLUTIONIFREQUIRED, updateSolutionIfRequired);
		result.put(IGNORESOLUTIONVERSION, ignoreSolutionVersion);
		result.put(MAXDELPOYCOMPLETIONPOLLS, maxDeployCompletionPolls);
		result.put(DELAYBETWEENDEPLOYCOMPLETIONPOLLS, delayBetweenDeployCompletionPolls);
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		// Appends the solution name to the base label; until run resolves it, this shows the raw
		// placeholder text.
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - Solution=" + solutionName;
	}

	// interface implementation

	@SuppressWarnings("unchecked")
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		// start is taken before placeholder resolution, so the elapsed times logged later cover
		// the whole call.
		long start = System.currentTimeMillis();

		// check if placeholders need resolution and can be resolved
		boolean resolvedSolutionNameVariable = false;
		// The field itself is overwritten, so a later run on this object sees the resolved name
		// and no longer needs projectInfo. Without projectInfo the field instead holds an error
		// text, which is logged below as the failure message.
		if ("!solutionName!".equals(solutionName)) {
			if (internalContext.containsKey("projectInfo")) {
				solutionName = ((TWXFileHandler.ProjectInfo) internalContext.get("projectInfo")).projectName;
				resolvedSolutionNameVariable = true;
			} else {
				solutionName = "Placeholder '" + solutionName + "' could not be resolved"
						+ " - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
			}
		} else {
			// Any value other than the placeholder counts as resolved, including null.
			resolvedSolutionNameVariable = true;
		}
		boolean resolvedSolutionAcronymVariable = false;
		if ("!solutionAcronym!".equals(solutionAcronym)) {
			if (internalContext.containsKey("projectInfo")) {
				solutionAcronym = ((TWXFileHandler.ProjectInfo) internalContext.get("projectInfo")).projectAcronym;
				resolvedSolutionAcronymVariable = true;
			} else {
				solutionAcronym = "Placeholder '" + solutionAcronym + "' could not be resolved"
						+ " - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
			}
		} else {
			resolvedSolutionAcronymVariable = true;
		}

		// A non-null status from this check ends run at once, before unresolved placeholders are
		// reported and before printStartSubAction. A disabled sub-action with an unresolved
		// placeholder therefore logs no failure.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		if (!resolvedSolutionNameVariable) {
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", solutionName);
		}
		if (!resolvedSolutionAcronymVariable) {
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", solutionAcronym);
		}
		// The REST work runs only with both values resolved; otherwise the else branch returns a
		// failure status with no start or completion messages.
		if (resolvedSolutionNameVariable && resolvedSolutionAcronymVariable) {
			printStartSubAction(log, isFineLoggable, getClass(), indentStr);
			String bawRESTEndpointUrl = localConfig.getBAWAuthoringRESTEndpointUrl();
			// There is no catch, so exceptions from the WorkflowManagerUtil calls reach the
			// caller, while the finally block still logs completion.
			try {
				ConnectionDefinitions connectionDefinitions = WorkflowManagerUtil.getConnectionDefinitions(log, rConfig,
						bawRESTEndpointUrl, dosName);
				// The first connection's name is checked as well, since every later call uses only
				// that first connection.
				if (connectionDefinitions == null || connectionDefinitions.hasNoConnections()
						|| connectionDefinitions.getFirstConnection().connectionDefinitionName == null) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							System.currentTimeMillis() - start,
							"Could not retrieve connection definitions for design object store '" + dosName + "'");
					// isSkipSubactionsOnFailure picks the failure kind on these failure returns:
					// true gives FAILUREANDSKIPREMAINING, and false gives FAILURE.
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				ConnectionDefinitions.ConnectionDefinition connectionDefinition = connectionDefinitions
						.getFirstConnection();
				if (connectionDefinition == null) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							System.currentTimeMillis() - start,
							"Could not retrieve connection definition for design object store '" + dosName + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				CaseSolutionStatus status;
				status = WorkflowManagerUtil.getCaseSolutionStatus(log, rConfig, bawRESTEndpointUrl, connectionDefinition,
						solutionName, solutionAcronym);
				// An already deployed latest version yields SKIP, not SUCCESS, and the commit and
				// deploy steps are not reached.
				if (status.isLatestDeployed()) {
					printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping deployment of Case part of solution '" + solutionName
									+ "' - Case part is already deployed");
					return AutomationActionStatus.SKIP;
				}
				CaseSolutionsInfo caseSolutions = WorkflowManagerUtil.getCaseSolutionsInfo(log, rConfig,
						bawRESTEndpointUrl, connectionDefinition, dosName, solutionName);
				if (!caseSolutions.success) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							System.currentTimeMillis() - start,
							"Could not retrieve Case solutions for design object store '" + dosName + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				// The lookup uses solutionName as the key of solutionsByName; the acronym plays no
				// part in finding the entry.
				CaseSolutionInfo caseSolution = caseSolutions.solutionsByName.get(solutionName);
				if (caseSolution == null) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							System.currentTimeMillis() - start,
							"Could not find Case solutions '" + solutionAcronym + "' in design object store '" + dosName + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				// check if solution must be updated, first
				boolean requiresUpdate = !caseSolution.isForCurrentVersion(rConfig.cp4baVersion);
				// For example, a solution built for an older version fails here when
				// ignoreSolutionVersion is false. With it true, run goes on to commit and deploy.
				if (requiresUpdate && !ignoreSolutionVersion) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							System.currentTimeMillis() - start,
							"Failed to deploy case solution '" + solutionName + "' in design object store '" + dosName
									+ "' - Case solution requires update from version '" + caseSolution.solutionVersion
									+ "' to current software version '" + rConfig.cp4baVersion.getLabel() + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				// also check if there are changes in the DOS which must be committed, first
				AutomationActionStatus actionResult;
				// Any status other than SUCCESS from the commit step ends run with that same
				// status, not with one chosen from isSkipSubactionsOnFailure.
				actionResult = commitIfRequired(log, isFineLoggable, dosName, indent, indentStr, start, rConfig,
						solutionName, solutionAcronym, true, bawRESTEndpointUrl, dosName, connectionDefinition);
				if (actionResult != AutomationActionStatus.SUCCESS) {
					return actionResult;
				}

				// deploy Case solution (for current server version)
				String tosName = WorkflowManagerUtil.getTOSName(log, rConfig, bawRESTEndpointUrl, connectionDefinition,
						dosName);
				// The TOS name is fetched before deployment and is logged only at fine level.
				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, "run", System.currentTimeMillis() - start,
							"TOS name '" + tosName + "'");
				}
				// Polling happens inside deployCaseSolution with the configured count and delay.
				// run only checks result.success afterwards and logs result.toString() on failure.
				CaseSolutionDeploymentStatus result = WorkflowManagerUtil.deployCaseSolution(log, rConfig,
						bawRESTEndpointUrl, connectionDefinition, tosName, solutionName, maxDeployCompletionPolls,
						delayBetweenDeployCompletionPolls);
				if (!result.success) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							System.currentTimeMillis() - start,
							"Failure deploying Case part of solution '" + solutionName + "'\n" + result.toString());
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						System.currentTimeMillis() - start,
						"Successfully deployed Case part of solution '" + solutionName + "'");
			} finally {
				// Runs on each exit from the try, including SKIP, failure returns and exceptions,
				// so a started sub-action always logs its completion.
				printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
			}
			// Reached only after a successful deployment, since every other path in the try
			// returns early or throws.
			return AutomationActionStatus.SUCCESS;
		} else {
			// Reached when a placeholder stayed unresolved; the reason was already logged above,
			// unless fine logging is off.
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
					: AutomationActionStatus.FAILURE;
		}
	}

}
