/*
 * Looks up a Content Engine class definition by symbolic name in a named object store and sets its
 * content-based retrieval (CBR) flag. createFromJSON reads the JSON config and takes the object
 * store name from the parent action when the config lacks it. In validation-only mode it validates
 * the config; otherwise, when the sub-action is enabled, it checks that the required values are
 * present. toJSON writes the same three values back. run connects to the object store, fetches the
 * class, asks CEManagerUtil to modify it, maps each outcome to an AutomationActionStatus, and
 * closes the connection in a finally block whenever one was opened.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ClassDefinitionSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.IClassDefinitionResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateClassDefinitionAction extends AbstractActionSubActionBase implements ISubAction {
  public static final String CLASSNAME = UpdateClassDefinitionAction.class.getName();
  
  public static final String IDENTIFIER = "UPDATECLASSDEFINITION";

  /**
   * The object store name may be inherited from the parent action, so it is listed apart from the
   * parameters that must appear in this sub-action's own config.
   */
  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {"objectStoreName"});  
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {"classSymbolicName"});
  
  /**
   * The default for enableCBR, "false", matches the fallback used when createFromJSON reads the
   * flag.
   */
  private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>(); 
  static {
    OPTIONALCONFIGPARAMS.put("enableCBR",new Optional(true, "false"));
  }
  
  private String objectStoreName;
  private String classSymbolicName;
  private boolean enableCBR;
  
  public static UpdateClassDefinitionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
    final CommonData commonData = getCommonData(debug, parent, localConfig, config);
    // A value in this config is passed through resolve; without one, the parent's value is used,
    // and it may be null.
    String objectStoreName = config.has("objectStoreName") ? resolve(debug, localConfig, config.getString("objectStoreName")) : parent.getValue("objectStoreName");

    // In validation-only mode, problems are reported through validateConfig and stats instead of
    // exceptions; the logger is passed only when info logging is enabled.
    if (localConfig.isOnlyValidation()) {
      validateConfig((debug.isInfoLoggable(CLASSNAME)) ? debug : null, indent, false,"CreateStoragePolicyAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
    }
    else {
      // The required-value checks run only for an enabled sub-action, and a null from isEnabled
      // counts as disabled, so a disabled sub-action can be built with missing values.
      Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
      if (isEnabled != null && isEnabled) {
        if (objectStoreName==null)
          throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
        
        if (!config.has("classSymbolicName"))
          throw new IllegalArgumentException("Parameter 'classSymbolicName' is missing");
        
      }
    }
    
    // This is read after the checks so that validation-only and disabled cases still get an
    // instance, with classSymbolicName null when the key is absent.
    final String classSymbolicName = config.has("classSymbolicName") ? resolve(debug, localConfig, config.getString("classSymbolicName")) : null; 
    // A missing enableCBR means false; unlike the two names, this value is read directly and not
    // passed through resolve.
    final boolean enableCBR = config.has("enableCBR") ? config.getBoolean("enableCBR") : false;
    
    final UpdateClassDefinitionAction result = new UpdateClassDefinitionAction(commonData, objectStoreName, classSymbolicName, enableCBR);
    
    return result;
  }

  public UpdateClassDefinitionAction(CommonData commonData, String objectStoreName, String classSymbolicName, boolean enableCBR) {
    // The false flag is the same isAction argument that AbstractPESubAction forwards, so this
    // object is built as a sub-action.
    super(commonData, false);
    this.objectStoreName = objectStoreName;
    this.classSymbolicName = classSymbolicName;
    this.enableCBR = enableCBR;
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
    // These three keys mirror what createFromJSON reads; org.json's put drops a key whose value is
    // null, so an absent classSymbolicName stays absent.
    final JSONObject result = toJSONCommon();
    result.put("objectStoreName", this.objectStoreName);
    result.put("classSymbolicName", this.classSymbolicName);
    result.put("enableCBR",this.enableCBR);
    return result;
  }
  
  @Override
  protected String getSubActionLabel(Class clazz, boolean isDisabled) {
    String superLabel = super.getSubActionLabel(clazz, isDisabled);
    // Adding the symbolic name lets log lines tell apart several instances of this sub-action.
    return superLabel + " - ClassSymbolicName="+this.classSymbolicName;
  }

  @Override
  public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
    final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    final String indentStr = getIndent(indent);
    final long start = System.currentTimeMillis();
    
    final String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
    
    // A non-null status means the sub-action is disabled, and it is returned before any connection
    // is opened.
    final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
    if (disabledCheckResult!=null)
      return disabledCheckResult;
    
    printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

    CPEConnection cpeConnection = null;
    // The outer try makes the finally block run for every return, including the early failures, so
    // the completion message is always printed.
    try {
      try {
       cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, this.objectStoreName);
      }
      catch (RuntimeException e) {
        printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '"+this.objectStoreName+"' failed - "+e);
        // isSkipSubactionsOnFailure decides whether this failure also skips the remaining
        // sub-actions.
        return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }
      
      // A connection can be established even though the named object store does not exist; this
      // check turns that case into a failure.
      if (!cpeConnection.isConnectedToObjectStore()) {
        printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure updatin class definition - Object store '"+this.objectStoreName+"' does not exist");
        return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }

      final ClassDefinitionSearchResult toBeModifiedClass =  CEManagerUtil.getClassDefinition(debug, cpeConnection, this.classSymbolicName);
      // A failed search and a successful search that found no class are reported the same way.
      if (!toBeModifiedClass.isSucess() || !toBeModifiedClass.doesExist()) {
        printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to modify class definition '"+this.classSymbolicName+"' as it does not exist");
        return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }
      // enableCBR is the target value; the result says whether the call succeeded and whether
      // anything actually changed.
      final IClassDefinitionResult classDefModifyResult = CEManagerUtil.modifyClassDefinition(debug, cpeConnection, toBeModifiedClass, this.enableCBR);
      if (!classDefModifyResult.isSucess()) {
        printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to modify class '"+this.classSymbolicName+"' - Error: '"+classDefModifyResult.getErrorMessage()+"'");
        return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }
      else if (!classDefModifyResult.isModified()) {
        printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping modification of class '"+classDefModifyResult.getClassDefinition().get_DisplayName()+"' ("+classDefModifyResult.getClassDefinition().get_SymbolicName()+") - Id '"+classDefModifyResult.getClassDefinition().get_Id()+"' - Value for CBR already set correctly");
        return AutomationActionStatus.SKIP;
      }

      printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully modified class '"+classDefModifyResult.getClassDefinition().get_DisplayName()+"' ("+classDefModifyResult.getClassDefinition().get_SymbolicName()+") - Id '"+classDefModifyResult.getClassDefinition().get_Id()+"'");
      return AutomationActionStatus.SUCCESS;
    }
    finally {
      // Closing here instead of in each branch releases the connection on every return that
      // follows a successful login.
      if (cpeConnection!=null)
        CEManagerUtil.closeCPEConnection(debug, cpeConnection);
      
      printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
    }
  }
}
