/*
 * Commits the pending changes of a named decision project through the ADS designer REST endpoint
 * and confirms that none are left afterwards. createFromJSON reads the project name and BAS retry
 * count from the config or the parent action, and reads the commit message and commit polling
 * limits from the config alone, with fixed defaults. run looks the project up the same way as
 * CheckProjectIsConnectedToGit, reusing or filling the "project" entry in internalContext, then
 * reads the project's changes and returns SKIP when there are none. After the commit it either
 * polls until no changes remain, when the commit is still running in the background, or reads the
 * changes once more, and it fails if any are left. Each failure returns FAILUREANDSKIPREMAINING
 * instead of FAILURE when isSkipSubactionsOnFailure is set.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.Changes;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.CommitResponse;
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

/**
 * Extends the common base directly rather than AbstractADSAction, so it records none of the ADS
 * flags in internalContext.
 */
public class CommitChangesAction extends AbstractActionSubActionBase implements ISubAction {
	public  static final String CLASSNAME = CommitChangesAction.class.getName();
	// identifier of this action
	public static final String IDENTIFIER = "COMMITCHANGES";
	// optional and mandatory params of subaction
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
																								"decisionsPrjDisplayName");
	/**
	 * Lists parameters that may only come from this action's own config; they are passed to
	 * validateConfig in the slot marked optionalParamsConfigIfDisabled, while null is passed for
	 * the general optional list.
	 */
	private static final Map <String,Optional> OPTIONALCONFIGPARAMS = new HashMap<String,Optional>();
	private static final Map <String,Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String,Optional>();
	static{
		OPTIONALCONFIGPARAMS.put("commitMessage", new Optional(true,""));
		OPTIONALCONFIGPARAMS.put("maxCommitCompletionPolls", new Optional(true,"12"));
		OPTIONALCONFIGPARAMS.put("delayBetweenCommitCompletionPolls", new Optional(true,"5"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries",  new Optional(true,"5"));
	}
	
	private String decisionsPrjDisplayName;
	private String commitMessage;
	private int maxBASQueryRetries;
	private int maxCommitCompletionPolls;
	private int delayBetweenCommitCompletionPolls;
	
	public static CommitChangesAction createFromJSON(ILog debug,
			               int indent,
			               ILocalConfig localConfig,
			               IAction parent,AutomationScriptValidationStats stats, JSONObject config) {
		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		String decisionsPrjDisplayName = (config.has("decisionsPrjDisplayName") ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : 
			                                                                                           parent.getValue("decisionsPrjDisplayName"));
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null,
					indent,
					false /*ignoreMismatch*/,
					"CommitChangesAction",
					localConfig.isOnlyValidationWithInfo(),
					stats,
					parent,
					localConfig,
					config,
					EXPECTEDCONFIGPARAMSWITHPARENT,
					null /*optionalConfigParams*/,
					OPTIONALCONFIGPARAMSWITHPARENT ,
					OPTIONALCONFIGPARAMS /*optionalParamsConfigIfDisabled*/);
		} 
		else {
			Boolean isEnabled =  isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled && decisionsPrjDisplayName == null) {
				throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
			}
		}
		// An absent message becomes the empty string, matching the "" default listed for
		// validation.
		String commitMessage = (config.has("commitMessage") ? resolve(debug, localConfig, config.getString("commitMessage")) : "");
		
		Integer maxBASQueryRetries =  (config.has("maxBASQueryRetries") ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : 
            parent.getValueInt("maxBASQueryRetries"));
		if (maxBASQueryRetries == null) {
		maxBASQueryRetries = 5;
		}
		// The defaults of 12 polls and 5 between polls agree with the values in
		// OPTIONALCONFIGPARAMS; the parent action is never consulted for these two settings.
		int maxCommitCompletionPolls = (config.has("maxCommitCompletionPolls") ? config.getInt("maxCommitCompletionPolls") : 12);
		// The local name differs, but this value becomes the delayBetweenCommitCompletionPolls
		// field.
		int commitCompletionSleepBetweenRetries = (config.has("delayBetweenCommitCompletionPolls") ? config.getInt("delayBetweenCommitCompletionPolls") : 5); 
        return (new CommitChangesAction(commonData,decisionsPrjDisplayName,commitMessage, maxBASQueryRetries,
        		                         maxCommitCompletionPolls, commitCompletionSleepBetweenRetries));
	}
	
	public CommitChangesAction(CommonData commonData, 
			                          String decisionsPrjDisplayName,
			                          String commitMessage,
			                          int maxBASQueryRetries,
			                          int maxCommitCompletionPolls,
			                          int delayBetweenCommitCompletionPolls) {
		super(commonData,false);
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.commitMessage = commitMessage;
		this.maxBASQueryRetries = maxBASQueryRetries;
		this.maxCommitCompletionPolls = maxCommitCompletionPolls;
		this.delayBetweenCommitCompletionPolls = delayBetweenCommitCompletionPolls;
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
		result.put("commitMessage", this.commitMessage);
		result.put("maxCommitCompletionPolls", this.maxCommitCompletionPolls);
		result.put("delayBetweenCommitCompletionPolls", this.delayBetweenCommitCompletionPolls);
		result.put("maxBASQueryRetries", this.maxBASQueryRetries);
		return (result);
	}
	
	@Override
	protected String getSubActionLabel (Class subActionClass, boolean disabled) {
		String result = super.getSubActionLabel (subActionClass, disabled);
		return (result + " - project=" + decisionsPrjDisplayName);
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
		if (disabledCheckResult != null) {
			return (disabledCheckResult);
		}	

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		// retrieve URL to BAS Manger REST endpoint
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		// retrieve URL to ADS Design REST endpoint
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();

		ADS_PRJ prj = null;
		// Reuses a project that another sub-action already cached for this name, which skips the
		// BAS search.
		if (ADS_PRJ.isCachedIn(internalContext, this.decisionsPrjDisplayName)) {
			// ADS project previously available
			prj = (ADS_PRJ)internalContext.get("project");
		} else {
			prj = BASManagerUtil.searchForADSProject(debug,rConfig,basRESTEndpointUrl,this.decisionsPrjDisplayName,this.maxBASQueryRetries);
			if (prj == null) {
				// ADS project does not exist => Error
				printFineFailureMsg (debug, 
						isFineLoggable,
						indentStr, 
						CLASSNAME,
						"run",
						"Failure to find decision project '" + this.decisionsPrjDisplayName + "'");
				// A missing project is a failure here, unlike in CheckProjectIsConnectedToGit;
				// because this return comes before the try block, no completion message is
				// printed.
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				
			} else {
				// Project has been retrieved. Cache it.
				internalContext.put("project", prj);	// cache it
			}
		}
		try {
			Changes changes = ADSManagerUtil.getProjectChanges(debug, rConfig, adsRESTEndpointUrl, prj);
			// A null result from the change query counts the same as an empty difference list, so
			// nothing is committed and SKIP is returned; the finally block still logs completion.
			if(changes == null || (changes != null && changes.myDifferences.size() == 0)) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping committing decision project '" + this.decisionsPrjDisplayName + "' - No changes to commit in decision project");
				return (AutomationActionStatus.SKIP);
			}
			// The Changes read above are passed to the commit together with the commit message.
			CommitResponse commitRsp = ADSManagerUtil.commitChanges(debug,rConfig,adsRESTEndpointUrl,prj,changes,this.commitMessage);
			// The ongoing case is tested before isSuccess, so a response that reports both takes
			// the polling path.
			if (commitRsp.isOnGoing()) {
				// commit is still going on in the background. Do polling for completion.
				changes = ADSManagerUtil.pollForNoProjectChanges(debug, rConfig, adsRESTEndpointUrl, prj, this.maxCommitCompletionPolls, this.delayBetweenCommitCompletionPolls);
				if (changes != null && changes.myDifferences.size() == 0) {
					// not pending changes left
					printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully commited changes in decision project '" + this.decisionsPrjDisplayName + "' with message '" + this.commitMessage + "'");
					return (AutomationActionStatus.SUCCESS);
				} else {
					// still pending changes in commit.
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to commit changes in decision project '" + this.decisionsPrjDisplayName + "' - Commit did not complete in time or failed");
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);

				}
			} else if (commitRsp.isSuccess()) {
				// commit went through. Check for no pending changes
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully commited changes in decision project '" + this.decisionsPrjDisplayName + "' with message '" + this.commitMessage + "'");
				// A second read confirms the commit left nothing pending, and here a null result
				// counts as success.
				changes = ADSManagerUtil.getProjectChanges(debug, rConfig, adsRESTEndpointUrl, prj);
				if (changes == null || (changes != null && changes.myDifferences.size() == 0)) {
					// no pending changes left
					return (AutomationActionStatus.SUCCESS);
				} else {
					// still pending changes
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to commit changes in decision project '" + this.decisionsPrjDisplayName + "' - Even after second commit still changes are pending");
					// The remaining changes go to the severe log, whether or not fine logging is
					// enabled for the message above.
					debug.logSevere(CLASSNAME, "commitChanges", "Remaining changes:\n" + changes);
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}

			} else {
				// an error occurred
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to commit changes in decision project '" + this.decisionsPrjDisplayName + "'");
				// Reached when the response is neither ongoing nor successful.
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
		}
		finally {
			// Runs for every return inside the try, including SKIP and each failure, and logs the
			// time elapsed since start.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

}
