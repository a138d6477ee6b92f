/*
 * Base for actions that hold an ordered list of sub actions and run them one after another. run
 * works out the enabled state once and applies the only-download and only-test-connection modes.
 * It runs each sub action with a context map shared for that run, tallies the returned statuses,
 * and stops at the first FAILURE or FAILUREANDSKIPREMAINING. The final status is SKIP when every
 * sub action was skipped or counted as a skipped success, otherwise SUCCESS. Key lookups return
 * nothing by default for subclasses to override, and toJSONObject serializes the sub actions under
 * their identifiers.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionResult;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationSubActionStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractActionBase extends AbstractActionSubActionBase implements IAction {

	protected String relativeBasePath; 
	/**
	 * List order is execution order; subclasses append to it while they are being constructed.
	 */
	protected List<ISubAction> subActions = new ArrayList<ISubAction>();

	public AbstractActionBase(CommonData commonData, String relativeBasePath) {
		super(commonData, true);
		this.relativeBasePath = relativeBasePath;
	}

	@Override
	public int getNumSubActions() {
		return this.subActions.size();
	}
	
	@Override
	public String getRelativeBasePath() {
		return this.relativeBasePath;
	}

	@Override
	public boolean isContainerAction() {
		return false;
	}
	
	
	/**
	 * Defaults: no keys and no values; subclasses such as ADSAction override these to expose their
	 * own settings.
	 */
	@Override
	public boolean hasKey(String key) {
		return false;
	}
	
	
	@Override
	public String getValue(String key) {
		return null;
	}


	@Override
	public Integer getValueInt(String key) {
		return null;
	}

	
	@Override
	public Boolean getValueBool(String key) {
		return null;
	}
	

	@Override
	public AutomationActionResult run(ILog debug, int indent, ILocalConfig localConfig, Map<String, String> globalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		
		String indentStr = getIndent(indent);
		int numSubActions = this.subActions.size();
		
		//Check if enabled
		if(this.isEnabled == null) {
			// Enablement is computed from the config only on the first run and cached in the
			// field, so later runs reuse it.
			this.isEnabled = this.isEnabled(debug, localConfig, globalContext, this.config);
		}
		
		if(!this.isEnabled) {
			SysOut.println(indentStr + "Action is disabled - Skipping execution");
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Action is disabled - Skipping execution");
			}
			// When disabled, no sub action runs and all of them are reported as skipped under
			// status SKIP.
			return new AutomationActionResult(numSubActions, numSubActions, 0, 0, AutomationActionStatus.SKIP);
		}
		
		// Created fresh for each run and passed to every sub action of that run, so entries one
		// sub action puts in the map are visible to the ones after it.
		Map<String, Object> localContext = new HashMap<String, Object>();
		// Keyed by sub action id; two sub actions with the same id leave only the later result.
		Map<String, AutomationActionStatus> subActionResultById = new HashMap<String, AutomationActionStatus>();
		
		int numSkipped = 0;
		int numSuccess = 0;
		int numSuccessfulConsideredSkipped = 0;
		
		int currentSubActionCounter = 0;
		
		RetrievalConfig retrievalConfig = localConfig.getRetrievalConfig();
		
		while( currentSubActionCounter < numSubActions) {
			ISubAction subAction = this.subActions.get(currentSubActionCounter);
			
			AutomationActionStatus result = null;
			
			//Check for only file download sub action.
			if(localConfig.isOnlyFileDownload() && !subAction.isDownloadResourceSubAction()) {
				SysOut.println(indentStr + "  Skipping Sub Action as only download resources sub actions are active");
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Skipping Sub Action as only download resources sub actions are active");
				}
				result = AutomationActionStatus.SKIP;
			}
			//Check for only test connection sub action
			else if(localConfig.isOnlyTestConnection() && !subAction.isTestConnectionSubAction()) {
				SysOut.println(indentStr + "  Skipping Sub Action as only test connection sub actions are active");
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Skipping Sub Action as only test connection sub actions are active");
				}
				result = AutomationActionStatus.SKIP;
			}
			//Check for Test Connection Sub Action and in all other cases
			else if(subAction.isTestConnectionSubAction()) {
				
				if(localConfig.isOnlyTestConnection()) {
					result = subAction.run(debug, indent+1, localConfig.getRetrievalConfig() ,localConfig, globalContext, localContext);
				}
				else {
					SysOut.printlnDetailed(indentStr + "  Skipping Test Connection Sub Action");
					if(isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "run", "Skipping Test Connection Sub Action");
					}
					result = AutomationActionStatus.SKIP;
				}
			}
			else {
				//Add SUBACTIONSTATS to localContext Map for condition checks
				localContext.put("SUBACTIONSTATS", new AutomationSubActionStats(subActionResultById, numSubActions, currentSubActionCounter+1, 0, numSkipped, numSuccess, numSuccessfulConsideredSkipped));
				result = subAction.run(debug, indent+1, retrievalConfig ,localConfig, globalContext, localContext);
			}
			
			//save result by id
			subActionResultById.put(subAction.getSubActionId(), result);
			
			//In Case of failure skip remaining sub actions and return or continue in other cases
			if(result == AutomationActionStatus.SUCCESS) {
				numSuccess ++;
			}
			else if(result == AutomationActionStatus.SUCCESSCONSIDERSKIPPED) {
				numSuccessfulConsideredSkipped ++;
			}
			else if(result == AutomationActionStatus.SKIP) {
				numSkipped++;
			}
			else if(result == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
				// Remaining count is total minus index minus one; for 5 sub actions failing at
				// index 1 that gives 3.
				SysOut.println(indentStr + "Sub action failed (other actions continue) - Skipping remaining execution of " + ((numSubActions-currentSubActionCounter)-1) + " more sub actions");
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Sub action failed (other actions continue) - Skipping remaining execution of " + ((numSubActions-currentSubActionCounter)-1) + " more sub actions");
				}
				return new AutomationActionResult(numSubActions, numSkipped, numSuccess,(numSubActions-currentSubActionCounter)-1, AutomationActionStatus.FAILUREANDSKIPREMAINING);
			}
			else if(result == AutomationActionStatus.FAILURE) {
				SysOut.println(indentStr + "Sub action failed - Skipping remaining execution of " + ((numSubActions-currentSubActionCounter)-1) + " more sub actions");
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Sub action failed - Skipping remaining execution of " + ((numSubActions-currentSubActionCounter)-1) + " more sub actions");
				}
				// Both failure statuses end the loop at once; they differ only in the status
				// handed back to the caller.
				return new AutomationActionResult(numSubActions, numSkipped, numSuccess, (numSubActions-currentSubActionCounter)-1, AutomationActionStatus.FAILURE);
			}
			
			currentSubActionCounter++;
		}
		
		// Example: 3 sub actions returning SKIP, SKIP, SUCCESSCONSIDERSKIPPED gives 2+1=3, so the
		// action reports SKIP with 3 skipped. With no sub actions, 0==0 also yields SKIP.
		if(numSkipped==numSubActions || numSkipped+numSuccessfulConsideredSkipped==numSubActions) {
			return new AutomationActionResult(numSubActions, (numSkipped+numSuccessfulConsideredSkipped), numSuccess, 0, AutomationActionStatus.SKIP);			
		}
		
		// Any real SUCCESS, or a mix with unrecognised statuses, ends here; skipped successes are
		// not reported separately in this result.
		return new AutomationActionResult(numSubActions, numSkipped, numSuccess, 0, AutomationActionStatus.SUCCESS);
	}

	
	@Override
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		for (ISubAction subAction : this.subActions) {
			JSONObject tmp = new JSONObject();
			tmp.put(subAction.getIdentifier(), subAction.toJSON());
			arr.put(tmp);
		}
		result.put("enabled", String.valueOf(this.isEnabled));
		result.put("relativeBasePath", this.relativeBasePath);
		result.put("subActions", arr);

		return result;
	}
	
}
