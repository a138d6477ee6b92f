/*
 * Checks whether a named decision project exists and, if it does, whether it is linked to a Git
 * repository, and records both answers in internalContext for later sub-actions. createFromJSON
 * builds the instance from a JSON config, taking the project name and BAS retry count from the
 * config or else from the parent action. In validation-only mode it also checks the config against
 * the expected and optional parameter lists. run first honours disabling, then finds the project
 * either in the "project" cache entry or through a BAS search, and finally asks the ADS designer
 * endpoint for the connected repository. A project that cannot be found is recorded as neither
 * existing nor connected, and the run still reports SUCCESS.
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

public class CheckProjectIsConnectedToGit extends AbstractADSAction implements ISubAction {
	public  static final String CLASSNAME = CheckProjectIsConnectedToGit.class.getName();
	// identifier of this action
	public static final String IDENTIFIER = "CHECKPROJECTISCONNECTEDTOGIT";
	// optional and mandatory params of subaction
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
																								"decisionsPrjDisplayName");
	/**
	 * Lists parameters that may come from the parent action; "maxBASQueryRetries" is optional with
	 * default "5", the same default createFromJSON applies.
	 */
	private static final Map <String,Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String,Optional>();
	static{
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true,"5"));
	}
	private String decisionsPrjDisplayName;
	private int maxBASQueryRetries;
	
	
	public static CheckProjectIsConnectedToGit createFromJSON(ILog debug,
			               int indent,
			               ILocalConfig localConfig,
			               IAction parent,
			               AutomationScriptValidationStats stats,
			               JSONObject config) {
		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// A name given in this config is resolved through the local config before use; otherwise
		// the parent's value is taken as it is and may be null.
		String decisionsPrjDisplayName = (config.has("decisionsPrjDisplayName") ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : 
			                                                                                           parent.getValue("decisionsPrjDisplayName"));
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null,
					indent,
					false /*ignoreMismatch*/,
					"ConnectWithGitAction",
					localConfig.isOnlyValidationWithInfo(),
					stats,
					parent,
					localConfig,
					config,
					EXPECTEDCONFIGPARAMSWITHPARENT,
					null /*optionalConfigParams*/,
					OPTIONALCONFIGPARAMSWITHPARENT, 
					null /*optionalParamsConfigIfDisabled*/);
		} 
		else {
			Boolean isEnabled =  isEnabled(debug, parent, localConfig, config);
			// Only an action known to be enabled needs a project name, so a null result from
			// isEnabled skips this check; validation-only mode never reaches it.
			if (isEnabled != null && isEnabled && decisionsPrjDisplayName == null) {
				throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
			}
		}
		// The retry count is looked up in this config first, then as the parent's integer value,
		// and falls back to 5.
		Integer maxBASQueryRetries =  (config.has("maxBASQueryRetries") ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : 
			                                                                      parent.getValueInt("maxBASQueryRetries"));
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;
		}
		return (new CheckProjectIsConnectedToGit(commonData,decisionsPrjDisplayName,maxBASQueryRetries));
	}
	
	public CheckProjectIsConnectedToGit(CommonData commonData, 
			                          String decisionsPrjDisplayName,
			                          int maxBASQueryRetries) {
		super(commonData,false);
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.maxBASQueryRetries = maxBASQueryRetries;
	}
	
	@Override
	public String getIdentifier() {
		return (IDENTIFIER);
	}

	@Override
	public boolean isDownloadResourceSubAction() {
		return (false);
	}

	@Override
	public boolean isTestConnectionSubAction() {
		return (false);
	}
	
	@Override
	public JSONObject toJSON () {
		JSONObject result = toJSONCommon();
		result.put("decisionsPrjDisplayName", this.decisionsPrjDisplayName);
		result.put("maxBASQueryRetries", this.maxBASQueryRetries);
		return (result);
	}

	@Override
	public AutomationActionStatus run(ILog debug, 
			         int indent, 
			         RetrievalConfig rConfig,
			         ILocalConfig localConfig,
			         Map<String,String> globalContext,
			         Map<String,Object> internalContext) {
		// set flags
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);
		// We need this variable for the successful as well as for the failure case	
		long start = System.currentTimeMillis();

		// First test if this whole action is disabled or if we can skip it because of specified tags
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(),indentStr, localConfig, globalContext, internalContext);
		// A non-null status means the action is disabled or skipped by tags, and it is returned
		// before any REST call or context change.
		if (disabledCheckResult != null) {
			return (disabledCheckResult);
		}	

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		// retrieve URL to BAS Manger REST endpoint
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();

		ADS_PRJ prj = null;
		// A project of the same name cached by an earlier sub-action under "project" is reused without
		// another BAS lookup, so a stale project is not noticed here.
		if (ADS_PRJ.isCachedIn(internalContext, this.decisionsPrjDisplayName)) {
			// ADS project previously available
			prj = (ADS_PRJ)internalContext.get("project");
			printFineMsg (debug, 
					isFineLoggable,
					indentStr, 
					CLASSNAME,
					"run",
					"Decision project '" + this.decisionsPrjDisplayName + "' exists");
			setADSProjectExists(internalContext,true);
		} else {
			// Passes maxBASQueryRetries to the BAS search as its retry limit; a null result means
			// no project of this name was found.
			prj = BASManagerUtil.searchForADSProject(debug,rConfig,basRESTEndpointUrl,this.decisionsPrjDisplayName,this.maxBASQueryRetries);
			if (prj == null) {
				// ADS project does not exist, so it cannot be connected to Git either
				printFineMsg (debug, 
						isFineLoggable,
						indentStr, 
						CLASSNAME,
						"run",
						"Decision project '" + this.decisionsPrjDisplayName + "' does not exist");
				setADSProjectExists(internalContext, false);
				setADSProjectConnectedToGit(internalContext, false);
				// This return comes before the try block, so no completion message is printed on
				// this path.
				return (AutomationActionStatus.SUCCESS);
			} else {
				printFineMsg (debug, 
						isFineLoggable,
						indentStr, 
						CLASSNAME,
						"run",
						"Decision project '" + this.decisionsPrjDisplayName + "' exists");
				setADSProjectExists(internalContext, true);
				// Stored under the same "project" key that the cached branch above reads, so a
				// later sub-action for this project can skip the BAS search.
				internalContext.put("project", prj);	// cache it
			}
		}
		try {
			String connectedGitRepo = ADSManagerUtil.getConncectedGitRepo(debug,rConfig,adsRESTEndpointUrl,prj);
			// Null and an empty string both mean no repository is connected; in that case the
			// GITREPOURL entry is left as it was.
			if ((connectedGitRepo == null) || (connectedGitRepo.length() == 0)) {
				// decision project is not connected to a GIT repo
				printFineMsg (debug, 
						isFineLoggable,
						indentStr, 
						CLASSNAME,
						"run",
						"Decision project '" + this.decisionsPrjDisplayName + "' not yet connected to Git");
				setADSProjectConnectedToGit(internalContext, false);
			} else {
				// decision project is connected to a GIT repo
				printFineMsg (debug, 
						isFineLoggable,
						indentStr, 
						CLASSNAME,
						"run",
						"Decision project '" + this.decisionsPrjDisplayName + "' is already connected to Git '" + connectedGitRepo + "'");
				setADSProjectConnectedToGit(internalContext, true);
				// extract just the name of the GIT REPO
				int start2 = connectedGitRepo.lastIndexOf("/");
				int end2 = connectedGitRepo.lastIndexOf(".git");
				if (end2 <= start2) {
					end2 = connectedGitRepo.length();
				}
				String repoName = connectedGitRepo.substring(start2+1, end2);
				// The value stored under GITREPOURL is this repository name, not the full text
				// returned by ADS.
				setADSGitRepoUrl(internalContext, repoName);
				
			}
		}
		finally {
			// Runs whether the ADS call returns or throws, so the completion message and the time
			// elapsed since start are logged either way; an exception still reaches the caller.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}

		return (AutomationActionStatus.SUCCESS);
	}

}
