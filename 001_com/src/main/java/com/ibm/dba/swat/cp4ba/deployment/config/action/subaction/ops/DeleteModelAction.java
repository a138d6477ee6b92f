/*
 * Defines a sub-action that deletes an OPS model found by name. createFromJSON builds it from
 * JSON, taking the name from the config or the parent action. run looks the model up first and
 * returns SKIP when none exists, so running it again after a deletion yields SKIP rather than
 * failure. Otherwise it asks OPSManagerUtil to delete the found prediction and maps the boolean
 * result to SUCCESS or a failure status.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSPrediction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeleteModelAction extends AbstractActionSubActionBase implements ISubAction {

  static public final String CLASSNAME = DeleteModelAction.class.getName();

  public static final String IDENTIFIER = "DELETEMODEL";

  public static final String PARAM_NAME = "name";

  /**
   * The only parameter, and it may come from the parent action; no list of own-config parameters
   * is given to validateConfig.
   */
  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("name");

  /**
   * Throws IllegalArgumentException for a missing name only outside validation-only mode and only
   * when isEnabled returns TRUE.
   */
  static public DeleteModelAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
    AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
    
    // Config "name" wins; otherwise the parent's "name" value is used, which may be null.
    String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : (String)parent.getValue("name");
    if (localConfig.isOnlyValidation()) {
      validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, CreateModelAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, null, null, null);
    } else {
      Boolean isEnabled = isEnabled(debug, parent, localConfig, config); 
      if (isEnabled != null && isEnabled) { 
        if (name == null) {
          throw new IllegalArgumentException("Parameter 'name' is missing and no value available from parent action");
        }
      }
    }
    
    return new DeleteModelAction(commonData, name);
  }
  

  private String name;

  
  public DeleteModelAction(CommonData commonData, String name) {
    super(commonData, false);
    this.name = name;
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
    JSONObject result = toJSONCommon();
    // Only "name" is added to the common JSON; a null name is left out by org.json's put.
    result.put("name", this.name);
    return result;
  }

  
  @Override
  protected String getSubActionLabel(Class actionClass, boolean isDisabled) {
    String superLabel = super.getSubActionLabel(actionClass, isDisabled);
    // Appends " - " and the name only when there is no description.
    return superLabel + (description == null ? " - " + name : "");
  }


  @Override
  public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {
    boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);

    long start = System.currentTimeMillis();
    // Returned before the start message and outside the try, so such a result gets no completion
    // log.
    AutomationActionStatus disableCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
    if (disableCheckResult != null) {
      return disableCheckResult;
    }

    printStartSubAction(log, isFineLoggable, getClass(), indentStr);

    String opsUrlPrefix = localConfig.getOPSRESTEndpointUrl();
    // The lookup happens outside the try, so an exception here is not caught below and propagates.
    OPSPrediction prediction = OPSManagerUtil.hasModel(log, rConfig, opsUrlPrefix, this.name);
    if (prediction == null) {
      // An absent model counts as SKIP, not failure.
      printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of model '" + this.name + "' - Model does not exist");
      return AutomationActionStatus.SKIP;
    } 

    try {
      
      // Deletes by the prediction found above rather than looking the name up again.
      boolean deletionSuccess = OPSManagerUtil.deleteModel(log, rConfig, opsUrlPrefix, prediction);
      
      if (deletionSuccess) {
        printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted model '" + this.name + "' (" + prediction.id + ")");
        return AutomationActionStatus.SUCCESS;
      } else {
        printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete model '" + this.name + "'");
        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }

    } catch (Exception e) {
      // Any exception from the deletion is logged with its stack trace and turned into a failure
      // status.
      printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Unexpected exception deleting model '" + this.name + "' " + e + "\n" + Util.getStacktrace(e));
      return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    } finally {
      // Runs for every exit from the try, not for the SKIP or disabled returns before it.
      printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
    }
  }
  
}
