/*
 * Checks that the configured BAI endpoints answer, as a sub-action with no parameters of its own.
 * createFromJSON builds the shared CommonData and, in validation-only mode, validates the config
 * with no expected or optional parameter lists. run first queries the ElasticSearch endpoint for
 * indices and, only if that returns something, queries the BAI/BPC endpoint for goals. The first
 * null result ends the run with a failure status. Once the disabled check passes, the finally
 * block prints the completion message on every path.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goals;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Indices;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

import org.json.JSONObject;

public class TestBAIConnectionAction extends AbstractActionSubActionBase implements ISubAction{
	public static final String CLASSNAME = TestBAIConnectionAction.class.getName();
	public static final String IDENTIFIER = "TESTCONNECTION";

	public static TestBAIConnectionAction createFromJSON(ILog debug, int indent, final ILocalConfig localConfig,
			final IAction parent, final AutomationScriptValidationStats stats, final JSONObject config) {
		final CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);
		// Validation only reports into stats; the instance is still built and returned below in
		// either mode. Info-level logging decides whether the log or null is handed to the
		// validator.
		if (localConfig.isOnlyValidation()) {
			validateConfig(
					(debug.isInfoLoggable(CLASSNAME)?debug:null),
					indent, false, "TestBAIConnectionAction", localConfig.isOnlyValidationWithInfo(), stats, parent,
					localConfig, config,
					null, 
					null,
					null, 
					null);
		}
		return new TestBAIConnectionAction(commonData);
	}

	public TestBAIConnectionAction(final CommonData commonData) {
		super(commonData, false);
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;	}

	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	@Override
	public boolean isTestConnectionSubAction() {
		// Reports this sub-action as a connection test rather than a resource download.
		return true;
	}

	@Override
	public JSONObject toJSON() {
		// Nothing beyond the common fields is written, since validation gives this action no
		// parameters of its own.
		final JSONObject result = toJSONCommon();
		return result;
	}

	@Override
	public AutomationActionStatus run(final ILog debug, final int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig,
			final Map<String, String> globalContext, final Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();

		// A non-null status from the disabled check is returned at once, before the start message
		// and outside the try block, so printCompleteSubAction does not run for it.
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable,
				getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult!=null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		final String baiBPCRESTEndpointUrl = localConfig.getBAIBPCRESTEndpointUrl();
		final String baiESRESTEndpointUrl = localConfig.getESRESTEndpointUrl();
		
		try {
			// ElasticSearch is tested first; a null Indices is the only failure signal checked,
			// and when it occurs the goals are never requested.
			final Indices indices = BAIManagerUtil.getIndices(debug, rConfig, baiESRESTEndpointUrl);
			if (indices==null) {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to ElasticSearch");
				}
				SysOut.println(indentStr+"Failed to succesfully perform connection test to ElasticSearch");
				// isSkipSubactionsOnFailure chooses FAILUREANDSKIPREMAINING over plain FAILURE;
				// the same choice is made for the BAI/BPC failure below.
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to ElasticSearch");
			}
			SysOut.println(indentStr+"Successfuly performed connection test to ElasticSearch");
			final Goals goals = BAIManagerUtil.getGoals(debug, rConfig, baiBPCRESTEndpointUrl);
			if (goals==null) {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Failed to succesfully perform connection test to BAI/BPC");
				}
				SysOut.println(indentStr+"Failed to succesfully perform connection test to BAI/BPC");

				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Successfuly performed connection test to BAI/BPC");
			}
			SysOut.println(indentStr+"Successfuly performed connection test to BAI/BPC");
			// Success needs only that both lookups return non-null objects; their contents are not
			// inspected.
			return AutomationActionStatus.SUCCESS;
		} finally {
			// Runs on each return inside the try, including both failure returns, and is given the
			// start time taken before the disabled check.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
