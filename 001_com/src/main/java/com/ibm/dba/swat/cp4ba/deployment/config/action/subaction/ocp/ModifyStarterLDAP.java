/*
 * Reads a JSON configuration of LDAP users and groups to add, delete or update, plus optional
 * password resets, and applies it to the in-memory LDIF model of a Starter deployment.
 * createFromJSON checks the configuration, parses it into Entry and MemberEntry objects and builds
 * the sub-action; toJSON writes it back with the same keys. run gets the shared LDIFManager from
 * the local config, applies the password resets first and then each entity in list order, and
 * commits only if at least one change was made. After a commit it can restart the OpenLDAP pods
 * and then wait a set number of seconds before returning.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFEntry;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFManager;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modify a Starter LDAP LDIF configuration
 */
public class ModifyStarterLDAP extends AbstractActionSubActionBase implements ISubAction {

	/**
	 * Kind of change asked for an entity or for a group member; label is the lowercase text used
	 * in the JSON "action" key.
	 */
	public enum ACTION {
		ADD("add"), DELETE("delete"), UPDATE("update");

		public final String label;

		private ACTION(String label) {
			this.label = label;
		}

		/**
		 * Strict form: an unknown value throws IllegalArgumentException.
		 */
		public static ACTION parse(String value) {
			return parse(value, false);
		}

		/**
		 * With failSilent set, an unknown value returns null instead of throwing. ADD is matched
		 * regardless of case, so "Add" works, while DELETE and UPDATE need the exact lowercase
		 * label, so "Delete" throws or yields null.
		 */
		public static ACTION parse(String value, boolean failSilent) {
			if (ADD.label.equalsIgnoreCase(value))
				return ADD;
			if (DELETE.label.equals(value))
				return DELETE;
			if (UPDATE.label.equals(value))
				return UPDATE;
			if (failSilent)
				return null;
			throw new IllegalArgumentException(value + " is not a known action");
		}
	}

	/**
	 * One change to a group's membership, naming the member by DN; it is read both for group ADD
	 * entries and for group UPDATE entries.
	 */
	public static class MemberEntry {
		public ACTION action;
		public String dn;

		public MemberEntry(ACTION action, String dn) {
			this.action = action;
			this.dn = dn;
		}

		/**
		 * Missing keys leave the fields null; an action that is present but unknown throws
		 * IllegalArgumentException, because parse is called without failSilent.
		 */
		public MemberEntry(JSONObject json) {
			this.action = json.has(ACTION_STR) ? ACTION.parse(json.getString(ACTION_STR)) : null;
			this.dn = json.has(DN) ? json.getString(DN) : null;
		}

		/**
		 * Writes the same keys that the JSON constructor reads, so the output can be parsed back
		 * into an equal entry.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ACTION_STR, action.label);
			result.put(DN, dn);
			return result;
		}

		public String toString() {
			return action.label + " - '" + dn + "'";
		}
	}

	/**
	 * One user or group change from the "entities" list. Users carry uid, cn, sn, password, home
	 * directory and mail; groups carry cn and a members list. Which fields are filled depends on
	 * type, and run reads only those that its branch needs.
	 */
	public static class Entry {
		public final ACTION action;
		public final LDIFEntry.TYPE type;
		public final String dn;
		private String uid;
		private String cn;
		private String sn;
		private String userpwd;
		private String homeDirectory;
		private String mail;
		private List<MemberEntry> members;

		/**
		 * Builds a delete request, which needs only the type and the DN.
		 */
		public Entry(LDIFEntry.TYPE type, String dn) {
			this.action = ACTION.DELETE;
			this.type = type;
			this.dn = dn;
		}

		/**
		 * User entry; the type is fixed to USER whatever action is given.
		 */
		public Entry(ACTION action, String dn, String uid, String cn, String sn, String userpwd, String homeDirectory,
				String mail) {
			this.action = action;
			this.type = LDIFEntry.TYPE.USER;
			this.dn = dn;
			this.uid = uid;
			this.cn = cn;
			this.sn = sn;
			this.userpwd = userpwd;
			this.homeDirectory = homeDirectory;
			this.mail = mail;
		}

		/**
		 * Group entry; the type is fixed to GROUP and the given members list is kept as passed.
		 */
		public Entry(ACTION action, String dn, String cn, List<MemberEntry> members) {
			this.action = action;
			this.type = LDIFEntry.TYPE.GROUP;
			this.dn = dn;
			this.cn = cn;
			this.members = members;
		}

