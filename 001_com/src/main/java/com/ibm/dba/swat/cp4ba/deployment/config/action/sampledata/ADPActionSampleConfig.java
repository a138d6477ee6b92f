/*
 * Builds an ADPAction configuration and checks that it survives conversion to JSON and back.
 * getSample creates the parent action from fixed literal connection, user and project values. For
 * each true flag it creates one sub-action and adds it to that parent, checking the flags in this
 * order: connection test, Git connection, project creation, mark for deployment, property
 * definitions, version, deploy and project id. main turns on every flag and prints the result as
 * indented JSON. It then rebuilds a second ADPAction from that JSON, using a param reader and a
 * validation stats object, and prints it so the two forms can be compared.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ADPAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase.CommonData;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.ConnectToGitAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.CreateADPProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.CreateVersionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.DefinePropertiesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.DefinePropertiesAction.ConfigType;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.DefinePropertiesAction.PropDef;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.DeployVersionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.GetProjectIdAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.SetTypesMarkForDeploymentAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.TestADPConnectionAction;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ADPActionSampleConfig {

	/**
	 * Returns a parent ADPAction with zero to eight sub-actions, one per true flag; with every
	 * flag false only the parent is returned. Each sub-action gets its own CommonData, which takes
	 * the parent as its first value and the same id "id". The CommonData objects differ only in
	 * their label text.
	 */
	public static ADPAction getSample(boolean testConnection, boolean connectToGit, boolean createProject, boolean setMarkForDeployment, boolean defineProperties, boolean versionProject,
			boolean deployProject, boolean getProjectId) {
		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		String description = "ADPAction";
		// The same retry limit of 5 goes to each of the six sub-actions from project creation
		// onward; the connection test and the Git connection do not take it.
		int maxBASQueryRetries = 5;
		String relativeBasePath = "3_ADP";

		String projectName = "project name";
		String projectAcronym = "project acronym";
		String cp4baOCPAPIURL = "ocpBaseUrl";
		String scimUrl = "iamUrlPrefix";
		String mgmtAdminUrl = "cpdUrlPrefix";
		String ecmUrl = "cpeUrlPrefix";
		String userId = "userId";
		String userPassword = "userPassword";
		String objectStoreName = "DEVOS1";
		String projectsUrl = "adpUrlPrefix";
		// The three Gitea values go to the parent, the connection test and the Git connection;
		// useGitea goes only to those two sub-actions.
		boolean useGitea = true;
		String giteaApiUrl = null;
		String giteaHostName = null;
		String giteaOwnGiteaUrl = null;

		ADPAction adpAction = new ADPAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath, cp4baOCPAPIURL, scimUrl, mgmtAdminUrl, ecmUrl, userId, userPassword,
				projectName, projectAcronym, userPassword, giteaApiUrl, giteaHostName, giteaOwnGiteaUrl);

		if (testConnection) {
			TestADPConnectionAction testConntectionSubAction = new TestADPConnectionAction(
					new CommonData(adpAction, null, isEnabled, false, "id", "Test Connection", 0, 0, null, null, false), cp4baOCPAPIURL, scimUrl, mgmtAdminUrl, ecmUrl, projectsUrl, userId,
					userPassword, objectStoreName, useGitea, giteaApiUrl, giteaHostName, giteaOwnGiteaUrl);
			adpAction.addSubAction(testConntectionSubAction);

		}
		if (connectToGit) {
			String orgName = "org";
			String orgDescription = "org descr";

			ConnectToGitAction connectToGitAction = new ConnectToGitAction(new CommonData(adpAction, null, isEnabled, false, "id", "Connect to Git", 0, 0, null, null, false), useGitea,
					giteaApiUrl, giteaHostName, giteaOwnGiteaUrl, orgName, orgDescription);
			adpAction.addSubAction(connectToGitAction);

		}

		if (createProject) {
			String projectDescription = "HTML Description";

			CreateADPProjectAction createADPProject = new CreateADPProjectAction(
					new CommonData(adpAction, null, isEnabled, false, "id", "Create ADP Project", 0, 0, null, null, false), projectAcronym, projectName, projectDescription, maxBASQueryRetries);
			adpAction.addSubAction(createADPProject);
		}

		if (setMarkForDeployment) {
			boolean setUndeployForOthers = true;
			// These two type names are reused below as the keys and ConfigType names of the
			// property definitions.
			List<String> types = Arrays.asList("type1", "type2");

			SetTypesMarkForDeploymentAction markForDeployment = new SetTypesMarkForDeploymentAction(
					new CommonData(adpAction, null, isEnabled, false, "id", "Mark for Deployment", 0, 0, null, null, false), projectAcronym, projectName, setUndeployForOthers, types,
					maxBASQueryRetries);
			adpAction.addSubAction(markForDeployment);
		}

		if (defineProperties) {

			// Definitions are grouped per type: type1 holds prop1 and prop2, and type2 holds prop3
			// and prop4.
			List<PropDef> propertyDefs1 = new ArrayList<DefinePropertiesAction.PropDef>();
			propertyDefs1.add(new PropDef("prop1", "ddProp1"));
			propertyDefs1.add(new PropDef("prop2", "ddProp2"));
			ConfigType configType1 = new ConfigType("type1", propertyDefs1);

			List<PropDef> propertyDefs2 = new ArrayList<DefinePropertiesAction.PropDef>();
			propertyDefs2.add(new PropDef("prop3", "ddProp3"));
			propertyDefs2.add(new PropDef("prop4", "ddProp4"));
			ConfigType configType2 = new ConfigType("type2", propertyDefs2);

			// Each map key repeats its ConfigType's name, so a lookup by type name returns the
			// matching group. A HashMap keeps no insertion order, so code that walks the entries
			// may see type2 first.
			Map<String, ConfigType> propDefsByType = new HashMap<String, ConfigType>();
			propDefsByType.put("type1", configType1);
			propDefsByType.put("type2", configType2);

			DefinePropertiesAction defineProp = new DefinePropertiesAction(new CommonData(adpAction, null, isEnabled, false, "id", "Define Property", 0, 0, null, null, false), projectAcronym,
					projectName, propDefsByType, maxBASQueryRetries);
			adpAction.addSubAction(defineProp);
		}

		// Declared outside both checks because the version and deploy sub-actions share them: each
		// gets maxRepeat 20 and sleep 10, and either can be enabled on its own.
		int maxRepeat = 20;
		int sleep = 10;
		if (versionProject) {
			String versionComment = "Versioning comment";
			CreateVersionAction createVersionAction = new CreateVersionAction(
					new CommonData(adpAction, null, isEnabled, false, "id", "Create Version", 0, 0, null, null, false), projectAcronym, projectName, versionComment, maxRepeat, sleep,
					maxBASQueryRetries);
			adpAction.addSubAction(createVersionAction);
		}
		if (deployProject) {
			DeployVersionAction deployVersionAction = new DeployVersionAction(new CommonData(adpAction, null, isEnabled, false, "id", "Deploy Version", 0, 0, null, null, false), projectAcronym,
					projectName, maxRepeat, sleep, maxBASQueryRetries);
			adpAction.addSubAction(deployVersionAction);

		}
		if (getProjectId) {
			// Unlike the other project sub-actions, this one takes the full set of connection
			// values, user values and the object store name, not only the project acronym and
			// name.
			GetProjectIdAction getProjectIdSubAction = new GetProjectIdAction(
					new CommonData(adpAction, null, isEnabled, false, "id", "Get Project Id", 0, 0, null, null, false), cp4baOCPAPIURL, scimUrl, mgmtAdminUrl, ecmUrl, userId, userPassword,
					objectStoreName, projectName, projectAcronym, maxBASQueryRetries);
			adpAction.addSubAction(getProjectIdSubAction);
		}

		return adpAction;

	}

	/**
	 * Turns on all eight flags so that the JSON round trip covers every ADP sub-action kind at
	 * once.
	 */
	public static void main(String[] args) {
		GEO geo = GEO.parse("EMEA");
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		Map<String, String> cmdProps = new HashMap<String, String>();
		// These two command properties are given only to the param reader, which is used when the
		// action is rebuilt from JSON, not when the sample is built.
		cmdProps.put("isGiteaAvailable", "true");
		cmdProps.put("giteaUrlPrefix", "dummy");
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", cmdProps, false, false, null);
		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();

		boolean testConnection = true;
		boolean connectToGit = true;
		boolean createProject = true;
		boolean setMarkForDeployment = true;
		boolean defineProperties = true;
		boolean versionProject = true;
		boolean deployProject = true;
		boolean getProjectId = true;

		ADPAction adpAction = getSample(testConnection, connectToGit, createProject, setMarkForDeployment, defineProperties, versionProject, deployProject, getProjectId);
		JSONObject jsonObj = adpAction.toJSONObject();
		// toString(1) from org.json indents each nesting level by one space.
		SysOut.println(jsonObj.toString(1));

		// Rebuilds from the very JSON just printed, so differences between the two printed forms
		// point at the conversion code rather than at the sample data.
		ADPAction restoredAdsAction = new ADPAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredAdsAction);

	}
}
