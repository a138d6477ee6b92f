/*
 * Adds a machine-learning provider connection to a decision project, found by display name, unless
 * the project already has a provider of that name. createFromJSON reads and checks the JSON
 * config, and in validation mode it only reports problems. It takes the project name and BAS retry
 * count from the parent action when they are absent here, then builds the instance. run finds the
 * project through BAS or reuses the one cached in internalContext under 'project', looks the
 * provider up by name, tests the connection to the ML service and only then adds the provider. It
 * returns SKIP, SUCCESS or FAILURE, with FAILUREANDSKIPREMAINING instead of FAILURE when
 * isSkipSubactionsOnFailure is set.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.MLProvider;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectProjectToMLProviderAction extends AbstractActionSubActionBase
		implements ISubAction {
	public final static String CLASSNAME = ConnectProjectToMLProviderAction.class.getName();
	public final static String IDENTIFIER = "CONNECTPROJECTTOMLPROVIDER";
	
	/**
	 * Only decisionsPrjDisplayName may be inherited from the parent action (see createFromJSON),
	 * so it is validated apart from the three keys that must appear in this sub-action's own
	 * config.
	 */
	private final static List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] { "decisionsPrjDisplayName" });
	private final static List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "mlProviderType", "name", "mlServiceUrl" });

	// maxBASQueryRetries - integer - number of query retries against BAS (optional - default is 5)
	private final static Map<String,Optional> OPTIONALCONFIGPARAMSWITHPARENT;
	static {
		OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<>();
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
	}
	
	/**
	 * In validation mode problems go to validateConfig and stats and nothing is thrown. Otherwise
	 * a missing project name or required key throws IllegalArgumentException, but only when
	 * isEnabled returns true. A disabled or undetermined (null) sub-action is still built, with
	 * absent values left null.
	 */
	public static ConnectProjectToMLProviderAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats,
			JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// A value in this sub-action's own config wins over the parent's, and a config string goes
		// through resolve before use.
		String decisionsPrjDisplayName = (config.has("decisionsPrjDisplayName")) ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : parent.getValue("decisionsPrjDisplayName");
		if (localConfig.isOnlyValidation()) {
			validateConfig((debug.isInfoLoggable(CLASSNAME)) ? debug : null, indent, false , "ConnectProjectToMLProviderAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, null);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled) {
				if (decisionsPrjDisplayName == null) {
					throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
				}
				if (!config.has("mlProviderType")) {
					throw new IllegalArgumentException("Parameter 'mlProviderType' is missing");
				}
				if (!config.has("name")) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}
				if (!config.has("mlServiceUrl")) {
					throw new IllegalArgumentException("Parameter 'mlServiceUrl' is missing");
				}
			}
		}
		// These lookups run even in validation mode or when disabled, so a missing key yields null
		// here and is reported through validation instead.
		String mlProviderType = (config.has("mlProviderType")) ? resolve(debug, localConfig, config.getString("mlProviderType")) : null;
		String name = (config.has("name")) ? resolve(debug, localConfig, config.getString("name")) : null;
		String mlServiceUrl = (config.has("mlServiceUrl")) ? resolve(debug, localConfig, config.getString("mlServiceUrl")) : null;

		// The retry count falls back from this config to the parent's value and then to 5: with no
		// key here and parent.getValueInt returning null, 5 is used. getInt throws JSONException
		// if the value cannot be read as an int.
		Integer maxBASQueryRetries = (config.has("maxBASQueryRetries")) ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : parent.getValueInt("maxBASQueryRetries");
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;
		}

		return new ConnectProjectToMLProviderAction(commonData, decisionsPrjDisplayName, mlProviderType, name, mlServiceUrl, maxBASQueryRetries);
	}

	private String decisionsPrjDisplayName;
	private String mlProviderType;
	private String name;
	private String mlServiceUrl;
	private int maxBASQueryRetries;
	
	public ConnectProjectToMLProviderAction(CommonData commonData, String decisionsPrjDisplayName, String mlProviderType, String name, String mlServiceUrl, int maxBASQueryRetries) {
		super(commonData, false);
		
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.mlProviderType = mlProviderType;
		this.name = name;
		this.mlServiceUrl = mlServiceUrl;
		this.maxBASQueryRetries = maxBASQueryRetries;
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

		result.put("decisionsPrjDisplayName", decisionsPrjDisplayName);
		result.put("mlProviderType", mlProviderType);
		result.put("name", name);
		result.put("mlServiceUrl", mlServiceUrl);
		result.put("maxRetries", maxBASQueryRetries);
		
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);

		// Appends " - mlProvider=" plus type and name joined by a bar to the base label, so each
		// provider instance is told apart in logs.
		return superLabel + " - mlProvider=" + mlProviderType + "|" + name;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext,
			Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		// The placeholder is replaced by localConfig.getOPSRESTEndpointUrl() on the field itself,
		// before the disabled check, so the resolved URL stays for later toJSON calls and any
		// re-run.
		if ("$MLSERVICEPROVIDERURL$".equals(this.mlServiceUrl)) {
			this.mlServiceUrl = localConfig.getOPSRESTEndpointUrl();
		}

		// A non-null result is returned unchanged, ending the run before the start message or any
		// BAS or ADS call.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext); 
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
		
		ADS_PRJ prj;
		// Reuse the project in internalContext when isCachedIn matches this display name.
		// Otherwise search BAS, passing maxBASQueryRetries, and store the hit under 'project' so a
		// later sub-action's isCachedIn check can pick it up.
		if (ADS_PRJ.isCachedIn(internalContext, this.decisionsPrjDisplayName)) {
			prj = (ADS_PRJ)internalContext.get("project");
		} else {
			prj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, this.decisionsPrjDisplayName, this.maxBASQueryRetries);
			// A failed lookup returns before the try block, so printCompleteSubAction does not run
			// on this path.
			if (prj == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find decision project '" + this.decisionsPrjDisplayName + "'");
				return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			internalContext.put("project", prj);
		}
		try {
			// If a provider with this name already exists on the project, SKIP is returned without
			// testing or connecting, so running the script again does not add it twice.
			MLProvider mlProvider = ADSManagerUtil.getMLProvider(debug, rConfig, adsRESTEndpointUrl, prj, this.name, false);
			if (mlProvider != null) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping adding ML provider '" + this.name + "' to decision project '" + prj.displayName + "' - Decision project already has ML provider");
				return AutomationActionStatus.SKIP;
			}
			// The connection test must pass before connectToMLServer is attempted. A failed test
			// ends with a failure status and nothing is added.
			boolean success = ADSManagerUtil.testConnectionToMLServer(debug, rConfig, adsRESTEndpointUrl, prj, this.mlProviderType, this.name, this.mlServiceUrl);
			if (!success) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to test connection to ML provider '" + this.name + "', mlServiceUrl '" + this.mlServiceUrl + "'");
				return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			} else {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully tested connection to ML provider '" + this.name + "'");
			}
			// A null provider from connectToMLServer counts as failure. The success message names
			// the returned provider's displayName and name, not the configured name.
			mlProvider = ADSManagerUtil.connectToMLServer(debug, rConfig, adsRESTEndpointUrl, prj, this.mlProviderType, this.name, this.mlServiceUrl);
			if (mlProvider != null) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added ML provider '" + mlProvider.displayName + "' (" + mlProvider.name+ ") to decision project '" + prj.displayName + "'");
				return AutomationActionStatus.SUCCESS;
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to add ML provider '" + this.name + "' to decision project '" + prj.displayName + "'");
				return (this.isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} finally {
			// Runs for every return inside the try and logs the time elapsed since start.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
