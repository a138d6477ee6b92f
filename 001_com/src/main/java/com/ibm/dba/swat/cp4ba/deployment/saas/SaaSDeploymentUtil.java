/*
 * Reads command-line arguments and runs one of four actions: patching a TWX file, an application
 * ZIP or a desktop properties file according to a JSON instructions file, or importing folders and
 * documents into an object store through GraphQL calls. main splits the arguments into a key/value
 * map, picks the action, creates a debug logger from the trace string and hands both to one
 * handler method. Each handler reads and parses its instructions file and collects every
 * validation problem before reporting them together. It then delegates the real work to a file
 * handler or to ECMGraphQLHelper. Problems the code detects are printed and end the process with
 * System.exit(-1) rather than being thrown to the caller; the handlers share no state beyond the
 * parameter map and the logger.
 */
package com.ibm.dba.swat.cp4ba.deployment.saas;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.ApplicationZIPFileHandler;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopFileHandler;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.graphql.DocumentMutationResult;
import com.ibm.dba.swat.cp4ba.tools.graphql.DocumentSearchResult;
import com.ibm.dba.swat.cp4ba.tools.graphql.ECMGraphQLHelper;
import com.ibm.dba.swat.cp4ba.tools.graphql.FolderMutationResult;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler.FilePatchInfo;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler.FilePatchInfo.PATCHTYPE;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaaSDeploymentUtil {

   /**
    * Keys into the parameter map built by main, which stores the text before '=' verbatim, so the
    * leading dash is part of each key.
    */
   private static final String PATCHINSTRUCTIONS = "-patchInstructions";
   private static final String USER = "-user";
   private static final String PASSWORD = "-pwd";
   private static final String IMPORTINSTRUCTIONS = "-importInstructions";
   private static final String CP4BAVERSION_PARAM = "-cp4baVersion";
   private static final String FNCMBASEURL = "-fncmBaseUrl";

   /**
    * Actions selectable with -action=; each label is the text accepted on the command line.
    */
   private enum ACTION {
      PATCHTWX("PatchTWX"),
      PATCHAPP("PatchAPP"),
      PATCHDESKTOP("PatchDesktop"),
      IMPORTDOCUMENTS("ImportDocuments");
      
      public String label;
      ACTION(String label) {
         this.label = label;
      }
      
      /**
       * Compares the argument against each label ignoring case, so "patchtwx" gives PATCHTWX. An
       * unknown value, including null, throws IllegalArgumentException, which main does not catch.
       */
      public static ACTION parse(String label) {
         if (PATCHTWX.label.equalsIgnoreCase(label))
            return PATCHTWX;
         if (PATCHAPP.label.equalsIgnoreCase(label))
            return PATCHAPP;
         if (PATCHDESKTOP.label.equalsIgnoreCase(label))
            return PATCHDESKTOP;
         if (IMPORTDOCUMENTS.label.equalsIgnoreCase(label))
            return IMPORTDOCUMENTS;
         throw new IllegalArgumentException("Unknown action '"+label+"'");
      }
   }
   
   /**
    * Builds the environment-variable map and the list of FilePatchInfo objects from the
    * instructions file and passes them to TWXFileHandler.generatePatchedTWX, which writes the
    * patched copy.
    */
   private static void patchTWX(SimpleLoggingImpl log, boolean printDebug, Map<String, String> params) {
      String patchInfo = params.get(PATCHINSTRUCTIONS);
      // System.exit does not return, so none of the steps below run when the argument is missing.
      if (patchInfo == null) {
         System.out.println("Provide argument '" + PATCHINSTRUCTIONS + "=' that references the patch instructions file\n");
         printUsageInfo();
         System.out.println("\nAborting...");
         System.exit(-1);
      }
      final String SUBPARAM_TKNAME = "tkName";
      final String SUBPARAM_NAME = "name";
      final String SUBPARAM_TYPE = "type";
      final String SUBPARAM_SIMPLETEXTMAPPING = "simpleTextMappings";
      final String SUBPARAM_AUTOMATIONSERVICEMAPPING = "automationServiceMappings";
      
      File patchInfoFile = new File(patchInfo);
      if (!patchInfoFile.exists()) {
         System.out.println("Patch instructions file '" + patchInfo + "' does not exist");
         System.out.println("Aborting...");
         System.exit(-1);
      }
      String instructions = null;
      try {
         instructions = FileUtil.readFileToString(patchInfo);
      } catch (IOException e) {
         System.out.println("Error reading file '" + patchInfo + "' - Error: " + e + "\n" + Util.getStacktrace(e));
         System.out.println("Aborting...");
         System.exit(-1);
      }
      
      // Malformed JSON makes this constructor throw a JSONException, which is not caught here.
      JSONObject instructionsObj = new JSONObject(instructions);
      
      // Both has and !isNull are checked, so an explicit JSON null counts the same as an absent
      // key.
      String inputTwxFile = instructionsObj.has("inputTwxFile") && !instructionsObj.isNull("inputTwxFile")? instructionsObj.getString("inputTwxFile") : null;
      String outputTwxFile = instructionsObj.has("outputTwxFile") && !instructionsObj.isNull("outputTwxFile")? instructionsObj.getString("outputTwxFile") : null;
      JSONArray envVarsArr = instructionsObj.has("environmentVariables") && !instructionsObj.isNull("environmentVariables") ? instructionsObj.getJSONArray("environmentVariables") : null;
      JSONArray filePatchInfosArr = instructionsObj.has("filePatchInfos") && !instructionsObj.isNull("filePatchInfos") ? instructionsObj.getJSONArray("filePatchInfos") : null;

      List<String> errors = new ArrayList<String>();
      if (inputTwxFile == null)
         errors.add("Parameter 'inputTwxFile' not specified");
      else if (!(new File(inputTwxFile)).exists())
         errors.add("File '" + inputTwxFile + "' specified for parameter 'inputTwxFile' does not exist");
      if (outputTwxFile == null)
         errors.add("Parameter 'outputTwxFile' not specified");
      // At least one of the two sections must be present; both may be given together.
      if (envVarsArr == null && filePatchInfosArr == null)
         errors.add("Neither parameter 'environmentVariables' nor 'filePatchInfos' have been specified");
      if (!errors.isEmpty()) {
         System.out.println("Transformation file is invalid. Errors:");
         for (String error : errors)
            System.out.println(error);
         System.out.println("Aborting...");
         System.exit(-1);
      }
      
      // Each array element is expected to be an object holding one name/value pair, e.g.
      // [{"A":"1"},{"B":"2"}] gives A=1 and B=2. Empty objects are skipped and a repeated name
      // keeps the later value.
      Map<String, String> envProps = new HashMap<String, String>();
      if (envVarsArr != null && !envVarsArr.isEmpty()) {
         int size = envVarsArr.length();
         for (int i=0; i<size; i++) {
            JSONObject prop = envVarsArr.getJSONObject(i);
            // keys() returns a fresh iterator on each call, so next() below reads the same key
            // that hasNext() just tested.
            if(prop.keys().hasNext()) {
               String name = prop.keys().next();
               envProps.put(name, prop.getString(name));
            }
         }
      }

      List<FilePatchInfo> filePatchInfos = new ArrayList<FilePatchInfo>();
      if (filePatchInfosArr!=null) {
         for (int i=0; i<filePatchInfosArr.length(); i++) {
            JSONObject filePatchInfoJSON = filePatchInfosArr.getJSONObject(i);
            String tkName = filePatchInfoJSON.has(SUBPARAM_TKNAME) ? filePatchInfoJSON.getString(SUBPARAM_TKNAME) : null;
            String name = filePatchInfoJSON.has(SUBPARAM_NAME) ? filePatchInfoJSON.getString(SUBPARAM_NAME) : null;
            String type = filePatchInfoJSON.has(SUBPARAM_TYPE) ? filePatchInfoJSON.getString(SUBPARAM_TYPE) : null;
            // Entries that lack a name or a type are skipped without any message.
            if (name != null && type != null) {
               // Each item under automationServiceMappings must be an object with exactly one
               // property; e.g. {"svc":{"url":"x"}} becomes addInstructions("svc","url","x"). Any
               // other shape throws IllegalArgumentException and stops the run.
               JSONObject mappingObj = filePatchInfoJSON.has(SUBPARAM_AUTOMATIONSERVICEMAPPING) ? filePatchInfoJSON.getJSONObject(SUBPARAM_AUTOMATIONSERVICEMAPPING) : null;
               if (mappingObj != null) {
                  FilePatchInfo filePatchInfo = new FilePatchInfo(tkName, name, type, PATCHTYPE.TWXAS);
                  JSONArray names = mappingObj.names();
                  for (int index = 0; index < names.length(); index++) {
                     String itemName = names.getString(index);
                     JSONObject entryJSON = mappingObj.getJSONObject(itemName);
                     JSONArray nestedNames = entryJSON.names();
                     if (nestedNames != null && nestedNames.length() == 1) {
                        String key = nestedNames.getString(0);
                        filePatchInfo.addInstructions(itemName, key, entryJSON.getString(key));
                     }
                     else
                        throw new IllegalArgumentException("Item '" + itemName + "' does not only contain a single property as expected");
                  }
                  // The TWXAS entry is added only when at least one mapping was recorded in it.
                  if (!filePatchInfo.mappingAS.isEmpty())
                     filePatchInfos.add(filePatchInfo);
               }

               // The TreeMap sorts by the numeric order key, so replacements run in numeric order
               // whatever the JSON key order is. For example {"2":{"b":"y"},"1":{"a":"x"}} applies
               // a→x before b→y. A key that is not an integer makes Integer.valueOf throw
               // NumberFormatException.
               Map<Integer, String> executionOrder = new TreeMap<Integer, String>();
               Map<String, String> replaceTextMapping = new HashMap<String, String>();
               mappingObj = filePatchInfoJSON.has(SUBPARAM_SIMPLETEXTMAPPING) ? filePatchInfoJSON.getJSONObject(SUBPARAM_SIMPLETEXTMAPPING) : null;
               if (mappingObj != null) {
                  Iterator<String> keysIter = mappingObj.keys();
                  while (keysIter.hasNext()) {
                     String orderKey = keysIter.next();
                     JSONObject value = mappingObj.getJSONObject(orderKey);
                     JSONArray names = value.names();
                     // Unlike the automation-service mappings, an entry with zero or several
                     // properties is skipped here instead of raising an error.
                     if ( names != null && names.length() == 1 ) {
                        String key = value.names().getString(0);
                        executionOrder.put(Integer.valueOf(orderKey), key);
                        replaceTextMapping.put(key, value.getString(key));
                     }
                  }
               }
               // One file entry can therefore produce two FilePatchInfo objects, one TWXAS and one
               // REPLACETEXT, both carrying the same tkName, name and type.
               if (!replaceTextMapping.isEmpty()) {
                  FilePatchInfo filePatchInfo = new FilePatchInfo(tkName, name, type, PATCHTYPE.REPLACETEXT);
                  Iterator<String> iter = executionOrder.values().iterator();
                  while (iter.hasNext()) {
                     String key = iter.next();
                     filePatchInfo.addInstructions(key,  replaceTextMapping.get(key));
                  }
                  filePatchInfos.add(filePatchInfo);
               }
            }
         }
      }

      try {
         System.out.println("Starting to patch TWX file '" + inputTwxFile + "'");
         // On success the debug log is printed only when -printDebug was given. On failure it is
         // always printed before exiting.
         TWXFileHandler.generatePatchedTWX(log, inputTwxFile, outputTwxFile, envProps, filePatchInfos);
         System.out.println("\nSuccessfully patch TWX file '" + inputTwxFile + "'\nand saved as '" + outputTwxFile + "'");
         if (printDebug)
            System.out.println(log.getLogMessageString(false));
      } catch (Exception e) {
         System.out.println("Error patching TWX file '" + inputTwxFile + "' - Error: " + e + "\n" + Util.getStacktrace(e) + "\n\n");
         System.out.println(log.getLogMessageString(false));
         System.exit(-1);
      }
   }

   /**
    * Same flow as patchTWX for an application ZIP. Here simpleTextMappings sits at the top level
    * of the instructions file and is the only kind of patch supported.
    */
   private static void patchAPP(SimpleLoggingImpl log, boolean printDebug, Map<String, String> params) {
      String patchInfo = params.get(PATCHINSTRUCTIONS);
      if (patchInfo == null) {
         System.out.println("Provide argument '" + PATCHINSTRUCTIONS + "=' that references the patch instructions file\n");
         printUsageInfo();
         System.out.println("\nAborting...");
         System.exit(-1);
      }
      
      File patchInfoFile = new File(patchInfo);
      if (!patchInfoFile.exists()) {
         System.out.println("Patch instructions file '" + patchInfo + "' does not exist");
         System.out.println("Aborting...");
         System.exit(-1);
      }
      String instructions = null;
      try {
         instructions = FileUtil.readFileToString(patchInfo);
      } catch (IOException e) {
         System.out.println("Error reading file '" + patchInfo + "' - Error: " + e + "\n" + Util.getStacktrace(e));
         System.out.println("Aborting...");
         System.exit(-1);
      }
      
      JSONObject instructionsObj = new JSONObject(instructions);
      
      String inputAppZipFile = instructionsObj.has("inputAppZipFile") && !instructionsObj.isNull("inputAppZipFile")? instructionsObj.getString("inputAppZipFile") : null;
      String outputAPPZipFile = instructionsObj.has("outputAPPZipFile") && !instructionsObj.isNull("outputAPPZipFile")? instructionsObj.getString("outputAPPZipFile") : null;
      // optJSONObject yields null when the key is missing or does not hold an object, so a value
      // of the wrong type is reported as not specified.
      JSONObject filePatchInfoJSON = instructionsObj.optJSONObject("simpleTextMappings");
      
      List<String> errors = new ArrayList<String>();
      if (inputAppZipFile == null)
         errors.add("Parameter 'inputAppZipFile' not specified");
      else if (!(new File(inputAppZipFile)).exists())
         errors.add("File '" + inputAppZipFile + "' specified for parameter 'inputAppZipFile' does not exist");
      if (outputAPPZipFile == null)
         errors.add("Parameter 'outputAPPZipFile' not specified");
      if (filePatchInfoJSON == null)
         errors.add("Parameter 'simpleTextMappings' has not been specified");
      if (!errors.isEmpty()) {
         System.out.println("Transformation file is invalid. Errors:");
         for (String error : errors)
            System.out.println(error);
         System.out.println("Aborting...");
         System.exit(-1);
      }

      // The order numbers decide the replacement sequence exactly as in patchTWX; a non-integer
      // key throws NumberFormatException.
      Map<Integer, String> executionOrder = new TreeMap<Integer, String>();
      Map<String, String> replaceTextMapping = new HashMap<String, String>();
      if (filePatchInfoJSON != null) {
         Iterator<String> keysIter = filePatchInfoJSON.keys();
         while (keysIter.hasNext()) {
            String orderKey = keysIter.next();
            JSONObject value = filePatchInfoJSON.getJSONObject(orderKey);
            JSONArray names = value.names();
            if ( names != null && names.length() == 1 ) {
               String key = value.names().getString(0);
               executionOrder.put(Integer.valueOf(orderKey), key);
               replaceTextMapping.put(key, value.getString(key));
            }
         }
      }
      // The FilePatchInfo serves only as a container that builds the ordered replacement lists.
      // Its name fields stay null, and its textReplExecutionOrder and mappingTextRepl fields are
      // passed straight to the ZIP handler.
      FilePatchInfo filePatchInfo = new FilePatchInfo(null, null, null, PATCHTYPE.REPLACETEXT);
      if (!replaceTextMapping.isEmpty()) {
         Iterator<String> iter = executionOrder.values().iterator();
         while (iter.hasNext()) {
            String key = iter.next();
            filePatchInfo.addInstructions(key,  replaceTextMapping.get(key));
         }
      }

      try {
         System.out.println("Starting to patch TWX file '" + inputAppZipFile + "'");
         ApplicationZIPFileHandler.generatePatchedZIP(log, inputAppZipFile, outputAPPZipFile, filePatchInfo.textReplExecutionOrder, filePatchInfo.mappingTextRepl);
         System.out.println("\nSuccessfully patch TWX file '" + inputAppZipFile + "'\nand saved as '" + outputAPPZipFile + "'");
         if (printDebug)
            System.out.println(log.getLogMessageString(false));
      } catch (Exception e) {
         System.out.println("Error patching TWX file '" + inputAppZipFile + "' - Error: " + e + "\n" + Util.getStacktrace(e) + "\n\n");
         System.out.println(log.getLogMessageString(false));
         System.exit(-1);
      }
   }

   /**
    * Applies a flat set of text mappings to a desktop file through
    * DesktopFileHandler.generatePatchedProperties, after the same argument and instructions-file
    * checks as the other patch actions.
    */
   private static void patchDesktop(SimpleLoggingImpl log, boolean printDebug, Map<String, String> params) {
      String patchInfo = params.get(PATCHINSTRUCTIONS);
      if (patchInfo == null) {
         System.out.println("Provide argument '" + PATCHINSTRUCTIONS + "=' that references the patch instructions file\n");
         printUsageInfo();
         System.out.println("\nAborting...");
         System.exit(-1);
      }
      File patchInfoFile = new File(patchInfo);
      if (!patchInfoFile.exists()) {
         System.out.println("Patch instructions file '" + patchInfo + "' does not exist");
         System.out.println("Aborting...");
         System.exit(-1);
      }
      String instructions = null;
      try {
         instructions = FileUtil.readFileToString(patchInfo);
      } catch (IOException e) {
         System.out.println("Error reading file '" + patchInfo + "' - Error: " + e + "\n" + Util.getStacktrace(e));
         System.out.println("Aborting...");
         System.exit(-1);
      }
      
      JSONObject instructionsObj = new JSONObject(instructions);
      
      String inputDesktopFile = instructionsObj.has("inputDesktopFile") && !instructionsObj.isNull("inputDesktopFile")? instructionsObj.getString("inputDesktopFile") : null;
      String outputDesktopFile = instructionsObj.has("outputDesktopFile") && !instructionsObj.isNull("outputDesktopFile")? instructionsObj.getString("outputDesktopFile") : null;
      JSONObject filePatchInfoJSON = instructionsObj.optJSONObject("simpleTextMappings");
      
      List<String> errors = new ArrayList<String>();
      if (inputDesktopFile == null)
         errors.add("Parameter 'inputDesktopFile' not specified");
      else if (!(new File(inputDesktopFile)).exists())
         errors.add("File '" + inputDesktopFile + "' specified for parameter 'inputDesktopFile' does not exist");
      if (outputDesktopFile == null)
         errors.add("Parameter 'outputDesktopFile' not specified");
      if (filePatchInfoJSON == null)
         errors.add("Parameter 'simpleTextMappings' has not been specified");
      if (!errors.isEmpty()) {
         System.out.println("Transformation file is invalid. Errors:");
         for (String error : errors)
            System.out.println(error);
         System.out.println("Aborting...");
         System.exit(-1);
      }
      
      // Unlike PatchAPP there are no order numbers here. Each key of simpleTextMappings maps
      // directly to its string value, and the map carries no ordering.
      Map<String,String> mappings = new HashMap<String,String>();
      Iterator<String> mappingIter = filePatchInfoJSON.keys();
      while (mappingIter.hasNext()) {
         String key = mappingIter.next();
         mappings.put(key, filePatchInfoJSON.getString(key));
      }

      try {
         System.out.println("Starting to patch Desktop file '" + inputDesktopFile + "'");
         DesktopFileHandler.generatePatchedProperties(log, inputDesktopFile, outputDesktopFile, mappings);
         System.out.println("\nSuccessfully patch Desktop file '" + inputDesktopFile + "'\nand saved as '" + outputDesktopFile + "'");
         if (printDebug)
            System.out.println(log.getLogMessageString(false));
      } catch (Exception e) {
         System.out.println("Error patching Dekstop file '" + inputDesktopFile + "' - Error: " + e + "\n" + Util.getStacktrace(e) + "\n\n");
         System.out.println(log.getLogMessageString(false));
         System.exit(-1);
      }
   }
   
   /**
    * Creates the listed folders and then the listed documents in the object store named in the
    * instructions file. Connection details come from the command-line arguments.
    */
   private static void importDocuments(SimpleLoggingImpl log, boolean printDebug, Map<String, String> params) {
      List<String> errors = new ArrayList<String>();
      
      // All five required arguments are checked before any of them is reported, so one run lists
      // every missing argument.
      String user = params.get(USER);
      if (user == null)
         errors.add("Provide argument '" + USER + "='\n");
      
      String pwd = params.get(PASSWORD);
      if (pwd == null)
         errors.add("Provide argument '" + PASSWORD + "='\n");
      
      String importDocuments = params.get(IMPORTINSTRUCTIONS);
      if (importDocuments == null)
         errors.add("Provide argument '" + IMPORTINSTRUCTIONS + "='\n");
      
      String fncmBaseUrl = params.get(FNCMBASEURL);
      if (fncmBaseUrl == null)
         errors.add("Provide argument '" + FNCMBASEURL + "='\n");
      
      String cp4baVersionStr = params.get(CP4BAVERSION_PARAM);
      if (cp4baVersionStr == null)
         errors.add("Provide argument '" + CP4BAVERSION_PARAM + "='\n");
      // The parse result decides validity; a null result adds an error for the supplied value.
      CP4BAVERSION cp4baVersion = CP4BAVERSION.parse(cp4baVersionStr, true);
      if (cp4baVersion == null)
         errors.add("Value '" + cp4baVersionStr + "' provided for argument '" + CP4BAVERSION_PARAM + "' is not a valid version\n");

      // Past this point the errors list is empty, so the second check below reports only problems
      // found in the instructions file.
      if (!errors.isEmpty()) {
         for (String error : errors)
            System.out.println(error);
         System.out.println("\n");
         printUsageInfo();
         System.out.println("\nAborting...");
         System.exit(-1);
      }
         
      File importDocumentsFile = new File(importDocuments);
      if (!importDocumentsFile.exists()) {
         System.out.println("Import instructions file '" + importDocuments + "' does not exist");
         System.out.println("Aborting...");
         System.exit(-1);
      }
      String instructions = null;
      try {
         instructions = FileUtil.readFileToString(importDocuments);
      } catch (IOException e) {
         System.out.println("Error reading file '" + importDocuments + "' - Error: " + e + "\n" + Util.getStacktrace(e));
         System.out.println("Aborting...");
         System.exit(-1);
      }
      
      JSONObject instructionsObj = new JSONObject(instructions);
      
      String sourceDirectory = instructionsObj.has("sourceFileDirectory") ? instructionsObj.getString("sourceFileDirectory") : null;
      String objectStoreName = instructionsObj.has("objectStoreName") ? instructionsObj.getString("objectStoreName") : null;
      JSONArray folders = instructionsObj.has("folders") ? instructionsObj.getJSONArray("folders") : null;
      JSONArray documents = instructionsObj.has("documents") ? instructionsObj.getJSONArray("documents") : null;
      // The resolved directory is later joined to each document's file name by plain string
      // concatenation.
      if (sourceDirectory != null)
         sourceDirectory = FileUtil.ensureAbsolutePath(sourceDirectory, true, false);
      else
         errors.add("Parameter 'sourceDirectory' must be defined");
      if (objectStoreName == null)
         errors.add("Parameter 'objectStoreName' must be defined");
      if (documents == null && folders == null)
         errors.add("Parameter 'folders' and/or 'documents' must be defined");
      if (!errors.isEmpty()) {
         for (String error : errors)
            System.out.println(error);
         printUsageInfo();
         System.out.println("\nAborting...");
         System.exit(-1);
      }
      
      // A single RetrievalConfig is built here and shared by every GraphQL call below.
      RetrievalConfig rConfig = RetrievalConfig.getConfigForSaaSDeployment(log, cp4baVersion, true, false, "", null, fncmBaseUrl, null, user, pwd);
      
      // Folders are processed in array order, and all of them before any document.
      int foldersSize = folders != null ? folders.length() : 0;
      if (foldersSize == 0)
         System.out.println("No folders to be created specified");
      else
         System.out.println("Starting to create " + foldersSize + " folder(s):");
      for (int i=0; i<foldersSize; i++) {
         JSONObject config = folders.getJSONObject(i);
         String parentFolderPath = config.getString("parentFolderPath");
         String folderClassSymbolicName = config.getString("folderClassSymbolicName");
         String folderName = config.getString("folderName");
         // The path is used only in messages. With parent "/" and name "A" it gives "/A"; with
         // parent "/A" and name "B" it gives "/A/B".
         String fullPath = parentFolderPath + ("/".equals(parentFolderPath) ? "" : "/") + folderName;
         FolderMutationResult folderMutationResult = ECMGraphQLHelper.createFolder(log, rConfig, objectStoreName, parentFolderPath, folderClassSymbolicName, folderName);
         // There are three outcomes: an error aborts the run, a new folder is reported with its
         // id, and an existing folder is reported as skipped rather than treated as a failure.
         if (folderMutationResult.hasError()) {
            String errorMessage = folderMutationResult.getErrorMessage();
            System.out.println("   Failure creating folder '" + fullPath + "'\n    Error message:\n" + Util.indentString(errorMessage, 4));
            System.out.println("Aborting...");
            System.exit(-1);
         } else if (folderMutationResult.isNewlyCreated())
            System.out.println("   Successfully created folder '" + fullPath + "' (FolderId '" + folderMutationResult.getFolderId() + "')");
         else
            System.out.println("   Skipping creation of folder '" + fullPath + "' - Folder already exists (FolderId '" + folderMutationResult.getFolderId() + "')");
      }
      System.out.println();

      int docsSize = documents != null ? documents.length() : 0;
      if (docsSize == 0)
         System.out.println("No documents to be created specified");
      else
         System.out.println("Starting to create " + docsSize + " document(s):");
      for (int i=0; i<docsSize; i++) {
         JSONObject config = documents.getJSONObject(i);
         // Overwriting is off unless the document entry sets replaceExistingDocument to true.
         boolean isReplaceExistingDocument = config.has("replaceExistingDocument") ? config.getBoolean("replaceExistingDocument") : false;
         String folderName = config.getString("folderName");
         String docClass = config.getString("docClass");
         String docTitle = config.getString("docTitle");
         String file = config.getString("file");
         String fileContentType = config.getString("fileContentType");
         // Property values are passed through as parsed, except JSON arrays, which become Java
         // lists; e.g. {"Tags":["a","b"]} gives Tags=[a, b].
         Map<String ,Object> docProps = new HashMap<String, Object>();
         if (config.has("docProps")) {
            JSONObject props = config.getJSONObject("docProps");
            Iterator<String> keysIter = props.keys();
            while (keysIter.hasNext()) {
               String key = keysIter.next();
               Object value = props.get(key);
               if (value instanceof JSONArray) {
                  List<Object> result = new ArrayList<Object>();
                  for (int j=0; j<((JSONArray)value).length(); j++) {
                     result.add(((JSONArray)value).get(j));
                  }
                  value = result;
               }
               docProps.put(key, value);
            }
         }
         // Existing documents are matched by title within the target folder. Without the replace
         // flag a match skips this entry; with it, every match is deleted before the new document
         // is created.
         List<DocumentSearchResult> existingDocs = ECMGraphQLHelper.findDocsWithTitleInFolder(log, rConfig, objectStoreName, folderName, docTitle);
         if (!existingDocs.isEmpty()) {
            if (!isReplaceExistingDocument) {
               System.out.println("   Skipping creation of document '" + docTitle + "' - Document with same title already exists. Overwriting disabled");
               continue;
            } else {
               boolean multipleDocs = existingDocs.size()>1;
               // The wording switches between singular and plural: "2 documents ... already exist"
               // but "1 document ... already exists".
               System.out.println("   " + existingDocs.size() + " document" + (multipleDocs ? "s" : "") + " with title '" + docTitle + "' already exist" + (!multipleDocs ? "s" : "") + ". Will be deleted before new document is created");
               for (DocumentSearchResult doc : existingDocs) {
                  // Each deletion passes the document's update sequence number. A failed deletion
                  // aborts at once, leaving any earlier deletions in place.
                  DocumentMutationResult deletionResult = ECMGraphQLHelper.deleteDocument(log, rConfig, doc.getRepoId(), doc.getDocId(), doc.getUpdateSequenceNum());
                  if (deletionResult.hasError()) {
                     String errorMessage = deletionResult.getErrorMessage();
                     System.out.println("   Error deleting pre-existing document '" + docTitle + "' (DocId '" + doc.getDocId() + "')\n    Error message:\n" + Util.indentString(errorMessage, 4));
                     System.out.println("Aborting...");
                     System.exit(-1);
                  } else {
                     System.out.println("   Pre-existing document '" + docTitle + "' (DocId '" + doc.getDocId() + "') successfully deleted");
                  }
               }
            }
         }

         try {
            // The whole file is read into memory and sent together with the creation request.
            byte[] content = FileUtil.readFileIntoByteArray(sourceDirectory + file);
            DocumentMutationResult docMutationResult = ECMGraphQLHelper.createDocumentWithAttachments(log, rConfig, objectStoreName, docClass, docTitle, docProps, file, fileContentType, content, folderName);
            if (docMutationResult.hasError()) {
               String errorMessage = docMutationResult.getErrorMessage();
               System.out.println("   Failure creating document '" + docTitle + "'\n    Error message:\n" + Util.indentString(errorMessage, 4));
               System.out.println("Aborting...");
               System.exit(-1);
            } else if (docMutationResult.hasBeenCreated())
               System.out.println("   Successfully created document '" + docTitle + "' (DocId '" + docMutationResult.getDocId() + "')");
            else {
               System.out.println("Failure creating document '" + docTitle + "'");
               System.out.println("Aborting...");
               System.exit(-1);
            }
         } catch (FileNotFoundException e) {
            System.out.println("   File '" + sourceDirectory + file + "' could not be found");
            System.out.println("Aborting...");
            System.exit(-1);
         }
      }
   }

   
   /**
    * Prints the invocation syntax and the parameters each action expects, built from the same
    * argument constants the handlers look up.
    */
   private static void printUsageInfo() {
      String usageInfo = "Invocation:\n"
            + "  com.ibm.dba.swat.cp4ba.deployment.saas.SaaSDeploymentUtil -action=<action> <list of parameters for action> [-printDebug] [-debug=<trace-string>]\n" 
            + "\n"
            + "Parameters:\n"
            + "     -action=PatchTWX -> " + PATCHINSTRUCTIONS + "=     - name and path of the patch instructions file\n"
            + "     -action=PatchAPP -> " + PATCHINSTRUCTIONS + "=     - name and path of the patch instructions file\n"
            + "     -action=PatchDesktop -> " + PATCHINSTRUCTIONS + "= - name and path of the patch instructions file\n"
            + "     -action=ImportDocuments\n"
            + "           " + CP4BAVERSION_PARAM + "=                        - main version of the CP4BA (e.g. 22.0.2)\n"
            + "           " + USER + "=                                - username to use for the document import\n"
            + "           " + PASSWORD + "=                                 - password to use for the document import\n"
            + "           " + FNCMBASEURL + "=                         - Base-URL of the FileNet endpoint (e.g. https://content.example)\n"
            + "           " + IMPORTINSTRUCTIONS + "=                  - name and path of the file describing documents to import\n"
            + "     -printDebug                                 - will output debug statements also when no error occurs\n"
            + "     -debug=<trace-string>                       - allows to specify a trace string that differs from the default *=FINE";
      System.out.println(usageInfo);

   }
   
   /**
    * Parses the arguments, creates the logger and runs one action. With fewer than two arguments
    * only the usage text is printed, so "-action=ImportDocuments" on its own does nothing else.
    */
   public static void main(String[] args) {
      Map<String, String> params = new HashMap<String, String>();
      
      int numArgs = args.length;
      if (numArgs>1) {
         boolean printDebug = false;
         String debugLevel = "*=FINE";
         ACTION action = null;
         
         for (int i=0; i<numArgs; i++) {
            String arg = args[i];
            if (arg.startsWith("-action=")) {
               // 8 and 7 below are the lengths of the prefixes "-action=" and "-debug=", so only
               // the value after '=' is kept.
               action = ACTION.parse(arg.substring(8));
            } else if (arg.startsWith("-debug=")) {
               debugLevel = arg.substring(7);
            } else if (arg.startsWith("-printDebug")) {
               printDebug = true;
            } else {
               // The split happens at the first '=', so "-user=a=b" stores key "-user" with value
               // "a=b". An argument without '=' maps to itself, and a repeated key keeps the last
               // value.
               int equalPos = arg.indexOf("=");
               if (equalPos!=-1) {
                  String key = arg.substring(0, equalPos);
                  String value = arg.substring(equalPos + 1);
                  params.put(key, value);
               } else {
                  params.put(arg, arg);
               }
            }
         }
         
         // The trace string defaults to "*=FINE" unless -debug= supplied another.
         SimpleLoggingImpl log = SimpleLoggingImpl.getDebugInstanceOnly(debugLevel);
         
         if (action==null) {
            System.out.println("Parameter '-action=' is missing (allowed values, one of [" + ACTION.PATCHTWX.label +", "+ ACTION.IMPORTDOCUMENTS.label + "])" + "\n");
            printUsageInfo();
            System.out.println("\nAborting...");
            System.exit(-1);
         }
         
         // "Completed work" below is printed only when the chosen handler returns; the failures it
         // detects exit the process before that point.
         if (action == ACTION.PATCHTWX) {
            patchTWX(log, printDebug, params);
         } else if (action == ACTION.PATCHAPP) {
            patchAPP(log, printDebug, params);
         } else if (action == ACTION.PATCHDESKTOP) {
            patchDesktop(log, printDebug, params);
         } else if (action == ACTION.IMPORTDOCUMENTS) {
            importDocuments(log, printDebug, params);
         }
         
         System.out.println("\nCompleted work");
         
      } else {
         printUsageInfo();     
      }
   }

}
