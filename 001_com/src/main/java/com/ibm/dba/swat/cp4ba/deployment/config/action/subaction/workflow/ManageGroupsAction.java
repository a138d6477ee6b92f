/*
 * Reads a list of group-membership activities from a JSON configuration and, when run, applies
 * them to groups through the workflow REST endpoint that the local config supplies. createFromJSON
 * validates or checks the config, turns each entry into an Activity with a TYPE, a target group
 * and lists of member groups and users, and passes the list to the constructor; toJSON writes the
 * same shape back. run first fetches the group list. It then handles each activity in order: it
 * fetches the target group's details and adds or removes each member group, then each member user,
 * and stops at the first failure. The result is SKIP when no call changed anything, otherwise
 * SUCCESS.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.WorkflowManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.types.Group;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.types.Groups;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only state is the ordered activity list, which run walks in configuration order and which
 * toJSON serializes back.
 */
public class ManageGroupsAction extends AbstractWFSubAction implements ISubAction {

	/* Enum */

	// Kind of membership change an activity performs on a group
	public enum TYPE {
		/**
		 * Labels are matched case-insensitively by parse and written out by Activity.toJSON, so
		 * they are the values that appear in the configuration.
		 */
		ADDMEMBERS("AddMembers"),
		REMOVEMEMBERS("RemoveMembers");

		private TYPE(String label) {
			this.label = label;
		}

		/**
		 * Compares labels case-insensitively, so "addmembers" gives ADDMEMBERS. Any other value
		 * yields null when failSilent is set and an IllegalArgumentException otherwise. That
		 * includes null, because equalsIgnoreCase(null) is false.
		 */
		public static TYPE parse(String cleanupType, boolean failSilent) {
			if (TYPE.ADDMEMBERS.label.equalsIgnoreCase(cleanupType)) {
				return TYPE.ADDMEMBERS;
			} else if (TYPE.REMOVEMEMBERS.label.equalsIgnoreCase(cleanupType)) {
				return TYPE.REMOVEMEMBERS;
			} else {
				if (failSilent) {
					return null;
				} else {
					throw new IllegalArgumentException("Unknown type '" + cleanupType + "'");
				}
			}
		}

		/**
		 * Strict conversion that keeps the array order. The first unknown label throws and no list
		 * is returned. A non-string element makes getString throw.
		 */
		public static List<TYPE> parse(JSONArray cleanupTypes) {
			List<TYPE> result = new ArrayList<TYPE>();
			int size = cleanupTypes.length();
			for (int i = 0; i < size; i++) {
				result.add(parse(cleanupTypes.getString(i), false));
			}
			return result;
		}

		/**
		 * The same text serves for matching in parse and for serialization, so changing it changes
		 * the accepted configuration values.
		 */
		public final String label;
	} // End enum TYPE

	/* Constants */

	public static final String CLASSNAME = ManageGroupsAction.class.getName(); // NO_UCD
	/**
	 * Returned by getIdentifier to name this sub-action.
	 */
	public static final String IDENTIFIER = "MANAGEGROUPS"; // NO_UCD

	// Keys
	private static final String ACTIVITIES = "activities";

	/**
	 * Keys of one activity object. Activity.parse and Activity.toJSON use the same constants, so
	 * reading and writing stay in step.
	 */
	private static final String ACTION = "action";
	private static final String GROUPNAME = "groupName";
	private static final String GROUPMEMBERS = "groups";
	private static final String USERMEMBERS = "users";

	/**
	 * Only "activities" is required when validating. No optional parameters are ever put into the
	 * map, so it stays empty.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(ACTIVITIES); // NO_UCD
	private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS = new HashMap<String, AbstractActionSubActionBase.Optional>(); // NO_UCD

	/* Inner Classes */

