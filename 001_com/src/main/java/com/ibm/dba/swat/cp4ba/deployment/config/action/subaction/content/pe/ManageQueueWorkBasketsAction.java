/*
 * Turns a JSON config into a step that adds or deletes work baskets, and their exposed system
 * fields, on one process engine queue, then applies them at run time. createFromJSON resolves the
 * object store and queue names, and the object store may come from the parent action instead. It
 * then either validates the config or, when the action is enabled, enforces the required
 * parameters, and always calls parseConfig to build the WorkBaskets model. run connects to CE and
 * PE, looks up the queue definition and hands each work basket, in config order, to
 * PEManagerUtil.manageQueueWorkBasket, stopping at the first failure. toJSON writes the model back
 * under the same keys parseConfig reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageWorkBasketResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.SystemFields;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.WorkBaskets;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageQueueWorkBasketsAction extends AbstractPESubAction implements ISubAction {

	public static final String CLASSNAME = ManageQueueWorkBasketsAction.class.getName();

	public static final String IDENTIFIER = "MANAGEQUEUEWORKBASKETS";

	// parameters
	protected static final String OBJECTSTORENAME = "objectStoreName";
	protected static final String CONNECTIONPOINT = "connectionPoint";
	protected static final String QUEUENAME = "queueName";
	protected static final String WORKBASKETS_APPLYONLYPROVIDEDWORKBASKETS = "applyOnlyProvidedWorkBaskets";
	protected static final String WORKBASKETS = "workBaskets";
	protected static final String WORKBASKETS_ACTION = "action";
	protected static final String WORKBASKETS_NAME = "name";
	protected static final String WORKBASKETS_DESCRIPTION = "description";
	protected static final String WORKBASKETS_APPLYONLYSPECIFIEDSYSTEMFIELDS = "onlySpecifiedOptionalSystemFields";
	protected static final String WORKBASKETS_EXPOSEDFIELDS = "exposedFields";
	protected static final String EXPOSEDFIELDS_ACTION = "action";
	protected static final String EXPOSEDFIELDS_NAME = "name";
	protected static final String EXPOSEDFIELDS_LABEL = "label";
	protected static final String EXPOSEDFIELDS_SORTBALE = "sortable";

	/**
	 * objectStoreName is the only parameter that may be inherited from the parent action, so it is
	 * passed to validateConfig apart from the parameters this config must carry itself.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(OBJECTSTORENAME);

	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(QUEUENAME, WORKBASKETS);
	/**
	 * The text in each Optional is handed to validateConfig. The values the code actually falls
	 * back to are set elsewhere: null for connectionPoint in createFromJSON and false for
	 * applyOnlyProvidedWorkBaskets in parseConfig.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of(CONNECTIONPOINT, new Optional(false, "-connection point of the object store-"), WORKBASKETS_APPLYONLYPROVIDEDWORKBASKETS, new Optional(false, "false"));

	/**
	 * Each array entry must have an action that ACTION.parse accepts and a name, and the first bad
	 * entry throws IllegalArgumentException. The description may be null and
	 * onlySpecifiedOptionalSystemFields defaults to false. Without a workBaskets array the result
	 * is an empty WorkBaskets that carries only the top-level flag.
	 */
	private static WorkBaskets parseConfig(JSONObject config) {
		boolean applyOnlyProvidedWorkBaskets = config.has(WORKBASKETS_APPLYONLYPROVIDEDWORKBASKETS)
				? config.getBoolean(WORKBASKETS_APPLYONLYPROVIDEDWORKBASKETS)
				: false;

		WorkBaskets result = new WorkBaskets(applyOnlyProvidedWorkBaskets);

		JSONArray workBaskets = config.has(WORKBASKETS) ? config.getJSONArray(WORKBASKETS) : null;
		if (workBaskets != null) {

			for (int wbI = 0; wbI < workBaskets.length(); wbI++) {

				JSONObject workBasketJSON = workBaskets.getJSONObject(wbI);

				String wbActionName = workBasketJSON.has(WORKBASKETS_ACTION)
						? workBasketJSON.getString(WORKBASKETS_ACTION)
						: null;
				if (wbActionName == null) {
					throw new IllegalArgumentException("Parameter '" + WORKBASKETS_ACTION + "' is missing");
				}
				ACTION wbAction = ACTION.parse(wbActionName, true);
				// A null from ACTION.parse means the text matched no action, so the entry is
				// rejected instead of being stored with a null action.
				if (wbAction == null) {
					throw new IllegalArgumentException("Value '" + wbActionName + "' specified for parameter '"
							+ WORKBASKETS_ACTION + "' is invalid - Allowed ADD or DELETE");
				}

				String wbName = workBasketJSON.has(WORKBASKETS_NAME) ? workBasketJSON.getString(WORKBASKETS_NAME)
						: null;
				if (wbName == null) {
					throw new IllegalArgumentException("Parameter '" + WORKBASKETS_NAME + "' is missing");
				}

				String wbDescription = workBasketJSON.has(WORKBASKETS_DESCRIPTION)
						? workBasketJSON.getString(WORKBASKETS_DESCRIPTION)
						: null;

				boolean onlySpecifiedOptionalSystemFields = workBasketJSON.has(WORKBASKETS_APPLYONLYSPECIFIEDSYSTEMFIELDS)
						? workBasketJSON.getBoolean(WORKBASKETS_APPLYONLYSPECIFIEDSYSTEMFIELDS)
						: false;

				SystemFields wbColumns = new SystemFields(onlySpecifiedOptionalSystemFields);

				JSONArray exposedFields = workBasketJSON.has(WORKBASKETS_EXPOSEDFIELDS)
						? workBasketJSON.getJSONArray(WORKBASKETS_EXPOSEDFIELDS)
						: null;
				if (exposedFields != null) {

					// Each exposed field needs an action and a name, while the label may be null
					// and sortable defaults to false. For example,
					// {"action":"ADD","name":"Field1"} becomes SystemField(ADD, "Field1", null,
					// false).
					for (int i = 0; i < exposedFields.length(); i++) {
						JSONObject exposedFieldJSON = exposedFields.getJSONObject(i);
						String actionName = exposedFieldJSON.has(EXPOSEDFIELDS_ACTION)
								? exposedFieldJSON.getString(EXPOSEDFIELDS_ACTION)
								: null;
						if (actionName == null) {
							throw new IllegalArgumentException("Parameter '" + EXPOSEDFIELDS_ACTION + "' is missing");
						}
						ACTION action = ACTION.parse(actionName, true);
						if (action == null) {
							throw new IllegalArgumentException("Value '" + actionName + "' specified for parameter '"
									+ EXPOSEDFIELDS_ACTION + "' is invalid - Allowed ADD or DELETE");
						}

						String name = exposedFieldJSON.has(EXPOSEDFIELDS_NAME) ? exposedFieldJSON.getString(EXPOSEDFIELDS_NAME)
								: null;
						if (name == null) {
							throw new IllegalArgumentException("Parameter '" + EXPOSEDFIELDS_NAME + "' is missing");
						}

						String label = exposedFieldJSON.has(EXPOSEDFIELDS_LABEL)
								? exposedFieldJSON.getString(EXPOSEDFIELDS_LABEL)
								: null;

						boolean isSortable = exposedFieldJSON.has(EXPOSEDFIELDS_SORTBALE)
								? exposedFieldJSON.getBoolean(EXPOSEDFIELDS_SORTBALE)
								: false;

						wbColumns.addSystemField(new SystemFields.SystemField(action, name, label, isSortable));
					}
				}

				// Work baskets are kept in array order, which is the order run later applies them
				// in.
				result.addWorkBasket(new WorkBaskets.WorkBasket(wbAction, wbName, wbDescription, wbColumns));

			}
			return result;
		}
		else {
			return result;
		}

	}

	public static ManageQueueWorkBasketsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// A name from this config goes through resolve, while the parent's value is used exactly
		// as returned.
		String objectStoreName = config.has(OBJECTSTORENAME)
				? resolve(debug, localConfig, config.getString(OBJECTSTORENAME))
				: parent.getValue(OBJECTSTORENAME);

		String queueName = config.has(QUEUENAME) ? resolve(debug, localConfig, config.getString(QUEUENAME)) : null;

		// In validation-only mode problems are reported through validateConfig and the object is
		// still built, possibly with null names. The missing-parameter checks below run only for
		// an enabled action outside validation.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					ManageQueueWorkBasketsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats,
					parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		}
		else {

			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null from isEnabled is treated as disabled, so the required-parameter checks are
			// skipped.
			if (isEnabled != null && isEnabled.booleanValue() == true) {

				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter '" + OBJECTSTORENAME + "' is missing");
				}
				if (queueName == null) {
					throw new IllegalArgumentException("Parameter '" + QUEUENAME + "' is missing");
				}
				if (!config.has(WORKBASKETS)) {
					throw new IllegalArgumentException("Parameter '" + WORKBASKETS + "' is missing");
				}

			}

		}

		// Unlike the object store and queue names, the connection point is taken without resolve.
		String connectionPoint = config.has(CONNECTIONPOINT) ? config.getString(CONNECTIONPOINT) : null;

		// parseConfig runs in every mode, so a malformed work basket entry throws even during
		// validation or for a disabled action.
		WorkBaskets targetWorkBaskets = parseConfig(config);


		ManageQueueWorkBasketsAction result = new ManageQueueWorkBasketsAction(commonData, objectStoreName,
				connectionPoint, queueName, targetWorkBaskets);

		return result;
	}

	private String objectStoreName;
	private String connectionPoint;
	private String queueName;
	private WorkBaskets targetWorkBaskets;


	public ManageQueueWorkBasketsAction(AbstractActionSubActionBase.CommonData commonData, String objectStoreName,
			String connectionPoint, String queueName, WorkBaskets targetWorkBaskets) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.connectionPoint = connectionPoint;
		this.queueName = queueName;
		this.targetWorkBaskets = targetWorkBaskets;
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


		JSONArray workBasketsJSON = new JSONArray();
		// A null description or connectionPoint is left out of the output. Because org.json's put
		// drops a key whose value is null, a null label is absent from the output too.
		for (WorkBaskets.WorkBasket wb : this.targetWorkBaskets.allWorkBaskets) {

			JSONArray fields = new JSONArray();
			for (SystemFields.SystemField systemField : wb.wbColumns.systemFields) {
				JSONObject field = new JSONObject();
				field.put(EXPOSEDFIELDS_ACTION, systemField.action.label);
				field.put(EXPOSEDFIELDS_NAME, systemField.name);
				field.put(EXPOSEDFIELDS_LABEL, systemField.columnLabel);
				field.put(EXPOSEDFIELDS_SORTBALE, systemField.isSortable);
				fields.put(field);
			}

			JSONObject wbJSON = new JSONObject();
			wbJSON.put(WORKBASKETS_ACTION, wb.action.label);
			wbJSON.put(WORKBASKETS_NAME, wb.name);
			if (wb.description != null) {
				wbJSON.put(WORKBASKETS_DESCRIPTION, wb.description);
			}
			wbJSON.put(WORKBASKETS_EXPOSEDFIELDS, fields);
			wbJSON.put(WORKBASKETS_APPLYONLYSPECIFIEDSYSTEMFIELDS, wb.wbColumns.onlySpecifiedOptionalSystemFields);

			workBasketsJSON.put(wbJSON);
		}

		JSONObject result = toJSONCommon();
		result.put(OBJECTSTORENAME, this.objectStoreName);
		if (this.connectionPoint != null) {
			result.put(CONNECTIONPOINT, this.connectionPoint);
		}
		result.put(QUEUENAME, this.queueName);

		// The flag is always written, so a parsed-and-rewritten config shows an explicit false
		// where none was given.
		result.put(WORKBASKETS_APPLYONLYPROVIDEDWORKBASKETS,
				this.targetWorkBaskets.applyOnlyProvidedWorkBaskets);
		result.put(WORKBASKETS, workBasketsJSON);

		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// With object store OS1 and connection point CP1 this appends " - ObjectStore=OS1,
		// ConnectionPoint=CP1", and the second part is omitted when there is no connection point.
		return superLabel + " - ObjectStore=" + this.objectStoreName
				+ ((this.connectionPoint != null) ? (", ConnectionPoint=" + this.connectionPoint) : "");
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();

		AutomationActionStatus disabledCheckResult = null;
		// A disabled sub-action returns here, before any connection is opened or the start message
		// is printed.
		if ((disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(),
				indentStr, localConfig, globalContext, internalContext)) != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		ConnectionInfo conInfo = null;
		try {

			// A non-null result in ConnectionInfo means connecting already decided the outcome,
			// and it is returned unchanged. If this call throws, conInfo stays null and the
			// finally block still calls release with it.
			conInfo = connectToCEAndPE(debug, isFineLoggable, CLASSNAME, indentStr, rConfig,
					cpeUrlPrefix, this.isSkipSubactionsOnFailure, this.objectStoreName, this.connectionPoint);
			if (conInfo.result != null) {
				return conInfo.result;
			}

			PESession peSession = conInfo.peSession;

			// The queue lookup follows the same rule: a non-null result ends the run with that
			// status.
			QueueInfo queueInfo = getQueueDefinition(debug, isFineLoggable, CLASSNAME, indentStr, peSession,
					queueName);
			if (queueInfo.result != null) {
				return queueInfo.result;
			}


			// The status stays SKIP only if every work basket reports skipped, so an empty list
			// also yields SKIP.
			boolean isSkipped = true;
			for (WorkBaskets.WorkBasket workBasket : this.targetWorkBaskets.allWorkBaskets) {

				ManageWorkBasketResult wbResult = PEManagerUtil.manageQueueWorkBasket(debug,
						peSession, queueInfo.queueDef, workBasket);

				printMessages(indentStr, wbResult.getMessages());

				// The first failing work basket ends the loop, and the baskets after it are never
				// attempted.
				if (wbResult.isSucess() == false) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure managing work baskets for queue '" + this.queueName
							+ "' in isolated region '" + peSession.getIsolatedRegionName()
							+ "' - Error: '" + wbResult.getErrorMessage() + "'");

					return this.isSkipSubactionsOnFailure
							? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				else if (wbResult.isSkipped() == false) {
					isSkipped = false;
				}

			}

			return isSkipped ? AutomationActionStatus.SKIP
					: AutomationActionStatus.SUCCESS;

		}
		finally {
			// The finally block runs on every return, including the early ones, so the connection
			// is released and the elapsed time since start is always logged.
			release(debug, conInfo);
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

}
