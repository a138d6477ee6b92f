/*
 * Creates, from a JSON config object, a sub-action that imports a BAI dashboard from a file unless
 * a dashboard with the configured name already exists. createFromJSON checks the required "name"
 * and "file" keys and the optional "keepId" key, which defaults to false. toJSON writes the same
 * three values back. At run time a lookup error fails the run, while an existing dashboard is
 * stored in internalContext under "dashboard" and the run is skipped. Otherwise the file below the
 * resources base path plus the parent's relative path is read and passed to importDashboard, and
 * the checked result is stored under that same key for later sub-actions.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Dashboard;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImportDashboardAction extends AbstractActionSubActionBase implements ISubAction
{
	public static final String CLASSNAME=ImportDashboardAction.class.getName();
	public static final String IDENTIFIER="IMPORTDASHBOARD";

	private static final List<String> EXPECTEDCONFIGPARAMS=Arrays.asList("name","file");
	/**
	 * Optional keys passed to validateConfig; keepId is registered with the string "false", which
	 * matches the default used when the key is absent in createFromJSON.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS=new HashMap<String, Optional>();
	static
	{
		OPTIONALCONFIGPARAMS.put("keepId", new Optional(true,"false"));
	}
	
	private String dashboardName;
	private String file;
	/**
	 * Passed to importDashboard with the file content on each import.
	 */
	private boolean isKeepId;

	public static ImportDashboardAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
																			IAction parent, AutomationScriptValidationStats stats,
																			JSONObject config)
	{
		CommonData commonData=getCommonData(debug, parent, localConfig, config);
		// In validation-only mode validateConfig checks both required and optional keys. Otherwise
		// missing required keys throw only when isEnabled returns true; null counts as disabled.
		if (localConfig.isOnlyValidation())
		{
			validateConfig((debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, false, "ImportDashboardAction",
							localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
							null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		}
		else
		{
			Boolean isEnabled=isEnabled(debug, parent, localConfig, config);
			if ((isEnabled!=null) && isEnabled)
			{
				//is required params check
				if (!config.has("name"))
					throw new IllegalArgumentException("Parameter 'name' is missing");
				if (!config.has("file"))
					throw new IllegalArgumentException("Parameter 'file' is missing");
			}
		}
		
		// These are read even when the sub-action is disabled or only being validated; a missing
		// key is then left null.
		String dashboardName=config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		String file=config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
		// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case; any other
		// value throws a JSONException.
		boolean isKeepId=(config.has("keepId") ? config.getBoolean("keepId") : false);
					
		return new ImportDashboardAction(commonData, dashboardName, file, isKeepId);
	}

	public ImportDashboardAction(CommonData commonData, String dashboardName, String file, boolean isKeepId)
	{
		super(commonData, false);
		this.dashboardName=dashboardName;
		this.file=file;
		this.isKeepId=isKeepId;
	}

	@Override
	public String getIdentifier()
	{
		return IDENTIFIER;
	}

	@Override
	public boolean isDownloadResourceSubAction()
	{
		return false;
	}


	@Override
	public boolean isTestConnectionSubAction()
	{
		return false;
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject result=toJSONCommon();
		result.put("name", dashboardName);
		result.put("file", file);
		result.put("keepId", isKeepId);
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled)
	{
		String superLabel=super.getSubActionLabel(clazz, isDisabled);
		return superLabel+(description==null ? (" - dashboard "+dashboardName) : "");
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
											Map<String, String> globalContext, Map<String, Object> internalContext)
	{
		boolean isFineLoggable=debug.isFineLoggable(CLASSNAME);
		String indentStr=getIndent(indent);				
		
		long start=System.currentTimeMillis();
		
		//is disabled sub-action?
		AutomationActionStatus disabledCheckResult=handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult!=null)
			return disabledCheckResult;
		
		//print start sub-action
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		String basePath=localConfig.getResourcesBasePath();
		String baiBPCRESTEndpointUrl=localConfig.getBAIBPCRESTEndpointUrl();
		try
		{
			Dashboard dashboard;
					
			//get dashboard
			dashboard=BAIManagerUtil.getDashboard(debug, rConfig, baiBPCRESTEndpointUrl, dashboardName);
			if (dashboard.hasError())
			{
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
																"Failure to determine existance of dashboard '"+dashboardName+"' - Message: '"+dashboard.outputMessage+"'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			// An existing dashboard is a skip, not a failure. It is still stored in the context so
			// that a following sub-action, such as the layout export, can reuse it without a
			// second lookup.
			if (dashboard.doesExist())
			{
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
								"Skipping import of dashboard '"+dashboardName+"' - Dashboard already exists");
				internalContext.put("dashboard", dashboard);
				return AutomationActionStatus.SKIP;
			}
		
			//import dashboard
			String fileContent=FileUtil.readFileToString(basePath+parent.getRelativeBasePath()+"/"+file);
			dashboard=BAIManagerUtil.importDashboard(debug, rConfig, baiBPCRESTEndpointUrl, isKeepId, fileContent);
			
			//verify import worked
			if (dashboard.hasError())
			{
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
																"Failure importing dashboard '"+dashboardName+"' - Message: '"+dashboard.outputMessage+"'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			// The import reported no error but gave back no existing dashboard; this is treated as
			// the same failure, with the same message.
			if (!dashboard.doesExist())
			{
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
																"Failure importing dashboard '"+dashboardName+"' - Message: '"+dashboard.outputMessage+"'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Successfully imported dashboard '"+dashboardName+"' sucessfully completed (Id '"+dashboard.id+"')");
			// Later sub-actions read the imported dashboard and its new id from this entry.
			internalContext.put("dashboard", dashboard);
			return AutomationActionStatus.SUCCESS;
		}
		catch(FileNotFoundException e)
		{
			// FileNotFoundException is a subclass of IOException, so its catch has to come first
			// to be reached. The message shows both the configured name and the full resolved
			// path.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
															"Failure importing dashboard '"+dashboardName+"'\nError: File '"+file+" (Path: "+basePath+parent.getRelativeBasePath()+"/"+file+") not found");
			return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
		}
		catch(IOException e)
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
															"Failure importing dashboard '"+dashboardName+"'\nError: File '"+file+" (Path: "+basePath+parent.getRelativeBasePath()+"/"+file+") not found");
			// As in every failure branch here, isSkipSubactionsOnFailure decides whether the
			// remaining sub-actions are skipped as well.
			return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
		}
		finally
		{
			// The completion message is printed on every path after the start message, including
			// skip, failure and caught I/O errors, and receives the start time taken before the
			// disabled check.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
	
}
