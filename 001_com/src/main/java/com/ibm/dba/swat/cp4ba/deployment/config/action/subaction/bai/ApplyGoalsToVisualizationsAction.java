/*
 * Applies a configured mapping of goal names to visualization names onto a BAI dashboard through
 * its REST endpoint. createFromJSON checks the config, either reporting it in validation-only mode
 * or requiring its keys when the action is enabled, and then builds the action. run finds the
 * dashboard, reusing one cached under "dashboard" in the internal context when the names match,
 * then loads its details and all goals. It stops with SKIP when every mapped visualization already
 * carries its named goal. Otherwise it reads a layout JSON file, merges it into the dashboard,
 * pushes the update and caches the result for later sub-actions.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Dashboard;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goal;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goals;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Visualization;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyGoalsToVisualizationsAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ApplyGoalsToVisualizationsAction.class.getName();
	
	/**
	 * Passed to validateConfig as the accepted parameters; the same three keys are required when
	 * the action is enabled outside validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("name", "layoutFile", "visualizationGoalMapping");
	
	public final static String IDENTIFIER = "APPLYGOALSTOVISUALIZATIONS";
	
	/**
	 * One entry of the visualizationGoalMapping array, pairing the goal name wanted on the
	 * visualization with that name.
	 */
	public static class GoalToVisualization {
		public String goalName;
		public String visualizationName;
		
		public GoalToVisualization(String goalName, String visualizationName) {
			this.goalName = goalName;
			this.visualizationName = visualizationName;
		}
		
		/**
		 * A missing key leaves the field null instead of failing, but a present key with a
		 * non-string value makes getString throw.
		 */
		public GoalToVisualization(JSONObject json) {
			this.goalName = json.has("goalName") ? json.getString("goalName") : null;
			this.visualizationName = json.has("visualizationName") ? json.getString("visualizationName") : null;
		}
		
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			// With org.json a null value removes the key, so a null field is simply absent here
			// and the JSON constructor reads it back as null.
			result.put("goalName", this.goalName);
			result.put("visualizationName", this.visualizationName);
			
			return result;
		}
		
		@Override
		public String toString() {
			return "GoalToVisualization - GoalName '" + this.goalName + "', visualizationName '" + this.visualizationName + "'";
		}
	}
	
	/**
	 * Resolved name; run compares it with the cached dashboard's name and uses it to fetch the
	 * dashboard.
	 */
	private String dashboardName;
	
	/**
	 * Checked in order by run; an empty list finds no modification, so run returns SKIP without
	 * reading the layout file.
	 */
	public List<GoalToVisualization> visualizationGoalMapping = new ArrayList<GoalToVisualization>();
	
	/**
	 * Joined after the resources base path and the parent's relative base path with a "/" to
	 * locate the layout JSON.
	 */
	public String layoutFile;
	
	public static ApplyGoalsToVisualizationsAction createFromJSON(final ILog debug,
			final int indent,
			final ILocalConfig localConfig,
			final IAction parent,
			final AutomationScriptValidationStats stats,
			final JSONObject config) {
		
		// Built before the mode branch so both validation and normal creation receive it.
		final CommonData commonData = 	getCommonData(debug, parent, localConfig, config);
		
		// Validation-only mode records findings in stats rather than throwing; a logger is passed
		// only when info logging is on for this class.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,  "ApplyGoalsToVisualizationsAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			// A null result counts as disabled, so the missing-key exceptions are thrown only when
			// isEnabled returns true.
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (!config.has("name")) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}

				if (!config.has("layoutFile")) {
					throw new IllegalArgumentException("Parameter 'layoutFile' is missing");
				}

				if (!config.has("visualizationGoalMapping")) {
					throw new IllegalArgumentException("Parameter 'visualizationGoalMapping' is missing");
				}
			}
		}
		
		// Reached in every mode, so a config without "name" or "layoutFile" leaves that field
		// null when validation alone was requested or the action is disabled.
		final String dashboardName = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		// The layout path goes through resolve like the name, so it may hold resolvable
		// expressions.
		final String file = config.has("layoutFile") ? resolve(debug, localConfig, config.getString("layoutFile")) : null;
		
		final List<GoalToVisualization> visualizationGoalMapping = new ArrayList<GoalToVisualization>();
		
		final JSONArray arr = config.has("visualizationGoalMapping") ? config.getJSONArray("visualizationGoalMapping") : null;
		
		// A missing array gives size zero and thus an empty mapping list.
		final int size = arr != null ? arr.length() : 0;
		for (int i=0; i<size; i++) {
			// Each element must be a JSON object, since getJSONObject throws otherwise.
			visualizationGoalMapping.add(new GoalToVisualization(arr.getJSONObject(i)));
		}
		
		return new ApplyGoalsToVisualizationsAction(commonData,
				dashboardName,
				visualizationGoalMapping,
				file);
	}
	
	public ApplyGoalsToVisualizationsAction(final CommonData commonData,
			final String dashboardName,
			final List<GoalToVisualization> visualizationGoalMapping,
			final String layoutFile) {
		super(commonData, false);
		
		this.dashboardName = dashboardName;

		this.visualizationGoalMapping = visualizationGoalMapping;
		
		this.layoutFile = layoutFile;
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
		// The three keys written after the common fields match those read by createFromJSON, so
		// the output can be parsed back.
		final JSONObject result = toJSONCommon();
		
		result.put("name", this.dashboardName);
		result.put("layoutFile", this.layoutFile);
		
		JSONArray arr = new JSONArray();
		for (GoalToVisualization v : this.visualizationGoalMapping) {
			arr.put(v.toJSON());
		}
		
		result.put("visualizationGoalMapping", arr);
		
		return result;
	}
	
	@Override
	protected String getSubActionLabel(final Class clazz, final boolean isDisabled) {
		final String superLabel = super.getSubActionLabel(clazz, isDisabled);
		
		// A description suppresses the suffix; with no description and dashboardName "Sales" the
		// label is the base label plus " - dashboard Sales".
		return superLabel +
				(this.description==null ? (" - dashboard " + this.dashboardName) : "");
	}
	
	@Override
	public AutomationActionStatus run(final ILog debug, final int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig, final Map<String,String> globalContext, final Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		// A non-null status means the sub-action is disabled, so run returns it before logging a
		// start.
		final AutomationActionStatus disabledCheckResult = super.handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		final String basePath = localConfig.getResourcesBasePath();
		final String baiBPCRESTEndpointUrl = localConfig.getBAIBPCRESTEndpointUrl();
		
		try {
			// check if dashboard exists
			Dashboard dashboard = (Dashboard) internalContext.get("dashboard");
			
			// A cached dashboard is reused only when its name equals this action's; otherwise it
			// is fetched by name.
			if (dashboard == null || !dashboard.name.equals(this.dashboardName)) {
				dashboard = BAIManagerUtil.getDashboard(debug, rConfig, baiBPCRESTEndpointUrl, this.dashboardName);
				
				if (dashboard.hasError()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure to find dashboard '" + this.dashboardName +"' - Message: '" + dashboard.outputMessage + "'");

					// Every failure path returns FAILUREANDSKIPREMAINING when
					// isSkipSubactionsOnFailure is set, else FAILURE.
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				
				// Only a dashboard that exists is cached for later sub-actions.
				if (dashboard.doesExist()) {
					internalContext.put("dashboard", dashboard);
				}
			}
			
			// get details for the dashboard
			dashboard = BAIManagerUtil.getDashboardDetails(debug, rConfig, baiBPCRESTEndpointUrl, dashboard.id);
			
			// get goals
			final Goals goals = BAIManagerUtil.getGoals(debug, rConfig, baiBPCRESTEndpointUrl);
			
			// Set when any mapping needs work: the visualization has no goal id, or its goal's
			// name differs. Example: mapping (G1, Chart) with Chart bound to a goal named G2 sets
			// it true.
			boolean foundModification = false;
			
			// check if goal mapping is already in place
			for (GoalToVisualization mapping : this.visualizationGoalMapping) {
				// Looked up in the detailed dashboard fetched just above, which holds the
				// visualizations by name.
				final Visualization v = dashboard.visualizationsByName.get(mapping.visualizationName);
				if (v.getGoalId() != null) {
					final Goal goal = goals.goalsById.get(v.getGoalId());
					
					if (!mapping.goalName.equals(goal.name)) {
						foundModification = true;
					}
				} else {
					foundModification = true;
				}
			}
			
			// if goals already are mapped to visualizations
			if (!foundModification) {
				// The message pluralizes "goal" when more than one mapping is configured.
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping applying goal" + (this.visualizationGoalMapping.size()>1 ? "s" : "") + " - Goal" + (this.visualizationGoalMapping.size()>1 ? "s" : "") + " already mapped to visualization(s)");
				return AutomationActionStatus.SKIP;
			}
			
			// read layout file
			String layoutFileContent = FileUtil.readFileToString(basePath + this.parent.getRelativeBasePath() + "/" + this.layoutFile);
			
			// create dashboard info from file
			Dashboard layoutDashboardInfo = new Dashboard(true, "", new JSONObject(layoutFileContent));
			
			// merge dashboards
			if (!dashboard.applyDashboardLayout(layoutDashboardInfo, goals)) {
				// A false result means the layout's visualizations do not match the dashboard's,
				// so nothing is sent.
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure - Actual visualizations and expected visualizations do not match");

				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// Sends the merged dashboard; the returned object carries any error message and the
			// resulting id.
			Dashboard updatedDashboard = BAIManagerUtil.updateDashboard(debug, rConfig, baiBPCRESTEndpointUrl, dashboard);
			
			if (updatedDashboard.hasError()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to update dashboard '" + this.dashboardName +"' with goals - Message: '" + updatedDashboard.outputMessage + "'");

				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// An update that reports no error but yields no existing dashboard still falls through
			// to failure.
			if (updatedDashboard.doesExist()) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully updated dashboard '" + this.dashboardName +"' with goals (Id '" + updatedDashboard.id + "')");
				// Replaces any earlier cached dashboard so following sub-actions see the version
				// that carries the goals.
				internalContext.put("dashboard", updatedDashboard);
				return AutomationActionStatus.SUCCESS;
			}
			
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
					"Failure updating dashboard '" + this.dashboardName +"' - Message: '" + updatedDashboard.outputMessage + "'");
			
			return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;

		} catch (FileNotFoundException e) {
			
			// Caught before IOException because it is a subclass; reversing the order would not
			// compile.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
					"Failure applying goals to dashboard '" + this.dashboardName +"'\nError: File '"+this.layoutFile+" (Path: " + basePath + this.parent.getRelativeBasePath() + "/" + this.layoutFile + ") not found");
			return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			
		} catch (IOException e) {
			
			// Any other read failure ends with the same message and status.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
					"Failure applying goals to dashboard '" + this.dashboardName +"'\nError: File '"+this.layoutFile+" (Path: " + basePath + this.parent.getRelativeBasePath() + "/" + this.layoutFile + ") not found");
			return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			
		} finally {
			// Runs on every return after the disabled check, including SKIP and failures, so
			// completion and elapsed time are always logged.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
