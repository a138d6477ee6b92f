package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.CreateVersionResult;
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

/**
 * Sub-action that creates a new ADP project version (snapshot) when the project was modified
 * earlier in the same run or has no snapshot yet; otherwise it reports SKIP.
 */
public class CreateVersionAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
  public final static String CLASSNAME = CreateVersionAction.class.getName();

  public static final String IDENTIFIER = "CREATEVERSION";

  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("projectDisplayName", "projectAcronym");
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("versionComment");

  /**
   * Defaults declared here are only used to validate the configuration; the values actually
   * applied are set in createFromJSON.
   */
  private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, AbstractActionSubActionBase.Optional>();
  private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, AbstractActionSubActionBase.Optional>();
  static {
    OPTIONALCONFIGPARAMS.put("maxPollTimes", new Optional(true, "20"));
    // The declared validation default is 6, while createFromJSON falls back to 5 when neither this
    // config nor the parent supplies a value.
    OPTIONALCONFIGPARAMS.put("maxDelayBetweenPolls", new Optional(true, "6"));
    OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
  }

  /**
   * from a JSONObject create an instance of this AutomationAction
   * 
   * @param debug             the logger
   * @param indent            the indent
   * @param localConfig       the ILocalConfig containing all env variables
   * @param parent            the parents action
   * @param stats             the statistics object for validation
   * @param actionsAndSubActionCfg the JSONObject describing the behavior of the AutomationAction
   * 
   * @return an instance of this AutomationAction
   */
  public static CreateVersionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
      AutomationScriptValidationStats stats,
      JSONObject actionsAndSubActionCfg) {
    CommonData commonData = getCommonData(debug, parent, localConfig, actionsAndSubActionCfg);

    // A value in this sub-action's config is resolved against localConfig and wins; otherwise the
    // parent's unresolved value is used, which may be null.
    String displayName = actionsAndSubActionCfg.has("projectDisplayName")
        ? resolve(debug, localConfig, actionsAndSubActionCfg.getString("projectDisplayName"))
        : parent.getValue("projectDisplayName");
    String acronym = actionsAndSubActionCfg.has("projectAcronym")
        ? resolve(debug, localConfig, actionsAndSubActionCfg.getString("projectAcronym"))
        : parent.getValue("projectAcronym");

    // In validation-only mode the mandatory parameters are not enforced, so versionComment
    // may be missing below.
    if (localConfig.isOnlyValidation()) {
      // validate that JSONObject only includes expected parameters and create warnings
      // otherwise
      validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "CreateVersionAction", localConfig.isOnlyValidationWithInfo(),
          stats, parent, localConfig, actionsAndSubActionCfg,
          EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, OPTIONALCONFIGPARAMS);
    } else {
      Boolean isEnabled = isEnabled(debug, parent, localConfig, actionsAndSubActionCfg);
      // A null result from isEnabled is treated as disabled, so the mandatory checks run only for
      // an explicitly enabled sub-action.
      if (isEnabled != null && isEnabled) {
        if (displayName == null) {
          throw new IllegalArgumentException(
              "Parameter 'projectDisplayName' is missing and no value available from parent action");
        }
        if (acronym == null) {
          throw new IllegalArgumentException("Parameter 'projectAcronym' is missing");
        }
        // check if all mandatory parameters exist
        if (!actionsAndSubActionCfg.has("versionComment")) {
          throw new IllegalArgumentException("Parameter 'versionComment' is missing");
        }
      }
    }

    // now fill them if they are existing otherwise default to parent
    String versionComment = actionsAndSubActionCfg.optString("versionComment", null);
    // An int in the config wins, then the parent's value; 20 is used only when both are absent.
    Integer maxRepeat = actionsAndSubActionCfg.has("maxPollTimes")
        ? Integer.valueOf(actionsAndSubActionCfg.getInt("maxPollTimes"))
        : ((Integer) parent.getValueInt("maxPollTimes"));
    if (maxRepeat == null)
      maxRepeat = 20;

    Integer maxDelayBetweenPools = actionsAndSubActionCfg.has("maxDelayBetweenPolls")
        ? Integer.valueOf(actionsAndSubActionCfg.getInt("maxDelayBetweenPolls"))
        : ((Integer) parent.getValueInt("maxDelayBetweenPolls"));
    if (maxDelayBetweenPools == null)
      maxDelayBetweenPools = 5;

    Integer maxBASQueryRetries = actionsAndSubActionCfg.has("maxBASQueryRetries")
        ? Integer.valueOf(actionsAndSubActionCfg.getInt("maxBASQueryRetries"))
        : ((Integer) parent.getValueInt("maxBASQueryRetries"));
    if (maxBASQueryRetries == null)
      maxBASQueryRetries = 5;

    // maxDelayBetweenPools is stored as sleep and written back as maxDelayBetweenPolls by toJSON.
    return new CreateVersionAction(commonData, acronym, displayName, versionComment, maxRepeat, maxDelayBetweenPools,
        maxBASQueryRetries);
  }

  /* -- non-static identifier -- */

  private String displayName;
  private String acronym;
  private String versionComment;
  private int maxRepeat;
  private int sleep;
  private int maxBASQueryRetries;

  /**
   * constructor
   * 
   * @param commonData      the common data of this action
   * @param acronym         the ADP project acronym
   * @param displayName     the ADP project display name
   * @param versionComment  the version comment
   * @param maxRepeat       the maximum number of polling steps until version reaches a final status
   * @param sleep           sleep time between each polling step
   * @param maxBASQueryRetries the number of retries to query the project name
   */
  public CreateVersionAction(CommonData commonData, String acronym, String displayName, String versionComment,
      int maxRepeat, int sleep, int maxBASQueryRetries) {
    // The false flag is passed to the base class unchanged; its meaning is defined there.
    super(commonData, false);

    this.acronym = acronym;
    this.displayName = displayName;
    this.versionComment = versionComment;
    this.maxRepeat = maxRepeat;
    this.sleep = sleep;
    this.maxBASQueryRetries = maxBASQueryRetries;
  }

  /**
   * return the identifier of this type of ActionsAndSubActionConfig
   */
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

  /**
   * convert to JSONObect using the format as used in the JSON configuration
   * document
   * 
   * @return a JSONObject as used in the JSON configuration document to describe
   *         this AutomationScriptSubAction
   */
  @Override
  public JSONObject toJSON() {
    // Writes out the effective values, including fallbacks taken from the parent or the built-in
    // defaults, so the output may differ from the input config.
    JSONObject result = toJSONCommon();
    result.put("projectAcronym", this.acronym);
    result.put("projectDisplayName", this.displayName);
    result.put("versionComment", versionComment);
    result.put("maxPollTimes", maxRepeat);
    result.put("maxDelayBetweenPolls", sleep);
    result.put("maxBASQueryRetries", maxBASQueryRetries);

    return result;
  }

  /**
   * main method to perform the AutomationSubAction definition on the provided
   * environment
   * 
   ** @param debug the logger
   ** @param indent the indent to use
   ** @param rConfig the retrieval config to be used to talk to the cluster and
   ** to the ADP endpoint
   ** @param localConfig the ILocalConfig to be used
   ** @param globalContext the globalContext to use (values provided with the
   ** configuration)
   ** @param internalContext the internalContext to use (containing intermediate
   ** values created during processing)
   */
  @Override
  public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
      Map<String, String> globalContext, Map<String, Object> internalContext) {

    boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);

    long start = System.currentTimeMillis();

    // A non-null status means the sub-action is disabled and is returned without logging start or
    // completion.
    AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(),
        indentStr, localConfig, globalContext, internalContext);
    if (disabledCheckResult != null) {
      return disabledCheckResult;
    }

    printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

    final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
    final String adpRESTEndpointUrl = localConfig.getADPDesignerRESTEndpointUrl();

    try {

      ADP_PRJ adpPrj = null;
      // A project already found by an earlier sub-action in this run is reused, which avoids
      // another BAS search with retries.
      if( internalContext.get("project") != null ) adpPrj = (ADP_PRJ) internalContext.get("project");
      else {

        // 1. search for the ADPProject with provided display name and acronym
        adpPrj = BASManagerUtil.searchForADPProject(debug, rConfig, basRESTEndpointUrl, displayName, acronym,
            maxBASQueryRetries);
        if (adpPrj == null) {
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Failure to find ADP project '" + displayName + "', acronym '" + acronym + "'");
          // No project found means nothing is put into the context, so a later sub-action searches
          // again.
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
              : AutomationActionStatus.FAILURE;
        }
        // Shared through the context so later ADP sub-actions reuse this project.
        internalContext.put("project", adpPrj);
      }

      boolean adpProjectModified = false;
      // Picks up modifications made by earlier sub-actions, such as DefinePropertiesAction, so
      // their changes lead to a new snapshot.
      if( internalContext.get("projectModified") != null) adpProjectModified |= ((Boolean) internalContext.get("projectModified"));

      // 2. get project deployment summary for the project to get snapshot details
      ProjectDeploymentSummaryResult projectDeploymentSummary = ADPManagerUtil.getDeploymentProjectSummary(debug,
          rConfig, adpRESTEndpointUrl, adpPrj);

      if (isFineLoggable)
        debug.log(LogLevel.FINE, CLASSNAME, "run", "Deployment details for ADP project '" + displayName
            + "', acronym '" + acronym + "' - " + projectDeploymentSummary);

      // 3. create a new snapshot only if there was a modification before or no snapshot exists yet
      CreateVersionResult createVersionResult = null;
      // A snapshot is created when an earlier step changed the project, or when none exists so
      // there is always one to deploy.
      if (adpProjectModified || !projectDeploymentSummary.hasSnapshot()) {
        createVersionResult = ADPManagerUtil.createVersionAndWait(debug, rConfig, adpRESTEndpointUrl, adpPrj, versionComment, maxRepeat,
            sleep);

        if (createVersionResult.isSuccess()) {
          // Stays true after a snapshot is created so later sub-actions still see the project as
          // modified.
          adpProjectModified = true;

          printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created snapshot '"
              + createVersionResult.snapshotName + "' for project '" + adpPrj.acronym + "' - " + createVersionResult.toString());
          
          // update internal context for properties which are modified within this action
          internalContext.put("projectModified", adpProjectModified);
          // Later sub-actions can read the new snapshot from the context under createdSnapshot.
          internalContext.put("createdSnapshot", createVersionResult);

          return AutomationActionStatus.SUCCESS;
        } else {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create snapshot '"
              + createVersionResult.snapshotName + "' for project '" + adpPrj.acronym + "' - " + createVersionResult.toString());

          // A failed creation leaves projectModified untouched in the context.
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
              : AutomationActionStatus.FAILURE;
        }
      } else {
        printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
            "Skipping creation of snapshot - Project not modified and a snapshot exists");

        return AutomationActionStatus.SKIP;
      }
    } finally {
      // Runs on every return path and exception after the disabled check, so the elapsed time is
      // always logged.
      printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
    }
  }
}
