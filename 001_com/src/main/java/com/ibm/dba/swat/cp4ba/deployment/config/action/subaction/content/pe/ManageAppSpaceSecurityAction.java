/*
 * Builds and runs a sub action that changes access rights on one application space in the PE
 * isolated region reached through an object store. createFromJSON resolves the object store and
 * application space names, checks required keys when the sub action is enabled, and turns the
 * accessRights array into an AccessRights value through parseConfig. run opens CE and PE
 * connections for that object store, hands the application space name and rights to
 * PEManagerUtil.manageAppSpaceSecurity, and maps its result to an AutomationActionStatus. toJSON
 * writes the same keys back, so a built action can be written out as config again.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.AccessRights;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageSecurityResult;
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

public class ManageAppSpaceSecurityAction extends AbstractPESubAction implements ISubAction {

	public static final String CLASSNAME = ManageAppSpaceSecurityAction.class.getName();

	public static final String IDENTIFIER = "MANAGEAPPSPACESECURITY";

	protected static final String APPSPACENAME = "appSpaceName";
	protected static final String ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES = "applyOnlyProvidedEntities";
	protected static final String ACCESSRIGHTS = "accessRights";
	protected static final String ACCESSRIGHTS_ACTION = "action";
	protected static final String ACCESSRIGHTS_NAME = "entityName";

	/**
	 * objectStoreName is kept apart from EXPECTEDCONFIGPARAMS because createFromJSON falls back to
	 * the parent action's value when this sub action's config lacks it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays
			.asList(new String[] { "objectStoreName" });
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays
			.asList(new String[] { APPSPACENAME, ACCESSRIGHTS });
	/**
	 * Keys that validation accepts without requiring them; each Optional pairs its key with a text
	 * value, a placeholder for connectionPoint and "false" for applyOnlyProvidedEntities, which
	 * matches the default parseConfig uses.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of("connectionPoint", new Optional(false, "-connection point of the object store-"), ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES, new Optional(false, "false"));

	public static ManageAppSpaceSecurityAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// common sub action properties
		// object store name might be specified at Assemble or Capability or Action or
		// SubAction Level
		String objectStoreName = config.has("objectStoreName")
				? resolve(debug, localConfig,
						config.getString("objectStoreName"))
				: parent.getValue("objectStoreName");
		// Unlike objectStoreName, the application space name has no parent fallback, so it stays
		// null unless this sub action's own config sets it.
		String appSpaceName = config.has(APPSPACENAME)
				? resolve(debug, localConfig, config.getString(APPSPACENAME))
				: null;

		// In validation-only mode the missing-key checks below are skipped and validateConfig
		// reports against the key lists instead; the action is still built afterwards.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					ManageAppSpaceSecurityAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats,
					parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so a disabled sub action may lack
			// every required key and is still built.
			if (isEnabled != null && isEnabled.booleanValue()) {
				if (objectStoreName == null) {
					throw new IllegalArgumentException(
							"Parameter 'objectStoreName' is missing");
				}
				if (appSpaceName == null) {
					throw new IllegalArgumentException(
							"Parameter '" + APPSPACENAME + "' is missing");
				}
				if (!config.has(ACCESSRIGHTS)) {
					throw new IllegalArgumentException(
							"Parameter '" + ACCESSRIGHTS + "' is missing");
				}
			}
		}

		// common cpe sub action properties
		String connectionPoint = config.has("connectionPoint") ? config.getString("connectionPoint") : null;
		// parseConfig runs in every mode, so an accessRights entry without action or entityName
		// throws even when the sub action is disabled or only validated.
		AccessRights targetAppSpaceAccessRights = parseConfig(config);
		ManageAppSpaceSecurityAction result = new ManageAppSpaceSecurityAction(commonData, objectStoreName,
				connectionPoint, appSpaceName, targetAppSpaceAccessRights);

		return result;
	}

	/**
	 * Reads applyOnlyProvidedEntities and the accessRights array into one AccessRights value, in
	 * array order. Example: {"accessRights":[{"action":"ADD","entityName":"group1"}]} with no flag
	 * gives AccessRights(false) holding one ADD entry for group1. A missing accessRights key
	 * yields an empty AccessRights, while an element that is not a JSON object, or a flag org.json
	 * cannot read as a boolean, makes org.json throw.
	 */
	private static AccessRights parseConfig(JSONObject config) {
		boolean applyOnlyProvidedEntities = config.has(ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES)
				? config.getBoolean(ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES)
				: false;
		AccessRights result = new AccessRights(applyOnlyProvidedEntities);

		// parse accessRights
		JSONArray accessRights = config.has(ACCESSRIGHTS) ? config.getJSONArray(ACCESSRIGHTS) : null;
		if (accessRights != null) {
			int iMax = accessRights.length();
			for (int i = 0; i < iMax; i++) {
				JSONObject accessRightJSON = accessRights.getJSONObject(i);

				// parse accessRight
				// action
				String actionName = accessRightJSON.has(ACCESSRIGHTS_ACTION)
						? accessRightJSON.getString(ACCESSRIGHTS_ACTION) : null;
				if (actionName == null) {
					throw new IllegalArgumentException("Parameter '" + ACCESSRIGHTS_ACTION + "' is missing");
				}
				// A null from ACTION.parse is turned into an error that names the rejected value.
				ACTION action = ACTION.parse(actionName, true);
				if (action == null) {
					throw new IllegalArgumentException(
							"Value '" + actionName + "' specified for parameter '" + ACCESSRIGHTS_ACTION
									+ "' is invalid - Allowed ADD or DELETE");
				}

				// name
				String name = accessRightJSON.has(ACCESSRIGHTS_NAME) ? accessRightJSON.getString(ACCESSRIGHTS_NAME)
						: null;
				if (name == null) {
					throw new IllegalArgumentException("Parameter '" + ACCESSRIGHTS_NAME + "' is missing");
				}

				result.addEntity(new AccessRights.EntityAccessRight(action, name));
			}

		}
		return result;
	}

	private String objectStoreName;
	private String connectionPoint;
	private String appSpaceName;
	/**
	 * Built once by parseConfig and read by both toJSON and run; createFromJSON never passes null,
	 * because parseConfig always returns a new instance.
	 */
	private AccessRights targetAppSpaceAccessRights;

	public ManageAppSpaceSecurityAction(CommonData commonData, String objectStoreName, String connectionPoint,
			String appSpaceName, AccessRights targetAppSpaceAccessRights) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.connectionPoint = connectionPoint;
		this.appSpaceName = appSpaceName;
		this.targetAppSpaceAccessRights = targetAppSpaceAccessRights;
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
		JSONArray accessRights = new JSONArray();
		// Each entry is written with its action label and entity name under the same keys
		// parseConfig reads.
		for (AccessRights.EntityAccessRight accessRight : this.targetAppSpaceAccessRights.allEntities) {
			JSONObject field = new JSONObject();
			field.put(ACCESSRIGHTS_ACTION, accessRight.action.label);
			field.put(ACCESSRIGHTS_NAME, accessRight.entityName);
			accessRights.put(field);
		}

		JSONObject result = toJSONCommon();
		result.put("objectStoreName", objectStoreName);
		if(connectionPoint != null) {
			result.put("connectionPoint", connectionPoint);
		}
		result.put(APPSPACENAME, appSpaceName);
		// The flag is always written, even when it was absent from the input and defaulted to
		// false.
		result.put(ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES, this.targetAppSpaceAccessRights.applyOnlyProvidedEntities);
		result.put(ACCESSRIGHTS, accessRights);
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
			ManageSecurityResult appSpaceSecurityResult = PEManagerUtil.manageAppSpaceSecurity(debug, peSession, appSpaceName,
					this.targetAppSpaceAccessRights);
			// Messages are printed before the outcome is checked, so they appear for success, skip
			// and failure alike.
			printMessages(indentStr, appSpaceSecurityResult.getMessages());
			// A successful call that also reports skipped maps to SKIP rather than SUCCESS.
			if (appSpaceSecurityResult.isSucess()) {
				if (appSpaceSecurityResult.isSkipped()) {
					return AutomationActionStatus.SKIP;
				}
				return AutomationActionStatus.SUCCESS;
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure managing security for application space '"
						+ appSpaceName + "' in '" + peSession.getIsolatedRegionName() + "' in object store '"
						+ peSession.getObjectStoreName() + "' - Error: '" + appSpaceSecurityResult.getErrorMessage()
						+ "'");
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
