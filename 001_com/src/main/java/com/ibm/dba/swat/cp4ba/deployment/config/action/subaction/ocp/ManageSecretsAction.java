/*
 * Builds a secret-deletion step from a JSON configuration and runs it against the cluster
 * environment object stored under the "OCPEnv" global parameter. createFromJSON checks or
 * validates the configuration, resolves the namespace and turns each "secrets" element into a
 * SecretEntity. run first confirms that the namespace can be read and fetches its secret list
 * once. It then deletes, in order, each listed secret that appears in that list. Any lookup or
 * deletion failure ends the run with a failure status, and the result is SKIP unless at least one
 * secret was actually deleted.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageSecretsAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManageSecretsAction.class.getName();
	
	public static final String IDENTIFIER = "MANAGESECRETS";

	protected static final String NAMESPACE = "namespaceName";
	protected static final String SECRETS = "secrets";
	
	protected static final String ACTION = "action";
	protected static final String SECRETNAME = "secretName";
	

	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(NAMESPACE, SECRETS);
	
	private String namespace;
	
	/**
	 * One entry of the "secrets" array: the action and the secret name, each null when its key is
	 * absent from the JSON.
	 */
	public static class SecretEntity {
		private ACTION_ADD_DELETE action;
		private String secretName;
		public SecretEntity(ACTION_ADD_DELETE action, String secretName) {
			super();
			this.action = action;
			this.secretName = secretName;
		}
		
		public static SecretEntity fromJSON(JSONObject json) {
			// getString throws a JSONException for a non-string value, so a malformed entry fails
			// while the configuration is read.
			ACTION_ADD_DELETE action = json.has(ACTION) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			String routeName = json.has(SECRETNAME) ? json.getString(SECRETNAME) : null;
			
			// ADD entries are rejected at read time, so a configuration with one fails even in
			// validation-only mode; DELETE entries and entries without an action pass.
			if(action == ACTION_ADD_DELETE.ADD) {
				throw new IllegalArgumentException("Add secret is currently not supported");
			}
			
			return new SecretEntity(action,routeName);
		}
		
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ACTION,action.label);
			result.put(SECRETNAME,secretName);
			return result;
		}
	}
	
	private List<SecretEntity> entities = new ArrayList<>();
	
	/**
	 * In validation-only mode the configuration is only checked and recorded in stats. Otherwise
	 * an enabled step must have both namespace and secrets or an IllegalArgumentException is
	 * thrown, and a null isEnabled result counts as disabled. The object is built afterwards in
	 * both modes.
	 */
	public static ManageSecretsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);
		
		if(localConfig.isOnlyValidation()) {
			// A logger is handed over only when info logging is on for this class.
			validateConfig(debug.isInfoLoggable(CLASSNAME)?debug:null, indent, false, ManageSecretsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			if(isEnabled!=null && isEnabled) {
				if(!config.has(NAMESPACE)) throw new IllegalArgumentException("Parameter '"+NAMESPACE+"' is missing");
				if(!config.has(SECRETS)) throw new IllegalArgumentException("Parameter '"+SECRETS+"' is missing");
			}
		}

		
		// A configured namespace is passed through resolve; otherwise the parent's "namespaceName"
		// value is used as it is.
		String namespace = config.has(NAMESPACE)?resolve(debug, localConfig, config.getString(NAMESPACE)):parent.getValue(NAMESPACE);
		
		// With no "secrets" key the list stays empty, and run reports SKIP once the namespace and
		// secret lookups succeed.
		JSONArray entitiesArr = config.has(SECRETS)?config.getJSONArray(SECRETS):null;
		List<SecretEntity> entities = new ArrayList<>();
		int size = entitiesArr!=null?entitiesArr.length():0;
		for(int i=0;i<size;i++) {
			entities.add(SecretEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
		
		ManageSecretsAction result = new ManageSecretsAction(commonData, namespace, entities);
		
		return result;
	}
	
	
	public ManageSecretsAction(CommonData commonData, String namespace,List<SecretEntity> entities) {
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

	@Override
	public JSONObject toJSON() {
		JSONArray entities = new JSONArray();
		for(SecretEntity entity:this.entities) {
			entities.put(entity.toJSON());
		}
		JSONObject result = toJSONCommon();
		result.put(NAMESPACE, this.namespace);
		result.put(SECRETS, entities);
		return result;
	}
	
	
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		// A non-null status is returned before the start message and outside the try block, so no
		// completion message is printed for it.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult!=null) return disabledCheckResult;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);

		
		// Taken before the try block, so a failed cast here bypasses the completion message.
		EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
		try {
		
			Project project = envInfo.getNamespace(this.namespace);
			
			// The namespace is checked before the loop, so a failing lookup ends the run as a
			// failure even when no secrets are listed.
			if(project.isFailure()) {
				printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to manage secrets in namespace '"+namespace+"' - Error "+project.errorMessage);
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			
			// The namespace's secrets are read once, and every DELETE entry is matched against
			// this same list rather than queried one by one.
			Secrets secrets = envInfo.getSecrets(namespace);
			
			if(secrets.isFailure()) {
				printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to manage secrets for namespace '"+namespace+"' - Error "+secrets.errorMessage);
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			
			// Set to false only by an actual deletion. For example, if one listed secret is absent
			// and another is deleted, the result is SUCCESS; if all are absent, it is SKIP.
			boolean allSkipped = true;
			
			
			// Entries whose action is null match neither branch and are passed over without a
			// message.
			for(SecretEntity entity:entities) {
				
				if(entity.action == ACTION_ADD_DELETE.ADD) {
					
					if(project.isFailure()) {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to add secret '"+entity.secretName+"' for namespace '"+namespace+"' - Error "+project.errorMessage);
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					
					// Adding secrets this way is not supported
					throw new IllegalArgumentException("Adding secret this way is currently not supported");
					
				} else if(entity.action == ACTION_ADD_DELETE.DELETE) {
				
					// A null result means the name was not in the list read above; continue moves
					// on without touching allSkipped.
					Secret secret = secrets.getSecret(entity.secretName);
					
					if(secret == null) {
						printFineMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Skipping deletion of secret '"+entity.secretName+"' in namespace '"+namespace+"' - Secret does not exist in namespace");
						continue;
					}
					
					// The object returned by deleteSecret replaces the looked-up one, so the
					// checks below read the outcome of the deletion.
					secret = envInfo.deleteSecret(secret);
					
					if(secret.isSuccess() && secret.deleted == true) {
						printFineSuccessMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Successfully deleted secret '"+entity.secretName+"' in namespace '"+namespace+"'");
						allSkipped = false;
					}
					else if(secret.isFailure()) {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to delete secret '"+entity.secretName+"' in namespace '"+namespace+"' - Error "+secret.errorMessage);
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					else {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to delete secret '"+entity.secretName+"' in namespace '"+namespace+"' - Unexpected state: Error "+secret.errorMessage);
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					
				}
				
			}

			if(allSkipped) return AutomationActionStatus.SKIP;
			
			return AutomationActionStatus.SUCCESS;

		} finally {
			// Prints the completion message and elapsed time on every exit from the try block,
			// including failure returns and the ADD exception.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}

	}

	
	
}
