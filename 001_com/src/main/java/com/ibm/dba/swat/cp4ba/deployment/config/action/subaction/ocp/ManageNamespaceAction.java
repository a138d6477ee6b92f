/*
 * Creates or deletes one cluster namespace (a Project) through the EnvironmentInformation object
 * held in the "OCPEnv" global parameter. createFromJSON reads the step's JSON, checks the required
 * keys unless it is only validating, and builds the instance; toJSON writes the same keys back.
 * run first lets the base class handle a disabled step. It then looks up the namespace once,
 * branches on the stored action, and maps each outcome to SKIP, SUCCESS or a failure status.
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
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManageNamespaceAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ManageNamespaceAction.class.getName();
	/**
	 * Identifier returned by getIdentifier for this step type.
	 */
	public static final String IDENTIFIER = "MANAGEOCPNAMESPACE";
	
	protected static final String ACTION = "action";
	protected static final String NAMESPACE = "namespaceName";
	
	/**
	 * Keys passed to validateConfig as the ones this step expects when only validating.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(ACTION, NAMESPACE);
	
	/**
	 * Null when the JSON has no "action" key; run then matches neither branch and returns SKIP.
	 */
	private ACTION_ADD_DELETE action;
	/**
	 * Either the resolved value from the JSON or, without that key, the parent action's
	 * "namespaceName" value.
	 */
	private String namespace;
	
	@SuppressWarnings("unchecked")
	public static ManageNamespaceAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats,
			JSONObject config) {
		// Common settings are gathered first, in both validation and normal mode, so every path
		// reaches the constructor with them.
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// Validation mode only reports into stats, passing the logger only when info logging is
		// on. Required keys are enforced only for an enabled step outside validation, so a
		// disabled step may omit them.
		if(localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME)?debug:null, indent, false, ManageNamespaceAction.class.getSimpleName(),localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, 
						   EXPECTEDCONFIGPARAMS, null, null);
		}else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			
			if(isEnabled != null && isEnabled) {
				if(config.has(ACTION) == false)
					throw new IllegalArgumentException("Parameter '"+ACTION+"' is missing");
				if(config.has(NAMESPACE) == false)
					throw new IllegalArgumentException("Parameter '"+NAMESPACE+"' is missing");
				
			}
		}
		
		// Both values are read in either mode; a missing key gives null here rather than an error.
		ACTION_ADD_DELETE action = (config.has(ACTION)  == false ? null : ACTION_ADD_DELETE.parse(config.getString(ACTION)));
		// The configured name goes through resolve before use; the parent's value is cast to
		// String.
		String namespace = (config.has(NAMESPACE) ? resolve(debug, localConfig, config.getString(NAMESPACE)) : (String) parent.getValue(NAMESPACE));
		
		
		ManageNamespaceAction result= new ManageNamespaceAction(commonData, action, namespace);
		
		return result;
	}
	
	public ManageNamespaceAction(CommonData commonData, ACTION_ADD_DELETE action, String namespace) {
		super(commonData, false);
		this.action=action;
		this.namespace=namespace;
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
		JSONObject result = toJSONCommon();
		result.put(ACTION, this.action.label);
		result.put(NAMESPACE, this.namespace);
		
		return result;
	}

	/**
	 * The log label adds the target namespace, so a base label "X" with namespace "ns1" becomes "X
	 * - Namespace=ns1".
	 */
	@Override
	protected String getSubActionLabel(Class c, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(c, isDisabled);
		StringBuilder sb = new StringBuilder().append(superLabel);

		sb.append(" - Namespace=").append(namespace);
		return sb.toString();
	}
	
	
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		Project project;
		
		// A non-null result means the base class handled a disabled step. This return comes before
		// printStartSubAction and outside the try, so no completion message is logged for it.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable , getClass(), indentStr, localConfig, globalContext, internalContext);
		
		if(disabledCheckResult != null)
			return disabledCheckResult;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		
		// Cast from the local config's "OCPEnv" global parameter; the code assumes it holds an
		// EnvironmentInformation.
		EnvironmentInformation envInfo = (EnvironmentInformation) localConfig.getGlobalParamObj("OCPEnv");
		
		try {

			// The lookup runs for every action, including a null one, and its flags drive both
			// branches.
			project = envInfo.getNamespace(namespace);
			

			if(action == ACTION_ADD_DELETE.ADD) {
				//Add new namespace
				
				if(project.doesNotExist == false) {
					// An existing namespace counts as done only if the lookup succeeded and
					// flagged it as already existing. Any other result is treated as an error, and
					// creation is not attempted.
					if( (project.success == true) && (project.alreadyExists == true)) {						
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of project '"+namespace+"' - Project already exists");
						return AutomationActionStatus.SKIP;
					}else { //error
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create project '"+namespace+"' - Error "+project.errorMessage);
						// The inherited skip-on-failure setting chooses between stopping the
						// remaining sub-actions and a plain failure; each failure return here uses
						// the same choice.
						return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
					}
				}
				
				//create Project
				project = envInfo.createNamespace(namespace);
				
				// A failed create returns a failure status. A result that neither failed nor is
				// flagged created falls through to SKIP.
				if(project.isFailure()) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create project '"+namespace+"' - Error "+project.errorMessage);					
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				
				if(project.created == true) {
					printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created project '"+namespace+"'");
					return AutomationActionStatus.SUCCESS;
				}
				
			}else if(action == ACTION_ADD_DELETE.DELETE) {
				//Delete namespace
				
				if(project.doesNotExist == true) {
					// A missing namespace is logged through the failure printer but returns SKIP,
					// so deleting an absent namespace does not fail the run.
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of project '"+namespace+"' - Project does not exist");					
					return AutomationActionStatus.SKIP;
				}
				
				// A lookup that did not succeed stops the run before any delete call.
				if(project.success == false) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete project '"+namespace+"' - Error "+project.errorMessage);					
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				
				// The delete call takes the looked-up Project, not the name.
				project = envInfo.deleteNamespace(project);
				
				if(project.isFailure()) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to delete project '"+namespace+"' - Error "+project.errorMessage);					
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				
				// As with create, a result that did not fail but lacks the deleted flag ends in
				// SKIP.
				if(project.deleted == true) {
					printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted project '"+namespace+"'");
					return AutomationActionStatus.SUCCESS;
				}
				
			}

			// Reached for a null action and for create or delete calls that neither fail nor
			// report their effect.
			return AutomationActionStatus.SKIP;
		}finally {
			// Runs on every exit after printStartSubAction and logs the time elapsed since start.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);
		}
		
	}

}
