/*
 * Builds child deployment actions from a JSON definition and runs them in order, folding each
 * child's result into one combined status and one set of counters. parseActions maps each entry of
 * the "actions" array to an action object by its type key, and executeActions runs such a list,
 * printing a summary per child and a final container or overall summary. The returned counters add
 * each child's own totals to the direct counts, so results roll up through nested containers. When
 * only validation is requested, executeActions runs nothing and returns an empty result.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionResult;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for actions that hold other actions: the static parser builds the child list, and the
 * instance method runs whatever list it is given.
 */
public abstract class AbstractContainerBase extends AbstractActionSubActionBase {
	
	/**
	 * Key of the JSON array listing child actions; a definition without it yields an empty child
	 * list.
	 */
	protected static final String PARAM_ACTIONS = "actions";

	public AbstractContainerBase(CommonData commonData) {
		super(commonData, true);
	}
	/**
	 * Each array element is an object keyed by an action type id, for example a key equal to
	 * OCPAction.ACTION.id whose value holds that action's settings. Children are created one
	 * indent deeper under the given parent and all receive the same stats object, so their
	 * validation counts add into the caller's.
	 */
	protected static List<IAction> parseActions(ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject rootActionDefJSON) {
		String indentStr = getIndent(indent);
		List<IAction> actions = new ArrayList<>();
		JSONArray actionsJSON = rootActionDefJSON.has(PARAM_ACTIONS) ? rootActionDefJSON.getJSONArray(PARAM_ACTIONS) : null;
		int size = actionsJSON!=null?actionsJSON.length():0;
		for(int i=0;i<size;i++) {
			JSONObject actionJSON = actionsJSON.getJSONObject(i);
			// Only the first key of each element is read; any further keys in the same element are
			// ignored.
			String actionType = actionJSON.keys().next();
			JSONObject jsonObj = actionJSON.getJSONObject(actionType);
			IAction action = null;
			if(ContainerAction.ACTION.id.equals(actionType)) {
				action = new ContainerAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(OCPAction.ACTION.id.equals(actionType)) {
				action = new OCPAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(UMSAction.ACTION.id.equals(actionType)) {
				action = new UMSAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(OPSAction.ACTION.id.equals(actionType)) {
				action = new OPSAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(ADSAction.ACTION.id.equals(actionType)) {
				action = new ADSAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(ADPAction.ACTION.id.equals(actionType)) {
				action = new ADPAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(WFAction.ACTION.id.equals(actionType)) {
				action = new WFAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(FNCMAction.ACTION.id.equals(actionType)) {
				action = new FNCMAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(ICNAction.ACTION.id.equals(actionType)) {
				action = new ICNAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(BAAAction.ACTION.id.equals(actionType)) {
				action = new BAAAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else if(BAIAction.ACTION.id.equals(actionType)) {
				action = new BAIAction(debug, indent+1, parent, localConfig, stats, jsonObj);
			} else {
				SysOut.println(indentStr+"Failure - Unknown deployment action of type '"+actionType+"'\n");
				throw new IllegalArgumentException("Failure - Unknown deployment action of type '"+actionType+"'");
			}
			if(action!=null) {actions.add(action);}
		}
		return actions;
	}
	
	/**
	 * iterates the actions and calls the run method of all actions 
	 */
	protected AutomationActionResult executeActions(ILog debug, int indent, String CLASSNAME, boolean isContainerAction, ILocalConfig localConfig, Map<String, String> config, boolean failIfActionFails, List<IAction> actions) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		// In validation-only mode no child runs, and the result comes from the no-argument
		// constructor.
		if(localConfig.isOnlyValidation()) {
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeActions", "Skipping execution of actions as only configuration is validated");
			}
			SysOut.println("\n"+indentStr+"Skipping execution of actions as only configuration is validated");
			return new AutomationActionResult();
		}
		long globalStart = System.currentTimeMillis();
		// The status only moves upward: SUCCESS replaces SKIP, FAILUREANDSKIPREMAINING replaces
		// SKIP or SUCCESS, and FAILURE replaces anything.
		AutomationActionStatus overall = AutomationActionStatus.SKIP;
		boolean hasFailed = false;
		
		// Direct children are counted here, and each child's own numActions is added further down.
		// Two children that each report 3 actions therefore give 2+3+3 = 8.
		int numActions = actions.size();
		int numSuccessfulActions = 0; int numSkippedActions = 0; int numFailedActions = 0; int numNotReachedActions = 0; 
		int numSubActions = 0; int numSkippedSubActions = 0; int numSuccessfulSubActions = 0; int numNotReachedSubActions = 0;
		
		for(int i=0, size=actions.size();i<size; i++) {
			IAction action = actions.get(i);
			long start = System.currentTimeMillis();
			String baseActionText = getBaseText(action);
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeActions", "---------------------------- Running Action   '"+baseActionText+"' ----------------------------");
			}
			SysOut.println(indentStr+"---------------------------- Running Action   '"+baseActionText+"' ----------------------------");
			
			// Every child runs with the same config map, one indent level deeper.
			AutomationActionResult result = action.run(debug, indent+1, localConfig, config);

			//merge stats into complete result
			if(result.overallConfigActionStatus==AutomationActionStatus.SUCCESS) {
				if(overall==null || overall==AutomationActionStatus.SKIP) {
					overall = AutomationActionStatus.SUCCESS;
				}
				numSuccessfulActions++;
			} else if(result.overallConfigActionStatus==AutomationActionStatus.FAILURE) {
				overall = AutomationActionStatus.FAILURE;
				hasFailed = true;
				numFailedActions++;
			} else if(result.overallConfigActionStatus==AutomationActionStatus.FAILUREANDSKIPREMAINING) {
				if(overall==null || overall==AutomationActionStatus.SKIP || overall==AutomationActionStatus.SUCCESS) {overall = AutomationActionStatus.FAILUREANDSKIPREMAINING;}
				// A child reporting FAILUREANDSKIPREMAINING asked for processing to continue, so
				// this neither stops the loop nor marks the container as failed; an earlier
				// failure is kept.
				hasFailed = overall==AutomationActionStatus.FAILURE;
				
				// A child that reports no failed actions of its own still counts as one failure;
				// otherwise its own count is taken, so 2 nested failures add 2.
				if(result.numFailedActions == 0) { numFailedActions++; } else { numFailedActions += result.numFailedActions; }
			} else if(result.overallConfigActionStatus==AutomationActionStatus.SKIP) {
				if(overall==null) {
					overall = AutomationActionStatus.SKIP;
				}
				numSkippedActions++;
			}
			
			// Nested totals are added on top of the direct counts above. A successful child counts
			// once through numSuccessfulActions++ and again for each successful descendant it
			// reports.
			numActions += result.numActions; numSkippedActions += result.numSkippedActions; numSuccessfulActions += result.numSuccessfulActions; numNotReachedActions += result.numNotReachedActions;
			numSubActions += result.numSubActions; numSkippedSubActions += result.numSkippedSubActions; numSuccessfulSubActions += result.numSuccessfulSubActions; numNotReachedSubActions += result.numNotReachedSubActions;
			
			String closingActionText = getClosingActionText(action);
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeActions", System.currentTimeMillis()-start,
					"--------------------------------------------------------------------------------------------------------------------"+
					"\nSummary: Result '"+result.overallConfigActionStatus.label+"' - "+
					"Sub actions: Successful '"+result.numSuccessfulSubActions+"/"+result.numSubActions+"', Skipped '"+result.numSkippedSubActions+"/"+result.numSubActions+
					(failIfActionFails && result.numNotReachedActions>0 ? ", Not attempted due to failure '"+result.numNotReachedActions+"/"+result.numSubActions+"'" : "")+
					"\n"+
					"---------------------------- "+(!hasFailed ? "Completed " : "Failed ")+closingActionText+" - Took '"+DateUtil.convertMillisToString(System.currentTimeMillis() - start, true)+"' ----------------------------\n");
			}
			
			// The word Completed or Failed reflects hasFailed across all children so far, not only
			// the current one. The detailed variant below prints the same text with a separator
			// line in front.
			SysOut.printlnNotDetailed(indentStr+"Summary: Result '"+result.overallConfigActionStatus.label+"' - "+
					"Sub actions: Successful '"+result.numSuccessfulSubActions+"/"+result.numSubActions+"', Skipped '"+result.numSkippedSubActions+"/"+result.numSubActions+"'"+
					(failIfActionFails && result.numNotReachedActions>0 ? ", Not attempted due to failure '"+result.numNotReachedActions+"/"+result.numSubActions+"'" : "")+
					"\n"+
					indentStr+"---------------------------- "+(!hasFailed ? "Completed " : "Failed ")+closingActionText+" - Took '"+DateUtil.convertMillisToString(System.currentTimeMillis() - start, true)+"' ----------------------------\n");
			
			SysOut.printlnDetailed(indentStr+"---------------------------------------------------------------------------------------------------------\n"+
					indentStr+"Summary: Result '"+result.overallConfigActionStatus.label+"' - "+
				"Sub actions: Successful '"+result.numSuccessfulSubActions+"/"+result.numSubActions+"', Skipped '"+result.numSkippedSubActions+"/"+result.numSubActions+"'"+
				(failIfActionFails && result.numNotReachedActions>0 ? ", Not attempted due to failure '"+result.numNotReachedActions+"/"+result.numSubActions+"'" : "")+
				"\n"+
				indentStr+"---------------------------- "+(!hasFailed ? "Completed " : "Failed ")+closingActionText+" - Took '"+DateUtil.convertMillisToString(System.currentTimeMillis() - start, true)+"' ----------------------------\n");
			
			// The loop stops after a failure only when failIfActionFails is set. Each remaining
			// action counts as not reached, and its getNumSubActions is added to both sub-action
			// totals. With 5 actions and a failure at i=1, numNotReachedActions grows by 5-1-1 =
			// 3.
			if(hasFailed && failIfActionFails) {
				for(int j=i+1;j<size;j++) {
					action = actions.get(j);
					int numAdditionalSubActions = action.getNumSubActions();
					numNotReachedSubActions += numAdditionalSubActions;
					numSubActions += numAdditionalSubActions;
				}
				numNotReachedActions += size-i-1;
				break;
			}
			
		}
		
		// When there was no child at all, overall stays SKIP.
		String label = null;
		// With 2 failures this label reads "2 actions failed but processing continued as requested
		// and completed successfully"; with 1 it uses the singular "action".
		if(overall==AutomationActionStatus.FAILUREANDSKIPREMAINING) {
			label = numFailedActions+" ";
			if(numFailedActions==1) {label+="action";} else {label += "actions";}
			label+=" failed but processing continued as requested and completed successfully";
		} else {label = overall.label;}
		
		if(isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "executeActions", System.currentTimeMillis()-globalStart,
				"---------------------------------------------------------------------------------------------------------\n"+
				(isContainerAction?"Container":"Overall")+" Summary - Result: "+label+"\n"+
				"Actions: Successful '"+numSuccessfulActions+"/"+numActions+"', Failed '"+numFailedActions+"/"+numActions+"', Skipped '"+numSkippedActions+"/"+numActions+"'"+
				(failIfActionFails && numNotReachedSubActions>0 ? ", Not attempted due to failure '"+numNotReachedActions+"/"+numActions+"'" : "")+"\n"+
				"Sub actions: Successful '"+numSuccessfulSubActions+"/"+numSubActions+"', Skipped '"+numSkippedSubActions+"/"+numSubActions+"'"+
				(failIfActionFails && numNotReachedSubActions>0 ? ", Not attempted due to failure '"+numNotReachedSubActions+"/"+numSubActions+"'" : "")+
				"\n"+
				"---------------------------------------------------------------------------------------------------------");
		}
		
		// The final summary is printed in every run that is not validation-only, whatever the
		// fine-logging setting.
		SysOut.println("\n"+indentStr+"---------------------------------------------------------------------------------------------------------\n"+
				indentStr+(isContainerAction?"Container":"Overall")+" Summary - Result: "+label+"\n"+
				indentStr+"Actions: Successful '"+numSuccessfulActions+"/"+numActions+"', Failed '"+numFailedActions+"/"+numActions+"', Skipped '"+numSkippedActions+"/"+numActions+"'"+
				(failIfActionFails && numNotReachedSubActions>0 ? ", Not attempted due to failure '"+numNotReachedActions+"/"+numActions+"'" : "")+"\n"+
				indentStr+"Sub actions: Successful '"+numSuccessfulSubActions+"/"+numSubActions+"', Skipped '"+numSkippedSubActions+"/"+numSubActions+"'"+
				(failIfActionFails && numNotReachedSubActions>0 ? ", Not attempted due to failure '"+numNotReachedSubActions+"/"+numSubActions+"'" : "")+"\n"+
				indentStr+"---------------------------------------------------------------------------------------------------------");
				
		// hasFailed is true only when some child returned FAILURE; FAILUREANDSKIPREMAINING alone
		// leaves it false.
		return new AutomationActionResult(hasFailed, numActions, numSuccessfulActions, numSkippedActions, numFailedActions, numNotReachedActions, 
				numSubActions, numSkippedSubActions, numSuccessfulSubActions, numNotReachedSubActions, overall);
	}
}
