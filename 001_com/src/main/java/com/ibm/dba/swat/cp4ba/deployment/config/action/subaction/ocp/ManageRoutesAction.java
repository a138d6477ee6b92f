/*
 * Builds a route-deletion step from a JSON configuration and runs it against the cluster
 * environment object stored under the "OCPEnv" global parameter. createFromJSON checks or
 * validates the configuration, resolves the target namespace and turns each "routes" element into
 * a RouteEntity. run then looks up the namespace once and asks that environment object to delete
 * each listed route, in list order. The first failure stops the loop and returns a failure status,
 * and routes that do not exist are skipped. The result is SKIP unless at least one route was
 * actually deleted.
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
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageRoutesAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManageRoutesAction.class.getName();
	
	public static final String IDENTIFIER = "MANAGEROUTES";

	protected static final String NAMESPACE = "namespaceName";
	protected static final String ROUTES = "routes";
	
	protected static final String ACTION = "action";
	protected static final String ROUTENAMENAME = "routeName";
	

	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(NAMESPACE, ROUTES);
	
	private String namespace;
	
	/**
	 * One entry of the "routes" array: what to do and which route to do it to. Either field is
	 * null when its key is absent from the JSON.
	 */
	public static class RouteEntity {
		private ACTION_ADD_DELETE action;
		private String routeName;
		public RouteEntity(ACTION_ADD_DELETE action, String routeName) {
			super();
			this.action = action;
			this.routeName = routeName;
		}
		
		public static RouteEntity fromJSON(JSONObject json) {
			// A non-string "action" or "routeName" value makes getString throw a JSONException, so
			// a malformed entry fails while the configuration is read rather than at run time.
			ACTION_ADD_DELETE action = json.has(ACTION) ? ACTION_ADD_DELETE.parse(json.getString(ACTION)) : null;
			String routeName = json.has(ROUTENAMENAME) ? json.getString(ROUTENAMENAME) : null;
			
			// ADD entries are rejected while the configuration is read, so they fail even in
			// validation-only mode; DELETE entries and entries without an action pass.
			if(action == ACTION_ADD_DELETE.ADD) {
				throw new IllegalArgumentException("Add route is currently not supported");
			}
			
			return new RouteEntity(action,routeName);
		}
		
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			result.put(ACTION,action.label);
			result.put(ROUTENAMENAME,routeName);
			return result;
		}
	}
	
	private List<RouteEntity> entities = new ArrayList<>();
	
	/**
	 * In validation-only mode the configuration is only checked and recorded in stats. Otherwise
	 * an enabled step must carry both namespace and routes or an IllegalArgumentException is
	 * thrown, and a null result from isEnabled counts as disabled. In either mode the action
	 * object is then built from whatever the configuration holds.
	 */
	public static ManageRoutesAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);
		
		if(localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is on for this class, so validation
			// otherwise runs without output.
			validateConfig(debug.isInfoLoggable(CLASSNAME)?debug:null, indent, false, ManageRoutesAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			if(isEnabled!=null && isEnabled) {
				if(!config.has(NAMESPACE)) throw new IllegalArgumentException("Parameter '"+NAMESPACE+"' is missing");
				if(!config.has(ROUTES)) throw new IllegalArgumentException("Parameter '"+ROUTES+"' is missing");
			}
		}

		
		// A namespace given in the configuration goes through resolve; without it the parent's
		// "namespaceName" value is taken as it is.
		String namespace = config.has(NAMESPACE)?resolve(debug, localConfig, config.getString(NAMESPACE)):parent.getValue(NAMESPACE);
		
		// A missing "routes" key gives an empty list, which run reports as SKIP.
		JSONArray entitiesArr = config.has(ROUTES)?config.getJSONArray(ROUTES):null;
		List<RouteEntity> entities = new ArrayList<>();
		int size = entitiesArr!=null?entitiesArr.length():0;
		for(int i=0;i<size;i++) {
			entities.add(RouteEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
		
		ManageRoutesAction result = new ManageRoutesAction(commonData, namespace, entities);
		
		return result;
	}
	
	
	public ManageRoutesAction(CommonData commonData, String namespace,List<RouteEntity> entities) {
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
		for(RouteEntity entity:this.entities) {
			entities.put(entity.toJSON());
		}
		JSONObject result = toJSONCommon();
		result.put(NAMESPACE, this.namespace);
		result.put(ROUTES, entities);
		return result;
	}
	
	
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		// A non-null status is returned before the start message and outside the try block, so
		// that case prints no completion message.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult!=null) return disabledCheckResult;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);

		
		// Fetched before the try block, so a failed cast here also skips the completion message in
		// finally.
		EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
		try {
		
			// The namespace is looked up only once. Its failure is reported only when the first
			// ADD or DELETE entry is reached, so an empty list still gives SKIP.
			Project project = envInfo.getNamespace(this.namespace);
			
			// Stays true until a route is really deleted. For example, if the first of two routes
			// is missing and the second is deleted, the result is SUCCESS; if both are missing, it
			// is SKIP.
			boolean allSkipped = true;
			
			// Entries with a null action match neither branch and pass without any message.
			for(RouteEntity entity:entities) {
				
				if(entity.action == ACTION_ADD_DELETE.ADD) {
					
					if(project.isFailure()) {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to add route '"+entity.routeName+"' in namespace '"+namespace+"' - Error "+project.errorMessage);
						// isSkipSubactionsOnFailure decides whether the caller is told to skip the
						// remaining sub-actions or only to record a failure.
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					
					// Adding routes this way is not supported
					throw new IllegalArgumentException("Adding routes this way is currently not supported");
					
				} else if(entity.action == ACTION_ADD_DELETE.DELETE) {
				
					if(project.isFailure()) {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to delete route '"+entity.routeName+"' in namespace '"+namespace+"' - Error "+project.errorMessage);
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					
					Route route = envInfo.deleteRoute(namespace, entity.routeName);
					
					// doesNotExist is tested before success, so a missing route counts as skipped
					// and leaves allSkipped unchanged.
					if(route.doesNotExist) {
						printFineMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Skipping deletion of route '"+entity.routeName+"' in namespace '"+namespace+"' - Route does not exist in namespace");
					}
					else if(route.isSuccess() && route.deleted == true) {
						printFineSuccessMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Successfully deleted route '"+entity.routeName+"' in namespace '"+namespace+"'");
						allSkipped = false;
					}
					else if(route.isFailure()) {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to delete route '"+entity.routeName+"' in namespace '"+namespace+"' - Error "+route.errorMessage);
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					else {
						printFineFailureMsg(log,isFineLoggable,indentStr,CLASSNAME,"run","Failed to delete route '"+entity.routeName+"' in namespace '"+namespace+"' - Unexpected state: Error "+route.errorMessage);
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					
				}
				
			}

			if(allSkipped) return AutomationActionStatus.SKIP;
			
			return AutomationActionStatus.SUCCESS;

		} finally {
			// Runs on every exit from the try block, including early failure returns and the
			// exception thrown for ADD entries.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}

	}

	
	
}
