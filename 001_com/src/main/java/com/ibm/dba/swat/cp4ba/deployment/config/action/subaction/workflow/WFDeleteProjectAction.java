/*
 * Deletes workflow projects of three kinds (WF_PA, WF_TEMPLATE, WF_TK) through the shared
 * delete-project base class. The static methods give the required and optional config parameters
 * and build instances from JSON, limited to those types. run hands control to the base run,
 * passing in this concrete class. The one workflow-specific step is the pre-deletion override. It
 * looks up the connection definitions of the design object store on the authoring REST endpoint
 * and commits pending changes through the first connection. If no usable connection comes back, it
 * reports a failure.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AbstractDeleteProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASType;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.ConnectionDefinitions;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.WorkflowManagerUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WFDeleteProjectAction extends AbstractDeleteProjectAction {
  public static final String CLASSNAME = WFDeleteProjectAction.class.getName();
  /**
   * Required parameters when every project is targeted: the selection then needs both a name and a
   * type.
   */
  protected static final List<String> EXPECTEDCONFIGPARAMS_ALL_TYPE = Arrays.asList("projectName", "projectType");

  //----- Static part
  public static Validation getValidation(JSONObject config, boolean hasOneProjectAttribute, boolean hasProjectAll) {
    // Only hasProjectAll changes the result: true picks EXPECTEDCONFIGPARAMS_ALL_TYPE, false picks
    // the base's general list. The optional parameters and the two leading nulls are the same in
    // every case.
    Validation ret = new Validation(
      null,
      null,
      hasProjectAll ? EXPECTEDCONFIGPARAMS_ALL_TYPE : EXPECTEDCONFIGPARAMS_GENERAL,
      OPTIONALCONFIGPARAMS_GENERAL);
    return ret;
  }

  public static AbstractDeleteProjectAction createFromJSON(ILog debug, int indentLevel, ILocalConfig localConfig, IAction parentAction, AutomationScriptValidationStats stats, JSONObject json) {
    // The project type list keeps this factory to process apps, templates and toolkits, so other
    // BAS project types are not accepted here.
    return createFromJSON(
            WFDeleteProjectAction.class,
            debug, indentLevel, localConfig, parentAction, stats, json,
            WFDeleteProjectAction.class.getSimpleName(),
            Arrays.asList(BAS_PROJECT_TYPE.WF_PA, BAS_PROJECT_TYPE.WF_TEMPLATE, BAS_PROJECT_TYPE.WF_TK), null);
  }
  
  //----- Object part
  public WFDeleteProjectAction(
    AbstractActionSubActionBase.CommonData commonParams,
    int maxQueryRetries, int maxPublishCompletionPolls, int delayBetweenPublishCompletionPolls, 
    String projectName, String projectAcronym, String projectType,
    List<String> excludeProjectNames, List<String> excludeProjectAcronyms,
    boolean unpublishAutomationServices, boolean deleteReferencingProjects) {
    super(
      commonParams,
      maxQueryRetries, maxPublishCompletionPolls, delayBetweenPublishCompletionPolls, 
      projectName, projectAcronym, projectType, excludeProjectNames, excludeProjectAcronyms,
      unpublishAutomationServices, false, deleteReferencingProjects); // no ProcessApp protection
  }

  //----- Implementation of IAction
  @Override
  public AutomationActionStatus run(ILog debug, int currentIndentLevel, RetrievalConfig retrievalConfig, ILocalConfig localConfig, Map<String, String> context, Map<String, Object> internalContext) {
    // The concrete class is passed so the shared run logic works on WFDeleteProjectAction. The
    // trailing true is a fixed argument of the base run.
    return run(debug, currentIndentLevel, this.getClass(), retrievalConfig, localConfig, context, internalContext, true);
  }

  //----- Abstract implementation part
  @Override
  protected AutomationActionStatus performCustomPreDeletionStep(ILog debug, boolean isFineLoggable, 
          int currentIndentLevel, String logPrefix, long runStart, String logSuffix, 
          RetrievalConfig retrievalConfig, ILocalConfig localConfig, BASType project, 
          Map<String, String> context, Map<String, Object> internalContext) {
    // The design object store name comes from the global parameter $BAW_DOS$. Together with the
    // authoring endpoint, it selects which connection definitions are fetched.
    String bawRESTEndpointUrl = localConfig.getBAWAuthoringRESTEndpointUrl();
    String dosName = localConfig.getGlobalParam("$BAW_DOS$");
    ConnectionDefinitions cDefs = WorkflowManagerUtil.getConnectionDefinitions(debug, retrievalConfig, bawRESTEndpointUrl, dosName);
    
    // All three checks are needed before getFirstConnection can be used: a non-null result, at
    // least one connection, and a named first connection.
    if((cDefs != null) && !cDefs.hasNoConnections() && (cDefs.getFirstConnection().connectionDefinitionName != null)) {
      // Only the first connection is used, even when several are returned. The commit gets the
      // display name, the acronym and a flag that is true only for WF_PA projects.
      ConnectionDefinitions.ConnectionDefinition cDef = cDefs.getFirstConnection();
      // commit the changes associated with the automatic creation of the VFs
      // if processApp is actively deleted (false),
      // the publish of associated VFLib is inactivated and also the delete of letsApp 
      // in which the VFLib is shareabale 
      return commitIfRequired(debug, isFineLoggable, CLASSNAME,
              currentIndentLevel, logPrefix, runStart, retrievalConfig,
              project.getDisplayName(), project.getAcronym(), project.getType() == BAS_PROJECT_TYPE.WF_PA,
              bawRESTEndpointUrl, dosName, cDef);
    }
    else {
      // The elapsed time logged is measured from runStart, the start of the whole run, not from
      // the start of this step.
      printFineFailureMsg(debug, isFineLoggable, logPrefix, CLASSNAME, "run",
              System.currentTimeMillis() - runStart,
              "Could not retrieve ConnectionDefinitionName for design object store '" + dosName + "'");
      // isSkipSubactionsOnFailure decides whether the failure also skips the remaining subactions
      // (FAILUREANDSKIPREMAINING) or only marks this one (FAILURE).
      return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    }
  }
}
