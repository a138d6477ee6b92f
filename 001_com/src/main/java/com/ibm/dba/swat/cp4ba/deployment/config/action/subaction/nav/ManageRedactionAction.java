/*
 * Applies a configured set of role-based redaction changes to one P8 repository through the ICN
 * REST endpoint: repository-level editor permissions, redaction reasons, redaction roles and
 * redaction policies. createFromJSON turns the sub-action's JSON into four lists of small public
 * entry objects, and toJSON writes them back out. run logs in, finds the named repository, checks
 * that it is enabled for role-based redaction, loads its directories and then passes the lists to
 * four handlers, in forward or reverse order. Each handler reads the current server state and
 * compares each entry with it, so most entries whose wanted state already holds are skipped. The
 * handlers share the login, the connection, the directory result and one mutable
 * connection-details object that collects editor changes until they are pushed; the first failure
 * ends the run, and the result is SKIP only when every handler skipped.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.shared.Entity;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerP8Util;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ConnectionConfigurationDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8LoginResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.DeleteRoleBasedRedactionPolicyResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.DeleteRoleBasedRedactionRoleResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.P8ManageRedactionReasonResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.P8UpdateRedactionPermissionsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionAssignee;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionPolicies;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionPolicy;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionReason;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionReasons;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionRole;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionRoles;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8DirectoriesResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The superclass chain supplies isSkipSubactionsOnFailure, lookupUserOrGroup and the print helpers
 * used throughout. Every failure exit in the handlers converts that flag into a status the same
 * way, so changing that flag's meaning changes the outcome of every error path below.
 */
