/*
 * Runs a list of named actions against a content repository through ECMGraphQLHelper. String
 * labels are parsed into ACTION values and bundled with configuration and file paths into an
 * Activity, which uploadDocuments walks in a fixed order: an optional connection test, one search
 * of the Stats folder, folder creation with security, then document uploads. That single search
 * result is passed to both the folder step and every document upload. Any document upload first
 * loads and resolves the credentials properties file and copies its admin group onto the shared
 * RetrievalConfig. main builds a fixed local Activity through getStaticActivity and runs it with a
 * header line.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.graphql.DocumentMutationResult;
import com.ibm.dba.swat.cp4ba.tools.graphql.ECMGraphQLHelper;
import com.ibm.dba.swat.cp4ba.tools.graphql.FolderMutationResult;
import com.ibm.dba.swat.cp4ba.tools.graphql.NamedDocSearchResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.ReplacementVarResolver;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** 
 * Creates the "Stats" folder and uploads and secures the documents stored in it.
 * */
@SuppressWarnings("unchecked")
public class CPEUploadUtil {
	/**
	 * Each constant carries the text label that parse accepts from callers.
	 */
	public static enum ACTION{
		TESTCONNECTION("TestConnection"),
		CREATEFOLDER("CreateFolder"),
		CREATECREDENTIALSDOC("CreateCredentialsDoc"),
		CREATEREGISTRATIONSDOC("CreateRegistrationsDoc"),
		CREATEUSERMAPPINGDOC("CreateUserMappingDoc"),
		CREATEBRINGUPLABDOC("CreateBringupLabDoc");
		
		/**
		 * Only parse reads the label, so it is the sole mapping from caller text to a constant.
		 */
		private final String label;
		private ACTION(String label) {
			this.label = label;
		}
		
		/**
		 * The first two labels match ignoring case and the rest only exactly, so "createfolder"
		 * yields CREATEFOLDER while "createcredentialsdoc" throws. A null value matches nothing
		 * and throws with the message "null is not a known action".
		 */
		public static ACTION parse(String value) {
			if(ACTION.TESTCONNECTION.label.equalsIgnoreCase(value))return ACTION.TESTCONNECTION;
			if(ACTION.CREATEFOLDER.label.equalsIgnoreCase(value))return ACTION.CREATEFOLDER;
			if(ACTION.CREATECREDENTIALSDOC.label.equals(value))return ACTION.CREATECREDENTIALSDOC;
			if(ACTION.CREATEREGISTRATIONSDOC.label.equals(value))return ACTION.CREATEREGISTRATIONSDOC;
			if(ACTION.CREATEUSERMAPPINGDOC.label.equals(value))return ACTION.CREATEUSERMAPPINGDOC;
			if(ACTION.CREATEBRINGUPLABDOC.label.equals(value))return ACTION.CREATEBRINGUPLABDOC;
			throw new IllegalArgumentException(value + " is not a known action");
		}
		
		/**
		 * Keeps input order and duplicates; the first unknown label throws, so no partial list is
		 * ever returned.
		 */
		public static List<ACTION> getActions(List<String> actions){
			List<ACTION> actionsEnum = new ArrayList<ACTION>();
			for(String action:actions) {
				actionsEnum.add(ACTION.parse(action));
			}
			return actionsEnum;
		}
	}
	
	/**
	 * Used as the source name in every log call and in the isFineLoggable check.
	 */
	public static final String CLASSNAME = CPEUploadUtil.class.getName();
	
	/**
	 * Serves both as the folder name searched by searchNamedDocuments and, prefixed with "/", as
	 * the target path of each upload.
	 */
	private static final String FOLDERNAME = "Stats";

	/**
	 * Holds everything one run needs, so uploadDocuments takes a single argument instead of eight.
	 */
	private static class Activity{
		public RetrievalConfig retrievalConfig;
		
		public ILocalConfig localConfig;
		
		public String credentialsFile;
		
		public String ocpUserRecordsFile;
		
		public String registrationsFile;
		
		public String bringupLabFile;
		
		/**
		 * Read directly by the enclosing class and through the has* helpers; it decides which
		 * steps of uploadDocuments run.
		 */
		private List<ACTION> actions;
		
		/**
		 * Passed unchanged to every createSecuredDocumentWithAttachments call.
		 */
		public boolean replaceExistingDocuments;
		
