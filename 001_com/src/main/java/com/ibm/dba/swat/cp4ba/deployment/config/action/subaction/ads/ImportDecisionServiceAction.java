/*
 * Builds a sub action from its JSON config that, when run, uploads a decision service file into a
 * named decisions project unless a service of that name is already there. createFromJSON resolves
 * the parameters, taking the project name and retry count from the parent action when the sub
 * action's own config lacks them. It then either validates the config or checks the mandatory
 * values of an enabled sub action, and passes the results to the constructor. run finds the
 * project through BASManagerUtil or reuses the one kept under "project" in the shared
 * internalContext, asks ADSManagerUtil whether the service exists, and only then reads the file
 * and imports it, mapping each outcome to an AutomationActionStatus.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.HasDecisionServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ImportDecisionServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Action Sub Action to import a decision service. 
 */
public class ImportDecisionServiceAction extends AbstractActionSubActionBase implements ISubAction {
	
	public static final String CLASSNAME = ImportDecisionServiceAction.class.getName();
	
	public static final String IDENTIFIER							= "IMPORTDECISIONSERVICES";
	
	// mandatory parameters in action config context
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT		= Arrays.asList("decisionsPrjDisplayName");
	
	// mandatory parameters in sub action config context
	private static final List<String> EXPECTEDCONFIGPARAMS					= Arrays.asList("decisionServiceName","file");
	
	// optional parameters in action config context
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT		= new HashMap<String, Optional>();
	
	// optional parameters in sub action config context
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS					= new HashMap<String, Optional>();
	
	/**
	 * Used both as the display name searched for in BAS and as the key checked by
	 * ADS_PRJ.isCachedIn.
	 */
	private String decisionsPrjDisplayName;
	private String decisionServiceName;
	private String file;
	/**
	 * Passed only to searchForADSProject, to bound how often the project search is repeated.
	 */
	private int maxBASQueryRetries;
	
	static {
		// Declares maxBASQueryRetries as optional in the parent context; the "5" given here
		// matches the fallback applied in createFromJSON when neither the config nor the parent
		// supplies a value.
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries",		new Optional(true, "5"));
	}
	
	public static ImportDecisionServiceAction createFromJSON(ILog debug,  int indent, ILocalConfig localConfig,
			IAction parent,
			AutomationScriptValidationStats stats,
			JSONObject config) {

		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug,  parent, localConfig, config);
		
		// The sub action's own value wins over the parent's; a null from the parent is rejected
		// below only for an enabled sub action outside validation mode.
		String decisionsPrjDisplayName = config.has("decisionsPrjDisplayName") ? resolve(debug, localConfig,config.getString("decisionsPrjDisplayName")) : parent.getValue("decisionsPrjDisplayName");

		if (localConfig.isOnlyValidation()) { 
			// The logger is handed over only when info logging is on for this class.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "ImportDecisionServiceAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so no mandatory parameter is
			// checked.
			if (isEnabled != null && isEnabled) {
				if (decisionsPrjDisplayName == null)
					throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action");
				if (!config.has("decisionServiceName")) 
					throw new IllegalArgumentException("Parameter 'decisionServiceName' is missing");
				if (!config.has("file")) 
					throw new IllegalArgumentException("Parameter 'file' is missing");
			}
		}

