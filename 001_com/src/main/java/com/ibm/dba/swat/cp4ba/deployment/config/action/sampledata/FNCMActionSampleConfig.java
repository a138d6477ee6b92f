/*
 * Builds a sample FNCMAction configuration in code, and in main checks that it survives a round
 * trip through JSON. getSample creates one parent FNCMAction. For each true flag it builds
 * sub-actions filled with fixed sample values and passes them to the parent's addSubAction. The
 * blocks run in a fixed order, and later blocks refer by name to classes, property templates,
 * folders and work baskets that earlier blocks define. The local objectStoreName is shared across
 * blocks and two blocks reassign it, so the store a later sub-action targets depends on which
 * flags are set.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase.CommonData;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.FNCMAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.AddAdminToObjectStoreAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CheckObjectStoreExistsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateChoiceListAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateChoiceListAction.Choice;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateChoiceListAction.ChoiceList;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateClassDefinitionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateFolderAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateIndexAreaAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreatePropertyTemplateAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreatePropertyTemplateAction.PropertyTemplate;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateStoragePolicyAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.DocumentUploadAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.ModifyObjectStoreAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.ModifySecurityDefaultInstanceSecurityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.ModifySecurityDefaultInstanceSecurityAction.ClassDefinition;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.UpdateClassDefinitionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageAppSpaceRolesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageAppSpaceSecurityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageIsolatedRegionSettingsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageQueueExposedSystemFieldsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageQueueSecurityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageQueueWorkBasketsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageWFSecurityGoupsAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CHOICELISTDATATYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CLASSACCESSRIGHT;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.OBJECTSTOREACCESSRIGHT;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PROPERTYCARDINALITY;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PROPERTYDATATYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SECURITYACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SECURITYINHERITABLEDEPTH;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.AccessRights;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.IsolatedRegionSettings;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.Roles;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.SystemFields;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.WorkBaskets;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.graphql.ECMGraphQLHelper;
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

/**
 * Has only static members and keeps no instance state between calls.
 */
public class FNCMActionSampleConfig {
	/**
	 * Returns a new FNCMAction on every call. addSubAction is called only inside the flag blocks,
	 * so with all nineteen flags false no sub-action is added. The blocks run in their own fixed
	 * order rather than the order of the parameters: manageAppSpaceRoles is handled before
	 * manageAppSpaceSecurity even though it is declared after it.
	 */
	public static FNCMAction getSample(
			boolean fileAction,
			
			boolean addAminToOS,
			
			boolean objectStoreAccessRightsAction,
			boolean classAccessRightsAction,
			
						
			boolean createIndexArea,
			boolean createStoragePolicy,
			boolean createChoiceListAction,
			boolean createPropertyTemplateAction,
			boolean createClassDefinitionAction,			
			boolean updateClassDefinitionAction,			
			boolean createFolder,
			
			boolean manageIsolatedRegionSettings,
			boolean manageQueueExposedSystemFields,
			boolean manageQueueSecurity,
			boolean manageQueueWorkBaskets,
			boolean manageAppSpaceSecurity,
			boolean manageAppSpaceRoles,
			
			boolean checkObjectStoreExistsAction,
			
			boolean manageWFSecurityGroups
			) 
	{
		// These values configure the parent action. isEnabled also goes into every CommonData and
		// grantee setting below, and isReplaceExistingDocuments is passed on to the upload
		// sub-action as well.
		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		boolean isReplaceExistingDocuments=false;
		String description = "An FNCM Action doing something";
		String relativeBasePath= "6_FNCM";
		// Not final, because the createIndexArea and createStoragePolicy blocks reassign it to
		// "CLOS". The blocks from createChoiceListAction through manageAppSpaceSecurity read this
		// variable, so they receive whichever value it holds when they run.
		String objectStoreName = "BAWTOS";
				
		// The parent has to exist first, because each sub-action's CommonData takes it as its
		// first argument. A later reassignment of objectStoreName changes only the local variable,
		// so the parent keeps the "BAWTOS" value it receives here.
		FNCMAction fncmAction = new FNCMAction(null, isEnabled, isSkipSubactionsOnFailure,
				isReplaceExistingDocuments, description, relativeBasePath, objectStoreName);
		
		
		if(fileAction) {
			/*
			 * FileAction
			 */
			String folderName = "Client Documents";
			String docClass = "Identification";
			String docTitle = "June Marie - Driver's License";
			// The map mixes a String, an Integer and a two-element List. One upload therefore
			// carries text, numeric and multi-valued property values together.
			Map<String, Object> docProps = new HashMap<String, Object>();
			docProps.put("Client Name", "Automation Elite Inc.");
			docProps.put("Identification Number", "S 100 100 100 100");
			docProps.put("First Name", "June Marie");
			docProps.put("Last Name", "Sample");
			docProps.put("Numeric", 123);
			docProps.put("Multi Value", Arrays.asList("Line1", "Line2"));
			String file = "June Marie - Driver's License.png";
			// The PNG content-type constant matches the .png extension of the file name on the
			// previous line.
			String fileContentType = ECMGraphQLHelper.CONTENTTYPE_PNG;
			
			// Every CommonData in this method is built with the same arguments except the sixth,
			// the label text. Only the label tells the sub-actions apart at this level.
			DocumentUploadAction uploadDocumentSubAction = new DocumentUploadAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Download", 0, 0, null, null, false), 
					isReplaceExistingDocuments, 
					objectStoreName, folderName, docClass, docTitle, docProps, file, fileContentType);
			
			fncmAction.addSubAction(uploadDocumentSubAction);
		
		}
		
		
		if(addAminToOS) {
			/*
			 * AddAdminToOSAction
			 */
			String granteeName = "cp4busers";
			
			// This block comes before createIndexArea in the method, so objectStoreName is still
			// "BAWTOS" here whatever flags are set. The same holds for the upload, object store
			// and class security blocks. The last argument is null.
			AddAdminToObjectStoreAction addAdminToObjectStoreSecurityAction = new AddAdminToObjectStoreAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Add admin to ObjectStore", 0, 0, null, null, false), 
					objectStoreName, granteeName, null);
			
