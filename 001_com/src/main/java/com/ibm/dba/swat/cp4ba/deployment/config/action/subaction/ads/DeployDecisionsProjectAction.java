/*
 * Deploys one version of a named decision service from a decisions project, skipping the work when
 * that service and version are already deployed. createFromJSON builds the action from its JSON
 * config, taking the project display name, service name and BAS retry count from the parent action
 * when the config lacks them. run resolves the project, through a project cached in
 * internalContext or a BAS search, and then checks the deployment status. If the service is not
 * yet deployed, run reads the decision services from the ADS designer endpoint, finds the project
 * folder path, starts the deployment and polls until it completes. The resolved project is left in
 * internalContext under "project" so that later sub actions in the same run can reuse it.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DecisionService;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DecisionServices;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DeploymentStatus;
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

public class DeployDecisionsProjectAction extends AbstractActionSubActionBase implements ISubAction 
{
	public static final String CLASSNAME = DeployDecisionsProjectAction.class.getName();
	public static final String IDENTIFIER = "DEPLOYPROJECT";
	
	private static final String DECISIONSPRJDISPLAYNAME = "decisionsPrjDisplayName";
	private static final String DECISIONSSERVICENAME = "decisionServiceName";
	private static final String VERSION = "version";
	private static final String MAXBASQUERYRETRIES = "maxBASQueryRetries";
	private static final String MAXDEPLOYCOMPLETIONPOLLS = "maxDeployCompletionPolls";
	private static final String DELAYBETWEENDEPLOYCOMPLETIONSPOLLS = "delayBetweenDeployCompletionPolls";
	
	/**
	 * Parameters that may be set in this action's config or be taken from the parent action.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(DECISIONSPRJDISPLAYNAME, DECISIONSSERVICENAME);
	
	/**
	 * Parameters that must be in this action's own config; the parent is never consulted for them.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(VERSION);

	/**
	 * The default strings here match the numbers hard-coded in createFromJSON, so validation and
	 * construction agree: 12 polls, a delay of 5, and 5 BAS retries.
	 */
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<String,Optional>();
	private static final Map<String,Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String,Optional>();
	static
	{
		OPTIONALCONFIGPARAMS.put(MAXDEPLOYCOMPLETIONPOLLS,  new Optional(true, "12"));
		OPTIONALCONFIGPARAMS.put(DELAYBETWEENDEPLOYCOMPLETIONSPOLLS,  new Optional(true, "5"));
		OPTIONALCONFIGPARAMSWITHPARENT.put(MAXBASQUERYRETRIES,  new Optional(true, "5"));
	};

	/**
	 * Reads every value even in validation-only mode, so the returned action can be serialized or
	 * labelled whether or not execution will follow.
	 */
	public static DeployDecisionsProjectAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config)
	{
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// A value in the config is passed through resolve; otherwise the parent's value is used,
		// which may be null when the parent lacks it too.
		String decisionsPrjDisplayName = config.has(DECISIONSPRJDISPLAYNAME)?resolve(debug, localConfig, config.getString(DECISIONSPRJDISPLAYNAME)):parent.getValue(DECISIONSPRJDISPLAYNAME);
		String decisionServiceName = config.has(DECISIONSSERVICENAME)?resolve(debug, localConfig, config.getString(DECISIONSSERVICENAME)):parent.getValue(DECISIONSSERVICENAME);

		// In validation-only mode, findings go to stats through validateConfig instead of
		// exceptions, and debug is passed only when info logging is on for this class.
		if (localConfig.isOnlyValidation())
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME)?debug:null, indent, false, DeployDecisionsProjectAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, OPTIONALCONFIGPARAMS);
		else
		{
			// The required-parameter checks run only when isEnabled returns true, so a disabled or
			// undetermined action can be built with null names or version.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled!=null && isEnabled)
			{
				if (decisionsPrjDisplayName==null)
					throw new IllegalArgumentException("Parameter '"+DECISIONSPRJDISPLAYNAME+"' is missing and also not specified in parent");
				
				if (decisionServiceName==null)
					throw new IllegalArgumentException("Parameter '"+DECISIONSSERVICENAME+"' is missing and also not specified in parent");
	
				// Only the key's presence is checked here; its value is resolved further down.
				if (!config.has(VERSION))
					throw new IllegalArgumentException("Parameter '"+VERSION+"' is missing");				
			}
		}

		// Null when the config has no version, which is possible only when the enabled checks
		// above did not run.
		String versionTag = config.has(VERSION)?resolve(debug, localConfig, config.getString(VERSION)):null;
		// Lookup order is own config, then parent, then 5. getInt throws if the config value
		// cannot be read as an int.
		Integer maxBASQueryRetries = config.has(MAXBASQUERYRETRIES)?Integer.valueOf(config.getInt(MAXBASQUERYRETRIES)):parent.getValueInt(MAXBASQUERYRETRIES);
		if (maxBASQueryRetries==null)
			maxBASQueryRetries = 5;

		// Without config values this gives at most 12 completion polls with a delay of 5 between
		// them.
		int deployCompletionMaxRetries = config.has(MAXDEPLOYCOMPLETIONPOLLS)?config.getInt(MAXDEPLOYCOMPLETIONPOLLS):12;
		int depoyCompletionSleepBetweenRetries = config.has(DELAYBETWEENDEPLOYCOMPLETIONSPOLLS)?config.getInt(DELAYBETWEENDEPLOYCOMPLETIONSPOLLS):5;
		
		return new DeployDecisionsProjectAction(commonData, decisionsPrjDisplayName, decisionServiceName, versionTag, deployCompletionMaxRetries, depoyCompletionSleepBetweenRetries, maxBASQueryRetries);
	}

	private String decisionsPrjDisplayName;
	private String decisionServiceName;
	private String version;
	private int maxDeployCompletionPolls;
	private int delayBetweenDeployCompletionPolls;
	private int maxBASQueryRetries;
	
	public DeployDecisionsProjectAction(CommonData commonData, String decisionsPrjDisplayName, String decisionServiceName, String version, int maxDeployCompletionPolls, int delayBetweenDeployCompletionPolls, int maxBASQueryRetries)
	{
		// The name, service, version and limit values are stored as already resolved, so run does
		// no further lookup of them.
		super(commonData, false);
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.decisionServiceName = decisionServiceName;
		this.version = version;			
		this.maxDeployCompletionPolls = maxDeployCompletionPolls;
		this.delayBetweenDeployCompletionPolls = delayBetweenDeployCompletionPolls;
		this.maxBASQueryRetries= maxBASQueryRetries;
	}
	
	@Override
	public String getIdentifier()
	{
		return IDENTIFIER;
	}

	@Override
	public boolean isDownloadResourceSubAction()
	{
		return false;
	}
	
	@Override
	public boolean isTestConnectionSubAction()
	{
		return false;
	}

	@Override
	public JSONObject toJSON()
	{
		// Writes the effective values, including defaults and values inherited from the parent, so
		// the output no longer depends on the parent. A null version is passed to put, which in
		// org.json removes the key instead of storing a value.
		JSONObject result = toJSONCommon();
		result.put(DECISIONSPRJDISPLAYNAME, decisionsPrjDisplayName);
		result.put(DECISIONSSERVICENAME, decisionServiceName);
		result.put(VERSION, version);
		result.put(MAXDEPLOYCOMPLETIONPOLLS, maxDeployCompletionPolls);
		result.put(DELAYBETWEENDEPLOYCOMPLETIONSPOLLS, delayBetweenDeployCompletionPolls);
		result.put(MAXBASQUERYRETRIES, maxBASQueryRetries);
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled)
	{
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// For example, project "Loans" and version "v1" give the label "<base label> -
		// Project=Loans, Version v1".
		return superLabel+" - Project="+decisionsPrjDisplayName+", Version "+version;
	}
	
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String,Object> internalContext)
	{
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		// A non-null status means the disabled check has already decided the outcome, so run
		// returns before logging a start.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult!=null)
			return disabledCheckResult;

		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
		
		ADS_PRJ prj;
		// The resolved project is shared through internalContext under "project", so only the
		// first sub action in a run searches BAS. A later one reuses that project only if its
		// own decisionsPrjDisplayName is the same.
		if (ADS_PRJ.isCachedIn(internalContext, decisionsPrjDisplayName))
			prj = (ADS_PRJ)internalContext.get("project");
		else
		{			
			// A null result means the project was not found within maxBASQueryRetries attempts.
			prj = BASManagerUtil.searchForADSProject(log, rConfig, basRESTEndpointUrl, decisionsPrjDisplayName, maxBASQueryRetries);
			if (prj==null)
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find decision project '"+decisionsPrjDisplayName+"'");
				// isSkipSubactionsOnFailure chooses whether the failure also stops the remaining
				// sub actions; every failure path below makes the same choice.
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			// put it here for all next sub actions 
			internalContext.put("project", prj);
		}
		// The finally block logs completion and the elapsed time for every exit from here on,
		// including the skip.
		try
		{
			// Is the same decision service in the same version already deployed?
			DeploymentStatus deploymentStatus = ADSManagerUtil.getDeploymentStatus(log, rConfig, basRESTEndpointUrl, prj, version);
			// The status is read from the BAS endpoint for this project and version; a match on
			// the service name means nothing needs deploying, so SKIP is returned rather than
			// SUCCESS.
			if (deploymentStatus.isDeployed(decisionServiceName))
			{
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deployment of decision project '"+decisionsPrjDisplayName+"', decision service '"+decisionServiceName+"' and version '"+version+"' - Decision project is already deployed");
				return AutomationActionStatus.SKIP;
			}
			
			// use the decision service path to deploy
			DecisionServices result = ADSManagerUtil.getDecisionServices(log, rConfig, adsRESTEndpointUrl, prj);
			if (result.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to deploy of decision project '"+decisionsPrjDisplayName+"', decision service '"+decisionServiceName+"', and version '"+version+"' - Error: "+result.getErrorMessage());
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
		
			DecisionService decisionService = result.getDecisionService(decisionServiceName);
			if (decisionService==null)
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to deploy of decision project '"+decisionsPrjDisplayName+"', decision service '"+decisionServiceName+"', and version '"+version+"' - Decision service not found");
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			
			String projectFolderPath;
			// When isCP4BA2202OrNewer holds, the folder comes from the decision service's
			// designProjectFolder; otherwise it comes from the deployment status read before.
			// Either source can yield null.
			if (rConfig.cp4baVersion.isCP4BA2202OrNewer())
				projectFolderPath = decisionService.designProjectFolder;
			else				
				projectFolderPath = deploymentStatus.getProjectPath(decisionServiceName);
			if (projectFolderPath==null)
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to deploy of decision project '"+decisionsPrjDisplayName+"', decision service '"+decisionServiceName+"', and version '"+version+"' - ProjectFolderPath could not be determined");
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			
			// now deploy it
			boolean startedDeployment = ADSManagerUtil.deployProject(log, rConfig, adsRESTEndpointUrl, prj, projectFolderPath, version);
			if (!startedDeployment)
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to initiate deployment of decision project '"+decisionsPrjDisplayName+"' and version '"+version+"'");
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;				
			}
			
			// wait until it is complete
			deploymentStatus = ADSManagerUtil.waitForDeploymentCompletion(log, rConfig, basRESTEndpointUrl, prj, decisionServiceName, version, maxDeployCompletionPolls, delayBetweenDeployCompletionPolls);
			if (deploymentStatus.isSuccessfullyDeployed(decisionServiceName))
			{
				printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deployed decision project '"+decisionsPrjDisplayName+"' and version '"+version+"'");
				return AutomationActionStatus.SUCCESS;
			}
			
			// Reached both when polling stops without success and when a final status other than
			// success is reported; the logged status tells these apart.
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to deploy of decision project '"+decisionsPrjDisplayName+"' and version '"+version+"' - Status '"+deploymentStatus.getDeploymentStatus(decisionServiceName)+"'");
			return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;			
		}
		finally
		{
			// Runs after the return value is computed, so the completion log follows the success,
			// skip or failure message.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);	
		}
	}
}
