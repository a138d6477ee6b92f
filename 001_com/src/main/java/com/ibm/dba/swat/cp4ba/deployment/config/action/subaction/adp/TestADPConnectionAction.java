/*
 * Defines a connection-test sub-action that checks, in order, BA Studio, ADP, a Git server and a
 * CPE object store, and stops at the first failure. createFromJSON reads each setting from the
 * JSON config, falling back to the parent action, and decides whether Git access uses the local
 * Gitea instance. In validation-only mode it checks the settings through validateConfig; otherwise
 * it throws on missing values when the sub-action is enabled. At run time, a full set of seven
 * external-cluster settings switches every check to URLs built on a cloned RetrievalConfig;
 * otherwise endpoints come from the local config. Any CPE connection that was opened is closed in
 * a finally block, which also prints the completion message.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The instance holds only the resolved settings from createFromJSON; each call to run repeats all
 * checks against these settings and keeps no state between runs.
 */
public class TestADPConnectionAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
	public final static String CLASSNAME = TestADPConnectionAction.class.getName();
	/**
	 * Returned by getIdentifier as the fixed identifier of this sub-action type.
	 */
	public final static String IDENTIFIER = "TESTCONNECTION";
	/**
	 * Settings that validation requires, from this config or its parent, when Git access goes to
	 * an external server.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("objectStoreName",
			"gitServerUrl","gitUserName","gitApiKey");
	/**
	 * When the local Gitea instance is used, the Git server, user and key come from the local
	 * config, so only the object store name is required.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT_LOCALGITEA = Arrays.asList("objectStoreName"
			);	
	/**
	 * The seven external-cluster settings, each declared optional for validateConfig; they are
	 * filled once in the static block below.
	 */
	private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, AbstractActionSubActionBase.Optional>();
	
	static {
		OPTIONALCONFIGPARAMSWITHPARENT.put("ocpBaseUrl", new AbstractActionSubActionBase.Optional(true,"null"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("iamUrlPrefix", new AbstractActionSubActionBase.Optional(true,"null"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("cpdUrlPrefix", new AbstractActionSubActionBase.Optional(true,"null"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("cpeUrlPrefix", new AbstractActionSubActionBase.Optional(true,"null"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("adpUrlPrefix", new AbstractActionSubActionBase.Optional(true,"null"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("adpServerUserName", new AbstractActionSubActionBase.Optional(true,"null"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("adpServerUserPassword", new AbstractActionSubActionBase.Optional(true,"null"));		
	}
	
	@SuppressWarnings("unused")
	public static TestADPConnectionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// Each setting is taken from this config through resolve against the local config when the
		// key is present; otherwise it is read from the parent action, so it may be null.
		String objectStoreName = config.has("objectStoreName") ? resolve(debug,localConfig, config.getString("objectStoreName")) : (String)parent.getValue("objectStoreName");
		String gitServerUrl = config.has("gitServerUrl") ? resolve(debug,localConfig, config.getString("gitServerUrl")) : (String)parent.getValue("gitServerUrl");
		String gitUserName = config.has("gitUserName") ? resolve(debug,localConfig, config.getString("gitUserName")) : (String)parent.getValue("gitUserName");
		String gitApiKey= config.has("gitApiKey") ? resolve(debug,localConfig, config.getString("gitApiKey")) : (String)parent.getValue("gitApiKey");		
		// The key given as this placeholder, compared case-insensitively, is replaced by the local
		// Gitea repository key, so a non-null key blocks the Gitea choice below.
		if ("$GITREPOAPIKEY$".equalsIgnoreCase(gitApiKey)) {
			gitApiKey = localConfig.getLocalGiteaRepoAPIKey();
		}
		boolean useGitea = false;
		// Local Gitea is chosen only when all three Git values are null and the local config
		// reports Gitea as available; any single Git value forces an external server.
		if (gitServerUrl==null && gitUserName==null && gitApiKey==null) {
			useGitea = localConfig.isLocalGiteaAvailable();
		} else {
			useGitea = false;
		}
		
		String ocpBaseUrl = config.has("ocpBaseUrl") ? resolve(debug,localConfig, config.getString("ocpBaseUrl")) : (String)parent.getValue("ocpBaseUrl");
		String iamUrlPrefix = config.has("iamUrlPrefix") ? resolve(debug,localConfig, config.getString("iamUrlPrefix")) : (String)parent.getValue("iamUrlPrefix");
		String cpdUrlPrefix = config.has("cpdUrlPrefix") ? resolve(debug,localConfig, config.getString("cpdUrlPrefix")) : (String)parent.getValue("cpdUrlPrefix");
		String cpeUrlPrefix = config.has("cpeUrlPrefix") ? resolve(debug,localConfig, config.getString("cpeUrlPrefix")) : (String)parent.getValue("cpeUrlPrefix");	
		String adpUrlPrefix = config.has("adpUrlPrefix") ? resolve(debug,localConfig, config.getString("adpUrlPrefix")) : (String)parent.getValue("adpUrlPrefix");	
		String adpUserId = config.has("adpServerUserName") ? resolve(debug,localConfig, config.getString("adpServerUserName")) : (String)parent.getValue("adpServerUserName");	
		String adpUserPassword = config.has("adpServerUserPassword") ? resolve(debug,localConfig, config.getString("adpServerUserPassword")) : (String)parent.getValue("adpServerUserPassword");	

		// The required list follows the Gitea choice, so validation does not demand Git settings
		// that will come from the local config.
		List<String> expectedConfigParamsWithParent = useGitea ? EXPECTEDCONFIGPARAMSWITHPARENT_LOCALGITEA : EXPECTEDCONFIGPARAMSWITHPARENT;
		
		// In validation-only mode, results go to stats through validateConfig and the explicit
		// checks below are skipped, yet an instance is still built.
		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is on for this class; otherwise
			// validateConfig gets null.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent
					, false,  "TestADPConnection", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config
					, expectedConfigParamsWithParent, null
					, OPTIONALCONFIGPARAMSWITHPARENT, null);
		} else {
			// A null result from isEnabled is treated as disabled, so no parameter checks run.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				//Check each value
				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				}
				// The cluster settings are all or nothing: once any of them is given, a missing
				// one throws, and only then must the Git values be present when Gitea is not used.
				if (ocpBaseUrl != null || iamUrlPrefix != null || cpdUrlPrefix != null || cpeUrlPrefix != null || adpUserId != null || adpUserPassword != null ) {
					if (ocpBaseUrl == null || iamUrlPrefix == null || cpdUrlPrefix == null || cpeUrlPrefix == null || adpUrlPrefix == null || adpUserId == null || adpUserPassword == null ) {	
						throw new IllegalArgumentException("If one of the parameters 'ocpBaseUrl', 'iamUrlPrefix', 'cpdUrlPrefix', 'cpeUrlPrefix', 'adpUrlPrefix', 'adpServerUserName', 'adpServerUserPassword' are specified all of these parameters must be specified but at least one is missing");
					}
					if (!useGitea && gitServerUrl == null) {
						throw new IllegalArgumentException("Parameter 'gitServerUrl' is missing or could not be resolved");
					}
					if (!useGitea && gitUserName == null) {
						throw new IllegalArgumentException("Parameter 'gitUserName' is missing or could not be resolved");
					}
					if (!useGitea && gitApiKey == null) {
						throw new IllegalArgumentException("Parameter 'gitApiKey' is missing or could not be resolved");
					}
				}
			}
		}
		
		// The instance is built in both modes, with any of the values possibly null.
		TestADPConnectionAction result = new TestADPConnectionAction(commonData, ocpBaseUrl, iamUrlPrefix, cpdUrlPrefix, cpeUrlPrefix, adpUrlPrefix, adpUserId, adpUserPassword, objectStoreName, useGitea, gitServerUrl, gitUserName, gitApiKey);
		return result;
	}
	
	/**
	 * Fixed at creation and read by run to decide whether Git credentials come from the local
	 * config or from the fields below.
	 */
	private boolean useGitea;
	private String ocpBaseUrl; 
	private String iamUrlPrefix; 
	private String cpdUrlPrefix; 
	private String cpeUrlPrefix;  
	private String adpUrlPrefix;
	private String adpUserId; 
	private String adpUserPassword;
	private String gitServerUrl;
	private String gitUserName;
	private String gitApiKey;
	/**
	 * Name of the object store that the last check connects to through the CPE Java API.
	 */
	private String objectStoreName;
	
	public TestADPConnectionAction(CommonData commonData
			, String ocpBaseUrl
			, String iamUrlPrefix
			, String cpdUrlPrefix
			, String cpeUrlPrefix
			, String adpUrlPrefix
			, String adpUserId
			, String adpUserPassword
			, String objectStoreName
			, boolean useGitea
			, String gitServerUrl
			, String gitUserName
			, String gitApiKey
			) {
		// Shared data such as the enabled state and the skip-on-failure setting is held by the
		// base class.
		super(commonData, false);

		this.objectStoreName = objectStoreName;
		this.ocpBaseUrl  = ocpBaseUrl;
		this.iamUrlPrefix = iamUrlPrefix;
		this.cpdUrlPrefix = cpdUrlPrefix;
		this.cpeUrlPrefix = cpeUrlPrefix;
		this.adpUrlPrefix = adpUrlPrefix;
		this.adpUserId = adpUserId;
		this.adpUserPassword = adpUserPassword;
		this.useGitea = useGitea;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = gitUserName;
		this.gitApiKey = gitApiKey;		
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
		// Returning true marks this sub-action as a connection test for callers that filter
		// sub-actions by kind.
		return true;
	}
	
	@Override
	public JSONObject toJSON() {
		// Only non-null settings are written, under the same keys createFromJSON reads, so the
		// output can be read back. useGitea is not written and is derived again on reading.
		// gitApiKey holds the value after placeholder replacement.
		JSONObject result = toJSONCommon();
		if (ocpBaseUrl!=null) {
			result.put("ocpBaseUrl", ocpBaseUrl);
		}
		if (iamUrlPrefix!=null) {
			result.put("iamUrlPrefix", iamUrlPrefix);
		}
		if (cpdUrlPrefix!=null) {
			result.put("cpdUrlPrefix", cpdUrlPrefix);
		}
		if (cpeUrlPrefix!=null) {
			result.put("cpeUrlPrefix", cpeUrlPrefix);
		}
		if (adpUrlPrefix!=null) {
			result.put("adpUrlPrefix", adpUrlPrefix);
		}
		if (adpUserId!=null) {
			result.put("adpServerUserName", adpUserId);
		}		
		if (adpUserPassword!=null) {
			result.put("adpServerUserPassword", adpUserPassword);
		}		
		if (objectStoreName!=null) {
			result.put("objectStoreName", objectStoreName);
		}		
		if (gitServerUrl!=null) {
			result.put("gitServerUrl", gitServerUrl);
		}
		if (gitUserName!=null) {
			result.put("gitUserName", gitUserName);
		}
		if (gitApiKey!=null) {
			result.put("gitApiKey", gitApiKey);
		}		
		return result;
	}
	
	/**
	 * Returns null unless all seven cluster settings are set, in which case run uses the local
	 * config instead. Otherwise it changes a clone, so the caller's rConfig is left unchanged.
	 */
	private RetrievalConfig getRetrievalConfig(RetrievalConfig rConfig) {
		if (ocpBaseUrl!=null && iamUrlPrefix != null && cpdUrlPrefix != null && cpeUrlPrefix != null && adpUrlPrefix != null && adpUserId != null && adpUserPassword != null) {
			RetrievalConfig _rConfig = rConfig.clone();
			_rConfig.cp4baAdminUserName = adpUserId;
			_rConfig.cp4baAdminPassword = adpUserPassword;
			_rConfig.ocpBaseUrl = ocpBaseUrl;
			_rConfig.iamIdentityUrl  = new StringBuilder("https://").append(iamUrlPrefix).append(".").append(ocpBaseUrl).toString();
			_rConfig.cpdUrl = new StringBuilder("https://").append(cpdUrlPrefix).append(".").append(ocpBaseUrl).toString();
			// The BA Studio URL is built from the CPD prefix, so it has the same host as cpdUrl.
			_rConfig.basUrl = new StringBuilder("https://").append(cpdUrlPrefix).append(".").append(ocpBaseUrl).toString();
			_rConfig.adpUrl = new StringBuilder("https://").append(adpUrlPrefix).append(".").append(ocpBaseUrl).toString();
			return _rConfig;
		}
		return null;
	}	
	
	@Override
	public AutomationActionStatus run(ILog debug
			, int indent, RetrievalConfig rConfig, ILocalConfig localConfig
			, Map<String, String> globalContext
			, Map<String, Object> internalContext
			) 
	{
		// The fine-logging check is done once and reused for every log call below.
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		// A non-null status means this sub-action is disabled. It is returned before the start
		// message, so the finally block's completion message is not printed either.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult!=null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		String localCpeUrlPrefix;
		String basRESTEndpointUrl;
		String adpRESTEndpointUrl;
		// A non-null clone means an external cluster is targeted; its URLs replace the local
		// endpoints for BA Studio and ADP.
		RetrievalConfig _rConfig = getRetrievalConfig(rConfig);
		if (_rConfig!=null) {
			// The CPE prefix is taken straight from the field because the cloned config holds no
			// CPE URL.
			localCpeUrlPrefix = cpeUrlPrefix;
			basRESTEndpointUrl = _rConfig.basUrl;
			adpRESTEndpointUrl = _rConfig.adpUrl;
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "run", new StringBuilder("Accessing external cluster '").append(_rConfig.ocpBaseUrl).append("'").toString());
			}
			SysOut.println(new StringBuilder(indentStr).append("Accessing external cluster '").append(_rConfig.ocpBaseUrl).append("'").toString());
		} else {
			// With no external cluster, the caller's config is used as it is and endpoints come
			// from the local config.
			_rConfig = rConfig;
			localCpeUrlPrefix = localConfig.getCPEUrlPrefix();
			basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
			adpRESTEndpointUrl = localConfig.getADPDesignerRESTEndpointUrl();
		}

		// Declared outside the try so that the finally block can close a connection opened in the
		// innermost step.
		CPEConnection cpeConnection = null;
		try {
			// A null StudioConfig counts as a failed BA Studio check; ADP, Git and CPE are then
			// not tried.
			StudioConfig studioConfig = BASManagerUtil.getStudioConfig(debug, _rConfig, basRESTEndpointUrl);
			if (studioConfig!=null) {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to BA Studio");
				}
				SysOut.println(new StringBuilder(indentStr).append("Successfuly performed connection test to BA Studio").toString());

				// Only a result equal to OK, ignoring case, counts as success; any other string or
				// null fails the sub-action.
				String adpTestResult = ADPManagerUtil.testADPConnection(debug, _rConfig, adpRESTEndpointUrl);
				if ("OK".equalsIgnoreCase(adpTestResult)) {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to ADP");
					}
					SysOut.println(new StringBuilder(indentStr).append("Successfuly performed connection test to ADP").toString());
					
					String localGitServerUrl = null;
					String localGitUserName = null;
					String localGitUserPwd = null;
					String localGitToken= null;
					// Gitea credentials include a password and a token from the local config.
					if (useGitea) {
						localGitServerUrl = localConfig.getGiteaRESTEndpointUrl();
						localGitUserName = localConfig.getLocalGiteaRepoUser();
						localGitToken = localConfig.getLocalGiteaRepoAPIKey();
						localGitUserPwd = localConfig.getLocalGiteaRepoPwd();
					} else {
						localGitServerUrl = gitServerUrl;
						localGitUserName = gitUserName;
						// An external Git server gets only the configured token, with a null
						// password.
						localGitUserPwd = null;
						localGitToken = gitApiKey;
					}
					// The SSL-check flag is read from the caller's config, not from the clone.
					String result = GitManagerUtil.canConnectToGit(debug, rConfig.disableSSLCheck, useGitea, localGitServerUrl, localGitUserName, localGitUserPwd, localGitToken);
					if ("OK".equalsIgnoreCase(result)) {
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "run", new StringBuilder("Successfuly performed connection test to Git server '").append(localGitServerUrl).append("'").toString());
						}
						SysOut.println(new StringBuilder(indentStr).append("Successfuly performed connection test to Git server '").append(localGitServerUrl).append("'").toString());
						try {
							// A RuntimeException from connecting is caught below and turned into a
							// failure status instead of reaching the caller.
							cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, _rConfig, localCpeUrlPrefix, objectStoreName);
							// A connection that opens but is not attached to the object store is
							// reported as a missing store and fails the sub-action.
							if (!cpeConnection.isConnectedToObjectStore()) {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder("Failure connecting to ADP object store - Object store '").append(objectStoreName).append("' does not exist").toString());
								// Each failure path picks FAILUREANDSKIPREMAINING when the
								// sub-action is set to skip the rest on failure, and FAILURE
								// otherwise.
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							if (isFineLoggable) {
								debug.log(LogLevel.FINE, CLASSNAME, "run", new StringBuilder("Successfuly performed connection test to object store '").append(objectStoreName).append("' via CPE Java API").toString());
							}
							SysOut.println(new StringBuilder(indentStr).append("Successfuly performed connection test to object store '").append(objectStoreName).append("' via CPE Java API").toString());							
						} catch (RuntimeException e) {
							if (isFineLoggable) {
								debug.log(LogLevel.FINE, CLASSNAME, "run", new StringBuilder("Failed to succesfully perform connection test to object store '").append(objectStoreName).append("' via CPE Java API - Error ").append(e).append("\n").append(Util.getStacktrace(e)).toString());
							}
							SysOut.println(new StringBuilder(indentStr).append("Failed to succesfully perform connection test to object store '").append(objectStoreName).append("' via CPE Java API - Error ").append(e).append("\n").append(Util.getStacktrace(e)).toString());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						// SUCCESS is reached only after all four checks pass.
						return AutomationActionStatus.SUCCESS;
					} else {
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME, "run",new StringBuilder("Failed to succesfully perform connection test to Git server '").append(localGitServerUrl).append("'").toString());
						}
						SysOut.println(new StringBuilder(indentStr).append("Failed to succesfully perform connection test to Git server '").append(localGitServerUrl).append("'").toString());
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to ADP");
					}
					SysOut.println(new StringBuilder(indentStr).append("Failed to succesfully perform connection test to ADP").toString());
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
			} else {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to BA Studio");
				}
				SysOut.println(new StringBuilder(indentStr).append("Failed to succesfully perform connection test to BA Studio").toString());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} finally {
			// This runs on every return after the disabled check. A connection is closed only if
			// connectToCPEObjectStore returned one, including one not attached to the store.
			if (cpeConnection!=null) {
				CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			}
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
