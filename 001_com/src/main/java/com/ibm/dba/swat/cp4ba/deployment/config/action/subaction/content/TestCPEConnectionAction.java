/*
 * Defines a sub-action that checks whether an object store can be reached, first through the CPE
 * Java API and then through GraphQL. createFromJSON builds it from a JSON config. It takes
 * objectStoreName from the config when present and resolves it, or else takes the parent action's
 * value; toJSON writes the same key back. run opens a CPEConnection, checks that it reached the
 * object store, then runs the GraphQL test, and returns SUCCESS only when both pass. Once a
 * connection has been opened, the finally block closes it on every exit path.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.graphql.ECMGraphQLHelper;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TestCPEConnectionAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = TestCPEConnectionAction.class.getName();
	
	public static final String IDENTIFIER = "TESTCONNECTION";
	/**
	 * objectStoreName is the one key here that createFromJSON also reads from the parent action
	 * when the config lacks it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
			"objectStoreName");

	// attrs
	private String objectStoreName;

	public static TestCPEConnectionAction createFromJSON(ILog aLog, int callDepth, ILocalConfig aLocalConfig, IAction parentAction, AutomationScriptValidationStats validationStats, JSONObject aConfigObj) {
		CommonData commonData = getCommonData(aLog, parentAction, aLocalConfig, aConfigObj);
		
		// A key present in this config wins and goes through resolve; otherwise the parent's value
		// is used, which can be null and is rejected below only for an enabled sub-action.
		String resolvedObjectStoreName = aConfigObj.has("objectStoreName") ? resolve(aLog, aLocalConfig, aConfigObj.getString("objectStoreName")) : parentAction.getValue("objectStoreName"); 

		// In validation-only mode, problems are reported through validateConfig rather than
		// thrown, and a log is handed to it only when INFO is loggable.
		if (aLocalConfig.isOnlyValidation()) {
	    	validateConfig(aLog.isInfoLoggable(CLASSNAME)?aLog:null, callDepth, false, "TestConnectionAction", aLocalConfig.isOnlyValidationWithInfo(), validationStats, parentAction, aLocalConfig, aConfigObj, EXPECTEDCONFIGPARAMSWITHPARENT, null, null, null);
		} else {
			Boolean isEnabled = isEnabled(aLog, parentAction, aLocalConfig, aConfigObj);
			// isEnabled may return null, which is treated like false, so a sub-action that is not
			// enabled can still be built with a null object store name.
			if (isEnabled!=null && isEnabled) {
				if (resolvedObjectStoreName==null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");	
				}
			}
		}

		return new TestCPEConnectionAction(commonData, resolvedObjectStoreName);
	}

	public TestCPEConnectionAction(CommonData commonData, String aOSSymbolicName) {
		super(commonData, false);
		objectStoreName = aOSSymbolicName;
	}

	public String getIdentifier() {
		return IDENTIFIER;
	}
	
	public boolean isDownloadResourceSubAction() {
		return false;
	}
	
	/**
	 * Of the sub-actions in these files, only this one answers true here.
	 */
	public boolean isTestConnectionSubAction() {
		return true;
	}

	public JSONObject toJSON() {
		JSONObject ret = toJSONCommon();
		ret.put("objectStoreName", objectStoreName);
		return ret;
	}

	public AutomationActionStatus run(ILog aLog, int callDepth, RetrievalConfig aRetrievalConfig, ILocalConfig aLocalConfig, Map<String, String> aGlobalVariables, Map<String, Object> aInternalInfo) {
		final boolean isFineLoggable = aLog.isFineLoggable(CLASSNAME); 

		final String curDepthPrefix = getIndent(callDepth); 
		long startTS = System.currentTimeMillis();
		String cpeUrlPrefix = aLocalConfig.getCPEUrlPrefix();
		// A non-null status means the sub-action is disabled. It is returned before the try block,
		// so neither the start banner nor the completion banner is printed.
		AutomationActionStatus disabledStatus = handleTestForDisabledSubAction(aLog, isFineLoggable, getClass(), curDepthPrefix, aLocalConfig, aGlobalVariables, aInternalInfo);
		if (disabledStatus!=null) {
			return disabledStatus;
		}
		
		printStartSubAction(aLog, isFineLoggable, this.getClass(), curDepthPrefix);

		boolean success = false;

		// Declared outside the try so the finally block can close it; it stays null if connecting
		// throws.
		CPEConnection cpeConnection = null;
		try {
			// verify connection to object store - CPE API based
			try {
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(aLog, aRetrievalConfig, cpeUrlPrefix, objectStoreName);

				// A connection can be made without reaching the store, and that counts as failure.
				// FAILUREANDSKIPREMAINING is chosen when isSkipSubactionsOnFailure is set.
				if (!cpeConnection.isConnectedToObjectStore()) {
					printFineMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Failure connecting to object store - Object store '"+objectStoreName+"' does not exist");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				if (isFineLoggable) {
					aLog.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to object store '"+objectStoreName+"' via CPE Java API");
				}
				SysOut.println(curDepthPrefix+"Successfuly performed connection test to object store '"+objectStoreName+"' via CPE Java API");
			} catch (RuntimeException e) {
				if (isFineLoggable) {
					aLog.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to object store '"+objectStoreName+"' via CPE Java API - Error " + e +"\n" + Util.getStacktrace(e));
				}
				SysOut.println(curDepthPrefix+"Failed to succesfully perform connection test to object store '"+objectStoreName+"' via CPE Java API - Error " + e +"\n" + Util.getStacktrace(e));
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// verify connection to object store - GraphQL based
			success = ECMGraphQLHelper.testConnection(aLog, aRetrievalConfig, ECMGraphQLHelper.BAWDOCS_REPOID, false);
			// The GraphQL test targets the repository given by ECMGraphQLHelper.BAWDOCS_REPOID,
			// and its boolean result alone decides the outcome from here.
			if (success) {
				if (isFineLoggable) {
					aLog.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to object store '"+objectStoreName+"' via CPE GraphQL");
				}
				SysOut.println(curDepthPrefix+"Successfuly performed connection test to object store '"+objectStoreName+"' via CPE GraphQL");
			} else {
				if (isFineLoggable) {
					aLog.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to object store '"+objectStoreName+"' via GraphQL");
				}
				SysOut.println(curDepthPrefix+"Failed to succesfully perform connection test to object store '"+objectStoreName+"' via CPE GraphQL");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Reached only when both the Java API check and the GraphQL check have passed.
			return AutomationActionStatus.SUCCESS;
		} finally {
			// The connection is closed before printCompleteSubAction runs, so the elapsed time
			// measured from startTS includes the close.
			if (cpeConnection!=null) {
				CEManagerUtil.closeCPEConnection(aLog, cpeConnection);
			}
			printCompleteSubAction(aLog, isFineLoggable, this.getClass(), curDepthPrefix, startTS);	
		}
	}

}