		/**
		 * User-only keys are read only when type is USER, and the members array only when type is
		 * GROUP, so a user object with a "members" key has it ignored.
		 */
		public Entry(JSONObject json) {
			this.action = json.has(ACTION_STR) ? ACTION.parse(json.getString(ACTION_STR)) : null;
			this.type = json.has(TYPE_STR) ? LDIFEntry.TYPE.parse(json.getString(TYPE_STR)) : null;
			this.dn = json.has(DN) ? json.getString(DN) : null;
			this.cn = json.has(CN) ? json.getString(CN) : null;
			if (this.type == LDIFEntry.TYPE.USER) {
				this.uid = json.has(UID) ? json.getString(UID) : null;
				this.sn = json.has(SN) ? json.getString(SN) : null;
				this.userpwd = json.has(USERPWD) ? json.getString(USERPWD) : null;
				this.homeDirectory = json.has(HOMEDIRECTORY) ? json.getString(HOMEDIRECTORY) : null;
				this.mail = json.has(MAIL) ? json.getString(MAIL) : null;
			} else if (this.type == LDIFEntry.TYPE.GROUP) {
				// A group without a "members" key gets an empty list, not null, so the loops in
				// run and getMembers can iterate it.
				members = new ArrayList<>();
				JSONArray membersArr = json.has(MEMBERS) ? json.getJSONArray(MEMBERS) : null;
				int len = membersArr != null ? membersArr.length() : 0;
				for (int i = 0; i < len; i++) {
					members.add(new MemberEntry(membersArr.getJSONObject(i)));
				}
			}
		}

		/**
		 * Mirrors the JSON constructor: cn is always written, then the user fields or the members
		 * array by type; a user's password is included when set.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ACTION_STR, action.label);
			result.put(TYPE_STR, type.label);
			result.put(DN, dn);
			result.put(CN, cn);
			if (this.type == LDIFEntry.TYPE.USER) {
				result.put(UID, uid);
				result.put(SN, sn);
				result.put(USERPWD, userpwd);
				result.put(HOMEDIRECTORY, homeDirectory);
				result.put(MAIL, mail);
			} else if (this.type == LDIFEntry.TYPE.GROUP) {
				JSONArray membersArr = new JSONArray();
				for (MemberEntry member : members) {
					membersArr.put(member.toJSON());
				}
				result.put(MEMBERS, membersArr);
			}
			return result;
		}

		public String toString() {
			return action.label + " - " + type.label + " dn '" + dn + "'";
		}
	}

	public static final String CLASSNAME = ModifyStarterLDAP.class.getName();
	public static final String IDENTIFIER = "MODIFYSTARTERLDAP";
	private static final String RESTARTPOD = "restartPod";
	private static final String RESTARTPOD_MAXPOLLS = "maximumNumPollsForRestart";
	private static final String RESTARTPOD_SLEEPSECONDS = "sleepBetweenPollsInSecondsForRestart";
	private static final String RESTARTPOD_DELAYAFTERRESTART = "delayInSecondsAfterRestart";
	private static final String ADMINPWD = "adminPwd";
	private static final String ALLUSERSPWD = "userPwd";
	private static final String ENTITIES = "entities";
	private static final String ACTION_STR = "action";
	private static final String TYPE_STR = "type";
	private static final String DN = "dn";
	private static final String UID = "uid";
	private static final String SN = "sn";
	private static final String CN = "cn";
	private static final String USERPWD = "userPassword";
	private static final String HOMEDIRECTORY = "homeDirectory";
	private static final String MAIL = "mail";
	private static final String MEMBERS = "members";
	/**
	 * Required keys passed to validateConfig; the run-time check in createFromJSON enforces the
	 * same two keys when the sub-action is enabled.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(ENTITIES, RESTARTPOD);
	/**
	 * Optional keys with their defaults for validation; the numeric defaults 10, 10 and 0 match
	 * the fallbacks used in createFromJSON.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();

	static {
		OPTIONALCONFIGPARAMS.put(RESTARTPOD_MAXPOLLS, new Optional(true, "10"));
		OPTIONALCONFIGPARAMS.put(RESTARTPOD_SLEEPSECONDS, new Optional(true, "10"));
		OPTIONALCONFIGPARAMS.put(RESTARTPOD_DELAYAFTERRESTART, new Optional(true, "0"));
		// When adminPwd or userPwd is absent the fields stay null and run leaves those passwords
		// as they are.
		OPTIONALCONFIGPARAMS.put(ADMINPWD, new Optional(true, "-not changed-"));
		OPTIONALCONFIGPARAMS.put(ALLUSERSPWD, new Optional(true, "-not changed-"));
	}

	/**
	 * Builds the sub-action from its JSON config. In validation-only mode the config goes through
	 * validateConfig and no missing-key exception is thrown here; otherwise restartPod and
	 * entities must be present when the sub-action is enabled. Entities are parsed in both modes,
	 * so an unknown action in any entity still throws.
	 */
	public static ModifyStarterLDAP createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// debug is passed only when info logging is on for this class, otherwise null.
		if (localConfig.isOnlyValidation()) {
			validateConfig(
					debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, ModifyStarterLDAP.class
							.getSimpleName(),
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
					null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null or false result counts as disabled, so the required-key checks are skipped.
			if (isEnabled != null && isEnabled.booleanValue()) {
				if (!config.has(RESTARTPOD))
					throw new IllegalArgumentException("Parameter '" + RESTARTPOD + "' is missing");
				if (!config.has(ENTITIES))
					throw new IllegalArgumentException("Parameter '" + ENTITIES + "' is missing");
			}
		}
		// Absent only when the sub-action is disabled or only validated; the check above
		// requires it otherwise.
		boolean restartPod = config.has(RESTARTPOD) ? config.getBoolean(RESTARTPOD) : false;
		// Missing numeric settings fall back to 10 polls, 10 seconds between polls and no extra
		// delay.
		int maxRepeat = config.has(RESTARTPOD_MAXPOLLS) ? config.getInt(RESTARTPOD_MAXPOLLS) : 10;
		int sleepSeconds = config.has(RESTARTPOD_SLEEPSECONDS) ? config.getInt(RESTARTPOD_SLEEPSECONDS) : 10;
		int delayAfterRestart = config.has(RESTARTPOD_DELAYAFTERRESTART) ? config.getInt(RESTARTPOD_DELAYAFTERRESTART)
				: 0;
		String adminPwd = config.has(ADMINPWD) ? config.getString(ADMINPWD) : null;
		String allusersPwd = config.has(ALLUSERSPWD) ? config.getString(ALLUSERSPWD) : null;
		List<Entry> entities = new ArrayList<>();
		// Entities keep their array order, which is the order run applies them in.
		JSONArray entitiesArr = config.has(ENTITIES) ? config.getJSONArray(ENTITIES) : null;
		int len = entitiesArr != null ? entitiesArr.length() : 0;
		for (int i = 0; i < len; i++) {
			JSONObject entity = entitiesArr.getJSONObject(i);
			entities.add(new Entry(entity));
		}
		return new ModifyStarterLDAP(commonData, restartPod, maxRepeat, sleepSeconds, delayAfterRestart, adminPwd,
				allusersPwd, entities);
	}

