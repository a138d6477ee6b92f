/*
 * Creates one index area in a Content Platform Engine object store as a configurable sub-action.
 * createFromJSON reads the object store name (own config first, else the parent action), the index
 * area name and an optional root directory path into the instance fields. run() then opens a CPE
 * connection, lists the existing index areas, and returns SKIP when the name already exists.
 * Otherwise it borrows a root path from existing index areas when none was configured, creates the
 * area, and always closes the connection in the finally block.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.IndexAreaCreationResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.IndexAreas;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateIndexAreaAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = CreateIndexAreaAction.class.getName();
	public static final String IDENTIFIER = "CREATEINDEXAREA";
	private static final String OBJECTSTORENAME = "objectStoreName";
	private static final String INDEXAREANAME = "indexAreaName";
	private static final String ROOTDIRECTORYPATH = "rootDirectoryPath";
	/**
	 * Parameters that may be given either here or inherited from the parent action;
	 * objectStoreName falls back to parent.getValue when absent from this config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(OBJECTSTORENAME);
	/**
	 * Parameters this action's own config must carry; handed to validateConfig in validation mode
	 * and checked by hand otherwise.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(INDEXAREANAME);
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	
	static {
		// rootDirectoryPath may be omitted; run() then derives it from an existing index area, as
		// the attached text states.
		OPTIONALCONFIGPARAMS.put(ROOTDIRECTORYPATH, new Optional(true, "-derived from existing index area in any ObjectStore-"));
	}

	
	public static CreateIndexAreaAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {

		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// Only a locally given name is passed through resolve; the parent's value is cast and used
		// as returned, and may be null.
		String objectStoreName = (config.has(OBJECTSTORENAME) ? (resolve(debug, localConfig, config.getString(OBJECTSTORENAME))) : (String) parent.getValue(OBJECTSTORENAME));

		
		// parsing
		if (localConfig.isOnlyValidation()) {
			// Validation mode only records findings in stats and never throws, so construction
			// goes on with possibly null fields.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, CreateIndexAreaAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, 
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// A null result from isEnabled is treated like disabled, so neither required-parameter
			// check runs.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (objectStoreName==null) throw new IllegalArgumentException("Parameter '"+OBJECTSTORENAME+"' is missing");
				if (!config.has(INDEXAREANAME)) throw new IllegalArgumentException("Parameter '"+INDEXAREANAME+"' is missing");
			}
		}

		
		// indexAreaName stays null if absent, for disabled actions or in validation mode, because
		// the checks above do not cover those paths.
		String indexAreaName = config.has(INDEXAREANAME) ? resolve(debug, localConfig, config.getString(INDEXAREANAME)) : null;
		// A null path is kept as null and is what makes run() look up the root folder from
		// existing index areas.
		String rootDirectoryPath = (config.has(ROOTDIRECTORYPATH) ? (resolve(debug, localConfig, config.getString(ROOTDIRECTORYPATH))) : null);
		
		CreateIndexAreaAction result = new CreateIndexAreaAction(commonData, objectStoreName, indexAreaName, rootDirectoryPath); 
		return result;
	}

	/**
	 * Set once at construction, except rootDirectoryPath, which run() overwrites with the derived
	 * folder when it was null.
	 */
	private String objectStoreName;
	private String indexAreaName;
	private String rootDirectoryPath;
	
	public CreateIndexAreaAction(CommonData commonData, String objectStoreName, String indexAreaName, String rootDirectoryPath) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.indexAreaName = indexAreaName;
		this.rootDirectoryPath = rootDirectoryPath;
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
		result.put(OBJECTSTORENAME, objectStoreName);
		result.put(INDEXAREANAME, indexAreaName);
		// org.json drops a key whose value is null, so an unconfigured root path is simply absent
		// from the output.
		result.put(ROOTDIRECTORYPATH, rootDirectoryPath);
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The label names the index area, e.g. "<base label> - IndexArea=IA1" for indexAreaName
		// "IA1".
		return superLabel + " - IndexArea="+indexAreaName;
	}

	@Override
	public AutomationActionStatus run(
			ILog debug, 
			int indent, 
			RetrievalConfig rConfig, 
			ILocalConfig localConfig,
			Map<String,String> globalContext, 
			Map<String,Object> internalContext) {
		
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		final String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
		
		// check if disabled
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		// A non-null status means the sub-action is disabled; it is returned before the connection
		// is opened and before the start/complete messages.
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		CPEConnection cpeConnection = null;

		try {
			try {
				// A RuntimeException while logging in is turned into a failure status here;
				// cpeConnection stays null, so the finally block skips closing it.
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '"+objectStoreName+"' failed - "+e);
				// isSkipSubactionsOnFailure, inherited from the base class, chooses whether the
				// remaining sub-actions are skipped after this failure; every failure return below
				// uses the same rule.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			
			// sanity check that the object store really exists
			if (!cpeConnection.isConnectedToObjectStore()) {
				// A connection can be obtained while the named object store is missing, so this
				// check is needed before any index area work.
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating index area - Object store '"+objectStoreName+"' does not exist");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			IndexAreas indexAreas =  CEManagerUtil.getIndexAreas(debug, cpeConnection);
			if (!indexAreas.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to check existing index areas - Error: '"+indexAreas.getErrorMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			
			// Existence is checked by name only, so a rerun with the same indexAreaName yields
			// SKIP instead of a second creation.
			if (indexAreas.hasIndexArea(indexAreaName)) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of index area '"+indexAreaName+"' - Index area already exists");
				return AutomationActionStatus.SKIP;
			}
			
			// check if we need to get the root directory path from other existing index areas
			if (rootDirectoryPath==null) {
				// The derived path is stored in the field, so later runs and toJSON on this
				// instance see it as if it had been configured.
				rootDirectoryPath = CEManagerUtil.findIndexAreaRootFolderFromExistingIndexAreas(debug, cpeConnection);
				if (rootDirectoryPath==null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to determine root directory path for index areas");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				} else {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME, "run", "Determined rootDirectoryPath '"+rootDirectoryPath+"' from existing index areas in object stores in domain");
					}
				}
			}
			
			// now create the index area
			IndexAreaCreationResult result = CEManagerUtil.createIndexArea(debug, cpeConnection, indexAreaName, rootDirectoryPath);
			// Creation errors are reported through the result object rather than thrown, so they
			// are logged and mapped to a failure status here.
			if (!result.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create index area '"+indexAreaName+"' - Error: '"+result.getErrorMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created index area '"+indexAreaName+"'");
			return AutomationActionStatus.SUCCESS;

		}
		
		finally {
			// Runs on every return after the disabled check, including early failure returns, so
			// the connection is released and the completion time is logged.
			if (cpeConnection != null) CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