		/**
		 * Parses the labels first, so an unknown label throws here before any repository call is
		 * made.
		 */
		private static Activity getWithStringList(RetrievalConfig retrievalConfig,
				ILocalConfig localConfig,
				String credentialsFile,
				String registrationsFile,
				String ocpUserRecordsFile,
				String bringupLabFile,
				List<String> actions,
				boolean replaceExistingDocuments
				) {
			return new Activity(retrievalConfig, localConfig, credentialsFile, registrationsFile, ocpUserRecordsFile, bringupLabFile,ACTION.getActions(actions) , replaceExistingDocuments);
		}
		
		/**
		 * Takes already-parsed actions, so no label check happens.
		 */
		private static Activity getWithEnumList(RetrievalConfig retrievalConfig,
				ILocalConfig localConfig,
				String credentialsFile,
				String registrationsFile,
				String ocpUserRecordsFile,
				String bringupLabFile,
				List<ACTION> actions,
				boolean replaceExistingDocuments
				) {
			return new Activity(retrievalConfig, localConfig, credentialsFile, registrationsFile, ocpUserRecordsFile, bringupLabFile,actions , replaceExistingDocuments);
		}
		
		/**
		 * Stores the action list by reference, so later changes to the caller's list change what
		 * the has* methods report.
		 */
		private Activity(RetrievalConfig retrievalConfig,
				ILocalConfig localConfig,
				String credentialsFile,
				String registrationsFile,
				String ocpUserRecordsFile,
				String bringupLabFile,
				List<ACTION> actions,
				boolean replaceExistingDocuments) {
			super();
			this.retrievalConfig = retrievalConfig;
			this.localConfig = localConfig;
			this.credentialsFile = credentialsFile;
			this.registrationsFile = registrationsFile;
			this.ocpUserRecordsFile= ocpUserRecordsFile;
			this.bringupLabFile = bringupLabFile;
			this.actions = actions;
			this.replaceExistingDocuments = replaceExistingDocuments;
		}
		
		/**
		 * Gates the whole document section, including reading the credentials file; TESTCONNECTION
		 * or CREATEFOLDER alone never touch any local file.
		 */
		public boolean hasCreateDocument() {
			if(hasCreateCredentialsDoc() || hasCreateRegistrationsDoc() || hasCreateUserMappingDoc() || hasCreateBringupLabDoc()) return true;
			return false;
		}
		
		public boolean hasCreateFolder() {
			return actions.contains(ACTION.CREATEFOLDER);
		}
		
		public boolean hasCreateCredentialsDoc() {
			return actions.contains(ACTION.CREATECREDENTIALSDOC);
		}
		
		public boolean hasCreateRegistrationsDoc() {
			return actions.contains(ACTION.CREATEREGISTRATIONSDOC);
		}
		
		public boolean hasCreateUserMappingDoc() {
			return actions.contains(ACTION.CREATEUSERMAPPINGDOC);
		}
		
		public boolean hasCreateBringupLabDoc() {
			return actions.contains(ACTION.CREATEBRINGUPLABDOC);
		}
	}
	
	/**
	 * Returns false on a folder error, any document error, or any exception in the document
	 * section, and true otherwise. A test-only run returns true whatever the connection result.
	 */
	private static boolean uploadDocuments(boolean printHeaderLine,ILog log, Activity activity) {
		// Computed once, so a level change during the run does not affect which FINE entries are
		// written.
		boolean isFineLoggable = log != null && log.isFineLoggable(CLASSNAME);
		
		 // Start time for the elapsed value logged in the finally block.
		 long start = System.currentTimeMillis();
		 if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Entering");
		
		try {
			
			// Only main asks for this header; the public overload passes false.
			if(printHeaderLine) {
				SysOut.println("Executing actions for GEO '" + activity.retrievalConfig.geo + "' with OCP URL '" + activity.retrievalConfig.ocpBaseUrl + "'\n");	
			}

			/*
			 * Test connection
			 */
			if(activity.actions.contains(ACTION.TESTCONNECTION)) {
				long startTest = System.currentTimeMillis();
				if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Test connection");
				
				SysOut.println("------------------------ Test Connection ------------------------");
					// The connection result is only printed; a failed test does not stop the
					// following steps.
					SysOut.println("Connection successful: " + ECMGraphQLHelper.testConnection(log, activity.retrievalConfig,ECMGraphQLHelper.BAWDOCS_REPOID,true));
				
				if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - startTest), "< Test connection");
			}