	private boolean restartPod;
	/**
	 * Poll limit and pause passed to restartOpenLDAPPods; delayAfterRestart is an extra wait in
	 * seconds once the restart is done.
	 */
	private int maxRepeat;
	private int sleepSeconds;
	private int delayAfterRestart;
	/**
	 * Null means the password is not changed; run uses these two fields as the switches for the
	 * reset steps.
	 */
	private String adminPwd;
	private String allUsersPwd;
	private List<Entry> entities;

	public ModifyStarterLDAP(CommonData commonData, boolean restartPod, int maxRepeat, int sleepSeconds,
			int delayAfterRestart,
			String adminPwd, String allusersPwd, List<Entry> entities) {
		super(commonData, false);
		this.restartPod = restartPod;
		this.maxRepeat = maxRepeat;
		this.sleepSeconds = sleepSeconds;
		this.delayAfterRestart = delayAfterRestart;
		this.adminPwd = adminPwd;
		this.allUsersPwd = allusersPwd;
		this.entities = entities;
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * This sub-action neither downloads resources nor tests connections.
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
	 * Numeric and restart settings are always written and passwords only when set, so a round trip
	 * through createFromJSON gives back null for absent passwords.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray entitiesArr = new JSONArray();
		for (Entry entry : entities) {
			entitiesArr.put(entry.toJSON());
		}
		JSONObject result = toJSONCommon();
		result.put(RESTARTPOD, restartPod);
		result.put(RESTARTPOD_MAXPOLLS, maxRepeat);
		result.put(RESTARTPOD_SLEEPSECONDS, sleepSeconds);
		result.put(RESTARTPOD_DELAYAFTERRESTART, delayAfterRestart);
		if (adminPwd != null) {
			result.put(ADMINPWD, adminPwd);
		}
		if (allUsersPwd != null) {
			result.put(ALLUSERSPWD, allUsersPwd);
		}
		result.put(ENTITIES, entitiesArr);
		return result;
	}

