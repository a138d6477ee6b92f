/*
 * Creates and runs a sub-action that deletes named deployments in one namespace, configured by a
 * JSON object with a namespace and an ordered list of entries. createFromJSON validates or checks
 * the object, works out the namespace and parses each entry into a DeploymentEntity, and toJSON
 * writes that shape back. run reads the environment object stored under "OCPEnv", checks the
 * namespace, lists its deployments once and processes the entries in order. It returns at the
 * first deletion that fails, and reports SKIP if no deployment was actually removed, SUCCESS
 * otherwise.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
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

public class ManageDeploymentsAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManageDeploymentsAction.class.getName();
	public static final String IDENTIFIER = "MANAGEDEPLOYMENTS"; //$NON-NLS-1$
	
	protected static final String NAMESPACE = "namespaceName"; //$NON-NLS-1$
	protected static final String DEPLOYMENTS = "deployments"; //$NON-NLS-1$
	protected static final String ACTION = "action"; //$NON-NLS-1$
	protected static final String DEPLOYMENTNAME = "deploymentName"; //$NON-NLS-1$
	
	/**
	 * Required keys passed to validateConfig in validation-only mode; when the sub-action is
	 * enabled, createFromJSON checks these same keys itself.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = 
			Arrays.asList(new String[] {
					NAMESPACE,
					DEPLOYMENTS
				});
	
	/**
	 * A single requested operation, pairing an action with a deployment name; run reads both
	 * fields directly.
	 */
	public static class DeploymentEntity {
		
		private ACTION_ADD_DELETE action;
		private String deploymentName;
		
		public DeploymentEntity(ACTION_ADD_DELETE action, String deploymentName) {
			this.action = action;
			this.deploymentName = deploymentName;
		}
		
		/**
		 * Either key may be absent, leaving that field null. An ADD action throws here, so the
		 * enclosing createFromJSON call fails as well.
		 */
		public static DeploymentEntity fromJSON(JSONObject json) {
			ACTION_ADD_DELETE action = json.has(ACTION) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			String routeName = json.has(DEPLOYMENTNAME) ? json.getString(DEPLOYMENTNAME) : null;

			if (action == ACTION_ADD_DELETE.ADD) {
				throw new IllegalArgumentException("Add deployment is currently not supported"); //$NON-NLS-1$
			}
			return new DeploymentEntity(action, routeName);
		}
		
		/**
		 * Writes the action's label and the name under the keys that fromJSON reads.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put(ACTION, action.label);
			result.put(DEPLOYMENTNAME, deploymentName);
			
			return result;
		}
	}
	
	/**
	 * Namespace to act in, taken from this block after resolve, or else from the parent action.
	 */
	private String namespace;
	private List<DeploymentEntity> entities = new ArrayList<>();
	
	/**
	 * The key checks come before entry parsing, so a missing namespaceName or deployments key is
	 * reported by name.
	 */
	public static ManageDeploymentsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		final ManageDeploymentsAction.CommonData commonData = ManageDeploymentsAction.getCommonData(debug, parent, localConfig, config);
		
		// Validation-only mode reports through validateConfig and stats instead of throwing. The
		// logger is passed only when info logging is on for this class.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, ManageDeploymentsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			// The required keys are enforced only when this returns TRUE. For null or FALSE the
			// object is still created from whatever keys are present.
			final Boolean isEnabled = ManageDeploymentsAction.isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null) {
				if (isEnabled) {
					if (! config.has(NAMESPACE)) {
						throw new IllegalArgumentException("Parameter '" + NAMESPACE + "' is missing"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (! config.has(DEPLOYMENTS)) {
						throw new IllegalArgumentException("Parameter '" + DEPLOYMENTS + "' is missing"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		
		// The parent's namespaceName value is the fallback when this block has none.
		final String namespace = config.has(NAMESPACE) ? 
				resolve(debug, localConfig, config.getString(NAMESPACE)) :
					parent.getValue(NAMESPACE);
			
		final JSONArray entitiesArr = config.has(DEPLOYMENTS) ? config.getJSONArray(DEPLOYMENTS) : null;
		List<DeploymentEntity> entities = new ArrayList<>();
		// An absent deployments array counts as zero entries, which leads run to return SKIP.
		final int size = entitiesArr != null ? entitiesArr.length() : 0;
		for (int i=0;i<size; i++) {
			// The array order is kept in the list; the first ADD entry throws and no action is
			// created.
			entities.add(DeploymentEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
		
		final ManageDeploymentsAction result = new ManageDeploymentsAction(commonData, namespace, entities);
		return result;
	}
	
	public ManageDeploymentsAction(ManageDeploymentsAction.CommonData commonData,
			String namespace,
			List<DeploymentEntity> entities) {
		super(commonData, false);
		this.namespace = namespace;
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
	 * Rebuilds the deployments array in list order and adds it, with the namespace, to the fields
	 * from toJSONCommon.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray entities = new JSONArray();
		for (DeploymentEntity entity : this.entities) {
			entities.put(entity.toJSON());
		}
		
		JSONObject result = toJSONCommon();
		result.put(NAMESPACE, namespace);
		result.put(DEPLOYMENTS, entities);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext,
			Map<String, Object> internalContext) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		// Checked before printStartSubAction and outside the try, so a disabled sub-action logs
		// neither start nor completion.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		// Turns false only after a confirmed deletion. If every named deployment is absent, it
		// stays true and the result is SKIP.
		boolean allSkipped = true;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		EnvironmentInformation envInfo = (EnvironmentInformation)localConfig.getGlobalParamObj("OCPEnv"); //$NON-NLS-1$
		// The finally block logs completion and the elapsed time on every exit from this block,
		// including exceptions.
		try {
			// The namespace is checked first; if that fails, no deployment is listed and no entry
			// is handled.
			final Project project = envInfo.getNamespace(this.namespace);
			
			if (project.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
						"Failed to manage deployments in namespace '" + namespace + "' - Error " + project.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
				return isSkipSubactionsOnFailure ? 
						AutomationActionStatus.FAILUREANDSKIPREMAINING :						
							AutomationActionStatus.FAILURE;
			}
			
			// One listing serves every entry: each DELETE looks its name up in this result instead
			// of querying again.
			final Deployments deployments = envInfo.getDeployments(namespace);
			if (deployments.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
						"Failed to manage deployments for namespace '" + namespace + "' - Error " + deployments.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
				return isSkipSubactionsOnFailure ? 
						AutomationActionStatus.FAILUREANDSKIPREMAINING :						
							AutomationActionStatus.FAILURE;
			}
			
			for (DeploymentEntity entity : this.entities) {
				// ADD ends the run either with a failure status or with an exception. Since
				// fromJSON rejects ADD, it only reaches this point through the public constructor.
				if (entity.action == ACTION_ADD_DELETE.ADD) {
					if (project.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Failed to add deployment '" + entity.deploymentName + "' for namespace '" + namespace + "' - Error " + project.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return isSkipSubactionsOnFailure ? 
								AutomationActionStatus.FAILUREANDSKIPREMAINING :						
									AutomationActionStatus.FAILURE;
						}
					
					throw new IllegalArgumentException("Adding deployments this way is currently not supported"); //$NON-NLS-1$
				}
				
				// Entries with any other action, including null, are ignored without logging.
				if (entity.action == ACTION_ADD_DELETE.DELETE) {
					Deployment deployment = deployments.getDeployment(entity.deploymentName);
					// Deleting a deployment that is not in the listing is a no-op, so it is logged
					// and skipped rather than failed.
					if (deployment == null) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Skipping deletion of deployment '" + entity.deploymentName + "' in namespace '" + namespace + "' - Deployment does not exist in namespace"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						continue;
					}
					
					// The returned object replaces the looked-up one, and its flags are what the
					// checks below test.
					deployment = envInfo.deleteDeployment(deployment);
					// A deletion counts only when the call succeeded and marked the deployment as
					// deleted. Success without that flag lands in the unexpected-state branch and
					// fails the run.
					if (deployment.isSuccess() && deployment.deleted) {
						printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Successfully deleted deployment '" + entity.deploymentName + "' in namespace '" + namespace + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						allSkipped = false;
					} else if (deployment.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Failed to delete deployment '" + entity.deploymentName + "' in namespace '" + namespace + "' - Error " + deployment.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						// Failed deletions stop the loop, so the entries after this one are not
						// attempted.
						return isSkipSubactionsOnFailure ? 
								AutomationActionStatus.FAILUREANDSKIPREMAINING :						
									AutomationActionStatus.FAILURE;
					} else {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Failed to delete deployment '" + entity.deploymentName + "' in namespace '" + namespace + "' - Unexpected state: Error " + deployment.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								return isSkipSubactionsOnFailure ? 
										AutomationActionStatus.FAILUREANDSKIPREMAINING :						
											AutomationActionStatus.FAILURE;
					}
				}
			}
			
			// Example: entries for one existing and one missing deployment give SUCCESS; only
			// missing names, or no entries at all, give SKIP.
			return allSkipped ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS;
		} finally {
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
