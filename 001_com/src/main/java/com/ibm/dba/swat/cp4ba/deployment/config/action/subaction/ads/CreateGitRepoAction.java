/*
 * Makes sure a Git organization and repository exist for an ADS project. It targets either an
 * external Git server named in the config, or a local Gitea when none of server URL, user name and
 * API key is configured and localConfig reports Gitea as available. createFromJSON resolves the
 * config values, fixes the mode, and enforces required parameters for enabled actions. run fills
 * the localGit* connection fields for the chosen mode and re-resolves the repo name and
 * description against the run contexts. It may adopt the repo already linked to the ADS project,
 * then checks or creates the org, checks permission, and reuses or creates the repo. The outcome
 * goes to internalContext as GITREPOURL, GITREPOCREATED and GITREPOEMPTY.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.git.OrgInfo;
import com.ibm.dba.swat.cp4ba.tools.git.RepoInfo;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateGitRepoAction extends AbstractADSAction implements ISubAction {

	public static final String CLASSNAME = CreateGitRepoAction.class.getName();

	public static final String IDENTIFIER = "CREATEGITREPO";

	/**
	 * For an external server, the connection parameters must be configured along with the org and
	 * repo settings.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "gitServerUrl", "userName", "apiKey", "orgName", "repoName", "repoDescription" });
	
	/**
	 * In local Gitea mode, the server, user and key come from localConfig, so only the org and
	 * repo settings are expected.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS_LOCALGITEA = Arrays.asList(new String[] { "orgName", "repoName", "repoDescription" });
	
	/**
	 * Fixed once in createFromJSON; run uses it to choose where the connection settings come from.
	 */
	private boolean useGitea;
	private String gitServerUrl;
	private String gitUserName;
	private String gitApiKey;

	/**
	 * These four fields are not set by the constructor. run fills them on each call, from
	 * localConfig in Gitea mode or from the configured values otherwise; localGitUserPwd stays
	 * null in external mode.
	 */
	private String localGitServerUrl;
	private String localGitUserName;
	private String localGitUserPwd;
	private String localGitToken;
	
	private String orgName;
	private String repoName;
	private String repoDescription;
	
	public static CreateGitRepoAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		String gitServerUrl = null;
		if (config.has("gitServerUrl")) {
			gitServerUrl =  resolve(debug, localConfig, config.getString("gitServerUrl"));
		}

		String gitUserName = null;
		if (config.has("userName")) {
			gitUserName = resolve(debug, localConfig, config.getString("userName"));
		}

		String gitApiKey = null;
		if (config.has("apiKey")) {
			gitApiKey = resolve(debug, localConfig, config.getString("apiKey"));
		}
		// Either placeholder, compared case-insensitively, is replaced by the local Gitea API key.
		// This happens before the mode check, so a placeholder that maps to a non-null key counts
		// as configured and keeps useGitea false.
		if ("$GITREPOAPIKEY$".equalsIgnoreCase(gitApiKey) || "$ADSGITREPOAPIKEY$".equalsIgnoreCase(gitApiKey)) {
			gitApiKey = localConfig.getLocalGiteaRepoAPIKey();
		}
		
		boolean useGitea = false;
		// Gitea mode needs all three connection values to be absent. If only gitServerUrl is
		// given, for example, useGitea stays false, and an enabled action then fails on the
		// missing 'userName'.
		if ( (gitServerUrl == null) && (gitUserName== null) && (gitApiKey == null) ) {
			useGitea = localConfig.isLocalGiteaAvailable();
		}	
		
		String orgName = null;
		if (config.has("orgName")) {
			orgName = resolve(debug, localConfig, config.getString("orgName"));
		}
		
		String repoName = null;
		if (config.has("repoName")) {
			repoName = resolve(debug, localConfig, config.getString("repoName"));
		}
		
		String repoDescription = null;
		if (config.has("repoDescription")) {
			repoDescription = resolve(debug, localConfig, config.getString("repoDescription"));
		}
		
		// Validation uses the parameter list that matches the chosen mode, so a Gitea-mode config
		// is not reported as lacking server credentials.
		List<String> expectedConfigParams = useGitea ? EXPECTEDCONFIGPARAMS_LOCALGITEA : EXPECTEDCONFIGPARAMS;
		
		if (localConfig.isOnlyValidation()) {
			ILog infoDebug = debug.isInfoLoggable(CLASSNAME) ? debug : null; 
			validateConfig(infoDebug, indent, false, "CreateGitRepoAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, expectedConfigParams, null, null);
		} else {			
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config); 
			if (isEnabled!= null && isEnabled) {
				if ( !useGitea && (gitServerUrl == null)) {
					throw new IllegalArgumentException("Parameter 'gitServerUrl' is missing or could not be resolved");
				}				
				if ( !useGitea && (gitUserName == null)) {
					throw new IllegalArgumentException("Parameter 'userName' is missing or could not be resolved");
				}				
				if (!useGitea && (gitApiKey == null)) {
					throw new IllegalArgumentException("Parameter 'apiKey' is missing or could not be resolved");
				}	
				// The external-server path is refused when localConfig says GitHub downloads are
				// disabled globally; local Gitea mode is unaffected.
				if (!useGitea && (localConfig.isDownloadFromGitHubDisabled())) {
					throw new IllegalArgumentException("Action cannot be invoked when access to GitHub is disabled globally");
				}	
				if (orgName == null) {
					throw new IllegalArgumentException("Parameter 'orgName' is missing or could not be resolved");
				}	
				if (repoName == null) {
					throw new IllegalArgumentException("Parameter 'repoName' is missing or could not be resolved");
				}		
				if (repoDescription == null) {
					throw new IllegalArgumentException("Parameter 'repoDescription' is missing or could not be resolved");
				}			
			}
		}
		
		return new CreateGitRepoAction(commonData, useGitea, gitServerUrl, gitUserName, gitApiKey, orgName, repoName, repoDescription);
	}
	
	public CreateGitRepoAction(CommonData commonData, boolean useGitea, String gitServerUrl, String userName, String apiKey, String orgName, String repoName, String repoDescription) {
		super(commonData, false);
		this.useGitea = useGitea;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = userName;
		this.gitApiKey = apiKey;
		this.orgName = orgName;
		this.repoName = repoName;
		this.repoDescription = repoDescription;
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
		
		// Connection values are written only when set, so a Gitea-mode action serializes without
		// server, user or key entries.
		if (this.gitServerUrl != null) {
			result.put("gitServerUrl", this.gitServerUrl);
		}
		if (this.gitUserName != null) {
			result.put("userName", this.gitUserName);
		}
		if (this.gitApiKey != null) {
			result.put("apiKey", this.gitApiKey);
		}
		result.put("orgName", this.orgName);
		result.put("repoName", this.repoName);
		result.put("repoDescription", this.repoDescription);

		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		if (this.isEnabled) {
			// localGitServerUrl is assigned in run, so the label shows the server chosen for the
			// current mode only once run has started.
			return superLabel + " - gitRepo=" + this.localGitServerUrl + "/" + this.orgName + "/" + this.repoName;
		} else {
			return superLabel;
		}
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		// The connection settings are recomputed on every run, so changes to the local Gitea
		// values in localConfig are picked up.
		if (this.useGitea) {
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
		
		// Both values are resolved again, this time also against globalContext and
		// internalContext, so values that become available only at run time can be used. The
		// results overwrite the fields. This happens before the disabled check.
		this.repoName = resolve(debug, localConfig, globalContext, internalContext, false, this.repoName);
		this.repoDescription = resolve(debug, localConfig, globalContext, internalContext, false, this.repoDescription);
		
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
	  	printStartSubAction(debug, isFineLoggable, getClass(), indentStr);  
  			
	  	
	  	// Set only when the ADS project is already linked to a repo; it later turns an existing
	  	// repo into a plain SKIP.
	  	boolean gitRepoAlreadyExistsAndIsConnected = false;
	  	
	  	
		try {
			
			// All three inherited checks read internalContext, which an earlier project sub-action
			// may have filled. When they pass, repoName is overwritten with the value from
			// getADSGitRepoUrl, and all later lookups use that value.
			if (doesADSProjectExist(internalContext) && isADSProjectConnectedToGit(internalContext) && isADSGitRepoUrlAvailable(internalContext)) {
				
				this.repoName = getADSGitRepoUrl(internalContext);
				gitRepoAlreadyExistsAndIsConnected = true;
				
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Target ADS project already exists and is connected to Git repo '" + this.repoName + "' in org '" + this.orgName + "' using this repo name instead of orginal repo name");
			}			
			
			
			// The returned OrgInfo supplies doesExist, canCreateRepos and errorMessage, which
			// drive the steps below.
			OrgInfo orgInfo = GitManagerUtil.canCreateProjectsInOrg(debug, rConfig.disableSSLCheck, this.useGitea, this.localGitServerUrl, this.localGitUserName, this.localGitUserPwd, this.localGitToken, this.orgName);
			if (!orgInfo.doesExist) {
				
				// Only Gitea mode tries to create a missing org. On an external server, a missing
				// org falls straight through to the failure below.
				if (this.useGitea) {
					String description = "Automatically generated org '" + this.orgName + "' for usage by ADS";
					orgInfo = GitManagerUtil.createOrg(debug, rConfig.disableSSLCheck, this.useGitea, this.localGitServerUrl,  this.localGitUserName, this.localGitUserPwd, this.localGitToken, this.orgName, description);
					if (orgInfo.doesExist && orgInfo.created) { 
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created Git org '" + this.orgName + "'");
					} else {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create Git org '" + this.orgName + "' - Message: '" + orgInfo.errorMessage + "'");
					}
				}
				
				// This re-check covers both a missing org on an external server and a Gitea org
				// creation that did not succeed.
				if (!orgInfo.doesExist) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create Git repository '" + this.repoName + "' in org '" + this.orgName + "' - Org does not exist '" + orgInfo.errorMessage + "'");
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				
			} else {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Git org '" + this.orgName + "' - Org already exists");
			}
			
			
			// orgInfo comes either from the lookup or from createOrg, so the permission check
			// applies to a newly created org too.
			if (!orgInfo.canCreateRepos) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create Git repository '" + this.repoName + "' in org '" + this.orgName + "' - User cannot create new repos in Org '" + orgInfo.errorMessage + "'");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			RepoInfo repoInfo = GitManagerUtil.getRepoInOrg(debug, rConfig.disableSSLCheck, this.useGitea, this.localGitServerUrl,  this.localGitUserName, this.localGitUserPwd, this.localGitToken, this.orgName, this.repoName);
			// An existing repo never leads to failure. The three SKIP branches differ only in the
			// message and in GITREPOEMPTY. The connected case reports the repo as not empty
			// without consulting isEmpty.
			if (repoInfo.doesExist) {
				
				if (gitRepoAlreadyExistsAndIsConnected) {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Git repository '" + this.repoName + "' in org '" + this.orgName + "' - Repo already exists and is connected to target project");
					internalContext.put("GITREPOURL", repoInfo.clone_url);
					internalContext.put("GITREPOCREATED", Boolean.FALSE);
					internalContext.put("GITREPOEMPTY", Boolean.FALSE);
					return AutomationActionStatus.SKIP;
				} else {
					//TODO: should all repos be allowed? even ones that are not empty? And more importantly, should ADS be allowed to commit "ads" stuff into that repo?
					if (repoInfo.isEmpty) {
						printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Git repo '" + this.repoName + "' in org '" + this.orgName + "' - Empty repo already exists and will be used. Git repo URL '" + repoInfo.clone_url + "'");
						internalContext.put("GITREPOURL", repoInfo.clone_url);
						internalContext.put("GITREPOCREATED", Boolean.FALSE);
						internalContext.put("GITREPOEMPTY", Boolean.TRUE);
						return AutomationActionStatus.SKIP;
					} else {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "WARNING - Failed to create Git repository '" + this.repoName + "' in org '" + this.orgName + "' - Repo already exists but is not empty. May not be a problem in case project is already connected to it");
						internalContext.put("GITREPOURL", repoInfo.clone_url);
						internalContext.put("GITREPOCREATED", Boolean.FALSE);
						internalContext.put("GITREPOEMPTY", Boolean.FALSE);
						return AutomationActionStatus.SKIP;
					}	
				}
			} 
			
			// Reached only when the repo does not exist in the org yet. A successful creation
			// marks the repo as both created and empty.
			repoInfo = GitManagerUtil.createRepoInOrg(debug, rConfig.disableSSLCheck, useGitea, localGitServerUrl, localGitUserName, localGitUserPwd, localGitToken, this.orgName, this.repoName, this.repoDescription);
			if (!repoInfo.isCreated) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create Git repository '" + this.repoName + "' in org '" + this.orgName + "' - Error " + repoInfo.toString());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created Git repo '" + this.repoName + "' in org '" + this.orgName + "' - Git repo URL '" + repoInfo.clone_url + "'");
			internalContext.put("GITREPOURL", repoInfo.clone_url);
			internalContext.put("GITREPOCREATED", Boolean.TRUE);
			internalContext.put("GITREPOEMPTY", Boolean.TRUE);
			
			return AutomationActionStatus.SUCCESS;
		
		} finally {
	  		// Runs on every exit from the try block, including the early returns and exceptions,
	  		// and logs the time elapsed since start.
	  		printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
	  	}
	}
}
