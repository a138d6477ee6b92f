/*
 * Copies files between the local resources folder and containers of pods in one namespace, picking
 * the pod for each entry by label, and can edit a retrieved text file, copy it back and restart
 * the labelled pods. createFromJSON builds the action from a JSON config holding a namespace,
 * retry and polling settings and a copyActions array of CopyEntity entries, each of which may
 * carry a TxtFileEditEntity; the toJSON methods write the same keys back. run handles the entries
 * in order against the EnvironmentInformation stored in the local config under "OCPEnv". Directory
 * listing, copying and copy-back are each retried up to maxNumRetries extra times, sleeping
 * sleepInSecBetweenRetries seconds between attempts. The first entry whose retries run out ends
 * the run with a failure status, and the remoteModified flag is shared across entries until a pod
 * restart clears it.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_COPYTO_COPYFROM;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_EDITTXTFILE;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pod;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pods;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyFilesAction extends AbstractActionSubActionBase implements ISubAction {
	public final static String CLASSNAME = CopyFilesAction.class.getName();
	public final static String IDENTIFIER = "COPYFILES";

	/**
	 * Action-level config keys; NAMESPACE and COPYACTIONS are the two that execution requires.
	 */
	protected final static String NAMESPACE = "namespaceName";
	protected final static String MAXNUMRETRIES = "maxNumRetries";
	protected final static String SLEEPBETWEENRETRIES = "sleepInSecBetweenRetries";
	protected final static String GLOBALMAXNUMPOLLSFORCOMPLETION = "maxNumPollsForCompletion";
	/**
	 * The global poll keys hold the same strings as the per-entry keys below, so one key name
	 * works at both levels and the entry value wins at restart time.
	 */
	protected final static String GLOBALSLEEPINSECONDSBETWEENPOLLS = "sleepInSecBetweenPools";
	
	/**
	 * Keys read from each element of the copyActions array by CopyEntity.fromJSON.
	 */
	protected final static String COPYACTIONS = "copyActions";
	protected final static String COPYACTION = "action";
	protected final static String PODLABELNAME = "podLabelName";
	protected final static String PODLABELVALUE = "podLabelSelector";
	protected final static String CONTAINERNAME = "containerName";
	protected final static String REMOTEPATH = "remotePath";
	protected final static String LOCALPATH = "localPath";
	protected final static String REMOTEFILENAME = "remoteFileName";
	protected final static String LOCALFILENAME = "localFileName";
	protected final static String OVERWRITEEXSITINGFILE = "overExistingFile";
	protected final static String RESTARTPODS = "restartPods";
	protected final static String MAXNUMPOLLSFORCOMPLETION = "maxNumPollsForCompletion";
	protected final static String SLEEPINSECONDSBETWEENPOLLS = "sleepInSecBetweenPools";

	/**
	 * Keys of the optional fileEdit object inside a copy entry, read by
	 * TxtFileEditEntity.fromJSON; EDITACTION shares the string "action" with COPYACTION, but each
	 * is read from its own JSON object.
	 */
	protected final static String FILEEDIT = "fileEdit";
	protected final static String EDITACTION = "action";
	protected final static String CONTENT = "content";  
	protected final static String TMPFILENAME = "tmpFileName";	
	protected final static String COPYBACK = "copyBackWithOriginalName";
	
	
	/**
	 * Keys that validateConfig treats as expected when the run only validates.
	 */
	private final static List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(NAMESPACE, COPYACTIONS);
	/**
	 * Optional keys and their defaults for validation; the retry defaults "0" and "5" match those
	 * applied in createFromJSON, and the poll defaults "10" match the fallback used when pods are
	 * restarted.
	 */
	private final static Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();

	static {
		OPTIONALCONFIGPARAMS.put(MAXNUMRETRIES, new Optional(true, "0"));
		OPTIONALCONFIGPARAMS.put(SLEEPBETWEENRETRIES, new Optional(true, "5"));
		OPTIONALCONFIGPARAMS.put(GLOBALMAXNUMPOLLSFORCOMPLETION, new Optional(true, "10"));
		OPTIONALCONFIGPARAMS.put(GLOBALSLEEPINSECONDSBETWEENPOLLS, new Optional(true, "10"));
	}
	/**
	 * Action-level settings; run unboxes maxNumRetries and sleepInSecBetweenRetries without null
	 * checks, and createFromJSON always fills them (defaults 0 and 5), while the two poll settings
	 * may stay null.
	 */
	private String namespace; 
	private Integer maxNumRetries; 
	private Integer sleepInSecBetweenRetries; 
	private Integer maxNumPollsForCompletion; 
	private Integer sleepInSecBetweenPools;
	
	/**
	 * Describes how a text file copied from a container is edited: which line-adding mode to use,
	 * the line content, an optional name for the edited local file and whether to copy the result
	 * back over the remote file.
	 */
	public static class TxtFileEditEntity {
		private ACTION_EDITTXTFILE action;
		private String content;
		private String tmpFileName;
		private boolean copyBackWithOriginalName;
		
		public TxtFileEditEntity(ACTION_EDITTXTFILE action,
				String content,
				String tmpFileName,
				boolean copyBackWithOriginalName) {
			super();
			this.action = action;
			this.content = content;
			this.tmpFileName = tmpFileName;
			this.copyBackWithOriginalName = copyBackWithOriginalName;
		}
		
		/**
		 * Missing keys become null, except copyBackWithOriginalName, which defaults to false; an
		 * unknown action string is passed to ACTION_EDITTXTFILE.parse as it stands.
		 */
		public static TxtFileEditEntity fromJSON(JSONObject json) {
			ACTION_EDITTXTFILE action = json.has(EDITACTION)?ACTION_EDITTXTFILE.parse(json.getString(EDITACTION)):null;
			String content = json.has(CONTENT)?json.getString(CONTENT):null;
			String tmpFileName = json.has(TMPFILENAME)?json.getString(TMPFILENAME):null;
			
			
			boolean copyBackWithOriginalName = json.has(COPYBACK)?json.getBoolean(COPYBACK):false;
			return new TxtFileEditEntity(action, content, tmpFileName, copyBackWithOriginalName);
		}

		/**
		 * With org.json, putting a null value removes the key, so a null content or tmpFileName is
		 * left out of the output rather than written as null.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(EDITACTION, this.action.label);
			result.put(CONTENT, this.content);
			result.put(TMPFILENAME, this.tmpFileName);			
			result.put(COPYBACK, this.copyBackWithOriginalName);
			return result;
		}
		
		
	}
	
	/**
	 * One copy step: its direction, the pod label name and selector used to find the pod, the
	 * container and remote folder, local folder and file names, whether to overwrite, whether to
	 * restart the pods afterwards, per-entry polling overrides and an optional text edit.
	 */
	public static class CopyEntity {
		private ACTION_COPYTO_COPYFROM action;
		private String podLabelName;
		private String podLabelSelector;
		private String containerName;
		private String remotePath;
		private String localPath;
		private String remoteFileName;
		private String localFileName;
		private boolean overExistingFile;
		private boolean restartPods;
		private Integer maxNumPollsForCompletion;
		private Integer sleepInSecBetweenPools;
		private TxtFileEditEntity edit;

		public CopyEntity(ACTION_COPYTO_COPYFROM action,
				String podLabelName,
				String podLabelSelector,
				String containerName,
				String remotePath,
				String localPath,
				String remoteFileName,
				String localFileName,
				boolean overExistingFile,
				boolean restartPods, 
				Integer maxNumPollForCompletion,
				Integer sleepInSecBetweenPools,
				TxtFileEditEntity edit) {
			this.action = action;
			this.podLabelName = podLabelName;
			this.podLabelSelector = podLabelSelector;
			this.containerName = containerName;
			this.remotePath = remotePath;
			this.localPath = localPath;
			this.remoteFileName = remoteFileName;
			this.localFileName = localFileName;
			this.overExistingFile = overExistingFile;
			this.restartPods = restartPods;
			this.maxNumPollsForCompletion = maxNumPollForCompletion;
			this.sleepInSecBetweenPools = sleepInSecBetweenPools;
			this.edit = edit;
		}
		
		
		/**
		 * Missing strings become null, missing booleans false and missing poll settings null, so
		 * run falls back to the action-level values or to 10 at restart time.
		 */
		public static CopyEntity fromJSON(JSONObject json) {
			ACTION_COPYTO_COPYFROM action = json.has(COPYACTION)?ACTION_COPYTO_COPYFROM.parse(json.getString(COPYACTION)):null;
			String podLabelName = json.has(PODLABELNAME)?json.getString(PODLABELNAME):null;
			// The value under the "podLabelSelector" key is stored in the podLabelSelector field.
			String podLabelValue = json.has(PODLABELVALUE)?json.getString(PODLABELVALUE):null;
			String containerName = json.has(CONTAINERNAME)?json.getString(CONTAINERNAME):null;
			String remotePath = json.has(REMOTEPATH)?json.getString(REMOTEPATH):null;
			String localPath = json.has(LOCALPATH)?json.getString(LOCALPATH):null;
			String remoteFileName = json.has(REMOTEFILENAME)?json.getString(REMOTEFILENAME):null;
			String localFileName = json.has(LOCALFILENAME)?json.getString(LOCALFILENAME):null;
			
			boolean overExistingFile = json.has(OVERWRITEEXSITINGFILE)?json.getBoolean(OVERWRITEEXSITINGFILE):false;
			boolean restartPods = json.has(RESTARTPODS)?json.getBoolean(RESTARTPODS):false;
			Integer maxNumPollsForCompletion = json.has(MAXNUMPOLLSFORCOMPLETION)?json.getInt(MAXNUMPOLLSFORCOMPLETION):null;
			Integer sleepInSecBetweenPools = json.has(SLEEPINSECONDSBETWEENPOLLS)?json.getInt(SLEEPINSECONDSBETWEENPOLLS):null;
			TxtFileEditEntity edit = json.has(FILEEDIT)?TxtFileEditEntity.fromJSON(json.getJSONObject(FILEEDIT)):null;
			return new CopyEntity(action, podLabelName, podLabelValue, containerName, remotePath, localPath, remoteFileName, localFileName, 
					overExistingFile, restartPods, maxNumPollsForCompletion, sleepInSecBetweenPools, edit);
		}
		
		/**
		 * Poll settings and the edit object are written only when set, so an entry read from JSON
		 * without them serializes without them.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(COPYACTION, this.action.label);
			result.put(PODLABELNAME, this.podLabelName);
			result.put(PODLABELVALUE, this.podLabelSelector);
			result.put(CONTAINERNAME, this.containerName);
			result.put(REMOTEPATH, this.remotePath);
			result.put(LOCALPATH, this.localPath);
			result.put(REMOTEFILENAME, this.remoteFileName);
			result.put(LOCALFILENAME, this.localFileName);			
			result.put(OVERWRITEEXSITINGFILE, this.overExistingFile);
			result.put(RESTARTPODS, this.restartPods);
			if (this.maxNumPollsForCompletion!=null)
				result.put(MAXNUMPOLLSFORCOMPLETION, this.maxNumPollsForCompletion);
			if (this.sleepInSecBetweenPools!=null)
				result.put(SLEEPINSECONDSBETWEENPOLLS, this.sleepInSecBetweenPools);
			if (this.edit!=null)
				result.put(FILEEDIT, this.edit.toJSON());
			return result;
		}
		
	}
	
	/**
	 * Entries in config order; run processes them sequentially and stops at the first one that
	 * fails.
	 */
	private List<CopyEntity> entities=new ArrayList<CopyEntity>();
	
	/**
	 * In validation-only mode the config is checked and reported through stats; otherwise, when
	 * the action is enabled, a missing namespace or copyActions throws IllegalArgumentException.
	 * In both modes the action object is still built afterwards.
	 */
	public static CopyFilesAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is on for this class, so validation
			// output follows the log level.
			validateConfig(debug.isInfoLoggable(CLASSNAME)?debug:null, indent, false, CopyFilesAction.class.getSimpleName(), 
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled!=null && isEnabled) {
				//ensure basic settings are provided in case the action is to be executed
				if (!config.has(NAMESPACE))
					throw new IllegalArgumentException("Parameter '"+NAMESPACE+"' is missing");
				if (!config.has(COPYACTIONS))
					throw new IllegalArgumentException("Parameter '"+COPYACTIONS+"' is missing");
			}
		}
		// The namespace string from the config goes through resolve; without the key the parent's
		// namespaceName value is used.
		String namespace = config.has(NAMESPACE)?resolve(debug, localConfig, config.getString(NAMESPACE)):parent.getValue(NAMESPACE);
		// Retry defaults are applied here, so a built action always has non-null values; with
		// maxNumRetries 0 each operation is tried exactly once.
		Integer maxNumRetries = config.has(MAXNUMRETRIES)?config.getInt(MAXNUMRETRIES):0;
		Integer sleepInSecBetweenRetries = config.has(SLEEPBETWEENRETRIES)?config.getInt(SLEEPBETWEENRETRIES):5;
		// Poll settings stay null when absent and are resolved only when pods are restarted.
		Integer maxNumPollsForCompletion = config.has(GLOBALMAXNUMPOLLSFORCOMPLETION)?config.getInt(GLOBALMAXNUMPOLLSFORCOMPLETION):null;  
		Integer sleepInSecBetweenPools = config.has(GLOBALSLEEPINSECONDSBETWEENPOLLS)?config.getInt(GLOBALSLEEPINSECONDSBETWEENPOLLS):null;
		// A missing copyActions array yields an empty entity list, which makes run return SKIP.
		JSONArray entitiesArr = config.has(COPYACTIONS)?config.getJSONArray(COPYACTIONS):null;
		List<CopyEntity> entities = new ArrayList<CopyEntity>();
		int size=entitiesArr!=null?entitiesArr.length():0;
		for (int i=0; i<size; ++i) {
			entities.add(CopyEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
		CopyFilesAction result = new CopyFilesAction(commonData, namespace, maxNumRetries, sleepInSecBetweenRetries, maxNumPollsForCompletion, sleepInSecBetweenPools, entities);
		return result;
	}
	
	
	/**
	 * Takes the entity list as given and stores it without copying.
	 */
	public CopyFilesAction(CommonData commonData, String namespace, Integer maxNumRetries, Integer sleepInSecBetweenRetries,
			Integer maxNumPollsForCompletion, Integer sleepInSecBetweenPools, List<CopyEntity> entities) {
		super(commonData, false);
		this.namespace = namespace;
		this.maxNumRetries = maxNumRetries;
		this.sleepInSecBetweenRetries = sleepInSecBetweenRetries;
		this.maxNumPollsForCompletion = maxNumPollsForCompletion;
		this.sleepInSecBetweenPools = sleepInSecBetweenPools;
		this.entities = entities;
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


	/**
	 * The retry settings produced by createFromJSON are never null, so they are always written,
	 * including defaults that were absent from the original config.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray entities = new JSONArray();
		for (CopyEntity entity:this.entities) {
			entities.put(entity.toJSON());
		}
		
		JSONObject result = toJSONCommon();
		result.put(NAMESPACE, this.namespace); 
		if (this.maxNumRetries!=null)
			result.put(MAXNUMRETRIES, this.maxNumRetries); 
		if (this.sleepInSecBetweenRetries!=null)
			result.put(SLEEPBETWEENRETRIES, this.sleepInSecBetweenRetries); 
		if (this.maxNumPollsForCompletion!=null)
			result.put(GLOBALMAXNUMPOLLSFORCOMPLETION, this.maxNumPollsForCompletion); 
		if (this.sleepInSecBetweenPools!=null)
			result.put(GLOBALSLEEPINSECONDSBETWEENPOLLS, this.sleepInSecBetweenPools); 
		result.put(COPYACTIONS, entities);
		return result;
	}

	/**
	 * Returns early with the status from handleTestForDisabledSubAction when the sub-action is
	 * disabled. Every failure path returns FAILUREANDSKIPREMAINING when the inherited
	 * isSkipSubactionsOnFailure flag is set, otherwise FAILURE.
	 */
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable=log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable=log.isFinestLoggable(CLASSNAME);
		String indentStr = this.getIndent(indent);
		long start = System.currentTimeMillis();
		
		// A non-null result means the disabled check already decided the outcome, so no cluster
		// work is done.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult !=null)
			return disabledCheckResult;
		
		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);
		// The environment object must have been stored under "OCPEnv" before this sub-action runs;
		// the cast assumes that type.
		EnvironmentInformation envInfo = (EnvironmentInformation)localConfig.getGlobalParamObj("OCPEnv");
		try {
			// Checks the namespace first so that a missing or inaccessible project fails before
			// any pod lookup.
			Project project = envInfo.getNamespace(namespace);
			if (project.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage copying files for pods in namespace '"+namespace+"' - Error "+project.errorMessage);
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			
			// The pod list is fetched once and reused for every entry, so pods started later by a
			// restart do not appear in it.
			Pods pods = envInfo.getPods(namespace);
			if (pods.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to copy files for pods in namespace '"+namespace+"' - Error "+project.errorMessage);
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}

			// Local base folder used to build the source path for copies to a container and the
			// path of edited files.
			String basePath = localConfig.getResourcesBasePath();
			// Stays true unless something is copied into a container, an edited file is written
			// without copy-back, or pods are restarted; a plain copy from a container leaves it
			// true, so such a run alone ends with SKIP.
			boolean allSkipped=true;
			
			// Not reset per entry: a copy to a container in one entry can cause a later entry with
			// restartPods to restart its pods, and only a restart clears it.
			boolean remoteModified=false;
			for (CopyEntity entity:this.entities) {
				// The label name and selector from the entry select the candidate pods; if none
				// match, the whole run fails.
				List<Pod> podsWithLabel = pods.getPodsByLabel(entity.podLabelName, entity.podLabelSelector);
				if (podsWithLabel.isEmpty()) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "No pod(s) with label: Name '"+entity.podLabelName+"' and selector '"+entity.podLabelSelector+"' found");
					return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
				}
				// Only the first matching pod is listed, copied to or from and edited; the restart
				// step acts on all pods with the label.
				String podName = podsWithLabel.get(0).name; //take name of first pod in list
				boolean isFailure=false;
				// Counts failed copy attempts for this entry; the outer loop runs at most
				// maxNumRetries + 1 times and also repeats the directory listing on each pass.
				int actionRepeatCounter=0;
				do {	
					ListDirResult listDir=null;
					int listDirRepeatCounter=0;
					// Lists the remote folder until it succeeds or the retries run out; for
					// example with maxNumRetries 2 and sleep 5 there are at most three attempts
					// and ten seconds of sleep before failing.
					do {
						listDir = envInfo.listRemoteDirectory(Duration.ofMinutes(1), Duration.ofMinutes(1), namespace, podName, entity.containerName, entity.remotePath);
						if (listDir.isFailure()) {
							// The counter reaches maxNumRetries only after that many failed
							// retries, so this attempt was the last one allowed.
							if (listDirRepeatCounter==maxNumRetries) { //all retries excausted
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to list files in '"+entity.remotePath+"' - Error: "+listDir.error);
								return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
							} else {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to list files in '"+entity.remotePath+"' - Error: "+listDir.error);
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Sleeping '"+this.sleepInSecBetweenRetries+"' seconds before retrying list files operation");
								++listDirRepeatCounter;
								try {
									Thread.sleep(this.sleepInSecBetweenRetries*1000);
								} catch(Exception e) {
									
								}
							}
						}
					}
					while(listDir.isFailure() && listDirRepeatCounter<=maxNumRetries); 
					// After the loop the listing has succeeded, since an exhausted listing
					// returned above.
					if (isFinestLoggable)
						log.logFinest(CLASSNAME, "run", listDir.toString());
					
					// Copy into the container: the listing is used to check whether the target
					// file already exists.
					if (entity.action==ACTION_COPYTO_COPYFROM.TOCONTAINER) {
						// Without a remote name the local name is reused, e.g. remotePath
						// "/config" and localFileName "x.jar" give "/config/x.jar".
						String remoteFileName = entity.remoteFileName!=null?entity.remoteFileName:entity.localFileName; 
						String remotePath = entity.remotePath+"/"+remoteFileName;
						// An existing file is left alone unless overExistingFile is set; isFailure
						// false ends the retry loop and the entry counts as skipped.
						if (listDir.fileExists(remoteFileName) && !entity.overExistingFile) {
							isFailure=false; //indicate no failure since loop is left
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping copying local file '"+entity.localFileName+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"' - File already exists and should not be replaced");
						} else {
							// Source is built from the resources base path, the parent's relative
							// base path, the optional local folder and the local file name.
							String srcPath = basePath+parent.getRelativeBasePath()+"/"+(entity.localPath!=null?("/"+entity.localPath):"")+entity.localFileName;
							CopyResult copyResult = envInfo.copyFileToContainer(Duration.ofMinutes(1), Duration.ofMinutes(1), namespace, podName, entity.containerName, entity.overExistingFile, srcPath, remotePath);
							isFailure=copyResult.isFailure();
							// On failure the outer loop repeats the listing and the copy; on
							// success remoteModified marks that a restart may be needed.
							if (isFailure) { 
								if (actionRepeatCounter==maxNumRetries) { //all retries excausted
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to copy local file '"+srcPath+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"'");
									return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
								} else {
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to copy local file '"+srcPath+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"'");
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Sleeping '"+this.sleepInSecBetweenRetries+"' seconds before retrying copy to container operation");
									++actionRepeatCounter;
									try {
										Thread.sleep(this.sleepInSecBetweenRetries*1000);
									} catch(Exception e) {
										
									}
								}
							} else {
								printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfuly copied local file '"+entity.localFileName+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"'");
								remoteModified=true;
								allSkipped=false;
							}
						}
					} else if (entity.action==ACTION_COPYTO_COPYFROM.FROMCONTAINER) {
						// Copy from the container: here the listing is only logged, and the remote
						// name is used as is while the local name falls back to it, e.g.
						// "/opt/cfg" plus "app.xml" with no local name saves as "app.xml".
						String remotePath = entity.remotePath+"/"+entity.remoteFileName; 
						String localFileName = entity.localFileName!=null?entity.localFileName:entity.remoteFileName;
						
						// The local folder is made absolute by FileUtil.ensureAbsolutePath, which
						// also gets the dev-environment flag; the file name is appended directly
						// to its result.
						String localPath = FileUtil.ensureAbsolutePath(entity.localPath, true, localConfig.isDevEnv());
 
						String destPath = localPath+(localFileName);
						CopyResult copyResult = envInfo.copyFileFromContainer(Duration.ofMinutes(1), Duration.ofMinutes(1), namespace, podName, entity.containerName, remotePath, destPath);
						
						// Retries follow the same rule as copying into the container; on success
						// the optional edit and restart steps run inside this branch only.
						isFailure=copyResult.isFailure();
						if (isFailure) {
							if (actionRepeatCounter==maxNumRetries) { //all retries excausted
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to copy remote file '"+remotePath+"' from container '"+entity.containerName+"' in pod '"+podName+"' to '"+localFileName+"'\n"+copyResult.getError());
								return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
							} else {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to copy remote file '"+remotePath+"' from container '"+entity.containerName+"' in pod '"+podName+"' to '"+localFileName+"'\n"+copyResult.getError());
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Sleeping '"+this.sleepInSecBetweenRetries+"' seconds before retrying copy from container operation");
								++actionRepeatCounter;
								try {
									Thread.sleep(this.sleepInSecBetweenRetries*1000);
								} catch(Exception e) {
									
								}
							}
						} else {
							printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfuly copied remote file '"+remotePath+"' from container '"+entity.containerName+"' in pod '"+podName+"' to '"+localFileName+"'");
							
							//edit txt file if requested
							if (entity.edit!=null) {
								// The edit runs after each successful copy from the container,
								// reading the file just saved at destPath.
								TxtFileEditEntity edit = entity.edit;
								// The two LASTEMPTYLINE modes set afterLastNonEmptyLine, and the
								// two CHECKEXISTS modes also ask addLineAfterLast to skip a line
								// that is already present.
								boolean afterLastNonEmptyLine=edit.action==ACTION_EDITTXTFILE.ADDLINEAFTERLASTEMPTYLINE || edit.action==ACTION_EDITTXTFILE.ADDLINEAFTERLASTEMPTYLINECHECKEXISTS;
								boolean checkForDuplicate=edit.action==ACTION_EDITTXTFILE.ADDLINEAFTERLASTEMPTYLINECHECKEXISTS || edit.action==ACTION_EDITTXTFILE.ADDLINEAFTERLASTLINECHECKEXISTS;
								
								try {
									// The edited file is saved under tmpFileName when given,
									// otherwise under the name the file was copied to.
									String targetFile = edit.tmpFileName!=null?edit.tmpFileName:localFileName;
									
									List<String> lines = FileUtil.readTextFileAsLines(destPath);									
									
									// addLineAfterLast changes the list in place and returns false
									// when nothing was added, in which case no file is written and
									// nothing is copied back.
									if (FileUtil.addLineAfterLast(lines, edit.content, afterLastNonEmptyLine, checkForDuplicate)) {
										// The edited file goes below the resources base path and
										// optional local folder, not to destPath, so the
										// downloaded file itself is not changed.
										String tmpPath = basePath+parent.getRelativeBasePath()+"/"+(entity.localPath!=null?("/"+entity.localPath):"")+targetFile;
										FileUtil.writeToFile(tmpPath, true, lines);										
										printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfuly modified local file '"+localFileName+"' and saved as '"+targetFile+"'");
										// Copy-back targets the same remote path the file came
										// from and uses its own retry counter, separate from the
										// copy counter.
										if (edit.copyBackWithOriginalName) {
											int copyBackRepeatCounter=0;
											do {
												// overExistingFile is passed through from the entry,
												// so copying back relies on that flag to replace the
												// remote file.
												copyResult = envInfo.copyFileToContainer(Duration.ofMinutes(1), Duration.ofMinutes(1), namespace, podName, entity.containerName, entity.overExistingFile, tmpPath, remotePath);
												if (copyResult.isFailure()) {
													// As with the other retries, the attempt with
													// counter equal to maxNumRetries is the last allowed
													// one.
													if (copyBackRepeatCounter==maxNumRetries) {
														printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to back copy local file '"+tmpPath+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"' overwriting existing file");
														return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
													} else {
														printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to back copy local file '"+tmpPath+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"' overwriting existing file");
														printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Sleeping '"+this.sleepInSecBetweenRetries+"' seconds before retrying copying back to container operation");
														++copyBackRepeatCounter;
														try {
															Thread.sleep(this.sleepInSecBetweenRetries*1000);
														} catch(Exception e) {
															
														}
													}
												} else {
													printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfuly copied back local file '"+entity.localFileName+"' to container '"+entity.containerName+"' on pod '"+podName+"' as '"+remotePath+"' overwriting existing file");
													remoteModified=true;
													allSkipped=false;
												}
											} while(copyResult.isFailure() && copyBackRepeatCounter<=maxNumRetries);
										} else {
											// A local edit with no copy-back still counts as work,
											// but does not set remoteModified.
											allSkipped=false; 
										}
									} else {
										// Reached when addLineAfterLast reported no change, e.g.
										// the line already exists in a CHECKEXISTS mode; the entry
										// keeps its skipped state.
										if (edit.copyBackWithOriginalName)
											printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping modification of local file '"+localFileName+"' and copying it back to container - File retrieved from container already contains line to be added");
										else
											printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping modification of local file '"+localFileName+"' - File retrieved from container already contains line to be added");
									}
								} catch (Exception e) {
									// Any exception while reading, editing, writing or copying
									// back ends the run with a failure.
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to edit local file '"+destPath+"' - Error: "+e+"\n"+Util.getStacktrace(e));
									return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
								}
							}
							
							//delete pods of resource modified
							if (entity.restartPods) {
								// Pods are deleted only when some remote file was changed since
								// the last restart, by this entry or an earlier one.
								if (remoteModified) {
									try {
									// Entry value first, then the action value, then 10; the same
									// order applies to the sleep between polls.
									Integer finalMaxNumPollForCompletion = entity.maxNumPollsForCompletion!=null?entity.maxNumPollsForCompletion:(maxNumPollsForCompletion!=null?maxNumPollsForCompletion:Integer.valueOf(10));
									Integer finalSleepInSecBetweenPools = entity.sleepInSecBetweenPools!=null?entity.sleepInSecBetweenPools:(sleepInSecBetweenPools!=null?sleepInSecBetweenPools:Integer.valueOf(10));
									
									// The logged maximum is polls times sleep seconds, e.g. 10
									// polls of 10 seconds give 100000 ms.
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Restarting pods with label '"+entity.podLabelName+"' and selector '"+entity.podLabelSelector+"' - (Maximum polling time "
											+DateUtil.convertMillisToString(finalMaxNumPollForCompletion*finalSleepInSecBetweenPools*1000, true)+")");
									
									// Deletes every pod with the label and waits for the restart,
									// polling up to the resolved count; an exception here fails
									// the run.
									envInfo.deletePodsAndWaitForRestart(namespace, entity.podLabelName, entity.podLabelSelector, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfuly restarted pods with label '"+entity.podLabelName+"' and selector '"+entity.podLabelSelector+"'");
									// Clearing the flag stops a later entry from restarting pods
									// again unless it changes a remote file itself.
									remoteModified=false;
									allSkipped=false;
									} catch (Exception e) {
										printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to restart pods with label '"+entity.podLabelName+"' and selector '"+entity.podLabelSelector+"' - Error: "+e+"\n"+Util.getStacktrace(e));
										return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
									}
								} else {
									printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping to restart pods with label '"+entity.podLabelName+"' and selector '"+entity.podLabelSelector+"' - Files have not changed");
								}
							}
						}
					}
				}
				while(isFailure && actionRepeatCounter<=maxNumRetries); 
			}
			// Reached only when every entry finished without a failure return; with no entries the
			// result is SKIP.
			if (allSkipped)
				return AutomationActionStatus.SKIP;
			else
				return AutomationActionStatus.SUCCESS;
		} finally {
			// Runs on every return path, including early failures, so the completion message and
			// elapsed time are always logged.
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);	
		}
	}

}
