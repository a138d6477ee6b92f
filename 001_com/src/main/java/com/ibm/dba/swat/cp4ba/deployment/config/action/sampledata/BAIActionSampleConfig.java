/*
 * Builds a sample BAIAction configuration and prints it before and after a trip through JSON.
 * getSample creates the parent action and adds up to six sub-actions, one per true flag, in this
 * order: import data, import dashboard, create goal, set dashboard visibility, export final
 * layout, apply goals to visualizations. Every sub-action is tied to the parent through its
 * CommonData and appended with addSubAction. main enables all six flags, serializes the action,
 * rebuilds it from the JSON with a logger, local config and stats, and prints both forms.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.BAIAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ApplyGoalsToVisualizationsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.CreateGoalAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ExportFinalDashboardLayoutAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ImportDashboardAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ImportDataAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.SetDashboardVisibilityAction;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BAIActionSampleConfig {
	
	/**
	 * The flags map one-to-one onto sub-actions in the order of the if blocks; if every flag is
	 * false, only the bare parent action is returned.
	 */
	public static BAIAction getSample(boolean importData, boolean importDashboard, boolean createGoal, boolean setDashboardVisibility, boolean exportFinalDashboardLayout, boolean applyGoalsToVisualizations) {

		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		
		String description = "A BAI Action doing something";
		String relativeBasePath = "8_BAI";
		
		// Unlike the BAA sample, this constructor takes no separate name, only the description and
		// base path.
		BAIAction baiAction = new BAIAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath);
		if (importData) {
			String file = "process.json";
			ImportDataAction importDataSubAction;
			importDataSubAction = new ImportDataAction(new AbstractActionSubActionBase.CommonData(baiAction, null, isEnabled, false, "id", "Import Process Data", 0, 0, null, null, false), "Process Data", file, false);
			baiAction.addSubAction(importDataSubAction);
		}
		// The literal "Dashboard name" is reused by the visibility, export and apply-goals steps,
		// so all of them refer to the dashboard imported here.
		if (importDashboard) {
			String file = "dashboard.json";
			ImportDashboardAction importDashboardSubAction;
			importDashboardSubAction = new ImportDashboardAction(new AbstractActionSubActionBase.CommonData(baiAction, null, isEnabled, false, "id", "Import Dashbboard", 0, 0, null, null, false), "Dashboard name", file, false);
			baiAction.addSubAction(importDashboardSubAction);
		}
		if (createGoal) {
			CreateGoalAction createGoalSubAction;
			// Both time arguments come from ZonedDateTime.now(), so the serialized sample changes
			// on every run.
			createGoalSubAction = new CreateGoalAction(new AbstractActionSubActionBase.CommonData(baiAction, null, isEnabled, false, "id", "Create Goal", 0, 0, null, null, false), "Goal name", "description", "", "High", "#6929c4", ZonedDateTime.now(), ZonedDateTime.now()); 
			baiAction.addSubAction(createGoalSubAction);
		}
		if (setDashboardVisibility) {
			SetDashboardVisibilityAction setDashboardVisibilitySubAction;
			// The trailing false is passed as the visibility setting for the named dashboard.
			setDashboardVisibilitySubAction = new SetDashboardVisibilityAction(new AbstractActionSubActionBase.CommonData(baiAction, null, isEnabled, false, "id", "Change Dashboard Visibility", 0, 0, null, null, false), "Dashboard name", false);
			baiAction.addSubAction(setDashboardVisibilitySubAction);
		}
		if (exportFinalDashboardLayout) {
			ExportFinalDashboardLayoutAction exportFinalDashboardLayoutAction;
			exportFinalDashboardLayoutAction = new ExportFinalDashboardLayoutAction(new AbstractActionSubActionBase.CommonData(baiAction, null, isEnabled, false, "id", "Export Final Dashboard Layout", 0, 0, null, null, false), "Dashboard name", "file");
			baiAction.addSubAction(exportFinalDashboardLayoutAction);
		}
		if (applyGoalsToVisualizations) {
			// Two mappings link the same goal to two different visualizations, which shows that
			// one goal can be applied more than once.
			List<ApplyGoalsToVisualizationsAction.GoalToVisualization> visualizationGoalMapping = new ArrayList<>();
			visualizationGoalMapping.add(new ApplyGoalsToVisualizationsAction.GoalToVisualization("goalName", "visualizationName1"));
			visualizationGoalMapping.add(new ApplyGoalsToVisualizationsAction.GoalToVisualization("goalName", "visualizationName2"));
			ApplyGoalsToVisualizationsAction applyGoalsToVisualizationsAction;
			applyGoalsToVisualizationsAction = new ApplyGoalsToVisualizationsAction(new AbstractActionSubActionBase.CommonData(baiAction, null, isEnabled, false, "id", "Apply Goals to Visualization", 0, 0, null, null, false), "Dashboard name", visualizationGoalMapping, "layoutFile.json");
			baiAction.addSubAction(applyGoalsToVisualizationsAction);
		}
		
		return baiAction;
	}

	public static void main(String[] args) {
		GEO geo = GEO.parse("EMEA");
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", null , false, false, null);
		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();

		BAIAction baiAction = getSample(true, true, true, true, true, true);
		JSONObject jsonObj = baiAction.toJSONObject();
		SysOut.println(jsonObj.toString(1));
		// The restoring constructor reads the sub-actions back from jsonObj, so printing the
		// result shows whether the serialization lost anything.
		BAIAction restoredBAIAction = new BAIAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredBAIAction);
	}
}
