/*
 * Builds and runs a sub-action that writes a patched copy of a ZIP file by applying ordered text
 * replacements. createFromJSON checks the JSON config, turns the numbered "simpleTextMappings"
 * entries into a FilePatchInfo whose instructions follow ascending numeric order, and hands it to
 * the constructor; toJSON writes the entries back. run finds the source ZIP under the resources
 * base path and the parent's relative path, optionally falling back to an earlier IF-level of it.
 * It then resolves each replacement value against the contexts, rejects suspicious results, and
 * delegates to ApplicationZIPFileHandler, storing the generated file name in internalContext under
 * "patchedZIPFileName".
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.ApplicationZIPFileHandler;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler;
import com.ibm.dba.swat.cp4ba.util.StringUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchApplicationAction extends AbstractActionSubActionBase implements ISubAction {
  public static final String CLASSNAME = PatchApplicationAction.class.getName();
  
  public static final String IDENTIFIER ="PATCHAPPLICATION";

  private static final String PARAM_FILE = "file";
  private static final String PARAM_USECURRENTOREARLIERFILEVERSION ="useCurrentOrEarlierFileVersion";
  private static final String PARAM_MAPPINGS = "simpleTextMappings";

  /**
   * Both keys are passed to validateConfig as expected parameters; the version-fallback flag is
   * registered separately as optional in the static block.
   */
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList( PARAM_FILE, PARAM_MAPPINGS);
  private static final Map<String,AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS = new HashMap<String,AbstractActionSubActionBase.Optional>();
  
  // class+instance members
  private String sourceZIPFile;
  private boolean useCurrentOrEarlierFileVersion;
  /**
   * Carries the ordered replacement instructions; toJSON and run read its mappingTextRepl map and
   * textReplExecutionOrder list.
   */
  private ZIPFileHandler.FilePatchInfo filePatchInfo;
  
  
  static {
    // Registers the fallback flag as optional with "false" as its value text, matching the default
    // applied when the key is absent.
    OPTIONALCONFIGPARAMS.put(
        PARAM_USECURRENTOREARLIERFILEVERSION,
        new Optional(true,"false"));

  }

  public static PatchApplicationAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, boolean application, JSONObject config) {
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
      validateConfig(validationDebug, indent, false, PatchApplicationAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent , localConfig,config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
    } else {
      // -- not in validation mode - this is the real run ------------------------------------------
      Boolean isEnabled = isEnabled(debug, parent, localConfig,config); 
      // Required keys are enforced only for an enabled step; a disabled step, or a null result
      // from isEnabled, may omit them without error.
      if(isEnabled!=null) {
        if(isEnabled.booleanValue()) {
          if(!config.has(PARAM_MAPPINGS)) {
            throw new IllegalArgumentException("Parameter '"+PARAM_MAPPINGS+"' is missing");
          }
          if(!config.has(PARAM_FILE)) {
            throw new IllegalArgumentException("Parameter '"+PARAM_FILE+"' is missing");
          }
        }
      }
    }
    // org.json's getBoolean accepts a boolean or the strings "true"/"false" and throws for
    // anything else.
    boolean useCurrentOrEarlierFileVersion = (config.has(PARAM_USECURRENTOREARLIERFILEVERSION) ? config.getBoolean(PARAM_USECURRENTOREARLIERFILEVERSION) : false);
    // "file" may be absent in validation mode, where the missing-parameter checks above are
    // not done.
    String file = config.has(PARAM_FILE) ? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(PARAM_FILE)) : null;
    
    // When absent, no instructions are added and the patch info stays empty.
    JSONObject filePatchInfoJSON = config.has(PARAM_MAPPINGS) ? config.getJSONObject(PARAM_MAPPINGS) : null;
    // extract execution order..
    Map<Integer,String> executionOrder = new TreeMap<Integer,String>();
    Map<String,String> replaceTextMapping = new HashMap<String,String>();
    if(filePatchInfoJSON!=null) {
      // Expected shape, for example {"1":{"foo":"bar"},"0":{"x":"y"}}: each outer key is an order
      // number and each inner object holds one search text and its replacement. The TreeMap sorts
      // the numbers, so "x" is applied before "foo" whatever order the JSON keys iterate in.
      Iterator<String> keysIter = filePatchInfoJSON.keys();
      while(keysIter.hasNext()) {
        String orderKey = keysIter.next();
        JSONObject value = filePatchInfoJSON.getJSONObject(orderKey);
        JSONArray names = value.names();
        // Entries whose inner object has zero keys, or more than one, are skipped silently.
        if(names==null || names.length() != 1) { continue; }
        String key = value.names().getString(0);
        // A non-numeric order key throws NumberFormatException here. A repeated number keeps only
        // the last entry iterated.
        executionOrder.put(Integer.valueOf(orderKey), key);
        replaceTextMapping.put(key,value.getString(key));
      }
    }
    // Starts with null parts and the REPLACETEXT type; the loop below fills in the instructions.
    ZIPFileHandler.FilePatchInfo filePatchInfo = new ZIPFileHandler.FilePatchInfo(null,null,null, ZIPFileHandler.FilePatchInfo.PATCHTYPE.REPLACETEXT);
    if(!replaceTextMapping.isEmpty()) {
      // TreeMap values come back in ascending order-number order, so instructions are added in
      // execution order.
      Iterator<String> iter = executionOrder.values().iterator();
      while(iter.hasNext()) {
        String key = iter.next();
        filePatchInfo.addInstructions(key, replaceTextMapping.get(key));
      }
    }
    
    // In validation mode, file may be null because the required-key checks are skipped.
    return new PatchApplicationAction(commonData, useCurrentOrEarlierFileVersion, file, filePatchInfo);
  }

  public PatchApplicationAction(AbstractActionSubActionBase.CommonData commonData, boolean useCurrentOrEarlierFileVersion, String file, ZIPFileHandler.FilePatchInfo filePatchInfo) {
    super(commonData, false);
    
    this.sourceZIPFile = file;
    this.filePatchInfo = filePatchInfo;
    this.useCurrentOrEarlierFileVersion = useCurrentOrEarlierFileVersion;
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
    result.put(PARAM_USECURRENTOREARLIERFILEVERSION, this.useCurrentOrEarlierFileVersion);
    result.put(PARAM_FILE, sourceZIPFile);
    JSONObject filePatchInfoObj = new JSONObject();
    // Entries are renumbered from 0 in execution order, so order keys 5 and 10 become "0" and "1".
    // The relative order survives a round trip through createFromJSON. If the map is null, an
    // empty object is written.
    if(filePatchInfo.mappingTextRepl!=null) {
      JSONObject simpleTextMappings = new JSONObject();
      // write mappings in their order....
      
      int size = filePatchInfo.textReplExecutionOrder.size();
      for(int i=0;i<size;i++) {
        String key = filePatchInfo.textReplExecutionOrder.get(i);
        String value = filePatchInfo.mappingTextRepl.get(key);
        JSONObject elem = new JSONObject();
        elem.put(key, value);
        simpleTextMappings.put(String.valueOf(i), elem);
      }
      filePatchInfoObj = simpleTextMappings;
    }
    result.put(PARAM_MAPPINGS, filePatchInfoObj);
    return result;
  }

  @Override
  protected String getSubActionLabel(Class clazz, boolean isDisabled) {
    String superLabel = super.getSubActionLabel(clazz, isDisabled);
    return superLabel+" - source="+sourceZIPFile;
  }
  
  @Override
  public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
    boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    String indentStr = getIndent(indent);
    long start = System.currentTimeMillis();
    
    
    // A disabled step returns here, before the start message and outside the try, so no completion
    // message is printed for it.
    AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
    if(disabledCheckResult!=null) {
      return disabledCheckResult;
    }

    printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

    String basePath = localConfig.getResourcesBasePath();
    String geo = localConfig.getGEOAsString();
    String localSourceZIPFileName = sourceZIPFile;

    try {
      long startLoad = System.currentTimeMillis();
      
      // The path is the base path, then the parent's relative path, then "/" and the configured
      // file name.
      String localSourceZIPFileComplete = basePath+parent.getRelativeBasePath()+"/"+sourceZIPFile;
      
      // use the current or the latest earlier IF-level of the file
      if(useCurrentOrEarlierFileVersion) {
        // A null result means neither the requested file nor an earlier IF-level version exists.
        // Otherwise only the found file's name is kept, and that name is what generatePatchedZIP
        // receives.
        localSourceZIPFileComplete = findLatestFileForCP4Version(localSourceZIPFileComplete);
        if(localSourceZIPFileComplete==null) {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure patching ZIP file '/"+parent.getRelativeBasePath()+"/"+sourceZIPFile+"' - The file or an earlier IF-level of it was not found");
          // Whether the remaining sub-actions are skipped depends on the inherited
          // isSkipSubactionsOnFailure flag.
          return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        } else {
          localSourceZIPFileName = new File(localSourceZIPFileComplete).getName();
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Information - Modified file from '"+sourceZIPFile+"' to '"+localSourceZIPFileName+"' as the latest available version of the file with an IF-level prior to the requested version which was not found");
        }
      } else {
        // Without the fallback, only the exact file is accepted.
        if(!(new File(localSourceZIPFileComplete).exists())) {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure patching ZIP file '/"+parent.getRelativeBasePath()+"/"+sourceZIPFile+"' - The file or an earlier IF-level of it was not found");
          return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        }
      }
      
      
      // prepare mappings: resolve and check that each value can be resolved. Otherwise the mappings were wrong. Report error and skip!
      Map<String,String> updatedMappings = new HashMap<String,String>();
      // Values are resolved at run time against both the global and internal contexts, not when
      // the config is parsed.
      Iterator<Map.Entry<String,String>> mappingsIter = filePatchInfo.mappingTextRepl.entrySet().iterator();
      while(mappingsIter.hasNext()) {
        Map.Entry<String,String> entry = mappingsIter.next();
        String resolvedValue = resolve(debug, localConfig, globalContext, internalContext, true, entry.getValue());
        int numDollar = StringUtil.countChar(resolvedValue, '$');
        int numExcl = StringUtil.countChar(resolvedValue, '!');
        // An even, nonzero count of '$' or '!' is taken as an unresolved placeholder. For example,
        // "a$b$c" has two '$' and fails, "a$b" has one and passes, and a value with neither always
        // passes.
        if(
            ((numDollar!=0) && (numDollar %2 == 0) ) || 
            ((numExcl!=0) && (numExcl %2 == 0) )) {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to resolve replacement variable '"+entry.getValue()+"'");
          return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        }
        updatedMappings.put(entry.getKey(), resolvedValue);
      }
      
      // The directory is passed without a trailing slash and the name separately. The order list
      // and the resolved map together define which replacements run and in what sequence.
      String patchedZIPFile = ApplicationZIPFileHandler.generatePatchedZIP(debug, GEO.parse(geo), basePath+parent.getRelativeBasePath(), localSourceZIPFileName, filePatchInfo.textReplExecutionOrder, updatedMappings);
      
      // Only the part after the last "/" is stored; with no "/" present, lastIndexOf returns -1
      // and the whole string is kept.
      internalContext.put("patchedZIPFileName", patchedZIPFile.substring(patchedZIPFile.lastIndexOf("/")+1));

      printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis()-startLoad, "Successfully completed patching ZIP file '/"+parent.getRelativeBasePath()+"/"+localSourceZIPFileName+"', generated patched file '"+patchedZIPFile+"'");
      
    } catch(RuntimeException e) {
      // Any RuntimeException from path lookup, resolution or ZIP generation becomes a failure
      // status, with its stack trace logged.
      printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unexpected exception patching '"+localSourceZIPFileName+"' "+e+"\n"+Util.getStacktrace(e));
      return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
    } finally {
      // Runs on every path after the start message, including the early failure returns inside the
      // try.
      printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
    }
    
    return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
  }
}
