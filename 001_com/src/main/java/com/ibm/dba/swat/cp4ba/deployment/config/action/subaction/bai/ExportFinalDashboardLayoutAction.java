/*
 * Creates, from a JSON config object, a sub-action that writes the layout of one named BAI
 * dashboard to a file, and runs it. createFromJSON checks the required "name" and "file" keys,
 * passes both values through resolve and hands them to the constructor, and toJSON writes them
 * back. At run time the dashboard is reused from internalContext under "dashboard" when its name
 * matches. Otherwise it is looked up and stored there. Its details and the goals list are then
 * fetched, and the layout JSON is written below the resources base path plus the parent's relative
 * path.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Dashboard;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goals;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExportFinalDashboardLayoutAction extends AbstractActionSubActionBase implements ISubAction
{
	public static final String CLASSNAME=ExportFinalDashboardLayoutAction.class.getName();
	public static final String IDENTIFIER="EXPORTFINALDASHBOARDLAYOUT";

	/**
	 * Required keys; validateConfig checks them only in validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS=Arrays.asList("name","file");
	
	private String dashboardName;
	public String file;

	public static ExportFinalDashboardLayoutAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
																			IAction parent, AutomationScriptValidationStats stats,
																			JSONObject config)
	{
		CommonData commonData=getCommonData(debug, parent, localConfig, config);
		// In validation-only mode no exception is thrown here; validateConfig records the findings
		// in stats. Otherwise a missing key aborts creation only when isEnabled returns true,
		// because a null result counts as disabled.
		if (localConfig.isOnlyValidation())
		{
			validateConfig((debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, false, "ExportFinalDashboardLayoutAction",
							localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
							null, EXPECTEDCONFIGPARAMS, null, null);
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
		
		// Both keys are read with no has check, so a config lacking either one fails here with the
		// JSONException that getString throws, even for a disabled sub-action or in validation
		// mode.
		String dashboardName=resolve(debug, localConfig, config.getString("name"));
		String file=resolve(debug, localConfig, config.getString("file"));
					
		return new ExportFinalDashboardLayoutAction(commonData, dashboardName, file);
	}

	public ExportFinalDashboardLayoutAction(CommonData commonData, String dashboardName, String file)
	{
		super(commonData, false);
		this.dashboardName=dashboardName;
		this.file=file;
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
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled)
	{
		String superLabel=super.getSubActionLabel(clazz, isDisabled);
		// The dashboard name is appended only when no description is set, e.g. "<base label> -
		// dashboard Sales".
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
		// A non-null status means the sub-action is disabled; it is returned before the start
		// message is printed.
		if (disabledCheckResult!=null)
			return disabledCheckResult;
		
		//print start sub-action
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		String basePath=localConfig.getResourcesBasePath();
		String baiBPCRESTEndpointUrl=localConfig.getBAIBPCRESTEndpointUrl();
		try
		{
			//get dashboard
			Dashboard dashboard=(Dashboard)internalContext.get("dashboard");
			// A dashboard left in the context by an earlier sub-action is reused only when its
			// name matches; ImportDashboardAction stores its result under the same key.
			if ((dashboard==null) || (!dashboard.name.equals(dashboardName)))
			{
				// A lookup error or a dashboard that is not found ends the sub-action.
				dashboard=BAIManagerUtil.getDashboard(debug, rConfig, baiBPCRESTEndpointUrl, dashboardName);
				if (dashboard.hasError())
				{
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
																"Failure to find dashboard '"+dashboardName+"' - Message: '"+dashboard.outputMessage+"'");
					// isSkipSubactionsOnFailure chooses whether the failure also tells the caller
					// to skip the remaining sub-actions.
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				if (!dashboard.doesExist())
				{
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
																"Dashboard '"+dashboardName+"' does not exist");
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				// Caching the looked-up dashboard lets later sub-actions for the same name avoid
				// another lookup.
				internalContext.put("dashboard", dashboard);
			}
			
			//get further data about dashboard
			dashboard=BAIManagerUtil.getDashboardDetails(debug, rConfig, baiBPCRESTEndpointUrl, dashboard.id);
		
			//export dashboard layout
			Goals goals=BAIManagerUtil.getGoals(debug, rConfig, baiBPCRESTEndpointUrl);
			// The goals, keyed by id, are passed into the layout export together with the detailed
			// dashboard.
			JSONObject output=dashboard.getDashboardLayouts(goals.goalsById);
			// toString(1) pretty-prints with one space of indentation. The target is basePath +
			// relative path + "/" + file, e.g. "res" + "/bai" + "/" + "layout.json".
			FileUtil.writeStringToFile(basePath+parent.getRelativeBasePath()+"/"+file, output.toString(1));
			SysOut.println(indentStr+"Wrote file '"+basePath+parent.getRelativeBasePath()+"/"+file+"' with dashboard layout data to disk");
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "run",
					"Wrote file '"+basePath+parent.getRelativeBasePath()+"/"+file+"' with dashboard layout data to disk");
			return AutomationActionStatus.SUCCESS;
		}
		finally
		{
			// This runs on every return after the start message and also when an exception
			// escapes, because none is caught here.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
	
}
