/*
 * Builds a sub-action from one JSON config entry that, when run, creates one folder under a parent
 * folder path in a named object store, using a given folder class and optional property values.
 * createFromJSON validates the entry or checks its required parameters, flattens the
 * folderProperties array of single-key objects into a map, and calls the constructor. run connects
 * to the object store and requires the folder class to exist, then hands creation to
 * CEManagerUtil.createFolder. That call also reports whether the folder already existed, and an
 * existing folder yields SKIP rather than a failure. The connection is closed in a finally block
 * once opened.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.FolderCreationResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.IClassDefinitionResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateFolderAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = CreateFolderAction.class.getName();
	public static final String IDENTIFIER = "CREATEFOLDER";

	/**
	 * Parameters that may come from the parent action; objectStoreName falls back to the parent's
	 * value when this entry does not set it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
			"objectStoreName" // Parameter name of the object Store
			);	

	/**
	 * Parameters this entry must supply itself; their presence is enforced only for an enabled
	 * entry outside validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			"parentFolderPath", // Parameter name of the parent folder path
			"folderName", // Parameter name of the folder name
			"folderClassSymbolicName" // Parameter name of the folder class symbolic name
			);

	/**
	 * Only validation sees this default; createFromJSON produces an empty map when
	 * folderProperties is absent.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional> ();
	static {
		OPTIONALCONFIGPARAMS.put("folderProperties", new Optional(
				true,
				"-none-" // default value
				)); // Parameter name of the folder properties
	}

	/**
	 * Throws IllegalArgumentException on the first missing required parameter, checked in the
	 * order objectStoreName, parentFolderPath, folderName, folderClassSymbolicName.
	 */
	public static CreateFolderAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		String objectStoreName = config.has("objectStoreName") ?
				resolve(debug, localConfig, config.getString("objectStoreName")) :
				parent.getValue("objectStoreName");
			
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "CreateFolderAction", 
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, 
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {		
				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");					
				}
				
				if (!config.has("parentFolderPath")) {
					throw new IllegalArgumentException("Parameter 'parentFolderPath' is missing");					
				}
				if (!config.has("folderName")) {
					throw new IllegalArgumentException("Parameter 'folderName' is missing");									
				}
				if (!config.has("folderClassSymbolicName")) {
					throw new IllegalArgumentException("Parameter 'folderClassSymbolicName' is missing");									
				}
			}
		}

		// These three values are used as read, without resolve, and are null when absent, which
		// the checks above allow only for a disabled entry or in validation-only mode.
		String parentFolderPath = config.has("parentFolderPath") ? config.getString("parentFolderPath") : null;
		String folderName = config.has("folderName") ? config.getString("folderName") : null;
		String folderClassSymbolicName = config.has("folderClassSymbolicName") ? config.getString("folderClassSymbolicName") : null;

		Map<String, Object> folderProperties = new HashMap<String, Object>();
		// Example: [{"a":1},{"b":"x"}] becomes the map {a=1, b=x}; a missing array gives size 0
		// and an empty map.
		JSONArray propsArr = config.has("folderProperties") ? config.getJSONArray("folderProperties") : null;
		int size = (propsArr != null ? propsArr.length() : 0);
		for (int i = 0; i < size; i++) {
			JSONObject folderProps = propsArr.getJSONObject(i);
			// Each entry holds a single property name/value pair
			Iterator<String> keysIter = folderProps.keySet().iterator(); 
			// Only the first key returned by the iterator is taken, and any other keys in the same
			// object are ignored. An object with no keys adds nothing, and a later entry with the
			// same key overwrites an earlier one.
			if (keysIter.hasNext()) {
				String key = keysIter.next();
				folderProperties.put(key, folderProps.get(key));
			}
		}
		
		CreateFolderAction result = new CreateFolderAction(commonData, objectStoreName, parentFolderPath, folderName, folderClassSymbolicName, folderProperties); 
		return result;
	}

	private String objectStoreName;
	private String parentFolderPath;
	private String folderName;
	private String folderClassSymbolicName;
	private Map<String, Object> folderProperties = new HashMap<String, Object>();

	
	public CreateFolderAction(CommonData commonData, String objectStoreName, String parentFolderPath, String folderName, String folderClassSymbolicName, Map<String, Object> folderProperties) {
		super(commonData, false);

		this.objectStoreName = objectStoreName;
		this.parentFolderPath = parentFolderPath;
		this.folderName = folderName;
		this.folderClassSymbolicName = folderClassSymbolicName;
		this.folderProperties = folderProperties;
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
	 * Writes back the same keys createFromJSON reads, turning each property back into its own
	 * one-key object.
	 */
	@Override
	public JSONObject toJSON() {
		
		JSONObject result = toJSONCommon();
	
		result.put("objectStoreName", objectStoreName);
		result.put("parentFolderPath", parentFolderPath);
		result.put("folderName", folderName);
		result.put("folderClassSymbolicName", folderClassSymbolicName);
		// createFromJSON always passes a non-null map, so for configs built there the array is
		// written even when it is empty; entries follow HashMap iteration order, not the original
		// config order.
		if (this.folderProperties != null) {
			JSONArray folderProps = new JSONArray();
			Iterator<Map.Entry<String, Object>> entryIter = folderProperties.entrySet().iterator();
			while (entryIter.hasNext()) {
				Map.Entry<String, Object> entry = entryIter.next();
				folderProps.put(new JSONObject().put(entry.getKey(), entry.getValue()));
			}
			result.put("folderProperties", folderProps);
		}
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// Appends the folder name to the base label; for example, a folderName of Inbox gives the
		// parent label followed by " - Folder=Inbox".
		return superLabel + " - Folder=" + this.folderName;
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();

		// A non-null status means the disabled check has already decided the outcome, so no start
		// message is logged and no connection is opened.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		// Print Start Message
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		CPEConnection cpeConnection = null;
		// The outer try ensures that the finally block closes the connection and logs completion
		// for every return below.
		try {			
			// Connect to Content Platform Engine
			try {
				// Only RuntimeException is caught here; in that case cpeConnection stays null, so
				// the finally block does not try to close it.
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '" + objectStoreName + "' failed - " + e);
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

			// Connecting can succeed without reaching the store, and that case is reported as a
			// missing object store.
			if (!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating folder - Object store '" + objectStoreName + "' does not exist");				
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);				
			}
						
			// Both a failed search and a class that does not exist end the run as a failure before
			// any folder is created.
			IClassDefinitionResult folderBaseClass = CEManagerUtil.getClassDefinition(debug, cpeConnection, this.folderClassSymbolicName);
			if (!folderBaseClass.isSucess() || !folderBaseClass.doesExist()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find folder base class '" + this.folderClassSymbolicName + "' - Error: '" + folderBaseClass.getErrorMessage() + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);				
			}
			
			FolderCreationResult folderCreationResult = CEManagerUtil.createFolder(debug, cpeConnection, this.parentFolderPath, this.folderName, folderBaseClass, this.folderProperties);
			
			// This is checked before the failure test, so an existing folder reported with a
			// successful result ends as SKIP, not FAILURE.
			if (folderCreationResult.isSucess() && folderCreationResult.hasAlreadyExisted()) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of folder '" + this.folderName + "' - Folder already exists");		
				return AutomationActionStatus.SKIP;
			}
			
			if (!folderCreationResult.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating folder '" + this.folderName + "' - Error: '" + folderCreationResult.getErrorMessage() + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created folder '" + this.folderName + "' in path '" + this.parentFolderPath + "'");		

			return AutomationActionStatus.SUCCESS;
		} finally {			
			// The connection is null only when connecting threw.
			if (cpeConnection != null) {
				CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			}
			// Logs completion with the time elapsed since start on every exit after the start
			// message.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
