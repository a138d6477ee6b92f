/*
 * Turns a JSON config holding a list of files into a sub-action that downloads each file, in list
 * order, into the resources base path joined with the parent's relative base path. createFromJSON
 * reads the config, and toJSON writes it back under the same keys. run hands each URL to
 * GitManagerUtil.downloadFile and stops at the first file that cannot be fetched. When a download
 * returns HTTP 404 and that file's useCurrentOrEarlierFileVersion flag is true, run tries the URLs
 * produced by HttpUtil.generateURLsWithPriorCP4BAIFLevels in order and keeps the first one that
 * succeeds.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.git.DownloadResult;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadResourcesAction extends AbstractActionSubActionBase implements ISubAction {

	/**
	 * One entry of the files list; a null fileName or a null flag means the key was absent from
	 * the config, and toString shows these as "-not set-" and "false".
	 */
	public static class Resource {
		public String url;
		public String fileName;
		public Boolean useCurrentOrEarlierFileVersion;
		
		public Resource (String url, String fileName, Boolean useCurrentOrEarlierFileVersion) {
			this.useCurrentOrEarlierFileVersion = useCurrentOrEarlierFileVersion;
			this.url = url;
			this.fileName = fileName;
		}
		
		@Override
		public String toString() {
			return "Resource: URL '" + url + "', fileName '" + (fileName != null ? fileName : "-not set-") + "', useCurrentOrEarlierFileVersion '" + (useCurrentOrEarlierFileVersion != null ? useCurrentOrEarlierFileVersion : "false");  
		}
	}
	/**********************************************************************************************************************************
	 * Static block
	 *********************************************************************************************************************************/
	public static final String CLASSNAME = DownloadResourcesAction.class.getName();
	public static final String IDENTIFIER = "DOWNLOADRESOURCES";
	
	private static final String PARAM_FILES = "files";
	/**
	 * Shares the key "name" with PARAM_FILE_NAME, but this one is read from the sub-action object
	 * while PARAM_FILE_NAME is read from each element of the files array, so the two do not clash.
	 */
	private static final String PARAM_SUBACTIONNAME = "name";
	private static final String PARAM_REPLACEEXISTINGFILES = "replaceExistingFiles";
	private static final String PARAM_FILE_URL = "url";
	private static final String PARAM_FILE_NAME = "name";
	private static final String PARAM_FILE_USECURRENTOREARLIERFILEVERSION = "useCurrentOrEarlierFileVersion";
	
	/**
	 * Only "files" is mandatory; replaceExistingFiles and name fall back to the defaults below.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			new String[]{
					PARAM_FILES
	});
	
	/**
	 * These defaults ("true" and "-Download Files-") match the literals hard-coded in
	 * createFromJSON, so a change to one must be made in both places.
	 */
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<>();

	static {
		OPTIONALCONFIGPARAMS.put(PARAM_REPLACEEXISTINGFILES, new Optional(true,"true"));
		OPTIONALCONFIGPARAMS.put(PARAM_SUBACTIONNAME, new Optional(true,"-Download Files-"));
	}
	
	
	/**********************************************************************************************************************************
	 * Static Methods
	 *********************************************************************************************************************************/
	public static DownloadResourcesAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonDataForGitHubAccessActions(debug, localConfig, parent, config);
		
		// Validate our config parameters (only in validation only mode)
		if (localConfig.isOnlyValidation()) {
			// A logger is passed only when info logging is on for this class, otherwise null, so
			// validation messages are emitted only at that level.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, DownloadResourcesAction.class.getSimpleName(),localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// Otherwise check the mandatory parameters, but only if I am enabled
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			
			// isEnabled may be null; both null and false skip the mandatory-parameter check.
			if (isEnabled != null && isEnabled) {
				if (!config.has(PARAM_FILES)) 	throw new IllegalArgumentException("Parameter '" + PARAM_FILES + "' is missing");				
			}
		}
		
		// Resolve the sub-action name (if exists)
		String name = config.has(PARAM_SUBACTIONNAME) ? resolve(debug, localConfig, config.getString(PARAM_SUBACTIONNAME)) : "-Download Files-";
		boolean isReplaceExistingFiles = config.has(PARAM_REPLACEEXISTINGFILES) ? config.getBoolean(PARAM_REPLACEEXISTINGFILES) : true;
		List<Resource> files = new ArrayList<Resource>();
		// This is read whatever the mode or enabled state; org.json's getJSONArray throws
		// JSONException when the key is missing or is not an array.
		JSONArray filesArr = config.getJSONArray(PARAM_FILES);
		int size = (filesArr != null ? filesArr.length() : 0);
		
		// The list keeps config order, and run downloads in that same order.
		for (int i=0;i<size;i++) {
			JSONObject file = filesArr.getJSONObject(i);
			
			// A missing url is stored as null and handed to the downloader unchanged at run time.
			String url = file.has(PARAM_FILE_URL) ? resolve(debug, localConfig, file.getString(PARAM_FILE_URL)) : null;
			String fileName = file.has(PARAM_FILE_NAME) ?  resolve(debug, localConfig, file.getString(PARAM_FILE_NAME)) : null;
			// The flag stays null, not false, when absent, so toJSON can leave the key out and
			// round-trip the config.
			Boolean useCurrentOrEarlierFileVersion = file.has(PARAM_FILE_USECURRENTOREARLIERFILEVERSION) ? Boolean.valueOf(file.getBoolean(PARAM_FILE_USECURRENTOREARLIERFILEVERSION)) : null;
			
			files.add(new Resource(url, fileName, useCurrentOrEarlierFileVersion));
		}
		
		return new DownloadResourcesAction(commonData, name, isReplaceExistingFiles, files);
	}
	
	
	
	/**********************************************************************************************************************************
	 * Member variables
	 *********************************************************************************************************************************/
	
	private String name;
	private boolean isReplaceExistingFiles;
	/**
	 * The constructor replaces this empty list with the caller's list reference.
	 */
	private List<Resource> files = new ArrayList<>();
	
	public DownloadResourcesAction(CommonData commonData, String name, boolean isReplaceExistingFiles, List<Resource> files) {
		super(commonData, false);
		this.name = name;
		this.isReplaceExistingFiles = isReplaceExistingFiles;
		this.files = files;
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	@Override
	public boolean isDownloadResourceSubAction() {
		return true;
	}

	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		result.put(PARAM_SUBACTIONNAME, this.name);
		result.put(PARAM_REPLACEEXISTINGFILES, this.isReplaceExistingFiles);
		JSONArray filesArr = new JSONArray();
		Iterator<Resource> iter = this.files.iterator();
		
		while (iter.hasNext()) {
			Resource entry = iter.next();
			
			JSONObject jsonEntry = new JSONObject();
			
			// url is always written, while name and the flag are written only when they were set.
			jsonEntry.put(PARAM_FILE_URL, entry.url);
			
			if (entry.fileName != null) jsonEntry.put(PARAM_FILE_NAME, entry.fileName);
			if (entry.useCurrentOrEarlierFileVersion != null) jsonEntry.put(PARAM_FILE_USECURRENTOREARLIERFILEVERSION, entry.useCurrentOrEarlierFileVersion);
			
			filesArr.put(jsonEntry);
		}
		
		
		result.put(PARAM_FILES, filesArr);
		return result;
	}

	
	@Override
	protected String getSubActionLabel(@SuppressWarnings("rawtypes") Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The name is appended only when no description is set; for example, a base label "X" with
		// the default name gives "X - -Download Files-".
		return superLabel + ((this.description == null) ? (" - " + this.name) : "");
	}

	



	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);


		long start = System.currentTimeMillis();

		// See whether I am to be executed or not
		String extraMsg = localConfig.isDownloadFromGitHubDisabled() ? "(Access to GitHub disabled on command line) " : "";
		// A non-null result means the sub-action is not to run; that status is returned straight
		// away, before the start message and outside the try/finally.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction (log, isFineLoggable, this.getClass(), indentStr, extraMsg, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) return disabledCheckResult;

		// Do it !
		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);
		
		// The target directory is built by plain string concatenation with the parent's relative
		// path, so "/res/" and "case1/" give "/res/case1/"; no separator is added.
		String basePath = localConfig.getResourcesBasePath();
		
		// The finally block prints the completion message on every exit from the loop, including
		// the early failure returns and exceptions.
		try {
		
			for (Resource file : this.files) {
				long startDownload = System.currentTimeMillis();
				String url = file.url;
				
				DownloadResult result = GitManagerUtil.downloadFile(log, rConfig.disableSSLCheck, false, url, null, null, null, basePath + this.parent.getRelativeBasePath(), file.fileName, this.isReplaceExistingFiles);
				
				// The fallback applies only to a 404 with the flag explicitly true; any other
				// failure, or a 404 without the flag, goes to the general failure check further
				// down.
				if (result.httpStatusCode == 404 && file.useCurrentOrEarlierFileVersion != null && file.useCurrentOrEarlierFileVersion) {
					// Resource not found and earlier IF level permitted -> Let's generate some more URLs to look for
					
					List<String> alternateURLs =  HttpUtil.generateURLsWithPriorCP4BAIFLevels(file.url);
					
					// If no alternate URLs can be generated, the sub-action fails for this file at
					// once without further attempts.
					if (alternateURLs.isEmpty()) {		
						// No Alternate URLs generated --> Tried our best
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure downloading resource from URL '" + url + "' - File does not exist and no earlier IF-level version identified - took " + DateUtil.convertMillisToString(result.dureation));	
						// isSkipSubactionsOnFailure decides whether the failure also tells the
						// caller to skip the remaining sub-actions.
						return this.isSkipSubactionsOnFailure ?  AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
					
					boolean isSucessfullyDownloaded = false;
					
					// Each attempt overwrites result, and the loop breaks on the first success, so
					// later alternates are never requested.
					for (String alternateURL : alternateURLs) {
						result = GitManagerUtil.downloadFile(log, rConfig.disableSSLCheck, false, alternateURL, null, null, null, basePath + this.parent.getRelativeBasePath(), file.fileName, this.isReplaceExistingFiles);
						
						if (result.success) {
							// got it --> move on
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Successfully downloaded resource from URL '" + alternateURL + "' "
									+ "Alternate URL used as original resource '" + file.url + "' was not found - took " + DateUtil.convertMillisToString(result.dureation) + "\n"
									+ indentStr + "   Stored file: '" + result.fileName + "' " + (result.downloadSize != -1 ? ("(Size: " + Util.humanReadableByteCountSI(result.downloadSize) + ")") : "") + " in path '" + result.path + "', Local file existed '" + result.fileExisted + "'" + (result.fileExisted ? (", Local file deleted '" + result.fileOverwritten + "'") : ""));
							isSucessfullyDownloaded = true;
							break;
						}
					}
					
					// The success has already been logged with the alternate URL, so the general
					// failure and success handling below is skipped for this file.
					if (isSucessfullyDownloaded) continue;
					
					// While we had alternate URLs to try, none of them was successful --> give up
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure downloading resource from URL '" + url + "' - File does not exist and no earlier IF-level version was found - took " + DateUtil.convertMillisToString(System.currentTimeMillis() - startDownload));	
					// The reported time here uses startDownload rather than result.dureation, so
					// it covers the original attempt and every alternate, not just the last one.
					return this.isSkipSubactionsOnFailure ?  AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
									
				// This reached for non-404 errors, and for a 404 when the flag is unset or false.
				if (!result.success){
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure downloading resource from URL '" + url + "' - took " + DateUtil.convertMillisToString(result.dureation) + "\n" +
							indentStr + "  Local file existed '" + result.fileExisted + "', Local file deleted '" + result.fileOverwritten + "'\n"+ 
							indentStr + "  Error message: " + result.error);
							return this.isSkipSubactionsOnFailure ?  AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				
				// A downloadSize of -1 means the size is unknown, and the size text is then left
				// out.
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully downloaded resource from URL '" + url + "' - took " + DateUtil.convertMillisToString(result.dureation) + "\n" +
						indentStr + "  Stored file: '" + result.fileName + "' " + (result.downloadSize != -1 ? ("(Size: " + Util.humanReadableByteCountSI(result.downloadSize) + ")") : "") + " in path '" + result.path + "', Local file existed '" + result.fileExisted + "'" + (result.fileExisted ? (", Local file deleted '" + result.fileOverwritten + "'") : ""));
			}
			
		} finally {
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);
		}

		// Returned only after every file has downloaded, which includes the case of an empty files
		// list.
		return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;		
	}
}
