/*
 * Deletes named persistent volume claims in one namespace through the EnvironmentInformation
 * object held in "OCPEnv". createFromJSON turns each element of the "pvcs" array into a PVCEntity
 * and keeps them in array order; toJSON rebuilds the same array. run confirms the namespace and
 * fetches its claims once. It then walks the entities in order, deleting each claim it finds and
 * stopping at the first failure. The result is SKIP unless at least one claim was actually
 * deleted.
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
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaim;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaims;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagePVCsAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManagePVCsAction.class.getName();
	public static final String IDENTIFIER = "MANAGEPVCS";
	
	protected static final String NAMESPACE = "namespaceName";
	protected static final String PVCS = "pvcs";
	protected static final String ACTION = "action";
	protected static final String PVCNAME = "pvcName";
	
	/**
	 * Lists only the top-level keys; the "action" and "pvcName" keys inside each entry are not
	 * part of this check.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(NAMESPACE, PVCS);
	
	
	/**
	 * One requested change: an action plus the name of the claim it applies to.
	 */
	public static class PVCEntity{
		
		private ACTION_ADD_DELETE action;
		private String pvcName;
		
		
		public PVCEntity(ACTION_ADD_DELETE action, String pvcName) {
			this.action=action;
			this.pvcName=pvcName;
		}
		
		/**
		 * Missing keys become null fields rather than errors. ADD entries are rejected here, so
		 * entries read from JSON carry only DELETE or a null action.
		 */
		public static PVCEntity fromJSON(JSONObject json) {
			
			ACTION_ADD_DELETE action = (json.has(ACTION)  == false ? null : ACTION_ADD_DELETE.parse(json.getString(ACTION)));
			String routeName = (json.has(PVCNAME) == false) ? null : json.getString(PVCNAME);
			
			
			if(action == ACTION_ADD_DELETE.ADD)
				throw new IllegalArgumentException("Add PVC is currently not supported");
				
			return new PVCEntity(action, routeName);
		}
		
		/**
		 * Writes the same two keys that fromJSON reads, so an entry round-trips through both.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put(ACTION, this.action.label);
			result.put(PVCNAME, this.pvcName);
			
			return result;
		}
	}
	
	private String namespace;
	/**
	 * The constructor replaces this initial list with the one it is given.
	 */
	private List<PVCEntity> entities = new ArrayList<PVCEntity>();
	
	@SuppressWarnings("unchecked")
	public static ManagePVCsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats,
			JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// Validation mode only reports into stats. NAMESPACE and PVCS are required only for an
		// enabled step outside validation.
		if(localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME)?debug:null, indent, false, ManagePVCsAction.class.getSimpleName(),localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, 
						   EXPECTEDCONFIGPARAMS, null, null);
		}else {
			
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			
			if(isEnabled != null && isEnabled) {
				if(config.has(NAMESPACE) == false)
					throw new IllegalArgumentException("Parameter '"+NAMESPACE+"' is missing");
				if(config.has(PVCS) == false)
					throw new IllegalArgumentException("Parameter '"+PVCS+"' is missing");
				
			}
		}		
		
		// Same rule as the namespace step: the resolved config value, or else the parent's
		// "namespaceName" value cast to String.
		String namespace = (config.has(NAMESPACE) ? resolve(debug, localConfig, config.getString(NAMESPACE)) : (String) parent.getValue(NAMESPACE));
		
		// A missing "pvcs" key gives an empty list, because size becomes 0 and the loop does not
		// run.
		JSONArray entitiesArr = (config.has(PVCS) ? config.getJSONArray(PVCS) : null);
		List<PVCEntity> entities = new ArrayList<PVCEntity>();
		
		int size = (entitiesArr != null ? entitiesArr.length() : 0);
		
		for(int i=0;i<size;i++) {
			// Entries are parsed in both modes, so an ADD entry throws IllegalArgumentException
			// even during validation. Each array element must be a JSON object.
			entities.add(PVCEntity.fromJSON(entitiesArr.getJSONObject(i)));
		}
		
		ManagePVCsAction result= new ManagePVCsAction(commonData, namespace, entities);
		
		return result;
		
	}
	
	public ManagePVCsAction(CommonData commonData, String namespace, List<PVCEntity> entities) {
		super(commonData, false);
		
		this.namespace = namespace;
		this.entities=entities;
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
		
		// Entities are written in list order, the same order in which run processes them.
		for(PVCEntity entity : this.entities) {
			entities.put(entity.toJSON());
		}
		
		JSONObject result = toJSONCommon();
				
		result.put(NAMESPACE, this.namespace);
		result.put(PVCS, entities);
		
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		PersistentVolumeClaims pvcs;
		
		// A disabled step returns before the start message and outside the try, so no completion
		// message follows.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable , getClass(), indentStr, localConfig, globalContext, internalContext);
		
		if(disabledCheckResult != null)
			return disabledCheckResult;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		
		EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
		
		try {
			// The namespace must be found before its claims are listed; any failure result ends
			// the run with a failure status.
			Project project = envInfo.getNamespace(namespace);
			
			if(project.isFailure()) { // namespace does not exist or other retrieval error occured
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage persistent volume claims in namespace '"+namespace+"' - Error "+project.errorMessage);					
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			
			// Claims are fetched once, and each entity is then looked up by name in this result
			// through getPVC.
			pvcs = envInfo.getPersistentVolumeClaims(namespace);
			
			if(pvcs.isFailure()) { // Failure retrieving pvcs
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to manage persistent volume claims for namespace '"+namespace+"' - Error "+pvcs.errorMessage);					
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			
			
			// Stays true until a deletion succeeds, so an empty list, or one whose claims are all
			// missing, yields SKIP.
			boolean allSkipped = true;
			// Entries with a null action match neither branch and are passed over without changing
			// allSkipped.
			for(PVCEntity entity : entities) {
				
				if(entity.action == ACTION_ADD_DELETE.ADD) {
					//Add new PVC
					
					if(project.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to add persistent volume claim '"+entity.pvcName+"' for namespace '"+namespace+"' - Error "+project.errorMessage);					
						return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
					}
					
					// An ADD entry can reach here only through the public constructor. It ends the
					// run with this exception, after the finally block logs completion.
					throw new IllegalArgumentException("Adding persistent volume claim this way is currently not supported");
	
					
				}else if(entity.action == ACTION_ADD_DELETE.DELETE) {
					//Delete PVC

					PersistentVolumeClaim pvc = pvcs.getPVC(entity.pvcName);
					
					// A claim missing from the fetched list is skipped and leaves allSkipped
					// unchanged.
					if(pvc == null) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of persistent volume claim '"+entity.pvcName+"' in namespace '"+namespace+"' - Persistent volume claim does not exist in namespace");					
						continue;
					}
					
					// The flags of the returned claim object decide the outcome.
					pvc = envInfo.deletePersistentValueClaim(pvc);
					
					// Only success together with the deleted flag counts. A failure or any other
					// state returns at once and leaves later entries unprocessed. For entries [a,
					// b, c] where b fails, a may already be deleted and c is never tried.
					if(pvc.isSuccess() && pvc.deleted) {
						printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted persistent volume claim '"+entity.pvcName+"' in namespace '"+namespace+"'");	
						allSkipped=false;
					}else if(pvc.isFailure()) {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete persistent volume claim '"+entity.pvcName+"' in namespace '"+namespace+"' - Error "+pvc.errorMessage);					
						// Uses the same inherited skip-on-failure choice as the other failure
						// returns.
						return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
					}else {
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete persistent volume claim '"+entity.pvcName+"' in namespace '"+namespace+"' - Unexpected state: Error "+pvc.errorMessage);					
						return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
					}
	
					
				}
			}

			// Entries a (missing) and b (deleted) give SUCCESS; if both are missing, the result is
			// SKIP.
			if(allSkipped==true)
				return AutomationActionStatus.SKIP;
			else
				return AutomationActionStatus.SUCCESS;
			
		}finally {
			// Logs the elapsed time on every exit after the start message, including the ADD
			// exception.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}

	}

}