	public static class Activity {
		/**
		 * Every key is optional. A missing action or groupName leaves that field null, and a
		 * missing member array becomes an empty list, so {"groupName":"g"} parses to a typeless
		 * activity with no members. An unknown action label throws, because TYPE.parse is called
		 * with failSilent false.
		 */
		public static Activity parse(JSONObject json) {
			// Parse
			TYPE action = json.has(ACTION) ? TYPE.parse(json.getString(ACTION), false) : null;
			String groupName = json.has(GROUPNAME) ? json.getString(GROUPNAME) : null;
			// GroupMembers
			List<String> groupMembers = new ArrayList<String>();
			{
				JSONArray groupMembersArr = json.has(GROUPMEMBERS) ? json.getJSONArray(GROUPMEMBERS) : null;
				int len = (groupMembersArr != null) ? groupMembersArr.length() : 0;
				for (int i = 0; i < len; i++) {
					groupMembers.add(groupMembersArr.getString(i));
				}
			}
			// UserMembers
			List<String> userMembers = new ArrayList<String>();
			{
				JSONArray userMembersArr = json.has(USERMEMBERS) ? json.getJSONArray(USERMEMBERS) : null;
				int len = (userMembersArr != null) ? userMembersArr.length() : 0;
				for (int i = 0; i < len; i++) {
					userMembers.add(userMembersArr.getString(i));
				}
			}
			return new Activity(action, groupName, groupMembers, userMembers);
		}

		/**
		 * The lists are stored as passed, not copied, so the caller and the activity share them.
		 */
		public Activity(TYPE action, String groupName, List<String> groupMembers, List<String> userMembers) {
			this.type = action;
			this.groupName = groupName;
			this.groupMembers = groupMembers;
			this.userMembers = userMembers;
		}

		/**
		 * Writes the label rather than the enum name. For a typeless activity the action value is
		 * null, and org.json's put with a null value removes the key. The output then has no
		 * action key and parses back to a null type.
		 */
		public JSONObject toJSON() {
			// Generate groupMembers array
			JSONArray groupMembersArr = new JSONArray();
			for (String member : this.groupMembers) {
				groupMembersArr.put(member);
			}
			// Generate userMembers array
			JSONArray userMembersArr = new JSONArray();
			for (String member : this.userMembers) {
				userMembersArr.put(member);
			}
			// Generate result object
			JSONObject result = new JSONObject();
			result.put(ACTION, (this.type != null) ? this.type.label : null);
			result.put(GROUPNAME, this.groupName);
			result.put(GROUPMEMBERS, groupMembersArr);
			result.put(USERMEMBERS, userMembersArr);
			return result;
		}

		/**
		 * Null when the config had no action; run then does nothing for this activity.
		 */
		public TYPE type;
		public String groupName;
		public List<String> groupMembers;
		public List<String> userMembers;
	} // end Activity

	/* Factory methods */