			// Runs on every call, even when only TESTCONNECTION was requested, because both the
			// folder step and the document uploads take this result.
			NamedDocSearchResult namedDocsSearch = ECMGraphQLHelper.searchNamedDocuments(log, activity.retrievalConfig, ECMGraphQLHelper.BAWDOCS_REPOID, FOLDERNAME, ECMGraphQLHelper.STATS_WEBEXFILENAMECONTAINS,ECMGraphQLHelper.STATS_WEBEXFILEEXTENSION);

			if(activity.hasCreateFolder()) {
				/*
				 * Create the Stats Folder
				 */
				long startFolder = System.currentTimeMillis();
				if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Create Stats folder");
				
				SysOut.println("------------------------ Create Stats Folder ------------------------");
				//Create the Stats folder
				FolderMutationResult resp = ECMGraphQLHelper.createSecuredStatsFolder(log, activity.retrievalConfig, namedDocsSearch, ECMGraphQLHelper.BAWDOCS_REPOID);
					// An error returns immediately, so no document is uploaded when folder
					// creation or its security update fails; the finally block still logs the
					// exit.
					if(resp.hasError()) {
						SysOut.println("Failed to create/update security for Folder '" + FOLDERNAME + "'\n" + resp.getFullResponse().toString(1));
						return false;
					}else {
						// A folder that already existed counts as success; only its security was
						// updated.
						if(resp.isNewlyCreated()) {
							SysOut.println("Successfully created Folder '" + FOLDERNAME + "' and updated security " + resp.getFolderId());
						}else {
							SysOut.println("WARNING - Folder '" + FOLDERNAME + "' existed already, only updated security (FolderId: " + resp.getFolderId() + ")");
						}
					}
				if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - startFolder), "< Create Stats folder");
			}
			
			// Document failures are collected in atLeastOneFailed, so each requested document is
			// still attempted after an earlier one fails.
			if(activity.hasCreateDocument()) {
				/*
				 * Create the documents
				 */
				boolean atLeastOneFailed = false;
				
				SysOut.println("\n------------------------ Upload and Secure Files ------------------------");

				// Any exception while reading files, loading properties, resolving values or
				// uploading ends the remaining uploads and returns false.
				try {
					//Replace the variables in the Credentials File
					InputStream is = FileUtil.readFileIntoInputStream(activity.credentialsFile);
					// Properties.load reads the stream as ISO 8859-1 with escape handling and
					// drops comment and blank lines.
					Properties props = new Properties();
					props.load(is);
					
					StringBuilder modifiedPropertiesFile = new StringBuilder();
					
					// Key order comes from the Properties map, not the file, so the rebuilt text
					// may list the entries in a different order than the source file.
					Iterator<Object> iter = props.keySet().iterator();
					while(iter.hasNext()) {
						String key = (String)iter.next();
						String value = props.getProperty(key);
						// Each value is resolved with the DYNAMICWITHSTATICUPDATE mode against
						// localConfig. Writing it back under the same key keeps props in step with
						// the rebuilt text.
						value = ReplacementVarResolver.resolve(log,ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE,activity.localConfig, null, null, false, value);
						props.put(key, value);
						
						// Each entry becomes one key=value line with the resolved value, written
						// without re-escaping.
						modifiedPropertiesFile.append(key).append("=").append(value).append("\n");
					}
					
					// Must happen before any upload, since every upload receives retrievalConfig.
					// If the file has no cp4baAdminGroup key, getProperty returns null and the
					// field becomes null.
					activity.retrievalConfig.cp4baAdminGroupFullyQualified = props.getProperty("cp4baAdminGroup");
					
					// The credentials document holds the resolved text built above, not the file
					// bytes as stored on disk.
					if(activity.hasCreateCredentialsDoc()) {
						//Create the Credentials document
						long startDoc = System.currentTimeMillis();
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Upload Credentials file");
						
						// getBytes() encodes with the platform default charset, which can differ
						// from the ISO 8859-1 used to read the file.
						byte[] input = modifiedPropertiesFile.toString().getBytes();
						
						
						// Uploaded as plain text into "/Stats", reusing the earlier search result.
						DocumentMutationResult docResp = ECMGraphQLHelper.createSecuredDocumentWithAttachments(log, activity.retrievalConfig, namedDocsSearch, ECMGraphQLHelper.BAWDOCS_REPOID, null, ECMGraphQLHelper.CREDENTIALS_NAME, null, ECMGraphQLHelper.CREDENTIALS_FILENAME, ECMGraphQLHelper.CONTENTTYPE_TXT, input, "/"+FOLDERNAME,activity.replaceExistingDocuments);
						// Only flags the failure; the remaining document steps still run.
						if(docResp.hasError()) {
							SysOut.println("Failed to create document '" + ECMGraphQLHelper.CREDENTIALS_NAME +"'. Message: '"+docResp.getMessage()+"'");
							atLeastOneFailed = true;
						}else {
							// A replace can print this message and then the success message below
							// for the same document.
							if(docResp.hasDeletedPreviousDocument()) {
								SysOut.println("Deleted document '" + ECMGraphQLHelper.CREDENTIALS_NAME +"' before creating new document with same name");
							}
							// No error and not created means the document was already there and
							// only its security changed.
							if(docResp.hasBeenCreated()) {
								SysOut.println("Successfully created document '" + ECMGraphQLHelper.CREDENTIALS_NAME +"' and set security - Source: '"+activity.credentialsFile+"'");
							}else {
								SysOut.println("WARNING - Document '" + ECMGraphQLHelper.CREDENTIALS_NAME + "' already existed, only updated security");
							}
						}
						
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - startDoc), "< Upload Credentials file");
					}
					
					if(activity.hasCreateRegistrationsDoc()) {
						//Create the Registrations document
						long startDoc = System.currentTimeMillis();
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Upload Registrations file");
						// Sent as raw file bytes with the CONTENTTYPE_XSLX type; a missing file
						// throws into the outer catch.
						byte[] input = FileUtil.readFileIntoByteArray(activity.registrationsFile);
						DocumentMutationResult docResp = ECMGraphQLHelper.createSecuredDocumentWithAttachments(log, activity.retrievalConfig, namedDocsSearch, ECMGraphQLHelper.BAWDOCS_REPOID, null, ECMGraphQLHelper.REGISTRATIONS_NAME, null, ECMGraphQLHelper.REGISTRATIONS_FILENAME, ECMGraphQLHelper.CONTENTTYPE_XSLX, input, "/"+FOLDERNAME,activity.replaceExistingDocuments);
						// Same handling as the credentials upload: the failure is flagged and the
						// next step still runs.
						if(docResp.hasError()) {
							SysOut.println("Failed to create document '" + ECMGraphQLHelper.REGISTRATIONS_NAME +"'. Message: '"+docResp.getMessage()+"'");
							atLeastOneFailed = true;
						}else {
							if(docResp.hasDeletedPreviousDocument()) {
								SysOut.println("Deleted document '" + ECMGraphQLHelper.REGISTRATIONS_NAME +"' before creating new document with same name");
							}
							if(docResp.hasBeenCreated()) {
								SysOut.println("Successfully created document '" + ECMGraphQLHelper.REGISTRATIONS_NAME +"' and set security - Source: '"+activity.registrationsFile+"'");
							}else {
								SysOut.println("WARNING - Document '" + ECMGraphQLHelper.REGISTRATIONS_NAME + "' already existed, only updated security");
							}
						}
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - startDoc), "< Upload Registrations file");
					}
					
					if(activity.hasCreateUserMappingDoc()) {
						//Create the OCP User mapping document
						long startDoc = System.currentTimeMillis();
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Upload OCPMapping file");
						// Same pattern as the registrations upload, using the user records path
						// and USERRECORDS names.
						byte[] input = FileUtil.readFileIntoByteArray(activity.ocpUserRecordsFile);
						DocumentMutationResult docResp = ECMGraphQLHelper.createSecuredDocumentWithAttachments(log, activity.retrievalConfig, namedDocsSearch, ECMGraphQLHelper.BAWDOCS_REPOID, null, ECMGraphQLHelper.USERRECORDS_NAME, null, ECMGraphQLHelper.USERRECORDS_FILENAME, ECMGraphQLHelper.CONTENTTYPE_XSLX, input, "/"+FOLDERNAME,activity.replaceExistingDocuments);
						if(docResp.hasError()) {
							SysOut.println("Failed to create document '" + ECMGraphQLHelper.USERRECORDS_NAME +"'. Message: '"+docResp.getMessage()+"'");
							atLeastOneFailed = true;
						}else {
							if(docResp.hasDeletedPreviousDocument()) {
								SysOut.println("Deleted document '" + ECMGraphQLHelper.USERRECORDS_NAME +"' before creating new document with same name");
							}
							if(docResp.hasBeenCreated()) {
								SysOut.println("Successfully created document '" + ECMGraphQLHelper.USERRECORDS_NAME +"' and set security - Source: '"+activity.ocpUserRecordsFile+"'");
							}else {
								SysOut.println("WARNING - Document '" + ECMGraphQLHelper.USERRECORDS_NAME + "' already existed, only updated security");
							}
						}
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - startDoc), "< Upload OCPMapping file");
					}
					
					if(activity.hasCreateBringupLabDoc()) {
						//Create the Bringup lab document
						long startDoc = System.currentTimeMillis();
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", "> Upload Bringup Lab file");
						// Same pattern again for the bring-up lab spreadsheet, the last upload
						// attempted.
						byte[] input = FileUtil.readFileIntoByteArray(activity.bringupLabFile);
						DocumentMutationResult docResp = ECMGraphQLHelper.createSecuredDocumentWithAttachments(log, activity.retrievalConfig, namedDocsSearch, ECMGraphQLHelper.BAWDOCS_REPOID, null, ECMGraphQLHelper.BRINGUPLAB_NAME, null, ECMGraphQLHelper.BRINGUPLAB_FILENAME, ECMGraphQLHelper.CONTENTTYPE_XSLX, input, "/"+FOLDERNAME,activity.replaceExistingDocuments);
						if(docResp.hasError()) {
							SysOut.println("Failed to create document '" + ECMGraphQLHelper.BRINGUPLAB_NAME +"'. Message: '"+docResp.getMessage()+"'");
							atLeastOneFailed = true;
						}else {
							if(docResp.hasDeletedPreviousDocument()) {
								SysOut.println("Deleted document '" + ECMGraphQLHelper.BRINGUPLAB_NAME +"' before creating new document with same name");
							}
							if(docResp.hasBeenCreated()) {
								SysOut.println("Successfully created document '" + ECMGraphQLHelper.BRINGUPLAB_NAME +"' and set security - Source: '"+activity.bringupLabFile+"'");
							}else {
								SysOut.println("WARNING - Document '" + ECMGraphQLHelper.BRINGUPLAB_NAME + "' already existed, only updated security");
							}
						}
						if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - startDoc), "< Upload Bringup Lab file");
					}
					
					// Reached only after every requested document was attempted, so a single
					// failure still lets the others finish.
					if(atLeastOneFailed) return false;
				}catch(Exception e) {
					// Reports the exception and its stack trace on the console rather than through
					// log.
					SysOut.println("Error creating documents " +e + "\nStacktrace:\n"+ Util.getStacktrace(e));
					return false;
				}
			}
		}finally {			
			// Runs on every exit path, including the early false returns, so the exit time is
			// always logged when FINE is enabled.
			if(log != null && isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "uploadDocuments", (System.currentTimeMillis() - start), "< Exiting");
		}
		
		return true;
	}
	
	
	/**
	 * Public entry point without the header line. An unknown label in actionsList throws
	 * IllegalArgumentException out of this method rather than returning false.
	 */
	public static boolean uploadDocuments(ILog debug, RetrievalConfig rConfig,
			ILocalConfig localConfig,
			String credentialsFile,
			String registrationsFile,
			String ocpUserRecordsFile,
			String bringupLabFile,
			List<String> actionsList,
			boolean replaceExistingDocuments){
		Activity activity = Activity.getWithStringList(rConfig, localConfig, credentialsFile, registrationsFile, ocpUserRecordsFile, bringupLabFile,actionsList,replaceExistingDocuments);
		return uploadDocuments(false,debug, activity);
	}
	
	

	
	
	/**
	 * Builds a fixed Activity for a local run: it picks a URL and files by geo and requests every
	 * action except TestConnection.
	 */
	private static Activity getStaticActivity() {
		/*
		 * Global Settings
		 */
		String geo = "EMEA";
		String ocpBaseUrlAmericas = "cluster-americas.example";
		String ocpBaseUrlAPAC = "cluster-apac.example";
		String ocpBaseUrlEMEA = "cluster-emea.example";
		boolean disableSSLCheck = true;
		boolean statefulBASReq = true;
		String protocol = "https://";
		
		
		String ocpBaseUrl = null;
		
		// Any geo other than Americas or APAC, ignoring case, falls through to the EMEA URL.
		if(geo.equalsIgnoreCase("Americas")) ocpBaseUrl = ocpBaseUrlAmericas;
		else if (geo.equalsIgnoreCase("APAC")) ocpBaseUrl = ocpBaseUrlAPAC;
		else ocpBaseUrl = ocpBaseUrlEMEA;
		String umsSSOUrl = "ums-sso-ibm-cp4ba";
		String graphQLUrl = "graphql-ibm-cp4ba";
		
		String umsClientId = "<client-id>";
		String umsClientSecret = "pwd";
		String cp4baAdminUserName = "cn=cp4badmin,dc=example,dc=com";
		String cp4baAdminPassword = "pwd";
		String cp4baAdminGroup = "cn=cp4badmins,dc=example,dc=com";
		
		String customOptions = null;
		
		// This logger goes only into RetrievalConfig; main passes null to uploadDocuments, so the
		// run itself writes no FINE entries.
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		RetrievalConfig retrievalConfig = RetrievalConfig.getConfigForLocalUsage(log,GEO.parse(geo),CP4BAVERSION.CP4BA21_0_2, CP4BAVERSION.CP4BA21_0_2.getLabel(), false, disableSSLCheck, statefulBASReq, customOptions, protocol, null, ocpBaseUrl, null, null, umsSSOUrl, null, graphQLUrl, null,
				null, null, null, null, umsClientId, umsClientSecret, null, null, cp4baAdminUserName, cp4baAdminPassword, cp4baAdminGroup, null, null,null,null,null, null, null, null, null, null);
		
		/*
		 * Set Content Engine credentials for each geo
		 */
		Map<String, String> credentials = new HashMap<String, String>();
		credentials.put("EMEA", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\EMEA\\Credentials.txt");
		credentials.put("APAC", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\APAC\\Credentials.txt");
		credentials.put("Americas", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\Americas\\Credentials.txt");


		/*
		 * Set OCP User Records for each geo
		 */
		Map<String, String> ocpMapping = new HashMap<String, String>();
		ocpMapping.put("EMEA", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\OCPUserRecords_EMEA v3.xlsx");
		ocpMapping.put("APAC", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\OCPUserRecords_APAC v5.xlsx");
		ocpMapping.put("Americas", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\OCPUserRecords_Americas v4.xlsx");

		// These lookups are case-sensitive, unlike the URL choice above: a geo of "emea" would
		// pick the EMEA URL but get null for both file paths.
		String ocpUserRecordsFile = ocpMapping.get(geo);
		String credentialsFile = credentials.get(geo);
		
		String registrationsFile = "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\CP4BA Tech Jam Nov 16-18 - Registrations 182.xlsx";
		String bringupLabFile = "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\BringUpLab.xlsx";
		
		// Passes through the same label parsing as external callers, so each label must match its
		// enum text.
		List<String> actionsList = Arrays.asList("CreateFolder","CreateCredentialsDoc","CreateRegistrationsDoc","CreateUserMappingDoc","CreateBringupLabDoc");
		
		boolean replaceExistingDocuments = false;
		
		// localConfig is null here, so the credentials values are resolved without a local
		// configuration.
		Activity activity = Activity.getWithStringList(retrievalConfig, null, credentialsFile, registrationsFile, ocpUserRecordsFile, bringupLabFile,actionsList,replaceExistingDocuments);
		
		return activity;
	}
	
	
	
	/*
	 * Execution starts here
	 */
	@SuppressWarnings("static-access")
	public static void main(String[] args) {
		try {
			// An exception while building the Activity, such as an unknown geo or action label,
			// lands in the catch below.
			Activity activity = getStaticActivity();
			// The boolean result is ignored; success or failure is visible only in the console
			// output.
			uploadDocuments(true,null, activity);
		}catch(Exception e) {
			// Catches only exceptions that escape; failures reported inside uploadDocuments print
			// their own messages and return false instead.
			System.out.println("Error " +e);
			e.printStackTrace();
		}
	
	}

	
	
}