		// Runs in every mode; a config lacking decisionServiceName or file yields null here
		// when validating or disabled.
		String decisionServiceName = config.has("decisionServiceName") ? resolve(debug, localConfig, config.getString("decisionServiceName")) : null;
		String file = config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
		// Example: a config value of 3 gives 3; with no config value and null from the parent, the
		// check below sets 5. config.getInt throws a JSONException if the value cannot be read as
		// an int.
		Integer maxBASQueryRetries = config.has("maxBASQueryRetries") ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : parent.getValueInt("maxBASQueryRetries");
		if (maxBASQueryRetries == null)
			maxBASQueryRetries = 5;				

		
		return new ImportDecisionServiceAction(commonData,decisionsPrjDisplayName,decisionServiceName,file,maxBASQueryRetries);
	}

	public ImportDecisionServiceAction(CommonData commonData,
			String decisionsPrjDisplayName,
			String decisionServiceName,
			String file,
			int maxBASQueryRetries) {
		super(commonData,false);
		
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.decisionServiceName = decisionServiceName;
		this.file = file;
		this.maxBASQueryRetries = maxBASQueryRetries;
	}
	
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	public boolean isDownloadResourceSubAction() {
		return false;
	}
	
	public boolean isTestConnectionSubAction() {
		return false;
	}
		
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		// org.json drops a key whose value is null, so an unset name or file is left out of the
		// output rather than written as null.
		result.put("decisionsPrjDisplayName", decisionsPrjDisplayName);
		result.put("decisionServiceName", decisionServiceName);
		result.put("file", file);
		result.put("maxBASQueryRetries", maxBASQueryRetries);
		return result;
	}
	
	@Override
	protected String getSubActionLabel(@SuppressWarnings("rawtypes") Class clazz, boolean isDisabled) {
		
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// Example: a base label "X" and service "Loan" give "X - Service Loan".
		return superLabel+" - Service "+decisionServiceName;
	}


	@Override
	public AutomationActionStatus run(ILog debug,  int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME); 
		
		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();
		
		// A disabled sub action returns here, before the start message and outside the try, so no
		// completion message is printed for it.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) 
			return disabledCheckResult;
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String basePath = localConfig.getResourcesBasePath();
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
		
		try {	
			ADS_PRJ prj = null;
			// The project found by the first import is cached in the shared internal context, so
			// later sub actions for the same project reuse it and skip the BAS search with its retries.
			if (ADS_PRJ.isCachedIn(internalContext, decisionsPrjDisplayName)) {
				prj = (ADS_PRJ)internalContext.get("project");
			}
			else {
				// retrieve decisions project
				prj = BASManagerUtil.searchForADSProject(debug,rConfig,basRESTEndpointUrl, decisionsPrjDisplayName, maxBASQueryRetries);
				// A null project is treated as not found; isSkipSubactionsOnFailure chooses
				// whether the remaining sub actions are skipped as well.
				if (prj == null) {
					printFineFailureMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run", "Failure to find decision project '"+decisionsPrjDisplayName+"'");
										
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				// Stored only after a successful search, so a failed search never leaves a project
				// in the shared context.
				internalContext.put("project", prj);
			}

			// Existence is checked before the file is read, so an already existing service ends in
			// SKIP even when its file is absent.
			HasDecisionServiceResult hasDecisionService = ADSManagerUtil.hasDecisionService(debug, rConfig, adsRESTEndpointUrl, prj, decisionServiceName);
			if (hasDecisionService.isFailure()) {
				
				printFineFailureMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run", "Failed to import decision service '"+decisionServiceName+"' - Error: "+hasDecisionService.getErrorMessage());
									
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
			}
			else if (hasDecisionService.hasDecisionService) {
				printFineSkipMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run", "Skipping import of decision service '"+decisionServiceName+"' into decision project '"+prj.displayName+"' - Decision service already exists");

				// An existing service counts as a skip rather than a failure, so repeated runs of
				// the same script pass this step.
				return AutomationActionStatus.SKIP;				
			}
			
			// Example: basePath "/res", relative base path "/act" and file "svc.zip" give
			// "/res/act/svc.zip"; no separator is added between basePath and the relative path.
			String filePath = basePath+parent.getRelativeBasePath()+"/"+file;
			byte[] content = FileUtil.readFileIntoByteArray(filePath);
			// The configured file name is sent together with the file's bytes.
			ImportDecisionServiceResult result = ADSManagerUtil.importDecisionService(debug, rConfig, adsRESTEndpointUrl, prj,file,content);
			if (!result.isSucess()) {
				
				printFineFailureMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run", "Failed to import decision service '"+decisionServiceName+"' - Error: "+result.getErrorMessage());
				
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			printFineSuccessMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run", "Successfully imported decision service '"+decisionServiceName+"'");
				
		} catch (FileNotFoundException e) {
			// Only a missing file is caught; any other exception leaves run after the finally
			// block has printed the completion message.
			printFineFailureMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run", "Failed to import decision service '"+decisionServiceName+"'\nError: File '"+file+" (Path: "+basePath+parent.getRelativeBasePath()+"/"+file+") not found");
			
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		} finally {
			// Runs on every exit from the try, including the skip and failure returns.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
		
		// Reached only when the import reported success.
		return AutomationActionStatus.SUCCESS;
	}
}
