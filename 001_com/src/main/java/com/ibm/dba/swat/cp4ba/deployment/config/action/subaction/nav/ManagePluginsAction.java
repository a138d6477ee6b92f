/*
 * Adds or deletes an ICN plugin as one sub-action of a deployment script. createFromJSON turns the
 * JSON config into an add-or-delete action and a plugin name. For adds it also reads a jar path
 * plus either free-form config parameters or a data source plugin setting. run logs the CP4BA
 * admin in to ICN, fetches the current plugin list, then deletes the named plugin if present, or,
 * when adding, loads the jar and saves it with the chosen parameters. Both branches check by name
 * first: deleting a missing plugin or adding an existing one returns SKIP with no further ICN
 * call.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.DeletePluginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.LoadPluginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.Plugin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.Plugins;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.SavePluginResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManagePluginsAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = ManagePluginsAction.class.getName();

	public static final String IDENTIFIER = "MANAGEPLUGINS";

	// JSON properties
    private static final String ACTION = "action";
    private static final String PLUGINNAME = "pluginName";
    private static final String JARFILEPATH = "jarFilePath";
    private static final String CONFIGPARAMETERS = "configParameters";
    private static final String EDSISREQUIRED = "edsIsRequired";
    private static final String DATASOURCEPLUGINNAME = "dataSourcePluginName";
    
	/**
	 * Only action and pluginName are always expected; jarFilePath is required only for adds, which
	 * createFromJSON checks separately.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(ACTION, PLUGINNAME);
	
	/**
	 * The four remaining keys, passed to validateConfig as optional next to the expected ones.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	static {
        OPTIONALCONFIGPARAMS.put(JARFILEPATH, new Optional(true, "-none-"));
        OPTIONALCONFIGPARAMS.put(CONFIGPARAMETERS, new Optional(true, "-none-"));
        OPTIONALCONFIGPARAMS.put(EDSISREQUIRED, new Optional(true, "false"));
        OPTIONALCONFIGPARAMS.put(DATASOURCEPLUGINNAME, new Optional(true, "-none-"));
	}

	private ACTION_ADD_DELETE action;
	private String pluginName;
	private String jarFilePath;
	/**
	 * Key/value pairs sent to ICN when saving an added plugin; they are ignored when
	 * dataSourcePluginName is set.
	 */
	private Map<String, Object> configParameters;
	/**
	 * Null means not configured; run treats null like false.
	 */
	private Boolean edsIsRequired;
	private String dataSourcePluginName;
	
	
	/**
	 * Validation-only mode reports problems to stats, while an enabled sub-action throws on a
	 * missing action or pluginName; a disabled one is not checked there. The values are then read
	 * in every mode.
	 */
	public static ManagePluginsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, ManagePluginsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled.booleanValue()) {
				if (!config.has(ACTION)) {
					throw new IllegalArgumentException("Parameter '" + ACTION + "' is missing");
				}
				if (!config.has(PLUGINNAME)) {
					throw new IllegalArgumentException("Parameter '" + PLUGINNAME + "' is missing");
				}
			}
		}
		// Unlike the optional keys, action and pluginName are read with getString, which in
		// org.json throws a JSONException when the key is absent, so both must be present in every
		// mode.
		ACTION_ADD_DELETE action = ACTION_ADD_DELETE.parse(config.getString(ACTION));
		String pluginName = config.getString(PLUGINNAME);
		String jarFilePath = config.has(JARFILEPATH) ? config.getString(JARFILEPATH) : null;
		// This check runs in every mode, including validation-only, so an ADD without jarFilePath
		// always throws.
		if ((action == ACTION_ADD_DELETE.ADD) && (jarFilePath == null)) {
			throw new IllegalArgumentException("Parameter '" + JARFILEPATH + "' is missing");
		}
		JSONObject configParametersObj = config.has(CONFIGPARAMETERS) ? config.getJSONObject(CONFIGPARAMETERS) : null;
		// The map is always created, so it is empty rather than null when configParameters is
		// absent. Values are copied as org.json returns them; for example, a nested object stays a
		// JSONObject.
		Map<String, Object> configParameters = new HashMap<>();
		if (configParametersObj != null) {
			Iterator<String> iter = configParametersObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				configParameters.put(key, configParametersObj.get(key));
			}
		}
		// Left null when absent, so toJSON can leave the key out.
		Boolean edsIsRequired = config.has(EDSISREQUIRED) ? Boolean.valueOf(config.getBoolean(EDSISREQUIRED)) : null;
		String dataSourcePluginName = config.has(DATASOURCEPLUGINNAME) ? config.getString(DATASOURCEPLUGINNAME) : null;

		return new ManagePluginsAction(commonData, action, pluginName, jarFilePath, configParameters, edsIsRequired, dataSourcePluginName);
	}

	public ManagePluginsAction(CommonData commonData, ACTION_ADD_DELETE action, String pluginName, String jarFilePath, Map<String, Object> configParameters, Boolean edsIsRequired, String dataSourcePluginName) {
		super(commonData, false);

		this.action = action;
		this.pluginName = pluginName;
		this.jarFilePath = jarFilePath;
		this.configParameters = configParameters;
		this.edsIsRequired = edsIsRequired;
		this.dataSourcePluginName = dataSourcePluginName;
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
		
		// The JSON gets the enum's label field, not its constant name.
		result.put(ACTION, action.label);
		result.put(PLUGINNAME, pluginName);
		result.put(JARFILEPATH, jarFilePath);
		// The map is copied entry by entry into a new JSONObject. After createFromJSON it is never
		// null, so the key is written even when the map is empty.
		if (configParameters != null) {
			JSONObject configParams = new JSONObject();
			Iterator<Map.Entry<String, Object>> iter = configParameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				configParams.put(entry.getKey(), entry.getValue());
			}
			result.put(CONFIGPARAMETERS, configParams);
		}
		// edsIsRequired and dataSourcePluginName are written only when set, so an absent option
		// stays absent.
		if (edsIsRequired != null) {
			result.put(EDSISREQUIRED, edsIsRequired);
		}
		if (dataSourcePluginName != null) {
			result.put(DATASOURCEPLUGINNAME, dataSourcePluginName);
		}

		return result;
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
	
		long start = System.currentTimeMillis();

		// A non-null result from the disabled check is returned as is, before the start message is
		// printed.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		final String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();

		// Login happens inside the try block here, so the finally block prints the completion
		// message for every exit after the start message.
		try {
	        ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
	        if (icnLogin.isFailure()) {
	        	printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				// isSkipSubactionsOnFailure chooses whether a failure also skips the remaining
				// sub-actions; each failure exit below does the same.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        }
	        
	        // The plugin list fetched once here serves the existence checks and, for adds, also
	        // the data source lookup and the plugin count.
	        Plugins plugins = ICNManagerUtil.getPlugins(icnLogin);
	        if (!plugins.isSucess()) {
	        	printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failed to manage Plugins - Error getting Plugins ").append(plugins.getErrorMessage()).toString());
	        	return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        }
	        if (action == ACTION_ADD_DELETE.DELETE) {
	        	if (!plugins.hasPluginWithName(pluginName)) {
		        	printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Skipping deletion of Plugin '").append(pluginName).append(" -  Plugin does not exist").toString());
		        	return AutomationActionStatus.SKIP;
	        	}
	        	// The delete call takes the Plugin object looked up from the list, not just the
	        	// name.
	        	Plugin plugin = plugins.getPluginByName(pluginName);
	        	DeletePluginResult deletionResult = ICNManagerUtil.deleatePlugin(icnLogin, plugin);
	        	if (!deletionResult.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failed to delete Plugin '").append(pluginName).append("' - Error: ").append(deletionResult.getErrorMessage()).toString());
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        	}
	        	printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Successfully deleted Plugin '").append(pluginName).append("'").toString());
	        } else if (action == ACTION_ADD_DELETE.ADD) {
	        	if (plugins.hasPluginWithName(pluginName)) {
		        	printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Skipping creation of Plugin '").append(pluginName).append(" -  Plugin already exists").toString());
		        	return AutomationActionStatus.SKIP;
	        	}
	        	// The jar is loaded from jarFilePath as configured, before the data source check
	        	// below.
	        	LoadPluginResult loadedPlugin = ICNManagerUtil.loadPlugin(icnLogin, jarFilePath);
	        	if (loadedPlugin.isFailure()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failed to load Plugin '").append(pluginName).append("' - Error: ").append(loadedPlugin.getErrorMessage()).toString());
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        	}
	        	Map<String, Object> configParams = new HashMap<>();
	        	// A data source plugin setting takes precedence: configParameters are then
	        	// ignored, and only edsIsRequired and edsDataSourcePluginName are sent.
	        	if (dataSourcePluginName != null) {
	        		// Checked against the list fetched before loading, so a missing data source
	        		// plugin fails after the jar has already been loaded.
	        		if (!plugins.hasPluginWithName(dataSourcePluginName)) {
	        			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failure to create Plugin '").append(pluginName).append("' - Data Source Plugin '").append(dataSourcePluginName).append("' does not exist").toString());
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        		}
	        		// A null edsIsRequired is sent as FALSE.
	        		if ((edsIsRequired != null) && edsIsRequired.booleanValue()) {
	        			configParams.put("edsIsRequired", Boolean.TRUE);
	        		} else {
	        			configParams.put("edsIsRequired", Boolean.FALSE);
	        		}
	        		// ICN gets the data source plugin's id, looked up by its name, under
	        		// edsDataSourcePluginName.
	        		configParams.put("edsDataSourcePluginName", plugins.getPluginByName(dataSourcePluginName).getId());
	        	} else if (configParameters != null) {
	        		configParams.putAll(configParameters);
	        	}
	        	// The plugin count from the earlier list is passed along with the loaded plugin
	        	// and the parameters.
	        	SavePluginResult saveResult = ICNManagerUtil.savePlugin(icnLogin, loadedPlugin, plugins.getCurrentNumberOfPlugins(), configParams);
	        	if (!saveResult.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failed to create Plugin '").append(pluginName).append("' - Error: ").append(saveResult.getErrorMessage()).toString());
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        	}	        	
	        	printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Successfully created new Plugin '").append(pluginName).append("'").toString());
	        }
		} finally {
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}

		// An action that is neither DELETE nor ADD reaches this point without any change and still
		// returns SUCCESS.
		return AutomationActionStatus.SUCCESS;
    }
	
}
