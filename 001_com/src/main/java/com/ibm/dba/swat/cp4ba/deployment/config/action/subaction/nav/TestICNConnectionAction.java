/*
 * Checks that the CP4BA admin can log in to ICN at the configured REST endpoint, as a sub-action
 * marked as a connection test. createFromJSON checks no action-specific keys; in validation mode
 * it hands the config to validateConfig, and in all modes it builds the instance from the common
 * data alone. toJSON writes only the common fields. run returns SUCCESS after a successful login
 * and FAILURE, or FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set, when the login
 * fails.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

import org.json.JSONObject;

public class TestICNConnectionAction extends AbstractActionSubActionBase implements ISubAction {
	
	public static final String CLASSNAME = TestICNConnectionAction.class.getName();
	
	public static final String IDENTIFIER = "TESTCONNECTION";	
	
	@SuppressWarnings("rawtypes")
	public static TestICNConnectionAction createFromJSON(final ILog debug, final int indent, final ILocalConfig localConfig, final IAction parent, AutomationScriptValidationStats stats, final JSONObject config) {
		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		if(localConfig.isOnlyValidation()) {		
			// All key lists are null, so validation covers only what validateConfig checks for
			// every sub-action.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "TestICNConnectionAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, null, null, null);
		}

		// No enabled check or required keys here, since the action takes no parameters of its own.
		return new TestICNConnectionAction(commonData);
	}	

	public TestICNConnectionAction(final CommonData commonData) {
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
		// Marks this as the connection-test sub-action, unlike the other sub-actions that return
		// false here.
		return true;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();

		return result;
	}
		
	@SuppressWarnings("resource")
	@Override
	public AutomationActionStatus run(final ILog debug, final int indent, RetrievalConfig rConfig, final ILocalConfig localConfig, final Map<String, String> globalContext, final Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		
		long start = System.currentTimeMillis();
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		// A disabled action returns before the try, so neither the start nor the completion
		// message is printed.
		if(disabledCheckResult != null) return disabledCheckResult;
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		try {
			// The login object is only checked for failure and not used further; a successful
			// login is the whole test.
			ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);		
			if(icnLogin.isFailure()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			if(isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to ICN admin desktop");
			// The success message always goes to the console through SysOut, and to the log only
			// when fine logging is on.
			SysOut.println(indentStr + "Successfuly performed connection test to ICN admin desktop");
			
		} finally {
			// Printed after both the success and the failure path, with the time elapsed since
			// start.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
		
		return AutomationActionStatus.SUCCESS;
	}
}
