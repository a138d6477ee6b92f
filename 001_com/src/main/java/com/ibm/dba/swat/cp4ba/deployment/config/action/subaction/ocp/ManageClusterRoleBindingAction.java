/*
 * Builds a sub-action from JSON configuration that, for one namespace, adds or removes that
 * namespace's default subject on cluster role bindings named after given cluster roles.
 * createFromJSON either runs validation or checks the required keys, resolves the namespace
 * (falling back to the parent's value) and parses each entry. run takes the shared environment
 * object from local config, looks up the project once, and handles each entry in order: it checks
 * the project, the cluster role and the binding, then creates, updates or deletes. The first
 * failing step ends the run; otherwise the result is SKIP when nothing changed and SUCCESS when
 * anything did.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRole;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageClusterRoleBindingAction extends AbstractActionSubActionBase implements ISubAction {

	/**
	 * Used both to ask the log whether fine or info output is enabled and as the class name in log
	 * messages.
	 */
	public static final String CLASSNAME = ManageClusterRoleBindingAction.class.getName();

	public static final String IDENTIFIER = "MANAGEOCPCLUSTERROLEBINDING";

	/**
	 * Top-level configuration keys; both are required when the sub-action is enabled and outside
	 * validation-only mode.
	 */
	protected static final String NAMESPACE = "namespaceName";
	protected static final String CLUSTERROLES = "clusterRoles";

	/**
	 * Keys read inside each element of the clusterRoles array.
	 */
	protected static final String ACTION = "action";
	protected static final String CLUSTERROLENAME = "clusterRoleName";

	/**
	 * Handed to validateConfig as the parameters this sub-action expects.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { NAMESPACE, CLUSTERROLES });

	/**
	 * One requested change: whether to add or delete the namespace's default subject on the
	 * binding named clusterRoleName.
	 */
	public static class ClusterRoleBindingEntity {

		private ACTION_ADD_DELETE action;
		private String clusterRoleName;

		public ClusterRoleBindingEntity(ACTION_ADD_DELETE action, String clusterRoleName) {
			super();
			this.action = action;
			this.clusterRoleName = clusterRoleName;
		}

		/**
		 * Missing keys yield null fields rather than an error; an entry whose action is null
		 * matches neither branch in run and is passed over without a log line.
		 */
		public static ClusterRoleBindingEntity fromJSON(JSONObject json) {
			ACTION_ADD_DELETE action = json.has(ACTION) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			String clusterRoleName = json.has(CLUSTERROLENAME) ? json.getString(CLUSTERROLENAME) : null;
			return new ClusterRoleBindingEntity(action, clusterRoleName);
		}

		/**
		 * Dereferences the action to get its label, so the action must be set.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ACTION, this.action.label);
			result.put(CLUSTERROLENAME, this.clusterRoleName);
			return result;
		}
	}

	private String namespace;
	/**
	 * Entries are kept in configuration order, which is the order run processes them.
	 */
	private List<ClusterRoleBindingEntity> entities = new ArrayList<>();

	/**
	 * Static factory that parses a configuration object into a sub-action; the same parse runs in
	 * both modes, so validation-only mode still builds an instance.
	 */
	public static ManageClusterRoleBindingAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// In validation-only mode the debug log is passed on only when info logging is enabled for
		// this class, and the missing-key checks below are not applied.
		if (localConfig.isOnlyValidation()) {
			validateConfig(true == debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					ManageClusterRoleBindingAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats,
					parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so a disabled sub-action may omit
			// both required keys.
			if (isEnabled != null && isEnabled) {
				if (config.has(NAMESPACE) != true)
					throw new IllegalArgumentException("Parameter '" + NAMESPACE + "' is missing");
				if (config.has(CLUSTERROLES) != true)
					throw new IllegalArgumentException("Parameter '" + CLUSTERROLES + "' is missing");
			}
		}

		// An explicit namespace is passed through resolve; without one, the parent's value under
		// the same key is used.
		String namespace = config.has(NAMESPACE) ? resolve(debug, localConfig, config.getString(NAMESPACE))
				: parent.getValue(NAMESPACE);

		JSONArray entitiesArr = config.has(CLUSTERROLES) ? config.getJSONArray(CLUSTERROLES) : null;
		List<ClusterRoleBindingEntity> entities = new ArrayList<>();
		// A missing clusterRoles array gives an empty entry list; the length is read once, before
		// the loop starts.
		for (int i = 0, size = entitiesArr != null ? entitiesArr.length() : 0; i < size; i++) {
			entities.add(ClusterRoleBindingEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}

		ManageClusterRoleBindingAction result = new ManageClusterRoleBindingAction(commonData, namespace, entities);
		return result;
	}

	public ManageClusterRoleBindingAction(CommonData commonData, String namespace,
			List<ClusterRoleBindingEntity> entities) {
		super(commonData, false);

		this.namespace = namespace;
		// The list is stored as passed, not copied.
		this.entities = entities;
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
	 * Writes the common fields first, then the namespace as already resolved (not the raw
	 * configuration string) and each entry's JSON in order.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray entities = new JSONArray();
		for (ClusterRoleBindingEntity entity : this.entities) {
			entities.put(entity.toJSON());
		}
		JSONObject result = this.toJSONCommon();
		result.put(NAMESPACE, this.namespace);
		result.put(CLUSTERROLES, entities);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String METHODNAME = "run";

		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();
		// A non-null result means the sub-action is disabled; it returns before the start message,
		// and outside the try, so no completion message is printed either.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);

		// The environment object is shared through local config under the "OCPEnv" key and cast
		// without a check.
		EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
		try {
			// The project is fetched once, but its failure is checked only inside each entry, so
			// an empty entry list returns SKIP even when the lookup failed.
			Project project = envInfo.getNamespace(this.namespace);

			// Becomes false as soon as any entry creates, updates or deletes something; pure skips
			// leave it true.
			boolean allSkipped = true;
			for (ClusterRoleBindingEntity entity : this.entities) {
				if (entity.action == ACTION_ADD_DELETE.ADD) {
					if (project.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
								new StringBuilder().append("Failed to add cluster role binding '")
										.append(entity.clusterRoleName).append("' for namespace '")
										.append(this.namespace).append("' - Error ").append(project.errorMessage)
										.toString());
						// On every failure the inherited isSkipSubactionsOnFailure flag chooses
						// between FAILUREANDSKIPREMAINING and plain FAILURE, and the remaining
						// entries are not processed.
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}

					// The cluster role lookup must succeed before the binding is touched, so a
					// missing or unreadable role fails the entry.
					ClusterRole clusterRole = envInfo.getClusterRole(entity.clusterRoleName);
					if (clusterRole.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
								new StringBuilder().append("Failed to add cluster role binding '")
										.append(entity.clusterRoleName).append("' for namespace '")
										.append(this.namespace).append("' - Error ").append(clusterRole.errorMessage)
										.toString());
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}
					// The binding is looked up under the cluster role's own name; binding and role
					// share one name here.
					ClusterRoleBinding clusterRoleBinding = envInfo.getClusterRoleBinding(entity.clusterRoleName);
					// A missing binding is created with the namespace's default subject already
					// bound to it.
					if (clusterRoleBinding.doesNotExist) {
						clusterRoleBinding = envInfo.createOrUpdateClusterRoleBinding(this.namespace,
								entity.clusterRoleName);
						if (clusterRoleBinding.isSuccess()) {
							printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
									new StringBuilder().append("Successfully created ClusterRoleBinding '")
											.append(entity.clusterRoleName)
											.append("' and added default user for namespace '").append(this.namespace)
											.append("' to it").toString());
							allSkipped = false;
						} else {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
									new StringBuilder().append("Failed to create ClusterRoleBinding '")
											.append(entity.clusterRoleName).append("' for namesapce '")
											.append(this.namespace).append("' - Error: ")
											.append(clusterRoleBinding.errorMessage).toString());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}
					} else {
						// An existing binding that already holds the default subject for this
						// namespace is left alone; otherwise the same create-or-update call adds
						// the subject.
						if (clusterRoleBinding.isSuccess()) {
							if (clusterRoleBinding.isAssignedToDefaultAndNamespace(this.namespace)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
										new StringBuilder().append("Skipping creation of ClusterRoleBinding '")
												.append(entity.clusterRoleName)
												.append("' - ClusterRoleBinding already exists and has default user assigned for namespace '")
												.append(this.namespace).append("'").toString());
							} else {
								clusterRoleBinding = envInfo.createOrUpdateClusterRoleBinding(this.namespace,
										entity.clusterRoleName);
								if (clusterRoleBinding.isSuccess()) {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
											new StringBuilder().append("Successfully added default user in namespace '")
													.append(this.namespace).append("' to existing ClusterRoleBinding '")
													.append(entity.clusterRoleName).append("'").toString());
									allSkipped = false;
								} else {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
											new StringBuilder().append("Failed to create ClusterRoleBinding '")
													.append(entity.clusterRoleName).append("' for namesapce '")
													.append(this.namespace).append("' - Error: ")
													.append(clusterRoleBinding.errorMessage).toString());
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
											: AutomationActionStatus.FAILURE;
								}
							}
						} else {
							// The binding lookup failed for a reason other than the binding being
							// absent.
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
									new StringBuilder().append("Error finding ClusterRoleBinding '")
											.append(entity.clusterRoleName).append("' for namespace '")
											.append(this.namespace).append("' - Error ")
											.append(clusterRoleBinding.errorMessage).toString());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}
					}
				} else if (entity.action == ACTION_ADD_DELETE.DELETE) {
					if (project.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
								new StringBuilder().append("Failed to delete cluster role binding '")
										.append(entity.clusterRoleName).append("' for namespace '")
										.append(this.namespace).append("' - Error ").append(project.errorMessage)
										.toString());
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}

					ClusterRole clusterRole = envInfo.getClusterRole(entity.clusterRoleName);
					if (clusterRole.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
								new StringBuilder().append("Failed to delete cluster role binding '")
										.append(entity.clusterRoleName).append("' for namespace '")
										.append(this.namespace).append("' - Error ").append(clusterRole.errorMessage)
										.toString());
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}
					ClusterRoleBinding clusterRoleBinding = envInfo.getClusterRoleBinding(entity.clusterRoleName);
					// A missing binding, or one without this namespace's default subject, is
					// logged as a skip and is not a failure.
					if (clusterRoleBinding.isAssignedToDefaultAndNamespace(this.namespace)) {
						ClusterRoleBinding deletedRoleBinding = envInfo
								.deleteOrUpdateClusterRoleBindingDefault(this.namespace, entity.clusterRoleName);
						// Success alone is not enough: the result must also report deleted (the
						// binding's only subject) or updated (other subjects kept).
						if (deletedRoleBinding.isSuccess() && (deletedRoleBinding.deleted || deletedRoleBinding.updated)) {
							printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
									new StringBuilder().append("Successfully deleted default user for namespace '")
											.append(this.namespace).append("' from ClusterRoleBinding '")
											.append(entity.clusterRoleName).append("'").toString());
							allSkipped = false;
						} else {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
									new StringBuilder()
											.append("Failed to delete default user from ClusterRoleBinding '")
											.append(entity.clusterRoleName).append("' for namesapce '")
											.append(this.namespace).append("' - Error: ")
											.append(deletedRoleBinding.errorMessage).toString());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}
					} else {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, METHODNAME,
								new StringBuilder().append("Skipping deletion of default user from ClusterRoleBinding '")
										.append(entity.clusterRoleName).append("' for namespace '")
										.append(this.namespace)
										.append("' - ClusterRoleBinding does not exist or default user not bound for namespace'")
										.toString());
					}
				}
			}
			// For example, two entries where the first is skipped and the second creates a binding
			// return SUCCESS; if both are skipped, or the list is empty, SKIP is returned.
			return allSkipped ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS;
		} finally {
			// Runs on every return after the start message, failures included, and reports the
			// elapsed time since start.
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
