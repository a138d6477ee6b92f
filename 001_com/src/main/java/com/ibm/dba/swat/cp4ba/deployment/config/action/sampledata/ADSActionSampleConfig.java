/*
 * Builds an ADSAction configuration for a decisions project and checks that it survives conversion
 * to JSON and back. getSample creates the parent from the project display name. It then adds one
 * sub-action per true flag, in this order: Git repo creation, project creation, decision service
 * import, Git connection, ML provider connection, model connection, commit, deploy and automation
 * service publishing. Several sub-actions share the display name, the decision service name and
 * the retry limit declared in getSample. main turns on all nine flags, prints the JSON form, then
 * rebuilds an ADSAction from that JSON and prints it.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ADSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase.CommonData;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CommitChangesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ConnectDSModelToMLProviderAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ConnectProjectToMLProviderAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ConnectWithGitAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CreateDecisionsProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CreateGitRepoAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.DeployDecisionsProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ImportDecisionServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ADSPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AbstractPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import org.json.JSONObject;

public class ADSActionSampleConfig {

	/**
	 * Returns the parent with zero to nine sub-actions, one per true flag. Each sub-action gets a
	 * fresh CommonData that takes the parent as its first value, with the id "id" and a label
	 * naming the step.
	 */
	public static ADSAction getSample(boolean createGitRepoAction, boolean createProjectAction, boolean importDecisionServiceAction, boolean connectWithGitAction, boolean connectoProjectToODS,
			boolean connectDSModelToML, boolean commitChanges, boolean deployDecisionsProject, boolean publishAutomationService) {

		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		// Passed to the seven sub-actions from project creation through deploy; Git repo creation
		// takes no retry limit, and publishing uses its own maxBASQueryRetries.
		int maxRetries = 5;
		String relativeBasePath = "2_ADS";
		String description = "An ADS Action doing something";

		String decisionsPrjName = "OSD";
		String decisionsPrjDisplayName = "Demo Decisions";

		// The display name given here is also passed to the seven sub-actions that work on the
		// project, while decisionsPrjName reaches only project creation.
		ADSAction adsAction = new ADSAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath, decisionsPrjDisplayName);

		if (createGitRepoAction) {
			String gitBaseUrl = "https://git.example";
			String userName = "username";
			String apiKey = "key";
			String orgName = "";
			String repoName = "";
			String repoDescription = "description";

			CreateGitRepoAction createGitRepoSubAction = new CreateGitRepoAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Create Git Repo", 0, 0, null, null, false), false, gitBaseUrl, userName, apiKey, orgName, repoName,
					repoDescription);
			adsAction.addSubAction(createGitRepoSubAction);

		}
		if (createProjectAction) {

			CreateDecisionsProjectAction createDecisionsProjectSubAction = new CreateDecisionsProjectAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Create Decision Project", 0, 0, null, null, false), decisionsPrjName, decisionsPrjDisplayName, maxRetries);
			adsAction.addSubAction(createDecisionsProjectSubAction);

		}
		// Declared outside the checks because the import, model connection and deploy sub-actions
		// all use this same name, and any of them can be enabled without the others.
		String decisionServiceName = "DecisionServiceName";
		if (importDecisionServiceAction) {


			String file = "Client-Onboarding.zip";
			ImportDecisionServiceAction importDecisionServiceActionSubAction = new ImportDecisionServiceAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Import Decision Service", 0, 0, null, null, false), decisionsPrjDisplayName, decisionServiceName, file, maxRetries);
			adsAction.addSubAction(importDecisionServiceActionSubAction);

		}
		if (connectWithGitAction) {

			String gitRepoUrl = "https://git.example/sample-user/Sample1.git";
			String apiKey = "APIKey";
			ConnectWithGitAction connectWithGitActionSubAction = new ConnectWithGitAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Connect with Git", 0, 0, null, null, false), false, decisionsPrjDisplayName, gitRepoUrl, apiKey, maxRetries);
			adsAction.addSubAction(connectWithGitActionSubAction);

		}
		// Only the provider connection step uses this value; the model connection step below
		// repeats the same text in its own mlProviderName.
		String mlServiceName = "Sample ML Service";
		if (connectoProjectToODS) {


			String mlProviderType = "Open Prediction Service";
			String mlServiceUrl = "https://demo.com";
			ConnectProjectToMLProviderAction connectProjectToMLProviderSubAction = new ConnectProjectToMLProviderAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Connect with ML Provider", 0, 0, null, null, false), decisionsPrjDisplayName, mlProviderType, mlServiceName,
					mlServiceUrl, maxRetries);
			adsAction.addSubAction(connectProjectToMLProviderSubAction);

		}
		if (connectDSModelToML) {

			String modelName = "modelName"; 
			String mlProviderName = "Sample ML Service";
			String mlModelName = "mlModelName";
			String mlDeploymentName = "mlDeploymentName";
			// The test input stays a raw string, while the expected output is parsed into a
			// JSONObject right away. A malformed literal there would throw a JSONException while
			// the sample is being built, before any sub-action is added.
			String testPredictionInput = "{\"clientAnnualRevenue\":15708854,\"clientExistenceDuration\":12,\"clientEmployeeNumber\":3,\"clientIndustry\":0}";
			JSONObject testPredictionExpectedOutput = new JSONObject("{\"result\":{\"predictions\":1.0,\"scores\":[0.014675209287711932,0.9853247907122881]}}");

			ConnectDSModelToMLProviderAction connectDSModelToMLProviderActionSubAction = new ConnectDSModelToMLProviderAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Connect Decision Service to ML Model", 0, 0, null, null, false), decisionsPrjDisplayName, decisionServiceName,
					modelName, mlProviderName, mlModelName, mlDeploymentName, testPredictionInput, testPredictionExpectedOutput, maxRetries);
			adsAction.addSubAction(connectDSModelToMLProviderActionSubAction);

		}

		if (commitChanges) {

			String commitMessage = "commitMessage";
			// Commit waits on completion with up to 10 retries and a sleep value of 10, separate
			// from the shared maxRetries of 5 that is also passed.
			int commitCompletionMaxRetries = 10;
			int commitCompletionSleepBetweenRetries = 10;

			CommitChangesAction commitChangesSubAction = new CommitChangesAction(new CommonData(adsAction, null, isEnabled, false, "id", "Commit Changes", 0, 0, null, null, false),
					decisionsPrjDisplayName, commitMessage, maxRetries, commitCompletionMaxRetries, commitCompletionSleepBetweenRetries);
			adsAction.addSubAction(commitChangesSubAction);

		}

		if (deployDecisionsProject) {

			String version = "v21";
			// Deploy uses 10 completion retries with a sleep value of 5, plus the shared
			// maxRetries.
			int deployCompletionMaxRetries = 10;
			int deployCompletionSleepBetweenRetries = 5;

			DeployDecisionsProjectAction deployDecisionsProjectSubAction = new DeployDecisionsProjectAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Deploy Decisions Project", 0, 0, null, null, false), decisionsPrjDisplayName, decisionServiceName, version,
					deployCompletionMaxRetries, deployCompletionSleepBetweenRetries, maxRetries);
			adsAction.addSubAction(deployDecisionsProjectSubAction);

		}

		if (publishAutomationService) {
			int maxBASQueryRetries = 5;
			// Publishing takes its own settings: 5 query retries and up to 12 completion polls
			// with a delay value of 5; it gets no project name, only a solution name and snapshot.
			int maxPublishCompletionPolls = 12;
			int delayBetweenPublishCompletionPolls = 5;
			String solutionName = "Sample";
			String snapshot = "V1";

			// Held as the abstract publish type, and built with its ADS-specific subclass.
			AbstractPublishAutomationServicesAction publishAutomationServicesSubAction = new ADSPublishAutomationServicesAction(
					new CommonData(adsAction, null, isEnabled, false, "id", "Publish Automation Service", 0, 0, null, null, false), maxBASQueryRetries, maxPublishCompletionPolls,
					delayBetweenPublishCompletionPolls, solutionName, snapshot);
			adsAction.addSubAction(publishAutomationServicesSubAction);
		}


		return adsAction;
	}

	public static void main(String[] args) {
		GEO geo = GEO.parse("EMEA");

		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		// Passes null command properties, where the ADP sample passes a map.
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", null, false, false, null);
		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();

		boolean createGitRepoAction = true;
		boolean createDecisionsProjectAction = true;
		boolean importDecisionServiceAction = true;
		boolean connectWithGitAction = true;
		boolean connectoProjectToODS = true;
		boolean connectDSModelToML = true;
		boolean commitChanges = true;
		boolean deployDecisionsProject = true;
		boolean publishAutomationService = true;

		// All nine flags are on, so every ADS sub-action kind goes through the JSON round trip.
		ADSAction adsAction = getSample(createGitRepoAction, createDecisionsProjectAction, importDecisionServiceAction, connectWithGitAction, connectoProjectToODS, connectDSModelToML,
				commitChanges, deployDecisionsProject, publishAutomationService);
		JSONObject jsonObj = adsAction.toJSONObject();
		// toString(1) from org.json indents each nesting level by one space.
		SysOut.println(jsonObj.toString(1));

		// Rebuilds from the JSON just printed, so a mismatch between the two printed forms points
		// at the conversion code rather than at the sample data.
		ADSAction restoredAdsAction = new ADSAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredAdsAction);

	}

}
