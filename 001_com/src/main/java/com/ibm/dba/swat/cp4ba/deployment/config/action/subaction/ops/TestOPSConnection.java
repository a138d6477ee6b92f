/*
 * A sub-action that checks whether the OPS REST endpoint taken from the local config answers a
 * connection test, and turns the answer into an action status. createFromJSON builds it from a
 * sub-action JSON object and runs validateConfig only in validation mode. run then calls
 * OPSManagerUtil.testConnection once and logs and prints the outcome.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

import org.json.JSONObject;

public class TestOPSConnection extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = TestOPSConnection.class.getName();

	public static final String IDENTIFIER = "TESTCONNECTION";
	
	/**
	 * The instance is built in every mode. The logger goes to validateConfig only when INFO
	 * logging is enabled for this class, otherwise null. Every parameter list is null because this
	 * sub-action reads no keys of its own.
	 */
	public static TestOPSConnection createFromJSON(ILog log, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject subActionObject) {
		AbstractActionSubActionBase.CommonData commonData = getCommonData(log, parent, localConfig, subActionObject);

		if (localConfig.isOnlyValidation()) {
			validateConfig(log.isInfoLoggable(CLASSNAME) ? log : null, indent, false, "TestOPSConnection",
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, subActionObject, null, null,
					null, null);
		}
		return new TestOPSConnection(commonData);
	}

	public TestOPSConnection(AbstractActionSubActionBase.CommonData commonData) {
		super(commonData, false);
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
		// true marks this sub-action as a connection test for any caller that queries the flag.
		return true;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = toJSONCommon();
		return json;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);

		long startMillis = System.currentTimeMillis();
		
		// A non-null status returns here, before the try, so neither the start banner nor the
		// completion line is printed.
		AutomationActionStatus result = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if(result!=null) return result;

		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);
		try {
			String opsBaseURL = localConfig.getOPSRESTEndpointUrl();

			String connectionTestResult = OPSManagerUtil.testConnection(log, rConfig, opsBaseURL);
			
			// Only the exact string "OK" counts as success. Any other value, including null, takes
			// the failure branch.
			if("OK".equals(connectionTestResult)) {
				if(isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to OPS service '"+opsBaseURL+ "'");
				SysOut.println(indentStr+"Successfuly performed connection test to OPS service '"+opsBaseURL+ "'");
				return AutomationActionStatus.SUCCESS;
			}
			else {
				if(isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to OPS service '"+opsBaseURL+ "'");
				SysOut.println(indentStr+"Failed to succesfully perform connection test to OPS service '"+opsBaseURL+ "'");
				// isSkipSubactionsOnFailure chooses between failing just this sub-action and also
				// skipping the sub-actions after it.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} finally {
			// This runs on every exit from the try, including an exception thrown by
			// testConnection, so the completion line with the time elapsed since startMillis is
			// always printed.
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, startMillis);
		}
	}
}
