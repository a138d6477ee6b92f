/*
 * Creates an ADS decision project unless one with the same display name already exists, and stores
 * the project object in the shared internal context under "project" so later sub-actions can use
 * it. createFromJSON builds the instance from a JSON config. It falls back to the parent action
 * for the display name and the retry limit, and it checks required parameters only when not in
 * validation-only mode and the action is enabled. run lets the base class handle a disabled
 * sub-action first, then searches BAS for the project, and creates it through the ADS designer
 * endpoint only when the search finds nothing.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateDecisionsProjectAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = CreateDecisionsProjectAction.class.getName();

	public static final String IDENTIFIER = "CREATEPROJECT";

	/**
	 * The display name may be inherited from the parent action, so it is listed with the
	 * parent-aware parameters, while 'name' must appear in this action's own config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {"decisionsPrjDisplayName"});
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "name" });
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
	
	static {
		// The default "5" here matches the fallback that createFromJSON applies when neither the
		// config nor the parent supplies a retry count.
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries",  new Optional(true, "5"));	
	}
	

	private String name;
	private String decisionsPrjDisplayName;
	private int maxBASQueryRetries;	
	
	/**
	 * In validation-only mode, problems go through validateConfig and nothing is thrown here.
	 * Otherwise an enabled action with no display name or no 'name' throws
	 * IllegalArgumentException. In every case an instance is returned, even one with null fields.
	 */
	public static CreateDecisionsProjectAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
				
		// A resolved config value wins over the parent's. For example, if the config has no key
		// and the parent holds "Loan Approval", that parent value is used.
		String decisionsPrjDisplayName = config.has("decisionsPrjDisplayName")  ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) :  parent.getValue("decisionsPrjDisplayName");
		
		if (localConfig.isOnlyValidation()) {
			// Passing null instead of the logger keeps validateConfig from logging when info level
			// is off for this class.
			ILog infoDebug = debug.isInfoLoggable(CLASSNAME) ? debug : null; 
			validateConfig(infoDebug, indent, false, "CreateDecisionsProjectAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, null);
		} else {			
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config); 
			// A null result from isEnabled is treated like false, so a disabled action may omit
			// both required parameters.
			if (isEnabled!= null && isEnabled) {
				if (decisionsPrjDisplayName == null) {
					throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
				}				
				if (!config.has("name")) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}				
			}
		}
		
		// Unlike the display name, 'name' is never taken from the parent, so it is null whenever
		// the config lacks it.
		String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
				
		// Lookup order is config, then parent, then 5. If neither has the key, getValueInt
		// returning null yields 5.
		Integer maxBASQueryRetries = config.has("maxBASQueryRetries") ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : parent.getValueInt("maxBASQueryRetries"); 
		if (maxBASQueryRetries == null ) {
			maxBASQueryRetries = 5;
		}
		
		return new CreateDecisionsProjectAction(commonData, name, decisionsPrjDisplayName, maxBASQueryRetries);
	}
	
	public CreateDecisionsProjectAction(CommonData commonData, String name, String displayName, int maxBASQueryRetries) {
		super(commonData, false);
		this.name = name;
		this.decisionsPrjDisplayName = displayName;
		this.maxBASQueryRetries = maxBASQueryRetries;		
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
		result.put("name", name);
		result.put("decisionsPrjDisplayName", decisionsPrjDisplayName);
		result.put("maxBASQueryRetries", maxBASQueryRetries);
		
		return result;
	}	
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		// A non-null status means the base class handled the disabled case. Returning here, before
		// the try block, means neither the start nor the completion message is printed.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
	  	printStartSubAction(debug, isFineLoggable, getClass(), indentStr);  
	  	
	  	String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
	  	String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
	  	
	  	try {
	  		// The existence check uses the display name, not 'name', and retries the BAS query up
	  		// to maxBASQueryRetries times.
	  		ADS_PRJ adsPrj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, this.decisionsPrjDisplayName,  this.maxBASQueryRetries);
	  		if (adsPrj != null) {
	  			printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of decision project '" + this.decisionsPrjDisplayName + "' - Decision project already exists");
	  			// The existing project is published just as a newly created one would be, so later
	  			// sub-actions behave the same either way, but the status is SKIP rather than
	  			// SUCCESS.
	  			internalContext.put("project", adsPrj);
	  			return AutomationActionStatus.SKIP;
	  		}
	  		
	  		adsPrj = (ADS_PRJ) BASManagerUtil.createProject(debug, rConfig, adsRESTEndpointUrl, "decisionsRepo", this.name, this.decisionsPrjDisplayName, null, "decision", false, false);
	  		if ( (adsPrj == null) || (!adsPrj.isSuccess()) ){
	  			// The error text is appended only when a result object came back, so a null result
	  			// produces a message without " - Error: ".
	  			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create decision project '" + this.decisionsPrjDisplayName + "'" + (adsPrj != null ? " - Error: " + adsPrj.getError() : ""));
	  	  		// The inherited isSkipSubactionsOnFailure flag decides whether the failure also
	  	  		// tells the caller to skip the remaining sub-actions.
	  	  		return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	  		} 
	  		
	  		printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created decision project '" + this.decisionsPrjDisplayName + "'");
	  		internalContext.put("project", adsPrj);
	  		
	  		return AutomationActionStatus.SUCCESS;
	  		
	  	} finally {
	  		// Runs on every exit from the try block, including exceptions, and logs the elapsed
	  		// time measured from start.
	  		printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
	  	}
	}	
	
}
