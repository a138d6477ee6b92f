/*
 * Builds and runs a sub-action that creates an organization on a Git server, but only on the
 * co-installed local Gitea. createFromJSON reads the server URL, user and API key from the config
 * or the parent action. It throws at once unless all three are null and localConfig reports local
 * Gitea as available. It then reads the org name and description, and validates or checks them.
 * run first copies the connection settings into the local* fields, so getSubActionLabel can show
 * the server. It then resolves the org name and description against the run contexts. It checks
 * whether the org exists, skips if so, and otherwise creates it.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.git.OrgInfo;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateGitOrgAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
	public static final String CLASSNAME = CreateGitOrgAction.class.getName();
	public static final String IDENTIFIER = "CREATEGITORG";
	/**
	 * Keys for a remote server; validation uses them only when useGitea is false.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("gitServerUrl", "gitUserName", "gitApiKey",
			"gitOrgName", "gitOrgDescription");
	private static final List<String> EXPECTEDCONFIGPARAMS_LOCALGITEA = Arrays.asList("gitOrgName",
	"gitOrgDescription");
	
	/**
	 * Values are taken from this config when present and resolved, otherwise inherited from the
	 * parent as returned.
	 */
	public static CreateGitOrgAction createFromJSON(ILog log, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(log, parent, localConfig, config);

		String gitServerUrl = null;
		if (config.has("gitServerUrl")) {
			String tmp = config.getString("gitServerUrl");
			gitServerUrl = resolve(log, localConfig, tmp);
		} else {
			gitServerUrl = (String) parent.getValue("gitServerUrl");
		}
		
		String gitUserName = null;
		if (config.has("gitUserName")) {
			String tmp = config.getString("gitUserName");
			gitUserName = resolve(log, localConfig, tmp);
		} else {
			gitUserName = (String) parent.getValue("gitUserName");
		}
		
		String gitApiKey = null;
		if (config.has("gitApiKey")) {
			String tmp = config.getString("gitApiKey");
			gitApiKey = resolve(log, localConfig, tmp);
		} else {
			gitApiKey = (String) parent.getValue("gitApiKey");
		}
		// Either token, compared case-insensitively, is replaced by the local Gitea API key before
		// the Gitea decision below is made.
		if ("$GITREPOAPIKEY$".equalsIgnoreCase(gitApiKey) || "$ADSGITREPOAPIKEY$".equalsIgnoreCase(gitApiKey)) {
			gitApiKey = localConfig.getLocalGiteaRepoAPIKey();
		}
		boolean useGitea = false;
		// useGitea becomes true only when URL, user and key are all null and local Gitea is
		// available; every other case throws the RuntimeException below.
		if ((gitServerUrl != null) || (gitUserName != null) || (gitApiKey != null)) {
			useGitea = false;
		} else {
			useGitea = localConfig.isLocalGiteaAvailable();
		}
		if (!useGitea) {
			throw new RuntimeException("Action is only supported with a co-installed Gitea respository");
		}
		
		String orgName = config.has("gitOrgName")
				? resolve(log, localConfig, config.getString("gitOrgName"))
				: null;
		String orgDescription = config.has("gitOrgDescription")
				? resolve(log, localConfig, config.getString("gitOrgDescription"))
				: null;
		// Because useGitea is always true at this point, validation expects only gitOrgName and
		// gitOrgDescription.
		List<String> expectedConfigParams = useGitea ? EXPECTEDCONFIGPARAMS_LOCALGITEA : EXPECTEDCONFIGPARAMS;
		if (localConfig.isOnlyValidation()) {

			validateConfig(log.isInfoLoggable(CLASSNAME) ? log : null, indent, false, "CreateGitRepoAction",
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
					null, expectedConfigParams, null, null);

		} else {
			Boolean isEnabled = isEnabled(log, parent, localConfig, config);
			if ((isEnabled != null) && (isEnabled.booleanValue() == true)) {
				if (!useGitea && gitServerUrl == null) {
					throw new IllegalArgumentException(
							"Parameter '" + "gitServerUrl" + "' is missing or could not be resolved");
				}
				if (!useGitea && gitUserName == null) {
					throw new IllegalArgumentException(
							"Parameter '" + "gitUserName" + "' is missing or could not be resolved");
				}
				if (!useGitea && gitApiKey == null) {
					throw new IllegalArgumentException(
							"Parameter '" + "gitApiKey" + "' is missing or could not be resolved");
				}
				// Name and description have no parent fallback and are required only when the
				// action is enabled.
				if (orgName == null) {
					throw new IllegalArgumentException(
							"Parameter '" + "gitOrgName" + "' is missing or could not be resolved");
				}
				if (orgDescription == null) {
					throw new IllegalArgumentException(
							"Parameter '" + "gitOrgDescription" + "' is missing or could not be resolved");
				}
			}
		}

		CreateGitOrgAction action = new CreateGitOrgAction(commonData, useGitea, gitServerUrl, gitUserName, gitApiKey, orgName, orgDescription);
		return action;
	}

	/**
	 * Chooses in run between the localConfig Gitea settings and the three values from the config.
	 */
	private boolean useGitea;
	// only used when using remote Git server
	private String gitServerUrl;
	// only used when using remote Git server
	private String gitUserName;
	// only used when using remote Git server
	private String gitApiKey;
	// used for local Gitea or remote Git server
	private String localGitServerUrl = null;
	// used for local Gitea or remote Git server
	private String localGitUserName = null;
	// used for local Gitea or remote Git server
	private String localGitUserPwd = null;
	// used for local Gitea or remote Git server
	private String localGitToken = null;

	/**
	 * Both org fields hold the values resolved at build time; run resolves them again and
	 * overwrites them.
	 */
	private String orgName;
	private String orgDescription;

	public CreateGitOrgAction(CommonData commonData, boolean useGitea, String gitServerUrl, String userName, String apiKey,
			String orgName, String orgDescription) {
		super(commonData, false);
		this.useGitea = useGitea;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = userName;
		this.gitApiKey = apiKey;
		this.orgName = orgName;
		this.orgDescription = orgDescription;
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
		if (this.gitServerUrl != null)
			result.put("gitServerUrl", gitServerUrl);
		if (this.gitUserName != null)
			result.put("gitUserName", gitUserName);
		if (this.gitApiKey != null)
			result.put("gitApiKey", gitApiKey);
		result.put("gitOrgName", orgName);
		result.put("gitOrgDescription", orgDescription);
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - GitOrg=" + localGitServerUrl + "/" + orgName;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		// The Gitea path also supplies a password, while the remote path passes a null password
		// and uses the API key as token.
		if (useGitea) {
			this.localGitServerUrl = localConfig.getGiteaRESTEndpointUrl();
			this.localGitUserName = localConfig.getLocalGiteaRepoUser();
			this.localGitToken = localConfig.getLocalGiteaRepoAPIKey();
			this.localGitUserPwd = localConfig.getLocalGiteaRepoPwd();
		} else {
			this.localGitServerUrl = this.gitServerUrl;
			this.localGitUserName = this.gitUserName;
			this.localGitUserPwd = null;
			this.localGitToken = this.gitApiKey;
		}

		// The connection fields are set before this check, so even a disabled run leaves them
		// filled in.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable,
				this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);
		// Resolution here also sees globalContext and internalContext, so values produced by
		// earlier sub-actions can be substituted at run time.
		orgName = resolve(log, localConfig, globalContext, internalContext, false, orgName);
		orgDescription = resolve(log, localConfig, globalContext, internalContext, false, orgDescription);

		try {
			// The returned OrgInfo decides the path. If doesExist is set the result is SKIP,
			// otherwise only the Gitea path attempts creation.
			OrgInfo canCreateInfo = GitManagerUtil.canCreateProjectsInOrg(log, rConfig.disableSSLCheck, useGitea, localGitServerUrl,
					localGitUserName, localGitUserPwd, localGitToken, orgName);
			
			if (canCreateInfo.doesExist) {
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping creation of Git org '" + orgName + "' - Org already exists");
				return AutomationActionStatus.SKIP;
			} else {
				if (useGitea) {
					// The org description sent to the server is this generated text naming the
					// org, not orgDescription.
					OrgInfo orgInfo = GitManagerUtil.createOrg(log, rConfig.disableSSLCheck, useGitea, localGitServerUrl, localGitUserName,
							localGitUserPwd, localGitToken, orgName, "Automatically generated org '" + orgName + "' for usage by ADS");				
					
					// Success requires both flags; an org that exists but was not reported as
					// created counts as a failure.
					if ((orgInfo.doesExist) && (orgInfo.created)) {
						printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
								"Successfully created Git org '" + orgName + "'");	
					} else {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
								"Failed to create Git org '" + orgName +"' - Message: '" + orgInfo.errorMessage + "'");
						return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}					
				} else {
					// Without Gitea nothing is created, and the failure message comes from the
					// existence check.
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failed to create org '" + orgName +"' - Message: '" + canCreateInfo.errorMessage + "'");
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
			}
		} finally {
			// Prints the completion message for every outcome, including the returns inside the
			// try.
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);
		}
		// Reached only after createOrg reported the org as existing and created.
		return AutomationActionStatus.SUCCESS;
	}

}