	// Creates a ManageGroupsAction object
	// Note: Exceptions are not caught and have to be handled by the caller
	@SuppressWarnings({ "static-method" })
	public static ManageGroupsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		// Get common return values
		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);

		/* Validate config */

		// Only validation mode
		if (localConfig.isOnlyValidation()) {
			String generateErrorMsgPrefix = DeployCaseSolutionAction.class.getSimpleName();

			// Validation mode reports problems through stats. The debug log is passed only when
			// info logging is enabled for this class, otherwise null.
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, generateErrorMsgPrefix, localConfig.isOnlyValidationWithInfo(), stats, parent,
					localConfig,
					// config
					config,
					// allowedTemplateParameters
					null,
					// expectedParameters
					EXPECTEDCONFIGPARAMS,
					// expectedOptionalParameters
					OPTIONALCONFIGPARAMS,
					// expectedDerivedParameters
					null);
		} // end if
		// Run mode
		else {
			// isEnabled may be null, and null counts as not enabled, so the presence check below
			// runs only for an explicit true. A disabled sub-action without activities is still
			// built, with an empty list.
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);

			// Check parameters if action or subAction is enabled
			if (isEnabled != null && isEnabled) {
				// Ensure that parameter "activities" has been configured
				if (!config.has(ACTIVITIES)) {
					throw new IllegalArgumentException("Parameter '" + ACTIVITIES + "' is missing");
				}
			}
		}

		/* Get elements of array */

		List<Activity> activities = new ArrayList<Activity>();
		// Activities are parsed in both modes, so an unknown action label throws here even when
		// only validating. A missing key gives zero activities.
		JSONArray activitiesArr = config.has(ACTIVITIES) ? config.getJSONArray(ACTIVITIES) : null;
		int len = (activitiesArr != null) ? activitiesArr.length() : 0;
		for (int i = 0; i < len; i++) {
			activities.add(Activity.parse(activitiesArr.getJSONObject(i)));

		}

		return new ManageGroupsAction(commonData, activities);
	}

	/* Member variables */

	private List<Activity> activities;

	/* Constructor(s) */

	public ManageGroupsAction(CommonData commonData, List<Activity> activities) {
		super(commonData, false);
		this.activities = activities;
	}

	/* Methods - getter(s) */
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * This sub-action neither downloads resources nor tests a connection, so both flags are false.
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	/* Methods - JSON */

	@Override
	public JSONObject toJSON() {
		// Generate activities array
		JSONArray activitiesArr = new JSONArray();
		for (Activity activity : this.activities) {
			activitiesArr.put(activity.toJSON());
		}

		// Common fields come from toJSONCommon. The activities array is then added under the key
		// createFromJSON reads, so the output can be parsed again.
		JSONObject result = toJSONCommon();

		result.put(ACTIVITIES, activitiesArr);

		return result;
	}

	/* Methods - run */

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		// The fine log level is checked once and passed to every print helper below.
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		// Convenience variable for the indent
		String indentStr = getIndent(indent);

		// Get start time
		long start = System.currentTimeMillis();

		// Check if this subaction should be disabled based on the test property
		AutomationActionStatus result = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		// A non-null status means the test property disabled this sub-action. It is returned
		// before the try, so no completion message is printed for it.
		if (result != null) {
			return result;
		}

		// Run script
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);

		// Every REST call below, for both listing and membership changes, goes to this authoring
		// endpoint.
		String bawRESTEndpointUrl = localConfig.getBAWAuthoringRESTEndpointUrl();

		// The finally block prints the completion message on every return inside the try,
		// including each early failure return.
		try {
			// Retrieve list of groups
			Groups groups = WorkflowManagerUtil.getBPMGroups(log, rConfig, bawRESTEndpointUrl, false, false, false);

			// The group list must be fetched without failure before any activity is processed. On
			// failure no group is touched, and the message reports the elapsed time since start.
			if (groups.isFailure()) {
				// Get time the request took
				long end = System.currentTimeMillis();

				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", end - start, "Failure to manage BPM groups - Message '" + groups.errorMessage + "' - Took '" + DateUtil.convertMillisToString(end - start, true));
				// isSkipSubactionsOnFailure chooses between failing only this sub-action and also
				// skipping the remaining ones. Every failure exit below makes the same choice.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Stays true until one member call reports updated. It ends true, and run returns
			// SKIP, when every member was already present for adds or absent for removes, or when
			// there are no activities.
			boolean allSkipped = true;

			// Handle all groups
			Iterator<Activity> it = this.activities.iterator();
			while (it.hasNext()) {
				Activity activity = it.next();

				Group groupDetails = null;
				// An activity with a null type matches neither branch and is passed over without a
				// call or log line, leaving allSkipped unchanged.
				if (TYPE.ADDMEMBERS == activity.type) {
					// Get details for group
					groupDetails = WorkflowManagerUtil.getBPMGroupDetails(log, rConfig, bawRESTEndpointUrl, activity.groupName, false, false, true);
					// Target group details are fetched once per activity. The same object is then
					// passed to every member call of that activity.
					if (groupDetails.isFailure()) {

						if (groupDetails.doesNotExist) {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add members to group '" + activity.groupName + "' - Group does not exist");
						} else {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add members to group '" + activity.groupName + "' - Error: '" + groupDetails.errorMessage + "'");
						}

						// Returning here abandons the remaining activities. Changes made by
						// earlier activities are not undone.
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					} // End if (groupDetails.isFailure())

					// Add all groups to that group
					Iterator<String> itGroups = activity.groupMembers.iterator();
					while (itGroups.hasNext()) {
						String groupToAdd = itGroups.next();

						// The member group is given with a null user; the user loop below passes a
						// null group and the user instead.
						Group updatedGroupDetails = WorkflowManagerUtil.addMemberToBPMGroup(log, rConfig, bawRESTEndpointUrl, groupDetails, false, true, groupToAdd, null);

						// Success with updated false means the member was already in the group.
						// This is logged as a skip and does not clear allSkipped.
						if (updatedGroupDetails.isSuccess()) {
							// Group was updated
							if (updatedGroupDetails.updated) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added group '" + groupToAdd + "' to group '" + activity.groupName + "'");
								allSkipped = false;
							}
							// Group was not updated because group to add as member was already a member of the group
							else {
								// Log that group to add was already a member of the group
								printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping adding group '" + groupToAdd + "' to group '" + activity.groupName + "' - Group is already a member of the group");
							}
						} else {
							// Three failure causes are told apart: the target group is missing,
							// the member is missing, or another error occurred with its message.
							if (updatedGroupDetails.doesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add group '" + groupToAdd + "' to group '" + activity.groupName + "' - Group '" + activity.groupName
										+ "' does not exist");
							} else if (updatedGroupDetails.memberToAddDoesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add group '" + groupToAdd + "' to group '" + activity.groupName
										+ "' - Group to be added as member '" + groupToAdd + "' does not exist");
							} else {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add group '" + groupToAdd + "' to group '" + activity.groupName + "' - Error '" + updatedGroupDetails.errorMessage
										+ "'");
							}
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					} // end while (itGroups.hasNext())
						// Add all users to that group
					Iterator<String> itUsers = activity.userMembers.iterator();
					// Users are handled only after every member group succeeded, because a failing
					// group returns before this loop starts.
					while (itUsers.hasNext()) {
						String userToAdd = itUsers.next();

						Group updatedUserDetails = WorkflowManagerUtil.addMemberToBPMGroup(log, rConfig, bawRESTEndpointUrl, groupDetails, false, true, null, userToAdd);

						if (updatedUserDetails.isSuccess()) {
							// User was updated
							if (updatedUserDetails.updated) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added user '" + userToAdd + "' to group '" + activity.groupName + "'");
								allSkipped = false;
							}
							// User was not updated because user to add as member was already a member of the group
							else {
								// Log that user to add was already a member of the group
								printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping adding user '" + userToAdd + "' to group '" + activity.groupName + "' - User is already a member of the group");
							}
						} else {
							if (updatedUserDetails.doesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add user '" + userToAdd + "' to group '" + activity.groupName + "' - Group '" + activity.groupName
										+ "' does not exist");
							} else if (updatedUserDetails.memberToAddDoesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add user '" + userToAdd + "' to group '" + activity.groupName
										+ "' - User to be added as member '" + userToAdd + "' does not exist");
							} else {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to add user '" + userToAdd + "' to group '" + activity.groupName + "' - Error '" + updatedUserDetails.errorMessage
										+ "'");
							}
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					} // end while (itUsers.hasNext())
				} // end if (TYPE.ADDMEMBERS == activity.type)
				else if (TYPE.REMOVEMEMBERS == activity.type) {
					// Get details for group
					groupDetails = WorkflowManagerUtil.getBPMGroupDetails(log, rConfig, bawRESTEndpointUrl, activity.groupName, false, false, true);
					// Removal follows the add branch step for step, including one details fetch
					// per activity and a stop at the first failure.
					if (groupDetails.isFailure()) {

						if (groupDetails.doesNotExist) {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove members from group '" + activity.groupName + "' - Group does not exist");
						} else {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove members from group '" + activity.groupName + "' - Error: '" + groupDetails.errorMessage + "'");
						}

						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					} // End if (groupDetails.isFailure())

					// Remove all groups from that group
					Iterator<String> itGroups = activity.groupMembers.iterator();
					while (itGroups.hasNext()) {
						String groupToRemove = itGroups.next();

						Group updatedGroupDetails = WorkflowManagerUtil.removeMemberFromBPMGroup(log, rConfig, bawRESTEndpointUrl, groupDetails, false, true, groupToRemove, null);

						// Success with updated false here means the group was not a member, so
						// nothing was removed and it counts as a skip.
						if (updatedGroupDetails.isSuccess()) {
							// Group was updated
							if (updatedGroupDetails.updated) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully removed group '" + groupToRemove + "' from group '" + activity.groupName + "'");
								allSkipped = false;
							}
							// Group was not updated because group to remove was not a member of the group
							else {
								// Log that group to remove was not a member of the group
								printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removing group '" + groupToRemove + "' from group '" + activity.groupName + "' - Group is not a member of the group");
							}
						} else {
							if (updatedGroupDetails.doesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove group '" + groupToRemove + "' from group '" + activity.groupName + "' - Group '" + activity.groupName
										+ "' does not exist");
							} else if (updatedGroupDetails.memberToAddDoesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove group '" + groupToRemove + "' from group '" + activity.groupName
										+ "' - Group to be removed from members '" + groupToRemove + "' does not exist");
							} else {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove group '" + groupToRemove + "' from group '" + activity.groupName + "' - Error '"
										+ updatedGroupDetails.errorMessage + "'");
							}
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					} // end while (itGroups.hasNext())
						// Remove all users from that group
					Iterator<String> itUsers = activity.userMembers.iterator();
					while (itUsers.hasNext()) {
						String userToRemove = itUsers.next();

						Group updatedUserDetails = WorkflowManagerUtil.removeMemberFromBPMGroup(log, rConfig, bawRESTEndpointUrl, groupDetails, false, true, null, userToRemove);

						// Each user is removed only after every member group of this activity was
						// handled without failure.
						if (updatedUserDetails.isSuccess()) {
							// User was updated
							if (updatedUserDetails.updated) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully removed user '" + userToRemove + "' from group '" + activity.groupName + "'");
								allSkipped = false;
							}
							// User was not updated because user to remove was not a member of the group
							else {
								// Log that user to remove was not a member of the group
								printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removing user '" + userToRemove + "' from group '" + activity.groupName + "' - User is not a member of the group");
							}
						} else {
							if (updatedUserDetails.doesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove user '" + userToRemove + "' from group '" + activity.groupName + "' - User '"
										+ activity.groupName + "' does not exist");
							} else if (updatedUserDetails.memberToAddDoesNotExist) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove user '" + userToRemove + "' from group '" + activity.groupName
										+ "' - User to be removed from members '" + userToRemove + "' does not exist");
							} else {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to remove user '" + userToRemove + "' from group '" + activity.groupName + "' - Error '"
										+ updatedUserDetails.errorMessage + "'");
							}
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					} // end while (itUsers.hasNext())
				} // end if (TYPE.REMOVEMEMBERS == activity.type)
			} // end While (it.hasNext())

			// Example: two activities whose four members are all already present yield four skip
			// messages and SKIP. One real addition among them gives SUCCESS instead.
			if (allSkipped) {
				return AutomationActionStatus.SKIP;
			}

			// Script execution was successful
			return AutomationActionStatus.SUCCESS;
		} finally {
			// start was taken before the disabled check, so the printed duration covers the group
			// list request and all member calls.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
