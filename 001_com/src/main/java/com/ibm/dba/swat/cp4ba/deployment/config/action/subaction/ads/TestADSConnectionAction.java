/*
 * Builds a connection test sub action from JSON that, when run, probes three services in a fixed
 * order and stops at the first failure: the BAS studio endpoint through getStudioConfig, a Git
 * server, then the ADS designer endpoint. createFromJSON chooses between explicit Git settings and
 * the local Gitea settings held by localConfig. The local ones are used only when gitServerUrl,
 * userName and apiKey all resolve to null and localConfig reports local Gitea as available. run
 * picks the Git credentials from that choice and reports each step both to the debug log at FINE
 * level and through SysOut.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Action Sub Action to test connection to ADS. 
 */
public class TestADSConnectionAction extends AbstractActionSubActionBase implements ISubAction {
	
	public static final String CLASSNAME = TestADSConnectionAction.class.getName();
	
	public static final String IDENTIFIER				= "TESTCONNECTION";
	
	// mandatory parameters in sub action config context
	private static final List<String> EXPECTEDCONFIGPARAMS					= Arrays.asList("gitServerUrl","userName","apiKey");
	
	// mandatory parameters in sub action config context when using local git
	private static final List<String> EXPECTEDCONFIGPARAMS_LOCALGITEA		= null;
	
	/**
	 * Fixed at creation; decides in run whether the explicit fields or the localConfig Gitea
	 * settings reach canConnectToGit.
	 */
	private boolean useGitea;
	private String gitServerUrl;
	private String gitUserName;
	private String gitApiKey;
		
	/*
	 * - config ActionSubActionBase JSON object
	 */
	public static TestADSConnectionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent,
			AutomationScriptValidationStats stats,
			JSONObject config) {

		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug,  parent, localConfig, config);
		
		String gitServerUrl = config.has("gitServerUrl") ? resolve(debug, localConfig,config.getString("gitServerUrl")) : null;
		String gitUserName = config.has("userName") ? resolve(debug, localConfig,config.getString("userName")) : null;
		String gitApiKey = config.has("apiKey") ? resolve(debug, localConfig,config.getString("apiKey")) : null;
		
		// Either placeholder, compared without regard to case, is replaced by the local Gitea API
		// key, even when a server URL and user name are given explicitly.
		if ("$GITREPOAPIKEY$".equalsIgnoreCase(gitApiKey) || "$ADSGITREPOAPIKEY$".equalsIgnoreCase(gitApiKey)) {
			gitApiKey = localConfig.getLocalGiteaRepoAPIKey();
		}
		
		boolean useGitea = false; 
		// All three must be null. Example: a config holding only gitServerUrl keeps useGitea
		// false, so an enabled sub action then fails on the missing userName.
		if (gitServerUrl == null && gitUserName == null && gitApiKey == null)
			useGitea = localConfig.isLocalGiteaAvailable();
		
		List<String> expectedConfigParams = useGitea ? EXPECTEDCONFIGPARAMS_LOCALGITEA : EXPECTEDCONFIGPARAMS; 
		
		if (localConfig.isOnlyValidation()) {		
			// No parent-context or optional parameter lists are passed, so only the sub action's
			// own mandatory parameters are validated.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "TestADSConnectionAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, expectedConfigParams, null, null);
		}
		else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig,config);
			if (isEnabled != null && isEnabled) {
				// These checks apply only on the explicit-server path, since the Gitea path takes
				// its values from localConfig at run time.
				if (!useGitea && gitServerUrl == null) 
					throw new IllegalArgumentException("Parameter 'gitServerUrl' is missing or could not be resolved");
				if (!useGitea && gitUserName == null) 
					throw new IllegalArgumentException("Parameter 'userName' is missing or could not be resolved");
				if (!useGitea && gitApiKey == null) 
					throw new IllegalArgumentException("Parameter 'apiKey' is missing or could not be resolved");
			}
		}

		return new TestADSConnectionAction(commonData,useGitea,gitServerUrl,gitUserName,gitApiKey);
	}

	public TestADSConnectionAction(CommonData commonData, boolean useGitea, String gitServerUrl, String gitUserName, String gitApiKey) {
		super(commonData,false);
		this.useGitea = useGitea;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = gitUserName;
		this.gitApiKey = gitApiKey;
	}
	
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	public boolean isDownloadResourceSubAction() {
		return false;
	}

	public boolean isTestConnectionSubAction() {
		return true;
	}
		
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		// Null fields are left out; the user name and key are written under gitUserName and
		// gitApiKey, while createFromJSON reads userName and apiKey, and useGitea is not written
		// at all.
		if (gitServerUrl != null)
			result.put("gitServerUrl", gitServerUrl);
		if (gitUserName != null)
			result.put("gitUserName", gitUserName);
		if (gitApiKey != null)
			result.put("gitApiKey", gitApiKey);
		return result;
	}

	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME); 
		
		String indentStr = getIndent(indent);
		
		long start = System.currentTimeMillis();

		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) 
			return disabledCheckResult;
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
		
		try {	
			StudioConfig studioConfig = BASManagerUtil.getStudioConfig(debug, rConfig, basRESTEndpointUrl);
			
			// A null studio config counts as a failed connection, and the Git and ADS tests are
			// not attempted.
			if (studioConfig == null) {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to BA Studio");

				SysOut.println(indentStr+"Failed to succesfully perform connection test to BA Studio");

				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to BA Studio");

			SysOut.println(indentStr+"Successfuly performed connection test to BA Studio");

			String localGitServerUrl = null;
			String localGitUserName = null;
			String localGitUserPwd = null;
			String localGitToken = null;
			
			if (useGitea) {
				localGitServerUrl = localConfig.getGiteaRESTEndpointUrl();
				localGitUserName = localConfig.getLocalGiteaRepoUser();
				localGitToken = localConfig.getLocalGiteaRepoAPIKey();
				// The Gitea path passes both a token and a password.
				localGitUserPwd = localConfig.getLocalGiteaRepoPwd();
			}
			else {
				localGitServerUrl = gitServerUrl;
				localGitUserName = gitUserName;
				// The explicit-server path authenticates with the API key as a token and no
				// password.
				localGitUserPwd = null;
				localGitToken = gitApiKey;
			}
			
			// Any result other than "OK", compared without regard to case, counts as failure; a
			// null result also fails the check because equalsIgnoreCase returns false for null.
			String result = GitManagerUtil.canConnectToGit(debug, rConfig.disableSSLCheck, useGitea, localGitServerUrl, localGitUserName, localGitUserPwd, localGitToken);

			if (!"OK".equalsIgnoreCase(result)) {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to Git server '"+localGitServerUrl+"'");

				SysOut.println(indentStr+"Failed to succesfully perform connection test to Git server '"+localGitServerUrl+"'");

				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to Git server '"+localGitServerUrl+"'");

			SysOut.println(indentStr+"Successfuly performed connection test to Git server '"+localGitServerUrl+"'");

			// Reached only after both the BAS and the Git tests succeeded.
			result = ADSManagerUtil.testADSConnection(debug, rConfig, adsRESTEndpointUrl);
			if ("OK".equalsIgnoreCase(result)) {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to ADS");

				SysOut.println(indentStr+"Successfuly performed connection test to ADS");

				// The only path that returns SUCCESS.
				return AutomationActionStatus.SUCCESS;
			}
			else {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to ADS");

				SysOut.println(indentStr+"Failed to succesfully perform connection test to ADS");

				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
		} finally {
			// Prints the completion message on each return after the start message; with no catch
			// block, any exception from the three tests still leaves run after this message.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
