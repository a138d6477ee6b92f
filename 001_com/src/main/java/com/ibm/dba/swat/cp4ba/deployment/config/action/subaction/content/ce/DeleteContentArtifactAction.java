/*
 * Deletes named content artifacts from one object store over a CPE connection, as a configured
 * sub-action: folders, documents, class definitions, property templates, choice lists or storage
 * policies. createFromJSON reads a JSON config and checks it, either through the shared validation
 * path or by throwing when a mandatory parameter is missing. It then builds an instance holding
 * the store name, the trimmed artifact names, the artifact type and two folder flags. run opens
 * the connection, walks the names for the one configured type and maps the outcome to SKIP,
 * SUCCESS or a failure status, closing the connection in a finally block. toJSON writes the same
 * fields back under the same keys that createFromJSON reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.StoragePolicy;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ChoiceListDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ChoiceLists;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ClassDefinitionSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.DocumentDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.DocumentSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.FolderDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.FolderSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.IClassDefinitionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PropertyTemplateDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PropertyTemplates;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.StoragePolicies;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.StoragePolicyDeletionResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteContentArtifactAction extends AbstractActionSubActionBase implements ISubAction
{
  public static final String CLASSNAME = DeleteContentArtifactAction.class.getName();

  /**
   * Returned by getIdentifier as the name of this sub-action type.
   */
  public static final String IDENTIFIER = "DELETEARTIFACT"; 

  /**
   * JSON keys read by createFromJSON and written by toJSON; objectStoreName is the only one that
   * may instead come from the parent action.
   */
  protected static final String OBJECTSTORENAME = "objectStoreName";

  protected static final String ARTIFACTNAMES = "artifactNames";
  
  protected static final String ARTIFACTTYPE = "artifactType";
  
  protected static final String DELETESUBFOLDERS = "deleteSubfolders";
  
  protected static final String DELETEDOCUMENTS = "deleteDocuments";
  
  
  
  /**
   * Parameters that may be supplied either in this config or by the parent action, matching the
   * parent.getValue fallback in createFromJSON.
   */
  private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {OBJECTSTORENAME});
  
  /**
   * Parameters that must appear in this sub-action's own config, with no parent fallback.
   */
  private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {ARTIFACTNAMES, 
      ARTIFACTTYPE});
  
  
  
  /**
   * Optional folder flags, each with a default of "false"; createFromJSON hands this map to
   * validation only when the artifact type is FOLDER.
   */
  private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
  
  static
  {
    OPTIONALCONFIGPARAMS.put(DELETESUBFOLDERS, new Optional(true, "false"));
    OPTIONALCONFIGPARAMS.put(DELETEDOCUMENTS, new Optional(true, "false"));
  }
  
  
  /**
   * Builds an instance from its JSON config. In validation-only mode it reports problems through
   * validateConfig instead of throwing. Otherwise, when the action is enabled, a missing store
   * name, name list or type throws IllegalArgumentException. In both modes the method still goes
   * on to construct and return an instance.
   */
  public static DeleteContentArtifactAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, 
      IAction parent, AutomationScriptValidationStats stats, JSONObject config)
  {
    CommonData commonData = getCommonData(debug, parent, localConfig, config);

    // A value given in this config is passed through resolve first; only when the key is absent is
    // the parent's objectStoreName used, which may be null.
    String objectStoreName = config.has(OBJECTSTORENAME) ? resolve(debug, localConfig,  
        config.getString(OBJECTSTORENAME)) : parent.getValue(OBJECTSTORENAME); 

    // The raw type string is parsed here without resolve; the type stays null when the key is
    // absent, and then no branch in run matches.
    CONTENT_ARTIFACT_TYPE artifactType = config.has(ARTIFACTTYPE) ? CONTENT_ARTIFACT_TYPE.parse(
        config.getString(ARTIFACTTYPE), true) : null;
    
    // The optional folder parameters only apply to folder deletion
    Map<String, Optional> optionalConfigParams = null;
    
    // Any other type, or a missing one, leaves the map null, so the folder flags are not offered
    // to validation for it.
    if (artifactType == CONTENT_ARTIFACT_TYPE.FOLDER)
      optionalConfigParams = OPTIONALCONFIGPARAMS;
    
    // Validation runs against a throwaway instance made by the private constructor; the instance
    // returned at the end is built separately from the same config.
    if (localConfig.isOnlyValidation())
    {
      // The logger is passed only when info logging is enabled for this class, otherwise null.
      validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, 
          "DeleteContentArtifactAction", localConfig.isOnlyValidationWithInfo(), stats, parent,
          new DeleteContentArtifactAction(config),  localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, 
            EXPECTEDCONFIGPARAMS, null, optionalConfigParams);
    }
    else 
    {
      Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
      // A null result from isEnabled is treated like false, so the mandatory checks below are
      // skipped for it.
      if (isEnabled != null && isEnabled)
      {
        // Checks run in this order, so with both the store name and the names missing only the
        // store-name error is reported.
        if (objectStoreName == null)
          throw new IllegalArgumentException("Parameter '" + OBJECTSTORENAME + "' is missing");
        
        
        if (!config.has(ARTIFACTNAMES))
          throw new IllegalArgumentException("Parameter '" + ARTIFACTNAMES + "' is missing");
        if (!config.has(ARTIFACTTYPE))
          throw new IllegalArgumentException("Parameter '" + ARTIFACTTYPE + "' is missing");
        
      }
    }
    
    
    // This read happens even for disabled or validation-only instances. If artifactNames is
    // absent, no names are read.
    JSONArray artifactNamesArr = config.has(ARTIFACTNAMES) ? config.getJSONArray(ARTIFACTNAMES) : null;
    // An absent artifactNames key yields an empty list, and run then returns SKIP without deleting
    // anything.
    List<String> artifactNames = new ArrayList<String>();
    int size = artifactNamesArr != null ? artifactNamesArr.length() : 0;
    for (int i=0; i<size; ++i)
    {
      // Each name is trimmed, so " Invoices " is looked up as "Invoices".
      artifactNames.add(artifactNamesArr.getString(i).trim());
    }
    
    // Both flags default to false when absent and are read whatever the artifact type, though only
    // folder deletion uses them.
    boolean deleteSubfolders = config.has(DELETESUBFOLDERS) ? config.getBoolean(DELETESUBFOLDERS) : false;
    boolean deleteDocuments = config.has(DELETEDOCUMENTS) ? config.getBoolean(DELETEDOCUMENTS) : false;

    
    return new DeleteContentArtifactAction(commonData, objectStoreName, artifactNames, 
        artifactType, deleteSubfolders, deleteDocuments);
  }

  
  
  /**
   * Adds a check that the artifact type, after resolve, parses; a parse failure adds one to the
   * error count and appends a message naming the parameter instead of throwing.
   */
  @Override
  protected void customValidation(ILog log, ILocalConfig localConfig, JSONObject config, 
      AutomationScriptValidationStats stats, List<String> messages)
  {
    try
    {
      CONTENT_ARTIFACT_TYPE.parse(resolve(log, localConfig, config.getString(ARTIFACTTYPE)), false);
    }
    catch (IllegalArgumentException e)
    {
      ++stats.errorCount;
      messages.add("Error - " + e.getMessage() + " for mandatory config param '" + ARTIFACTTYPE + "'");
    }
  }  
  
  
  /**
   * Store to connect to in run; may be null when neither this config nor the parent supplies it.
   */
  private String objectStoreName;
  
  /**
   * Trimmed names processed in list order; a failure stops processing at that name.
   */
  protected List<String> artifactNames;
  
  /**
   * Chooses the single deletion branch taken in run and whether toJSON writes the folder flags.
   */
  protected CONTENT_ARTIFACT_TYPE artifactType;
  
  /**
   * Passed to deleteFolder for folder deletion only.
   */
  protected boolean deleteSubfolders;

  protected boolean deleteDocuments;
  
  
  
  /**
   * Creates the placeholder instance handed to validateConfig; it carries the config and none of
   * the parsed fields.
   */
  private DeleteContentArtifactAction(JSONObject config)
  {
    super(new CommonData(null, config, true, false, null, null, 0, 0, null, null, false), false);
  }
  
  
  /**
   * Stores the parsed values as given; the names list is kept as passed in.
   */
  public DeleteContentArtifactAction(CommonData commonData, String objectStoreName, List<String> artifactNames, 
      CONTENT_ARTIFACT_TYPE artifactType, boolean deleteSubfolders, boolean deleteDocuments)
  {
    super(commonData, false);
    
    this.objectStoreName = objectStoreName;
    this.artifactNames = artifactNames;
    this.artifactType = artifactType;
    this.deleteSubfolders = deleteSubfolders;  
    this.deleteDocuments = deleteDocuments;
  }

  
  @Override
  public String getIdentifier()
  {
    return IDENTIFIER;
  }
  
  
  /**
   * This sub-action never downloads resources.
   */
  @Override
  public boolean isDownloadResourceSubAction()
  {
    return false;
  }


  
  /**
   * This sub-action is never a connection test.
   */
  @Override
  public boolean isTestConnectionSubAction()
  {
    return false;
  }

  
  /**
   * Serialises the common part and then this action's fields; artifactType.label is written rather
   * than the enum name.
   */
  @Override
  public JSONObject toJSON()
  {
    JSONObject result = toJSONCommon();
    
    result.put(OBJECTSTORENAME, objectStoreName);
    
    JSONArray artifactNamesArr = new JSONArray();
    for (String artifactName : artifactNames)
    {
      artifactNamesArr.put(artifactName);  
    }
    result.put(ARTIFACTNAMES, artifactNamesArr);
    
    result.put(ARTIFACTTYPE, artifactType.label);
    
    // The flags are written only for folders, so a document action loses any flags its input
    // config carried.
    if (artifactType == CONTENT_ARTIFACT_TYPE.FOLDER)
    {
      result.put(DELETESUBFOLDERS, deleteSubfolders);
      result.put(DELETEDOCUMENTS, deleteDocuments);
    }
    
    
    return result;
  }
  
  
  
  /**
   * Deletes each configured artifact of the one type. A missing artifact is skipped and run
   * continues. A lookup or delete failure ends run at once, and artifacts already deleted stay
   * deleted. The status is SKIP when nothing existed and SUCCESS when at least one artifact was
   * deleted.
   */
  @Override
  public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, 
      Map<String, String> globalContext, Map<String, Object> internalContext)
  {
    boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
    
    String indentStr = getIndent(indent);
    
    long start = System.currentTimeMillis();
    
    // A non-null status from this check ends run here, before the start message and outside the
    // try, so no completion message is printed then.
    AutomationActionStatus status = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, 
        localConfig, globalContext, internalContext);
    
    if (status != null)
      return status;
    
    
    printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

    String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
    
    CPEConnection cpeConnection = null;

    // Stays true until some named artifact is found, shared by whichever type branch runs and used
    // for the final status.
    boolean allSkipped = true;
    
    // The finally block closes the connection and prints the completion message on every return
    // inside this try, including early failures.
    try
    {
      try
      {
        // Any RuntimeException while connecting is caught below and turned into a failure status
        // rather than propagated.
        cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
      }
      catch (RuntimeException e)
      {
        printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
            "Failure - Logging into object store '" + objectStoreName + "' failed - " + e);
        
        // isSkipSubactionsOnFailure picks between plain failure and failure that also skips the
        // remaining sub-actions; every failure return below makes the same choice.
        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
      }
      
      // A connection that reached the server but not the store means the store does not exist,
      // which counts as SKIP, not failure.
      if (!cpeConnection.isConnectedToObjectStore())
      {
        printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
            "Skipping deletion of artifact(s) - ObjectStore '" + objectStoreName + "' does not exist");
        
        return AutomationActionStatus.SKIP;        
      }
        
      // Folders are looked up one name at a time, so each name costs one search call before any
      // delete.
      if (artifactType == CONTENT_ARTIFACT_TYPE.FOLDER)
      {
        for (String artifactName : artifactNames)
        {
          FolderSearchResult search = CEManagerUtil.searchFolder(debug, cpeConnection, artifactName);
         
          // A search error ends the whole action; names after this one are not processed, and
          // earlier deletions remain.
          if (!search.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure searching for folder '" + artifactName + "', message '" + search.getErrorMessage() + "'");
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          // A folder that does not exist is skipped, and the loop moves on to the next name.
          if (!search.doesExist())
          {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Skipping deletion of folder '" + artifactName + "' - Folder does not exist");
            
            continue;
          }
          
          // Reached only for an existing folder, so one found folder is enough to make the final
          // status SUCCESS rather than SKIP.
          allSkipped = false;
          
          // The two flags read from the config decide whether subfolders and contained documents
          // are deleted together with the folder.
          FolderDeletionResult deleteFolderResult = 
              CEManagerUtil.deleteFolder(debug, cpeConnection, search.getFolder(), deleteSubfolders, deleteDocuments);
          
          if (!deleteFolderResult.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", deleteFolderResult.getErrorMessage(indent));
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
          }
          
          // The success message appends the result's contained-objects text and a details block
          // indented one level deeper.
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Successfully deleted folder '" + artifactName + "'"  + deleteFolderResult.getContainedString()
              + indentStr + "Details:\n" + deleteFolderResult.getMessage(indent + 1));                      
        }

        // With an empty or fully missing name list this logs one skip message; run still returns
        // SKIP below.
        if (allSkipped)
          printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of folders - None of them exist");
      }
      else if (artifactType == CONTENT_ARTIFACT_TYPE.DOCUMENT)
      {
        for (String artifactName : artifactNames)
        {
          // Documents are fetched by name, and the search result itself, not an extracted object,
          // is handed to deleteDocument.
          DocumentSearchResult search = CEManagerUtil.getDocument(debug, cpeConnection, artifactName);

          if (!search.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure searching for document '" + artifactName + "', message '" + search.getErrorMessage() + "'");
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          if (!search.doesExist())
          {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Skipping deletion of document '" + artifactName + "' - Document does not exist");
            
            continue;
          }
          
          allSkipped = false;
          
          DocumentDeletionResult deleteDocumentResult = CEManagerUtil.deleteDocument(debug, cpeConnection, search);  
          
          if (!deleteDocumentResult.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure deleting document '" + artifactName + "' - Error: " 
                    + deleteDocumentResult.getErrorMessage());
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Successfully deleted document '" + artifactName + "'");
        }
        
        if (allSkipped)
          printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of documents - None of them exist");
      }
      
      // A plain if is enough here because artifactType matches at most one branch, so allSkipped
      // is never shared across types.
      if (artifactType == CONTENT_ARTIFACT_TYPE.CLASSDEFINITION)
      {
        for (String artifactName : artifactNames)
        {
          // Each class definition is looked up by name separately, and a lookup error fails the
          // action as in the folder loop.
          ClassDefinitionSearchResult search = CEManagerUtil.getClassDefinition(debug, cpeConnection, artifactName);

          if (!search.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure searching for class definition '" + artifactName + "', message '" + search.getErrorMessage() + "'");
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          if (!search.doesExist())
          {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Skipping deletion of class definition '" + artifactName + "' - Folder does not exist");
            
            continue;
          }
          
          allSkipped = false;
          
          // Deletion receives the definition object taken from the search result.
          IClassDefinitionResult deleteClassDefinitionResult = CEManagerUtil.deleteClassDefinition(debug, cpeConnection, search.getClassDefinition());  
          
          if (!deleteClassDefinitionResult.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure deleting class definition - Error: " 
                    + deleteClassDefinitionResult.getErrorMessage());
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Successfully deleted class definition '" + artifactName + "'");
        }
        
        if (allSkipped)
          printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of class definitions - None of them exist");
      }
      
      if (artifactType == CONTENT_ARTIFACT_TYPE.PROPERTYTEMPLATE)
      {
        // All property templates are fetched once, and names are then matched locally; a failed
        // fetch fails the action before any deletion.
        PropertyTemplates propertyTemplates = CEManagerUtil.getPropertyTemplates(debug, cpeConnection);  
        
        if (!propertyTemplates.isSucess())
        {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Failure retrieving property templates, message '" + propertyTemplates.getErrorMessage() + "'");
          
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
        }
        
        for (String artifactName : artifactNames)
        {          
          // A null lookup result means no template has that name, which is a skip, not a failure.
          PropertyTemplate propertyTemplate = propertyTemplates.getPropertyTemplate(artifactName);
          if (propertyTemplate == null)
          {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Skipping deletion of property template '" + artifactName + "' - Property template does not exist");
            
            continue;
          }
          
          allSkipped = false;
          
          PropertyTemplateDeletionResult deletePropTemplateResult = CEManagerUtil.deletePropertyTemplate(debug, cpeConnection, propertyTemplate);  
          
          if (!deletePropTemplateResult.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure deleting property definition - Error: " 
                    + deletePropTemplateResult.getErrorMessage());
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Successfully deleted property template '" + artifactName + "'");
        }
        
        if (allSkipped)
          printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of property templates - None of them exist");
      }
      
      if (artifactType == CONTENT_ARTIFACT_TYPE.CHOICELIST)
      {
        // Choice lists follow the same fetch-once, look-up-locally pattern as property templates.
        ChoiceLists choiceLists = CEManagerUtil.getChoiceLists(debug, cpeConnection);  
        
        if (!choiceLists.isSucess())
        {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Failure retrieving choice lists, message '" + choiceLists.getErrorMessage() + "'");
          
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
        }
        
        for (String artifactName : artifactNames)
        {          
          // A null lookup result marks the list as absent and skips it.
          ChoiceList choiceList = choiceLists.getChoiceList(artifactName);
          if (choiceList == null)
          {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Skipping deletion of choice list '" + artifactName + "' - Choice list does not exist");
            
            continue;
          }          
          
          allSkipped = false;
          
          ChoiceListDeletionResult deleteChoiceListResult = CEManagerUtil.deleteChoiceList(debug, cpeConnection, choiceList);   
          
          if (!deleteChoiceListResult.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure deleting choice list - Error: " 
                    + deleteChoiceListResult.getErrorMessage());
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Successfully deleted choice list '" + artifactName + "'");
        }
        
        if (allSkipped)
          printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of choice lists - None of them exist");
      }
      
      if (artifactType == CONTENT_ARTIFACT_TYPE.STORAGEPOLICY)
      {
        // Storage policies are fetched once as a whole, and a failed fetch returns failure before
        // any name is processed.
        StoragePolicies storagePolicies = CEManagerUtil.getStoragePolicies(debug, cpeConnection);  
        
        if (!storagePolicies.isSucess())
        {
          printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Failure retrieving storage policies, message '" + storagePolicies.getErrorMessage() + "'");
          
          return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
        }
        
        for (String artifactName : artifactNames)
        {          
          // A null lookup result marks the policy as absent and skips it.
          StoragePolicy storagePolicy = storagePolicies.getStoragePolicy(artifactName);
          if (storagePolicy == null)
          {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Skipping deletion of storage policy '" + artifactName + "' - Storage policy does not exist");
            
            continue;
          }          
          
          allSkipped = false;
          
          StoragePolicyDeletionResult deleteStoragePolicyResult = CEManagerUtil.deleteStoragePolicy(debug, cpeConnection, storagePolicy);   
          
          if (!deleteStoragePolicyResult.isSucess())
          {
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                "Failure deleting storage policy - Error: " 
                    + deleteStoragePolicyResult.getErrorMessage());
            
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;            
          }
          
          printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
              "Successfully deleted storage policy '" + artifactName + "'");
        }
        
        if (allSkipped)
          printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of storage policies - None of them exist");
      }
      
      // Only reached when no failure occurred. With names [A, B], where A is missing and B is
      // deleted, allSkipped ends false and the result is SUCCESS; with both missing it is SKIP.
      if(allSkipped)
    	  return AutomationActionStatus.SKIP;
      
      else 
    	  return AutomationActionStatus.SUCCESS;
    }
    finally
    {
      // The connection is null only when connecting threw, so nothing is closed in that case.
      if (cpeConnection != null)
        CEManagerUtil.closeCPEConnection(debug, cpeConnection);
      
      // Uses the start time taken before connecting, so the reported duration includes connecting,
      // lookups and deletions.
      printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
    }
  }
  

}
