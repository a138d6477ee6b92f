/*
 * Builds, serializes and runs a sub-action that deletes listed services from one namespace.
 * createFromJSON reads the namespace, taken from the config or inherited from the parent, and
 * parses each entry of the services array through ServiceEntity.fromJSON; toJSON writes the same
 * keys back. run uses the EnvironmentInformation held in the "OCPEnv" global parameter to check
 * the namespace and fetch its services, then deletes each listed service that exists and stops at
 * the first failure. The result is SKIP when nothing was deleted and SUCCESS otherwise.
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
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Services;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageServicesAction extends AbstractActionSubActionBase implements ISubAction {
			
	public static final String CLASSNAME = ManageServicesAction.class.getName();
	public static final String IDENTIFIER = "MANAGESERVICES";
	
	protected static final String NAMESPACE = "namespaceName";
	protected static final String SERVICES = "services";
	
	protected static final String ACTION = "action";
	protected static final String SERVICENAME = "serviceName";

	/**
	 * Only used in validation mode, where validateConfig checks the config against these two keys.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(NAMESPACE , SERVICES);
			
	/**
	 * One entry of the services array: the action to take and the name of the service it applies
	 * to.
	 */
	public static class ServiceEntity{
		private ACTION_ADD_DELETE action;
		private String serviceName;
		
		public ServiceEntity(ACTION_ADD_DELETE action , String configMapName) {
			this.action = action;
			this.serviceName = configMapName;
		}
		
		/**
		 * Both keys are optional, and a missing key yields null. An entry whose action is ADD is
		 * rejected here, while parsing. An entry with a null action is accepted, and run then
		 * ignores it because neither of its branches matches.
		 */
		public static ServiceEntity fromJSON(JSONObject json) {
			//optional
			ACTION_ADD_DELETE action = (json.has(ACTION)) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			String routeName = (json.has(SERVICENAME)) ? json.getString(SERVICENAME) : null;
			
			if(action == ACTION_ADD_DELETE.ADD) {
				throw new IllegalArgumentException("Add service is currently not supported");
			}
			return new ServiceEntity(action, routeName);
		}
		
		/**
		 * Dereferences action, so the entry must have an action set before it is serialized.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			//required
			result.put(ACTION, action.label);
			result.put(SERVICENAME, serviceName);
			
			return result;
		}
	}
			
	private String namespace;
	private List<ServiceEntity> entities = new ArrayList<ServiceEntity>();
	
	
	/**
	 * In validation mode the config is only checked and reported into stats, with no exception for
	 * missing keys. Otherwise an enabled action must carry both namespace and services, while a
	 * disabled one may omit them.
	 */
	public static ManageServicesAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config){

		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);

		if(localConfig.isOnlyValidation()) {
			
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null,indent, false , ManageServicesAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null , EXPECTEDCONFIGPARAMS, null, null);

		}else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			if(isEnabled != null && isEnabled) {
				if(!config.has(NAMESPACE)) {
					throw new IllegalArgumentException("Parameter '"+NAMESPACE+"' is missing");
				}
				if(!config.has(SERVICES)) {
					throw new IllegalArgumentException("Parameter '"+SERVICES+"' is missing");
				}
				
			}
		}
						
		// A config namespace is passed through resolve; without one, the parent's namespaceName
		// value is used instead.
		String namespace = (config.has(NAMESPACE)) ? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(NAMESPACE)) : parent.getValue(NAMESPACE);
		JSONArray entitiesArr = (config.has(SERVICES)) ? config.getJSONArray(SERVICES) : null;
		
		List<ServiceEntity> entities = new ArrayList<ServiceEntity>();
		
		// A missing services array gives zero iterations, so the action is built with an empty
		// list.
		int size = (entitiesArr != null) ? entitiesArr.length() : 0;
		for(int i = 0 ; i < size ; i++) {
			entities.add(ServiceEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
								
		ManageServicesAction result = new ManageServicesAction(commonData , namespace , entities);
		
		return result;
	}
	
	public ManageServicesAction(CommonData commonData , String namespace , List<ServiceEntity> entities) {
		super(commonData,false);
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
		for(ServiceEntity entity : this.entities) {
			entities.put(entity.toJSON());
		}
		JSONObject result = super.toJSONCommon();
		result.put(NAMESPACE, namespace);
		result.put(SERVICES, entities);
		return result;
	}

	
	
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		
		String indentStr = AbstractActionSubActionBase.getIndent(indent);
		
		long start = System.currentTimeMillis();
		
		// A disabled sub-action returns before the start message is printed and before the try
		// block, so no completion message is printed either.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(log,isFineLoggable,this.getClass() , indentStr);
		
		// Cast without a check, so the global parameter must hold an EnvironmentInformation.
		EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
		
		try {
									
			// The namespace lookup must succeed before the services are listed; a failure here
			// ends the run.
			Project project = envInfo.getNamespace(namespace);
		
			if(project.isFailure()) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage services in namespace '"+namespace+"' - Error "+project.errorMessage);
				// Whether the remaining sub-actions are skipped after a failure depends on the
				// inherited isSkipSubactionsOnFailure flag.
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			Services services = envInfo.getServices(namespace);
		
			if(services.isFailure()) {
			
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage services for namespace '"+namespace+"' - Error "+services.errorMessage);
				return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				
			}
			
			// Becomes false only after a confirmed deletion. If both listed services are absent,
			// the result is SKIP; if one is deleted and one is absent, it is SUCCESS. An empty
			// list also gives SKIP.
			boolean allSkipped = true;
			
			for(ServiceEntity entity : entities) {
				
				// An add entry never completes: it either returns a failure status or throws.
				if(entity.action == ACTION_ADD_DELETE.ADD) {
					
					if(project.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to add service '"+entity.serviceName+"' for namespace '"+namespace+"' - Error "+project.errorMessage);
						return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}else {
						throw new IllegalArgumentException("Adding service this way is currently not supported");
					}
				}else if(entity.action == ACTION_ADD_DELETE.DELETE) {
										
					// The lookup is made against the list fetched before the loop. A name that is
					// not in it is skipped without counting as a failure.
					Service service = services.getService(entity.serviceName);
					
					if(service == null) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of service '"+entity.serviceName+"' in namespace '"+namespace+"' - Service does not exist in namespace");
						continue;
					}
					
					// The returned Service carries the outcome of the delete in its status and its
					// deleted flag.
					service = envInfo.deleteService(service);
					
					// Success needs both isSuccess and deleted. A result that is neither a failure
					// nor deleted falls into the unexpected-state branch below and also ends the
					// run.
					if(service.isSuccess() && service.deleted) {
						printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run","Successfully deleted service '"+entity.serviceName+"' in namespace '"+namespace+"'");
						allSkipped = false;
					}else if(service.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete service '"+entity.serviceName+"' in namespace '"+namespace+"' - Error "+service.errorMessage);
						return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}else {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete service '"+entity.serviceName+"' in namespace '"+namespace+"' - Unexpected state: Error "+service.errorMessage);
						return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}						
				}
			}
			
			if(allSkipped) {
				return AutomationActionStatus.SKIP;
			}else {
				return AutomationActionStatus.SUCCESS;
			}
		}finally {	
			printCompleteSubAction(log,isFineLoggable, this.getClass() , indentStr, start);
		}
	}

			
}
