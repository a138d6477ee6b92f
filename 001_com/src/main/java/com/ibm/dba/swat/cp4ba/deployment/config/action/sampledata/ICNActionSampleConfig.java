/*
 * Assembles a sample ICN action as a parent object holding an ordered list of sub-actions.
 * getSample builds the parent first, then runs one block per boolean flag; each enabled block
 * builds its sub-action around a CommonData that points back at the parent and appends it with
 * addSubAction, so the append order is fixed by the order of the blocks. Disabled blocks add
 * nothing. main builds a sample with four flags set, turns it into JSON and prints it, then
 * rebuilds a new ICNAction from that JSON and prints it, so the two printouts show a serialize and
 * restore round trip.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ICNAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_COPY_DELETE;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CheckObjectStoreExistsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.DetermineRepoNameFromObjectStoreAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ImportApplicationOrAutomationServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ImportDesktopAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageDesktopAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageEntryTemplateAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManagePluginsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageRedactionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.ManageViewerMapsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.PatchApplicationAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.SetAppPermissionsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.TransferWorkflows;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.UpdateAdminSettingsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.UpdateDefinedEnpointForAutomationServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.UpdateP8RepositorySettingsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.shared.Entity;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Permission;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Permissions;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.SERVERTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate.P8EntryTemplate;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionAssignee;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionRole;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields or state; it only offers a static factory and a runnable demo of that factory.
 */
public class ICNActionSampleConfig {
	/**
	 * Each of the fifteen positional flags enables exactly one block below, and the blocks run in
	 * parameter order. Callers must match that order exactly: in main, the last four values are
	 * true, which selects manageEntryTemplate, determineRepoNameFromObjectStoreAction,
	 * checkObjectStoreExistsAction and managePlugins. If every flag is false, the result is a
	 * parent action with no sub-actions.
	 */
	public static ICNAction getSample(boolean patchAppAction, boolean importAppAction, boolean setAppPermissionsAction, boolean updateAutomationServiceDetails, boolean importDesktopAction, boolean updateAdminSettings,
			boolean updateP8RepositorySettings, boolean manageViewerUtilAction, boolean manageDesktopAction, boolean transferWorkflowsAction, boolean manageRedactionAction, boolean manageEntryTemplate,
			boolean determineRepoNameFromObjectStoreAction, boolean checkObjectStoreExistsAction, boolean managePlugins) {
		// These locals are shared by the parent constructor and every sub-action. isEnabled goes
		// into each CommonData, so changing it here changes all of them at once.
		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		String description = "An ICN Action doing something";
		String relativeBasePath = "7_ICN";
		// Passed unchanged to each sub-action that takes a file-version argument (the patch and
		// the two imports), so those sub-actions always receive the same setting.
		boolean useCurrentOrEarlierFileVersion = false;
		String name = "Prepare Apps and Desktops";
		// The parent must exist before any sub-action, because every CommonData below takes
		// icnAction as its first argument. The first constructor argument is null here, while the
		// JSON-restoring constructor in main receives a logger in that position.
		ICNAction icnAction = new ICNAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath, name);

