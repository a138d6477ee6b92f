/*
 * Applies Kubernetes/OpenShift resources described in YAML files as one sub-action of a larger
 * automation action. createFromJSON reads the sub-action's JSON config and builds the object: a
 * global namespace, storage class choice and polling settings, plus a yamlFiles array whose
 * entries may override those settings per file. toJSON writes the same shape back. run takes the
 * entries in list order, merges each entry's settings with the global ones and loads every YAML
 * document of the file. For each document it creates the Secret, ConfigMap, RoleBinding,
 * PersistentVolumeClaim, Service, Deployment or Route unless one already exists, and waits on
 * PVCs, Deployments and Routes. The first failure ends the run, and internalContext carries the
 * cluster's storage classes and an optional file name between actions.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaim;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaims;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.RoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Services;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClass;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClasses;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.YAMLUtil;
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
 * run only looks up, creates and waits; it deletes nothing, so a failure midway leaves the
 * resources of earlier entries and earlier documents in the cluster.
 */
public class ApplyYAMLAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ApplyYAMLAction.class.getName();
	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER = "APPLYYAMLACTION";

	/**
	 * Key in internalContext under which run caches the cluster's StorageClasses, so later
	 * sub-actions sharing the same internalContext reuse them instead of querying the cluster
	 * again.
	 */
	public static final String AVAILABLESTORAGECLASSES = "availableStorageClasses";

	/**
	 * Top-level config keys. The storage class and polling keys carry the same JSON names as the
	 * per-entry keys below, so one name is read at two levels: at the top of the config and inside
	 * each yamlFiles element.
	 */
	protected static final String GLOBALNAMESPACE = "namespaceName";
	protected static final String GLOBALSTORAGECLASSNAME = "storageClassName";
	protected static final String GLOBALUSEDEFAULTSTORAGECLASS = "useDefaultStorageClass";
	protected static final String GLOBALMAXNUMPOLLSFORCOMPLETION = "maxNumPollsForCompletion";
	protected static final String GLOBALSLEEPINSECONDSBETWEENPOLLS = "sleepInSecBetweenPools";

	// yamlArray
	protected static final String YAMLFILES = "yamlFiles";
	// yamlEntry
	protected static final String NAMESPACE = "namespace";
	/**
	 * Keys inside one yamlFiles element; note the entry uses "namespace" while the top level uses
	 * "namespaceName", the other keys share names with the global ones.
	 */
	protected static final String FILENAME = "fileName";
	protected static final String STORAGECLASSNAME = "storageClassName";
	protected static final String USEDEFAULTSTORAGECLASS = "useDefaultStorageClass";
	protected static final String MAXNUMPOLLSFORCOMPLETION = "maxNumPollsForCompletion";
	protected static final String SLEEPINSECONDSBETWEENPOLLS = "sleepInSecBetweenPools";

	/**
	 * Passed as the allowed parameters when only validating; in a real run of an enabled action a
	 * missing entry of this list throws IllegalArgumentException in createFromJSON.
	 */
	private final static List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {
		GLOBALNAMESPACE, YAMLFILES
			});

	/**
	 * The settings an entry of yamlFiles may override, so they may be missing here.
	 */
	private final static Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();

	static {
		OPTIONALCONFIGPARAMS.put(GLOBALSTORAGECLASSNAME, new Optional(false, "-not set-"));
		OPTIONALCONFIGPARAMS.put(GLOBALUSEDEFAULTSTORAGECLASS, new Optional(false, "-not set-"));
		// The polling entries carry "10", the same literal that run falls back to when neither the
		// entry nor the global config sets a value.
		OPTIONALCONFIGPARAMS.put(GLOBALMAXNUMPOLLSFORCOMPLETION, new Optional(false, "10"));
		OPTIONALCONFIGPARAMS.put(GLOBALSLEEPINSECONDSBETWEENPOLLS, new Optional(false, "10"));
	}

	/**
	 * Global settings read from the top level of the config; null means not configured, and any
	 * non-null value on a YAMLEntity takes precedence over these in run.
	 */
	private String namespace;
	private String storageClassName;
	private Boolean useDefaultStorageClass;
	private Integer maxNumPollsForCompletion;
	private Integer sleepInSecBetweenPools;

	/**
	 * One element of the yamlFiles array; every field except fileName is an override, and null
	 * means "use the global value" when run merges the settings.
	 */
	public static class YAMLEntity {
		private String namespace;
		private String fileName;
		private String storageClassName;
		private Boolean useDefaultStorageClass;

		private Integer maxNumPollsForCompletion;
		private Integer sleepInSecBetweenPools;

		public YAMLEntity(String namespace, String fileName, String storageClassName, Boolean useDefaultStorageClass, Integer maxNumPollForCompletion, Integer sleepInSecBetweenPools) {
			this.namespace = namespace;
			this.fileName = fileName;
			this.storageClassName = storageClassName;
			this.useDefaultStorageClass = useDefaultStorageClass;
			this.maxNumPollsForCompletion = maxNumPollForCompletion;
			this.sleepInSecBetweenPools = sleepInSecBetweenPools;
		}

		/**
		 * Absent keys become null so run can tell "unset" from an explicit value such as false; a
		 * present key of the wrong type makes getBoolean or getInt throw a JSONException. A
		 * missing fileName is also stored as null and is not rejected here.
		 */
		public static YAMLEntity fromJSON(JSONObject json) {

			String localNamespace = json.has(NAMESPACE) ? json.getString(NAMESPACE) : null;
			String fileName = json.has(FILENAME) ? json.getString(FILENAME) : null;

			String storageClassName = json.has(STORAGECLASSNAME) ? json.getString(STORAGECLASSNAME) : null;
			Boolean useDefaultStorageClass = json.has(USEDEFAULTSTORAGECLASS) ? Boolean.valueOf(json.getBoolean(USEDEFAULTSTORAGECLASS)) : null;

			Integer maxNumPollsForCompletion = json.has(MAXNUMPOLLSFORCOMPLETION) ? json.getInt(MAXNUMPOLLSFORCOMPLETION) : null;
			Integer sleepInSecBetweenPools = json.has(SLEEPINSECONDSBETWEENPOLLS) ? json.getInt(SLEEPINSECONDSBETWEENPOLLS) : null;
			
			return new YAMLEntity(localNamespace, fileName, storageClassName, useDefaultStorageClass, maxNumPollsForCompletion, sleepInSecBetweenPools);
		}

		/**
		 * fileName is always written, the overrides only when non-null, so feeding the result back
		 * into fromJSON yields the same nulls and the same inheritance from the global settings.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(FILENAME, fileName);
			// optional
			if (namespace != null) {
				result.put(NAMESPACE, namespace);
			}
			if (storageClassName != null) {
				result.put(STORAGECLASSNAME, storageClassName);
			}
			if (useDefaultStorageClass != null) {
				result.put(USEDEFAULTSTORAGECLASS, useDefaultStorageClass);
			}
			if (maxNumPollsForCompletion != null) {
				result.put(MAXNUMPOLLSFORCOMPLETION, maxNumPollsForCompletion);
			}
			if (sleepInSecBetweenPools != null) {
				result.put(SLEEPINSECONDSBETWEENPOLLS, sleepInSecBetweenPools);
			}

			return result;
		}
	}

	/**
	 * Replaced by the constructor with the list built in createFromJSON; run iterates it in order.
	 */
	private List<YAMLEntity> entities = new ArrayList<YAMLEntity>();

	/**
	 * Builds the sub-action from its JSON config. In validation-only mode the config is checked
	 * and recorded in stats, but the object is still built from whatever keys are present, so
	 * callers get an instance even for incomplete configs.
	 */
	public static ApplyYAMLAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {

		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// validate
		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is enabled for this class; missing keys
			// are reported through the validation statistics rather than thrown.
			validateConfig(
					// logger
					debug.isInfoLoggable(CLASSNAME) ? debug : null, indent
					// addInternalContext
					, false
					// context
					, ApplyYAMLAction.class.getSimpleName()
					// isPrintInfoInsteadOfFine
					, localConfig.isOnlyValidationWithInfo()
					// statistics
					, stats
					// parent
					, parent
					// localConfig
					, localConfig
					// config to validate
					, config
					// mandatoryParams
					, null
					// allowedParams
					, EXPECTEDCONFIGPARAMS
					// allowedNestedParams
					, null
					// nested validators
					, OPTIONALCONFIGPARAMS);
		} else {
			// The two required keys are enforced only when isEnabled returns true; a null or false
			// result skips the checks, so a disabled action may have an incomplete config and is
			// still built below.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled.booleanValue()) {
				if (!config.has(GLOBALNAMESPACE)) {
					throw new IllegalArgumentException("Parameter '" + GLOBALNAMESPACE + "' is missing");
				}
				if (!config.has(YAMLFILES)) {
					throw new IllegalArgumentException("Parameter '" + YAMLFILES + "' is missing");
				}
			}
		}

		// Only the global namespace passes through resolve; when it is absent the parent's
		// "namespace" value is used as is. Entry namespaces and storage class names are taken
		// literally.
		String namespace = config.has(GLOBALNAMESPACE) ? resolve(debug, localConfig, config.getString(GLOBALNAMESPACE)) : parent.getValue("namespace");
		String storageClassName = config.has(GLOBALSTORAGECLASSNAME) ? config.getString(GLOBALSTORAGECLASSNAME) : null;
		// Absent keys give null, not false or zero, which keeps them distinguishable from explicit
		// values when run merges entry and global settings.
		Boolean useDefaultStorageClass = config.has(GLOBALUSEDEFAULTSTORAGECLASS) ? Boolean.valueOf(config.getBoolean(GLOBALUSEDEFAULTSTORAGECLASS)) : null;

		Integer maxNumPollsForCompletion = config.has(GLOBALMAXNUMPOLLSFORCOMPLETION) ? config.getInt(GLOBALMAXNUMPOLLSFORCOMPLETION) : null;
		Integer sleepInSecBetweenPools = config.has(GLOBALSLEEPINSECONDSBETWEENPOLLS) ? config.getInt(GLOBALSLEEPINSECONDSBETWEENPOLLS) : null;

		// A missing yamlFiles array gives an empty list; run then still fetches the storage
		// classes, processes no entry and returns SKIP.
		JSONArray entitiesArr = config.has(YAMLFILES) ? config.getJSONArray(YAMLFILES) : null;
		List<YAMLEntity> entities = new ArrayList<YAMLEntity>();
		int size = (entitiesArr != null ? entitiesArr.length() : 0);
		for (int i = 0; i < size; i++) {
			// getJSONObject throws if an array element is not a JSON object, so a malformed entry
			// aborts creation.
			entities.add(YAMLEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}

		ApplyYAMLAction result = new ApplyYAMLAction(commonData, namespace, storageClassName, useDefaultStorageClass, maxNumPollsForCompletion, sleepInSecBetweenPools, entities);
		return result;
	}

	/**
	 * The entity list is stored as the given reference, so changes the caller makes to it
	 * afterwards are seen by run.
	 */
	public ApplyYAMLAction(CommonData commonData, String namespace, String storageClassName, Boolean useDefaultStorageClass, Integer maxNumPollsForCompletion, Integer sleepInSecBetweenPools,
			List<YAMLEntity> entities) {
		super(commonData, false);

		this.namespace = namespace;
		this.storageClassName = storageClassName;
		this.useDefaultStorageClass = useDefaultStorageClass;
		this.maxNumPollsForCompletion = maxNumPollsForCompletion;
		this.sleepInSecBetweenPools = sleepInSecBetweenPools;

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
	 * Writes the namespace already resolved in createFromJSON, not the raw config string, on top
	 * of the common fields from toJSONCommon; optional globals are written only when non-null so
	 * that reloading the output keeps them unset.
	 */
	@Override
	public JSONObject toJSON() {

		JSONArray entities = new JSONArray();
		for (YAMLEntity entity : this.entities) {
			entities.put(entity.toJSON());
		}

		JSONObject result = toJSONCommon();
		result.put(GLOBALNAMESPACE, namespace);

		if (storageClassName != null) {
			result.put(GLOBALSTORAGECLASSNAME, storageClassName);
		}
		if (useDefaultStorageClass != null) {
			result.put(GLOBALUSEDEFAULTSTORAGECLASS, useDefaultStorageClass);
		}
		if (maxNumPollsForCompletion != null) {
			result.put(GLOBALMAXNUMPOLLSFORCOMPLETION, maxNumPollsForCompletion);
		}
		if (sleepInSecBetweenPools != null) {
			result.put(GLOBALSLEEPINSECONDSBETWEENPOLLS, sleepInSecBetweenPools);
		}

		result.put(YAMLFILES, entities);

		return result;
	}

	/**
	 * Order of steps: disabled check, storage class lookup (cached), then for each entry: merge
	 * settings, validate them, resolve the file name, load the YAML documents and apply them one
	 * by one. Every error returns at once; the final status is derived from the two global flags
	 * after all entries succeed.
	 */
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {

		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();
		// This check returns before the try block, so for a disabled sub-action neither the start
		// nor the completion message is printed.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		
		// get environment information
		
		EnvironmentInformation envInfo = (EnvironmentInformation)localConfig.getGlobalParamObj("OCPEnv");
		
		try {
			// The storage classes are fetched at most once per internalContext, even when no entry
			// contains a PersistentVolumeClaim.
			StorageClasses storageClasses = (StorageClasses) internalContext.get(AVAILABLESTORAGECLASSES);
			if (storageClasses == null) {
				// get storage classes
				storageClasses = envInfo.getStorageClasses();
				// Every failure in run returns FAILUREANDSKIPREMAINING when the inherited
				// isSkipSubactionsOnFailure flag is set and FAILURE otherwise. A failed lookup is
				// not cached, so the next sub-action will query again.
				if (storageClasses.isFailure()) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to retrieve StorageClasses available in OCP cluster - Error " + storageClasses.errorMessage);
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				} else {
					// save for next use
					internalContext.put(AVAILABLESTORAGECLASSES, storageClasses);
				}
			}
						
			// globalAllSkipped stays true until any resource is actually created;
			// globalSuccessfulConsiderSkipped marks that an already existing PVC or Deployment was
			// waited for successfully. Both are combined into the return status after the loop.
			boolean globalAllSkipped = true;
			boolean globalSuccessfulConsiderSkipped = false;
			
			for (YAMLEntity entity : entities) {
				
				// The entry's namespace wins over the global one; if both are null the validation
				// below fails.
				String finalNamespace = (entity.namespace != null ? entity.namespace : this.namespace);
				
				// Setting either storage class option on the entry drops both global options.
				// Example: entry useDefaultStorageClass=true with global storageClassName "gold"
				// gives name null and useDefault true. Entry storageClassName "fast" with global
				// useDefault true gives name "fast" and useDefault null. With neither on the entry
				// both global values pass through.
				String finalStorageClassName = (entity.storageClassName != null ? entity.storageClassName : (entity.useDefaultStorageClass != null ? null : this.storageClassName));
				Boolean finalUseDefaultStorageClass = (entity.useDefaultStorageClass != null) ? entity.useDefaultStorageClass : (entity.storageClassName != null ? null : this.useDefaultStorageClass);

				// Precedence is entry, then global, then 10. Example: entry unset and global 5
				// gives 5; both unset gives 10 polls and 10 seconds.
				Integer finalMaxNumPollForCompletion = (entity.maxNumPollsForCompletion != null ? entity.maxNumPollsForCompletion.intValue() : (maxNumPollsForCompletion != null ? maxNumPollsForCompletion : 10));
				Integer finalSleepInSecBetweenPools = (entity.sleepInSecBetweenPools != null ? entity.sleepInSecBetweenPools.intValue() : (sleepInSecBetweenPools != null ? sleepInSecBetweenPools : 10));

				// Stays null when useDefaultStorageClass is false and no name is set; that
				// combination passes validation and null is then what createPersistentVolumeClaim
				// receives.
				StorageClass storageClass = null;
				// All checks run before failing, so a single log line lists every problem with
				// this entry's settings.
				List<String> validationErrors = new ArrayList<>();
				if (finalNamespace == null) {
					validationErrors.add("No namespace is provided for applying the YAML file to");
				}
				// An explicit false counts as configured here: global useDefaultStorageClass=false
				// with no name passes this check.
				if ((finalStorageClassName == null) && (finalUseDefaultStorageClass == null)) {
					validationErrors.add("Neither is a StorageClassName provided nor configured to use the default StorageClass");
				}
				// Reached only when both come from the global config, since the merge above clears
				// one of them whenever the entry sets the other.
				if ((finalStorageClassName != null) && (finalUseDefaultStorageClass != null)) {
					validationErrors.add("Either StorageClassName or using default StorageClass can be configured not both");
				}
				// The name is looked up in the storage classes fetched or cached above, not
				// queried again per entry.
				if (finalStorageClassName != null) {
					storageClass = storageClasses.getStorageClass(finalStorageClassName);
					if (storageClass == null) {
						validationErrors.add("StorageClass '" + finalStorageClassName + "' could not be found");
					}
				}
				if ((finalUseDefaultStorageClass != null) && finalUseDefaultStorageClass.booleanValue()) {
					storageClass = storageClasses.getDefaultStorageClass();
					if (storageClass == null) {
						validationErrors.add("No default StorageClass could not be determined");
					}
				}
				// A validation error ends the whole run; entries processed before this one stay
				// applied.
				if (!validationErrors.isEmpty()) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to apply YAML file - Validation failed with errors " + validationErrors);
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);					
				}
							
				// the placeholder file name is resolved from a value stored in the internal context by an earlier action
				String yamlFileName = entity.fileName;
				boolean resolvedYAMLFileNameVariable = false;
				// Only the exact placeholder text triggers the lookup; any other name is used as
				// given and counts as resolved.
				if ("!yamlFileName!".equals(yamlFileName)) {
					if (internalContext.containsKey("yamlFileName")){
						yamlFileName = (String)internalContext.get("yamlFileName");
						resolvedYAMLFileNameVariable = true;
					} else {
						// The error text replaces the file name so the failure branch below can
						// log it directly.
						yamlFileName = "Placeholder '" + yamlFileName + "' could not be resolved - Likely no proceeding (active) '" + "MANAGEMAILUSERS" + "' action";
					}
				} else {
					resolvedYAMLFileNameVariable = true;
				}
				if (!resolvedYAMLFileNameVariable) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", yamlFileName);
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);					
				}

				String basePath = localConfig.getResourcesBasePath();
				// Example: base path "/res", parent relative path "/deploy" and file "a.yaml" give
				// "/res/deploy/a.yaml"; no separator is added between the first two parts.
				String finalYAMLFileName = basePath + parent.getRelativeBasePath() + "/" + yamlFileName;

				// Each element of the returned array is one YAML document as a JSON object,
				// handled in file order.
				JSONArray yamlDocs = YAMLUtil.loadAllYAMLsAsJSONFromFile(finalYAMLFileName, log, localConfig, globalContext, internalContext);
						
				// Per-file counterparts of the global flags, used only for the summary log lines
				// after the document loop.
				boolean localAllSkipped = true;
				boolean localSuccessfulConsiderSkipped = false;
				for (int i = 0; i < yamlDocs.length(); i++) {
					JSONObject obj = yamlDocs.getJSONObject(i);
				
					// A document without kind fails the whole run; documents earlier in the same
					// file have already been applied.
					if (!obj.has("kind")) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "YAML has no kind tag and cannot be handled");
						return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
					} else {
						String kind = obj.getString("kind");
						// The name comes from metadata.name and stays null when absent; it is
						// passed to the existence checks and waits as is.
						String name = (obj.has("metadata") && obj.getJSONObject("metadata").has("name")) ? obj.getJSONObject("metadata").getString("name") : null;
						// Secrets, ConfigMaps and Services are handled alike: an existing resource
						// of that name is left untouched and counts as skipped, otherwise it is
						// created and clears both all-skipped flags.
						if ("Secret".equals(kind)) {
							Secrets secrets = envInfo.getSecrets(finalNamespace);
							if (secrets.hasSecret(name)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of secret '" + name + "' in namespace '" + finalNamespace + "' - Secret already exists");
							} else {
								Secret secret = envInfo.createSecret(finalNamespace, obj);
								if (secret.isFailure()) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating secret '" + secret.name + "' in namespace '" + secret.namespace + "' - Error: " + secret.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added secret '" + secret.name + "' to namespace '" + secret.namespace + "'");
									localAllSkipped = false;
									globalAllSkipped = false;
								}
							}
						} else if ("ConfigMap".equals(kind)) {
							ConfigMaps configMaps = envInfo.getConfigMaps(finalNamespace);
							if (configMaps.hasConfigMap(name)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of ConfigMap '" + name + "' in namespace '" + finalNamespace + "' - ConfigMap already exists");
							} else {
								ConfigMap configMap = envInfo.createConfigMap(finalNamespace, obj);
								if (configMap.isFailure()) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
												"Failure creating ConfigMap '" + configMap.getName() + "' in namespace '" + configMap.getNamespace() + "' - Error: " + configMap.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added ConfigMap '" + configMap.getName() + "' to namespace '" + configMap.getNamespace() + "'");
									localAllSkipped = false;
									globalAllSkipped = false;
								}
							}
						} else if ("RoleBinding".equals(kind)) {
							// The lookup result carries two flags: alreadyExists means skip,
							// doesNotExist means create, and neither set means the lookup itself
							// failed, which ends the run.
							RoleBinding roleBinding = envInfo.getRoleBinding(finalNamespace, name);
							if (roleBinding.alreadyExists) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of RoleBinding '" + name + "' in namespace '" + finalNamespace + "' - RoleBinding already exists");
							} else {
								if (roleBinding.doesNotExist) {
									roleBinding = envInfo.createRoleBinding(finalNamespace, obj);
									if (roleBinding.isFailure()) {
										printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating RoleBinding '" + roleBinding.name + "' in namespace '" + finalNamespace + "' - Error: " + roleBinding.errorMessage);
										return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
									} else {
										printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added RoleBinding '" + roleBinding.name + "' to namespace '" + finalNamespace + "'");
										localAllSkipped = false;
										globalAllSkipped = false;
									}
								} else {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Error adding RoleBinding '" + roleBinding.name + "' to namespace '" + finalNamespace + "' - Error: " + roleBinding.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								}
							}
						} else if ("PersistentVolumeClaim".equals(kind)) {
							// A PVC is waited for until Bound in both cases; only a newly created
							// PVC clears the all-skipped flags, while an existing one that binds
							// marks the run as successful but considered skipped.
							PersistentVolumeClaims pvcs = envInfo.getPersistentVolumeClaims(finalNamespace);
							if (pvcs.hasPersistentVolumeClaim(name)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of PersistentVolumeClaim '" + name + "' in namespace '" + finalNamespace + "' - PersistentVolumeClaim already exists");
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to wait for PersistentVolumeClaim '" + name + "' in namespace '" + finalNamespace + "' to become 'Bound'");
								// A null result means the wait succeeded; any other value is the
								// error text that is logged. The merged poll count and sleep
								// seconds are passed through.
								String waitResult = envInfo.waitForPersistentVolumeClaimToBeBound(finalNamespace, name, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
								if (waitResult != null) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to wait for PersistentVolumeClaim '" + name + "' in namespace '" + finalNamespace + "' to become 'Bound': " + waitResult);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);														
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully waited for PersistentVolumeClaim '" + name + "' in namespace '" + finalNamespace + "' to become 'Bound'");
									localSuccessfulConsiderSkipped = true;
									globalSuccessfulConsiderSkipped = true;
								}
							} else {
								// The StorageClass chosen during validation is used only here, for
								// newly created PVCs.
								PersistentVolumeClaim pvc = envInfo.createPersistentVolumeClaim(finalNamespace, storageClass, obj);
								if (pvc.isFailure()) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating PersistentVolumeClaim '" + pvc.name + "' in namespace '" + pvc.namespace + "' - Error: " + pvc.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added PersistentVolumeClaim '" + pvc.name + "' to namespace '" + pvc.namespace + "'");
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to wait for PersistentVolumeClaim '" + pvc.name + "' in namespace '" + pvc.namespace + "' to become 'Bound'");
									// The wait uses the name from the document's metadata, not the
									// name on the returned pvc object.
									String waitResult = envInfo.waitForPersistentVolumeClaimToBeBound(finalNamespace, name, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
									if (waitResult != null) {
										printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to wait for PersistentVolumeClaim '" + name + "' in namespace '" + finalNamespace + "' to become 'Bound': " + waitResult);
										return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);														
									} else {
										printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully waited for PersistentVolumeClaim '" + name + "' in namespace '" + finalNamespace + "' to become 'Bound'");
										localAllSkipped = false;
										globalAllSkipped = false;
									}
								}
							}						
						} else if ("Service".equals(kind)) {
							Services services = envInfo.getServices(finalNamespace);
							if (services.hasService(name)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Service '" + name + "' in namesapce '" + finalNamespace + "' - Service already exists");						
							} else {
								Service service = envInfo.createService(finalNamespace, obj);
								if (service.isFailure()) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating Service '" + service.name + "' in namespace '" + service.namespace + "' - Error: " + service.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added Service '" + service.name + "' to namespace '" + service.namespace + "'");
									localAllSkipped = false;
									globalAllSkipped = false;
								}
							}						
						} else if ("Deployment".equals(kind)) {
							// The pod label is the first key the matchLabels iterator yields, with
							// its value. This runs before the existence check, so a Deployment
							// without spec.selector.matchLabels fails even if it already exists.
							String labelName = null;
							String labelValue = null;
							if (obj.has("spec")) {
								if (obj.getJSONObject("spec").has("selector")) {
									if (obj.getJSONObject("spec").getJSONObject("selector").has("matchLabels")) {
										JSONObject matchLabels = obj.getJSONObject("spec").getJSONObject("selector").getJSONObject("matchLabels");
										// get first
										for (Iterator<String> keys = matchLabels.keys(); keys.hasNext();) {
											labelName = keys.next();
											labelValue = matchLabels.getString(labelName);
											break;
										}
									}
								}
							}
							if ((labelName == null) || (labelValue == null)) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to handle Deployment '" + name + "' in namespace '" + finalNamespace + "' - Could not determine label to check if pods got created");
								return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);								
							}
							Deployments deployments = envInfo.getDeployments(finalNamespace);
							if (deployments.hasDeployment(name)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Deployment '" + name + "' in namespace '" + finalNamespace + "' - Deployment already exists");
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to wait for pods with label '" + labelName + "=" + labelValue + "' to become ready in namespace '" + finalNamespace + "'");
								// An existing Deployment is still waited on until its labelled
								// pods are ready, and success is counted as considered skipped.
								String waitResult = envInfo.waitForPodsToBeReady(finalNamespace, labelName, labelValue, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
								if (waitResult != null) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to wait for pods with label '" + labelName + "=" + labelValue + "' to become ready in namespace '" + finalNamespace + "': " + waitResult);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);														
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully waited for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + finalNamespace + "' to become ready");
									localSuccessfulConsiderSkipped = true;
									globalSuccessfulConsiderSkipped = true;
								}
							} else {
								Deployment deployment = envInfo.createDeployment(finalNamespace, obj);
								if (deployment.isFailure()) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating Deployment '" + deployment.name + "' in namespace '" + deployment.namespace + "' - Error: " + deployment.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added Deployment '" + deployment.name + "' to namespace '" + deployment.namespace + "'");
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to wait for pods with label '" + labelName + "=" + labelValue + "' to become ready in namespace '" + finalNamespace + "'");
									String waitResult = envInfo.waitForPodsToBeReady(finalNamespace, labelName, labelValue, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
									if (waitResult != null) {
										printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to wait for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + finalNamespace + "' to become ready: " + waitResult);
										return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);														
									} else {
										printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully waited for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + finalNamespace + "' to become ready");
										localAllSkipped = false;
										globalAllSkipped = false;
									}
								}
							}						
						} else if ("Route".equals(kind)) {
							Routes routes = envInfo.getRoutes(finalNamespace, null); // null for labelfilter
							if (routes.hasRoute(name)) {
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of Route '" + name + "' in namesapce '" + finalNamespace + "' - Route already exists");
								printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to wait for Route '" + name + "' in namespace '" + finalNamespace + "' to become 'Accepted'");
								// Existing Routes are waited on until Accepted, like existing PVCs
								// and Deployments.
								String waitResult = envInfo.waitForRouteToBeAccepted(finalNamespace, name, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
								if (waitResult != null) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to wait for route '" + name + "' in namespace '" + finalNamespace + "' to become accepted: " + waitResult);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);														
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully waited for route '" + name + "' in namespace '" + finalNamespace + "' to become accepted");									
									// Unlike the PVC and Deployment branches, an existing accepted
									// Route sets the considered-skipped flags to false, so it
									// counts as a plain skip and clears a mark set by an earlier
									// PVC or Deployment.
									localSuccessfulConsiderSkipped = false;
									globalSuccessfulConsiderSkipped = false;
								}
							} else {
								Route route = envInfo.createRoute(finalNamespace, obj);
								if (route.isFailure()) {
									printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating Route '" + route.name + "' in namespace '" + route.namespace + "' - Error: " + route.errorMessage);
									return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
								} else {
									printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully added Route '" + route.name + "' to namespace '" + route.namespace + "'");
									printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to wait for Route '" + route.name + "' in namespace '" + route.namespace + "' to become 'Accepted'");
									String waitResult = envInfo.waitForRouteToBeAccepted(finalNamespace, name, finalMaxNumPollForCompletion, finalSleepInSecBetweenPools);
									if (waitResult != null) {
										printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to wait for route '" + name + "' in namespace '" + finalNamespace + "' to become accepted: " + waitResult);
										return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);														
									} else {
										printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully waited for route '" + name + "' in namespace '" + finalNamespace + "' to become accepted");	
										localAllSkipped = false;
										globalAllSkipped = false;
									}
								}
							}						
						} else {
							// Any kind other than the seven handled above ends the run, after
							// earlier documents of the file were already applied.
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Unsupported kind '" + kind + "'");
							return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
						}
					}
				}
				
				// Summary only, no effect on the status; a file with zero documents keeps
				// localAllSkipped true and logs that all actions were skipped.
				if (localAllSkipped) {
					if (yamlDocs.length() == 1) {
						if (localSuccessfulConsiderSkipped) {
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Action in YAML file '" + yamlFileName + "' was successfully executed but considered skipped");
						} else {
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Action in YAML file '" + yamlFileName + "' was skipped");							
						}
					} else {
						if (localSuccessfulConsiderSkipped) {
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "All actions in YAML file '" + yamlFileName + "' were skipped or successfully executed but considered skipped");
						} else {
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "All actions in YAML file '" + yamlFileName + "' were skipped");							
						}
					}
				} else {
					if (yamlDocs.length() == 1) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Single action in YAML file '" + yamlFileName + "' was succesfully executed");
					} else {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "At least one action in YAML file '" + yamlFileName + "' was succesfully executed (others might have been skipped)");
					}
				}				
			}
			
			// Example: every document already existed and an existing PVC bound, so nothing was
			// created: SUCCESSCONSIDERSKIPPED. Nothing created and no such wait: SKIP. At least
			// one resource created: SUCCESS.
			if (globalSuccessfulConsiderSkipped && globalAllSkipped) {
				return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
			}
			if (globalAllSkipped) {
				return AutomationActionStatus.SKIP;
			}
			return AutomationActionStatus.SUCCESS;			
		} finally {
			// Runs on every return after the storage class lookup started, failures included,
			// logging the time elapsed since start.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
