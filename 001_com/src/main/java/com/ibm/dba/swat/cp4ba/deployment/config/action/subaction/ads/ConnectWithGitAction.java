/*
 * Connects a decision project, found by display name, to a Git repository, using either a
 * configured API key or the key of a local Gitea instance. createFromJSON resolves the config and
 * replaces API-key placeholders with the local Gitea key. From the resulting key it decides
 * whether the Gitea path is used, which also changes which keys are required. run can take the
 * repo URL from internalContext, where it also reads GITREPOURL and GITREPOEMPTY, and it finds or
 * reuses the cached project. It connects only when the project has no Git repo yet, returning
 * SKIP, SUCCESS or FAILURE, or FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectWithGitAction extends AbstractActionSubActionBase implements ISubAction {
	public final static String CLASSNAME = ConnectWithGitAction.class.getName();
	public final static String IDENTIFIER = "CONNECTWITHGIT";
	
	/**
	 * Two required-key lists exist because no gitApiKey is required when the local Gitea is used,
	 * so validation then checks gitRepoUrl alone.
	 */
	private final static List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("decisionsPrjDisplayName");
	private final static List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("gitRepoUrl", "gitApiKey");
	private final static List<String> EXPECTEDCONFIGPARAMS_LOCALGITEA = Arrays.asList("gitRepoUrl");

	// maxBASQueryRetries - integer - number of query retries against BAS (optional - default is 5)
	private final static Map<String,Optional> OPTIONALCONFIGPARAMSWITHPARENT;
	static {
		OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<>();
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
	}
	
	/**
	 * In validation mode issues go to validateConfig and stats. Otherwise an enabled sub-action
	 * throws IllegalArgumentException for a missing project name, a missing repo URL, or, without
	 * Gitea, a missing API key.
	 */
	public static ConnectWithGitAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats,
			JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		String decisionsPrjDisplayName = (config.has("decisionsPrjDisplayName")) ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : parent.getValue("decisionsPrjDisplayName");
		String gitRepoUrl = (config.has("gitRepoUrl")) ? resolve(debug, localConfig, config.getString("gitRepoUrl")) : null;
		String gitApiKey = (config.has("gitApiKey")) ? resolve(debug, localConfig, config.getString("gitApiKey")) : null;
		
		// special handling in case we have $GITREPOAPIKEY$ or $ADSGITREPOAPIKEY$
		boolean useGitea = false;
		// Either placeholder, in any letter case, is replaced by the local Gitea key, and if
		// localConfig returns null for it the key stays null.
		if (("$GITREPOAPIKEY$".equalsIgnoreCase(gitApiKey)) || ("$ADSGITREPOAPIKEY$".equalsIgnoreCase(gitApiKey))) {
			gitApiKey = localConfig.getLocalGiteaRepoAPIKey();
		}

		// Gitea is used only when no key is left after substitution and a local Gitea is reported
		// available. A literal key gives useGitea false, and both keys are required. A placeholder
		// or no key, with Gitea available, gives true, and only gitRepoUrl is required. No key and
		// no Gitea gives false, and an enabled action throws for the missing key.
		if (gitApiKey != null) {
			useGitea = false;
		} else {
			useGitea = localConfig.isLocalGiteaAvailable();
		}
		
		List<String> expectedConfigParams = (useGitea) ? EXPECTEDCONFIGPARAMS_LOCALGITEA : EXPECTEDCONFIGPARAMS;
		
		if (localConfig.isOnlyValidation()) {
			validateConfig((debug.isInfoLoggable(CLASSNAME)) ? debug : null, indent, false , "ConnectWithGitAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, expectedConfigParams, OPTIONALCONFIGPARAMSWITHPARENT, null);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled) {
				if (decisionsPrjDisplayName == null) {
					throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
				}
				if (gitRepoUrl == null) {
					throw new IllegalArgumentException("Parameter 'gitRepoUrl' is missing or could not be resolved");
				}
				if ((!useGitea) && (gitApiKey == null)) {
					throw new IllegalArgumentException("Parameter 'gitApiKey' is missing or could not be resolved");
				}
			}
		}

		// The retry count comes from this config, then the parent's value, then 5.
		Integer maxBASQueryRetries = (config.has("maxBASQueryRetries")) ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : parent.getValueInt("maxBASQueryRetries");
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;
		}
		
		return new ConnectWithGitAction(commonData, useGitea, decisionsPrjDisplayName, gitRepoUrl, gitApiKey, maxBASQueryRetries);
	}

	/**
	 * Set once in createFromJSON. When it is true, run fetches the Gitea key from localConfig
	 * instead of using gitApiKey.
	 */
	private boolean useGitea;
	private String decisionsPrjDisplayName;
	private String gitRepoUrl;
	private String gitApiKey;
	private int maxBASQueryRetries;
	
	public ConnectWithGitAction(CommonData commonData, boolean useGitea, String decisionsPrjDisplayName, String gitRepoUrl, String gitApiKey, int maxBASQueryRetries) {
		super(commonData, false);

		this.useGitea = useGitea;
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.gitRepoUrl = gitRepoUrl;
		this.gitApiKey = gitApiKey;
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

		result.put("decisionsPrjDisplayName", decisionsPrjDisplayName);
		result.put("gitRepoUrl", gitRepoUrl);
		// The key is left out when null, as on the Gitea path.
		if (gitApiKey != null) {
			result.put("gitApiKey", gitApiKey);
		}
		result.put("maxBASQueryRetries", maxBASQueryRetries);
		
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		
		// isEnabled is the inherited field, and only enabled actions show the repo URL in the
		// label.
		if (isEnabled) {
			return superLabel + " - gitRepo=" + gitRepoUrl;
		} else {
			return superLabel;
		}
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext,
			Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		// A GITREPOURL entry marks the repo as created by a preceding action. A GITREPOEMPTY entry
		// must be a Boolean or the cast throws, and it defaults to false when absent.
		boolean isGitRepoCreatedByAction = internalContext.containsKey("GITREPOURL");
		boolean isGitRepoEmpty = (internalContext.containsKey("GITREPOEMPTY")) ? ((Boolean)internalContext.get("GITREPOEMPTY")).booleanValue() : false;
		// The placeholder is replaced on the field itself from internalContext. If that key is
		// absent the field becomes null, which is reported as a failure only after the disabled
		// check.
		if ("!GITREPOURL!".equalsIgnoreCase(this.gitRepoUrl)) {
			this.gitRepoUrl = (String)internalContext.get("GITREPOURL");
		}
		
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext); 
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		if (this.gitRepoUrl == null) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to resolve placeholder '!GITREPOURL!' - Likely no proceeding (active) 'CREATEGITREPO' action");
			return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();

		ADS_PRJ prj;
		// Uses the same project lookup and caching under 'project' as the ML provider action. A
		// failed lookup returns before the try, so no completion message is logged.
		if (ADS_PRJ.isCachedIn(internalContext, this.decisionsPrjDisplayName)) {
			prj = (ADS_PRJ)internalContext.get("project");
		} else {
			prj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, this.decisionsPrjDisplayName, this.maxBASQueryRetries);
			if (prj == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find decision project '" + this.decisionsPrjDisplayName + "'");
				return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			internalContext.put("project", prj);
		}
		try {
			// A null or empty connected repo means the project is not yet connected. Any other
			// value ends with SKIP, naming the repo already connected.
			String connectedGitRepo = ADSManagerUtil.getConncectedGitRepo(debug, rConfig, adsRESTEndpointUrl, prj);
			if ((connectedGitRepo == null) || (connectedGitRepo.length() == 0)) {
				// Connect when the repo was not created by a preceding action, or was created and
				// reported empty. With GITREPOURL present and GITREPOEMPTY false the action fails.
				// With GITREPOURL absent it connects regardless of GITREPOEMPTY.
				if ((!isGitRepoCreatedByAction) || (isGitRepoEmpty)) {
					String localGitToken;
					// On the Gitea path the key is read from localConfig at run time, not from the
					// stored gitApiKey, which is null in that case unless a placeholder resolved.
					if (this.useGitea) {
						localGitToken = localConfig.getLocalGiteaRepoAPIKey();
					} else {
						localGitToken = this.gitApiKey;
					}
					boolean success = ADSManagerUtil.connectWithGit(debug, rConfig, adsRESTEndpointUrl, prj, this.gitRepoUrl, localGitToken);
					if (success) {
						printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully connected decision project '" + prj.displayName + "' to Git repo '" + this.gitRepoUrl + "'");
						return AutomationActionStatus.SUCCESS;
					} else {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to connect decision project '" + prj.displayName + "' to Git repo '" + this.gitRepoUrl + "'");
						return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
				} else {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to connect decision project '" + prj.displayName + "' to Git repo '" + this.gitRepoUrl + "' as repo is not empty (see warning from previous action");
					return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
			} else {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping connecting decision project '" + prj.displayName + "' to Git repo '" + this.gitRepoUrl + "' - Decision project is already connected to Git repo '" + connectedGitRepo + "'");
				return AutomationActionStatus.SKIP;
			}
		} finally {
			// Logs completion for every return inside the try, including skip and both failure
			// branches.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
