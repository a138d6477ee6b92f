/*
 * Builds a sample WFAction whose sub-actions are chosen by eleven boolean flags, then round-trips
 * it through JSON. getSample creates the parent action first. Each enabled flag then builds one
 * sub-action whose CommonData takes that parent as its first argument, and passes it to
 * addSubAction, so the order of the blocks is the order of those calls. Apart from the parent, the
 * sub-actions share only the TWX file name. main turns on every flag, prints the toJSONObject form
 * and rebuilds a WFAction from that JSON with a logger, local config and validation stats.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.WFAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AbstractPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AddCollaboratorsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.CleanupExternalAutomationServiceArtifactsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.CreateExternalAutomationServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ExtractProjectTWXInfoAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.PatchSolutionTWXAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.WFPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.DeployCaseSolutionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.InstallSolutionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.ManageGroupsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.ManageProjectAreaAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.CollaboratorPrincipal;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.CollaboratorPrincipalPermissions;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WFActionSampleConfig {
	/**
	 * Fully qualified name of this class, fixed when the class is initialized.
	 */
	public static final String CLASSNAME = WFActionSampleConfig.class.getName();
	
	/**
	 * Each flag adds at most one sub-action; with all eleven false the parent is returned with
	 * none added. Parameter order matters, since main passes eleven positional booleans.
	 */
	public static WFAction getSample(boolean createDownloadAction, boolean extractSnapshotInfo, boolean createPatchAction, boolean createInstallAction, boolean createDeployCaseSolutionAction, boolean createPublishAutomationServiceAction, boolean createAddCollaboratorsAction, boolean createExternalBAWAction, boolean createCleanupExternalBAWAction, boolean manageGroups, boolean manageProjectArea) {	
		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		String description = "A WF Action doing something";
		String relativeBasePath = "5_WF" ;
		// Created before any sub-action because every CommonData below takes workflowAction as its
		// first argument.
		WFAction workflowAction = new WFAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath);
		
		// Shared TWX file name: the second download resource is given it, and the extract and
		// patch sub-actions are given it too, so the three steps name one file.
		String sourceTwxFile = "Sample.twx";
		
		if (createDownloadAction) {		
			List<DownloadResourcesAction.Resource> files = new ArrayList<DownloadResourcesAction.Resource>();
			// The first resource passes null and true where the second passes sourceTwxFile and
			// false, so the sample covers both forms of a resource entry.
			files.add(new DownloadResourcesAction.Resource("http://git.com/sample.twx", null, Boolean.valueOf(true)));
			files.add(new DownloadResourcesAction.Resource("http://git.com/sample2.twx", sourceTwxFile, Boolean.valueOf(false)));
			DownloadResourcesAction downloadAction = new DownloadResourcesAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Download", 0, 0, null, null, false), "Download WF resources", true, files);	
			workflowAction.addSubAction(downloadAction);
		}
		
		if (extractSnapshotInfo) {		
			// The extra ID request is built by addIDRequest starting from null, with two type
			// strings, a display name and two flags; the TWX name is the same sourceTwxFile given
			// to the download step.
			ExtractProjectTWXInfoAction extractSnapshotInfoSubAction = new ExtractProjectTWXInfoAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Extract TWX Info", 0, 0, null, null, false), 
					sourceTwxFile, 
					TWXFileHandler.AdditionalIDRequest.addIDRequest(null, "serviceFlow","bpd", "New Client Onboarding Request", true, false));
			workflowAction.addSubAction(extractSnapshotInfoSubAction);
		}
		
		if(createPatchAction) {
			// Two placeholder environment variables handed to the patch sub-action.
			Map<String, String> envVars = new HashMap<String, String>();
			envVars.put("Variable1", "Value1");
			envVars.put("Variable2", "Value2");
			
			Map<String, String> valueMapping = new HashMap<String, String>();
			valueMapping.put("cp4badmin.", "cp4admin.");
			
			List<ZIPFileHandler.FilePatchInfo> files = new ArrayList<ZIPFileHandler.FilePatchInfo>();
			// One REPLACETEXT patch entry for a single file, with one instruction pair added
			// before it joins the files list.
			ZIPFileHandler.FilePatchInfo filePatchInfoWF = new ZIPFileHandler.FilePatchInfo("COTK", "client_onboarding_decisions", "process", ZIPFileHandler.FilePatchInfo.PATCHTYPE.REPLACETEXT);
			filePatchInfoWF.addInstructions("cp4badmin.", "cp4admin.");
			files.add(filePatchInfoWF);
			
			PatchSolutionTWXAction patchSolutionAction = new PatchSolutionTWXAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Patch Solution", 0, 0, null, null, false), 
					sourceTwxFile, 
					envVars, 
					files);
			workflowAction.addSubAction(patchSolutionAction);
		}
		
		if(createInstallAction) {
			// twxFile repeats the literal rather than reading sourceTwxFile, so renaming one does
			// not rename the other.
			String twxFile= "Sample.twx";
			String acronym = "ACR"; 
			String snapshot = "V1"; 
			// Undeploy options get three nulls and true; the install also receives the acronym,
			// snapshot "V1" and a true flag.
			InstallSolutionAction.UndeployOptions undeployOptions = new InstallSolutionAction.UndeployOptions(null, null, null, true);
			InstallSolutionAction installSolutionAction = new InstallSolutionAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Install Solution", 0, 0, null, null, false), 
					twxFile, 
					acronym,
					snapshot,
					true,
					undeployOptions);
			workflowAction.addSubAction(installSolutionAction);
		}
		
		if(createDeployCaseSolutionAction) {
			// Retry count 5 and delay 2 go to the constructor in that order, ahead of the DOS
			// name, solution name and acronym.
			int maxRetries  = 5; 
			int delayBetweenRetries = 2; 
			String dosName ="BAWDOS";
			String solutionName = "Sample"; 
			String solutionAcronym = "Sa";
			
			DeployCaseSolutionAction deployCaseSolutionAction = new DeployCaseSolutionAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Deploy Case Solution", 0, 0, null, null, false), 
					maxRetries, 
					delayBetweenRetries, 
					dosName,
					solutionName,
					solutionAcronym,
					false,
					false);
			workflowAction.addSubAction(deployCaseSolutionAction);
		}
		
		if(createPublishAutomationServiceAction) {
			// The three ints are passed in this order: query retries 5, completion polls 20, delay
			// between polls 5; snapshot "V1" matches the install block's snapshot.
			int maxBASQueryRetries = 5; 
			int maxPublishCompletionPolls = 20;
			int delayBetweenPublishCompletionPolls = 5;
			String solutionName = "Sample"; 
			String solutionAcronym = "Sa";
			String snapshot = "V1";
			// Held as the abstract publish type while the workflow subclass is the one
			// constructed.
			AbstractPublishAutomationServicesAction publishAutomationServiceAction = new WFPublishAutomationServicesAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Publish AS", 0, 0, null, null, false), 
					maxBASQueryRetries, 
					maxPublishCompletionPolls, 
					delayBetweenPublishCompletionPolls, 
					solutionName, 
					solutionAcronym, 
					snapshot); 
			workflowAction.addSubAction(publishAutomationServiceAction);
			
		}
		
		if(createAddCollaboratorsAction) {
			String solutionName = "Sample";
			String acronym = "SAM"; 
			String type = "WF_TK"; 
			boolean ignoreMissingPrincipals = true;
			int maxRetries = 4; 
			// One group principal with read permission; ignoreMissingPrincipals true and 4 retries
			// are passed alongside it.
			List<CollaboratorPrincipal> principals = new ArrayList<CollaboratorPrincipal>(); 
				CollaboratorPrincipal principal = new CollaboratorPrincipal("cp4bausers", "group"); 
				CollaboratorPrincipalPermissions permission = new CollaboratorPrincipalPermissions();
				principal.setPermissions(permission);
				permission.setRead(true);
			principals.add(principal);
			
			AddCollaboratorsAction addCollaborator = new AddCollaboratorsAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Add Collaborator", 0, 0, null, null, false), 	
					solutionName,
					acronym, 
					type, 
					ignoreMissingPrincipals, 
					principals, 
					maxRetries);
			workflowAction.addSubAction(addCollaborator);
		}
	
		if(createExternalBAWAction) {
			// Only the retry count, 4, is given a value here; the ten strings go to the
			// constructor in the listed order.
			String connectionName = ""; 
			String externalServiceName = ""; 
			String externalServerUrl = ""; 
			String externalServerUser = ""; 
			String externalServerPwd = ""; 
			String prepareAutomationServiceFileName = ""; 
			String createAutomationServiceVersionFileName = ""; 
			String publishConnectionAssetTemplate1 = ""; 
			String publishConnectionAssetTemplate2 = ""; 
			String setPermissionsTemplate = ""; 
			int maxBASQueryRetries = 4; 
			
			CreateExternalAutomationServiceAction	 addExternalBAW = new CreateExternalAutomationServiceAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Create External Automation", 0, 0, null, null, false), 
					connectionName,
					externalServiceName,
					externalServerUrl,
					externalServerUser,
					externalServerPwd, 
					prepareAutomationServiceFileName, 
					createAutomationServiceVersionFileName, 
					publishConnectionAssetTemplate1, 
					publishConnectionAssetTemplate2, 
					setPermissionsTemplate, 
					maxBASQueryRetries);
			workflowAction.addSubAction(addExternalBAW);
			
		}
		
		if(createCleanupExternalBAWAction) {
			// Both list flags are on, and two services are named for cleanup: the first with
			// AS_ACTION.ALL, the second with only AUTOMATIONSERVICEPROJECT.
			boolean listConnections = true;
			boolean listAutomationServices = true;
			List<CleanupExternalAutomationServiceArtifactsAction.AutomationService> automationServiceNames = new ArrayList<CleanupExternalAutomationServiceArtifactsAction.AutomationService>(); 
			CleanupExternalAutomationServiceArtifactsAction.AutomationService as1 = new CleanupExternalAutomationServiceArtifactsAction.AutomationService("AS1 Name", "v1.0", "ConnectionAssetName", Arrays.asList(CleanupExternalAutomationServiceArtifactsAction.AS_ACTION.ALL), true); 			
			CleanupExternalAutomationServiceArtifactsAction.AutomationService as2 = new CleanupExternalAutomationServiceArtifactsAction.AutomationService("AS2 Name", "v1.0", "ConnectionAssetName", Arrays.asList(CleanupExternalAutomationServiceArtifactsAction.AS_ACTION.AUTOMATIONSERVICEPROJECT), true); 
		
			automationServiceNames.add(as1);
			automationServiceNames.add(as2);
			// The connection asset named here is the same name both services carry.
			List<String> connectionAssetNames = new ArrayList<String>(); 
			connectionAssetNames.add("ConnectionAssetName"); 
			int maxBASQueryRetries = 4; 		
			
			CleanupExternalAutomationServiceArtifactsAction	 cleanupExternalBAW = new CleanupExternalAutomationServiceArtifactsAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Cleanup External AS", 0, 0, null, null, false), 
					 listConnections,
					 listAutomationServices, 
					 automationServiceNames, 
					 connectionAssetNames,
					 maxBASQueryRetries); 			
					workflowAction.addSubAction(cleanupExternalBAW);
		}
		
		if(manageGroups) {
			List<ManageGroupsAction.Activity> activities = new ArrayList<ManageGroupsAction.Activity>();
			// One ADDMEMBERS activity naming one group and an empty second list.
			activities.add(new ManageGroupsAction.Activity(ManageGroupsAction.TYPE.ADDMEMBERS, "tw_authros", Arrays.asList("group"), new ArrayList<String>()));			
			
			ManageGroupsAction manageGroupsAction = new ManageGroupsAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Manage BPM Groups", 0, 0, null, null, false), activities);			
			workflowAction.addSubAction(manageGroupsAction);
		}
		
		if(manageProjectArea) {
			String projectAreaName = "projectAreaName"; 
			// useDefaultProjectArea is a boxed Boolean, passed as FALSE; 10 completion polls and a
			// delay of 5 follow it in the constructor.
			Boolean useDefaultProjectArea = Boolean.FALSE;
			int maxCompletionPolls =10;
			int delayBetweenCompletionPolls = 5;
			
			List<ManageProjectAreaAction.Security> security = new ArrayList<ManageProjectAreaAction.Security>(); 
			List<String> groupMembers = new ArrayList<String>(); 
			groupMembers.add("GeneralUsers"); 
			List<String> userMembers = new ArrayList<String>(); 
			// One ADDMEMBERS security entry with the GeneralUsers group and no users.
			security.add(new ManageProjectAreaAction.Security(ManageProjectAreaAction.TYPE.ADDMEMBERS, groupMembers, userMembers)); 
			
			ManageProjectAreaAction manageGroupsAction = new ManageProjectAreaAction(new AbstractActionSubActionBase.CommonData(workflowAction, null, isEnabled, false, "id", "Manage Case Project Area", 0, 0, null, null, false), 			
					projectAreaName, 
					useDefaultProjectArea, 
					maxCompletionPolls, 
					delayBetweenCompletionPolls,
					security);
			workflowAction.addSubAction(manageGroupsAction);
		}
		
		// Returned whether or not any flag was true.
		return workflowAction;	}
		
	public static void main(String[] args) {
		GEO geo = GEO.parse("EMEA");	
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		
		// Built only for the rebuild at the end of main, with the parsed EMEA geo and a fixed
		// version constant.
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", null, false, false, null);

		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();
		
		// All eleven flags true, so every sub-action block in getSample runs.
		WFAction wfAction = getSample(true, true, true, true, true, true, true, true, true, true, true);
		
		// Printed with toString(1), one space of indent per JSON level.
		JSONObject jsonObj = wfAction.toJSONObject();
		SysOut.println(jsonObj.toString(1));
		
		// Rebuilds a WFAction from the same JSONObject through the constructor taking the debug
		// logger, 0, null, the local config and fresh stats, then prints it for comparison with
		// the JSON above.
		WFAction restoredWFAction = new WFAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredWFAction);		}

}
