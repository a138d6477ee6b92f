/*
 * Provides a sub-action that asks the local configuration to reload its OCP configuration; it has
 * no settings beyond the common ones. createFromJSON builds it from the common data, validating
 * the config in validation mode. run times the reload call and turns any RuntimeException into a
 * failure status.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

import org.json.JSONObject;

public class ReloadOCPConfigurationAction extends AbstractActionSubActionBase  implements ISubAction {
				
	public static final String CLASSNAME = ReloadOCPConfigurationAction.class.getName();
	public static final String IDENTIFIER = "RELOADOCPCONFIGURATION";
	
	/**
	 * Validation passes null for the expected parameters, so no action-specific keys are required.
	 */
	public static ReloadOCPConfigurationAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config){

		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);

		if(localConfig.isOnlyValidation()) {
			
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null,indent, false , ReloadOCPConfigurationAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null , null, null, null);

		}else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
		}
								
		ReloadOCPConfigurationAction result = new ReloadOCPConfigurationAction(commonData);
		
		return result;
	}
	
	public ReloadOCPConfigurationAction(CommonData commonData) {
		super(commonData,false);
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
	 * Only the common fields are written, because this action holds no state of its own.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject result = super.toJSONCommon();
		return result;
	}

	
	
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		
		String indentStr = AbstractActionSubActionBase.getIndent(indent);
		
		long start = System.currentTimeMillis();
		
		// A disabled sub-action returns here, before the try block, so neither the reload nor the
		// completion message happens.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(log,isFineLoggable,this.getClass() , indentStr);

		try {
			
			printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to reloaded OCP configuration for usage in deployment automation tool");
			
			// Kept apart from start: start covers the whole sub-action for the completion message,
			// while startTime measures only the reload. The reload's duration is logged both as a
			// number and as formatted text.
			long startTime = System.currentTimeMillis();
			localConfig.reloadOCPConfiguration();
			
			printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - startTime,"Successfuly reloaded OCP configuration for usage in deployment automation tool - Took "+DateUtil.convertMillisToString((System.currentTimeMillis() - startTime), true));
			return AutomationActionStatus.SUCCESS;
		}catch(RuntimeException e) {
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to reload OCP configuration for usage in deployment automation tool - Error: "+e+"\n"+Util.getStacktrace(e));			
			return (isSkipSubactionsOnFailure) ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					
		}finally {
			
			// Logs completion after success and after a caught failure alike.
			printCompleteSubAction(log,isFineLoggable, this.getClass() , indentStr, start);
		}
	}

			
}
