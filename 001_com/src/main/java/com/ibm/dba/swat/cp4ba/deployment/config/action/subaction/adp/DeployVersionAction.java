/*
 * Builds and runs a sub-action that deploys a version of an ADP project. createFromJSON reads the
 * project name, the acronym and the polling limits from the JSON config, falls back to the parent
 * action's values and then to fixed defaults, and passes them to the constructor. run finds the
 * project, either reusing one that earlier steps stored in the shared internalContext map under
 * "project" or searching BAS and caching the result there. It also reads the "projectModified"
 * flag and the "createdSnapshot" result, then deploys only when the project changed or its last
 * snapshot is not yet deployed. A deployment is a pre-check followed by a deploy-and-wait call,
 * and each outcome maps to SUCCESS, SKIP or a failure status.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.CreateVersionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.PreCheckResult;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ProjectDeploymentSummaryResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeployVersionAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
	
	public final static String CLASSNAME= DeployVersionAction.class.getName();
	/**
	 * Value returned by getIdentifier to name this sub-action type.
	 */
	public final static String IDENTIFIER= "DEPLOYVERSION";

	/**
	 * Keys that may come from this config or from the parent action; they are handed to
	 * validateConfig as expected parameters.
	 */
	private final static List<String> EXPECTEDCONFIGPARAMSWITHPARENT= Arrays.asList("projectDisplayName","projectAcronym");
	/**
	 * Optional keys with their default values as strings, used only when validating, not when
	 * building the action.
	 */
	private final static Map<String,Optional> OPTIONALCONFIGPARAMS= new HashMap<>();
	private final static Map<String,Optional> OPTIONALCONFIGPARAMSWITHPARENT= new HashMap<>();
	static {
		OPTIONALCONFIGPARAMS.put("maxPollTimes", new Optional(true,"20"));
		OPTIONALCONFIGPARAMS.put("maxDelayBetweenPolls", new Optional(true,"6"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true,"5"));
	}
	
	public static DeployVersionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, 						
			JSONObject config) {

		CommonData commonData= getCommonData(debug, parent,localConfig,config);
		
		// A config value is resolved through localConfig and wins over the parent value. The
		// result may still be null, and that is rejected only when the sub-action is enabled.
		String displayName= (config.has("projectDisplayName"))? resolve(debug, localConfig,config.getString("projectDisplayName")): (String)parent.getValue("projectDisplayName");
		String acronym= (config.has("projectAcronym"))? resolve(debug, localConfig,config.getString("projectAcronym")): (String)parent.getValue("projectAcronym");
		
		// In validation-only mode problems are recorded in stats rather than thrown, and the
		// logger is passed only when info logging is on for this class.
		if(localConfig.isOnlyValidation()) {
			validateConfig(
					((debug.isInfoLoggable(CLASSNAME))? debug:null), indent, false, "DeployVersionAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, null, OPTIONALCONFIGPARAMSWITHPARENT, OPTIONALCONFIGPARAMS);
		}
		else {
			Boolean isEnabled= DeployVersionAction.isEnabled(debug, parent, localConfig, config);
			// A null from isEnabled counts as disabled, so a disabled sub-action may lack a name
			// or an acronym without failing.
			if(isEnabled!=null && isEnabled) {
				if(displayName==null) throw new IllegalArgumentException("Parameter 'projectDisplayName' is missing and no value available from parent action");
				if(acronym==null) throw new IllegalArgumentException("Parameter 'projectAcronym' is missing");
			}
		}
		// Lookup order is config, then parent, then the default; with no config key and a null
		// parent value, maxRepeat becomes 20.
		Integer maxRepeat= (config.has("maxPollTimes"))? Integer.valueOf(config.getInt("maxPollTimes")):parent.getValueInt("maxPollTimes");
		if(maxRepeat==null) maxRepeat=20;
		Integer maxDelayBetweenPools= (config.has("maxDelayBetweenPolls"))? Integer.valueOf(config.getInt("maxDelayBetweenPolls")):parent.getValueInt("maxDelayBetweenPolls");
		// The fallback here is 5 and is independent of the string default listed in
		// OPTIONALCONFIGPARAMS.
		if(maxDelayBetweenPools==null) maxDelayBetweenPools=5;
		Integer maxBASQueryRetries= (config.has("maxBASQueryRetries"))? Integer.valueOf(config.getInt("maxBASQueryRetries")):parent.getValueInt("maxBASQueryRetries");
		if(maxBASQueryRetries==null) maxBASQueryRetries=5;
		
		return new DeployVersionAction(commonData,  acronym,displayName,maxRepeat,maxDelayBetweenPools,maxBASQueryRetries);
	}

	private String displayName;
	private String acronym;
	private int maxRepeat;
	/**
	 * Holds the maxDelayBetweenPolls value; it is passed to deployProjectAndWait next to
	 * maxRepeat.
	 */
	private int sleep;
	private int maxBASQueryRetries;
	
	public DeployVersionAction(CommonData	commonData, String acronym,String displayName,int maxRepeat,int sleep,int maxBASQueryRetries) {
		super(commonData,false);
		this.acronym= acronym;
		this.displayName= displayName;
		this.maxRepeat= maxRepeat; 
		this.sleep= sleep;
		this.maxBASQueryRetries= maxBASQueryRetries;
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
		// Writes the same keys that createFromJSON reads, so the output can be fed back in; sleep
		// is written under maxDelayBetweenPolls.
		JSONObject result= toJSONCommon();
		result.put("projectAcronym", acronym);
		result.put("projectDisplayName", displayName);
		
		result.put("maxPollTimes", maxRepeat);
		result.put("maxDelayBetweenPolls", sleep);
		
		result.put("maxBASQueryRetries", maxBASQueryRetries);
		return result;
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, 
									  Map<String,String> globalContext, Map<String,Object> internalContext) {
		final boolean isFineLoggable= debug.isFineLoggable(CLASSNAME);
		String indentStr= getIndent(indent);
		long start= System.currentTimeMillis();		
		// A non-null status ends the run here, before the try block, so no completion message is
		// printed for a disabled sub-action.
		AutomationActionStatus disabledCheckResult= handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult!=null) return disabledCheckResult;
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		String basRESTEndpointUrl= localConfig.getBASRESTEndpointUrl();
		String adpRESTEndpointUrl= localConfig.getADPDesignerRESTEndpointUrl();
		
		try {
			ADP_PRJ adpPrj=null;
			// Reuses a project that an earlier action or sub-action in this run has already found,
			// which avoids another BAS search.
			if(internalContext.get("project")!=null) { //have been set by previous actions or subactions
				adpPrj= (ADP_PRJ)internalContext.get("project");
			}
			else {
				// The search is retried up to maxBASQueryRetries times by its parameter; a null
				// result means no match.
				adpPrj= BASManagerUtil.searchForADPProject(debug,rConfig,basRESTEndpointUrl,displayName,acronym,maxBASQueryRetries);
				
				if(adpPrj==null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							new StringBuilder("Failure to find ADP project '").append(displayName).append("', acronym '").append(acronym).append("'").toString());
					// isSkipSubactionsOnFailure, from the base class, decides whether the
					// remaining sub-actions are skipped as well.
					return ((isSkipSubactionsOnFailure)? AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE);
				}
				// Cached so that later sub-actions sharing internalContext get the project without
				// searching.
				internalContext.put("project", adpPrj);
			}
						
			boolean adpProjectModified=false;
			// The flag starts false, so an absent key means the project is treated as unmodified.
			if(internalContext.get("projectModified")!=null) {
				adpProjectModified |= (boolean)internalContext.get("projectModified");
			}
			// Null when no earlier step created a version; the null is passed on to the pre-check
			// and deploy calls.
			CreateVersionResult createVersionResult= (CreateVersionResult)internalContext.get("createdSnapshot");
			
			ProjectDeploymentSummaryResult projectDeploymentSummary= ADPManagerUtil.getDeploymentProjectSummary(debug,rConfig,adpRESTEndpointUrl,adpPrj);
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "run", new StringBuilder("Deployment details for ADP project '").append(displayName).append("', acronym '").append(acronym).append("' - ")
						.append(projectDeploymentSummary).toString());
			}
			
			// The snapshot name is only used in log messages; the deploy calls take
			// createVersionResult and the summary directly.
			String snapshot=null;
			if(createVersionResult!=null) {
				snapshot= createVersionResult.snapshotName;
			}
			else {
				snapshot= projectDeploymentSummary.getLastSnapshot().snapshot;								
			}
			
			// Deploys if any of the three holds: the project was modified, it was never deployed,
			// or its last snapshot is not deployed. Otherwise the existing deployment is kept.
			if(adpProjectModified || !projectDeploymentSummary.isDeployed() || !projectDeploymentSummary.isLastSnapshotDeployed()) {
				PreCheckResult preCheckResult=ADPManagerUtil.performDeploymentPreCheck(debug,rConfig, adpRESTEndpointUrl, adpPrj,projectDeploymentSummary,createVersionResult);
				// A failed pre-check stops the run before any deploy call is made.
				if(!preCheckResult.checkFailed){
					if(isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "run", new StringBuilder("Successfully performed PreCheck for ADP project '").append(displayName).append("', acronym '").append(acronym)
								  .append("' with snapshot '").append(snapshot)
								  .append("' - Result:\n").append(preCheckResult).toString());
					}
					
					// Deploys and waits, using maxRepeat and sleep as the polling limits, and
					// returns a fresh summary whose success flag decides the result.
					ProjectDeploymentSummaryResult deploymentStatus= ADPManagerUtil.deployProjectAndWait(debug, rConfig, adpRESTEndpointUrl, adpPrj, projectDeploymentSummary, createVersionResult,maxRepeat,sleep);
					// Any result other than a successful deployment falls through to the failure
					// return below.
					if(deploymentStatus.isDeploymentSuccessful()) {
						printFineSuccessMsg(debug, isFineLoggable,indentStr, CLASSNAME, "run",new StringBuilder("Successfully deployed ADP project '").append(displayName).append("', acronym '").append(acronym)
								  .append("' with snapshot '").append(snapshot).append("' in repository '").append(deploymentStatus.getDeployInfo().repositoryId).append("'").toString());
						return AutomationActionStatus.SUCCESS;
					}
					
					printFineFailureMsg(debug, isFineLoggable,indentStr, CLASSNAME, "run",
							new StringBuilder("Failure to deploy ADP project '").append(displayName).append("', acronym '").append(acronym)
							.append("' - PreCheck failed\n").append(preCheckResult)
							.toString());
					return ((isSkipSubactionsOnFailure)? AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE);
											
				}
				else {
					// The failed pre-check result is logged in full to show why the deployment was
					// not attempted.
					printFineMsg(debug, isFineLoggable,indentStr, CLASSNAME, "run",
							new StringBuilder("Failure to deploy ADP project '").append(displayName).append("', acronym '").append(acronym)
							.append("' with snapshot '").append(snapshot).append("' - Result:\n").append(preCheckResult)
							.toString());
					return ((isSkipSubactionsOnFailure)? AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE);							
				}
			}else {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Skipping deployment of ADP project '").append(displayName).append("', acronym '").append(acronym)
						.append("' with snapshot '").append(snapshot)
						.append("' - Project not modified and snapshot deployed").toString());
				// SKIP, not SUCCESS, tells the caller that nothing was deployed because the
				// current snapshot is already live.
				return AutomationActionStatus.SKIP;
			}
		}
		finally {		
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}		
}
