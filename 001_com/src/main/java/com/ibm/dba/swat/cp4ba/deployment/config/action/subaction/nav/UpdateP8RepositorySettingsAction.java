/*
 * Changes chosen general settings of one P8 repository through a login session built from the REST
 * endpoint URL in the local config, returning an AutomationActionStatus. createFromJSON reads the
 * JSON action object, either validating it or requiring repoId when the action is enabled, and
 * toJSON writes the same fields back. run must follow a fixed order: log in, fetch the connection
 * list, find the repository by its resolved id, check that it is P8, log on to it, then read its
 * connection configuration details. Each requested setting that differs from the current value is
 * applied to that details object, and the update is sent only if the object reports modified
 * general properties.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerP8Util;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ConnectionConfigurationDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8LoginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8UpdateRepositoryDetailsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each optional setting is held as a nullable value where null means the repository value is left
 * as found, so one action can change any subset of the five settings.
 */
public class UpdateP8RepositorySettingsAction extends AbstractActionSubActionBase implements ISubAction {

	/**
	 * Used as the logger key for the info and fine level checks and as the class name in every log
	 * message of run.
	 */
	public static final String CLASSNAME = UpdateP8RepositorySettingsAction.class.getName();
	// the identifier of the action
	public static final String IDENTIFIER = "UPDATEP8REPOSETTINGS";
	// P8 repository id parameter
	private static final String P8_REPOID = "repoId";
	// parameter for workflow connection point
	private static final String PE_CONNECTION = "workflowConnectionPoint";
	// parameter to display workflow definition class
	private static final String DISPLAYWORKFLOWDEFINITIONCLASS = "displayWorkflowDefinitionClass";
	// parameter to display form template class
	private static final String DISPLAYFORMTEMPLATECLASS = "displayFormTemplateClass";
	// parameter to allow merge / split for role-based redaction
	private static final String ALLOWMERGESPLITFORROLEBASEDREDACTION = "allowMergeSplitForRoleBasedRedaction";
	// parameter to allow entry template management
	private static final String ALLOWENTRYTEMPLATEMANAGEMENT = "allowEntryTemplateManagement";