			fncmAction.addSubAction(addAdminToObjectStoreSecurityAction);
			
		}
		
		if(objectStoreAccessRightsAction) {
			/*
			 * ObjectStoreAction
			 */
			String name ="Modify security for CLOS Object Store";
			Boolean isReplaceAccessRights = false;
			Boolean isEnableTextSearch = true;
			String defaultTextSearchIndexingLanguage = "en";
			
			// The arguments go in the order name, store, text-search flag, indexing language, then
			// the replace flag. This is not the order in which the locals above are declared, so
			// keep the positions aligned when editing.
			ModifyObjectStoreAction modifyObjectStoreSecurityAction = new ModifyObjectStoreAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Modify ObjectStore security", 0, 0, null, null, false), 
					name, 
					objectStoreName, 
					isEnableTextSearch, 
					defaultTextSearchIndexingLanguage, 
					isReplaceAccessRights);
			
			/*
			 * GranteeSettings
			 */
			String cp4bausers = "cn=cp4bausers,dc=example,dc=com";
			// The setting receives the action it belongs to as its first argument. Its rights are
			// parsed from the readable label "Full control" rather than given as constants.
			ModifyObjectStoreAction.GranteeSetting grantee1 = new ModifyObjectStoreAction.GranteeSetting(modifyObjectStoreSecurityAction, isEnabled, true, 
					cp4bausers, GRANTEETYPE.GROUP, 
					SECURITYACTION.UPDATE, ACCESSTYPE.ALLOW, 
					SECURITYINHERITABLEDEPTH.NOINHERITANCE, 
					OBJECTSTOREACCESSRIGHT.parseStringList("Full control"));
			
						
			// The settings are collected in a list and attached with a single addGranteeSettings
			// call. Further settings would have to be added to this list before that call.
			List<ModifyObjectStoreAction.GranteeSetting> granteeSesttings = new ArrayList<ModifyObjectStoreAction.GranteeSetting>();
			granteeSesttings.add(grantee1);
			
			modifyObjectStoreSecurityAction.addGranteeSettings(granteeSesttings);
			fncmAction.addSubAction(modifyObjectStoreSecurityAction);
		}
		
		if(classAccessRightsAction) {
			/*
			 * ClassAccessRightsAction
			 */
			String name ="Modify security for Client Onboarding classes";
			// This sub-action holds a three-level tree: the action owns class definitions, and
			// each class definition owns its grantee settings. Each child receives its owner as
			// its first constructor argument.
			ModifySecurityDefaultInstanceSecurityAction modifySecurityDefaultInstanceSecurityAction = new ModifySecurityDefaultInstanceSecurityAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Modify SecurityDefaultInstanceSecurity", 0, 0, null, null, false), 
					name, objectStoreName);
			
			String className = "Document/DemoSample/Child1";
			// The class is named by a slash-separated path, and the trailing null and false are
			// passed through unchanged.
			ClassDefinition classDefinition = new ClassDefinition(modifySecurityDefaultInstanceSecurityAction, isEnabled, className, null, false);
			
			List<ClassDefinition> classDefinitions = new ArrayList<ClassDefinition>();
			classDefinitions.add(classDefinition);
			
			/*
			 * GranteeSettings
			 */
			String cp4bausers = "cn=cp4bausers,dc=example,dc=com";
			// This setting carries two SECURITYACTION values, REMOVE first and UPDATE later, with
			// the three arguments between them null. Its rights go through
			// parseStringListSecurity, which is a different parser from the parseStringList used
			// by the object store block.
			ModifySecurityDefaultInstanceSecurityAction.GranteeSetting grantee1 = new ModifySecurityDefaultInstanceSecurityAction.GranteeSetting(classDefinition, 
					isEnabled, 
					true, 
					cp4bausers, 
					GRANTEETYPE.GROUP, 
					SECURITYACTION.REMOVE, 
					null, 
					null, 
					null, 
					SECURITYACTION.UPDATE, 
					ACCESSTYPE.ALLOW, 
					SECURITYINHERITABLEDEPTH.NOINHERITANCE, 
					CLASSACCESSRIGHT.parseStringListSecurity("Modify properties"));
					
			List<ModifySecurityDefaultInstanceSecurityAction.GranteeSetting> granteeSesttings = new ArrayList<ModifySecurityDefaultInstanceSecurityAction.GranteeSetting>();
			granteeSesttings.add(grantee1);
			
			// The grantee settings attach to the class definition, not to the action. The
			// definition list is then handed to the action on the next statement.
			classDefinition.addGranteeSettings(granteeSesttings);
			
			
			modifySecurityDefaultInstanceSecurityAction.setClassDefinitions(classDefinitions);
			
			fncmAction.addSubAction(modifySecurityDefaultInstanceSecurityAction);
			
			fncmAction.addSubAction(modifySecurityDefaultInstanceSecurityAction);
		}
		
		
		
		if(createIndexArea) {
			/*
			 * CreateIndexAreaAction
			 */
			objectStoreName = "CLOS";
			String indexAreaName = "Index Area";
			String rootDirectoryPath = "/opt/ibm/indexareas";
			
			CreateIndexAreaAction spa = new CreateIndexAreaAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Create Index Area", 0, 0, null, null, false), 
					objectStoreName, indexAreaName, rootDirectoryPath);
			
			fncmAction.addSubAction(spa);
			 
			
		}
		
		
		if(createStoragePolicy) {
			/*
			 * CreateStoragePolicyAction
			 */
			objectStoreName = "CLOS";
			String storagePolicyName = "Default Advanced Storage Area";
			String storagePolicyDescription = null;
			String storageAreaName = "CLOS_asa";
			
			// The description argument is null and the final argument is the literal true.
			CreateStoragePolicyAction spa = new CreateStoragePolicyAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Create Storage Policy", 0, 0, null, null, false), 
					objectStoreName, storagePolicyName, storagePolicyDescription, storageAreaName, true);
			
			fncmAction.addSubAction(spa);
			 
			
		}
		
		
		if(createChoiceListAction) {
			/*
			 * CreateChoiceListAction
			 */
			String choiceListStringDisplayName = "ASampleChoiceListString";
			String choiceListStringDescription = "ASampleChoiceListStringDescription";
			String choiceListIntDisplayName = "ASampleChoiceListInt";
			String choiceListIntDescription = "ASampleChoiceListIntDescription";
			String choice1DisplayName = "USA";
			String choice2DisplayName = "CAN";
			String choice1ValueStr = "US";
			String choice2ValueStr = "CA";
			Integer choice1ValueInt = 1;
			Integer choice2ValueInt = 2;
			// The two lists use the same display names. The string list fills each Choice's second
			// argument and leaves the third null, and the integer list does the reverse, so each
			// list matches the CHOICELISTDATATYPE it declares. For example, "USA" maps to "US" in
			// the first list and to 1 in the second.
			List<ChoiceList> choiceLists = new ArrayList<ChoiceList>();
			List<Choice> cl1Choices = new ArrayList<Choice>();
			cl1Choices.add(new Choice(choice1DisplayName, choice1ValueStr, null));
			cl1Choices.add(new Choice(choice2DisplayName, choice2ValueStr, null));
			ChoiceList cl1 = new ChoiceList(choiceListStringDisplayName, choiceListStringDescription, CHOICELISTDATATYPE.STRING, cl1Choices);
			List<Choice> cl2Choices = new ArrayList<Choice>();
			cl2Choices.add(new Choice(choice1DisplayName, null, choice1ValueInt));
			cl2Choices.add(new Choice(choice2DisplayName, null, choice2ValueInt));
			ChoiceList cl2 = new ChoiceList(choiceListIntDisplayName, choiceListIntDescription, CHOICELISTDATATYPE.INTEGER, cl2Choices);
			
			choiceLists.add(cl1);
			choiceLists.add(cl2);
			
			
			CreateChoiceListAction cl = new CreateChoiceListAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Create ChoiceList", 0, 0, null, null, false), 
					objectStoreName, choiceLists);
			
			fncmAction.addSubAction(cl);
			 
			
		}
		
		if(createPropertyTemplateAction) {
			/*
			 * CreatePropertyTemplateAction
			 */
			String name = "Client Name";
			String symbolicName = "Client_Name";
			String propDescription = null;
			PROPERTYDATATYPE dataType = PROPERTYDATATYPE.STRING;
			PROPERTYCARDINALITY cardinality = PROPERTYCARDINALITY.SINGLE;
			
			// The same map object is passed to both templates, and both are built after the put,
			// so each sees MaximumLength 256.
			Map<String, Object> additionalProps = new HashMap<String, Object>();
			additionalProps.put("MaximumLength", 256);
			
			
			PropertyTemplate propT1 = new PropertyTemplate(name, symbolicName, propDescription, dataType, cardinality, additionalProps);
			// Client_Name and Case_Reference_ID are the symbolic names that the class-definition
			// block lists and that the folder block uses as property keys. Renaming one here means
			// changing it in both places.
			PropertyTemplate propT2 = new PropertyTemplate("Case Reference ID", "Case_Reference_ID", propDescription, dataType, cardinality, additionalProps);
			List<PropertyTemplate> propertyTemplates = new ArrayList<CreatePropertyTemplateAction.PropertyTemplate>();
			propertyTemplates.add(propT1);
			propertyTemplates.add(propT2);
			
			CreatePropertyTemplateAction cpta = new CreatePropertyTemplateAction(new CommonData(fncmAction, null, isEnabled, false, "id", "Create Property Template", 0, 0, null, null, false),
					objectStoreName,
					propertyTemplates);
			
			fncmAction.addSubAction(cpta);
			
		}
		
				
		if(createClassDefinitionAction) {
			/* 
			 * CreateClassDefinitionAction
			 */
			String baseClassSymbolicName = "Folder";
			String className = "SWAT Jam Case Folder";
			String classSymbolicName = "SWAT_JAM_Case_Folder";
			String classDescription = null;
			boolean enableCBR = false;
			// Property templates are referenced by symbolic name, matching those defined in the
			// previous block. The class builds on the Folder base class, and its symbolic name
			// SWAT_JAM_Case_Folder is the class the child folders use.
			List<String> propertyTemplateNames = new ArrayList<String>();
			propertyTemplateNames.add("Case_Reference_ID");
			propertyTemplateNames.add("Client_Name");
			
			CreateClassDefinitionAction ccda = new CreateClassDefinitionAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Create Class Definition", 0, 0, null, null, false),
					objectStoreName,
					baseClassSymbolicName,
					className,
					classSymbolicName,
					classDescription,
					enableCBR,
					propertyTemplateNames
					);
			
			fncmAction.addSubAction(ccda);
			
		}
		
		
		if(updateClassDefinitionAction) {
			/* 
			 * UpdateClassDefinitionAction
			 */
			String classSymbolicName = "Document";
			boolean enableCBR = true;
			
			// This block updates the class with symbolic name Document and passes enableCBR true,
			// whereas the class created above passes false.
			UpdateClassDefinitionAction ucda = new UpdateClassDefinitionAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Update Class Definition", 0, 0, null, null, false), 
					objectStoreName, 
					classSymbolicName, enableCBR);
			fncmAction.addSubAction(ucda);
			
			
		}
		
		
		if(createFolder) {
			/*
			 * CreateFolderAction
			 */
			
			String parentFolderPath = "/";
			String folderName = "Case Folders";
			String folderClassSymbolicName = "Folder";
			
			// All three folder actions are built first and added together at the end. The first is
			// "Case Folders" at the root, of class Folder. The other two use "/Case Folders" as
			// their parent path, which names that first folder.
			CreateFolderAction cf2a = new CreateFolderAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Create Folder", 0, 0, null, null, false), 
					objectStoreName, parentFolderPath, folderName, folderClassSymbolicName, null);
			
			// The locals can be reused safely because cf2a has already received the earlier values
			// as constructor arguments.
			parentFolderPath = "/Case Folders";
			folderName = "Sample Test Folder TEST1";
			folderClassSymbolicName = "SWAT_JAM_Case_Folder";
			// Each child folder sets the two properties defined by the template block. They use
			// the created class, so that class has to list both templates.
			Map<String, Object> properties1 = new HashMap<String, Object>();
			properties1.put("Client_Name", "TEST1");
			properties1.put("Case_Reference_ID", "TEST1");
			
			CreateFolderAction cf1a = new CreateFolderAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Create Folder", 0, 0, null, null, false), 
					objectStoreName, parentFolderPath, folderName, folderClassSymbolicName, properties1 );
			
			
			parentFolderPath = "/Case Folders";
			folderName = "Sample Test Folder TEST2";
			folderClassSymbolicName = "SWAT_JAM_Case_Folder";
			Map<String, Object> properties2 = new HashMap<String, Object>();
			properties2.put("Client_Name", "TEST2");
			properties2.put("Case_Reference_ID", "TEST2");
			
			CreateFolderAction cf2 = new CreateFolderAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Create Folder", 0, 0, null, null, false), 
					objectStoreName, parentFolderPath, folderName, folderClassSymbolicName, properties2 );
			
			
			// The add order puts the parent folder ahead of its two children.
			fncmAction.addSubAction(cf2a);
			fncmAction.addSubAction(cf1a);
			fncmAction.addSubAction(cf2);
			
			
		}
		
		if(manageIsolatedRegionSettings) {
			/*
			 * ManageIsolatedRegionSettings
			 */
			
			String connectionPointName = null;
			IsolatedRegionSettings targetIsolatedRegionSettings = new IsolatedRegionSettings(false);
			// A single web application entry is added with ACTION.ADD. The last two arguments are
			// null.
			targetIsolatedRegionSettings.addWebAppSetting(new IsolatedRegionSettings.WebAppSetting(ACTION.ADD, "IBM Content Navigator", null, true, "https://cpd-cp4ba.cluster.example/icn/navigator", null, null));
						
			ManageIsolatedRegionSettingsAction manageIsolatedRegionSettingsSubActionBase = new ManageIsolatedRegionSettingsAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage Isolated Region Settings", 0, 0, null, null, false),
					objectStoreName,
					connectionPointName,
					targetIsolatedRegionSettings
					);
			
			fncmAction.addSubAction(manageIsolatedRegionSettingsSubActionBase);
		}
		
		
		if(manageQueueExposedSystemFields) {
			/*
			 * ManageQueueExposedSystemFieldsAction
			 */
			
			String connectionPointName = null;
			String queueName = "Inbox";
			// Five system fields are exposed on the queue "Inbox", each with ACTION.ADD. The queue
			// security, work basket and role blocks use the same queue name.
			SystemFields targetExposeSystemFields = new SystemFields(false);
			targetExposeSystemFields.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_StartTime"));
			targetExposeSystemFields.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Comment"));
			targetExposeSystemFields.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Response"));
			targetExposeSystemFields.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_StepName"));
			targetExposeSystemFields.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Deadline"));
			
						
			ManageQueueExposedSystemFieldsAction managedQueueExposedSystemFields = new ManageQueueExposedSystemFieldsAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage Queue Exposed System Fields", 0, 0, null, null, false),
					objectStoreName,
					connectionPointName,
					queueName,
					targetExposeSystemFields
					);
			fncmAction.addSubAction(managedQueueExposedSystemFields);
		}
		
		
		if(manageQueueSecurity) {
			/*
			 * ManageQueueSecurityAction
			 */
			
			String connectionPointName = null;
			String queueName = "Inbox";
			AccessRights targetQueueAccessRights = new AccessRights(false);
			// This uses the four-argument form of EntityAccessRight with two true flags. The role
			// and app-space blocks use the two-argument form, which gives only the action and the
			// entity name.
			targetQueueAccessRights.addEntity(new AccessRights.EntityAccessRight(ACTION.ADD, "user2", true, true));
			
						
			ManageQueueSecurityAction manageQueueSecurityAction = new ManageQueueSecurityAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage Queue Security", 0, 0, null, null, false),
					objectStoreName,
					connectionPointName,
					queueName,
					targetQueueAccessRights
					);
			fncmAction.addSubAction(manageQueueSecurityAction);
		}
		
		if(manageQueueWorkBaskets) {
			/*
			 * ManageQueueWorkBasketsAction
			 */
			String connectionPointName = null;
			String queueName = "Inbox";
			String wb1Name = "FC review inbox";
			String wb1Descr = "Sample FC review inbox";
			// Eight columns use the four-argument SystemField form with a display label. Only
			// F_Deadline passes true as its last argument.
			SystemFields wbColumns = new SystemFields(false);
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_CreateTime", "Creation time", false));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Subject", "Subject", false));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Overdue", "Overdue", false));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_StartTime", "Start time", false));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Comment", "Comment", false));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Response", "Response", false));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_Deadline", "Due date", true));
			wbColumns.addSystemField(new SystemFields.SystemField(ACTION.ADD, "F_StepName", "Workflow step name", false));
		
			
			WorkBaskets targetWorkBaskets = new WorkBaskets(true);
			// The basket name "FC review inbox" is the one the role block refers to with
			// ACTION.REFERENCE. This block sits earlier in the method, so the name is defined
			// before it is referenced.
			targetWorkBaskets.addWorkBasket(new WorkBaskets.WorkBasket(ACTION.ADD, wb1Name, wb1Descr, wbColumns));
			
						
			ManageQueueWorkBasketsAction manageQueueWorkBasketsAction = new ManageQueueWorkBasketsAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage WorkBaskets for Queue", 0, 0, null, null, false),
					objectStoreName,
					connectionPointName,
					queueName,
					targetWorkBaskets
					);
			fncmAction.addSubAction(manageQueueWorkBasketsAction);
		}
		
		

		
		if(manageAppSpaceRoles) {
			/*
			 * ManageAppSpaceRolesAction
			 */
			
			String connectionPointName = null;
			String queueName = "Inbox";
			// "DefaultApplication" is also the application space used by the app-space security
			// block.
			String appSpaceName = "DefaultApplication";
			
			String roleName = "FC Approvers";
			String roleDescription = "Description: FC Approvers";
			String wb1Name = "FC review inbox";
			
			WorkBaskets workBasketsForRole = new WorkBaskets(false);
			workBasketsForRole.addWorkBasket(new WorkBaskets.WorkBasket(ACTION.REFERENCE, wb1Name, null)); // references an already existing workbasket
			
			AccessRights accessRightsForRole = new AccessRights(false);
			accessRightsForRole.addEntity(new AccessRights.EntityAccessRight(ACTION.ADD, "user1"));
			accessRightsForRole.addEntity(new AccessRights.EntityAccessRight(ACTION.ADD, "user2"));
			
			
			Roles targetRoles = new Roles(false);
			// A role bundles a work-basket list and an access-rights list. Its fourth argument is
			// null here.
			targetRoles.addRole(new Roles.Role(ACTION.ADD, roleName, roleDescription, null, workBasketsForRole, accessRightsForRole));
			
			// The roles action receives both the queue name and the application space name, unlike
			// the app-space security action, which takes no queue.
			ManageAppSpaceRolesAction manageAppSpaceRolesAction = new ManageAppSpaceRolesAction( 
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage Roles for Application Space", 0, 0, null, null, false),
					objectStoreName,
					connectionPointName,
					queueName,
					appSpaceName,
					targetRoles
					);
			fncmAction.addSubAction(manageAppSpaceRolesAction);
		}
		
		
		if(manageAppSpaceSecurity) {
			/*
			 * ManageAppSpaceSecurityAction
			 */
			
			String connectionPointName = null;
			String appSpaceName = "DefaultApplication";
			AccessRights targetAppSpaceAccessRights = new AccessRights(false);
			targetAppSpaceAccessRights.addEntity(new AccessRights.EntityAccessRight(ACTION.ADD, "user2"));
			
						
			ManageAppSpaceSecurityAction manageAppSpaceSecurityAction = new ManageAppSpaceSecurityAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage App Space Security", 0, 0, null, null, false),
					objectStoreName,
					connectionPointName,
					appSpaceName,
					targetAppSpaceAccessRights
					);
			fncmAction.addSubAction(manageAppSpaceSecurityAction);
		}
		
		
		
		if(checkObjectStoreExistsAction) {
			/*
			 * CheckObjectStoreExistsAction
			 */
			
			CheckObjectStoreExistsAction checkObjectStoreExistsActionObj= new CheckObjectStoreExistsAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Check Object Store Exists", 0, 0, null, null, false),
					"objectStoreName",
					"variableName"
					);
			fncmAction.addSubAction(checkObjectStoreExistsActionObj);
		}
		
		
		if(manageWFSecurityGroups) {
			/*
			 * ManageWFSecurityGoupsAction
			 */
			Boolean restartCPEPods = true;
			int maxRepeat = 10;
			int sleepSeconds = 10;
			// The local reuses the check block's name but holds a ManageWFSecurityGoupsAction. The
			// two declarations are in separate if scopes, so reusing the name is legal.
			ManageWFSecurityGoupsAction checkObjectStoreExistsActionObj= new ManageWFSecurityGoupsAction(
					new CommonData(fncmAction, null, isEnabled, false, "id", "Manage WF Security Groups", 0, 0, null, null, false),
					"objectStoreName",
					"adminGroupName",
					"configurationGroupName",
					restartCPEPods,
					maxRepeat,
					sleepSeconds
				);
			fncmAction.addSubAction(checkObjectStoreExistsActionObj);
		}
		
		
		
		
		// The sub-actions are added in block order, not parameter order.
		return fncmAction;
	}

	/**
	 * Performs a round trip. It builds a sample, serializes it to JSON, prints the JSON, rebuilds
	 * an FNCMAction from that JSON alone and prints the result, so the two printouts can be
	 * compared by eye.
	 */
	public static void main(String[] args) {
		
		
		// The geo and the CP4BA version go into the DeploymentAutomationParamReader. That reader
		// is the ILocalConfig passed to the rebuilding constructor below.
		GEO geo = GEO.parse("EMEA");
		
		// The logger is configured from the pattern "*=FINEST" and is used only by the rebuilding
		// constructor.
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, 
				geo, "", "", "", null,  
				false, false, null);
		
		// This stats instance is passed only to the JSON-reading constructor.
		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();
		
		// The arguments follow the parameter order. Only fileAction is false, so the upload block
		// is skipped and the other eighteen flags are true, including createIndexArea, which
		// switches later blocks to "CLOS".
		FNCMAction fncmAction = FNCMActionSampleConfig.getSample(
				false,
				
				true,
				
				true,
				true,
				
				true,				
				true,
				true,
				true,
				true,
				true,
				true,
				
				true,
				true,
				true,
				true,
				true,
				true,
				
				true,
				true
				);
		
		// The parent object is the only input to serialization, so whatever toJSONObject writes is
		// all the rebuilt instance can recover.
		JSONObject jsonObj = fncmAction.toJSONObject();
		
		// org.json's toString(1) indents each nesting level by one space, which keeps the printout
		// readable.
		SysOut.println(jsonObj.toString(1));
		
		// The second instance is built purely from the JSON above, not from fncmAction, so any
		// field missing from the serialized form shows up as a difference in the next printout.
		FNCMAction restoredFNCMAction = new FNCMAction(debug, 0, null, localConfig, stats, jsonObj);
		
		// The object itself is passed, so its own string form shows what the JSON constructor
		// restored.
		SysOut.println(restoredFNCMAction);
		
	}

}
