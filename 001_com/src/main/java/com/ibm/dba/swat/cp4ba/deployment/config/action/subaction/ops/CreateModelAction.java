/*
 * Defines a sub-action that creates an OPS model from a file of model content, unless a model with
 * the configured name already exists. createFromJSON builds it from JSON, taking the name from the
 * config or the parent action. run first looks the model up by name. Whether the model is found or
 * newly created, its prediction is stored under "prediction" in internalContext and its id under
 * "opsID" in globalContext. This lets later sub-actions such as AddBinaryAction use it without
 * another lookup. Failures return FAILURE or FAILUREANDSKIPREMAINING depending on
 * isSkipSubactionsOnFailure.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSModel;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSPrediction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateModelAction extends AbstractActionSubActionBase implements ISubAction {

  static public final String CLASSNAME = CreateModelAction.class.getName();

  public static final String IDENTIFIER = "CREATEMODEL";

  /**
   * Given to validateConfig: "name" can be supplied by the parent action, "file" only by this
   * config.
   */
  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("name");
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("file");
  
  /**
   * Required parameters are checked only outside validation-only mode and only when isEnabled
   * returns TRUE; a null or false result skips both checks.
   */
  static public CreateModelAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
    AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
    
    // Config "name" takes precedence over the parent's "name" value; with neither, name is null.
    String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : (String)parent.getValue("name");
    if (localConfig.isOnlyValidation()) {
      // The debug logger is handed over only when info logging is on for this class.
      validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "CreateModelAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, null);
    } else {
      Boolean isEnabled = isEnabled(debug, parent, localConfig, config); 
      if (isEnabled != null && isEnabled) { 
        if (name == null) {
          throw new IllegalArgumentException("Parameter 'name' is missing and no value available from parent action");
        }
        if (! config.has("file")) {
          throw new IllegalArgumentException("Parameter 'file' is missing");
        }
      }
    }

    // This runs in validation mode and when disabled too, so a config without "file" yields null.
    String file = config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
    
    return new CreateModelAction(commonData, name, file);
  }
  

  private String name;
  private String file;

  public CreateModelAction(CommonData commonData, String name, String file) {
    super(commonData, false);
    this.name = name;
    this.file = file;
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
    result.put("name", this.name);
    // A null file leaves the key out, since org.json's put removes a key given a null value.
    result.put("file", this.file);
    return result;
  }

  
  @Override
  protected String getSubActionLabel(Class actionClass, boolean isDisabled) {
    String superLabel = super.getSubActionLabel(actionClass, isDisabled);
    // " - " plus the name is appended only when there is no description.
    return superLabel + (description == null ? " - " + name : "");
  }


  @Override
  public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {
    boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);

    long start = System.currentTimeMillis();
    // Returned before the start message and outside the try, so a disabled-check result gets no
    // completion log.
    AutomationActionStatus disableCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
    if (disableCheckResult != null) {
      return disableCheckResult;
    }

    printStartSubAction(log, isFineLoggable, getClass(), indentStr);

    String opsUrlPrefix = localConfig.getOPSRESTEndpointUrl();
    // The lookup is by this.name; the name is not passed to addModel below, which gets only the
    // file content.
    OPSPrediction prediction = OPSManagerUtil.hasModel(log, rConfig, opsUrlPrefix, this.name);
    if (prediction != null) {
      printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of model '" + this.name + "' - Model already exists with id '" + prediction.id + "'");
      // Publishing the existing model even on SKIP lets later sub-actions in the run find it just
      // as they would after a creation.
      internalContext.put("prediction", prediction);
      globalContext.put("opsID", prediction.id);
      return AutomationActionStatus.SKIP;
    } 

    String basePath = localConfig.getResourcesBasePath();

    try {
      
      // Reads the file at resources base path + parent relative base path + "/" + file, e.g.
      // "/res" + "/ops" + "/" + "m.txt" gives "/res/ops/m.txt".
      String content = FileUtil.readFileToString(basePath + parent.getRelativeBasePath() + "/" + file);
      
      // addModel returns null when creation fails.
      OPSModel opsModel = OPSManagerUtil.addModel(log, rConfig, opsUrlPrefix, content);
      
      if (opsModel != null) {
        printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created model '" + this.name + "' with id '" + opsModel.id + "'");
        // On creation the new model is published in internalContext and its id as "opsID" in
        // globalContext.
        OPSPrediction created = opsModel.asOPSPrediction();
        internalContext.put("prediction", created);
        globalContext.put("opsID", created.id);
        return AutomationActionStatus.SUCCESS;
      } else {
        printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create model '" + this.name + "'");
        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }

    } catch (FileNotFoundException e) {
      // A missing file is reported with both the configured file name and the full path tried.
      printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating model '" + this.name + "'\nError: File '" + file + " (Path: " + basePath + parent.getRelativeBasePath() + "/" + file + ") not found");
      return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    } catch (Exception e) {
      // Any other exception is logged with its stack trace and turned into a failure status
      // instead of propagating.
      printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Unexpected exception creating model '" + this.name + "' " + e + "\n" + Util.getStacktrace(e));
      return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    } finally {
      // Runs for every return inside the try, but not for the SKIP return above it.
      printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
    }
  }
  
}
