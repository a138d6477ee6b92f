/*
 * Builds and runs a sub-action that writes a patched copy of a desktop properties file using flat
 * key-to-value text mappings. createFromJSON enforces the two required keys only for an enabled
 * step outside validation mode, and copies the "simpleTextMappings" object into a map without any
 * ordering. run resolves each mapped value against the global and internal contexts, rejects
 * values that still look unresolved, and delegates to
 * DesktopFileHandler.generatePatchedProperties. It then records the generated file's name in
 * internalContext under "patchedDesktopPropertiesFileName". toJSON writes the file name and
 * mappings back in the same flat shape.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopFileHandler;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.StringUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatchDesktopAction extends AbstractActionSubActionBase implements ISubAction {
  public static final String CLASSNAME = PatchDesktopAction.class.getName();
  
  public static final String IDENTIFIER ="PATCHDESKTOP";

  private static final String PARAM_FILE = "file";
  private static final String PARAM_MAPPINGS = "simpleTextMappings";

  /**
   * There are no optional parameters, so validateConfig receives null in that position.
   */
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList( PARAM_MAPPINGS, PARAM_FILE);
  
  // class+instance members
  private String sourceFile;
  /**
   * A HashMap, so the order of its entries is not defined.
   */
  private Map<String,String> mappings;
  
  public static PatchDesktopAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
    // process common elements and validate..
    AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
    
    // ensure that correct and complete configuration - unless in validation mode
    if(localConfig.isOnlyValidation()) {
      // -- validation mode
      ILog validationDebug = null;
      // Validation messages are produced only when info logging is on; otherwise validateConfig
      // receives a null log.
      if(debug.isInfoLoggable(CLASSNAME)) {
        validationDebug = debug;
      }
      validateConfig(validationDebug, indent, false, "PatchDesktopAction", localConfig.isOnlyValidationWithInfo(), stats, parent , localConfig,config, null, EXPECTEDCONFIGPARAMS, null, null);
    } else {
      // -- not in validation mode - this is the real run ------------------------------------------
      Boolean isEnabled = isEnabled(debug, parent, localConfig,config); 
      // A disabled step, or a null result from isEnabled, skips the required-key checks.
      if(isEnabled!=null) {
        if(isEnabled.booleanValue()) {
          if(!config.has(PARAM_MAPPINGS)) {
            throw new IllegalArgumentException("Parameter 'mappings' is missing");
          }
          if(!config.has(PARAM_FILE)) {
            throw new IllegalArgumentException("Parameter '"+PARAM_FILE+"' is missing");
          }
        }
      }
    }
    // This reads both required parameters in validation mode too; a missing one is left null or
    // empty.
    String file = config.has(PARAM_FILE) ? AbstractActionSubActionBase.resolve(debug, localConfig,config.getString(PARAM_FILE)) : null;
    Map<String,String> mappings = new HashMap<String,String>();
    // A missing mappings key falls back to an empty object, so the loop adds nothing. In
    // validation mode, file may likewise stay null.
    JSONObject mappingsObj = config.has(PARAM_MAPPINGS) ? config.getJSONObject(PARAM_MAPPINGS) : new JSONObject();
    Iterator<String> mappingIter = mappingsObj.keys();
    while(mappingIter.hasNext()) {
      String key = mappingIter.next();
      // Each value must be read as a string here; the values are only resolved later, in run.
      mappings.put(key, mappingsObj.getString(key));
    }
    return new PatchDesktopAction(commonData, file, mappings);
  }

  public PatchDesktopAction(AbstractActionSubActionBase.CommonData commonData, String file, Map<String,String> mappings) {
    super(commonData, false);
    
    this.sourceFile = file;
    this.mappings = mappings;
  }

  @Override
  public String getIdentifier() { return IDENTIFIER; }
  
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
    result.put(PARAM_FILE, sourceFile);
    JSONObject mappingsObj = new JSONObject();
    // Writes the mappings back as one flat object, the same shape createFromJSON reads.
    Iterator<Map.Entry<String, String>> iter = mappings.entrySet().iterator();
    while(iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      mappingsObj.put(entry.getKey(), entry.getValue());
    }
    result.put(PARAM_MAPPINGS, mappingsObj);
    return result;
  }

  @Override
  protected String getSubActionLabel(Class clazz, boolean isDisabled) {
    String superLabel = super.getSubActionLabel(clazz, isDisabled);
    return superLabel+" - source="+sourceFile;
  }
  
  @Override
  public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
    boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);
    long start = System.currentTimeMillis();
    
    
    // A disabled step returns here, before the start message and outside the try, so no completion
    // message is printed.
    AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
    if(disabledCheckResult!=null) {
      return disabledCheckResult;
    }

    printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

    String basePath = localConfig.getResourcesBasePath();
    String geo = localConfig.getGEOAsString();

    // There is no catch block: a RuntimeException from resolution or from the handler leaves run
    // after the finally block prints the completion message.
    try {
      long startLoad = System.currentTimeMillis();
      
      // prepare mappings: resolve and check that each value can be resolved. Otherwise the mappings were wrong. Report error and skip!
      Map<String,String> updatedMappings = new HashMap<String,String>();
      // Values are resolved at run time, so they can draw on entries that earlier sub-actions put
      // into the contexts.
      Iterator<Map.Entry<String,String>> mappingsIter = mappings.entrySet().iterator();
      while(mappingsIter.hasNext()) {
        Map.Entry<String,String> entry = mappingsIter.next();
        String resolvedValue = resolve(debug, localConfig, globalContext, internalContext, true, entry.getValue());
        int numDollar = StringUtil.countChar(resolvedValue, '$');
        int numExcl = StringUtil.countChar(resolvedValue, '!');
        // An even, nonzero count of '$' or '!' is treated as an unresolved placeholder. For
        // example, "$a$" has two '$' and fails, while "a$" has one and passes.
        if(
            ((numDollar!=0) && (numDollar %2 == 0) ) || 
            ((numExcl!=0) && (numExcl %2 == 0) )) {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to resolve replacement variable '"+entry.getValue()+"'");
          return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        }
        updatedMappings.put(entry.getKey(), resolvedValue);
      }
      
      // The directory is the base path plus the parent's relative path with no trailing slash; the
      // source name is passed separately with the resolved mappings.
      String patchedPropertiesFile = DesktopFileHandler.generatePatchedProperties(debug, GEO.parse(geo), basePath+parent.getRelativeBasePath(), sourceFile, updatedMappings);

      // Only the part after the last "/" is stored; with no "/" present, lastIndexOf returns -1
      // and the whole string is kept.
      internalContext.put("patchedDesktopPropertiesFileName", patchedPropertiesFile.substring(patchedPropertiesFile.lastIndexOf("/")+1));

      printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis()-startLoad, "Successfully patched desktop properties file '/"+parent.getRelativeBasePath()+"/"+sourceFile+"', generated patched file '"+patchedPropertiesFile+"'");
      
    } finally {
      printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
    }
    
    // Reached only when every mapping resolved and the handler returned without throwing.
    return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
  }
}
