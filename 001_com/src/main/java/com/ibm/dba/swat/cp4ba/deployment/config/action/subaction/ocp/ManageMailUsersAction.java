/*
 * Edits the user list of a mail server kept in a Kubernetes ConfigMap inside a YAML file.
 * createFromJSON checks the JSON configuration and builds the action. run loads every document of
 * the YAML file and finds the ConfigMap named "mailserver.config". It rebuilds that map's
 * postfix-accounts.cf and postfix-virtual.cf entries through UserHandling, first from optional
 * LDIF user entries and then from the configured add, delete and update list. It writes all
 * documents to a new file whose name starts with the GEO string, and leaves the mail domain and
 * the new file name in internalContext for later steps.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE_UPDATE;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFEntry;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFManager;
import com.ibm.dba.swat.cp4ba.tools.ocp.mailserver.UserHandling;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.YAMLUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageMailUsersAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManageMailUsersAction.class.getName();

	public static final String IDENTIFIER = "MANAGEMAILUSERS";

	private static final String YAMLFILE = "yamlFile";
	private static final String SYNCHRONIZEWITHLDIF = "synchronizeWithLDIF";
	private static final String EXTERNALLDIF1 = "externalLDIF1";
	private static final String EXTERNALLDIF2 = "externalLDIF2";
	private static final String USERBASE = "userBase";
	private static final String USERDC = "userDC";
	private static final String USERNUMBERINGFORMATTER = "userNumberingFormatter";
	private static final String REMOVEALLOTHERUSERS = "removeAllOtherUsers";
	private static final String USERS = "users";
	private static final String ACTION_STR = "action";
	private static final String NAME = "name";
	private static final String PASSWORD = "password";

	/**
	 * yamlFile is the only required parameter; createFromJSON reads it with getString, which
	 * throws a JSONException when the key is absent.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { YAMLFILE });

	/**
	 * Optional parameters handed to validateConfig in validation-only mode; the text values mirror
	 * the defaults createFromJSON applies, such as synchronizeWithLDIF false and
	 * removeAllOtherUsers true.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();

	static {
		OPTIONALCONFIGPARAMS.put(SYNCHRONIZEWITHLDIF, new Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(REMOVEALLOTHERUSERS, new Optional(true, "true"));
		OPTIONALCONFIGPARAMS.put(USERS, new Optional(true, "-none-"));
		OPTIONALCONFIGPARAMS.put(EXTERNALLDIF1, new Optional(false, "-not used-"));
		OPTIONALCONFIGPARAMS.put(EXTERNALLDIF2, new Optional(false, "-not used-"));
		OPTIONALCONFIGPARAMS.put(USERBASE, new Optional(false, "-not used-"));
		OPTIONALCONFIGPARAMS.put(USERDC, new Optional(false, "-not used-"));
		OPTIONALCONFIGPARAMS.put(USERNUMBERINGFORMATTER, new Optional(false, "-not used-"));
	}

	/**
	 * One entry of the configured user list; run picks its branch by action and matches the entry
	 * against existing mail server users by name.
	 */
	public static class User {
		public ACTION_ADD_DELETE_UPDATE action;
		public String name;
		public String password;

		public User(ACTION_ADD_DELETE_UPDATE action, String name, String password) {
			this.action = action;
			this.name = name;
			this.password = password;
		}

		public User(JSONObject json) {
			// A missing key leaves the field null; an entry whose action is null matches none of
			// the three branches in run and is passed over.
			action = json.has(ACTION_STR) ? ACTION_ADD_DELETE_UPDATE.parse(json.getString(ACTION_STR)) : null;
			name = json.has(NAME) ? json.getString(NAME) : null;
			password = json.has(PASSWORD) ? json.getString(PASSWORD) : null;
		}

		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ACTION_STR, action.label);
			result.put(NAME, name);
			result.put(PASSWORD, password);
			return result;
		}

		@Override
		public String toString() {
			// The password is appended only for ADD and UPDATE, so a DELETE entry prints just its
			// label and the quoted name.
			return action.label + " - '" + name + "'"
					+ ((action == ACTION_ADD_DELETE_UPDATE.ADD || action == ACTION_ADD_DELETE_UPDATE.UPDATE) ? ", pwd " + password : "");
		}
	}

	/**
	 * In validation-only mode the configuration is checked through validateConfig, which gets the
	 * debug log only when info logging is on; otherwise an enabled action without yamlFile fails
	 * at once with an IllegalArgumentException.
	 */
	public static ManageMailUsersAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		if (localConfig.isOnlyValidation()) {
			validateConfig((debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, false,
					ManageMailUsersAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(),
					stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// isEnabled can return null, and null counts as not enabled for this check.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled && !config.has(YAMLFILE)) {
				throw new IllegalArgumentException("Parameter '" + YAMLFILE + "' is missing");
			}
		}

		String yamlFile = config.getString(YAMLFILE);
		boolean synchronizeWithLDIF = config.has(SYNCHRONIZEWITHLDIF) ? config.getBoolean(SYNCHRONIZEWITHLDIF) : false;
		boolean removeAllOtherUsers = config.has(REMOVEALLOTHERUSERS) ? config.getBoolean(REMOVEALLOTHERUSERS) : true;
		String externalLDIF1 = config.has(EXTERNALLDIF1) ? config.getString(EXTERNALLDIF1) : null;
		String externalLDIF2 = config.has(EXTERNALLDIF2) ? config.getString(EXTERNALLDIF2) : null;
		// An empty second LDIF path counts as not given.
		if (externalLDIF2 != null && externalLDIF2.isEmpty()) {
			externalLDIF2 = null;
		}
		String userBase = config.has(USERBASE) ? config.getString(USERBASE) : null;
		String userDC = config.has(USERDC) ? config.getString(USERDC) : null;
		String userNumberingFormatter = config.has(USERNUMBERINGFORMATTER) ? config.getString(USERNUMBERINGFORMATTER) : null;
		// When only the second LDIF is given it moves into the first slot, so externalLDIF1 is
		// non-null whenever any external LDIF is set and run only has to test that one field.
		if (externalLDIF1 == null && externalLDIF2 != null) {
			externalLDIF1 = externalLDIF2;
			externalLDIF2 = null;
		}
		// run passes userBase, userDC and userNumberingFormatter to the LDIFManager constructor
		// when an external LDIF is used, so all three must be present along with it.
		if (externalLDIF1 != null && (userBase == null || userDC == null || userNumberingFormatter == null)) {
			throw new IllegalArgumentException(
					"When '" + EXTERNALLDIF1 + "' is specified '" + USERBASE + "', '" + USERDC + "', and '" + USERNUMBERINGFORMATTER + "' need to be specified");
		}

		List<User> users = new ArrayList<ManageMailUsersAction.User>();

		// Entries keep their array order, and run processes them in that order, so a later entry
		// for the same name acts on the result of an earlier one.
		JSONArray usersArr = config.has(USERS) ? config.getJSONArray(USERS) : null;
		int len = (usersArr != null) ? usersArr.length() : 0;
		for (int i = 0; i < len; i++) {
			JSONObject user = usersArr.getJSONObject(i);
			users.add(new User(user));
		}
		return new ManageMailUsersAction(commonData, yamlFile, synchronizeWithLDIF, externalLDIF1, externalLDIF2, userBase, userDC, userNumberingFormatter,
				removeAllOtherUsers, users);
	}

	private boolean removeAllOtherUsers;
	private String yamlFile;
	private boolean synchronizeWithLDIF;
	private String externalLDIF1;
	private String externalLDIF2;
	private String userBase;
	private String userDC;
	private String userNumberingFormatter;
	/**
	 * Built by createFromJSON this list is never null; an empty or missing users array gives an
	 * empty list.
	 */
	private List<User> users;

	public ManageMailUsersAction(CommonData commonData, String yamlFile, boolean synchronizeWithLDIF, String externalLDIF1, String externalLDIF2, String userBase,
			String userDC, String userNumberingFormatter, boolean removeAllOtherUsers, List<User> users) {
		super(commonData, false);
		this.yamlFile = yamlFile;
		this.synchronizeWithLDIF = synchronizeWithLDIF;
		this.externalLDIF1 = externalLDIF1;
		this.externalLDIF2 = externalLDIF2;
		this.userBase = userBase;
		this.userDC = userDC;
		this.userNumberingFormatter = userNumberingFormatter;
		this.removeAllOtherUsers = removeAllOtherUsers;
		this.users = users;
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

	/**
	 * Null optional fields are left out, so reading the result back through createFromJSON yields
	 * the same nulls; users is always written, as an empty array when there are none.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray usersArr = new JSONArray();
		if (users != null) {
			for (User user : users) {
				usersArr.put(user.toJSON());
			}
		}

		JSONObject result = toJSONCommon();
		result.put(YAMLFILE, yamlFile);
		result.put(SYNCHRONIZEWITHLDIF, synchronizeWithLDIF);
		if (externalLDIF1 != null) {
			result.put(EXTERNALLDIF1, externalLDIF1);
		}
		if (externalLDIF2 != null) {
			result.put(EXTERNALLDIF2, externalLDIF2);
		}
		if (userBase != null) {
			result.put(USERBASE, userBase);
		}
		if (userDC != null) {
			result.put(USERDC, userDC);
		}
		if (userNumberingFormatter != null) {
			result.put(USERNUMBERINGFORMATTER, userNumberingFormatter);
		}
		result.put(REMOVEALLOTHERUSERS, removeAllOtherUsers);
		result.put(USERS, usersArr);
		return result;
	}

	/**
	 * Returns the disabled-check result unchanged when there is one. Otherwise it returns SKIP
	 * when no user step changed anything, SUCCESSCONSIDERSKIPPED after the patched file is
	 * written, and FAILURE or FAILUREANDSKIPREMAINING (chosen by isSkipSubactionsOnFailure) on any
	 * failure.
	 */
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext,
			Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext,
				internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(log, isFineLoggable, getClass(), indentStr);

		try {
			// Only LDIF synchronisation and successful add, update or delete steps clear this
			// flag; if no matching ConfigMap is found it stays true and no file is written.
			boolean skippedAll = true;

			String basePath = localConfig.getResourcesBasePath();
			// The input path joins the resources base path, the parent's relative base path and
			// yamlFile; the output file later goes into the same folder.
			String finalYAMLFileName = basePath + parent.getRelativeBasePath() + "/" + yamlFile;

			// contains all documents of the YAML file
			JSONArray yamlDocs = YAMLUtil.loadAllYAMLsAsJSONFromFile(finalYAMLFileName);

			int size = yamlDocs.length();
			for (int i = 0; i < size; i++) {
				JSONObject yamlDoc = yamlDocs.getJSONObject(i);
				// A document qualifies only when kind is "ConfigMap", metadata.name is
				// "mailserver.config" and a data object exists; the break at the end means only
				// the first such document is changed.
				if (yamlDoc.has("kind") && "ConfigMap".equals(yamlDoc.getString("kind"))) {
					JSONObject metaData = yamlDoc.has("metadata") ? yamlDoc.getJSONObject("metadata") : null;
					if (metaData != null && metaData.has("name") && "mailserver.config".equals(metaData.getString("name"))) {
						JSONObject data = yamlDoc.has("data") ? yamlDoc.getJSONObject("data") : null;
						if (data != null) {
							// found it
							String users = data.has("postfix-accounts.cf") ? data.getString("postfix-accounts.cf") : null;
							// Either entry may be missing, and then null is handed on to
							// getMailDomain and UserHandling.
							String aliases = data.has("postfix-virtual.cf") ? data.getString("postfix-virtual.cf") : null;
							LDIFManager ldapInfo = null;
							String mailDomain;
							// With LDIF synchronisation the mail domain comes from the LDIF data;
							// otherwise UserHandling derives it from the existing accounts text.
							if (synchronizeWithLDIF) {
								if (externalLDIF1 == null) {
									// use the internal LDAP info
									ldapInfo = (LDIFManager) localConfig.getGlobalParamObj("StarterPatternLDAPInfo");
								} else {
									// Absolute paths are used as given; relative ones are resolved
									// by ensureAbsolutePath, which receives the dev-environment
									// flag.
									String ldif1 = FileUtil.isAbsolutePath(externalLDIF1) ? externalLDIF1
											: FileUtil.ensureAbsolutePath(externalLDIF1, false, localConfig.isDevEnv());
									String ldif2 = (externalLDIF2 != null)
											? (FileUtil.isAbsolutePath(externalLDIF2) ? externalLDIF2
													: FileUtil.ensureAbsolutePath(externalLDIF2, false, localConfig.isDevEnv()))
											: null;
									ldapInfo = new LDIFManager(log, ldif1, ldif2, userBase, userDC, userNumberingFormatter, true);

									if (isFineLoggable) {
										log.log(LogLevel.FINE, CLASSNAME, "run",
												"Created LDIFManager by loading file(s) '" + ldif1 + "'" + ((ldif2 != null) ? " and '" + ldif2 + "'" : "")
														+ " - Loaded " + ldapInfo.getAllGroups().size() + " groups and " + ldapInfo.getAllUsers().size()
														+ " users");
									}
								}
								// The global parameter may be absent, and then the run fails
								// before any user is changed.
								if (ldapInfo == null) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to get LDIFManager");
									return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								mailDomain = ldapInfo.getUserMailDomain();
							} else {
								// assume same domain
								mailDomain = UserHandling.getMailDomain(users);
							}

							// A null domain makes substring throw, and the outer catch turns that
							// into a failure status; an empty domain throws the same way because
							// substring(1) needs at least one character.
							internalContext.put("localMailServerDomain", mailDomain);
							// mail domain without the leading @
							internalContext.put("localMailDomainNoAtSign", mailDomain.substring(1));

							// Seeded with the accounts and aliases already in the ConfigMap, so
							// the steps below change that set and do not start from empty.
							UserHandling mailServerUsers = new UserHandling(log, mailDomain, users, aliases);
							if (synchronizeWithLDIF) {
								// LDIF users are applied before the configured list, so list
								// entries for the same name win. Each LDIF user counts as a
								// change, and the return values of these calls are not checked,
								// unlike in the loop below.
								for (LDIFEntry user : ldapInfo.userEntries) {
									String userName = user.getCN();
									if (mailServerUsers.hasUser(userName)) {
										// update password
										mailServerUsers.updateUserPlaintextPwd(userName, user.getUserPwd());
										skippedAll = false;
									} else {
										mailServerUsers.addUser(userName, user.getUserPwd());
										skippedAll = false;
									}
								}
							}
							// A failed add, update or delete returns a failure status at once, so
							// neither the in-memory YAML nor any file is written. Deleting a
							// missing user is skipped, and updating a missing user is only logged,
							// never turned into an add.
							for (User entity : this.users) {
								String userName = entity.name;
								// ADD acts as an upsert: for a user that exists already, only the
								// password is replaced.
								if (entity.action == ACTION_ADD_DELETE_UPDATE.ADD) {
									if (mailServerUsers.hasUser(userName)) {
										// update password
										if (mailServerUsers.updateUserPlaintextPwd(userName, entity.password)) {
											skippedAll = false;
											printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
													"Successfully updated password for existing user '" + entity.name + "'");
										} else {
											printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
													"Failed to update password for existing user  '" + entity.name + "'");
											return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
										}
									} else {
										// add user
										if (mailServerUsers.addUser(userName, entity.password)) {
											skippedAll = false;
											printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added user '" + entity.name + "'");
										} else {
											printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to add user '" + entity.name + "'");
											return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
										}
									}
								} else if (entity.action == ACTION_ADD_DELETE_UPDATE.DELETE) {
									if (mailServerUsers.hasUser(userName)) {
										if (mailServerUsers.removeUser(userName)) {
											skippedAll = false;
											printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted user '" + entity.name + "'");
										} else {
											printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete user '" + entity.name + "'");
											return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
										}
									} else {
										printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
												"Skipping deletion of user '" + entity.name + "' - User does not exist");
									}
								} else if (entity.action == ACTION_ADD_DELETE_UPDATE.UPDATE) {
									if (mailServerUsers.hasUser(userName)) {
										// update password
										if (mailServerUsers.updateUserPlaintextPwd(userName, entity.password)) {
											skippedAll = false;
											printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
													"Successfully updated password for existing user '" + entity.name + "'");
										} else {
											printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
													"Failed to updated password for user '" + entity.name + "'");
											return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
										}
									} else {
										printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
												"Failed to update password for user '" + entity.name + "' - User does not exist");
									}
								}
							}
							// Runs only after the LDIF and list steps, so it works on the final
							// set of users built above.
							if (removeAllOtherUsers) {
								mailServerUsers.removeAllOtherUsers();
							}
							// data is the object held inside yamlDocs, so these puts are what the
							// later toYaml call writes out.
							data.put("postfix-accounts.cf", mailServerUsers.getUsers());
							data.put("postfix-virtual.cf", mailServerUsers.getMappings());

							// leave loop
							break;
						}
					}
				}
			}

			if (skippedAll) {
				return AutomationActionStatus.SKIP;
			}

			// write result to local file system
			String geo = localConfig.getGEOAsString();

			// The name is the GEO string, a space, then yamlFile; a GEO value g and yamlFile
			// mail.yaml give "g mail.yaml". The input file itself is not overwritten.
			String patchedYAMLFileName = geo.toString() + "" + " " + yamlFile;
			String patchedYAMLFileNameAndPath = basePath + parent.getRelativeBasePath() + "/" + patchedYAMLFileName;
			// The inner catch handles any failure of serialising or writing, including checked
			// exceptions the outer RuntimeException handler would not catch.
			try {
				StringBuilder sb = new StringBuilder();
				YAMLUtil.toYaml(yamlDocs, sb);
				FileUtil.writeStringToFile(patchedYAMLFileNameAndPath, sb.toString());
				// store the patched file name in the internal context
				internalContext.put("yamlFileName", patchedYAMLFileName);
				// The stored name has no directory part; it is relative to the same folder the
				// input file came from.
				printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully modified mailserver user config and stored file as '" + patchedYAMLFileName + "'");
			} catch (Exception e) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failed to write patched yaml file '" + patchedYAMLFileNameAndPath + "' - Error: " + e + "\n" + Util.getStacktrace(e));
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
		} catch (RuntimeException e) {
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run",
					"Failed to update mail server users - Error: " + e + "\n" + Util.getStacktrace(e));
			return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		} finally {
			// Runs on every return after printStartSubAction, including early failures, so start
			// and completion messages always come in pairs.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