public class ManageRedactionAction 
	extends AbstractP8BasedAction	
	implements ISubAction {
	
	// ----------------------------------------
	// --- constants  -------------------------
	// ----------------------------------------
		
	public static final String CLASSNAME = ManageRedactionAction.class.getName();
	
	/**
	 * Value reported by getIdentifier for this sub-action.
	 */
	public static final String IDENTIFIER = "MANAGEREDACTION";

	/**
	 * Top-level keys of the sub-action configuration. Only the repository key is required, and
	 * only when the sub-action is enabled; the others fall back to false or to an empty list when
	 * absent.
	 */
	private static final String REPOSITORY = "repository";
	private static final String REVERSEORDER = "reverseOrder";
	private static final String REDACTION_PERMISSIONS = "redactionPermissions";
	private static final String REDACTION_REASONS = "redactionReasons";
	private static final String REDACTION_ROLES = "redactionRoles";
	private static final String REDACTION_POLICIES = "redactionPolicies";
	
	/**
	 * Keys inside each entry of the redactionPermissions array, read by the RedactionPermission
	 * JSON constructor and written by its toJSON.
	 */
	private static final String REDACTION_PERMISSIONS_ACTION = "action";
	private static final String REDACTION_PERMISSIONS_TYPE = "type";
	private static final String REDACTION_PERMISSIONS_ENTITYNAME = "entityName";
	private static final String REDACTION_PERMISSIONS_ENTITYTYPE = "entityType";
	
	/**
	 * Keys inside each reason entry; the same keys serve the top-level redactionReasons array and
	 * the reasons list nested in a policy.
	 */
	private static final String REDACTION_REASONS_ACTION = "action";
	private static final String REDACTION_REASONS_NAME = "name";
	private static final String REDACTION_REASONS_NEWNAME = "newName";
	private static final String REDACTION_REASONS_DESCRIPTION = "description";
	
	/**
	 * Keys inside each role entry. The same keys serve top-level roles and the editor and viewer
	 * lists nested in a policy, where the policy handler reads only action and name.
	 */
	private static final String REDACTION_ROLE_ACTION = "action";
	private static final String REDACTION_ROLE_NAME = "name";
	private static final String REDACTION_ROLE_NEWNAME = "newName";
	private static final String REDACTION_ROLE_DESCRIPTION = "description";
	private static final String REDACTION_ROLE_TYPE = "type";
	private static final String REDACTION_ROLE_ENTITIES = "entities";
	
	/**
	 * Keys inside each policy entry; reasons, editors and viewers hold nested arrays that are
	 * parsed as reason and role entries.
	 */
	private static final String REDACTION_POLICY_ACTION = "action";
	private static final String REDACTION_POLICY_NAME = "name";
	private static final String REDACTION_POLICY_NEWNAME = "newName";
	private static final String REDACTION_POLICY_DESCRIPTION = "description";
	private static final String REDACTION_POLICY_REASONS = "reasons";
	private static final String REDACTION_POLICY_EDITORS = "editors";
	private static final String REDACTION_POLICY_VIEWERS = "viewers";
	
	
	/**
	 * Passed to validateConfig in validation-only mode as the keys a definition is expected to
	 * carry.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {REPOSITORY});
	/**
	 * Optional keys for validation, each paired with an Optional holding false and a default text:
	 * "false" for the reverse-order flag and "-none-" for each of the four operation lists. Map.of
	 * builds an immutable map.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of(REVERSEORDER, new Optional(false, "false"), REDACTION_PERMISSIONS, new Optional(false, "-none-"), REDACTION_REASONS, new Optional(false, "-none-"), REDACTION_ROLES, new Optional(false, "-none-"), REDACTION_POLICIES, new Optional(false, "-none-"));
 
	
	// ----------------------------------------
	// --- member variables -------------------
	// ----------------------------------------
	
	private String repository;
	/**
	 * Chooses the order in run: false handles permissions, reasons, roles, then policies; true
	 * runs the same four handlers from policies back to permissions.
	 */
	private boolean inReverseOrder;
	/**
	 * After createFromJSON none of the four lists is null, because absent keys give empty lists;
	 * an empty list makes its handler return SKIP without any server call.
	 */
	private List<RedactionPermission> permissions;
	private List<RedactionReason> reasons;
	private List<RedactionRole> roles;
	private List<RedactionPolicy> policies;
	
	
	// ----------------------------------------
	// --- constructors & descructors ---------
	// ----------------------------------------
	
	public static ManageRedactionAction createFromJSON(
			ILog debug, int indent,
			ILocalConfig localConfig, IAction parent, 
			AutomationScriptValidationStats stats,
			JSONObject config) {
		
		// The common data is extracted before the mode check, so both a validation-only parse and
		// a real run build the action from it.
		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);
		
		// validate JSON definition
		if (localConfig.isOnlyValidation()) {
			// In validation-only mode the definition is checked against the expected and optional
			// key sets, with stats passed along; the debug log is handed over only when info
			// logging is on, otherwise null.
			validateConfig(
					(debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, 
					false, ManageRedactionAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), 
					stats, parent, localConfig, config, null, 
					EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			
			// verify mandatory params in case the subaction gets really enabled 
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			// isEnabled may be null, which is treated like false. Only an enabled sub-action must
			// name a repository, so a disabled entry without one still parses.
			if (isEnabled != null && isEnabled) {
				if (!config.has(REPOSITORY)) {
					throw new IllegalArgumentException("Parameter '" + REPOSITORY + "' is missing");
				}
			}
		}
		
		// Absent keys give null for the repository and false for the order flag; the arrays below
		// give empty lists instead, which is why later code never checks the lists for null.
		String repository = config.has(REPOSITORY) ? config.getString(REPOSITORY) : null;
		boolean inReverseOrder = config.has(REVERSEORDER) ? config.getBoolean(REVERSEORDER) : false;
		
		List<RedactionPermission> permissions = new ArrayList<>();
		List<RedactionReason> reasons = new ArrayList<>();
		List<RedactionRole> roles = new ArrayList<>();
		List<RedactionPolicy> policies = new ArrayList<>();
		
		// Each array is optional and a missing key yields length 0. getJSONArray and getJSONObject
		// throw a JSONException when a value has the wrong JSON type, which aborts construction of
		// the whole action.
		JSONArray arr = config.has(REDACTION_PERMISSIONS) ? config.getJSONArray(REDACTION_PERMISSIONS) : null;
		int len = arr != null ? arr.length() : 0;		
		for (int cnt = 0; cnt < len; cnt++) {
			permissions.add(new RedactionPermission(arr.getJSONObject(cnt)));
		}
	
		arr = config.has(REDACTION_REASONS) ? config.getJSONArray(REDACTION_REASONS) : null;
		len = arr != null ? arr.length() : 0;		
		for (int cnt = 0; cnt < len; cnt++) {
			// Top-level reasons are parsed with forPolicy false, so their action comes from the
			// add/delete/update set: they create, delete or change reasons on the server. Reasons
			// nested in a policy use add/remove/update instead, because there they edit the
			// policy's reference list.
			reasons.add(new RedactionReason(false, arr.getJSONObject(cnt)));
		}
		
		arr = config.has(REDACTION_ROLES) ? config.getJSONArray(REDACTION_ROLES) : null;
		len = arr != null ? arr.length() : 0;		
		for (int cnt = 0; cnt < len; cnt++) {
			// Top-level roles also use forPolicy false, which makes the RedactionRole constructor
			// reject an ADD entry without a type.
			roles.add(new RedactionRole(false, arr.getJSONObject(cnt)));
		}
		
		arr = config.has(REDACTION_POLICIES) ? config.getJSONArray(REDACTION_POLICIES) : null;
		len = arr != null ? arr.length() : 0;		
		for (int cnt = 0; cnt < len; cnt++) {
			// Each policy parses its own nested reasons, editors and viewers with forPolicy true.
			policies.add(new RedactionPolicy(arr.getJSONObject(cnt)));
		}
		
		return new ManageRedactionAction(commonData, repository, inReverseOrder, permissions, reasons, roles, policies);
	}
	
	public ManageRedactionAction(AbstractActionSubActionBase.CommonData commonData,
			String repository, boolean inReverseOrder,
			List<RedactionPermission> permissions,
			List<RedactionReason> reasons,
			List<RedactionRole> roles,
			List<RedactionPolicy> policies) {
		
		super(commonData, false);
		this.repository = repository;
		this.inReverseOrder = inReverseOrder;
		this.permissions = permissions;
		this.reasons = reasons;
		this.roles = roles;
		this.policies = policies;
	}

	
	// ----------------------------------------
	// --- methods & implementations ----------
	// ----------------------------------------

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * Both flags are false: this sub-action changes server configuration and is neither a download
	 * nor a connection test.
	 */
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
		
		// Starts from the fields written by toJSONCommon and adds this sub-action's keys. The four
		// arrays are written even when empty, and createFromJSON treats an empty array like a
		// missing key, so the output parses back to the same lists.
		JSONObject ret = toJSONCommon();
		
		ret.put(REPOSITORY, this.repository);
		ret.put(REVERSEORDER, this.inReverseOrder);
		
		JSONArray arr = new JSONArray();
		for (RedactionPermission entry : permissions) {
			arr.put(entry.toJSON());
		}
		ret.put(REDACTION_PERMISSIONS, arr);
		
		arr = new JSONArray();
		for (RedactionReason entry : reasons) {
			arr.put(entry.toJSON());
		}
		ret.put(REDACTION_REASONS, arr);
		
		arr = new JSONArray();
		for (RedactionRole entry : roles) {
			arr.put(entry.toJSON());
		}
		ret.put(REDACTION_ROLES, arr);
		
		arr = new JSONArray();
		for (RedactionPolicy entry : policies) {
			arr.put(entry.toJSON());
		}
		ret.put(REDACTION_POLICIES, arr);
		
		return ret;
	}

	@Override
	public AutomationActionStatus run(
			ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, 
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		
		// The start time is handed to printCompleteSubAction in the finally block, which runs on
		// every return path, early failures included.
		long start = System.currentTimeMillis();
		
		// check if method is disabled
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(
				debug, isFineLoggable, this.getClass(), indentStr, 
				localConfig, globalContext, internalContext);
		// A non-null status from the disabled check is returned unchanged, before any login or
		// server call.
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		} else {
			printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		}
		
		// All server calls below go through this one ICN login; when it fails nothing has been
		// changed on the server.
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		
		try {
			
			ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
			
			if (icnLogin.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure - Unable to login to ICN");
				// Every failure exit uses this choice: FAILUREANDSKIPREMAINING when
				// isSkipSubactionsOnFailure is set, plain FAILURE otherwise.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// get ICN repository configurations
			
			Connections conConfigs = ICNManagerUtil.getConnections(icnLogin);
			
			if (!conConfigs.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage role-based redactions - Error: " + conConfigs.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// The repository is matched by the configured name against the ICN repository
			// configurations; no match is a failure, not a skip.
			final Connection conConfig = conConfigs.getRepositoryConfigByName(repository);
			if (conConfig == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage role-based redactions - Repository '" + repository + "' not found");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// logon to given P8 repository
			
			P8LoginResult p8LogonResult = ICNManagerP8Util.logonToP8Repository(icnLogin, conConfig);
			
			// The logon result is checked before the connection details are read; on failure the
			// server's error text is appended to the log message.
			if (!p8LogonResult.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage role-based redactions - Could not logon to repository '" + repository + "' "
								+ p8LogonResult.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// check redaction configuration
			
			P8ConnectionConfigurationDetails conDetails =
					ICNManagerP8Util.getP8ConnectionConfigurationDetails(icnLogin, conConfig); 
			
			// conDetails is the mutable object shared by the permission and role handlers: editor
			// additions and removals are recorded in it and then sent with
			// updateRedactionPermissions.
			if (!conDetails.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage role-based redactions - Error: " + conDetails.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// This check runs before any list is examined, so a repository not enabled for
			// role-based redaction fails the run even when all four lists are empty.
			if (!conDetails.isRedactionEnabled()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage role-based redactions - Repository '" + conConfig.getName() 
							+ "' is not enabled for role-based redactions");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// get directories
			
			P8DirectoriesResult directories = ICNManagerP8Util.getP8Directories(icnLogin, conConfig); 
			
			// Directories are loaded once and passed to the permission, role and policy handlers;
			// the reasons handler does not take them.
			if (!directories.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage redaction permissions - Error: " + directories.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// process defined operations
			
			boolean allSkipped = true;
			
			// Forward order builds prerequisites first: creating or updating a policy fails when a
			// referenced reason or role is missing, and the policy handler fetches both lists
			// afresh, so it sees items created by the earlier handlers in this run. Reverse order
			// runs the policy handler first, so policies are handled before the roles and reasons
			// they name.
			if (!inReverseOrder) {
				
				// process permissions operations
				
				AutomationActionStatus permissionResult = handleRedactionPermissions(debug, isFineLoggable, indentStr, icnLogin, conConfig, conDetails, directories);
				// A failure, with or without skipping the remaining sub-actions, stops the run here.
				if (permissionResult == AutomationActionStatus.FAILURE || permissionResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return permissionResult;
				} else if (permissionResult != AutomationActionStatus.SKIP) {
					// Any status other than the two failures and SKIP counts as a change, which
					// makes the overall result SUCCESS at the end.
					allSkipped = false;
				}
				
				// process reasons operations
				
				AutomationActionStatus reasonsResult = handleRedactionReasons(debug, isFineLoggable, indentStr, icnLogin);
				if (reasonsResult == AutomationActionStatus.FAILURE || reasonsResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return reasonsResult;
				} else if (reasonsResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
				
				// process artifact roles operations
				
				AutomationActionStatus rolesResult = handleRedactionRoles(debug, isFineLoggable, indentStr, icnLogin, conConfig, conDetails, directories);
				if (rolesResult == AutomationActionStatus.FAILURE || rolesResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return rolesResult;
				} else if (rolesResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
				
				// process redaction policies operations
				
				AutomationActionStatus policiesResult = handleRedactionPolicies(debug, isFineLoggable, indentStr, icnLogin, conConfig, conDetails, directories);
				if (policiesResult == AutomationActionStatus.FAILURE || policiesResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return policiesResult;
				} else if (policiesResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
				
			} else {
				
				// process redaction policies operations
				
				AutomationActionStatus policiesResult = handleRedactionPolicies(debug, isFineLoggable, indentStr, icnLogin, conConfig, conDetails, directories);
				// Same status handling as the forward branch; only the order of the four handlers
				// is reversed.
				if (policiesResult == AutomationActionStatus.FAILURE || policiesResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return policiesResult;
				} else if (policiesResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
				
				// process artifact roles operations
				
				AutomationActionStatus rolesResult = handleRedactionRoles(debug, isFineLoggable, indentStr, icnLogin, conConfig, conDetails, directories);
				if (rolesResult == AutomationActionStatus.FAILURE || rolesResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return rolesResult;
				} else if (rolesResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
				
				// process reasons operations
				
				AutomationActionStatus reasonsResult = handleRedactionReasons(debug, isFineLoggable, indentStr, icnLogin);
				if (reasonsResult == AutomationActionStatus.FAILURE || reasonsResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return reasonsResult;
				} else if (reasonsResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
				
				// process permissions operations
				
				AutomationActionStatus permissionResult = handleRedactionPermissions(debug, isFineLoggable, indentStr, icnLogin, conConfig, conDetails, directories);
				if (permissionResult == AutomationActionStatus.FAILURE || permissionResult == AutomationActionStatus.FAILUREANDSKIPREMAINING) {
					return permissionResult;
				} else if (permissionResult != AutomationActionStatus.SKIP) {
					allSkipped = false;
				}
			}
			
			// everything succeeded
			
			if (allSkipped) {
				// Example: with only reasons configured, the permission, role and policy handlers
				// return SKIP for their empty lists; if every configured reason is an ADD of a
				// reason that already exists, the reasons handler skips as well and the run
				// reports SKIP.
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}
			
		} finally {
			// Runs on every return above, including the early failures.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
	
	private AutomationActionStatus handleRedactionPermissions(ILog debug, boolean isFineLoggable, String indentStr,
			ICNLogin desktop, Connection conConfig, P8ConnectionConfigurationDetails conDetails, P8DirectoriesResult directories) {
		
		// An empty list returns before the try block, so neither the start nor the completion
		// message is logged for it.
		if (permissions.isEmpty()) {
			return AutomationActionStatus.SKIP;
		}
		
		try {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Starting to handle role-based redaction permissions for repository '" + repository + "'");
			
			boolean allSkipped = true;

			// process given actions
			
			for (RedactionPermission permission : permissions) {
				
				// Removal uses the configured name as given, without a directory lookup. A type of
				// POLICY targets the policy-editor list; any other type, null included, targets
				// the redaction-editor list.
				if (permission.action == ACTION.REMOVE) {
					
					if (permission.redactionArtifactType == RoleBasedRedactionAssignee.REDACTION.POLICY) {
						
						// A name not listed is logged and skipped. A removal is recorded in
						// conDetails, and the server receives it only after the loop, when
						// conDetails reports a change.
						if (!conDetails.hasRedactionPolicyEditor(permission.entityName)) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipping removal of " + permission.entityType.label + " entity '"+ permission.entityName 
									+ "' - Entity not listed as policy editor");
						} else {
							conDetails.removeRedactionPolicyEditor(permission.entityName);
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Removed " + permission.entityType.label + " entity '" + permission.entityName + "' as policy editor");
						}
						
					} else {
						
						if (!conDetails.hasRedactionEditor(permission.entityName)) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipping removal of " + permission.entityType.label + " entity '"+ permission.entityName 
									+ "' - Entity not listed as redaction editor");
						} else {
							conDetails.removeRedactionEditor(permission.entityName);
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Removed " + permission.entityType.label + " entity '" + permission.entityName + "' as redaction editor");
						}
					}
					
				} else if (permission.action == ACTION.ADD) {
					
					// Adding needs the directory entry. A failed lookup ends the handler with a
					// failure before the batched update below, so changes recorded for earlier
					// entries in this call are not sent by it.
					P8UserGroupSearchResult.P8UserGroup userOrGroup =
							lookupUserOrGroup(debug, CLASSNAME, isFineLoggable, indentStr, "permissions", desktop, conConfig, directories, permission.entityType, permission.entityName);
				
					if (userOrGroup == null) {
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
					
					// An allow assignee is built from the resolved principal. The duplicate checks
					// below use the principal's short name, whereas removal above uses the
					// configured name.
					RoleBasedRedactionAssignee assignee = RoleBasedRedactionAssignee.getAllowAssignee(userOrGroup);
					
					// For ADD, a type other than POLICY or REDACTION still performs the lookup but
					// records nothing.
					if (permission.redactionArtifactType == RoleBasedRedactionAssignee.REDACTION.POLICY) {
						
						if (conDetails.hasRedactionPolicyEditor(userOrGroup.shortName)) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipping to add redaction permissions - Entry for " + permission.entityType.label 
										+ " '" + permission.entityName + "' already exists");
						} else {
							conDetails.addRedactionPolicyEditor(assignee);
							allSkipped = false;
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Added entry for " + permission.entityType.label 
									+ " '" + permission.entityName + "' as policy editor");
						}
						
					} else if (permission.redactionArtifactType == RoleBasedRedactionAssignee.REDACTION.REDACTION) {
						
						if (conDetails.hasRedactionEditor(userOrGroup.shortName)) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipping to add redaction permissions - Entry for " + permission.entityType.label 
										+ " '" + permission.entityName + "' already exists");
						} else {
							conDetails.addRedactionRoleEditor(assignee);
							allSkipped = false;
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Added entry for " + permission.entityType.label 
									+ " '" + permission.entityName + "' as redaction editor");
						}
					}
				}
			}
			
			// All recorded additions and removals go to the server in one update, sent only when
			// conDetails reports a change; if every entry already matched, no write call is made.
			if (conDetails.haveRedactionPermissionsChanged()) {
				P8UpdateRedactionPermissionsResult updateRedactionResult = ICNManagerP8Util.updateRedactionPermissions(desktop, conDetails);
				if (!updateRedactionResult.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
							"Failure to manage redaction permissions - Error: " + updateRedactionResult.getErrorMessage());
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				} else {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Succesfully updated redaction permissions");
				}
			}
			
			if (allSkipped) {
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}
			
		} finally {
			// In finally, so the completion message is logged on every exit once the list is
			// non-empty, failure returns included.
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Completed handling of role-based redaction permissions for repository '" + repository + "'");
		}
	}
	
	private AutomationActionStatus handleRedactionReasons(
			ILog debug, boolean isFineLoggable, String indentStr,
			ICNLogin desktop) {
		
		// Same empty-list shortcut as the permission handler.
		if (reasons.isEmpty()) {
			return AutomationActionStatus.SKIP;
		}
		
		try {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Starting to handle role-based redaction reasons");
			
			// Reasons are fetched with the ICN login alone, without the repository connection,
			// once before the loop; every entry is checked against this one fetched list.
			RoleBasedRedactionReasons redactionReasons = ICNManagerP8Util.getRoleBasedRedactionsReasons(desktop);
			
			if (!redactionReasons.isSucess()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage redaction reasons - Error: " + redactionReasons.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// process given actions
			
			boolean allSkipped = true;
			
			for (RedactionReason reason : reasons) {
				
				// The existing reason is looked up by the configured name before the action is
				// examined, so each branch below knows whether it exists.
				RoleBasedRedactionReason existingReason = redactionReasons.getReasonByName(reason.name);
				
				// Deleting a missing reason and adding an existing one are both treated as already
				// done and logged as skips, so a repeated run does not fail on them; only a failed
				// server call fails the handler.
				if (reason.action == ACTION.DELETE) {
					
					if (existingReason == null) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping deletion of redaction reason '" + reason.name + "' - Redaction reason does not exist");
					} else {
						P8ManageRedactionReasonResult deletionResult = ICNManagerP8Util.deleteRoleBasedRedactionsReason(desktop, existingReason);
						if (!deletionResult.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to delete redaction reason '" + reason.name + "' - Error: " + deletionResult.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
							"Successfully deleted redaction reason '" + reason.name + "'");
						allSkipped = false;
					}
					
				} else if (reason.action == ACTION.ADD) {
					
					if (existingReason != null) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping creation of redaction reason '" + reason.name + "' - Redaction reason already exists");
					} else {
						// A new reason takes the configured name and description; newName plays no
						// part in creating one.
						RoleBasedRedactionReason newReason = new RoleBasedRedactionReason(reason.name, reason.description);
						P8ManageRedactionReasonResult saveNewResult = ICNManagerP8Util.saveRoleBasedRedactionsReason(desktop, newReason);
						if (!saveNewResult.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to create redaction reason '" + reason.name + "' - Error: " + saveNewResult.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Successfully created redaction reason '" + reason.name + "'");
						allSkipped = false;
					}
				}
				
				// A separate if rather than an else-if, but an entry holds a single action, so at
				// most one of the three branches runs. Unlike delete and add, updating a reason
				// that does not exist is a failure.
				if (reason.action == ACTION.UPDATE) {
					
					if (existingReason == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to update redaction reason '" + reason.name + "' - Redaction reason does not exist");
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						
					} else {
					
						// A rename is attempted only when newName is set and differs from name,
						// and it fails if another reason already has the new name. Example: name
						// A, newName B, with B present on the server gives a failure; newName A
						// changes nothing.
						if (reason.newName != null && !reason.newName.equals(reason.name)) {
							RoleBasedRedactionReason existingNewNameReason = redactionReasons.getReasonByName(reason.newName);
							if (existingNewNameReason != null) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Failure to update redaction reason '" + reason.name + "' - A reason with the new name '" + reason.newName + "' already exists");
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							existingReason.setName(reason.newName);
						}
						// A null description keeps the current one; any other value replaces it.
						if (reason.description != null) {
							existingReason.setDescription(reason.description);
						}
						
						// The save is sent only when the reason object reports a change, so an
						// update whose name and description already match makes no server call and
						// is logged as a skip.
						if (existingReason.isModified()) {
							P8ManageRedactionReasonResult saveNewResult = ICNManagerP8Util.saveRoleBasedRedactionsReason(desktop, existingReason);
							if (!saveNewResult.isSucess()) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Failure to update redaction reason '" + reason.name + "' - Error: " + saveNewResult.getErrorMessage());
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Successfully updated redaction reason '" + reason.name + "'" 
											+ (reason.newName != null ? " - New name '" + reason.newName + "'" : ""));
							allSkipped = false;
							
						} else {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipping update of redaction reason '" + reason.name + "' - Name and description are already correct");
						}
					}
				}
			}
			
			if (allSkipped) {
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}
			
		} finally {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Completed handling role-based redaction reasons");
		}
	}
	
	private AutomationActionStatus handleRedactionRoles(
			ILog debug, boolean isFineLoggable, String indentStr,
			ICNLogin desktop, Connection conConfig, 
			P8ConnectionConfigurationDetails conDetails,
			P8DirectoriesResult directories) {
		
		// Same empty-list shortcut as the other handlers.
		if (roles.isEmpty()) {
			return AutomationActionStatus.SKIP;
		}
		
		try {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Starting to handle role-based redaction roles");
			
			// This local list of the repository's current roles shadows the field of the same
			// name; the loop below therefore iterates this.roles, the configured entries, while
			// roles means the server list.
			RoleBasedRedactionRoles roles = ICNManagerP8Util.getRoleBasedRedactionsRoles(desktop, conConfig, conDetails);
			
			if (!roles.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage redaction roles - Error: " + roles.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// process given actions
			
			boolean allSkipped = true;
			
			for (RedactionRole role : this.roles) {
				
				// Looked up by the configured name; for ADD the same variable later holds the
				// newly built role.
				RoleBasedRedactionRole newOrExistingRole = roles.getRoleByName(role.name);
				
				// Adding a role whose name already exists is skipped whatever its type or members,
				// so ADD never changes an existing role.
				if (role.action == ACTION.ADD) {
					
					if (newOrExistingRole != null) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping creation of " + role.type.label + " redaction role '" + role.name 
								+ "' - Role with same name already exists");
					} else {
						
						// create role
						
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Starting to create new " + role.type.label + " redaction role " + role.name + "'");
						
						// Entities marked DELETE are skipped for a new role; every other entity is
						// resolved in the directories, and one failed lookup ends the handler
						// before the role is saved.
						List<RoleBasedRedactionAssignee> entities = new ArrayList<RoleBasedRedactionAssignee>();
						for (Entity entity : role.entities) {
							
							if (entity.action == ACTION.DELETE) {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Skipping " + entity.entityType.label + " '" + entity.name + "' - Removing it for a new role is not possible");
								
							} else {
								
								P8UserGroupSearchResult.P8UserGroup userOrGroup =
										lookupUserOrGroup(debug, CLASSNAME, isFineLoggable, indentStr, "permissions", desktop, conConfig, directories, entity.entityType, entity.name);
								if (userOrGroup == null) {
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								
								// Each assignee keeps the permission parsed for its entity with
								// ACCESSTYPE.ALLOW_DENY, unlike the UPDATE path below, which
								// builds allow assignees.
								entities.add(new RoleBasedRedactionAssignee(entity.permission, userOrGroup));
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Added " + entity.entityType.label + " '" + entity.name + "'");
							}
						}
						
						// Viewer roles are built from name, description and entities alone. Editor
						// roles also take conDetails; when that reports new assignees, the
						// repository-level editor list is pushed with updateRedactionPermissions
						// before the role is saved, and the flag is reset after the push succeeds.
						if (role.type == RoleBasedRedactionRole.TYPE.VIEWER) {
							newOrExistingRole = RoleBasedRedactionRole.createViewerRole(role.name, role.description, entities);
							
						} else {
							newOrExistingRole = RoleBasedRedactionRole.createEditorRole(conDetails, role.name, role.description, entities);
							
							if (newOrExistingRole.hasNewAssignees()) {
								P8UpdateRedactionPermissionsResult updateResult = ICNManagerP8Util.updateRedactionPermissions(desktop, conDetails);
								if (!updateResult.isSucess()) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Failure to update redaction role editors for repository '" 
											+ conConfig.getName() + "' - Error: " + updateResult.getErrorMessage());
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Successfully updated redaction role editors for repository '" + conConfig.getName() + "'");
								newOrExistingRole.resetHasNewAssignees();
							}
						}
						
						// After a successful save the role is registered with addAddedRole on the
						// same local list that getRoleByName searches at the top of each
						// iteration.
						RoleBasedRedactionRoles addedRole = ICNManagerP8Util.saveRoleBasedRedactionsRole(desktop, conConfig, conDetails, newOrExistingRole);
						if (!addedRole.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to create " + role.type.label + " redaction role '" + role.name 
									+ "' - Error: " + addedRole.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
							"Successfully created " + role.type.label + " redaction role '" + role.name 
								+ "' in repository '" + conConfig.getName() + "'");
						roles.addAddedRole(newOrExistingRole);
						allSkipped = false;
					}
					
				} else if (role.action == ACTION.UPDATE) {
					
					// Unlike ADD, UPDATE of a missing role is a failure. The type is optional in
					// the message because an update entry may omit it.
					if (newOrExistingRole == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to update" + (role.type != null ? " " + role.type.label : "") + " redaction role '" + role.name 
								+ "' - Role does not exist");
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					} else {
						
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Starting to update " + newOrExistingRole.getType().label + " redaction role " + role.name + "'");
						
						// A given name or description is applied without comparing it with the
						// current value.
						if (role.newName != null) {
							newOrExistingRole.setName(role.newName);
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Updated name to '" + role.newName + "'");
						}
					
						if (role.description != null) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Updated description to '" + role.description + "'");
							newOrExistingRole.setDescription(role.description);
						}
						
						// Entity changes: REMOVE matches the configured name against display
						// names, while ADD resolves the principal and checks for it by
						// distinguished name. Added principals get an allow assignee; the entity's
						// parsed permission is not used here.
						if (role.entities != null && !role.entities.isEmpty()) {
							
							for (Entity entity : role.entities) {
								
								if (entity.action == ACTION.REMOVE) {
									
									if (newOrExistingRole.hasAssigneeByDisplayName(entity.name)) {
										newOrExistingRole.removeAssigneeByDisplayName(entity.name);
										allSkipped = false;
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Removed " + entity.entityType.label + " '" + entity.name + "' from permissions list of redaction role");
									} else {
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Skipping removal of " + entity.entityType.label + " '" + entity.name 
												+ "' from editors of redaction role - Entity is not listed as having permissions");
									}
									
								} else if (entity.action == ACTION.ADD) {
									
									P8UserGroupSearchResult.P8UserGroup userOrGroup =
										lookupUserOrGroup(debug, CLASSNAME, isFineLoggable, indentStr, "permissions", desktop, conConfig, directories, entity.entityType, entity.name);
									if (userOrGroup == null) {
										return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
									}
									
									RoleBasedRedactionAssignee assignee = RoleBasedRedactionAssignee.getAllowAssignee(userOrGroup);
									if (newOrExistingRole.hasAssigneeByName(userOrGroup.distinguishedName)) {
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Skipping to add " + entity.entityType.label + " '" + entity.name 
												+ "' - Entity already has permissions");
									} else {
										newOrExistingRole.addAssignee(assignee);
										allSkipped = false;
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Added " + entity.entityType.label + " '" + entity.name 
												+ "' to permissions list of redaction role");
									}
								}
							}
						}
						
						// New assignees on the role also require the repository-level editor list
						// to be updated; that push happens before the role is saved, as for ADD,
						// and the flag is reset after it succeeds.
						if (newOrExistingRole.hasNewAssignees()) {
							P8UpdateRedactionPermissionsResult updateResult = ICNManagerP8Util.updateRedactionPermissions(desktop, conDetails);
							if (!updateResult.isSucess()) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Failure to manage redaction roles - Repository-level redaction role editors could not be updated - Error: " + updateResult.getErrorMessage());
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Successfully updated repository-level redaction role editors for repository '" + conConfig.getName() + "'");
							newOrExistingRole.resetHasNewAssignees();
						}
						
						// The role is saved on every UPDATE whose role exists, even when nothing
						// was changed, and after a successful save the entry counts as a change
						// for the SKIP decision.
						RoleBasedRedactionRoles updatedRole =
								ICNManagerP8Util.saveRoleBasedRedactionsRole(desktop, conConfig, conDetails, newOrExistingRole);
						if (!updatedRole.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to update " + newOrExistingRole.getType().label + " redaction role - Error: " + updatedRole.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Successfully updated " + newOrExistingRole.getType().label + " redaction role '" + role.name 
									+ "' for repository '" + conConfig.getName() + "'");
						// The local list entry is replaced under the old configured name, since a
						// rename has already changed the role object itself.
						roles.updateUpdatedRole(role.name, newOrExistingRole);
						allSkipped = false;
					}
				}
				
				// Deleting a role that does not exist is logged and skipped, not failed.
				if (role.action == ACTION.DELETE) {
					
					if (newOrExistingRole == null) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping deletion of" + (role.type != null ? " " + role.type.label : "") 
								+ " redaction role '" + role.name + "' - Role does not exist");
					} else {
						
						// A configured type acts as a guard: when it differs from the role's
						// actual type the deletion fails, for example type viewer against an
						// existing editor role. Without a type the role is deleted whatever its
						// type.
						if (role.type != null && newOrExistingRole.getType() != role.type) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to delete " + role.type.label + " redaction roles - Redaction role '" + role.name + "' is of type '" + newOrExistingRole.getType().label + "'");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						
						DeleteRoleBasedRedactionRoleResult deletionResult =
								ICNManagerP8Util.deleteRoleBasedRedactionsRole(desktop, conConfig, newOrExistingRole);
						if (!deletionResult.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to delete " + newOrExistingRole.getType().label + " redaction role '" 
											+ newOrExistingRole.getName() + "' - Error: " + deletionResult.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Successfully deleted " + newOrExistingRole.getType().label + " redaction role '" 
										+ newOrExistingRole.getName() + "'");
						// Removed from the local list after a successful deletion.
						roles.removeDeletedRole(newOrExistingRole);
						allSkipped = false;
					}
				}				
			}
			
			if (allSkipped) {
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}
			
		} finally {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Completed handling role-based redaction roles");
		}
	}
	
	private AutomationActionStatus handleRedactionPolicies(
			ILog debug, boolean isFineLoggable, String indentStr,
			ICNLogin desktop, Connection conConfig,
			P8ConnectionConfigurationDetails conDetails,
			P8DirectoriesResult directories) {
		
		// Same empty-list shortcut. Inside the try block the local policies list of server
		// policies shadows the field, and the loop iterates this.policies.
		if (policies.isEmpty()) {
			return AutomationActionStatus.SKIP;
		}
		
		try {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Starting to handle role-based redaction policies");
			
			// Policies, reasons and roles are fetched here, after the reason and role handlers in
			// forward order, so a policy can reference items created earlier in the same run; any
			// failed fetch ends the handler before any change is made.
			RoleBasedRedactionPolicies policies = ICNManagerP8Util.getRoleBasedRedactionsPolicies(desktop, conConfig);
			if (!policies.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage redaction policies - Error: " + policies.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			RoleBasedRedactionReasons redactionReasons = ICNManagerP8Util.getRoleBasedRedactionsReasons(desktop);
			if (!redactionReasons.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage policies - Reasons could not be loaded - Error: " + redactionReasons.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			RoleBasedRedactionRoles redactionRoles = ICNManagerP8Util.getRoleBasedRedactionsRoles(desktop, conConfig, conDetails);
			if (!redactionRoles.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage policies - Roles could not be loaded - Error: " + redactionRoles.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			boolean allSkipped = true;
			
			for (RedactionPolicy policy : this.policies) {
				
				RoleBasedRedactionPolicy newOrExistingPolicy = policies.getPolicyByName(policy.name);
				
				// --- add new policy -----------------------------------------------
				
				if (policy.action == ACTION.ADD) {
					
					// A new policy collects its references from the fetched lists: each ADD reason
					// must exist, each editor must be an existing EDITOR role and each viewer an
					// existing VIEWER role. DELETE entries are logged and skipped, entries with
					// other actions are ignored, and one missing or mistyped reference fails the
					// handler before anything is saved.
					if (newOrExistingPolicy == null) {
					
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Starting to create redaction policy '" + policy.name + "'");
						
						List<RoleBasedRedactionReason> reasonsForPolicy = new ArrayList<>();
						for (RedactionReason reason : policy.reasons) {
							
							if (reason.action == ACTION.DELETE) {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Skipping '" + reason.name + "' - Removing reason for a new policy is not possible");
								continue;
							} else if (reason.action == ACTION.ADD) {
							
								RoleBasedRedactionReason redactionResaon = redactionReasons.getReasonByName(reason.name);
								if (redactionResaon == null) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Failure to create redaction policy '" + policy.name + "' - Cannot add reason '" + reason.name + "' as reason does not exist");
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								reasonsForPolicy.add(redactionResaon);
								
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Added redaction reason '" + reason.name + "'");
							}
						}
						
						List<RoleBasedRedactionRole> editorsForPolicy = new ArrayList<>();
						for (RedactionRole role : policy.editors) {
							
							if (role.action == ACTION.DELETE) {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Skipping '" + role.name + "' - Removing role for a new policy is not possible");
								continue;
							} else if (role.action == ACTION.ADD) {
								
								RoleBasedRedactionRole existingRole = redactionRoles.getRoleByName(role.name);
								if (existingRole == null) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Failure to create redaction policy '" + policy.name + "' - Role '" + role.name + "' not found");
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								
								if (existingRole.getType() != RoleBasedRedactionRole.TYPE.EDITOR) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Failure to create redaction policy '" + policy.name + "' - Role '" + role.name + "' is a VIEWER role and cannot be added as EDITOR role");
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								
								editorsForPolicy.add(existingRole);
								// allSkipped is cleared while collecting references, before the
								// save; if the save then fails, the handler returns a failure
								// anyway, so the outcome is the same.
								allSkipped = false;
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Added editor redaction role '" + role.name + "'");
							}
						}
						
						List<RoleBasedRedactionRole> viewersForPolicy = new ArrayList<>();
						for (RedactionRole role : policy.viewers) {
							
							if (role.action == ACTION.DELETE) {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Skipping '" + role.name + "' - Removing role for a new policy is not possible");
								continue;
							} else if (role.action == ACTION.ADD) {
								
								RoleBasedRedactionRole existingRole = redactionRoles.getRoleByName(role.name);
								if (existingRole == null) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Failure to create redaction policy '" + policy.name + "' - Role '" + role.name + "' not found");
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								
								if (existingRole.getType() != RoleBasedRedactionRole.TYPE.VIEWER) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Failure to create redaction policy '" + policy.name + "' - Role '" + role.name + "' is a EDITOR role and cannot be added as VIEWER role");
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								
								viewersForPolicy.add(existingRole);
								allSkipped = false;
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Added viewer redaction role '" + role.name + "'");
							}
						}
						
						// The new policy takes the configured name and description; newName is not
						// used when creating.
						RoleBasedRedactionPolicy newPolicy = new RoleBasedRedactionPolicy(
								policy.name, policy.description, reasonsForPolicy, editorsForPolicy, viewersForPolicy);
						RoleBasedRedactionPolicies createdPolicyList = ICNManagerP8Util.saveRoleBasedRedactionsPolicy(desktop, conConfig, newPolicy);
						
						if (!createdPolicyList.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to create policy '" + policy.name + "' - Error: " + createdPolicyList.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created policy '" + policy.name + "'");
						allSkipped = false;
						// The policy registered in the local list is the one from the list
						// returned by the save, not the local newPolicy object.
						policies.addAddedPolicy(createdPolicyList.getPolicyByName(policy.name));
						
					} else {
						// ADD leaves an existing policy of the same name untouched and logs this
						// through the skip-message helper.
						printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping creation of redaction policy '" + policy.name + "' - Policy with same name already exists");
					}
				}
				
				// --- delete policy ------------------------------------------------
				
				if (policy.action == ACTION.DELETE) {
					
					// Deleting a missing policy is logged and skipped; a deleted policy is also
					// taken out of the local list through removeDeletedRolicy.
					if (newOrExistingPolicy == null) {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping deletion of redaction policy '" + policy.name + "' - Policy does not exist");
					} else {
						DeleteRoleBasedRedactionPolicyResult deletionResult =
								ICNManagerP8Util.deleteRoleBasedRedactionsPolicy(desktop, conConfig, newOrExistingPolicy);
						if (!deletionResult.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Failure to delete redaction policy '" + newOrExistingPolicy.getName() + "' - Error: " + deletionResult.getErrorMessage());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Successfully deleted redaction policy '" + newOrExistingPolicy.getName() + "'");
						allSkipped = false;
						policies.removeDeletedRolicy(newOrExistingPolicy);
					}
				}
				
				// --- or update it -------------------------------------------------
				
				if (policy.action == ACTION.UPDATE) {
				
					// Updating a missing policy fails. Otherwise the fetched policy object is
					// changed in place and saved only if it then reports a modification.
					if (newOrExistingPolicy == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to update redaction policy '" + policy.name + "' - Policy does not exist");
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						
					} else {
						
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Starting to update redaction policy '" + policy.name + "'");
						
						// The rename happens only when newName is set and differs from the
						// configured name.
						if (policy.newName != null && !policy.newName.equals(policy.name)) {
							newOrExistingPolicy.setName(policy.newName);
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Update redaction policy name to '" + policy.newName + "'");
						}
						
						// The description is compared with the stored one, so an equal description
						// is not set at all.
						if (policy.description != null && !policy.description.equals(newOrExistingPolicy.getDescription())) {
							newOrExistingPolicy.setDescription(policy.description);
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Update redaction policy description to '" + policy.description + "'");
						}
						
						// Reason edits: REMOVE drops a listed reason and skips an unlisted one;
						// ADD skips a reason already in the policy, otherwise requires it to exist
						// on the server and fails if it does not.
						if (policy.reasons != null && !policy.reasons.isEmpty()) {
							
							for (RedactionReason reason : policy.reasons) {
								
								if (reason.action == ACTION.REMOVE) {
									if (newOrExistingPolicy.hasReason(reason.name)) {
										newOrExistingPolicy.removeReason(reason.name);
										allSkipped = false;
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Removed reason '" + reason.name + "' from redaction policy");
									} else {
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Skipping removal of reason '" + reason.name + "' from redaction policy - Reason is not listed");
									}
								} else if (reason.action == ACTION.ADD) {
									
									if (newOrExistingPolicy.hasReason(reason.name)) {
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Skipping to add reason '" + reason.name + "' - Reason already part of policy");
									} else {
										
										RoleBasedRedactionReason redactionReason = redactionReasons.getReasonByName(reason.name);
										if (redactionReason == null) {
											printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
													"Failure to update redaction policy '" + policy.name + "' - Reason '" + reason.name + "' does not exist");
											return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
										}
										
										newOrExistingPolicy.addReason(redactionReason);
										allSkipped = false;
										printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Added reason '" + reason.name + "' to policy '" + policy.name + "'");
									}
								}
							}
						}
						
						// Editor edits follow the same pattern as reasons, with one more rule: an
						// added role must be of type EDITOR, so naming an existing VIEWER role
						// fails the handler. For entries parsed from JSON the editors and viewers
						// lists are never null.
						for (RedactionRole editor : policy.editors) {
							
							if (editor.action == ACTION.REMOVE) {
								if (newOrExistingPolicy.hasEditorRole(editor.name)) {
									newOrExistingPolicy.removeEditorRole(editor.name);
									allSkipped = false;
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Removed editor role '" + editor.name + "' from redaction policy");
								} else {
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Skipping removal of editor role '" + editor.name + "' from redaction policy - Role is not listed");
								}
							} else if (editor.action == ACTION.ADD) {
								
								if (newOrExistingPolicy.hasEditorRole(editor.name)) {
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Skipping to add editor role '" + editor.name + "' - Role is already part of policy");
								} else {
									
									RoleBasedRedactionRole editorRole = redactionRoles.getRoleByName(editor.name);
									if (editorRole == null) {
										printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Failure to update redaction policy '" + policy.name + "' - Role '" + editor.name + "' does not exist");
										return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
									}
									
									if (editorRole.getType() != RoleBasedRedactionRole.TYPE.EDITOR) {
										printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Failure to update policy '" + policy.name + "' - Role '" + editor.name + "' is a VIEWER role and cannot be added as EDITOR role");
										return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
									}
									
									newOrExistingPolicy.addEditorRole(editorRole);
									allSkipped = false;
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Added editor role '" + editor.name + "' to policy '" + policy.name + "'");
								}
							}
						}
						
						// Viewer edits mirror the editor loop; here an added role must be of type
						// VIEWER, and an EDITOR role of that name fails the handler.
						for (RedactionRole viewer : policy.viewers) {
							
							if (viewer.action == ACTION.REMOVE) {
								if (newOrExistingPolicy.hasViewerRole(viewer.name)) {
									newOrExistingPolicy.removeViewerRole(viewer.name);
									allSkipped = false;
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Removed viewer role '" + viewer.name + "' from redaction policy");
								} else {
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Skipping removal of viewer role '" + viewer.name + "' from redaction policy - Role is not listed");
								}
							} else if (viewer.action == ACTION.ADD) {
								
								if (newOrExistingPolicy.hasViewerRole(viewer.name)) {
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Skipping to add viewer role '" + viewer.name + "' - Role already part of policy");
								} else {
									
									RoleBasedRedactionRole viewerRole = redactionRoles.getRoleByName(viewer.name);
									if (viewerRole == null) {
										printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Failure to update redaction policy '" + policy.name + "' - Role '" + viewer.name + "' does not exist");
										return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
									}
									
									if (viewerRole.getType() != RoleBasedRedactionRole.TYPE.VIEWER) {
										printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Failure to manage policy '" + policy.name + "' - Role '" + viewer.name + "' is a EDITOR role and cannot be added as VIEWER role");
										return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
									}
									
									newOrExistingPolicy.addViewerRole(viewerRole);
									allSkipped = false;
									printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
											"Added viewer role '" + viewer.name + "' to policy '" + policy.name + "'");
								}
							}
						}
						
						// Example: an UPDATE whose only change is adding a reason the policy
						// already has calls no setter on the policy, so nothing is saved and a
						// skip is logged.
						if (newOrExistingPolicy.isModified()) {
							RoleBasedRedactionPolicies updatedPolicyList =
									ICNManagerP8Util.saveRoleBasedRedactionsPolicy(desktop, conConfig, newOrExistingPolicy);
							if (!updatedPolicyList.isSucess()) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
										"Failure to save updated redaction policy '" + policy.name + "' - Error: " + updatedPolicyList.getErrorMessage());
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Successfully saved modified redaction policy '" + policy.name + "' for repository '" + conConfig.getName() + "'");
							allSkipped = false;
							// Replaced in the local list under the old configured name, as is done
							// for roles.
							policies.updateUpdatedPolicy(policy.name, newOrExistingPolicy);
							
						} else {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipping update of redaction policy '" + policy.name + "' - Name, description, reasons, editors, and viewers are already correct");
						}
					}
				}
			}

			if (allSkipped) {
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}
			
		} finally {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Completed handling role-based redaction policies");
		}
	}
	
	/**
	 * One permission entry: a principal to add to or remove from the repository's policy-editor or
	 * redaction-editor list. The fields are public and read directly by the permission handler.
	 */
	public static class RedactionPermission {
		
		public ACTION action;
		public RoleBasedRedactionAssignee.REDACTION redactionArtifactType;
		public PRINCIPLETYPE entityType;
		public String entityName;
		
		public RedactionPermission(JSONObject jso) {
			
			// Actions come from the add/remove set. A field is null when its key is absent, and a
			// null action matches neither branch in the handler, so such an entry does nothing.
			action = jso.has(REDACTION_PERMISSIONS_ACTION) ? ACTION.parse(ACTION.ADD_REMOVE, jso.getString(REDACTION_PERMISSIONS_ACTION)) : null;
			redactionArtifactType = jso.has(REDACTION_PERMISSIONS_TYPE) ? RoleBasedRedactionAssignee.REDACTION.parse(jso.getString(REDACTION_PERMISSIONS_TYPE)) : null;
			entityType = jso.has(REDACTION_PERMISSIONS_ENTITYTYPE) ? PRINCIPLETYPE.parse(jso.getString(REDACTION_PERMISSIONS_ENTITYTYPE)) : null;
			entityName = jso.has(REDACTION_PERMISSIONS_ENTITYNAME) ? jso.getString(REDACTION_PERMISSIONS_ENTITYNAME) : null;
		}
		
		/**
		 * Sets the same four fields without parsing.
		 */
		public RedactionPermission(ACTION action, RoleBasedRedactionAssignee.REDACTION redactionArtifactType,
				PRINCIPLETYPE entityType, String entityName) {
			
			super();
			this.action = action;
			this.redactionArtifactType = redactionArtifactType;
			this.entityName = entityName;
			this.entityType = entityType;
		}
		
		public JSONObject toJSON() {
			
			JSONObject ret = new JSONObject();
			ret.put(REDACTION_PERMISSIONS_ACTION, action.label);
			ret.put(REDACTION_PERMISSIONS_TYPE, redactionArtifactType.label);
			ret.put(REDACTION_PERMISSIONS_ENTITYNAME, entityName);
			ret.put(REDACTION_PERMISSIONS_ENTITYTYPE, entityType.label);
			return ret;
		}
		
		@Override
		public String toString() {
			return action.label + " - " + redactionArtifactType.label 
					+ " - " + entityName + "(" + entityType.label + ")";
		}
	}
	
	/**
	 * A reason entry, used at top level to create, delete or change a reason and inside a policy
	 * to add or remove a reference. forPolicy only picks the allowed action set and is not stored.
	 */
	public static class RedactionReason {
		
		public ACTION action;
		public String name; 
		public String newName;
		public String description;
		
		public RedactionReason(boolean forPolicy, JSONObject jso) {
			
			action = jso.has(REDACTION_REASONS_ACTION) ? ACTION.parse(forPolicy ? ACTION.ADD_REMOVE_UPDATE : ACTION.ADD_DELETE_UPDATE, jso.getString(REDACTION_REASONS_ACTION)) : null;
			name = jso.has(REDACTION_REASONS_NAME) ? jso.getString(REDACTION_REASONS_NAME) : null;
			newName = jso.has(REDACTION_REASONS_NEWNAME) ? jso.getString(REDACTION_REASONS_NEWNAME) : null;
			description = jso.has(REDACTION_REASONS_DESCRIPTION) ? jso.getString(REDACTION_REASONS_DESCRIPTION) : null;
		}
		
		/**
		 * Leaves newName null, so an entry built here never renames.
		 */
		public RedactionReason(
				ACTION action, String name, String description) {
			
			this.action = action;
			this.name = name;
			this.description = description;
		}
		
		/**
		 * newName and description may be null; org.json's put removes a key whose value is null,
		 * so absent fields stay absent in the output.
		 */
		public JSONObject toJSON() {
			
			JSONObject ret = new JSONObject();
			ret.put(REDACTION_REASONS_ACTION, action.label);
			ret.put(REDACTION_REASONS_NAME, name);
			ret.put(REDACTION_REASONS_NEWNAME, newName);
			ret.put(REDACTION_REASONS_DESCRIPTION, description);
			return ret;
		}
		
		@Override
		public String toString() {
			return action.labelUpper + " - name '" + name + "'" + (newName != null ? ", newName '" + newName + "'" : "")
					+ ", description '" + description + "'";
		}
	}
	
	/**
	 * A role entry. Top-level entries create, update or delete a role with its member entities;
	 * entries in a policy's editor or viewer list only name an existing role to add or remove.
	 * forPolicy is kept for toString.
	 */
	public static class RedactionRole {
		
		public boolean forPolicy;
		public ACTION action;
		public String name; 
		public String newName;
		public String description;
		public RoleBasedRedactionRole.TYPE type;
		public List<Entity> entities;
		
		public RedactionRole(boolean forPolicy, JSONObject jso) {
			
			this.forPolicy = forPolicy;
			
			action = jso.has(REDACTION_ROLE_ACTION) ? ACTION.parse(forPolicy ? ACTION.ADD_REMOVE_UPDATE : ACTION.ADD_DELETE_UPDATE, jso.getString(REDACTION_ROLE_ACTION)) : null;
			name = jso.has(REDACTION_ROLE_NAME) ? jso.getString(REDACTION_ROLE_NAME) : null;
			newName = jso.has(REDACTION_ROLE_NEWNAME) ? jso.getString(REDACTION_ROLE_NEWNAME) : null;
			description = jso.has(REDACTION_ROLE_DESCRIPTION) ? jso.getString(REDACTION_ROLE_DESCRIPTION) : null;
			type = jso.has(REDACTION_ROLE_TYPE) ? RoleBasedRedactionRole.TYPE.parse(jso.getString(REDACTION_ROLE_TYPE)) : null;
			
			entities = new ArrayList<Entity>();
			JSONArray arr = jso.has(REDACTION_ROLE_ENTITIES) ? jso.getJSONArray(REDACTION_ROLE_ENTITIES) : null;
			int len = arr != null ? arr.length() : 0;		
			for (int cnt = 0; cnt < len; cnt++) {
				// Entity permissions are parsed with the allow/deny access set; ADD of a new role
				// passes them on, while UPDATE uses only each entity's name and type.
				entities.add(new Entity(ACCESSTYPE.ALLOW_DENY, arr.getJSONObject(cnt)));
			}
			
			// Creating a top-level role must choose between a viewer and an editor role, so an ADD
			// without a type is rejected at parse time; policy references are exempt because they
			// name an existing role. Example: an ADD entry with only a name fails at top level but
			// is accepted in a policy's editors list.
			if (action == ACTION.ADD && this.type == null && (!forPolicy)) {
				throw new IllegalArgumentException("type must be specified for action");
			}
		}
		
		/**
		 * forPolicy stays false here, so toString prints the full details.
		 */
		public RedactionRole(
				ACTION action, String name, String newName, String description, RoleBasedRedactionRole.TYPE type, List<Entity> entities) {
			
			this.action = action;
			this.name = name;
			this.newName = newName;
			this.description = description;
			this.type = type;
			this.entities = entities;
		}
		
		public JSONObject toJSON() {
			
			JSONObject ret = new JSONObject();
			
			JSONArray arr = new JSONArray();
			for (Entity entity : entities) {
				arr.put(entity.toJSON());
			}
			
			ret.put(REDACTION_ROLE_ACTION, action.label);
			ret.put(REDACTION_ROLE_NAME, name);
			ret.put(REDACTION_ROLE_NEWNAME, newName);
			ret.put(REDACTION_ROLE_DESCRIPTION, description);
			// A null type is passed as null, which org.json turns into a missing key.
			ret.put(REDACTION_ROLE_TYPE, type != null ? type.label : null);
			ret.put(REDACTION_ROLE_ENTITIES, arr);
			return ret;
		}
		
		@Override
		public String toString() {
			// For policy references only action and name are printed, the fields the policy
			// handler reads.
			return action.labelUpper + " - name '" + name + "'" 
					+ (!forPolicy ? (newName != null ? ", newName '" + newName + "'" : "") + ", description '" + description + "'" 
							+ (type != null ? ", type '" + type.label + "'" : "") : "");
		}
	}
	
	/**
	 * A policy entry with nested reason, editor and viewer references; its own action comes from
	 * the add/delete/update set.
	 */
	public static class RedactionPolicy {
		
		public ACTION action;
		public String name; 
		public String newName;
		public String description;
		public List<RedactionReason> reasons;
		public List<RedactionRole> editors;
		public List<RedactionRole> viewers;
		
		public RedactionPolicy(JSONObject jso) {
			
			action = jso.has(REDACTION_POLICY_ACTION) ? ACTION.parse(ACTION.ADD_DELETE_UPDATE, jso.getString(REDACTION_POLICY_ACTION)) : null;
			name = jso.has(REDACTION_POLICY_NAME) ? jso.getString(REDACTION_POLICY_NAME) : null;
			newName = jso.has(REDACTION_POLICY_NEWNAME) ? jso.getString(REDACTION_POLICY_NEWNAME) : null;
			description = jso.has(REDACTION_POLICY_DESCRIPTION) ? jso.getString(REDACTION_POLICY_DESCRIPTION) : null;
		
			// The nested lists are created even when their keys are absent, so the handler can
			// loop over them without null checks.
			reasons = new ArrayList<RedactionReason>();
			editors = new ArrayList<RedactionRole>();
			viewers = new ArrayList<RedactionRole>();
			
			JSONArray arr = jso.has(REDACTION_POLICY_REASONS) ? jso.getJSONArray(REDACTION_POLICY_REASONS) : null;
			int len = arr != null ? arr.length() : 0;		
			for (int cnt = 0; cnt < len; cnt++) {
				// Nested entries are parsed with forPolicy true: add/remove/update actions, and
				// roles need no type.
				reasons.add(new RedactionReason(true, arr.getJSONObject(cnt)));
			}
			
			arr = jso.has(REDACTION_POLICY_EDITORS) ? jso.getJSONArray(REDACTION_POLICY_EDITORS) : null;
			len = arr != null ? arr.length() : 0;		
			for (int cnt = 0; cnt < len; cnt++) {
				editors.add(new RedactionRole(true, arr.getJSONObject(cnt)));
			}
			
			arr = jso.has(REDACTION_POLICY_VIEWERS) ? jso.getJSONArray(REDACTION_POLICY_VIEWERS) : null;
			len = arr != null ? arr.length() : 0;		
			for (int cnt = 0; cnt < len; cnt++) {
				viewers.add(new RedactionRole(true, arr.getJSONObject(cnt)));
			}
		}
		
		public RedactionPolicy(
				ACTION action, String name, String newName, String description,
				List<RedactionReason> reasons,
				List<RedactionRole> editors,
				List<RedactionRole> viewers) {
			
			this.action = action;
			this.name = name;
			this.newName = newName;
			this.description = description;
			this.reasons = reasons;
			this.editors = editors;
			this.viewers = viewers;
		}
		
		/**
		 * Nested lists are written as arrays of their entries' JSON, empty arrays included.
		 */
		public JSONObject toJSON() {
			
			JSONObject ret = new JSONObject();
			
			JSONArray arr = new JSONArray();
			for (RedactionReason reason : reasons) {
				arr.put(reason.toJSON());
			}
			
			JSONArray arr1 = new JSONArray();
			for (RedactionRole editor : editors) {
				arr1.put(editor.toJSON());
			}

			JSONArray arr2 = new JSONArray();
			for (RedactionRole viewer : viewers) {
				arr2.put(viewer.toJSON());
			}
			
			ret.put(REDACTION_POLICY_ACTION, action.label);
			ret.put(REDACTION_POLICY_NAME, name);
			ret.put(REDACTION_POLICY_NEWNAME, newName);
			ret.put(REDACTION_POLICY_DESCRIPTION, description);
			ret.put(REDACTION_POLICY_REASONS, arr);
			ret.put(REDACTION_POLICY_EDITORS, arr1);
			ret.put(REDACTION_POLICY_VIEWERS, arr2);
			return ret;
		}
		
		@Override
		public String toString() {
			return action.labelUpper + " - name '" + name + "'" 
					+ (newName != null ? "newName '" + newName + "'" : "") 
					+ ", description '" + description + "'" 
					+ "\nReasons:\n" + reasons + "\nEditors:\n" + editors + "\nViewers:\n" + viewers;
		}
	}

}
