/*
 * Builds and runs a sub action that links an ADP designer instance to a Git organization.
 * createFromJSON reads the connection settings from the config, falling back to the parent action
 * for server, user and key. It picks the local Gitea when none of those three is given. It then
 * either validates the config or enforces the required parameters. run derives the working
 * connection fields from either Gitea settings or the configured values, then checks for an
 * existing connection, finds or creates the org, tests the connection and sets it in that order,
 * and any step can end the run early.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.GitServerConnectionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.SetTestGitConnectionResult;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.git.OrgInfo;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectToGitAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {

	public static final String CLASSNAME = ConnectToGitAction.class.getName();
	public static final String IDENTIFIER = "CONECTTOGIT";

	/**
	 * Keys required during validation when an external Git server is used.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "gitServerUrl", "gitUserName",
			"gitApiKey", "gitOrgName" });
	/**
	 * With local Gitea only the org name is required, because server, user and key come from the
	 * local config at run time.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS_LOCALGITEA = Arrays.asList(new String[] { "gitOrgName" });
	/**
	 * Optional keys with their defaults; the gitOrgDescription default matches the fallback used
	 * in createFromJSON.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	static {
		OPTIONALCONFIGPARAMS.put("gitOrgDescription",
				new Optional(true, "Deployment Automation generated org"));
	}

	public static ConnectToGitAction createFromJSON(ILog log, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {

		CommonData commonData = getCommonData(log, parent, localConfig, config);
		// Each of the three connection values prefers the config key, passed through resolve, and
		// otherwise falls back to parent.getValue, so any of them can stay null.
		String gitServerUrl = config.has("gitServerUrl")
				? resolve(log, localConfig, config.getString("gitServerUrl"))
				: parent.getValue("gitServerUrl");
		String gitUserName = config.has("gitUserName")
				? resolve(log, localConfig, config.getString("gitUserName"))
				: parent.getValue("gitUserName");
		String gitApiKey = config.has("gitApiKey")
				? resolve(log, localConfig, config.getString("gitApiKey"))
				: parent.getValue("gitApiKey");
		// Either placeholder, compared ignoring case, is replaced by the local Gitea API key
		// before the Gitea decision below.
		if ("$GITREPOAPIKEY$".equalsIgnoreCase(gitApiKey) ||
			"$ADSGITREPOAPIKEY$".equalsIgnoreCase(gitApiKey)) {
			gitApiKey = localConfig.getLocalGiteaRepoAPIKey();
		}
		boolean useGitea = false;
		// Gitea is considered only when all three values are null, and then only if the local
		// config reports it available; supplying any one value forces the external server path,
		// e.g. only gitServerUrl set gives useGitea false and the later gitUserName check throws.
		if ((gitServerUrl == null) && (gitUserName == null) && (gitApiKey == null)) {
			useGitea = localConfig.isLocalGiteaAvailable();
		} else {
			useGitea = false;
		}
		// Unlike the connection values, the org name has no parent fallback.
		String orgName = config.has("gitOrgName")
				? resolve(log, localConfig, config.getString("gitOrgName"))
				: null;
		String orgDescription = config.has("gitOrgDescription")
				? resolve(log, localConfig, config.getString("gitOrgDescription"))
				: "Deployment Automation generated org";
		
		
		List<String> expectedConfigParams =
				(useGitea) ? EXPECTEDCONFIGPARAMS_LOCALGITEA : EXPECTEDCONFIGPARAMS;
				
		// Validation-only mode checks the config against the key list chosen above and skips the
		// missing-value checks; the log is passed only when info logging is on.
		if (localConfig.isOnlyValidation())
			ConnectToGitAction.validateConfig(log.isInfoLoggable(CLASSNAME) ? log : null, indent, false,
					"CreateGitRepoAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
					null, expectedConfigParams, null, OPTIONALCONFIGPARAMS);
		else {
			// A null result from isEnabled counts as disabled, so no checks run and the object is
			// still built, possibly with null values.
			Boolean isEnabled = isEnabled(log, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled) {
				// The checks run in order and the first missing value throws; on the Gitea path
				// only the org name is required.
				if (!useGitea && gitServerUrl == null)
					throw new IllegalArgumentException("Parameter 'gitServerUrl' is missing or could not be resolved");
				if (!useGitea && gitUserName == null)
					throw new IllegalArgumentException("Parameter 'gitUserName' is missing or could not be resolved");
				if (!useGitea && gitApiKey == null)
					throw new IllegalArgumentException("Parameter 'gitApiKey' is missing or could not be resolved");
				if (orgName == null)
					throw new IllegalArgumentException("Parameter 'gitOrgName' is missing or could not be resolved");
			}
		}
		// The object is built in both validation and normal mode.
		return new ConnectToGitAction(commonData, useGitea, gitServerUrl, gitUserName, gitApiKey, orgName, orgDescription);
	}

	private boolean useGitea;
	private String gitServerUrl;
	private String gitUserName;
	private String gitApiKey;

	/**
	 * Filled by run from either the Gitea settings or the configured values; these, not the fields
	 * above, are what the Git and ADP calls receive.
	 */
	private String localGitServerType = null;
	private String localGitServerUrl = null;
	private String localGitUserName = null;
	private String localGitUserPwd = null;
	private String localGitToken = null;

	private String orgName;
	private String orgDescription;

	public ConnectToGitAction(CommonData commonData, boolean useGitea, String gitServerUrl, String userName, String apiKey, String orgName, String description) {
		super(commonData, false);
		this.useGitea = useGitea;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = userName;
		this.gitApiKey = apiKey;
		this.orgName = orgName;
		this.orgDescription = description;
	}

	@Override public String getIdentifier() { return IDENTIFIER; }
	@Override public boolean isDownloadResourceSubAction() { return false; }
	@Override public boolean isTestConnectionSubAction() { return false; }


	@Override
	public JSONObject toJSON() {
		// Connection keys are written only when non-null, so Gitea-based configs serialize without
		// them; gitApiKey holds the value after placeholder substitution.
		JSONObject result = toJSONCommon();
		if (gitServerUrl != null)
			result.put("gitServerUrl", gitServerUrl);
		if (gitUserName != null)
			result.put("gitUserName", gitUserName);
		if (gitApiKey != null)
			result.put("gitApiKey", gitApiKey);
		// Org name and description are always written, as resolved by run if run already happened.
		result.put("gitOrgName", orgName);
		result.put("gitOrgDescription", orgDescription);
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		// localGitServerUrl is set only in run, so a label built before run shows null for the
		// server part.
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - GitOrg=" + localGitServerUrl + "/" + orgName;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		// Start time is read in the finally block to report the duration.
		final long start = System.currentTimeMillis();
		
		// The Gitea branch takes URL, user, token and password from the local config; the external
		// branch uses the configured key as the token and no password.
		if (this.useGitea) {
			localGitServerType = "gitea";
			this.localGitServerUrl = localConfig.getGiteaRESTEndpointUrl();
			this.localGitUserName = localConfig.getLocalGiteaRepoUser();
			this.localGitToken = localConfig.getLocalGiteaRepoAPIKey();
			this.localGitUserPwd = localConfig.getLocalGiteaRepoPwd();
		} else {
			localGitServerType = "github";
			this.localGitServerUrl = gitServerUrl;
			this.localGitUserName = gitUserName;
			this.localGitUserPwd = null;
			this.localGitToken = gitApiKey;
		}
		// Resolution overwrites the fields, so later toJSON and label calls see resolved values.
		this.orgName = resolve(log, localConfig, globalContext, internalContext, false, this.orgName);
		this.orgDescription = resolve(log, localConfig, globalContext, internalContext, false, this.orgDescription);
		// The disabled check comes after setup but before the try, so a disabled result returns
		// without the completion message.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null)
			return disabledCheckResult;
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		String adpRESTEndpointUrl = localConfig.getADPDesignerRESTEndpointUrl();
		try {
			// connected to any git server already?
			GitServerConnectionResult gitConnectionInfo = ADPManagerUtil.getGitServerConnection(log, rConfig,
					adpRESTEndpointUrl);
			// Any existing connection causes SKIP, even if it points to a different server or org
			// than this action's.
			if (gitConnectionInfo.connected) {
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping connecting to Git instance '" + localGitServerUrl + "' and org '" + orgName + "' as already connected");
				return AutomationActionStatus.SKIP;
			}
			// determine if we can create projects in the requested org
			OrgInfo orgInfo = GitManagerUtil.canCreateProjectsInOrg(log, rConfig.disableSSLCheck, this.useGitea, this.localGitServerUrl, this.localGitUserName, this.localGitUserPwd, this.localGitToken, this.orgName);
			// A missing org is created only on the Gitea path; on the external server path it is
			// reported as a failure.
			if (!orgInfo.doesExist) {
				// try to create the org
				if (this.useGitea) {
					orgInfo = GitManagerUtil.createOrg(log, rConfig.disableSSLCheck, this.useGitea, this.localGitServerUrl, this.localGitUserName, this.localGitUserPwd, this.localGitToken, this.orgName, "Automatically generated org '" + this.orgName + "' for usage by ADS");
					// Creation counts only when the result reports both that the org exists and
					// that it was created.
					if (!orgInfo.doesExist || !orgInfo.created) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
								"Failed to create missing Git org '" + this.orgName + "' to connect ADP instance to - Message: '" + orgInfo.errorMessage + "'");
						// The inherited flag isSkipSubactionsOnFailure decides whether a failure
						// also stops the remaining sub actions.
						return isSkipSubactionsOnFailure
								? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					} else {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
								"Successfully created Git org '" + this.orgName + "' to connect ADP instance to as it did not exist");
					}
				} else {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure to create Git org - Git org '" + this.orgName + "' to connect ADP instance to does not exist - Message: '" + orgInfo.errorMessage + "'");
					return isSkipSubactionsOnFailure
							? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
			} else {
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Git org '" + this.orgName + "' to connect ADP instance to found");
			}
			// else test connection
			SetTestGitConnectionResult testResult = ADPManagerUtil.testGitServerConnection(log, rConfig, adpRESTEndpointUrl,
					this.localGitServerType, this.localGitServerUrl, this.localGitUserName, "token",
					this.localGitToken, this.orgName);
			if (!testResult.isSuccessfulCall()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to validate Git server connection information - Message: '" + testResult.apiStatus + ": " +  testResult.apiErrorMessage + "'");
				return isSkipSubactionsOnFailure
						? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			// if valid then connect
			SetTestGitConnectionResult setConnectionResult = ADPManagerUtil.setGitServerConnection(log, rConfig, adpRESTEndpointUrl,
					this.localGitServerType, this.localGitServerUrl, this.localGitUserName, "token",
					this.localGitToken, this.orgName);
			if (!setConnectionResult.isSuccessfulCall()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to connect ADP instance to Git server - Message: '" + setConnectionResult);
				return isSkipSubactionsOnFailure
						? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			//else connected successfully
			printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
					"Successfully connected ADP instance to Git server - Message: '" + setConnectionResult.status + ": " + setConnectionResult.message + "'");
			return AutomationActionStatus.SUCCESS;
		} finally {
			// Runs for every return inside the try, including SKIP and failures, and also when an
			// exception propagates.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
