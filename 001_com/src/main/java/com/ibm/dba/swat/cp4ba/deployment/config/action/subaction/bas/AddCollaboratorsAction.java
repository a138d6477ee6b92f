/*
 * Adds users or groups as collaborators to one existing project, found by its name, an optional
 * acronym and its type. createFromJSON builds an instance from a JSON config, and toJSON writes
 * the same keys back. run first finds the project for the configured type. It then reads the
 * current collaborators and merges them with the configured principals, treating an empty merge
 * result as nothing to add. Each principal that is left is looked up by exact name. A missing one
 * fails the sub action unless ignoreMissingPrincipals is set, and the principals found are sent in
 * a single addCollaborators call.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.AddCollaboratorsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASType;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.CollaboratorPrincipal;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.CollaboratorPrincipals;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a list of collaborators to an existing APP Solution or Workflow
 * Solution.
 *
 */
public class AddCollaboratorsAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = AddCollaboratorsAction.class.getName();

	public static final String IDENTIFIER = "ADDCOLLABORATORS";

	/**
	 * JSON keys read by createFromJSON and written by toJSON. Name, type and principals are the
	 * expected keys; acronym, ignoreMissingPrincipals and maxBASQueryRetries are optional.
	 */
	private static final String PARAM_NAME = "name";
	private static final String PARAM_ACRONYM = "acronym";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_PRINCIPALS = "principals";
	private static final String PARAM_IGNOREMISSINGPRINCIPALS = "ignoreMissingPrincipals";
	private static final String PARAM_MAXBASQUERYRETRIES = "maxBASQueryRetries";

	// @formatter:off
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { 

			PARAM_NAME,
			PARAM_TYPE,
			PARAM_PRINCIPALS,
	});
	// @formatter:on

	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	static {

		// --- name
		// see above

		// --- acronym
		OPTIONALCONFIGPARAMS.put(PARAM_ACRONYM, new Optional(true, "-null-"));

		// --- type
		// see above

		// --- ignoreMissingPrincipals
		OPTIONALCONFIGPARAMS.put(PARAM_IGNOREMISSINGPRINCIPALS, new Optional(true, "false"));

		// --- maxBASQueryRetries
		OPTIONALCONFIGPARAMS.put(PARAM_MAXBASQUERYRETRIES, new Optional(true, "5"));

		// --- principals
		// mandatory
	}

	/**
	 * Factory method, creates an instance from a JSON config
	 * 
	 * @param debug                         log
	 * @param indent                        indent level
	 * @param localConfig                   local configuration
	 * @param parent                        parent action
	 * @param stats                         validation statistics to aggregate
	 *                                      statics from subactions
	 *
	 * 
	 * @param config current parsing context during creation from JSON
	 * 
	 * @throw IllegalArgumentException on parsing errors
	 */
	public static AddCollaboratorsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {

		// In validation mode, problems are collected into stats instead of being thrown. Outside
		// validation mode, only an enabled action has its mandatory parameters checked here. A
		// disabled action or a null isEnabled skips those checks, and a key missing then is left
		// null below.
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {

			// The log is handed to validateConfig only when info logging is enabled for this
			// class; otherwise null is passed.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					AddCollaboratorsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent,
					localConfig, config, null, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);

		} else {

			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {

				// in case of no validation check for mandatory parameters if action is enabled

				// --- name
				if (!config.has(PARAM_NAME)) {
					throw new IllegalArgumentException("Parameter '" + PARAM_NAME + "' is missing");
				}

				// --- type
				if (!config.has(PARAM_TYPE)) {
					throw new IllegalArgumentException("Parameter '" + PARAM_TYPE + "' is missing");
				}

				// --- principals
				if (!config.has(PARAM_PRINCIPALS)) {
					throw new IllegalArgumentException("Parameter '" + PARAM_PRINCIPALS + "' is missing");
				}

			}
		}

		// --- name
		final String name = config.has(PARAM_NAME) ? resolve(debug, localConfig, config.getString(PARAM_NAME)) : null;

		// --- acronym
		final String acronym = config.has(PARAM_ACRONYM)
				? resolve(debug, localConfig, config.getString(PARAM_ACRONYM))
				: null;

		// --- type
		String type = config.has(PARAM_TYPE) ? resolve(debug, localConfig, config.getString(PARAM_TYPE)) : null;

		// --- ignoreMissingPrincipals
		boolean ignoreMissingPrincipals = config.has(PARAM_IGNOREMISSINGPRINCIPALS)
				? config.getBoolean(PARAM_IGNOREMISSINGPRINCIPALS)
				: false;

		// --- maxBASQueryRetries
		int maxBASQueryRetries = config.has(PARAM_MAXBASQUERYRETRIES) ? config.getInt(PARAM_MAXBASQUERYRETRIES) : 5;

		// --- principals
		List<CollaboratorPrincipal> principals = new ArrayList<>();

		// A missing principals key yields an empty list rather than null, so run and toJSON can
		// always iterate it. Each array element must be a JSON object, or getJSONObject throws a
		// JSONException.
		JSONArray arr = config.has(PARAM_PRINCIPALS) ? config.getJSONArray(PARAM_PRINCIPALS) : null;
		final int size = arr != null ? arr.length() : 0;
		for (int i = 0; i < size; i++) {

			principals.add(new CollaboratorPrincipal(arr.getJSONObject(i)));

		}

		// Defaults applied above are ignoreMissingPrincipals false and 5 query retries, the same
		// values recorded in OPTIONALCONFIGPARAMS. getBoolean and getInt throw a JSONException
		// when the value can't be read as that type.
		return new AddCollaboratorsAction(commonData, name, acronym, type, ignoreMissingPrincipals, principals,
				maxBASQueryRetries);
	}

	private String name;
	private String acronym;
	private String type;
	private boolean ignoreMissingPrincipals;
	/**
	 * The initializer is replaced by the constructor argument, which is stored without copying.
	 */
	private List<CollaboratorPrincipal> principals = new ArrayList<>();
	private int maxBASQueryRetries;

	public AddCollaboratorsAction(CommonData commonData, String name, String acronym, String type,
			boolean ignoreMissingPrincipals, List<CollaboratorPrincipal> principals, int maxBASQueryRetries) {

		super(commonData, false);
		this.name = name;
		this.acronym = acronym;
		this.type = type;
		this.ignoreMissingPrincipals = ignoreMissingPrincipals;
		this.principals = principals;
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

		// toJSONCommon supplies the shared fields. org.json's put drops a key whose value is null,
		// so an unset name, acronym or type is left out of the result.
		JSONObject result = toJSONCommon();

		result.put(PARAM_NAME, this.name);
		result.put(PARAM_ACRONYM, this.acronym);
		result.put(PARAM_TYPE, this.type);
		result.put(PARAM_IGNOREMISSINGPRINCIPALS, this.ignoreMissingPrincipals);
		result.put(PARAM_MAXBASQUERYRETRIES, this.maxBASQueryRetries);

		// --- principals
		JSONArray arr = new JSONArray();
		for (CollaboratorPrincipal principal : this.principals) {
			// Each principal is written in the form it produces for the REST post.
			arr.put(principal.getJSONForPost());
		}
		result.put(PARAM_PRINCIPALS, arr);

		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		final String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The name is appended only when no description is set, for example "<label> - Claims".
		return superLabel + (super.description == null ? (" - " + this.name) : "");
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		// The fine-logging check is done once and reused by every message helper in this run.
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);

		// The start time is taken before the disabled check, so reported durations include the
		// project lookup and every REST call.
		final long start = System.currentTimeMillis();

		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable,
				getClass(), indentStr, localConfig, globalContext, internalContext);

		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();

		try {

			// --- get target member of solution, depending on type, e.g. APP Development or Workflow
			String basTypeStr = null;
			BASType basType = null;

			// The configured type is matched case-insensitively against each BAS_PROJECT_TYPE long
			// name. basTypeStr is used only in messages. Every branch searches with the same name,
			// acronym and retry limit.
			if (BAS_PROJECT_TYPE.BAA_APP.longName.equalsIgnoreCase(this.type)) {
				basTypeStr = "APP";

				basType = BASManagerUtil.searchForAPPApp(debug, rConfig, basRESTEndpointUrl, this.name, this.acronym,
						maxBASQueryRetries);

			} else if (BAS_PROJECT_TYPE.BAA_TK.longName.equalsIgnoreCase(this.type)) {
				basTypeStr = "APP Toolkit";

				basType = BASManagerUtil.searchForAPPTK(debug, rConfig, basRESTEndpointUrl, this.name, this.acronym,
						maxBASQueryRetries);

			} else if (BAS_PROJECT_TYPE.BAA_TEMPLATE.longName.equalsIgnoreCase(this.type)) {
				basTypeStr = "APP Template";

				basType = BASManagerUtil.searchForAPPTemplate(debug, rConfig, basRESTEndpointUrl, this.name,
						this.acronym, maxBASQueryRetries);

			} else if (BAS_PROJECT_TYPE.WF_PA.longName.equalsIgnoreCase(this.type)) {
				basTypeStr = "Workflow Solution";

				basType = BASManagerUtil.searchForWFPA(debug, rConfig, basRESTEndpointUrl, this.name, this.acronym,
						maxBASQueryRetries);

			} else if (BAS_PROJECT_TYPE.WF_TK.longName.equalsIgnoreCase(this.type)) {
				basTypeStr = "Workflow Toolkit";

				basType = BASManagerUtil.searchForWFTK(debug, rConfig, basRESTEndpointUrl, this.name, this.acronym,
						maxBASQueryRetries);

			} else if (BAS_PROJECT_TYPE.WF_TEMPLATE.longName.equalsIgnoreCase(this.type)) {
				basTypeStr = "Workflow Template";

				basType = BASManagerUtil.searchForWFTemplate(debug, rConfig, basRESTEndpointUrl, this.name,
						this.acronym, maxBASQueryRetries);

			} else {

				// A null or unrecognised type reaches this branch, because equalsIgnoreCase(null)
				// is false. The sub action then fails before any lookup is made.
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Unknown solution type '" + this.type
								+ "', allowed values are 'APP', 'APP_TK', 'APP_Template' and 'WF_PA', 'WF_TK', 'WF_Template'");
				return super.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// A null search result means the project was not found. When no acronym was given, the
			// message suggests adding one to make the name distinctive.
			if (basType == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Error managing collaborators for " + basTypeStr + " '" + this.name + "'"
								+ (this.acronym != null ? (" (" + this.acronym + ")") : "") + " - " + basTypeStr
								+ " not found " + (this.acronym == null
										? ", either it does not exist or the name is not destinctive enough, when an acronym should be specified using the \"acronym\" property"
										: ""));
				return super.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// --- get current collaborators
			List<CollaboratorPrincipal> currentCollabs = BASManagerUtil.getCollaboratorPrincipals(debug, rConfig,
					basRESTEndpointUrl, basType);

			// --- check if these are all collaborators after merge => skip
			List<CollaboratorPrincipal> interimTarget = CollaboratorPrincipal.mergeLists(currentCollabs,
					this.principals);

			// An empty merge result returns SKIP before login, so no principal lookups or changes
			// are made.
			if (interimTarget.isEmpty()) {

				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping to add collaborator" + (this.principals.size() > 1 ? "s" : "") + " to project '"
								+ this.name + "' (" + basType.getAcronym()
								+ ") - No changes required as collaborators to be added already present");

				return AutomationActionStatus.SKIP;

			}

			// --- validate all principals from input, check if they exist, filter out missing
			// ones depending on ignoreMissingPrincipals property
			String bpmCSRFToken = BASManagerUtil.login(debug, rConfig, basRESTEndpointUrl);
			// Principals that exist go into finalTarget and those that don't go into
			// missingPrincipals. One login token is reused for every lookup in the loop.
			List<CollaboratorPrincipal> finalTarget = new ArrayList<>();
			List<String> missingPrincipals = new ArrayList<>();
			for (CollaboratorPrincipal principal : interimTarget) {

				// Each lookup uses the principal's name and its user/group flag. hasExactPrincipal
				// requires an exact name match, so a search that returns only similar names counts
				// as missing. For example, merged [alice, bob] where only alice matches gives
				// finalTarget [alice] and missing [bob].
				CollaboratorPrincipals principals = BASManagerUtil.getPrincipalsByName(debug, rConfig,
						basRESTEndpointUrl, bpmCSRFToken, basType, principal.getName(), principal.isUser());

				if (!principals.hasExactPrincipal(principal.getName())) {
					missingPrincipals.add(principal.getName());
				} else {
					finalTarget.add(principal);
				}

			}

			// Without ignoreMissingPrincipals, any missing principal fails the whole sub action
			// and nothing is added. With the flag set, a warning is logged and the principals
			// found are still added.
			if (!missingPrincipals.isEmpty()) {

				if (!ignoreMissingPrincipals) {

					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure adding collaborator"
							+ (this.principals.size() > 1 ? "s" : "") + " - Following principal"
							+ ((missingPrincipals.size() > 1) ? "s are" : " is") + " missing for project '" + this.name
							+ "': " + missingPrincipals);

					return super.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				} else {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "WARNING - Following principal"
							+ ((missingPrincipals.size() > 1) ? "s are" : " is") + " missing and "
							+ ((missingPrincipals.size() > 1) ? "are" : "is")
							+ " ignored when modifying collaborators for project '" + this.name + "': "
							+ missingPrincipals);
				}
			}

			// interimTarget was not empty, so an empty finalTarget means every principal was
			// missing. That can only happen here when ignoreMissingPrincipals is true, since
			// otherwise the method has already returned.
			if (finalTarget.isEmpty()) {

				String pluralS = missingPrincipals.size() > 1 ? "s" : "";

				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping adding collaborator"
						+ (this.principals.size() > 1 ? "s" : "") + " - No changes required to collaborators of project '"
						+ this.name + "' after discarding non-existing user" + pluralS + "/group" + pluralS);

				return AutomationActionStatus.SKIP;

			}

			// --- call add collaborators
			AddCollaboratorsResult result = BASManagerUtil.addCollaborators(debug, rConfig, basRESTEndpointUrl,
					basType, finalTarget);

			// Only the principals that survived the existence check are sent, and success is taken
			// from the result's successful flag.
			if (result.successful) {

				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						System.currentTimeMillis() - start, "Successfully added collaborator"
								+ (finalTarget.size() > 1 ? "s" : "") + " to solution '" + this.name + "'");

				return AutomationActionStatus.SUCCESS;
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						System.currentTimeMillis() - start,
						"Error adding collaborator" + (finalTarget.size() > 1 ? "s" : "") + " to solution '"
								+ this.name + "'\n");

				return super.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

		} finally {
			// Logs completion on every exit from the try block, including the SKIP, failure and
			// success returns and any exception.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}

	}



}
