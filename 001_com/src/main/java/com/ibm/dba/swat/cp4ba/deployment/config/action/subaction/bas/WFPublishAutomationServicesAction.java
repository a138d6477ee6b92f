/*
 * Builds an action from a JSON config and runs it against the BAS REST endpoint taken from local
 * config. createFromJSON checks the required keys, or validates them in validation-only mode, then
 * reads every key with its default and passes them through the constructor to the parent class.
 * run first replaces up to three placeholder values with fields of the projectInfo entry in the
 * shared internal context. It then looks up the solution and, when it is found, hands it to the
 * inherited run overload, which gives the final status. toJSON writes the same keys back out.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.WF_PA;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WFPublishAutomationServicesAction extends AbstractPublishAutomationServicesAction {
  
  public static final String CLASSNAME = WFPublishAutomationServicesAction.class.getName();
  /**
   * Keeps only the text after the last dot, so the package is stripped and
   * WFPublishAutomationServicesAction remains.
   */
  public static final String CLASSNAMESHORT = CLASSNAME.substring(CLASSNAME.lastIndexOf('.')+1);
  
  /**
   * Required keys. They go to validateConfig in validation mode, and createFromJSON also checks
   * the same three by hand when the action is enabled, so both places must list the same keys.
   */
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
      "solutionName",
      "solutionAcronym",
      "snapshot"
      );
  /**
   * Optional keys with their defaults as strings. createFromJSON repeats these defaults as int
   * literals, so a default changed here must also be changed there.
   */
  private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
  static {
    OPTIONALCONFIGPARAMS.put("maxBASQueryRetries", new AbstractActionSubActionBase.Optional(true, "5"));
    OPTIONALCONFIGPARAMS.put("maxPublishCompletionPolls", new AbstractActionSubActionBase.Optional(true, "12"));
    OPTIONALCONFIGPARAMS.put("delayBetweenPublishCompletionPolls", new AbstractActionSubActionBase.Optional(true, "5"));
  }
 
  /**
   * Creates the action from its JSON configuration.
   * @return the created action
   */
  public static AbstractPublishAutomationServicesAction createFromJSON(final ILog debug, final int indent, final ILocalConfig localConfig, final IAction parent, final AutomationScriptValidationStats stats, final JSONObject config) {
    
    // Common data is built before any mode check, so it exists in both validation and normal mode.
    final AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
    
    // In validation-only mode the config is only checked and not rejected, so a required key may
    // still be absent below, where it then reads as an empty string.
    if (localConfig.isOnlyValidation()) {
      // The debug log is passed only when info logging is on for this class, otherwise null. The
      // action is still built after validation.
      validateConfig (debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "WFPublishAutomationServicesAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);
    }
    else { //non validation
      // A null result skips the checks below, just as false does.
      final Boolean isEnabled = isEnabled (debug, parent, localConfig, config);
      // A missing required parameter only fails fast when the action is enabled. A disabled action
      // with a missing key reads it as an empty string below.
      if (isEnabled != null && isEnabled) {
        if (!config.has("solutionName")) {
          throw new IllegalArgumentException("Parameter 'solutionName' is missing");
        }
        if (!config.has("solutionAcronym")) {
          throw new IllegalArgumentException("Parameter 'solutionAcronym' is missing");
        }
        if (!config.has("snapshot")) {
          throw new IllegalArgumentException("Parameter 'snapshot' is missing");
        }
      }
    }
    
    // Text is read at build time; run later compares it with the placeholder strings such as
    // !solutionName!.
    final String solutionName = resolve(debug, localConfig, config.optString("solutionName"));
    final String solutionAcronym = resolve(debug, localConfig, config.optString("solutionAcronym"));
    final String snapshot = resolve(debug, localConfig, config.optString("snapshot"));
    // A present value that getInt cannot read as a number throws a JSONException, so a bad limit
    // fails while the action is being built.
    final int maxBASQueryRetries = (config.has("maxBASQueryRetries") ? config.getInt("maxBASQueryRetries") : 5);
    final int maxPublishCompletionPolls = (config.has("maxPublishCompletionPolls") ? config.getInt("maxPublishCompletionPolls") : 12);
    final int delayBetweenPublishCompletionPolls = (config.has("delayBetweenPublishCompletionPolls") ? config.getInt("delayBetweenPublishCompletionPolls") : 5);
    
    return new WFPublishAutomationServicesAction(commonData, maxBASQueryRetries, maxPublishCompletionPolls, delayBetweenPublishCompletionPolls, solutionName, solutionAcronym, snapshot);
  }
 
  @Override
  public JSONObject toJSON() {
    // run overwrites placeholder fields, so output taken after a run holds the resolved values, or
    // the unresolved message, and no longer the placeholder.
    JSONObject result = toJSONCommon();
    result.put("solutionName", solutionName);
    result.put("solutionAcronym", solutionAcronym);
    result.put("snapshot", snapshot);
    result.put("maxBASQueryRetries", maxBASQueryRetries);
    result.put("maxPublishCompletionPolls", maxPublishCompletionPolls);
    result.put("delayBetweenPublishCompletionPolls", delayBetweenPublishCompletionPolls);
    return result;
  }
  
  public WFPublishAutomationServicesAction (final AbstractActionSubActionBase.CommonData commonData, final int maxBASQueryRetries, final int maxPublishCompletionPolls, final int delayBetweenPublishCompletionPolls, final String solutionName, final String solutionAcronym, final String snapshot) {
    super(commonData, maxBASQueryRetries, maxPublishCompletionPolls, delayBetweenPublishCompletionPolls, solutionName, solutionAcronym, snapshot);
  }

  @Override
  public AutomationActionStatus run(final ILog debug, final int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig, final Map<String, String> globalContext, final Map<String, Object> internalContext) {
    // The start time feeds the elapsed time logged when no solution is found, and it is passed to
    // the inherited run.
    final long start = System.currentTimeMillis();
    final String indentStr = getIndent(indent);
    final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    //check if solutionName needs to be resolved from projectInfo
    boolean resolvedSolutionNameVariable = false;
    // Resolution overwrites the field itself, so a later run of this instance sees the project
    // value or the error text, not the placeholder. A value that is not a placeholder counts as
    // resolved as it stands.
    if ("!solutionName!".equals(solutionName)) {
      if (internalContext.containsKey("projectInfo")) {
        // The context entry is cast to ProjectInfo, so an entry of another type throws
        // ClassCastException here.
        solutionName = (((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).projectName);
        resolvedSolutionNameVariable = true;
      }
      else {
        // The field becomes a readable message, which is logged after printStartInfo. The flag
        // stays false.
        solutionName = new StringBuilder("Placeholder '").append(solutionName).append("' could not be resolved - Likely no proceeding (active) '").append("EXTRACTTWXPROJECTINFO").append("' action").toString(); 
      }
    }
    else {
      resolvedSolutionNameVariable = true;
    }
    //check if solutionAcronym needs to be resolved from projectInfo
    boolean resolvedSolutionAcronymVariable = false;
    if ("!solutionAcronym!".equals(solutionAcronym)) {
      if (internalContext.containsKey("projectInfo")) {
        solutionAcronym = (((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).projectAcronym);
        resolvedSolutionAcronymVariable = true;
      }
      else {
        solutionAcronym = new StringBuilder("Placeholder '").append(solutionAcronym).append("' could not be resolved - Likely no proceeding (active) '").append("EXTRACTTWXPROJECTINFO").append("' action").toString(); 
      }
    }
    else {
      resolvedSolutionAcronymVariable = true;
    }
    //check if snapshot needs to be resolved from projectInfo
    boolean resolvedSnapshotVariable = false;
    // This placeholder is spelled !snapshotAcronym! and is filled from the snapshotAcronym field
    // of projectInfo.
    if ("!snapshotAcronym!".equals(snapshot)) {
      if (internalContext.containsKey("projectInfo")) {
        snapshot = (((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).snapshotAcronym);
        resolvedSnapshotVariable = true;
      }
      else {
        snapshot = new StringBuilder("Placeholder '").append(snapshot).append("' could not be resolved - Likely no proceeding (active) '").append("EXTRACTTWXPROJECTINFO").append("' action").toString(); 
      }
    }
    else {
      resolvedSnapshotVariable = true;
    }
    
    // A non-null status from printStartInfo ends the run here, before any unresolved placeholder
    // is logged and before any lookup.
    final AutomationActionStatus result = printStartInfo(debug, isFineLoggable, indent, this.getClass(), CLASSNAMESHORT, localConfig, globalContext, internalContext);
    if (result != null) {
      return result;
    }
    
    if (!resolvedSolutionNameVariable) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, WFPublishAutomationServicesAction.CLASSNAME, "run", solutionName);
    }
    if (!resolvedSolutionAcronymVariable) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, WFPublishAutomationServicesAction.CLASSNAME, "run", solutionAcronym);
    }
    if (!resolvedSnapshotVariable) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, WFPublishAutomationServicesAction.CLASSNAME, "run", snapshot);
    }
    
    if (resolvedSolutionNameVariable && resolvedSnapshotVariable) {
      final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
      // The search gets both name and acronym plus maxBASQueryRetries. A null result means no
      // matching solution.
      final WF_PA prj = BASManagerUtil.searchForWFPA(debug, rConfig, basRESTEndpointUrl, solutionName, solutionAcronym, maxBASQueryRetries);
      if (prj == null) {
        printFineFailureMsg(debug, isFineLoggable, indentStr, WFPublishAutomationServicesAction.CLASSNAME, "run", System.currentTimeMillis() - start, new StringBuilder("Solution '").append(solutionName).append("' does not exist").toString());
        // isSkipSubactionsOnFailure picks between a plain failure and one that also skips the
        // remaining subactions.
        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }
      return run(debug, isFineLoggable, indent, start, CLASSNAMESHORT, rConfig, localConfig, prj, globalContext, internalContext);      
    }
    else {
      // An unresolved name or snapshot fails here without any call to the endpoint.
      return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    }    
  }  
}
