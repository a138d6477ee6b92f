/*
 * Defines a sub-action that tests whether an object store exists and records the answer as a
 * global variable. createFromJSON needs osSymbolicName and variableName in the config itself, with
 * no fallback to the parent action; toJSON writes both keys back. run connects through
 * CEManagerUtil and stores the string "true" or "false" under the variable name in the map passed
 * as globalContext, so the answer outlives the call in the caller's map. A missing store is not a
 * failure; only an error while connecting is.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks if an object store exists.
 * 
 */
public class CheckObjectStoreExistsAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = CheckObjectStoreExistsAction.class.getName();
	public static final String IDENTIFIER = "CHECKOBJECTSTOREEXISTS";
	private static final String OBJECTSTORE_SYMBOLICNAME = "osSymbolicName";
	private static final String GLOBALVARIABLENAME = "variableName";
	/**
	 * Both keys must be in this action's own config, and this list goes to validateConfig in the
	 * slot where the other actions pass their own-config list.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			OBJECTSTORE_SYMBOLICNAME, GLOBALVARIABLENAME);
	
	// attrs
	private String osSymbolicName;
	private String globalVariableName;
	
	public static CheckObjectStoreExistsAction createFromJSON(ILog aLog, int callDepth, ILocalConfig aLocalConfig, IAction parentAction,
			AutomationScriptValidationStats validationStats, JSONObject aConfigObj) {

		CommonData commonData = getCommonData(aLog, parentAction, aLocalConfig, aConfigObj);
		
		if (aLocalConfig.isOnlyValidation()) {
			// Unlike the other content actions, null is passed for the parent-inherited list, so
			// no key is taken from the parent.
			validateConfig(aLog.isInfoLoggable(CLASSNAME)?aLog:null, callDepth, false, CheckObjectStoreExistsAction.class.getSimpleName(), aLocalConfig.isOnlyValidationWithInfo(), validationStats, parentAction, aLocalConfig, aConfigObj, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			Boolean isEnabled = isEnabled(aLog, parentAction, aLocalConfig, aConfigObj);
			// Missing keys are rejected only when isEnabled returns true; a null or false result
			// skips these checks.
			if (isEnabled!=null && isEnabled) {
				if (!aConfigObj.has(OBJECTSTORE_SYMBOLICNAME)) {
					throw new IllegalArgumentException("Parameter '"+OBJECTSTORE_SYMBOLICNAME+"' is missing");	
				}
				if (!aConfigObj.has(GLOBALVARIABLENAME)) {
					throw new IllegalArgumentException("Parameter '"+GLOBALVARIABLENAME+"' is missing");	
				}
			}
		}
		
		// Both values are taken literally from the JSON, with no resolve call applied to either.
		String tmpOSSymbolicName = aConfigObj.getString(OBJECTSTORE_SYMBOLICNAME);
		String resolvedOSSymbolicName = tmpOSSymbolicName;
		
		String tmpVariableName = aConfigObj.getString(GLOBALVARIABLENAME);
		String resolvedVariableName = tmpVariableName;
		
		CheckObjectStoreExistsAction ret = new CheckObjectStoreExistsAction(commonData, resolvedOSSymbolicName, resolvedVariableName);
		return ret;
	}

	public CheckObjectStoreExistsAction(CommonData commonData, String resolvedOSSymbolicName, String variableName) {
		super(commonData, false);
		osSymbolicName = resolvedOSSymbolicName;
		globalVariableName = variableName;
	}
	
	public String getIdentifier() {
		return IDENTIFIER;
	}
	
	public boolean isDownloadResourceSubAction() {
		return false;
	}
	
	public boolean isTestConnectionSubAction() {
		return false;
	}
	
	public JSONObject toJSON() {
		JSONObject ret = toJSONCommon();
		ret.put(OBJECTSTORE_SYMBOLICNAME, osSymbolicName);
		ret.put(GLOBALVARIABLENAME, globalVariableName);
		return ret;
	}

	public AutomationActionStatus run(ILog aLog, int callDepth, RetrievalConfig aRetrievalConfig, ILocalConfig aLocalConfig, Map<String, String> globalContext,
			Map<String, Object> aInternalInfo) {
		final boolean isFineLoggable = aLog.isFineLoggable(CLASSNAME); 

		final String curDepthPrefix = getIndent(callDepth); 
		long startTS = System.currentTimeMillis();
		// A non-null status means the sub-action is disabled. It is returned before connecting,
		// and the variable is left untouched.
		AutomationActionStatus disabledStatus = handleTestForDisabledSubAction(aLog, isFineLoggable, getClass(), curDepthPrefix, aLocalConfig, globalContext, aInternalInfo);
		if (disabledStatus!=null) {
			return disabledStatus;
		}
		
		printStartSubAction(aLog, isFineLoggable, this.getClass(), curDepthPrefix);

		String cpeUrlPrefix = aLocalConfig.getCPEUrlPrefix();
		
		CPEConnection cpeConnection = null;
		try {
			// verify connection to object store - CPE API based
			try {
				// osSymbolicName is used as the object store name when connecting.
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(aLog, aRetrievalConfig, cpeUrlPrefix, osSymbolicName);
			} catch (RuntimeException e) {
				// An exception while connecting leaves the variable unset and returns a failure
				// status.
				printFineFailureMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Failure - Logging into object store '"+osSymbolicName+"' failed - "+e+"");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// Both outcomes write the variable and replace any earlier value under the same name;
			// for example, a missing store sets it to "false".
			if (!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Object store '"+osSymbolicName+"' does not exist - Setting variable '"+globalVariableName+"' to 'false'");
				globalContext.put(globalVariableName, "false");
			} else {
				printFineMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Object store '"+osSymbolicName+"' found - Setting variable '"+globalVariableName+"' to 'true'");
				globalContext.put(globalVariableName, "true");
			}

			// SUCCESSCONSIDERSKIPPED is returned whether or not the store exists, so the answer is
			// carried only by the variable.
			return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
		} finally {
			// Closing happens on every exit once connected, before the completion banner with its
			// elapsed time.
			if (cpeConnection!=null) {
				CEManagerUtil.closeCPEConnection(aLog, cpeConnection);
			}
			printCompleteSubAction(aLog, isFineLoggable, this.getClass(), curDepthPrefix, startTS);	
		}
	}
	
}