	/**
	 * Only repoId is mandatory; this list and the optional map below are what validateConfig
	 * checks an action object against in validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(P8_REPOID);
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();

	static {
		// All five optional settings share the same Optional(true, "-no modification-") entry,
		// which lines up with run, where an absent setting is never touched.
		OPTIONALCONFIGPARAMS.put(PE_CONNECTION, new Optional(true, "-no modification-"));
		OPTIONALCONFIGPARAMS.put(DISPLAYWORKFLOWDEFINITIONCLASS, new Optional(true, "-no modification-"));
		OPTIONALCONFIGPARAMS.put(DISPLAYFORMTEMPLATECLASS, new Optional(true, "-no modification-"));
		OPTIONALCONFIGPARAMS.put(ALLOWMERGESPLITFORROLEBASEDREDACTION, new Optional(true, "-no modification-"));
		OPTIONALCONFIGPARAMS.put(ALLOWENTRYTEMPLATEMANAGEMENT, new Optional(true, "-no modification-"));

	}

	/**
	 * In validation-only mode the object is checked and results are recorded in validationStats,
	 * and no exception is raised here for a missing repoId; otherwise a missing repoId throws only
	 * when the action is enabled. In both modes an instance is still built and returned from
	 * whatever keys are present.
	 */
	public static UpdateP8RepositorySettingsAction createFromJSON(ILog debug, int indentationLevel,
			ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats validationStats,
			JSONObject actionObject) {
		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, actionObject);

		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is on for this class, so validation
			// output is suppressed otherwise.
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indentationLevel,
					false, UpdateP8RepositorySettingsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(),
					validationStats, parent, localConfig, actionObject, null, EXPECTEDCONFIGPARAMS, null,
					OPTIONALCONFIGPARAMS);
		} else {
			// A null result is treated like false, so an action whose enabled state cannot be
			// determined is not required to carry repoId.
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, actionObject);
			if (isEnabled != null && isEnabled) {
				if (!actionObject.has(P8_REPOID)) {
					throw new IllegalArgumentException("Parameter '" + P8_REPOID + "' is missing");
				}

			}
		}
		// repoId falls back to null when absent, as it is required only for an enabled action;
		// the optional settings fall back to null, which means "leave unchanged".
		String repoId = actionObject.has(P8_REPOID) ? actionObject.getString(P8_REPOID) : null;
		String peConnectionPoint = actionObject.has(PE_CONNECTION) ? actionObject.getString(PE_CONNECTION) : null;
		// JSONObject.getBoolean accepts a boolean or the strings "true"/"false" in any case and
		// throws JSONException for any other value, so a malformed flag fails here rather than in
		// run.
		Boolean displayWorkflowDefinitionClass = actionObject.has(DISPLAYWORKFLOWDEFINITIONCLASS)
				? actionObject.getBoolean(DISPLAYWORKFLOWDEFINITIONCLASS)
				: null;
		Boolean displayFormTemplateClass = actionObject.has(DISPLAYFORMTEMPLATECLASS)
				? actionObject.getBoolean(DISPLAYFORMTEMPLATECLASS)
				: null;
		Boolean allowMergeSplitForRoleBasedRedaction = actionObject.has(ALLOWMERGESPLITFORROLEBASEDREDACTION)
				? actionObject.getBoolean(ALLOWMERGESPLITFORROLEBASEDREDACTION)
				: null;
		Boolean allowEntryTemplateManagement = actionObject.has(ALLOWENTRYTEMPLATEMANAGEMENT)
				? actionObject.getBoolean(ALLOWENTRYTEMPLATEMANAGEMENT)
				: null;

		return new UpdateP8RepositorySettingsAction(commonData, repoId, peConnectionPoint,
				displayWorkflowDefinitionClass, displayFormTemplateClass, allowMergeSplitForRoleBasedRedaction,
				allowEntryTemplateManagement);
	}

	/**
	 * May hold an unresolved expression; run passes it through resolve with the global and
	 * internal contexts before looking up the repository.
	 */
	private String repoId;
	private String peConnectionPoint;
	/**
	 * For this and the three Boolean fields below, null means the setting is left alone, while
	 * true or false is applied only when it differs from the repository's current value.
	 */
	private Boolean displayWorkflowDefinitionClass;
	private Boolean displayFormTemplateClass;
	private Boolean allowMergeSplitForRoleBasedRedaction;
	private Boolean allowEntryTemplateManagement;

	public UpdateP8RepositorySettingsAction(CommonData commonData, String repoId, String peConnection,
			Boolean displayWorkflowDefinitionClass, Boolean displayFormTemplateClass,
			Boolean allowMergeSplitForRoleBasedRedaction, Boolean allowEntryTemplateManagement) {
		super(commonData, false);

		this.repoId = repoId;
		this.peConnectionPoint = peConnection;
		this.displayWorkflowDefinitionClass = displayWorkflowDefinitionClass;
		this.displayFormTemplateClass = displayFormTemplateClass;
		this.allowMergeSplitForRoleBasedRedaction = allowMergeSplitForRoleBasedRedaction;
		this.allowEntryTemplateManagement = allowEntryTemplateManagement;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#
	 * getIdentifier()
	 */
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#
	 * isDownloadResourceSubAction()
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		// Marks this sub-action as neither a download nor a connection test, so callers treat it
		// as a plain configuration change.
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#
	 * isTestConnectionSubAction()
	 */
	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#toJSON(
	 * )
	 */
	@Override
	public JSONObject toJSON() {
		// For null fields, org.json's put removes the key instead of storing null, so omitted
		// settings stay omitted and the output can be read back by createFromJSON with the same
		// meaning.
		JSONObject result = toJSONCommon();
		result.put(P8_REPOID, repoId);
		result.put(PE_CONNECTION, peConnectionPoint);
		result.put(DISPLAYWORKFLOWDEFINITIONCLASS, displayWorkflowDefinitionClass);
		result.put(DISPLAYFORMTEMPLATECLASS, displayFormTemplateClass);
		result.put(ALLOWMERGESPLITFORROLEBASEDREDACTION, allowMergeSplitForRoleBasedRedaction);
		result.put(ALLOWENTRYTEMPLATEMANAGEMENT, allowEntryTemplateManagement);

		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#run(com.
	 * ibm.dba.swat.cp4ba.tools.logging.ILog, int,
	 * com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig,
	 * com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig, java.util.Map, java.util.Map)
	 */
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		// Computed once so each log helper below can skip building message strings when fine
		// logging is off.
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);

		// Start time handed to printCompleteSubAction in the finally block to report how long the
		// sub-action took.
		final long start = System.currentTimeMillis();
		// A non-null status means the sub-action is disabled for this run and is returned before
		// any login or start message.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		// The finally block prints the completion message on every exit path, including the early
		// failure returns and the SKIP return below.
		try {
			String resolvedRepoId = this.resolve(debug, localConfig, globalContext, internalContext, true, this.repoId);
			// login to ICN
			ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
			// Each failure check in this method returns FAILUREANDSKIPREMAINING when
			// isSkipSubactionsOnFailure is set and FAILURE otherwise, and nothing is changed in
			// the repository before any of these returns.
			if (icnLogin.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure - Unable to login to ICN");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			// retrieve list of connections
			Connections conConfigs = ICNManagerUtil.getConnections(icnLogin);
			// The connection list must be fetched before the lookup because the repository is
			// found by id within it.
			if (!conConfigs.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to update P8 repository details - Repositories could not be retrieved - Error: "
								+ conConfigs.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// A null result means no configured repository has the resolved id, for example a typo
			// in repoId or an expression that resolved to an unexpected value.
			Connection conConfig = conConfigs.getRepositoryConfigById(resolvedRepoId);
			if (conConfig == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to update P8 repository details - Repository '" + resolvedRepoId
								+ "' could not be found");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			// Non-P8 repositories are rejected before the P8-specific logon, details and update
			// calls below.
			if (!conConfig.isP8Repository()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to update P8 repository details - Repository '" + resolvedRepoId
								+ "' is not a P8 repository");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// we need to logon to P8 first
			P8LoginResult p8LogonResult = ICNManagerP8Util.logonToP8Repository(icnLogin, conConfig);
			// The details request below is made only after this logon reports success, since it
			// uses the same login and connection.
			if (!p8LogonResult.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to update P8 repository details - Could not logon to repository '" + resolvedRepoId
								+ "' - Error: " + conConfigs.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// now we can get the P8 details
			P8ConnectionConfigurationDetails p8ConDetails = ICNManagerP8Util
					.getP8ConnectionConfigurationDetails(icnLogin, conConfig);
			// From here on p8ConDetails holds the repository's current values, and each setter
			// below is called only when the requested value differs from what it holds.
			if (!p8ConDetails.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to update P8 repository details - Could not get details for repository '"
								+ resolvedRepoId + "' - Error: " + conConfigs.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// first handle PEConnectionPoint
			if (this.peConnectionPoint != null) {
				// The comparison calls equals on the requested string, so a null current value
				// counts as different: requesting "PE1" when "PE1" is set skips, while requesting
				// it when "PE2" or nothing is set calls the setter.
				if (this.peConnectionPoint.equals(p8ConDetails.getConnectionPoint())) {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping to set 'Workflow connection point' - Correct value '" + this.peConnectionPoint
									+ "' already set");
				} else {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Set 'Workflow connection point' to '" + this.peConnectionPoint + "'");
					p8ConDetails.setConnectionPoint(this.peConnectionPoint);
				}
			}
			if (this.displayFormTemplateClass != null) {
				// The Boolean field is compared with the current value using ==; a requested true
				// against a current true logs a skip with "Yes", while a requested false against a
				// current true sets it and logs "No".
				if (this.displayFormTemplateClass == p8ConDetails.isDisplayFormTemplateClass()) {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping to set 'Display form template class' - Correct value '"
									+ (this.displayFormTemplateClass ? "Yes" : "No") + "' already set");
				} else {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Set 'Display form template class' to '"
									+ (this.displayFormTemplateClass ? "Yes" : "No") + "'");
					p8ConDetails.setDisplayFormTemplateClass(this.displayFormTemplateClass);
				}
			}
			if (this.displayWorkflowDefinitionClass != null) {
				if (this.displayWorkflowDefinitionClass == p8ConDetails.isDisplayWorkflowDefinitionClass()) {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping to set 'Display workflow definition class' - Correct value '"
									+ (this.displayWorkflowDefinitionClass ? "Yes" : "No") + "' already set");
				} else {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Set 'Display workflow definition class' to '"
									+ (this.displayWorkflowDefinitionClass ? "Yes" : "No") + "'");
					p8ConDetails.setDisplayWorkflowDefinitionClass(this.displayWorkflowDefinitionClass);
				}
			}
			if (this.allowMergeSplitForRoleBasedRedaction != null) {
				if (this.allowMergeSplitForRoleBasedRedaction == p8ConDetails.isAllowMergeSplitForRoleBasedRedaction()) {
					// Lowercase text is used so "Setting was already " + "disable" + "d" reads
					// "disabled"; the change branch below uses capitalised "Enabled"/"Disabled" at
					// the start of its message.
					final String actionText = this.allowMergeSplitForRoleBasedRedaction ? "enable" : "disable";
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping to " + actionText + " 'Allow users to merge and split pages that have role-based redactions' - "
									+ "Setting was already " + actionText + "d");
				} else {
					final String actionText = this.allowMergeSplitForRoleBasedRedaction ? "Enabled" : "Disabled";
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							actionText + " 'Allow users to merge and split pages that have role-based redactions'");
					p8ConDetails.setAllowMergeSplitForRoleBasedRedaction(this.allowMergeSplitForRoleBasedRedaction);
				}
			}
			if (this.allowEntryTemplateManagement != null) {
				if (this.allowEntryTemplateManagement == p8ConDetails.isAllowEntryTemplateManagement()) {
					// Same skip-or-set pattern as the redaction setting, with the same
					// "enable"/"disable" plus "d" message building.
					final String actionText = this.allowEntryTemplateManagement ? "enable" : "disable";
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping to " + actionText + " 'Allow entry template management' - "
									+ "Setting was already " + actionText + "d");
				} else {
					final String actionText = this.allowEntryTemplateManagement ? "Enabled" : "Disabled";
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							actionText + " 'Allow entry template management'");
					p8ConDetails.setAllowEntryTemplateManagement(this.allowEntryTemplateManagement);
				}
			}
			// If no setter ran, for example when all five settings are omitted or every requested
			// value already matches, no update request is sent and SKIP is returned instead of
			// SUCCESS.
			if (!p8ConDetails.haveGeneralPropertiesModified()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping to persist changes to P8 repository settings - No change was made");
				return AutomationActionStatus.SKIP;
			}

			// Sends the whole details object, including the values left unchanged, back through
			// the same login session.
			P8UpdateRepositoryDetailsResult updateResult = ICNManagerP8Util
					.updateP8ConnectionConfigurationDetails(icnLogin, p8ConDetails);
			if (updateResult.isSucess()) {
				// The modified flag is cleared only after a successful update, so the details
				// object no longer reports pending changes once they are saved.
				p8ConDetails.resetHaveGeneralPropertiesModified();
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully updated P8 repository settings for repository '" + resolvedRepoId + "'");
				return AutomationActionStatus.SUCCESS;
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to update P8 repository settings for repository '" + resolvedRepoId + "' - Error: "
								+ updateResult.getErrorMessage());

				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;

			}
		} finally {
			// Runs after whichever return above was taken, and also when an exception propagates
			// from resolve or the login and update helpers.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