		if (patchAppAction) {
			String appFile = "ClientOnboardingRequest.zip";
			// The three leading nulls are passed as given, and the patch type is REPLACETEXT. The
			// following addInstructions call then supplies one pair of text values for that patch.
			ZIPFileHandler.FilePatchInfo filePatchInfo = new ZIPFileHandler.FilePatchInfo(null, null, null, ZIPFileHandler.FilePatchInfo.PATCHTYPE.REPLACETEXT);
			filePatchInfo.addInstructions("BAWTOS", "TARGET");
			// Every sub-action in this method uses the same CommonData pattern: parent, null,
			// isEnabled, false, the literal "id", a display label, 0, 0, null, null, false. Only
			// the label differs from one block to the next.
			PatchApplicationAction patchAppSubAction = new PatchApplicationAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Patch Application", 0, 0, null, null, false), useCurrentOrEarlierFileVersion,
					appFile, filePatchInfo);
			icnAction.addSubAction(patchAppSubAction);
		}

		// This block adds two sub-actions with the same constructor and the same app engine config
		// name: the application first, then the automation service. Both carry the label "Import
		// Application".
		if (importAppAction) {
			String appName = "Client Onboarding Request";
			String appEngineAppConfigName = "APPENG0";
			String appFile = "ClientOnboardingRequest.zip";

			ImportApplicationOrAutomationServiceAction importAppSubAction = new ImportApplicationOrAutomationServiceAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Import Application", 0, 0, null, null, false), false, appName, appEngineAppConfigName, useCurrentOrEarlierFileVersion, appFile);
			icnAction.addSubAction(importAppSubAction);

			String serviceName = "Client_Onboarding_Workflows_External";
			String serviceFile = "Client_Onboarding_Workflows_External.zip";
			ImportApplicationOrAutomationServiceAction importAutomationServiceSubAction = new ImportApplicationOrAutomationServiceAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Import Application", 0, 0, null, null, false), false, serviceName, appEngineAppConfigName, useCurrentOrEarlierFileVersion,
					serviceFile);
			icnAction.addSubAction(importAutomationServiceSubAction);
		}

		if (setAppPermissionsAction) {
			String appName = "Client Onboarding Request";
			String appEngineAppConfigName = "APPENG0";
			String action = "update";
			// The JSONArray holds the JSON produced by Permission.toJSON, not Permission objects.
			// The same action string "update" is given both to Permissions and to the sub-action
			// itself.
			JSONArray permissionsArr = new JSONArray();
			permissionsArr.put(new Permission("add", "#AUTHENTICATED-USERS").toJSON());
			Permissions permissions = new Permissions(action, permissionsArr);
			SetAppPermissionsAction setAppPermissionsSubAction = new SetAppPermissionsAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Set App Permission", 0, 0, null, null, false), appName, appEngineAppConfigName, action, permissions);
			icnAction.addSubAction(setAppPermissionsSubAction);
		}

		// The endpoint details are passed as literal strings: service name, version, config name,
		// URL, user name and password. They appear in the sub-action exactly as written here.
		if (updateAutomationServiceDetails) {
			String automationServiceName = "Client_Onboarding_Workflows_External";
			String version = "v1.0";
			String appEngineAppConfigName = "APPENG0";
			String fullUrl = "https://bawaut.cluster.example";
			String username = "cp4badmin";
			String password = "<password>";
			UpdateDefinedEnpointForAutomationServiceAction updateASDetailsAction = new UpdateDefinedEnpointForAutomationServiceAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Update Endpoint", 0, 0, null, null, false), automationServiceName, version, appEngineAppConfigName, fullUrl, username, password);
			icnAction.addSubAction(updateASDetailsAction);
		}

		if (importDesktopAction) {
			// With enforceImport false, the value handed to ImportDesktopAction is the same one
			// the manageDesktopAction block later passes for its own import.
			boolean enforceImport = false;
			String desktopName = "Client Onboarding Document Upload";
			String file = "CODocumentUploadDesktop.properties";
			ImportDesktopAction importDesktopSubAction = new ImportDesktopAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Import Desktop", 0, 0, null, null, false), enforceImport, desktopName,
					file);
			icnAction.addSubAction(importDesktopSubAction);
		}

		if (updateAdminSettings) {
			// Each User pairs an ADD or DELETE marker with a user name, so one sub-action can
			// carry a mix of additions and removals. This sample holds a single addition.
			List<UpdateAdminSettingsAction.User> users = new ArrayList<UpdateAdminSettingsAction.User>();
			users.add(new UpdateAdminSettingsAction.User(ACTION_ADD_DELETE.ADD, "henry"));
			UpdateAdminSettingsAction updateAdminSettingsAction = new UpdateAdminSettingsAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Update Admin Settings", 0, 0, null, null, false), users);
			icnAction.addSubAction(updateAdminSettingsAction);
		}

		if (updateP8RepositorySettings) {
			String repoName = "content";
			String peConnection = "pe_conn_content:1";
			// Boolean wrappers are used instead of primitives, which lets the constructor receive
			// null for a setting. This sample sets all four settings to TRUE.
			Boolean displayWorkflowDefinitionClass = Boolean.TRUE;
			Boolean displayFormTemplateClass = Boolean.TRUE;
			Boolean allowMergeSplitForRoleBasedRedaction = Boolean.TRUE;
			Boolean allowAllowEntryTemplateManagement = Boolean.TRUE;
			UpdateP8RepositorySettingsAction updateP8RepositorySettingsAction = new UpdateP8RepositorySettingsAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Update P8 Repo Settings", 0, 0, null, null, false), repoName, peConnection, displayWorkflowDefinitionClass, displayFormTemplateClass,
					allowMergeSplitForRoleBasedRedaction, allowAllowEntryTemplateManagement);
			icnAction.addSubAction(updateP8RepositorySettingsAction);
		}

		if (manageViewerUtilAction) {

			// The new map is copied from the named source map. The map id is set equal to its
			// name, and the description is a fixed text.
			String copySourceViewerMapName = "Default viewer map";
			String newViewerMapName = "FCViewerMap";
			String newViewerMapId = newViewerMapName;
			String newViewerMapDescription = "A viewer map that contains a list of viewers and their associated file types.";
			List<ManageViewerMapsAction.OrderInstruction> orderInstructions = new ArrayList<ManageViewerMapsAction.OrderInstruction>();
			// Each OrderInstruction names a viewer, a server type and a position number. Here the
			// two viewers get positions 1 and 2 for server type P8.
			orderInstructions.add(new ManageViewerMapsAction.OrderInstruction("Video Viewer", SERVERTYPE.P8, 1));
			orderInstructions.add(new ManageViewerMapsAction.OrderInstruction("Daeja ViewONE Virtual", SERVERTYPE.P8, 2));

			ManageViewerMapsAction manageViewerMapsAction = new ManageViewerMapsAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Manage Viewer Maps", 0, 0, null, null, false), ACTION_COPY_DELETE.COPY,
					newViewerMapName, newViewerMapId, newViewerMapDescription, copySourceViewerMapName, orderInstructions);
			icnAction.addSubAction(manageViewerMapsAction);
		}

		// Adds four desktop sub-actions in this order: import, delete, copy, update. The last
		// three all target copiedDesktopName, and copy and update receive the same viewer map,
		// plugin list and flags, so edits to those shared locals reach both.
		if (manageDesktopAction) {
			String copiedDesktopName = "FocusCorp";
			String copiedDesktopId = "FocusCorp";
			String copiedDesktopDescription = "FocusCorp sample desktop";
			Boolean makeDefault = Boolean.TRUE;
			Boolean onlySpecifiedPluginNames = Boolean.TRUE;
			List<String> pluginNames = Arrays.asList("External Application Service plug-in", "Application Discovery plug-in", "Platform Plug-in");
			Boolean enableDesktopForWorkflowNotification = Boolean.TRUE;
			String viewerMapName = "FCViewerMap";
			String sourceDesktopName = "contentdesktop";

			{
				boolean enforceImport = false;
				String importDesktopName = "Client Onboarding Document Upload";
				String importFileName = "CODocumentUploadDesktop.properties";
				ManageDesktopAction importDesktop = new ManageDesktopAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Import Desktop", 0, 0, null, null, false), ACTION.IMPORT, importDesktopName,
						enforceImport, importFileName);
				icnAction.addSubAction(importDesktop);
			}

			{
				// DELETE takes only the desktop name. It is appended before COPY, so in the list
				// the removal of copiedDesktopName precedes the copy that uses the same name.
				ManageDesktopAction deleteDesktop = new ManageDesktopAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Delete Desktop", 0, 0, null, null, false), ACTION.DELETE, copiedDesktopName);
				icnAction.addSubAction(deleteDesktop);
			}

			{
				// COPY uses sourceDesktopName as its template and also supplies the id,
				// description, default flag, viewer map and plugin settings for the new desktop.
				ManageDesktopAction copyDesktop = new ManageDesktopAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Copy Desktop", 0, 0, null, null, false), ACTION.COPY, copiedDesktopName,
						copiedDesktopId, copiedDesktopDescription, sourceDesktopName, makeDefault, viewerMapName, onlySpecifiedPluginNames, pluginNames, enableDesktopForWorkflowNotification);
				icnAction.addSubAction(copyDesktop);
			}

			{
				// UPDATE takes the same settings as COPY minus the id and source name, and it
				// refers to the desktop by copiedDesktopName.
				ManageDesktopAction updateDesktop = new ManageDesktopAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Update Desktop", 0, 0, null, null, false), ACTION.UPDATE, copiedDesktopName,
						copiedDesktopDescription, makeDefault, viewerMapName, onlySpecifiedPluginNames, pluginNames, enableDesktopForWorkflowNotification);
				icnAction.addSubAction(updateDesktop);
			}
		}

		if (transferWorkflowsAction) {
			String desktopName = "FocusCorp";
			// Each WorkflowDoc pairs a repository path with a boolean. Both entries here pass
			// false.
			List<TransferWorkflows.WorkflowDoc> wfDocs = new ArrayList<TransferWorkflows.WorkflowDoc>();
			wfDocs.add(new TransferWorkflows.WorkflowDoc("/Workflows/ICNSequentialDocumentApproval.pep", false));
			wfDocs.add(new TransferWorkflows.WorkflowDoc("/Workflows/ICNParallelDocumentApproval.pep", false));
			TransferWorkflows transferWorkflows = new TransferWorkflows(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Transfer Workflows", 0, 0, null, null, false), desktopName, wfDocs);
			icnAction.addSubAction(transferWorkflows);
		}

		// Builds four lists for one redaction sub-action: permissions, reasons, roles and
		// policies. The policy reuses the same reasons list and role objects that are also passed
		// at top level, so both places refer to the same instances.
		if (manageRedactionAction) {

			String repository = "content";
			boolean inReverseOrder = false;

			List<ManageRedactionAction.RedactionPermission> permissions = new ArrayList<ManageRedactionAction.RedactionPermission>();
			{
				// The first entry uses REMOVE and the next two use ADD. One user name appears
				// twice, once for the REDACTION assignment and once for POLICY.
				permissions.add(new ManageRedactionAction.RedactionPermission(ACTION.REMOVE, RoleBasedRedactionAssignee.REDACTION.REDACTION, PRINCIPLETYPE.USER, "henry"));
				permissions.add(new ManageRedactionAction.RedactionPermission(ACTION.ADD, RoleBasedRedactionAssignee.REDACTION.REDACTION, PRINCIPLETYPE.USER, "debby"));
				permissions.add(new ManageRedactionAction.RedactionPermission(ACTION.ADD, RoleBasedRedactionAssignee.REDACTION.POLICY, PRINCIPLETYPE.USER, "debby"));
			}

			List<ManageRedactionAction.RedactionReason> reasons = new ArrayList<ManageRedactionAction.RedactionReason>();
			{
				reasons.add(new ManageRedactionAction.RedactionReason(ACTION.ADD, "SampleReason", "Sample Reason Description"));
				// The second reason passes null as its description, whereas the first supplies
				// one.
				reasons.add(new ManageRedactionAction.RedactionReason(ACTION.ADD, "SampleReason2", null));
			}

			List<ManageRedactionAction.RedactionRole> roles = new ArrayList<ManageRedactionAction.RedactionRole>();

			List<Entity> viewerEntities = new ArrayList<Entity>();
			viewerEntities.add(new Entity(ACTION.ADD, "henry", PRINCIPLETYPE.USER, ACCESSTYPE.ALLOW));

			List<Entity> editorEntities = new ArrayList<Entity>();
			editorEntities.add(new Entity(ACTION.ADD, "debby", PRINCIPLETYPE.USER, ACCESSTYPE.ALLOW));

			// Both roles pass null in the third position. Each role carries its own entity list:
			// viewerEntities for the VIEWER role and editorEntities for the EDITOR role.
			ManageRedactionAction.RedactionRole viewerRole = new ManageRedactionAction.RedactionRole(ACTION.ADD, "NewViewerRole", null, "New Viewer Role Description", RoleBasedRedactionRole.TYPE.VIEWER, viewerEntities);
			ManageRedactionAction.RedactionRole editorRole = new ManageRedactionAction.RedactionRole(ACTION.ADD, "NewEditorRole", null, "New Editor Role Description", RoleBasedRedactionRole.TYPE.EDITOR, editorEntities);

			roles.add(viewerRole);
			roles.add(editorRole);

			List<ManageRedactionAction.RedactionPolicy> policies = new ArrayList<ManageRedactionAction.RedactionPolicy>();
			{
				List<ManageRedactionAction.RedactionRole> policyEditRoles = new ArrayList<ManageRedactionAction.RedactionRole>();
				policyEditRoles.add(editorRole);
				List<ManageRedactionAction.RedactionRole> policyViewerRoles = new ArrayList<ManageRedactionAction.RedactionRole>();
				policyViewerRoles.add(viewerRole);
				// The policy receives the shared reasons list, the editor role as its edit role
				// and the viewer role as its viewer role, each wrapped in a one-element list.
				policies.add(new ManageRedactionAction.RedactionPolicy(ACTION.ADD, "SamplePolicy", null, "SamplePolicyDescription", reasons, policyEditRoles, policyViewerRoles));
			}

			ManageRedactionAction manageRedaction = new ManageRedactionAction(new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Manage Redactions", 0, 0, null, null, false), repository, inReverseOrder,
					permissions, reasons, roles, policies);
			icnAction.addSubAction(manageRedaction);
		}

		if (manageEntryTemplate) {
			String desktopName = "FocusCorp";
			String entryTemplateName = "HR Application Document Entry Template";
			String defaultSaveLocation = "/ECM Platinum Demo";
			String classDefinitionName = "ApplicationDocument";

			// The params map is keyed by strings and holds mixed value types: a layout file name,
			// Boolean switches, and later a List of Entity. Whoever reads it must cast each entry
			// by its key.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customLayoutFile", "entryTemplateMarkup.txt");
			params.put("showSaveIn", Boolean.FALSE);
			params.put("hideClass", Boolean.TRUE);

			List<Entity> itemPermissions = new ArrayList<Entity>();
			List<Entity> globalSecurityPermissions = new ArrayList<Entity>();
			{
				// The three Entity objects are each added to both lists below, so itemPermissions
				// and globalSecurityPermissions share the same instances, all with OWNER access.
				Entity henry = new Entity(ACTION.ADD, "henry", PRINCIPLETYPE.USER, ACCESSTYPE.OWNER);
				Entity debby = new Entity(ACTION.ADD, "debby", PRINCIPLETYPE.USER, ACCESSTYPE.OWNER);
				Entity patrick = new Entity(ACTION.ADD, "patrick", PRINCIPLETYPE.USER, ACCESSTYPE.OWNER);
					
				itemPermissions.add(henry);
				globalSecurityPermissions.add(henry);
				itemPermissions.add(debby);
				globalSecurityPermissions.add(debby);
				itemPermissions.add(patrick);
				globalSecurityPermissions.add(patrick);
			}
			// itemPermissions travels inside params. globalSecurityPermissions is passed
			// separately as the last EntryTemplate constructor argument.
			params.put("itemPermissions", itemPermissions);
			
			params.put("showSecuritySection", Boolean.FALSE);
			
			List<ManageEntryTemplateAction.EntryTemplate> entryTemplates = new ArrayList<ManageEntryTemplateAction.EntryTemplate>();
			{
				// The template is of type DOCUMENT and is added with ACTION.ADD. It gets the save
				// location, the class name, the params map and the security list.
				ManageEntryTemplateAction.EntryTemplate entryTemplate = new ManageEntryTemplateAction.EntryTemplate(ACTION.ADD, P8EntryTemplate.TYPE.DOCUMENT, entryTemplateName, defaultSaveLocation, classDefinitionName, params, globalSecurityPermissions);
				entryTemplates.add(entryTemplate);
			}

			ManageEntryTemplateAction manageEntryTemplateAction = new ManageEntryTemplateAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Manage Entry Templates", 0, 0, null, null, false), desktopName, entryTemplates);
			icnAction.addSubAction(manageEntryTemplateAction);
		}

		// The constructor receives two literal strings in the positions where an object store id
		// and a name are expected.
		if (determineRepoNameFromObjectStoreAction) {

			DetermineRepoNameFromObjectStoreAction determineRepoNameAction = new DetermineRepoNameFromObjectStoreAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Determine Repo Name", 0, 0, null, null, false), "objctStoreId", "objectStoreName");
			icnAction.addSubAction(determineRepoNameAction);
		}

		if (checkObjectStoreExistsAction) {
			CheckObjectStoreExistsAction checkObjectStoreExistsActionObj = new CheckObjectStoreExistsAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Check Object Store Exists", 0, 0, null, null, false), "objectStoreName", "variableName");
			icnAction.addSubAction(checkObjectStoreExistsActionObj);
		}

		if (managePlugins) {

			String pluginName = "External Data Services Support";
			String jarFilePath = "/opt/ibm/intPlugins/eDS/edsPlugin.jar";
			// configParameters is left empty, so the plugin sub-action gets a map with no entries.
			// edsIsRequired is autoboxed from the literal false.
			Map<String, Object> configParameters = new HashMap<String, Object>();
			Boolean edsIsRequired = false;
			String dataSourcePluginName = "EDS Data Source";

			ManagePluginsAction managePluginsActionObj = new ManagePluginsAction(
					new AbstractActionSubActionBase.CommonData(icnAction, null, isEnabled, false, "id", "Manage plugins", 0, 0, null, null, false), ACTION_ADD_DELETE.ADD, pluginName, jarFilePath, configParameters, edsIsRequired,
					dataSourcePluginName);
			icnAction.addSubAction(managePluginsActionObj);
		}

		// The action is returned whatever the flags were, holding only the sub-actions whose
		// blocks ran.
		return icnAction;

	}

	/**
	 * Demonstrates a JSON round trip: build the sample, serialize it, print it, then rebuild an
	 * ICNAction from the same JSONObject and print that.
	 */
	public static void main(String[] args) {
		// The GEO, the FINEST-level debug logger and the DeploymentAutomationParamReader are only
		// used by the restoring constructor below. The reader gets three empty strings, a null,
		// two false flags and another null.
		GEO geo = GEO.parse("EMEA");
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", null, false, false, null);
		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();

		// Positional flags: eleven false, then true for entry templates, repo-name lookup, object
		// store check and plugins. So the JSON holds those four sub-actions in that order.
		ICNAction icnAction = ICNActionSampleConfig.getSample(//
				false, false, false, false, false, false, false, false, false, false, false, true, true, true, true//
				
		);
		JSONObject jsonObj = icnAction.toJSONObject();

		// org.json's toString(1) indents each nesting level by one space, so the printout is
		// multi-line.
		SysOut.println(jsonObj.toString(1));

		// The restoring constructor takes the debug logger, 0, null, the local config, the stats
		// object and the serialized JSON. Comparing this printout with the JSON above shows
		// whether the round trip kept the sub-actions.
		ICNAction restoredIcnAction = new ICNAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredIcnAction);
	}

}
