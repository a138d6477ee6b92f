/*
 * Connects a predictive model inside a decision service of an ADS decision project to a
 * machine-learning provider deployment, as one sub-action of an automation script. createFromJSON
 * reads the script JSON, resolving string values through the local config and falling back to the
 * parent action for the project name and the retry count, then calls the constructor; toJSON
 * writes the same fields back out. run finds the project, reusing one cached in the internal
 * context under "project", then calls ADSManagerUtil in a fixed order: check the decision service,
 * find the predictive model and its decision model, skip if it is already connected, look up the
 * provider and its deployments, test a prediction, fetch the output schema, and build the
 * attachment. Each failing step returns FAILURE, or FAILUREANDSKIPREMAINING when
 * isSkipSubactionsOnFailure is set, and every return after the project is found passes through the
 * finally block that prints completion and elapsed time.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DecisionModel;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.HasDecisionServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.MLPredictionTestResult;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.MLProvider;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.MLProviderBuild;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.MLProviderDeployments;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.MLProviderSchemaOutput;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.Model;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.PredictiveModelInformation;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectDSModelToMLProviderAction extends AbstractActionSubActionBase implements ISubAction {
	/**
	 * Used as the logger key for isFineLoggable and isInfoLoggable checks and as the source name
	 * in every log line this class writes.
	 */
	public static final String CLASSNAME = ConnectDSModelToMLProviderAction.class.getName();

	/**
	 * IDENTIFIER of this sub action<br>
	 * IMPORTANT please use uppercase only in the identifier<br>
	 * No blanks are allowed.<br>
	 */
	public static final String IDENTIFIER = "CONNECTDSMODELTOMLPROVIDER";

	// @formatter:off
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	// Expected configuration parameters in automation script with parent name
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
			new String[] {"decisionsPrjDisplayName"} );

	// Expected configuration parameters in automation script
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			new String[] {"decisionServiceName", "modelName", "mlProviderName", "mlModelName", "mlDeploymentName", "testPredictionInput", "testPredictionExpectedOutput"} );

	// Optional configuration parameters with default values, in automation script (or parent action) with parent action names
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
	static {
		// Default of 5 BAS query retries, used when neither the script nor the parent action gives
		// a value; createFromJSON applies the number 5 directly as well, so both places must
		// change together.
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
	}
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	// @formatter:on

	// Automation script parameters
	private String decisionsPrjDisplayName;
	/**
	 * Resolved through resolve() at creation time, so this holds the final name used in ADS
	 * lookups, not the raw script text.
	 */
	private String decisionServiceName;
	private String modelName;
	private String mlProviderName;
	private String mlModelName;
	private String mlDeploymentName;
	private String testPredictionInput;
	/**
	 * Kept as a JSON object and not passed through resolve() like the string parameters; it goes
	 * unchanged to ADSManagerUtil.testPrediction for comparison with the real prediction.
	 */
	private JSONObject testPredictionExpectedOutput;
	/**
	 * Retry limit for the BAS project search in run; it is only used when no matching project is
	 * already cached in the internal context.
	 */
	private int maxBASQueryRetries;

	/**
	 * Creates an object instance from a JSON object.
	 * @param debug The logger
	 * @param indent Indentation level for nicer log output
	 * @param config The JSON object describing this object instance
	 * @return The instance of this class
	 */
	public static ConnectDSModelToMLProviderAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		// Get common data
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// Get class specific data
		String decisionsPrjDisplayName = config.has("decisionsPrjDisplayName") ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : parent.getValue("decisionsPrjDisplayName");

		// In validation-only mode the config is checked against the expected and optional lists
		// and findings go into stats instead of exceptions, so the instance is still built from
		// whatever keys are present.
		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is on for this class; otherwise null is
			// passed.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "ConnectDSModelToMLProviderAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, null);
		} else {
			// Validate if parameters are available
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// The missing-parameter checks run only when the sub-action is enabled, and a null
			// enabled state counts as disabled. The reads below give null for a required key that
			// is absent, so the instance is still built in that case.
			if (isEnabled != null && isEnabled) {
				// This value may already come from parent.getValue, so null here means neither the
				// script nor the parent action supplied it.
				if (decisionsPrjDisplayName == null)
					throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
				if (!config.has("decisionServiceName"))
					throw new IllegalArgumentException("Parameter 'decisionServiceName' is missing");
				if (!config.has("modelName"))
					throw new IllegalArgumentException("Parameter 'modelName' is missing");
				if (!config.has("mlProviderName"))
					throw new IllegalArgumentException("Parameter 'mlProviderName' is missing");
				if (!config.has("mlModelName"))
					throw new IllegalArgumentException("Parameter 'mlModelName' is missing");
				if (!config.has("mlDeploymentName"))
					throw new IllegalArgumentException("Parameter 'mlDeploymentName' is missing");
				if (!config.has("testPredictionInput"))
					throw new IllegalArgumentException("Parameter 'testPredictionInput' is missing");
				if (!config.has("testPredictionExpectedOutput"))
					throw new IllegalArgumentException("Parameter 'testPredictionExpectedOutput' is missing");
			}
		}

		// Get class specific parameters
		String decisionServiceName = config.has("decisionServiceName") ? resolve(debug, localConfig, config.getString("decisionServiceName")) : null;
		// Each string parameter is passed through resolve() with the local config before it is
		// stored; an absent key gives null.
		String modelName = config.has("modelName") ? resolve(debug, localConfig, config.getString("modelName")) : null;
		String mlProviderName = config.has("mlProviderName") ? resolve(debug, localConfig, config.getString("mlProviderName")) : null;
		String mlModelName = config.has("mlModelName") ? resolve(debug, localConfig, config.getString("mlModelName")) : null;
		String mlDeploymentName = config.has("mlDeploymentName") ? resolve(debug, localConfig, config.getString("mlDeploymentName")) : null;
		String testPredictionInput = config.has("testPredictionInput") ? resolve(debug, localConfig, config.getString("testPredictionInput")) : null;
		JSONObject testPredictionExpectedOutput = (config.has("testPredictionExpectedOutput") ? config.getJSONObject("testPredictionExpectedOutput") : null);
		// A value in this sub-action's own config takes precedence over the parent's; getInt
		// throws an org.json exception if the value cannot be read as a number.
		Integer maxBASQueryRetries = config.has("maxBASQueryRetries") ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : parent.getValueInt("maxBASQueryRetries");
		// Set default values for optional parameters
		if (maxBASQueryRetries == null)
			maxBASQueryRetries = Integer.valueOf(5);

		// The Integer is unboxed into the int parameter here; the null check above guarantees a
		// value, so a missing setting arrives as 5.
		return new ConnectDSModelToMLProviderAction(commonData, decisionsPrjDisplayName, decisionServiceName, modelName, mlProviderName, mlModelName, mlDeploymentName, testPredictionInput, testPredictionExpectedOutput, maxBASQueryRetries);
	}

	/**
	 * Only stores the values; all parameter checks happen in createFromJSON, so direct callers
	 * must pass complete values themselves.
	 */
	public ConnectDSModelToMLProviderAction(CommonData commonData, String decisionsPrjDisplayName, String decisionServiceName, String modelName, String mlProviderName, String mlModelName, String mlDeploymentName, String testPredictionInput, JSONObject testPredictionExpectedOutput, int maxBASQueryRetries) {
		super(commonData, false);
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.decisionServiceName = decisionServiceName;
		this.modelName = modelName;
		this.mlProviderName = mlProviderName;
		this.mlModelName = mlModelName;
		this.mlDeploymentName = mlDeploymentName;
		this.testPredictionInput = testPredictionInput;
		this.testPredictionExpectedOutput = testPredictionExpectedOutput;
		this.maxBASQueryRetries = maxBASQueryRetries;
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * Returns false, so this sub-action is treated as neither a download nor a connection test.
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	/**
	 * Writes the resolved values, not the raw script strings; org.json drops a key whose value is
	 * null, so absent parameters stay absent in the output.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		// Add class specific data
		result.put("decisionsPrjDisplayName", decisionsPrjDisplayName);
		result.put("decisionServiceName", decisionServiceName);
		result.put("modelName", modelName);
		result.put("mlProviderName", mlProviderName);
		result.put("mlModelName", mlModelName);
		result.put("mlDeploymentName", mlDeploymentName);
		result.put("testPredictionInput", testPredictionInput);
		result.put("testPredictionExpectedOutput", testPredictionExpectedOutput);
		result.put("maxBASQueryRetries", maxBASQueryRetries);
		return result;
	}

	/**
	 * Extends the base label with the provider name, e.g. a provider named "wml" adds " -
	 * mlProvider=wml" to the end.
	 */
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// Add class specific data
		return superLabel + " - mlProvider=" + mlProviderName;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);

		// Taken before the disabled check and passed to printCompleteSubAction so the reported
		// time covers the whole run.
		long start = System.currentTimeMillis();
		// Check if sub action is disabled
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		// A non-null result means the sub-action is disabled; it is returned at once without start
		// or completion messages.
		if (disabledCheckResult != null)
			return disabledCheckResult;
		// Print indent and start timestamp
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		// The BAS endpoint is used only for the project search; every later lookup and update goes
		// to the ADS designer endpoint.
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
		// Validate if we have a project available
		ADS_PRJ prj = null;
		// A project of the same name already placed in the internal context by an earlier sub-action
		// is reused, so the BAS search is skipped for it. When this sub-action is the one
		// that finds it, the project is stored under "project" for the sub-actions that follow.
		if (ADS_PRJ.isCachedIn(internalContext, decisionsPrjDisplayName)) {
			prj = (ADS_PRJ) internalContext.get("project");
		} else {
			// Retrieve the ADS project
			prj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, decisionsPrjDisplayName, maxBASQueryRetries);
			// This return happens before the try block, so no completion message or timing is
			// printed for a project that is not found.
			if (prj == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find decision project '" + decisionsPrjDisplayName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// Put the project to the internal context
			internalContext.put("project", prj);
		}
		// The try covers only the ADS steps, so the finally block runs for each of their returns,
		// including the SKIP results.
		try {
			// Validate if we have specified decision service on the project
			HasDecisionServiceResult hasDecisionService = ADSManagerUtil.hasDecisionService(debug, rConfig, adsRESTEndpointUrl, prj, decisionServiceName);
			if (hasDecisionService.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find decision service name '" + decisionServiceName + "' - Error: " + hasDecisionService.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// The request itself succeeded here, but the project has no service with this name;
			// this case is reported separately from a failed request.
			if (!hasDecisionService.hasDecisionService) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find decision service '" + decisionServiceName + "' in decision project '" + prj.displayName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Validate that we have a predictive model defined in the decision service
			Model predictiveModel = ADSManagerUtil.hasDecisionServicePredictiveModel(debug, rConfig, adsRESTEndpointUrl, prj, decisionServiceName, modelName);
			// A missing predictive model returns SKIP, not a failure, so later sub-actions go on
			// whatever isSkipSubactionsOnFailure says.
			if (predictiveModel == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find predictive model '" + modelName + "' in decision service '" + decisionServiceName + "' of decision project '" + prj.displayName + "'");
				return AutomationActionStatus.SKIP;
			}

			// Retrieve the decision model we have this predictive model in
			DecisionModel decisionModel = ADSManagerUtil.getDecisionModel(debug, rConfig, adsRESTEndpointUrl, prj, predictiveModel);
			if (decisionModel == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find decision model for '" + predictiveModel.name + "' for predictive model '" + modelName + "' in decision service '" + decisionServiceName + "' of decision project '" + prj.displayName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Check if the predictive model is already bound to a ML service
			PredictiveModelInformation predictiveModelInformation = ADSManagerUtil.getPreditiveModelInformation(debug, rConfig, adsRESTEndpointUrl, prj, predictiveModel, decisionModel);
			// Only a null result is a failure; a non-null result that is not successful fails the
			// check below and is handled as not yet connected.
			if (predictiveModelInformation == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to retrieve information about predictive model '" + decisionModel.name + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// Both flags must be true to skip, so a rerun of the script leaves an existing binding
			// in place instead of rebuilding it.
			if (predictiveModelInformation.isSuccessful && predictiveModelInformation.isConnected) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping connecting predictive model '" + decisionModel.name + "' to ML service - Predictive model is already connected to ML service");
				return AutomationActionStatus.SKIP;
			}
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "run", "Predictive model '" + decisionModel.name + "' not yet connected to ML service - continuing");

			// Retrieve the ML provider by name
			MLProvider mlProvider = ADSManagerUtil.getMLProvider(debug, rConfig, adsRESTEndpointUrl, prj, mlProviderName, true);
			if (mlProvider == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find ML provider '" + mlProviderName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Retrieve the deployments of the ML provider
			MLProviderDeployments mlProviderDeployments = ADSManagerUtil.getMLProviderDeployments(debug, rConfig, adsRESTEndpointUrl, prj, predictiveModel, mlProvider);
			if (mlProviderDeployments == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to retrieve ML provider deployments '" + mlProviderName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Test a prediction
			MLPredictionTestResult predictionTestOutput = ADSManagerUtil.testPrediction(debug, rConfig, adsRESTEndpointUrl, prj, mlProvider, mlProviderDeployments, mlModelName, mlDeploymentName, testPredictionInput, testPredictionExpectedOutput);
			// A null result, a failed call or output that differs from
			// testPredictionExpectedOutput all count as failure, so nothing is attached unless the
			// deployment answers as expected.
			if (predictionTestOutput == null || !predictionTestOutput.isSuccess || !predictionTestOutput.isAsExpected) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed testing prediction for '" + mlProvider.displayName + "' and deployment '" + mlDeploymentName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Get the output schema
			MLProviderSchemaOutput schemaOutput = ADSManagerUtil.getMLProviderSchemaOutputByResult(debug, rConfig, adsRESTEndpointUrl, prj, predictiveModel, mlProvider, predictionTestOutput);
			if (schemaOutput == null || !schemaOutput.isSuccessful) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed retrieving output schema for '" + mlProvider.displayName + "' and deployment '" + mlDeploymentName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Build the machine learning provider
			MLProviderBuild mlProviderBuild = ADSManagerUtil.buildMLProvider(debug, rConfig, adsRESTEndpointUrl, prj, predictiveModel, decisionModel, mlProvider, mlProviderDeployments, mlModelName, mlDeploymentName, schemaOutput);
			// The build combines the decision model, the deployments, the chosen ML model and
			// deployment names and the schema; a null result or isSuccessful false both end the
			// run.
			if (mlProviderBuild == null || !mlProviderBuild.isSuccessful) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to build ML provider attachment '" + mlProvider.displayName + "' and deployment '" + mlDeploymentName + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Handle success
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully connected ML provider '" + mlProvider.displayName + "' and deployment '" + mlDeploymentName + "' (" + mlProviderBuild.modelId + ") to model '" + modelName + "' in decision service '" + decisionServiceName + "'");
			// SUCCESS is reached only after every step passed; the modelId from the build result
			// is logged in the message above.
			return AutomationActionStatus.SUCCESS;
		} finally {
			// Print complete and track execution time
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
