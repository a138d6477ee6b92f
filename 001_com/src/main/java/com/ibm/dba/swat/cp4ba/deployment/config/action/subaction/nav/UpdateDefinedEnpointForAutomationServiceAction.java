/*
 * Changes the remote-service endpoint (URL, user name, password) of one automation service
 * deployed through ICN, as a configurable sub-action. createFromJSON either validates the JSON
 * configuration or checks its required keys, resolves every present value and builds the instance.
 * run logs in as admin, then walks solution server, repository connections, platform
 * configuration, deployed applications and service details, stopping at the first lookup that
 * fails. It then overwrites only the endpoint fields that were configured and sends the modified
 * details back. toJSON writes the same keys that createFromJSON reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerPlatformUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Server;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Servers;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Application;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Applications;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.AutomationServiceDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.AutomationServiceDetailsUpdateResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.StringUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDefinedEnpointForAutomationServiceAction extends AbstractActionSubActionBase implements ISubAction  {
	public static final String CLASSNAME = UpdateDefinedEnpointForAutomationServiceAction.class.getName();

	/**
	 * Value returned by getIdentifier, naming this sub-action type.
	 */
	public static final String IDENTIFIER = "UPDATEAUTOMATIONSERVICEDEFINEDENDPOINT";
	
	
	/**
	 * Keys that must be present; validateConfig checks them during validation-only runs and
	 * createFromJSON checks them itself when the action is enabled.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("name","version","appEngineAppConfigName");
	/**
	 * Keys that may be absent, all three registered with the same Optional settings; an absent key
	 * leaves its field null, which run treats as keep the current value.
	 */
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<String,Optional>();
	
	static {
			OPTIONALCONFIGPARAMS.put("fullUrl", new Optional(true,"-not set-"));
			OPTIONALCONFIGPARAMS.put("username", new Optional(true,"-not set-"));
			OPTIONALCONFIGPARAMS.put("password", new Optional(true,"-not set-"));
	}
	
	
	private String name;
	private String version;
	private String appEngineAppConfigName;
	/**
	 * These three fields are nullable; a null field is neither changed in run nor written by
	 * toJSON.
	 */
	private String fullUrl;
	private String username;
	private String password;
	
	
	/**
	 * @param debug
	 * @param indent
	 * @param localConfig
	 * @param parent
	 * @param stats
	 * @param config
	 * @return
	 */
	public static UpdateDefinedEnpointForAutomationServiceAction createFromJSON(ILog debug,int indent,ILocalConfig localConfig,IAction parent, AutomationScriptValidationStats stats,JSONObject config) {
		// get the common data
		CommonData commonData = getCommonData(debug,parent,localConfig,config);

		// check parameter existence
		if (localConfig.isOnlyValidation()) {
			// Validation-only path: problems are recorded through stats rather than thrown, and
			// the logger is handed over only when info logging is on for this class.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "SetAppPermissionsInICNAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null,EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// A null result is treated like false, so a disabled action skips the required-key
			// checks below.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (!config.has("name")) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}
				if (!config.has("version")) {
					throw new IllegalArgumentException("Parameter 'version' is missing");
				}
				if (!config.has("appEngineAppConfigName")) {
					throw new IllegalArgumentException("Parameter 'appEngineAppConfigName' is missing");
				}
			}
		}
		// During validation-only runs or when the action is disabled a missing name, version or
		// appEngineAppConfigName stays null, since the checks above were skipped.
		String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		String version = config.has("version") ? resolve(debug, localConfig, config.getString("version")) : null;
		String appEngineAppConfigName = config.has("appEngineAppConfigName") ? resolve(debug, localConfig, config.getString("appEngineAppConfigName")) : null;
		// Optional values go through the same resolve step as the required ones.
		String fullUrl = config.has("fullUrl") ? resolve(debug, localConfig, config.getString("fullUrl")) : null;
		String username = config.has("username") ? resolve(debug, localConfig, config.getString("username")) : null;
		String password = config.has("password") ? resolve(debug, localConfig, config.getString("password")) : null;

		return new UpdateDefinedEnpointForAutomationServiceAction(commonData,name,version,appEngineAppConfigName,fullUrl,username,password);
	}
	
	/**
	 * @param commonData
	 * @param name
	 * @param version
	 * @param appEngineAppConfigName
	 * @param fullUrl
	 * @param username 
	 * @param password
	 */
	public UpdateDefinedEnpointForAutomationServiceAction(CommonData commonData, String name, String version, String appEngineAppConfigName, String fullUrl, String username, String password) {
		super(commonData,false);
		this.name=name;
		this.version=version;
		this.appEngineAppConfigName=appEngineAppConfigName;
		this.fullUrl=fullUrl;
		this.username=username;
		this.password=password;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#getIdentifier()
	 */
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#isDownloadResourceSubAction()
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#isTestConnectionSubAction()
	 */
	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	
	
	@Override
	public JSONObject toJSON() {
		// Required keys are put even when null; org.json's put removes the key for a null value,
		// so a null name, for example, is simply absent from the output.
		JSONObject result = toJSONCommon();
		result.put("name",name);
		result.put("version",version);
		result.put("appEngineAppConfigName",appEngineAppConfigName);
		// Optional keys are written only when set, so re-reading the output with createFromJSON
		// gives the same null fields.
		if (fullUrl!=null) {
			result.put("fullUrl",fullUrl);
		}
		if (username!=null) {
			result.put("username",username);
		}
		if (password!=null) {
			result.put("password",password);
		}
		return result;
	}

	
	
	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase#getSubActionLabel(java.lang.Class, boolean)
	 */
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz,isDisabled);
		// The service name is appended only when no description is set; for example, a base label
		// "Update" and name "Svc" give "Update - Svc". String.valueOf turns a null base label into
		// "null" instead of throwing.
		return new StringBuilder(String.valueOf(superLabel)).append(this.description==null ? " - "+this.name : "").toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.IAction#run(com.ibm.dba.swat.cp4ba.tools.logging.ILog, int, com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig, com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig, java.util.Map, java.util.Map)
	 */
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,Map<String,String> globalContext, Map<String,Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start=System.currentTimeMillis();
		
		// A non-null status means the sub-action is disabled and that status is returned at once,
		// before any start message or ICN call.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction( debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult!=null) return disabledCheckResult;
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		// The finally block below runs on every return inside the try, so the completion message
		// and elapsed time since start are printed for success, skip and each failure alike.
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		try {

			// Each lookup from here on stops at the first failure. The status is
			// FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set and plain FAILURE
			// otherwise.
			ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
			if (icnLogin.isFailure()) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			Servers servers = ICNManagerUtil.getServers(icnLogin);
			if (servers.isFailure()) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve servers");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// The solution server is passed to every later platform call, together with the same
			// login.
			Server server = servers.getSolutionServer();
			if (server==null) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve solution server");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			Connections connections = ICNManagerUtil.getConnections(icnLogin);
			if (!connections.isSucess()) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Could not load repositry configurations - Error: "+connections.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// The platform configuration is chosen by the configured appEngineAppConfigName; a
			// null result means no configuration with that name was returned.
			Connection appConfig = connections.getPlatformConfig(appEngineAppConfigName);
		
			if (appConfig==null) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve application configuration '"+appEngineAppConfigName+"' for app '"+name+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			Applications apps = ICNManagerPlatformUtil.getAppConfigurationsServices(icnLogin,server,appConfig,false);
			if (apps==null) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve deployed automation service");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// The service is found by name, and the deployed version must then match the
			// configured one exactly.
			Application automationService = apps.getApplication(this.name);
			// For example, configured version "1.0" against deployed "1.0.1" fails here. A null
			// configured version also fails, because equals(null) returns false.
			if (automationService == null || !automationService.getVersionName().equals(version)) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Automation Service '"+name+"' not deployed with version '"+version+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			AutomationServiceDetails details = ICNManagerPlatformUtil.getAutomationServicesDetails(icnLogin, server, appConfig, automationService);
			if (details==null) {
				printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Automation Service details could not be retrieved");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// The endpoint objects belong to the fetched details and are changed in place, so the
			// later update sends the whole details object, including the edits.
			AutomationServiceDetails.DefinedEndpoint definedEndpoint = details.getDefinedEndpoint();
			AutomationServiceDetails.RemoteServicesServer remoteServiceServer = definedEndpoint.getRemoteServiceServer();
			boolean changeApplied=false;
			// Each configured value replaces just its own field; with only username set, the
			// fetched URL and password are sent back unchanged.
			if (fullUrl != null) {
				remoteServiceServer.setFullUrl(fullUrl);
				changeApplied=true;
			}
			if (username != null) {
				remoteServiceServer.setUserName(username);
				changeApplied=true;
			}
			if (password != null) {
				// The password is passed through StringUtil.utf16EncodeString before it is stored,
				// rather than set as given.
				remoteServiceServer.setPassword(StringUtil.utf16EncodeString(password));
				changeApplied=true;
			}
			// changeApplied is true when at least one of the three optional values was set;
			// otherwise no update request is made.
			if (changeApplied) {
				// The changed remote server is set back on the endpoint explicitly before the
				// details are sent.
				definedEndpoint.setRemoteServiceServer(remoteServiceServer);
				AutomationServiceDetailsUpdateResponse result = ICNManagerPlatformUtil.updateAutomationServicesDetails(icnLogin, server, appConfig, automationService, details);
				// Success is reported only when the response says updates were applied; otherwise
				// its code and message are logged and the usual failure status is returned.
				if (result.hasAppliedUpdates()) {
					printFineSuccessMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Successfully applied automation service details update to automation service '"+name+"'");
					return AutomationActionStatus.SUCCESS;
				} else {
					printFineFailureMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Failure applying automation service details update to automation service '"+name+"' - Code '"+result.getCode()+"', Message: '"+result.getMessage()+"'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
			}
			
			// Reached only when fullUrl, username and password are all null. The service was
			// found, but nothing was sent, so the result is SKIP rather than a failure.
			printFineSkipMsg(debug,isFineLoggable, indentStr, CLASSNAME, "run", "Skipping update of endpoint - No defined endpoint value for update specified");
			
			return AutomationActionStatus.SKIP;

		} finally {
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
