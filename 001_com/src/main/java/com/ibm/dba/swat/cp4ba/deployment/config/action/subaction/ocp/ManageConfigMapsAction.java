/*
 * Builds and runs a sub-action that deletes named config maps from one namespace, driven by a JSON
 * block with a namespace and a list of entries. createFromJSON checks or validates the block,
 * resolves the namespace and turns each entry into a ConfigMapEntity; toJSON writes the same shape
 * back out. run takes the environment object stored under "OCPEnv", confirms the namespace,
 * fetches its config maps once, then walks the entries in order, stopping at the first failed
 * deletion. The result is SKIP when nothing was deleted and SUCCESS otherwise.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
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

public class ManageConfigMapsAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManageConfigMapsAction.class.getName();
	public static final String IDENTIFIER = "MANAGECONFIGMAPS"; //$NON-NLS-1$
	
	protected static final String NAMESPACE = "namespaceName"; //$NON-NLS-1$
	protected static final String CONFIGMAPS = "configMaps"; //$NON-NLS-1$
	protected static final String ACTION = "action"; //$NON-NLS-1$
	protected static final String CONFIGMAPNAME = "configMapName"; //$NON-NLS-1$
	
	/**
	 * Keys handed to validateConfig when only validation is requested; the same two keys are
	 * enforced by hand in createFromJSON when the sub-action is enabled.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = 
			Arrays.asList(new String[] {
					NAMESPACE,
					CONFIGMAPS
				});
	
	/**
	 * One requested change: an action plus the config map name it applies to, read in run through
	 * the private fields.
	 */
	public static class ConfigMapEntity {
		
		private ACTION_ADD_DELETE action;
		private String configMapName;
		
		public ConfigMapEntity(ACTION_ADD_DELETE action, String configMapName) {
			this.action = action;
			this.configMapName = configMapName;
		}
		
		/**
		 * Both keys are optional, so either field may be null. Only an ADD action is rejected
		 * here, which makes the whole createFromJSON call fail.
		 */
		public static ConfigMapEntity fromJSON(JSONObject json) {
			ACTION_ADD_DELETE action = json.has(ACTION) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			String routeName = json.has(CONFIGMAPNAME) ? json.getString(CONFIGMAPNAME) : null;

			if (action == ACTION_ADD_DELETE.ADD) {
				throw new IllegalArgumentException("Add config map is currently not supported"); //$NON-NLS-1$
			}
			return new ConfigMapEntity(action, routeName);
		}
		
		/**
		 * Writes the action's label, so the output uses the same keys that fromJSON reads.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put(ACTION, action.label);
			result.put(CONFIGMAPNAME, configMapName);
			
			return result;
		}
	}
	
	/**
	 * Target namespace, either resolved from this block or inherited from the parent action.
	 */
	private String namespace;
	private List<ConfigMapEntity> entities = new ArrayList<>();
	
	/**
	 * Configuration is checked before any entry is parsed, so a missing key fails with its own
	 * message instead of a JSON lookup error.
	 */
	public static ManageConfigMapsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		final ManageConfigMapsAction.CommonData commonData = ManageConfigMapsAction.getCommonData(debug, parent, localConfig, config);
		
		// In validation-only mode, problems go to validateConfig and stats and nothing is thrown.
		// Info-level detail is passed on only when the class logs at info.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, ManageConfigMapsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			// A null or false result skips the key checks. The object is still built below, with
			// an inherited namespace and possibly an empty list.
			final Boolean isEnabled = ManageConfigMapsAction.isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null) {
				if (isEnabled) {
					if (! config.has(NAMESPACE)) {
						throw new IllegalArgumentException("Parameter '" + NAMESPACE + "' is missing"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (! config.has(CONFIGMAPS)) {
						throw new IllegalArgumentException("Parameter '" + CONFIGMAPS + "' is missing"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		
		// The namespace given here goes through resolve; without it the parent's namespaceName
		// value is used.
		final String namespace = config.has(NAMESPACE) ? 
				resolve(debug, localConfig, config.getString(NAMESPACE)) :
					parent.getValue(NAMESPACE);
			
		final JSONArray entitiesArr = config.has(CONFIGMAPS) ? config.getJSONArray(CONFIGMAPS) : null;
		List<ConfigMapEntity> entities = new ArrayList<>();
		// A missing list gives size 0, so the action ends up with no entries and run returns SKIP.
		final int size = entitiesArr != null ? entitiesArr.length() : 0;
		for (int i=0;i<size; i++) {
			// Entries are parsed in array order, and that order is kept for run. One ADD entry
			// throws and stops the whole creation.
			entities.add(ConfigMapEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
		
		final ManageConfigMapsAction result = new ManageConfigMapsAction(commonData, namespace, entities);
		return result;
	}
	
	public ManageConfigMapsAction(ManageConfigMapsAction.CommonData commonData,
			String namespace,
			List<ConfigMapEntity> entities) {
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
	 * Entries are written in list order under the same keys createFromJSON reads, after the common
	 * fields from toJSONCommon.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray entities = new JSONArray();
		for (ConfigMapEntity entity : this.entities) {
			entities.put(entity.toJSON());
		}
		
		JSONObject result = toJSONCommon();
		result.put(NAMESPACE, namespace);
		result.put(CONFIGMAPS, entities);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext,
			Map<String, Object> internalContext) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		// This check runs before the try block, so a disabled sub-action returns without the start
		// or completion log lines.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		// Stays true unless a deletion is confirmed. For example, two entries whose maps are both
		// missing leave it true and give SKIP.
		boolean allSkipped = true;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		EnvironmentInformation envInfo = (EnvironmentInformation)localConfig.getGlobalParamObj("OCPEnv"); //$NON-NLS-1$
		// The finally block prints the completion line with the elapsed time on every path out of
		// the try, including early failure returns and thrown exceptions.
		try {
			// The namespace must be readable before the config maps are listed. A failure here
			// returns at once without touching any entry.
			final Project project = envInfo.getNamespace(this.namespace);
			
			if (project.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
						"Failed to manage config maps in namespace '" + namespace + "' - Error " + project.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
				// isSkipSubactionsOnFailure decides whether the caller should also skip the
				// remaining sub-actions after this failure.
				return isSkipSubactionsOnFailure ? 
						AutomationActionStatus.FAILUREANDSKIPREMAINING :						
							AutomationActionStatus.FAILURE;
			}
			
			// The config maps are listed once, and every DELETE entry below is looked up in this
			// single result.
			final ConfigMaps configMaps = envInfo.getConfigMaps(namespace);
			if (configMaps.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
						"Failed to manage config maps for namespace '" + namespace + "' - Error " + configMaps.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
				return isSkipSubactionsOnFailure ? 
						AutomationActionStatus.FAILUREANDSKIPREMAINING :						
							AutomationActionStatus.FAILURE;
			}
			
			for (ConfigMapEntity entity : this.entities) {
				// An ADD entry never finishes normally here: it returns a failure status or
				// throws. fromJSON already rejects ADD, so such an entry can only arrive through
				// the public constructor.
				if (entity.action == ACTION_ADD_DELETE.ADD) {
					if (project.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Failed to add config map '" + entity.configMapName + "' for namespace '" + namespace + "' - Error " + project.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return isSkipSubactionsOnFailure ? 
								AutomationActionStatus.FAILUREANDSKIPREMAINING :						
									AutomationActionStatus.FAILURE;
						}
					
					throw new IllegalArgumentException("Adding config map this way is currently not supported"); //$NON-NLS-1$
				}
				
				// Entries whose action is neither ADD nor DELETE, such as a null action, are
				// passed over without a log line.
				if (entity.action == ACTION_ADD_DELETE.DELETE) {
					ConfigMap configMap = configMaps.getConfigMap(entity.configMapName);
					// A name missing from the listing is skipped and logged, not treated as an
					// error, so the loop moves on.
					if (configMap == null) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Skipping deletion of config map '" + entity.configMapName + "' in namespace '" + namespace + "' - Config map does not exist in namespace"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						continue;
					}
					
					// The delete call returns a fresh object, and that object's success flag and
					// deleted flag decide the outcome.
					configMap = envInfo.deleteConfigMap(configMap);
					// Only success together with deleted counts as a deletion. A success without
					// the deleted flag falls to the last branch and fails as an unexpected state.
					if (configMap.isSuccess() && configMap.deleted) {
						printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Successfully deleted config map '" + entity.configMapName + "' in namespace '" + namespace + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						allSkipped = false;
					} else if (configMap.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Failed to delete config map '" + entity.configMapName + "' in namespace '" + namespace + "' - Error " + configMap.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						return isSkipSubactionsOnFailure ? 
								AutomationActionStatus.FAILUREANDSKIPREMAINING :						
									AutomationActionStatus.FAILURE;
					} else {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
								"Failed to delete config map '" + entity.configMapName + "' in namespace '" + namespace + "' - Unexpected state: Error " + configMap.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								return isSkipSubactionsOnFailure ? 
										AutomationActionStatus.FAILUREANDSKIPREMAINING :						
											AutomationActionStatus.FAILURE;
					}
				}
			}
			
			// For example, three entries where two names are missing and one is deleted give
			// SUCCESS; an empty list gives SKIP.
			return allSkipped ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS;
		} finally {
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