	/**
	 * Applies the changes and maps the outcome to a status: SKIP when nothing changed, SUCCESS
	 * after a commit, and FAILURE, or FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is
	 * set, on any error.
	 */
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		// A non-null result means the sub-action is disabled; it is returned before any work and
		// before the start message.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		try {
			// Thrown so that the outer catch turns it into a failure status.
			if (!localConfig.isStarterDeployment())
				throw new RuntimeException("This action is only supported in a Starter deployment");
			// The LDIF model is shared through the local config under this key; changes made to it
			// here are persisted only by the commit below.
			LDIFManager ldapInfo = (LDIFManager) localConfig.getGlobalParamObj("StarterPatternLDAPInfo");
			if (ldapInfo == null) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to update LDIF secret - Reference to LDIFManager is not available");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			// Stays true until some change is made and decides between commit-and-restart and
			// returning SKIP. Setting passwords counts as a change even if the user list turns out
			// empty.
			boolean skippedAll = true;
			if (adminPwd != null) {
				skippedAll = false;
				// Any RuntimeException from these calls lands in the outer catch and yields a
				// failure status.
				LDIFEntry adminUser = ldapInfo.getUserByDN(rConfig.cp4baAdminUserNameFullyQualified);
				adminUser.setUserPwd(adminPwd);
				printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Updated password for admin user '" + adminUser.getCN() + "'");
			}
			if (allUsersPwd != null) {
				skippedAll = false;
				// Every user returned here gets the same password.
				List<LDIFEntry> users = ldapInfo.getAllNormalUsers();
				for (LDIFEntry user : users) {
					user.setUserPwd(allUsersPwd);
					printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Updated password for user '" + user.getCN() + "'");
				}
			}
			// Entities are applied in list order against the same model, so a later entry sees the
			// effect of earlier ones; for example, a group UPDATE can add a user created by an
			// earlier ADD entry.
			for (Entry entity : entities) {
				// ADD and DELETE are idempotent: an existing DN on add or a missing DN on delete
				// is logged and skipped without failing. An entity whose action is null, or whose
				// type is neither USER nor GROUP, matches no branch and is passed over.
				if (entity.action == ACTION.ADD) {
					if (entity.type == LDIFEntry.TYPE.USER) {
						if (ldapInfo.hasUserByDN(entity.dn)) {
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
									"Skipping addition of user '" + entity.cn + "' - User already exist");
						} else {
							ldapInfo.addUser(entity.dn, entity.uid, entity.cn, entity.sn, entity.userpwd,
									entity.homeDirectory, entity.mail);
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
									"Added user '" + entity.cn + "'");
							skippedAll = false;
						}
					} else if (entity.type == LDIFEntry.TYPE.GROUP) {
						if (ldapInfo.hasGroupByDN(entity.dn)) {
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
									"Skipping addition of group '" + entity.cn + "' - Group already exist");
						} else {
							// Only members marked add or update become initial members; delete
							// markers are dropped by getMembers.
							ldapInfo.addGroup(entity.dn, entity.cn, getMembers(entity.members));
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
									"Added group '" + entity.cn + "'");
							skippedAll = false;
						}
					}
				} else if (entity.action == ACTION.DELETE) {
					if (entity.type == LDIFEntry.TYPE.USER) {
						if (!ldapInfo.hasUserByDN(entity.dn)) {
							printFineMsg(
									log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removal of user '"
											+ (entity.cn != null ? entity.cn : entity.dn) + "' - User does not exist");
						} else {
							ldapInfo.removeUserByDN(entity.dn);
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Removed user '"
									+ (entity.cn != null ? entity.cn : entity.dn) + "'");
							skippedAll = false;
						}
					} else if (entity.type == LDIFEntry.TYPE.GROUP) {
						if (!ldapInfo.hasGroupByDN(entity.dn)) {
							printFineMsg(
									log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removal of group '"
											+ (entity.cn != null ? entity.cn : entity.dn) + "' - Group does not exist");
						} else {
							ldapInfo.removeGroupByDN(entity.dn);
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Removed group '"
									+ (entity.cn != null ? entity.cn : entity.dn) + "'");
							skippedAll = false;
						}
					}
				} else if (entity.action == ACTION.UPDATE) {
					// Unlike ADD and DELETE, UPDATE on a missing user or group fails the
					// sub-action and returns before the commit, so edits already made to the model
					// in this run are not committed here.
					if (entity.type == LDIFEntry.TYPE.USER) {
						LDIFEntry user = ldapInfo.getUserByDN(entity.dn);
						if (user == null) {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to update user '"
									+ (entity.cn != null ? entity.cn : entity.dn) + "' - User does not exist");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}
						// A user update changes only the password; the other user fields of the
						// entry are not applied.
						user.setUserPwd(entity.userpwd);
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Updated pwd for user '"
								+ (entity.cn != null ? entity.cn : entity.dn) + "'");
						skippedAll = false;
					} else if (entity.type == LDIFEntry.TYPE.GROUP) {
						LDIFEntry group = ldapInfo.getGroupByDN(entity.dn);
						if (group == null) {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to update group '"
									+ (entity.cn != null ? entity.cn : entity.dn) + "' - Group does not exist");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}
						// Only add and delete member actions are handled here; an update member
						// action does nothing.
						for (MemberEntry member : entity.members) {
							if (member.action == ACTION.DELETE) {
								// Removing a member who is not a known user, or not in the group,
								// is only logged and skipped.
								LDIFEntry user = ldapInfo.getUserByDN(member.dn);
								if (user == null) {
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
											"Skipping removal of user '" + member.dn
													+ "' \u00b4from group '" + group.getCN() + "' - User does not exist");
								} else if (!group.hasMember(member.dn)) {
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
											"Skipping removal of user '" + member.dn
													+ "' \u00b4from group '" + group.getCN()
													+ "' - User is not member of the group");
								} else {
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
											"Removed user '" + user.getCN() + "' from group '" + group.getCN() + "'");
									// The message is logged before the removal, so it appears even
									// if removeMember throws.
									group.removeMember(user);
									skippedAll = false;
								}
							} else if (member.action == ACTION.ADD) {
								// Adding a member who is not a known user fails the sub-action,
								// while adding one already in the group is only skipped.
								LDIFEntry user = ldapInfo.getUserByDN(member.dn);
								if (user == null) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
											"Failed to add user '"
													+ member.dn
													+ "' to group '" + group.getCN()
													+ "' - User does not exist");
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
											: AutomationActionStatus.FAILURE;
								}
								if (group.hasMember(user.getDN())) {
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
											"Skipping addition of user '" + member.dn + "' to group '" + group.getCN()
													+ "' - User is already member of group");
								} else {
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Added user '"
											+ user.getCN() + "' to group '" + group.getCN() + "'");
									group.addMember(user);
									skippedAll = false;
								}
							}
						}
					}
				}
			}
			// Commit and restart happen only when at least one change was made; otherwise both are
			// skipped and SKIP is returned.
			if (!skippedAll) {
				// some changes
				try {
					// A commit failure returns a failure status at once, so the pod is not
					// restarted.
					ldapInfo.commit();
					printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Successfully updated LDIF file with users and groups");
				} catch (Exception e) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failed to update LDIF" + "\nError: " + e + "\n" + Util.getStacktrace(e));
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				if (restartPod) {
					long startOpenLDAP = System.currentTimeMillis();
					// The environment object comes from the local config under this key;
					// restartOpenLDAPPods is given the poll limit and the seconds between polls.
					EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
					printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Restarting OpenLDAP pod");
					envInfo.restartOpenLDAPPods(maxRepeat, sleepSeconds);
					printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Successfully restarted OpenLDAP pod in "
									+ DateUtil.convertMillisToString((System.currentTimeMillis() - startOpenLDAP),
											true));
					if (delayAfterRestart > 0) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
								"Starting to wait additional '" + delayAfterRestart + "' seconds before continuing");
						try {
							// Seconds are turned into milliseconds, e.g. 30 becomes 30000; an
							// interrupt ends the wait early and run carries on.
							Thread.sleep(delayAfterRestart * 1000);
						} catch (InterruptedException e) {
							// ignore
						}
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
								"Completed waiting additional '" + delayAfterRestart + "' seconds before continuing");
					}
				} else {
					printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping restart of OpenLDAP pod - Restart not requested");
				}
			} else {
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping update of LDIF file with user and groups - No changes required");
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping restart of OpenLDAP pod - No changes to LDIF file were made");
				return AutomationActionStatus.SKIP;
			}
			return AutomationActionStatus.SUCCESS;
		} catch (RuntimeException e) {
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
					"Failed to update LDAP users - Error: " + e + "\n" + Util.getStacktrace(e));
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
					: AutomationActionStatus.FAILURE;
		} finally {
			// Runs on every path out of the try, including the early returns.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}

	/**
	 * Collects the DNs of members marked add or update and drops the rest; for example, [add a,
	 * delete b, update c] gives [a, c]. A member with a null action is dropped as well.
	 */
	private static List<String> getMembers(List<MemberEntry> members) {
		List<String> result = new ArrayList<>();
		for (MemberEntry entry : members) {
			if (entry.action == ACTION.ADD || entry.action == ACTION.UPDATE) {
				result.add(entry.dn);
			}
		}
		return result;
	}
}
