/*
 * Defines a sub-action that attaches a binary file to an existing OPS model found by name.
 * createFromJSON builds it from a JSON config, taking the name from the config or from the parent
 * action, and checks required parameters unless it is only validating. At run time the model comes
 * from the "prediction" entry of internalContext if an earlier sub-action stored one; otherwise it
 * is looked up by name. The upload happens only when the model does not already list a binary
 * under that name. The updated prediction is then written back to internalContext so later
 * sub-actions in the same run see it.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSEndpoints;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSPrediction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddBinaryAction extends AbstractActionSubActionBase implements ISubAction {

  static public final String CLASSNAME = AddBinaryAction.class.getName();

  public static final String IDENTIFIER = "ADDBINARY";

  /**
   * Given to validateConfig: "name" may come from the parent action, while "file" must be in this
   * sub-action's own config.
   */
  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("name");
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("file");
  
  /**
   * In validation-only mode validateConfig runs instead of the checks here. Otherwise a missing
   * parameter throws IllegalArgumentException, but only when isEnabled returns TRUE; a null or
   * false result skips both checks.
   */
  static public AddBinaryAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
    AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
    
    // A "name" in this config wins over the parent's "name" value; if neither exists, name stays
    // null.
    String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : (String)parent.getValue("name");
    if (localConfig.isOnlyValidation()) {
      // The debug logger is handed over only when info logging is on for this class, otherwise
      // null.
      validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "AddBinaryAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, null);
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

    // This runs even in validation mode or when disabled, so a config without "file" leaves
    // file null here.
    String file = config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
    
    return new AddBinaryAction(commonData, name, file);
  }
  

  private String name;
  private String file;

  public AddBinaryAction(CommonData commonData, String name, String file) {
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
    // In org.json, putting a null value removes the key, so a null file is simply absent from the
    // output.
    JSONObject result = toJSONCommon();
    result.put("name", this.name);
    result.put("file", this.file);
    return result;
  }

  
  @Override
  protected String getSubActionLabel(Class actionClass, boolean isDisabled) {
    String superLabel = super.getSubActionLabel(actionClass, isDisabled);
    // The model name is appended only when no description is set, e.g. a base label L with name
    // "m1" becomes "L - m1".
    return superLabel + (description == null ? " - " + name : "");
  }


  @Override
  public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {
    boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);

    long start = System.currentTimeMillis();
    // A non-null result is returned as is, before the start message and outside the try, so no
    // completion message is logged for that path.
    AutomationActionStatus disableCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
    if (disableCheckResult != null) {
      return disableCheckResult;
    }

    printStartSubAction(log, isFineLoggable, getClass(), indentStr);

    String basePath = localConfig.getResourcesBasePath();

    OPSPrediction prediction = null;
    try {
      String opsUrlPrefix = localConfig.getOPSRESTEndpointUrl();
      
      // Reuses a prediction left by an earlier sub-action in this run (CreateModelAction stores
      // one under this key), which avoids a lookup by name.
      if (internalContext.containsKey("prediction")) {
        prediction = (OPSPrediction)internalContext.get("prediction");
      } else {
        prediction = OPSManagerUtil.hasModel(log, rConfig, opsUrlPrefix, this.name);
        if (prediction == null) {
          printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find model '" + name + "' - Unable to add binary");
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        }
      }
      
      OPSEndpoints endpoints = OPSManagerUtil.getBinaries(log, rConfig, opsUrlPrefix, prediction);
      // A failed binary listing is only a warning; the code goes on and still asks hasBinary of
      // whatever the endpoints hold.
      if (! endpoints.successful) {
        printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "WARNING - Unable to determine binaries for model '" + name + "'");
      }
      // The check uses the model name, not the file name, as the binary key; a match returns SKIP
      // without reading the file.
      if (endpoints.hasBinary(this.name)) {
        printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping import of binary to model '" + name + "' - Binary already attached");
        return AutomationActionStatus.SKIP;
      } 
      
      // The path is resources base path + parent's relative base path + "/" + file, e.g. "/res" +
      // "/ops" + "/" + "m.bin" gives "/res/ops/m.bin".
      byte[] content = FileUtil.readFileIntoByteArray(basePath + parent.getRelativeBasePath() + "/" + file);
      // addBinary returns the updated prediction, or null when the upload fails.
      prediction = OPSManagerUtil.addBinary(log, rConfig, opsUrlPrefix, prediction, file, content);
      
      if (prediction != null) {
        printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added binary to model '" + name + "'");
        // Replaces the stored prediction so later sub-actions work with the state after the
        // upload.
        internalContext.put("prediction", prediction);
        return AutomationActionStatus.SUCCESS;
      } else {
        printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add binary to model '" + name + "'");
        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }

    } catch (FileNotFoundException e) {
      // Only a missing file is caught here; other exceptions propagate to the caller, with the
      // finally block still logging completion.
      printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure adding binary to model '" + name + "'\nError: File '" + file + " (Path: " + basePath + parent.getRelativeBasePath() + "/" + file + ") not found");
      return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    } finally {
      // Runs on every exit from the try, including the early failure return when no model is
      // found.
      printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
    }
  }
  
}
