/*
 * Defines a configurable sub-action that adds or deletes roles of a process application space and
 * manages each role's workbasket references and members. createFromJSON reads the JSON
 * configuration, resolves names through the local config or the parent action, checks required
 * keys when the sub-action is enabled, and has parseConfig turn the roles array into a Roles tree.
 * toJSON writes that tree back to JSON in the same key layout. run connects to the content and
 * process engines, looks up the queue definition, and hands each role to
 * PEManagerUtil.manageAppSpaceRole in order. The connection is released in a finally block on
 * every exit path.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.AccessRights;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageRoleForAppSpaceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.Roles;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.WorkBaskets;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageAppSpaceRolesAction extends AbstractPESubAction implements ISubAction {
	public static final String CLASSNAME = ManageAppSpaceRolesAction.class.getName();
	
	public static final String IDENTIFIER = "MANAGEAPPSPACEROLES";
	
	protected static final String OBJECTSTORENAME = "objectStoreName";
	protected static final String CONNECTIONPOINT = "connectionPoint";
	protected static final String QUEUENAME = "queueName";
	protected static final String APPSPACENAME = "appSpaceName";
	protected static final String ROLES_REMOVEUNMENTIONEDROLES = "removeUnmentionedRoles";
	protected static final String ROLES = "roles";
	protected static final String ROLE_ACTION = "action";
	protected static final String ROLE_NAME = "name";
	protected static final String ROLE_DESCRIPTION = "description";
	protected static final String ROLE_HOMEPAGEURL = "homePageURL";
	protected static final String ROLES_REMOVEUNMENTIONEDWORKBASKETS = "removeUnmentionedWorkbaskets";
	protected static final String ROLES_REMOVEUNMENTIONEDMEMBERS = "removeUnmentionedMembers";
	protected static final String ROLE_WORKBASKETS = "workBaskets";
	protected static final String ROLE_MEMBERS = "members";
	protected static final String WORKBASKET_ACTION = "action";
	protected static final String WORKBASKET_NAME = "name";
	protected static final String MEMBER_ACTION = "action";
	protected static final String MEMBER_NAME = "name";
	
	/**
	 * objectStoreName is listed apart from the other required keys because createFromJSON falls
	 * back to the parent action's value when the key is absent.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] { OBJECTSTORENAME });
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { APPSPACENAME, QUEUENAME, ROLES });
	/**
	 * Keys that validateConfig is told may be left out, each paired with an Optional entry whose
	 * text is the value shown when the key is not given.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of(CONNECTIONPOINT, new Optional(false, "-connection point of the object store-"), ROLES_REMOVEUNMENTIONEDROLES, new Optional(false, "false"));
	
	private String objectStoreName;
	private String connectionPoint;
	private String queueName;
	private String appSpaceName;
	
	/**
	 * Parsed role tree that run applies and toJSON serializes; parseConfig gives an empty Roles
	 * rather than null when no roles array is configured.
	 */
	private Roles targetRoles;
	
	/**
	 * Builds the Roles tree in one pass: roles keep their array order, and each role gets its own
	 * WorkBaskets and AccessRights, filled in array order. Any missing name or action, or any
	 * disallowed action, throws IllegalArgumentException at once, so no partial result is
	 * returned. The removeUnmentioned flags default to false when absent. org.json throws a
	 * JSONException when a present flag is not a boolean or a name is not a string.
	 */
	private static Roles parseConfig(JSONObject config) {
		boolean removeUnmentionedRoles = config.has(ROLES_REMOVEUNMENTIONEDROLES) ? config.getBoolean(ROLES_REMOVEUNMENTIONEDROLES) : false;
		Roles result = new Roles(removeUnmentionedRoles);
		JSONArray roles = config.has(ROLES) ? config.getJSONArray(ROLES) : null;
		if (roles != null) {
			for (int rolesI = 0; rolesI < roles.length(); rolesI++) {
				JSONObject roleJSON = roles.getJSONObject(rolesI);
				String roleActionName = roleJSON.has(ROLE_ACTION) ? roleJSON.getString(ROLE_ACTION) : null;
				if (roleActionName == null) {
					throw new IllegalArgumentException("Parameter '" + ROLE_ACTION + "' is missing");
				}
				// The role action only has to parse to a non-null ACTION; unlike workbaskets and
				// members, no value is rejected here.
				ACTION roleAction = ACTION.parse(roleActionName, true);
				if (roleAction == null) {
					throw new IllegalArgumentException("Value '" + roleActionName + "' specified for parameter '" + ROLE_ACTION + "' is invalid - Allowed ADD or DELETE");
				}
				String roleName = roleJSON.has(ROLE_NAME) ? roleJSON.getString(ROLE_NAME) : null;
				if (roleName == null) {
					throw new IllegalArgumentException("Parameter '" + ROLE_NAME + "' is missing");
				}
				String roleDescription = roleJSON.has(ROLE_DESCRIPTION) ? roleJSON.getString(ROLE_DESCRIPTION) : null;
				String roleHomepageURL = roleJSON.has(ROLE_HOMEPAGEURL) ? roleJSON.getString(ROLE_HOMEPAGEURL) : null;
				boolean removeUnmentionedWorkbaskets = roleJSON.has(ROLES_REMOVEUNMENTIONEDWORKBASKETS) ? roleJSON.getBoolean(ROLES_REMOVEUNMENTIONEDWORKBASKETS) : false;
				WorkBaskets workBasketsForRole = new WorkBaskets(removeUnmentionedWorkbaskets);
				JSONArray workBasketReferences = roleJSON.has(ROLE_WORKBASKETS) ? roleJSON.getJSONArray(ROLE_WORKBASKETS) : null;
				if (workBasketReferences != null) {
					for (int i = 0; i < workBasketReferences.length(); i++) {
						JSONObject workBasketRefJSON = workBasketReferences.getJSONObject(i);
						String wbActionName = workBasketRefJSON.has(WORKBASKET_ACTION) ? workBasketRefJSON.getString(WORKBASKET_ACTION) : null;
						if (wbActionName == null) {
							throw new IllegalArgumentException("Parameter '" + WORKBASKET_ACTION + "' is missing");
						}
						ACTION wbAction = ACTION.parse(wbActionName, true);
						// Workbasket references reject UPDATE and ADD as well as unparsable
						// values, so a reference can only point at an existing workbasket or
						// remove one.
						if (wbAction == null || wbAction == ACTION.UPDATE || wbAction == ACTION.ADD) {
							throw new IllegalArgumentException("Value '" + wbActionName + "' specified for parameter '" + WORKBASKET_ACTION + "' is invalid - Allowed REFERENCE or DELETE");
						}
						String wbName = workBasketRefJSON.has(WORKBASKET_NAME) ? workBasketRefJSON.getString(WORKBASKET_NAME) : null;
						if (wbName == null) {
							throw new IllegalArgumentException("Parameter '" + WORKBASKET_NAME + "' is missing");
						}
						// No third value is given for the workbasket, so only its action and name
						// travel to the PE layer from this configuration.
						workBasketsForRole.addWorkBasket(new WorkBaskets.WorkBasket(wbAction, wbName, null));
					}
				}
				boolean removeUnmentionedMembers = roleJSON.has(ROLES_REMOVEUNMENTIONEDMEMBERS) ? roleJSON.getBoolean(ROLES_REMOVEUNMENTIONEDMEMBERS) : false;
				AccessRights accessRightsForRole = new AccessRights(removeUnmentionedMembers); 
				JSONArray roleMembers = roleJSON.has(ROLE_MEMBERS) ? roleJSON.getJSONArray(ROLE_MEMBERS) : null;
				if (roleMembers != null) {
					for (int i = 0; i < roleMembers.length(); i++) {
						JSONObject roleMemberJSON = roleMembers.getJSONObject(i);
						String memberActionName = roleMemberJSON.has(MEMBER_ACTION) ? roleMemberJSON.getString(MEMBER_ACTION) : null;
						if (memberActionName == null) {
							throw new IllegalArgumentException("Parameter '" + MEMBER_ACTION + "' is missing");
						}
						ACTION memberAction = ACTION.parse(memberActionName, true);
						// Members reject UPDATE and REFERENCE; for example "add" or "delete" pass
						// if ACTION.parse accepts that casing, while "reference" throws.
						if (memberAction == null || memberAction == ACTION.UPDATE || memberAction == ACTION.REFERENCE) {
							throw new IllegalArgumentException("Value '" + memberActionName + "' specified for parameter '" + MEMBER_ACTION + "' is invalid - Allowed ADD or DELETE");
						}
						String memberName = roleMemberJSON.has(MEMBER_NAME) ? roleMemberJSON.getString(MEMBER_NAME) : null;
						if (memberName == null) {
							throw new IllegalArgumentException("Parameter '" + MEMBER_NAME + "' is missing");
						}
						accessRightsForRole.addEntity(new AccessRights.EntityAccessRight(memberAction, memberName));
					}
				}
				result.addRole(new Roles.Role(roleAction, roleName, roleDescription, roleHomepageURL, workBasketsForRole, accessRightsForRole));
			}
			return result;
		}
		// Also reached when the roles key is absent, giving a Roles with no entries and only the
		// removeUnmentionedRoles flag set.
		return result;
	}
	
	/**
	 * Builds the sub-action in either mode. objectStoreName, appSpaceName and queueName pass
	 * through resolve, but connectionPoint is taken as written. In validation-only mode, missing
	 * keys go to validateConfig and are counted in stats rather than thrown. parseConfig still
	 * runs after either branch, so a malformed roles entry throws even during validation.
	 */
	public static ManageAppSpaceRolesAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) { 
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// A value in this action's own config takes precedence; otherwise the parent's
		// objectStoreName is used, which may itself be null.
		String objectStoreName = config.has(OBJECTSTORENAME) ? resolve(debug, localConfig, config.getString(OBJECTSTORENAME)) : parent.getValue(OBJECTSTORENAME);
		String appSpaceName = config.has(APPSPACENAME) ? resolve(debug, localConfig, config.getString(APPSPACENAME)) : null;	
		String queueName = config.has(QUEUENAME) ? resolve(debug, localConfig, config.getString(QUEUENAME)) : null;	
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, ManageAppSpaceRolesAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// Required keys are enforced only when isEnabled returns TRUE; a null or false result
			// lets a disabled sub-action be built with missing names.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter '" + OBJECTSTORENAME + "' is missing");
				}			
				if (queueName == null) {
					throw new IllegalArgumentException("Parameter '" + QUEUENAME + "' is missing");
				}
				if (appSpaceName == null) {
					throw new IllegalArgumentException("Parameter '" + APPSPACENAME + "' is missing");
				}
				// Only the presence of roles is checked here; an empty array passes and leads run
				// to return SKIP.
				if (!config.has(ROLES)) {
					throw new IllegalArgumentException("Parameter '" + ROLES + "' is missing");
				}
			}
		}
		String connectionPoint = config.has(CONNECTIONPOINT) ? config.getString(CONNECTIONPOINT) : null;
		Roles targetRoles = parseConfig(config);
		ManageAppSpaceRolesAction result = new ManageAppSpaceRolesAction(commonData, objectStoreName, connectionPoint, queueName, appSpaceName, targetRoles);
		return result;
	}

	public ManageAppSpaceRolesAction(AbstractActionSubActionBase.CommonData commonData, String objectStoreName, String connectionPoint, String queueName, String appSpaceName, Roles targetRoles) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.connectionPoint = connectionPoint;
		this.queueName = queueName;
		this.appSpaceName = appSpaceName;
		this.targetRoles = targetRoles;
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
		JSONArray rolesJSON = new JSONArray();
		for (Roles.Role role : targetRoles.roles) {
			JSONArray workBasketRefs = new JSONArray();
			for (WorkBaskets.WorkBasket workBasket : role.workBaskets.allWorkBaskets) {
				JSONObject workBasketRef = new JSONObject();
				// Actions are written by their label, so round-tripping depends on ACTION.parse
				// accepting the label text.
				workBasketRef.put(WORKBASKET_ACTION, workBasket.action.label);
				workBasketRef.put(WORKBASKET_NAME, workBasket.name);
				workBasketRefs.put(workBasketRef);
			}
			JSONArray members = new JSONArray();
			for (AccessRights.EntityAccessRight member : role.members.allEntities) {
				JSONObject entity = new JSONObject();
				entity.put(MEMBER_ACTION, member.action.label);
				entity.put(MEMBER_NAME, member.entityName);
				members.put(entity);
			}
			JSONObject roleJSON = new JSONObject();
			roleJSON.put(ROLE_ACTION, role.action.label);
			roleJSON.put(ROLE_NAME, role.name);
			if (role.description != null) {
				roleJSON.put(ROLE_DESCRIPTION, role.description);
			}
			if (role.homePageURL != null) {
				roleJSON.put(ROLE_HOMEPAGEURL, role.homePageURL);
			}
			roleJSON.put(ROLES_REMOVEUNMENTIONEDWORKBASKETS, role.workBaskets.applyOnlyProvidedWorkBaskets);
			roleJSON.put(ROLES_REMOVEUNMENTIONEDMEMBERS, role.members.applyOnlyProvidedEntities);
			roleJSON.put(ROLE_WORKBASKETS, workBasketRefs);
			roleJSON.put(ROLE_MEMBERS, members);
			rolesJSON.put(roleJSON);
		}
		JSONObject result = toJSONCommon();
		result.put(OBJECTSTORENAME, objectStoreName);
		if (connectionPoint != null) {
			result.put(CONNECTIONPOINT, connectionPoint);
		}
		result.put(QUEUENAME, queueName);
		result.put(APPSPACENAME, appSpaceName);
		result.put(ROLES_REMOVEUNMENTIONEDROLES, targetRoles.removeUnmentionedRoles);
		result.put(ROLES, rolesJSON);
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		// Adds the store and optional connection point to the inherited label; for a base label
		// "L", store "OS1" and point "CP1" this gives "L - ObjectStore=OS1, ConnectionPoint=CP1",
		// and without a point just "L - ObjectStore=OS1".
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - ObjectStore=" + objectStoreName + (connectionPoint != null ? ", ConnectionPoint=" + connectionPoint : "");
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);	
		if (disabledCheckResult != null) {
			return disabledCheckResult;	
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
		// Declared outside the try so the finally block can pass it to release; it is still null
		// if connectToCEAndPE throws.
		ConnectionInfo conInfo = null;
		try {
			conInfo = connectToCEAndPE(debug, isFineLoggable, CLASSNAME, indentStr, rConfig, cpeUrlPrefix, isSkipSubactionsOnFailure, objectStoreName, connectionPoint);
			// A non-null result means the connection step already decided the outcome, and that
			// status is returned as is; release still runs in finally.
			if (conInfo.result != null) {
				return conInfo.result;
			}
			PESession peSession = conInfo.peSession;
			
			// The queue definition is fetched once and shared by every role, since
			// manageAppSpaceRole takes it together with the application space name.
			QueueInfo queueInfo = getQueueDefinition(debug, isFineLoggable, CLASSNAME, indentStr, peSession, queueName);
			if (queueInfo.result != null) {
				return queueInfo.result;
			}
			
			// Result is SKIP only if every role was skipped
			boolean isSkipped = true;
			// With an empty roles list the loop never runs and isSkipped stays true, so the result
			// is SKIP. For roles [skipped, applied] the second role clears the flag and the result
			// is SUCCESS.
			for (Roles.Role role : targetRoles.roles) {
				ManageRoleForAppSpaceResult roleResult = PEManagerUtil.manageAppSpaceRole(debug, peSession, queueInfo.queueDef, appSpaceName, role);
				// Messages are printed before the success check, so output gathered for a failing
				// role is still shown.
				printMessages(indentStr, roleResult.getMessages());
				if (!roleResult.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure managing roles for application space '" + appSpaceName + "' in isolated region '" + peSession.getIsolatedRegionName() + "' - Error: '" + roleResult.getErrorMessage() + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				} else {
					if (!roleResult.isSkipped()) {
						isSkipped = false;
					}
				}
			}
			return isSkipped ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS;
			
		} finally {
			// Runs on every return path and on exceptions, so the connection opened above is
			// released whatever the outcome, and the completion message is always printed.
			release(debug, conInfo);
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);			
		}
	}
}
