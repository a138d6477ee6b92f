/*
 * Imports a TWX project file into a BAS server through its REST endpoint, unless a project with
 * the requested snapshot is already there. createFromJSON checks a JSON configuration, reads it,
 * and builds the action, and toJSON writes the fields back out. Before run can resolve its
 * placeholders, earlier actions must have stored entries under "projectInfo", "twxFileName" or
 * "patchedTWXFileName" in the shared internal context. run replaces those placeholders, searches
 * for the project by type, and checks for the snapshot. It then reads the file from the resources
 * base path and makes the import call. The result is reported as an AutomationActionStatus.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASType;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ImportProjectResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImportProjectAction extends AbstractActionSubActionBase implements ISubAction {

   public static final String CLASSNAME = ImportProjectAction.class.getName();
   
   /**
    * Identifier string that getIdentifier returns for this sub-action type.
    */
   public static final String IDENTIFIER = "IMPORTPROJECT";

   /**
    * Keys that validation treats as required, and that createFromJSON enforces one by one for an
    * enabled action.
    */
   private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("name", "type", "acronym", "snapshot", "file");
   /**
    * Optional keys with their defaults. The defaults "3" and "false" match the fallbacks that
    * createFromJSON uses when a key is absent.
    */
   private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
   static {
      OPTIONALCONFIGPARAMS.put("maxBASQueryRetries", new Optional(true, "3"));
      OPTIONALCONFIGPARAMS.put("verbose", new Optional(true, "false"));
      
   }

   /**
    * Builds the action from a JSON configuration. String values are passed through resolve with
    * the local config, while maxBASQueryRetries and verbose are read as raw JSON values. When
    * isEnabled returns true, a missing required key throws IllegalArgumentException naming that
    * key. The checks run in the order name, type, acronym, snapshot, file, so only the first
    * missing key is reported.
    */
   public static ImportProjectAction createFromJSON(final ILog debug, final int indent, final ILocalConfig localConfig, final IAction parent, final AutomationScriptValidationStats stats, final JSONObject config) {
      CommonData commonData = getCommonData(debug, parent, localConfig, config);
      // In validation-only mode, the config is checked against the expected and optional
      // parameters and reported in the stats. The values are still read below, and a missing
      // required key is left null.
      if ( localConfig.isOnlyValidation() ) {
         validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "ImportProjectAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, 
               config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
      } else {
         // Required parameters are enforced only for an enabled action. A disabled or undetermined
         // action still reaches the reads below, where a missing key is left null.
         final Boolean enabled = isEnabled(debug, parent, localConfig, config);
         if ( enabled != null && enabled.booleanValue() == true ) {
            if ( !config.has("name") ) throw new IllegalArgumentException("Parameter 'name' is missing");
            if ( !config.has("type") ) throw new IllegalArgumentException("Parameter 'type' is missing");
            if ( !config.has("acronym") ) throw new IllegalArgumentException("Parameter 'acronym' is missing");
            if ( !config.has("snapshot") ) throw new IllegalArgumentException("Parameter 'snapshot' is missing");
            if ( !config.has("file") ) throw new IllegalArgumentException("Parameter 'file' is missing");
         }
      }
      String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
      String type = config.has("type") ? resolve(debug, localConfig, config.getString("type")) : null;
      String acronym = config.has("acronym") ? resolve(debug, localConfig, config.getString("acronym")) : null;
      String snapshot = config.has("snapshot") ? resolve(debug, localConfig, config.getString("snapshot")) : null;
      String file = config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
      // With org.json, getInt and getBoolean throw a JSONException if the value cannot be
      // converted, so a present but malformed value stops construction.
      int maxBASQueryRetries = config.has("maxBASQueryRetries") ? config.getInt("maxBASQueryRetries") : 3;
      boolean verbose = config.has("verbose") ? config.getBoolean("verbose") : false;
      return new ImportProjectAction(commonData, name, type, acronym, snapshot, file, maxBASQueryRetries, verbose);
   }

   /**
    * Settings taken from the configuration. run overwrites name, type, acronym, snapshot and file
    * in place when it resolves placeholders or records an unresolved-placeholder message. After a
    * run, toJSON and later runs see those replaced values, not the original placeholders.
    */
   private String name;
   private String type;
   private String acronym;
   private String snapshot;
   private String file;
   private int maxBASQueryRetries;
   private boolean verbose;

   public ImportProjectAction(CommonData commonData, String name, String type, String acronym, String snapshot, String file, int maxBASQueryRetries, boolean verbose) {
      super(commonData, false);
      this.name = name;
      this.type = type;
      this.acronym = acronym;
      this.snapshot = snapshot;
      this.file = file;
      this.maxBASQueryRetries = maxBASQueryRetries;
      this.verbose = verbose;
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
      result.put("name", name);
      result.put("type", type);
      result.put("acronym", acronym);
      result.put("snapshot", snapshot);
      result.put("file", file);
      result.put("maxBASQueryRetries", maxBASQueryRetries);
      result.put("verbose", verbose);
      return result;
   }

   @Override
   protected String getSubActionLabel(Class clazz, boolean isDisabled) {
      final String superLabel = super.getSubActionLabel(clazz, isDisabled);
      return superLabel + (description == null ? " - Project=" + name : "" );
   }

   @Override
   public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
      final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
      String indentStr = getIndent(indent);
      final long start = System.currentTimeMillis();
      BAS_PROJECT_TYPE basProjectType = null;

      // A non-null result means the sub-action is disabled, and that status is returned before any
      // field is touched.
      AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
      if (disabledCheckResult != null) return disabledCheckResult;

      // Placeholders are replaced by values that preceding actions stored in the internal context
      boolean resolvedAcronymVariable = false;
      if ( "!solutionAcronym!".equals(acronym) ) {
         if ( internalContext.containsKey("projectInfo") ) {
            acronym = ((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).projectAcronym;
            resolvedAcronymVariable = true;
         } else {
            acronym = "Placeholder '" + acronym + "' could not be resolved - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
         }
      } else {
         resolvedAcronymVariable = true;
      }
      boolean resolvedSnapshotVariable = false;
      if ( "!snapshotAcronym!".equals(snapshot) ) {
         if ( internalContext.containsKey("projectInfo") ) {
            snapshot = ((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).snapshotAcronym;
            resolvedSnapshotVariable = true;
         } else {
            snapshot = "Placeholder '" + snapshot + "' could not be resolved - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
         }
      } else {
         resolvedSnapshotVariable = true;
      }
      boolean resolvedFileVariable = false;
      if ( "!twxFileName!".equals(file) ) {
         if ( internalContext.containsKey("twxFileName") ) {
            file = (String)internalContext.get("twxFileName");
            resolvedFileVariable = true;
         } else {
            file = "Placeholder '" + file + "' could not be resolved - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
         }
      } else {
         resolvedFileVariable = true;
      }
      // This check runs after the "!twxFileName!" check, so a literal "!patchedTWXFileName!" is
      // resolved from the context entry written under that key. If that entry is missing, the flag
      // is reset to false even though the earlier block set it true for a non-placeholder value.
      if ( "!patchedTWXFileName!".equals(file) ) {
         if ( internalContext.containsKey("patchedTWXFileName") ) {
            file = (String)internalContext.get("patchedTWXFileName");
            resolvedFileVariable = true;
         } else {
            file = "Placeholder '" + file + "' could not be resolved - Likely no proceeding (active) '" + "PATCHSOLUTION" + "' action";
            resolvedFileVariable = false;
         }
      }
      boolean resolvedNameVariable = false;
      if ( "!solutionName!".equals(name) ) {
         if ( internalContext.containsKey("projectInfo") ) {
            name = ((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).projectName;
            resolvedNameVariable = true;
         } else {
            name = "Placeholder '" + name + "' could not be resolved - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
         }
      } else {
         resolvedNameVariable = true;
      }
      boolean resolvedTypeVariable = false;
      // The project type is derived from the project info flags. Toolkit takes precedence over
      // template, and isApp picks APP or WF within each group. For example, isToolkit=false,
      // isTemplate=true and isApp=false gives "WF_TEMPLATE".
      if ( "!solutionType!".equals(type) ) {
         if ( internalContext.containsKey("projectInfo") ) {
            TWXFileHandler.ProjectInfo projectInfo = (TWXFileHandler.ProjectInfo)internalContext.get("projectInfo");
            boolean isTemplate = projectInfo.isTemplate;
            boolean isTK = projectInfo.isToolkit;
            if ( isTK ) {
                if ( projectInfo.isApp ) {
                   type = "APP_TK";
                   basProjectType = BAS_PROJECT_TYPE.BAA_TK;
                } else {
                   type = "WF_TK";
                   basProjectType = BAS_PROJECT_TYPE.WF_TK;
                }
            } else {
               if ( isTemplate ) {
                  if ( projectInfo.isApp ) {
                     type = "APP_TEMPLATE";
                     basProjectType = BAS_PROJECT_TYPE.BAA_TEMPLATE;
                  } else {
                     type = "WF_TEMPLATE";
                     basProjectType = BAS_PROJECT_TYPE.WF_TEMPLATE;
                  }
               } else {
                  if ( projectInfo.isApp ) {
                     type = "APP";
                     basProjectType = BAS_PROJECT_TYPE.BAA_APP;
                  } else {
                     type = "WF_PA";
                     basProjectType = BAS_PROJECT_TYPE.WF_PA;
                  }                  
               }
            }
            
            resolvedTypeVariable = true;
         } else {
            type = "Placeholder '" + type + "' could not be resolved - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
         }
      } else {
         resolvedTypeVariable = true;
      }

      if ( !resolvedAcronymVariable ) printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", acronym);
      if ( !resolvedSnapshotVariable ) printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", snapshot);
      if ( !resolvedFileVariable ) printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", file);
      if ( !resolvedNameVariable ) printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", name);
      if ( !resolvedTypeVariable ) printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", type);

      // Start and completion messages are printed only on this path. The finally block below also
      // covers the SKIP return and the unknown-type return.
      if ( resolvedSnapshotVariable && resolvedAcronymVariable && resolvedFileVariable && resolvedNameVariable && resolvedTypeVariable ) {
         printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
         String basePath = localConfig.getResourcesBasePath();
         String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
         // The BAS lookup is chosen by comparing type without regard to case. Each search receives
         // name, acronym and the retry limit, and a null result means no matching project was
         // found.
         try {
            BASType project = null;
            if ( "APP".equalsIgnoreCase(type) ) {
               project = BASManagerUtil.searchForAPPApp(debug, rConfig, basRESTEndpointUrl, name, acronym, maxBASQueryRetries);
            } else if ( "APP_TK".equalsIgnoreCase(type) ) {
               project = BASManagerUtil.searchForAPPTK(debug, rConfig, basRESTEndpointUrl, name, acronym, maxBASQueryRetries);
            } else if ( "APP_TEMPLATE".equalsIgnoreCase(type) ) {
               project = BASManagerUtil.searchForAPPTemplate(debug, rConfig, basRESTEndpointUrl, name, acronym, maxBASQueryRetries);
            } else if ( "WF_PA".equalsIgnoreCase(type) ) {
               project = BASManagerUtil.searchForWFPA(debug, rConfig, basRESTEndpointUrl, name, acronym, maxBASQueryRetries);
            } else if ( "WF_TK".equalsIgnoreCase(type) ) {
               project = BASManagerUtil.searchForWFTK(debug, rConfig, basRESTEndpointUrl, name, acronym, maxBASQueryRetries);
            } else if ( "WF_TEMPLATE".equalsIgnoreCase(type) ) {
               project = BASManagerUtil.searchForWFTemplate(debug, rConfig, basRESTEndpointUrl, name, acronym, maxBASQueryRetries);
            } else {
               // Any type outside the six known values fails here. This happens before any file is
               // read or any import is tried.
               printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to import project - Unknown project type '" + type + "'");
               return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;                  
            }
            // basProjectType is reparsed from type, which replaces any value set while resolving
            // "!solutionType!". It is the value passed to importProject below.
            basProjectType = BAS_PROJECT_TYPE.parse(type);
            
            // The import is skipped only when the project exists and also has the requested
            // snapshot. A missing project, or an existing project without that snapshot, both go
            // on to the import.
            if ( project != null && BASManagerUtil.hasSnapshot(debug, rConfig, basRESTEndpointUrl, project, snapshot, maxBASQueryRetries) ) {
               printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping import of project '" + name + "' with snapshot '" + snapshot + "' - Project already exists");
               return AutomationActionStatus.SKIP;
            } else {
               final long startLoad = System.currentTimeMillis();
               printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to read TWX file from disk - '/" + parent.getRelativeBasePath() + "/" + file + "'");
               // No separator is inserted between basePath and the relative path, so basePath must
               // end with one. For example, basePath "/res/", relative path "wf" and file "a.twx"
               // give "/res/wf/a.twx".
               byte[] appTWX = FileUtil.readFileIntoByteArray(basePath + parent.getRelativeBasePath() + "/" + file);
               // The elapsed value passed as an argument covers only the file read. The "Took"
               // text measures from the start of run, so it includes the BAS lookups.
               printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", (System.currentTimeMillis()-startLoad), "Completed to read TWX file from disk - '/" + parent.getRelativeBasePath() + "/" + file + "' - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis()-start, true) + "'");
               // The loop repeats while the result is null or unsuccessful and count is below
               // maxRepeat. With maxRepeat 2 and count starting at 1, only count=1 passes, so one
               // import attempt is made. A value of 3 would allow a second attempt after an
               // unsuccessful result.
               int maxRepeat = 2;
               ImportProjectResult importResult = null;
               for ( int count=1; (importResult == null || !importResult.successful) && count < maxRepeat; count++ ) {
                  final long startDeployment = System.currentTimeMillis();
                  printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to import TWX file into server - '/" + parent.getRelativeBasePath() + "/" + file + "', Acronym '" + acronym + "', Snapshot '" + snapshot + "'" + ( verbose ? " (Attempt '" + count + "')" : "" ));
                  // The file name is passed along with the bytes, and basProjectType is the parsed type.
                  importResult = BASManagerUtil.importProject(debug, rConfig, basRESTEndpointUrl, basProjectType, file, appTWX);
                  // importResult is dereferenced here without a null check, so this line relies on
                  // importProject returning an object.
                  printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", (System.currentTimeMillis()-startDeployment), "Completed importing TWX file into server - Success '" + importResult.successful + "'" + ( verbose ? " (Attempt '" + count + "')" : "" )  + " - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis()-start, true) + "'");
               }
               // On success, the log shows the name and id reported by the server, not the
               // configured acronym.
               if ( importResult != null && importResult.successful ) {
                  printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully imported project '" + name + "', acronym '" + importResult.name + "' (ID '" + importResult.id + "') - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis()-start, true) + "'");
                  return AutomationActionStatus.SUCCESS;
               } else {
                  printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure importing project '" + name + "'");
                  return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;                  
               }
            }
         } catch (IOException e) {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure importing project '" + name + "'\nError: File '" + file + "' (Path: '" + basePath + parent.getRelativeBasePath() + "/" + file + "') not found");
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
         } finally {
            // Runs on every return from the try, including SKIP, the unknown-type failure, and
            // this catch, so the completion message and duration are always printed once the
            // import path has started.
            printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
         }
      } else {
         // Reached when any placeholder stayed unresolved. The reasons have already been logged
         // above, and no BAS call or file read has been made.
         return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }
   }

}
