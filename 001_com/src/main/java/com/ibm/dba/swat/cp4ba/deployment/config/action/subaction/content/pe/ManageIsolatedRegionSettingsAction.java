/*
 * Builds and runs a sub action that sets the web application settings of the PE isolated region
 * reached through an object store. createFromJSON resolves the object store name, checks required
 * keys when the sub action is enabled, and turns the settings object into an
 * IsolatedRegionSettings value through parseConfig. run opens CE and PE connections, passes that
 * value to PEManagerUtil.manageIsolatedRegionSettings, and maps the result to an
 * AutomationActionStatus. toJSON writes the settings back under the keys parseConfig reads. No
 * region name is configured here; the target region comes from the PE session.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.IsolatedRegionSettings;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageIsolatedRegionSettingsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageIsolatedRegionSettingsAction extends AbstractPESubAction implements ISubAction {

	public static final String CLASSNAME = ManageIsolatedRegionSettingsAction.class.getName();

	public static final String IDENTIFIER = "MANAGEISOLATEDREGIONSETTINGS";

	/**
	 * SETTINGS names an object in the sub action config; the other keys are read inside it, and
	 * the SETTINGS_WEBAPP_ ones inside each element of its webApps array.
	 */
	protected static final String SETTINGS = "settings";
	protected static final String SETTINGS_APPLYONLYPROVIDEDSETTINGS = "applyOnlyProvidedSettings";
	protected static final String SETTINGS_WEBAPPS = "webApps";
	protected static final String SETTINGS_WEBAPP_ACTION = "action";
	protected static final String SETTINGS_WEBAPP_WEBAPPLICATION = "webApplication";
	protected static final String SETTINGS_WEBAPP_ID = "id";
	protected static final String SETTINGS_WEBAPP_ISDEFAULT = "isDefault";
	protected static final String SETTINGS_WEBAPP_SERVERBASEURL = "serverBaseUrl";
	protected static final String SETTINGS_WEBAPP_LSPURLTEMPLATE = "lspURLTemplate";
	protected static final String SETTINGS_WEBAPP_SPURLTEMPLATE = "spURLTemplate";

	/**
	 * objectStoreName is kept apart from EXPECTEDCONFIGPARAMS because createFromJSON falls back to
	 * the parent action's value when this sub action's config lacks it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays
			.asList(new String[] { "objectStoreName" });
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays
			.asList(new String[] { SETTINGS });
	/**
	 * Only connectionPoint is optional at this level; applyOnlyProvidedSettings sits inside the
	 * settings object and is not listed here.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of("connectionPoint", new Optional(false, "-connection point of the object store-"));

	public static ManageIsolatedRegionSettingsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// common sub action properties
		// object store name might be specified at Assemble or Capability or Action or
		// SubAction Level
		String objectStoreName = config.has("objectStoreName")
				? resolve(debug, localConfig,
						config.getString("objectStoreName"))
				: parent.getValue("objectStoreName");

		// In validation-only mode the missing-key checks below are skipped and validateConfig
		// reports against the key lists instead; the action is still built afterwards.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					ManageIsolatedRegionSettingsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats,
					parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled; only objectStoreName and settings
			// are required here, and what the settings object contains is checked in parseConfig.
			if (isEnabled != null && isEnabled.booleanValue()) {
				if (objectStoreName == null) {
					throw new IllegalArgumentException(
							"Parameter 'objectStoreName' is missing");
				}
				if (!config.has(SETTINGS)) {
					throw new IllegalArgumentException(
							"Parameter '" + SETTINGS + "' is missing");
				}
			}
		}

		// common cpe sub action properties
		String connectionPoint = config.has("connectionPoint") ? config.getString("connectionPoint") : null;
		// A config with no settings object is read as empty settings, so validation-only mode and
		// disabled sub actions do not throw here.
		JSONObject settings = config.has(SETTINGS) ? config.getJSONObject(SETTINGS) : new JSONObject();
		// parseConfig runs in every mode, so a webApps entry lacking action or webApplication, or
		// naming an unknown one, throws even in validation-only runs and for disabled sub actions.
		IsolatedRegionSettings isolatedRegionSettings = parseConfig(settings);
		ManageIsolatedRegionSettingsAction result = new ManageIsolatedRegionSettingsAction(commonData, objectStoreName,
				connectionPoint, isolatedRegionSettings);

		return result;
	}

	/**
	 * Takes the settings object, not the whole sub action config, and returns settings with
	 * applyOnlyProvidedSettings defaulting to false and one WebAppSetting per webApps element, in
	 * array order. Example: an element with action ADD, a valid webApplication and no other keys
	 * gives a WebAppSetting with id null, isDefault false and all three URL fields null. A missing
	 * webApps key yields settings with no web app entries.
	 */
	private static IsolatedRegionSettings parseConfig(JSONObject config) {
		boolean applyOnlyProvidedSettings = config.has(SETTINGS_APPLYONLYPROVIDEDSETTINGS)
				? config.getBoolean(SETTINGS_APPLYONLYPROVIDEDSETTINGS)
				: false;
		IsolatedRegionSettings result = new IsolatedRegionSettings(applyOnlyProvidedSettings);

		// parse webApps
		JSONArray webApps = config.has(SETTINGS_WEBAPPS) ? config.getJSONArray(SETTINGS_WEBAPPS) : null;
		if (webApps != null) {
			int iMax = webApps.length();
			for (int i = 0; i < iMax; i++) {
				JSONObject webAppJSON = webApps.getJSONObject(i);

				// parse settingWebApp
				// action
				String actionName = webAppJSON.has(SETTINGS_WEBAPP_ACTION)
						? webAppJSON.getString(SETTINGS_WEBAPP_ACTION) : null;
				if (actionName == null) {
					throw new IllegalArgumentException("Parameter '" + SETTINGS_WEBAPP_ACTION + "' is missing");
				}
				// A null from ACTION.parse is turned into an error that names the rejected value.
				ACTION action = ACTION.parse(actionName, true);
				if (action == null) {
					throw new IllegalArgumentException(
							"Value '" + actionName + "' specified for parameter '" + SETTINGS_WEBAPP_ACTION
									+ "' is invalid - Allowed ADD or DELETE");
				}

				// webApplication
				String webApplicationStr = webAppJSON.has(SETTINGS_WEBAPP_WEBAPPLICATION)
						? webAppJSON.getString(SETTINGS_WEBAPP_WEBAPPLICATION) : null;
				if (webApplicationStr == null) {
					throw new IllegalArgumentException("Parameter '" + SETTINGS_WEBAPP_WEBAPPLICATION + "' is missing");
				}
				IsolatedRegionSettings.WEBAPPTYPE webAppType = IsolatedRegionSettings.WEBAPPTYPE.parse(webApplicationStr, true);
				// Like action, the web application must parse to a WEBAPPTYPE; the error names the
				// rejected value but lists no allowed ones.
				if (webAppType == null) {
					throw new IllegalArgumentException(
							"Value '" + webApplicationStr + "' specified for parameter '"
									+ SETTINGS_WEBAPP_WEBAPPLICATION + "' is invalid");
				}

				// isDefault
				boolean isDefault = webAppJSON.has(SETTINGS_WEBAPP_ISDEFAULT)
						? webAppJSON.getBoolean(SETTINGS_WEBAPP_ISDEFAULT)
						: false;

				// id
				Integer id = webAppJSON.has(SETTINGS_WEBAPP_ID) ? webAppJSON.getInt(SETTINGS_WEBAPP_ID) : null;

				// serverBaseUrl
				String serverBaseUrl = webAppJSON.has(SETTINGS_WEBAPP_SERVERBASEURL)
						? webAppJSON.getString(SETTINGS_WEBAPP_SERVERBASEURL)
						: null;

				// lspURLTemplate
				String lspURLTemplate = webAppJSON.has(SETTINGS_WEBAPP_LSPURLTEMPLATE)
						? webAppJSON.getString(SETTINGS_WEBAPP_LSPURLTEMPLATE)
						: null;

				// spURLTemplate
				String spURLTemplate = webAppJSON.has(SETTINGS_WEBAPP_SPURLTEMPLATE)
						? webAppJSON.getString(SETTINGS_WEBAPP_SPURLTEMPLATE)
						: null;

				// Here id comes before isDefault, and the three URL values are all Strings, so the
				// compiler would not catch serverBaseUrl, lspURLTemplate and spURLTemplate being
				// passed in the wrong order.
				result.addWebAppSetting(new IsolatedRegionSettings.WebAppSetting(action, webAppType, id, isDefault, serverBaseUrl,
						lspURLTemplate, spURLTemplate));
			}

		}
		return result;
	}

	private String objectStoreName;
	private String connectionPoint;
	/**
	 * When built by createFromJSON this is never null, because a missing settings object is parsed
	 * as an empty one.
	 */
	private IsolatedRegionSettings targetIsolatedRegionSettings;

	public ManageIsolatedRegionSettingsAction(CommonData commonData, String objectStoreName, String connectionPoint,
			IsolatedRegionSettings isolatedRegionSettings) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.connectionPoint = connectionPoint;
		this.targetIsolatedRegionSettings = isolatedRegionSettings;
	}

	// IAction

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
		// initialize
		JSONArray webApps = new JSONArray();
		// The id is written back when set, so a config produced here keeps any configured id when
		// parsed again.
		for (IsolatedRegionSettings.WebAppSetting webAppSetting : this.targetIsolatedRegionSettings.webAppSettings) {
			JSONObject webAppSettingJSON = new JSONObject();
			webAppSettingJSON.put(SETTINGS_WEBAPP_ACTION, webAppSetting.action.label);
			webAppSettingJSON.put(SETTINGS_WEBAPP_WEBAPPLICATION, webAppSetting.webAppType.label);
			// isDefault is always written, including the false it defaults to.
			webAppSettingJSON.put(SETTINGS_WEBAPP_ISDEFAULT, webAppSetting.isDefault);
			webAppSettingJSON.put(SETTINGS_WEBAPP_ID, webAppSetting.id);
			// Unset URL templates are null, and org.json's put removes a key given a null value,
			// so those keys are left out rather than written as null.
			webAppSettingJSON.put(SETTINGS_WEBAPP_SERVERBASEURL, webAppSetting.serverBaseUrl);
			webAppSettingJSON.put(SETTINGS_WEBAPP_LSPURLTEMPLATE, webAppSetting.lspURLTemplate);
			webAppSettingJSON.put(SETTINGS_WEBAPP_SPURLTEMPLATE, webAppSetting.spURLTemplate);
			webApps.put(webAppSettingJSON);
		}

		// Rebuilds the nested settings object in the same shape parseConfig reads.
		JSONObject settings = new JSONObject();
		// The field is named applyOnlyProvidedWebAppSettings but is written under
		// applyOnlyProvidedSettings, the key parseConfig reads.
		settings.put(SETTINGS_APPLYONLYPROVIDEDSETTINGS, this.targetIsolatedRegionSettings.applyOnlyProvidedWebAppSettings);
		settings.put(SETTINGS_WEBAPPS, webApps);

		JSONObject result = toJSONCommon();
		result.put("objectStoreName", objectStoreName);
		if(connectionPoint != null) {
			result.put("connectionPoint",connectionPoint);
		}
		result.put(SETTINGS, settings);
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - ObjectStore=" + objectStoreName + ((connectionPoint != null) ? (", ConnectionPoint=" + connectionPoint) : "");
	}

	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		// initialize
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		// initialize - identical in all subaction implementations
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		// This early return happens before the try block, so for a disabled sub action no
		// connection is made, nothing is released and no completion line is printed.
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		} else {
			printStartSubAction(debug,isFineLoggable, this.getClass(), indentStr);
		}

		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		ConnectionInfo conInfo = null;
		try {
			// 'PE connection test'
			conInfo = connectToCEAndPE(debug, isFineLoggable, CLASSNAME, indentStr, rConfig, cpeUrlPrefix,
					isSkipSubactionsOnFailure, objectStoreName, connectionPoint);
			// A non-null result means connecting failed and connectToCEAndPE already chose the
			// status; the finally block still releases whatever conInfo holds.
			if (conInfo.result != null) {
				return conInfo.result;
			}
			PESession peSession = conInfo.peSession;

			// execute
			ManageIsolatedRegionSettingsResult isolatedRegionSettingsResult = PEManagerUtil.manageIsolatedRegionSettings(debug, peSession,
					this.targetIsolatedRegionSettings);
			// Messages are printed before the outcome is checked, so they appear for success, skip
			// and failure alike.
			printMessages(indentStr, isolatedRegionSettingsResult.getMessages());
			// A successful call that also reports skipped maps to SKIP rather than SUCCESS.
			if (isolatedRegionSettingsResult.isSucess()) {
				if (isolatedRegionSettingsResult.isSkipped()) {
					return AutomationActionStatus.SKIP;
				}
				return AutomationActionStatus.SUCCESS;
			} else {
				// The message names only the isolated region taken from the session, since this
				// sub action configures no other target.
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure managing settings for isolated region '" + peSession.getIsolatedRegionName() + "' - Error: '" + isolatedRegionSettingsResult.getErrorMessage() + "'" 
						);
				// With isSkipSubactionsOnFailure set, a failure also tells the caller to skip the
				// remaining sub actions.
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
		} finally {
			// don't forget to release connections
			release(debug, conInfo);

			// Reached on every path past the disabled check, thrown exceptions included, and
			// receives start from the top of run.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
