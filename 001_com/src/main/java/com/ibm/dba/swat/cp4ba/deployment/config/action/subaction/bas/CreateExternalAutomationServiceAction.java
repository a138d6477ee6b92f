/*
 * Creates an external automation service through the BAS REST endpoint and undoes its own partial
 * work when a later step fails. createFromJSON reads and resolves the JSON config into an
 * instance. run first checks, without creating anything, that the internal context holds project
 * and service-flow ids, that the template files exist, and that neither the service project nor
 * the connection already exists. It then creates a temporary project and runs five steps in order,
 * each filling a JSON template with a values map before a BASManagerUtil call. Steps that create
 * assets push markers onto the shared compensationActions stack, and a failed step makes run pop
 * them in reverse to delete or detach what was made. The temporary project is deleted afterwards
 * whenever it was created successfully.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.AS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ConnectionAsset;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.TempProject;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.AddRemoteCallableItemResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.PublishAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.PublishCommonAssetResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.SetPermissionsActiveForAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.SetPermissionsForAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig.ProjectType;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler.ProjectInfo;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.StringUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Sub action to create/publish external automation service 
 * 
 */

/*
 * "CreateExternalAutomationService": { "connectionName": "ExampleConnection1", 
 *  							  "externalServiceName": "SecondAutomationService", 
 *  							  "externalServerUrl": "...", 
 *  							  "externalServerUser": "cp4aadmin", 
 *  							  "externalServerPwd", "xyz",
 *  							  "createAutomationServiceTemplate": "resources/bas/automationService.json", 
 *  							  "publishAutomationServiceTemplate": "resources/bas/publishCommonAsset.json", 
 *  							  "publishConnectionTemplate1": "resources/bas/automationServiceConnection1.json", 
 *  							  "publishConnectionTemplate2": "resources/bas/automationServiceConnection2.json", 
 *  							  "setPermissionsTemplate": "resources/bas/setPermissions.json" 
 *                            }
 */
public class CreateExternalAutomationServiceAction extends AbstractExternalAutomationServiceAction implements ISubAction
{
	/**
	 * Used as the class key for the isInfoLoggable and isFineLoggable checks and as the source
	 * class named in every log message.
	 */
	public final static String CLASSNAME = CreateExternalAutomationServiceAction.class.getName();
	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER = "CREATEEXTERNALAUTOMATIONSERVICE";
		
	// input parameters to the sub action
	
	private static String CONNECTIONNAME = "connectionName";  
	/**
	 * These keys name the entries read from the sub action's JSON config in createFromJSON and
	 * written back by toJSON. Each one except maxBASQueryRetries must be present when the sub
	 * action is enabled and not in validation-only mode.
	 */
	private static String EXTERNALSERVICE_NAME = "externalServiceName";
	private static String EXTERNALSERVICE_URL = "externalServerUrl";
	private static String EXTERNALSERVICE_USER = "externalServerUser";
	private static String EXTERNALSERVICE_PWD = "externalServerPwd";
	private static String ASTEMPLATE = "createAutomationServiceTemplate";
	private static String PUBLISHCOMMONASSETTEMPLATE = "publishAutomationServiceTemplate";
	private static String PUBLISHCONNECTIONTEMPLATE1 = "publishConnectionTemplate1";
	private static String PUBLISHCONNECTIONTEMPLATE2 = "publishConnectionTemplate2";
	private static String SETPERMISSIONSTEMPLATE = "setPermissionsTemplate";	
	/**
	 * Optional key: createFromJSON falls back to 5 when it is absent, and run passes the value
	 * only to searchForASProject.
	 */
	private static String MAXBASQUERYRETRIES = "maxBASQueryRetries";
	
	/**
	 * The ten required keys, passed to validateConfig in validation-only mode; maxBASQueryRetries
	 * is kept out of this list and registered as optional instead.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = 
		Arrays.asList(new String[] {CONNECTIONNAME, EXTERNALSERVICE_NAME, EXTERNALSERVICE_URL, EXTERNALSERVICE_USER, EXTERNALSERVICE_PWD, 
									ASTEMPLATE, PUBLISHCOMMONASSETTEMPLATE, PUBLISHCONNECTIONTEMPLATE1, PUBLISHCONNECTIONTEMPLATE2,
									SETPERMISSIONSTEMPLATE}); 	
	
	/**
	 * Maps each optional key to its Optional descriptor for validateConfig; it is filled once in
	 * the static block below.
	 */
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<String,Optional>(); 
	static {
		// The "5" registered here matches the literal default createFromJSON uses when the key is
		// missing, so both must change together.
		OPTIONALCONFIGPARAMS.put(MAXBASQUERYRETRIES, new Optional(true,"5"));		
	}	
	
	// variables used in templates for automation srevice and assets
	
	// asset instance name
	private final static String AUTOMATIONSERVICENAME = "automation_service_name";	

	// asset instance name
	private final static String AUTOMATIONCONNECTIONNAME = "automation_connection_name";
	
	// CP4BA admin user
	private final static String CP4BAADMINUSER = "cp4ba_admin_user";
	
	// CP4BA admin user password
	private final static String CP4BAADMINPWD_BASE64UTF16 = "cp4ba_admin_passwordBase64UTF16";

	// BAW auth URL
	private final static String BAWAUTHURL = "baw_auth_url";

	// BAW auth host
	private final static String BAWAUTHHOST = "baw_auth_host";

	// project acronym for automation service
	private final static String S2_AUTOMATIONSERVICEPROJECTACRONYM = "acronym";
	
	// BPD's project id
	private final static String S2_BAWPROJECTID = "baw_project_id";
	
	// processId
	private final static String S2_BAWPROCESSID = "baw_process_id";

	// project repo id
	private final static String S2_BAWREPOSITORYID = "baw_repository_id";
	
	// TMP project acronym
	private final static String S2_TMPPOJECTACRONYM = "tmpProjectAcronym";
	
	/**
	 * Keys of the step three values map; all but the cp4ba-project entry and the two derived name
	 * forms are copied from the AddRemoteCallableItemResponse of step two.
	 */
	private final static String S3_AUTOMATIONSERVICEPROJECTDISPLAYNAME = "automation_service_project_displayname";
	private final static String S3_AUTOMATIONSERVICEPROJECTNAME = "automation_service_project_name";
	private final static String S3_AUTOMATIONSERVICEBRANCHNAME = "automation_service_branch_name";
	private final static String S3_AUTOMATIONSERVICEBRANCHDISPLAYNAME = "automation_service_branch_displayname";
	private final static String S3_AUTOMATIONSERVICESNAPSHOTNAME = "automation_service_snapshot_name";
	private final static String S3_AUTOMATIONSERVICESNAPSHOTDISPLAYNAME = "automation_service_snapshot_displayname";
	/**
	 * Filled from the $cp4baNamespace$ global parameter.
	 */
	private final static String S3_CP4BAPROJECT = "cp4ba-project";
	/**
	 * Derived forms of the external service name: HttpUtil.urlEncode of it, and the name with each
	 * space replaced by an underscore.
	 */
	private final static String S3_AUTOMATIONSERVICENAMEURLENCODED = "automation_service_name_urlencoded";
	private final static String S3_AUTOMATIONSERVICENAMESPACEUNDERSCORE = "automation_service_name_spaceunderscore";
	
	// Project Repository File Id
	private final static String S3_4_AUTOMATIONSERVICEPROJECTID = "automation_service_project_id";
	
	// automation service project acronym
	private final static String S4_AUTOMATIONSERVICEPROJECTACRONYM = "automation_service_project_acronym";

	// asset instance id
	private final static String S4_AUTOMATIONCONNECTIOBID = "automation_connection_id";

	
	// parameters
	private String connectionName;
	/**
	 * Resolved config values, assigned only by the constructor and read by the step methods and
	 * toJSON.
	 */
	private String externalServiceName;
	private String externalServerUrl;
	private String externalServerUser;
	private String externalServerPwd;
	private String publishConnectionAssetTemplate1;
	private String publishConnectionAssetTemplate2;
	private String automationServiceTemplate;
	private String publishCommonAssetTemplate;
	private String setPermissionsTemplate;
	/**
	 * Number handed to searchForASProject; comes from the config or defaults to 5.
	 */
	private int maxBASQueryRetries;
	
	/**
	 * Markers of assets created in the current run, pushed by the step methods on success and
	 * popped in LIFO order by run's compensation loop. Entries are removed only by that loop,
	 * which runs only after a step reports a failure.
	 */
	private Stack<COMPENSATIONACTION> compensationActions = new Stack<COMPENSATIONACTION>();
	
	/**
	 * Builds the sub action from its JSON config. In validation-only mode the config is checked
	 * through validateConfig; otherwise, when the sub action is enabled, each required key must be
	 * present or an IllegalArgumentException names the first missing one. Either way all string
	 * values are then read and passed through resolve, and the instance is built from them.
	 */
	public static CreateExternalAutomationServiceAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, 
													AutomationScriptValidationStats stats, JSONObject config)
	{					
		// retrieve common data element of subaction
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// In validation-only mode the explicit presence checks below are skipped. The optString
		// calls further down still run and yield an empty string for any missing key.
		if ( localConfig.isOnlyValidation() )
		{
			// The log is passed only when info logging is on for this class, otherwise null.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug: null, indent, false, "CreateExternalAutomationServiceAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);
		} 
		else
		{
			// isEnabled may return null; null and false both skip the presence checks, leaving
			// missing values as empty strings.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);			
			if ( isEnabled != null && isEnabled )
			{
				// Checks run in the order of the keys, so the exception always reports the first
				// missing key only.
				if ( !config.has(CONNECTIONNAME) )	throw new IllegalArgumentException("Parameter '"+CONNECTIONNAME+"' is missing");
				if ( !config.has(EXTERNALSERVICE_NAME) ) throw new IllegalArgumentException("Parameter '"+EXTERNALSERVICE_NAME+"' is missing");
				if ( !config.has(EXTERNALSERVICE_URL) ) throw new IllegalArgumentException("Parameter '"+EXTERNALSERVICE_URL+"' is missing");
				if ( !config.has(EXTERNALSERVICE_USER) ) throw new IllegalArgumentException("Parameter '"+EXTERNALSERVICE_USER+"' is missing");
				if ( !config.has(EXTERNALSERVICE_PWD) ) throw new IllegalArgumentException("Parameter '"+EXTERNALSERVICE_PWD+"' is missing");
				if ( !config.has(ASTEMPLATE) ) throw new IllegalArgumentException("Parameter '"+ASTEMPLATE+"' is missing");
				if ( !config.has(PUBLISHCOMMONASSETTEMPLATE) ) throw new IllegalArgumentException("Parameter '"+PUBLISHCOMMONASSETTEMPLATE+"' is missing");
				if ( !config.has(PUBLISHCONNECTIONTEMPLATE1) ) throw new IllegalArgumentException("Parameter '"+PUBLISHCONNECTIONTEMPLATE1+"' is missing");
				if ( !config.has(PUBLISHCONNECTIONTEMPLATE2) ) throw new IllegalArgumentException("Parameter '"+PUBLISHCONNECTIONTEMPLATE2+"' is missing");
				if ( !config.has(SETPERMISSIONSTEMPLATE) ) throw new IllegalArgumentException("Parameter '"+SETPERMISSIONSTEMPLATE+"' is missing");
			}				
		}
		
		// retrieve config values
		String  connectionName = resolve(debug, localConfig, config.optString(CONNECTIONNAME));
		// Each string value is passed through resolve with the local config before it is stored;
		// maxBASQueryRetries is not.
		String  externalServiceName = resolve(debug, localConfig, config.optString(EXTERNALSERVICE_NAME));
		String  externalServerUrl = resolve(debug, localConfig, config.optString(EXTERNALSERVICE_URL));
		String  externalServerUser = resolve(debug, localConfig, config.optString(EXTERNALSERVICE_USER));
		String  externalServerPwd = resolve(debug, localConfig, config.optString(EXTERNALSERVICE_PWD));
		String  automationServiceTemplate = resolve(debug, localConfig, config.optString(ASTEMPLATE));
		String  publishCommonAssetTemplate = resolve(debug, localConfig, config.optString(PUBLISHCOMMONASSETTEMPLATE));
		String  publishConnectionAssetTemplate1 = resolve(debug, localConfig, config.optString(PUBLISHCONNECTIONTEMPLATE1));
		String  publishConnectionAssetTemplate2 = resolve(debug, localConfig, config.optString(PUBLISHCONNECTIONTEMPLATE2));
		String  setPermissionsTemplate = resolve(debug, localConfig, config.optString(SETPERMISSIONSTEMPLATE));
		// getInt is called only when the key exists, and a value that cannot be converted to an
		// int makes it throw a JSONException.
		int maxBASQueryRetries = config.has(MAXBASQUERYRETRIES)
				? config.getInt(MAXBASQUERYRETRIES)
				: 5;

		// Arguments are positional: the automation service template and the common asset template
		// go into the constructor parameters whose names differ from the fields they fill.
		return new CreateExternalAutomationServiceAction(commonData, connectionName, externalServiceName, externalServerUrl, externalServerUser, externalServerPwd, 
															automationServiceTemplate, publishCommonAssetTemplate, publishConnectionAssetTemplate1, publishConnectionAssetTemplate2,
															setPermissionsTemplate, maxBASQueryRetries);
	}
	
	/**
	 * Stores the values as given, with no checks; createFromJSON is the path that validates them.
	 */
	public CreateExternalAutomationServiceAction(	CommonData commonData, String connectionName, String externalServiceName, String externalServerUrl,
													String externalServerUser, String externalServerPwd, String prepareAutomationServiceTemplate, 
													String createAutomationServiceVersionTemplate, String publishConnectionAssetTemplate1, 
													String publishConnectionAssetTemplate2, String setPermissionsTemplate, int maxBASQueryRetries )
	{
		super(commonData);
		this.connectionName = connectionName;
		this.externalServiceName = externalServiceName;
		this.externalServerUrl = externalServerUrl;
		this.externalServerUser = externalServerUser;
		this.externalServerPwd = externalServerPwd;
		// The parameter prepareAutomationServiceTemplate fills automationServiceTemplate, used by
		// step two.
		this.automationServiceTemplate = prepareAutomationServiceTemplate;
		// The parameter createAutomationServiceVersionTemplate fills publishCommonAssetTemplate,
		// used by step three.
		this.publishCommonAssetTemplate = createAutomationServiceVersionTemplate;
		this.publishConnectionAssetTemplate1 = publishConnectionAssetTemplate1;
		this.publishConnectionAssetTemplate2 = publishConnectionAssetTemplate2;
		this.setPermissionsTemplate = setPermissionsTemplate;
		this.maxBASQueryRetries = maxBASQueryRetries;
	}

	@Override
	public String getIdentifier() 
	{
		return IDENTIFIER;
	}

	/**
	 * Returning false for this and the next method marks the sub action as neither a resource
	 * download nor a connection test.
	 */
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

	/**
	 * Writes the same keys createFromJSON reads, on top of the common entries, so the output can
	 * be read back; maxBASQueryRetries is always written, even when it came from the default.
	 */
	@Override
	public JSONObject toJSON() 
	{
		JSONObject result = toJSONCommon();
		result.put(CONNECTIONNAME, connectionName);
		result.put(EXTERNALSERVICE_NAME, externalServiceName);
		result.put(EXTERNALSERVICE_URL, externalServerUrl);
		result.put(EXTERNALSERVICE_USER, externalServerUser);
		result.put(EXTERNALSERVICE_PWD, externalServerPwd);
		result.put(ASTEMPLATE, automationServiceTemplate );
		result.put(PUBLISHCOMMONASSETTEMPLATE, publishCommonAssetTemplate);
		result.put(PUBLISHCONNECTIONTEMPLATE1, publishConnectionAssetTemplate1);
		result.put(PUBLISHCONNECTIONTEMPLATE2, publishConnectionAssetTemplate2);
		result.put(SETPERMISSIONSTEMPLATE, setPermissionsTemplate);
		result.put(MAXBASQUERYRETRIES, maxBASQueryRetries);
		return result;
	}

	/**
	 * Appends the external service name to the inherited label; a null super label becomes "null"
	 * through String.valueOf, e.g. "null - ExternalService=SecondAutomationService".
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) 
	{
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return new StringBuilder(String.valueOf(superLabel)).append(" - ExternalService=").append(externalServiceName).toString();
	}

	/**
	 * Runs the whole creation. Every check before the temporary project is created returns without
	 * touching BAS state, so no compensation is needed there. From then on each step's result is
	 * checked in turn, and the first non-null actionStatus is returned after the inner finally
	 * block has cleaned up.
	 */
	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, 
										Map<String, String> globalContext, Map<String, Object> internalContext) 
	{
		// Read once and passed to every logging helper and step method.
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		
		long start = System.currentTimeMillis();
		
		// determine if subaction should be skipped
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		// A non-null status means the disabled-check decided the sub action must not run; it is
		// returned before the start message is printed.
		if(disabledCheckResult != null) return disabledCheckResult;
		
		printStartSubAction(log, isFineLoggable, getClass(), indentStr);
		// Both values are read once here and passed to every step, so all steps use the same
		// resources base path and REST endpoint.
		String basePath = localConfig.getResourcesBasePath();
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		
		// ...many things need to exist beforehand... preparation and info details extraction was done in sub actions before
		
		PreConditionResult preConditionCheck = validatePreconditions(log, isFineLoggable, indentStr, basePath, internalContext);
		// Precondition failures return here, before the outer try, so printCompleteSubAction is
		// not called for them, and their status is always plain FAILURE regardless of
		// isSkipSubactionsOnFailure.
		if ( preConditionCheck.actionStatus != null ) 
		{
			return preConditionCheck.actionStatus;
		} 			
		
		// The outer finally prints the completion message on every exit from this point, including
		// the early SKIP and failure returns.
		try {

			// -------------
			// step 0: check if automation service exists before continuing
			
			// create repository acronym from external service name
			String automationServiceAcronym = StringUtil.getAllUpperCaseLetters(externalServiceName, 7, StringUtil.getRandomAlphaNumericUpperString(7));
			
			// The acronym is built from the service name with a length argument of 7 and a freshly
			// generated random string, then used together with the name to look for an existing
			// automation service project.
			AS_PRJ asPrj = BASManagerUtil.searchForASProject(log, rConfig, basRESTEndpointUrl, externalServiceName, automationServiceAcronym, this.maxBASQueryRetries);
			
			// An existing project ends the run with SKIP, so running the script twice does not
			// create a second service.
			if ( asPrj != null ) {
			
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, new StringBuilder("Skipping creation of External Automation Service '").append(externalServiceName).append("' - External Automation Service already exists").toString());
				return AutomationActionStatus.SKIP;
			}

			// Both project types are looked up up front: the workflow type's repoId is used by the
			// connection and permission calls, and the app type's repoId by the project deletion
			// during compensation.
			StudioConfig studioConfig = BASManagerUtil.getStudioConfig(log, rConfig, basRESTEndpointUrl);
			ProjectType wfProjectType = studioConfig.getProjectType(log, BAS_PROJECT_TYPE.WF_PA, false);
			ProjectType baaProjectType = studioConfig.getProjectType(log, BAS_PROJECT_TYPE.BAA_APP, false);
				
			// are the expected project types available in BA Studio?
			if ( wfProjectType == null  || baaProjectType == null )
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find ProjectType - Check if expected project types can be found in BA Studio");
				// This choice between FAILUREANDSKIPREMAINING and FAILURE repeats on the failure
				// returns of run.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}	
			
			// check if connection already exists - we expect that the connection does not exist
			ConnectionAsset connection = BASManagerUtil.getConnectionAssetByName(log, rConfig, basRESTEndpointUrl, wfProjectType.repoId, this.connectionName);
			// An existing connection with the configured name is treated as a failure rather than
			// a skip, because step one would publish a new connection with that name.
			if ( connection != null ) 
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
					new StringBuilder("Failure creating External Automation Service - The connection '")
						.append(this.connectionName).append("' already exists which is unexpected and unsupported by this sub action").toString());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// Set only when a step returns a status; a runtime exception from a step leaves it
			// false, so the finally block then deletes the temporary project but runs no
			// compensation.
			boolean needsCompensation = false;
			// Stays null until createTempProject returns, and the finally block deletes it only if
			// it is non-null and successful.
			TempProject tmpProject = null;
			
			// point of no return, nothing before this should have created assets

			// capture some data during the run that will be needed for queries during compensation 
			PublishConnectionResult publishConnectionResult = null;
			// These results are kept outside the try so the finally block can read the ids of what
			// was created; each one is set before the step that needs it for compensation pushes
			// its marker.
			AddAndPublishASResult addAndPublishASResult = null;
			PublishCommonAssetResult publishCommonAssetResult = null;
			SetPermissionsResult permissionsResult = null;
			PublishConnectionResult publishConnectionWithProjectResult = null;
			
			// The finally of this try is where compensation and temporary-project deletion happen,
			// after any return inside the try has chosen its status.
			try 
			{
	
			    // need to have a temporary project before preparation
				tmpProject = BASManagerUtil.createTempProject(log, rConfig, basRESTEndpointUrl);
				// A failed temp project returns before needsCompensation is set and also fails the
				// success check in the finally, so nothing is deleted.
				if ( !tmpProject.success )
				{
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
						new StringBuilder("Failure creating temp project: ").append(tmpProject.errorMessage).toString());
							
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;							
				}
				else 
				{
					printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
							new StringBuilder("Successfully created temp project containerId '").append(tmpProject.container_id)
								.append("', projectId '").append(tmpProject.project_id).append("'").toString() );
				}	
	
				// --------------------
				// step one: add and publish connection asset without project association since no project yet
				//
				publishConnectionResult = step1_publishConnectionAssetWithoutProject(log, isFineLoggable, start, indentStr, basePath, 
						rConfig, localConfig, basRESTEndpointUrl, this.compensationActions, 
						wfProjectType);
				// Step one pushes its marker only after a successful publish, so on its failure
				// this run has no compensation entry of its own to undo.
				if ( publishConnectionResult.actionStatus != null ) 
				{
					needsCompensation = true;
					return publishConnectionResult.actionStatus;				
				} 
							    		
				
				//-----------------------
				// step two: add and publish automation service
                //
				addAndPublishASResult = step2_addAndPublishAutomationService(log, isFineLoggable, start, indentStr, basePath, 
						rConfig, localConfig, basRESTEndpointUrl, this.compensationActions, 
						preConditionCheck,
						wfProjectType, automationServiceAcronym, tmpProject);
				// Step two needs the temporary project and the ids from the precondition check.
				if ( addAndPublishASResult.actionStatus != null ) 
				{
					needsCompensation = true;
					return addAndPublishASResult.actionStatus;				
				} 
					
				// --------------------
				// step three: publish common asset
				//
				publishCommonAssetResult = step3_publishCommonAsset(log, isFineLoggable, start, indentStr, basePath, rConfig, 
						localConfig, basRESTEndpointUrl, compensationActions, addAndPublishASResult);
				// Step three reads the ids and names from step two's add response.
				if ( publishCommonAssetResult.actionStatus != null ) 
				{
					needsCompensation = true;
					return publishCommonAssetResult.actionStatus;				
				} 
	
	
				// ---------------------------
				// step four: set permissions
				//
				permissionsResult = step4_setPermissions(log, isFineLoggable, start, indentStr, basePath,
									rConfig, localConfig, basRESTEndpointUrl, compensationActions, 
									wfProjectType, addAndPublishASResult);
			    // Step four pushes no marker; on its failure the markers of steps one to three are
			    // undone.
			    if ( permissionsResult.actionStatus != null ) 
			    {
			    	needsCompensation = true;
			    	return permissionsResult.actionStatus;				
			    }
			    
	
				// ---------------------------
				// step five: publish connection asset again but this time with a project involved
				//
				publishConnectionWithProjectResult = step5_publishConnectionAssetWithProject(log, isFineLoggable, start, indentStr, basePath,
			    						rConfig, localConfig, basRESTEndpointUrl, compensationActions, 
			    						wfProjectType, publishConnectionResult, addAndPublishASResult);
			    // Step five adds project details to step one's values map and republishes the
			    // connection.
			    if ( publishConnectionWithProjectResult.actionStatus != null ) 
			    {
			    	needsCompensation = true;
			    	return publishConnectionWithProjectResult.actionStatus;				
			    }
 
			} 
			finally 
			{
				// compensation code run in reverse order until stack of compensation actions is empty
				while ( needsCompensation && !compensationActions.isEmpty() )
				{
					// Markers come off in reverse creation order. For a failure in step four the
					// stack holds DELETECONNECTIONASSET, DELETEAUTOMATIONPROJECT,
					// DELETEAUTOMATIONSERVICE, DELETECOMMONASSET, so the common asset is removed
					// first and the connection last.
					COMPENSATIONACTION compAction = compensationActions.pop();
					switch ( compAction )
					{
						case DELETECONNECTIONASSET:
							// Deletes by the id from step one's published asset, which is set
							// whenever this marker was pushed.
							deleteConnectionAsset(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl,
									this.connectionName, publishConnectionResult.connectionAsset.id);
							break;
		
						case UPDATECONNECTIONASSET:
							// Detaches the step two project from the connection published in step
							// one.
							removeRelatedProjectFromConnectionAsset(log, isFineLoggable, indentStr, rConfig, 
										basRESTEndpointUrl, publishConnectionResult.connectionAsset, 
										addAndPublishASResult.addResp.project_id);
							break;
							
						// Returning here ends the loop, leaving any remaining markers on the
						// stack.
						case DELETEAUTOMATIONPROJECT:						
							// if failed then delete BAS automation project
							if ( wfProjectType == null )
							{
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find ProjectType - Check if expected project types can be found in BA Studio");
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							// Uses the app project type's repoId, unlike the workflow repoId used
							// when the assets were created.
							deleteAutomationServiceProject(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl,
									baaProjectType.repoId, this.externalServiceName, addAndPublishASResult.addResp.project_id);							
							break;
	
						case DELETECOMMONASSET: 
							// Uses the id from step three's response, which is set whenever this
							// marker was pushed.
							deleteCommonAssetService(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl,
									this.externalServiceName, publishCommonAssetResult.response.id);
							break;
							
						case DELETEAUTOMATIONSERVICE:
							// The published service is identified by the project and snapshot
							// display names from step two's add response.
							deleteExternalAutomationService(log, isFineLoggable, indentStr, 
									rConfig, basRESTEndpointUrl, 
									addAndPublishASResult.addResp.project_display_name, 
									addAndPublishASResult.addResp.snapshot_display_name);
							break;
							
						default:
							break;							
					}
				}
										
				// delete temporary project under compensation (always)
				if ( tmpProject != null && tmpProject.success ) 
				{
					// Runs on success and failure alike. A failed deletion returns a failure
					// status, and since this return is in a finally block it replaces any status
					// chosen in the try, including a success.
					TempProject deletedTmpProject = deleteTempProject(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, 
							tmpProject.container_id, tmpProject.project_id);
					if ( !deletedTmpProject.success )
					{								
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;								
					}
				}							

			}										

		    // success case
		    printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
							new StringBuilder("Successfully completed creation of external automation service '")
									.append(this.externalServiceName).append("'").toString());
		    
		    // Reached only when no step returned and the temporary project was deleted, or was
		    // never created.
		    return AutomationActionStatus.SUCCESS;
		
		} 
		finally
		{
			// Printed for every exit after the preconditions passed, with the elapsed time since
			// start.
			printCompleteSubAction(log, isFineLoggable, getClass(), indentStr, start);						
		}
		
	}
	

	/**
	 * Carries the BAW project and service-flow ids to step two; actionStatus is null unless a
	 * check failed.
	 */
	private static class PreConditionResult
	{
		public String baw_project_id;
		public String baw_process_id;
		public AutomationActionStatus actionStatus; 
	}	
	
	/**
	 * Checks that an earlier action stored a ProjectInfo with a "serviceFlow_id" additional id
	 * under "projectInfo", then that four of the five template files exist under basePath plus the
	 * parent's relative base path. The first failing check logs and returns FAILURE; no BAS call
	 * is made here.
	 */
	private PreConditionResult validatePreconditions(ILog debug, boolean isFineLoggable, String indentStr, String basePath, Map<String, Object> internalContext)
	{
		final PreConditionResult result = new PreConditionResult(); 

		// retrieve project ids from internal context
		if ( internalContext.containsKey("projectInfo") )
		{
			// The cast assumes the entry under "projectInfo" is a ProjectInfo; any other type
			// raises a ClassCastException.
			ProjectInfo projectInfo = (ProjectInfo)internalContext.get("projectInfo");
			result.baw_project_id = projectInfo.projectId;
			// A null additionalIds map is treated like a missing id, so both lead to the failure
			// below.
			result.baw_process_id = projectInfo.additionalIds != null ? projectInfo.additionalIds.get("serviceFlow_id") : null;	
			
			if ( result.baw_process_id == null )
			{
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
							.append("', Error: No value for 'service flow id' found in context which is due to the action '")
							.append("EXTRACTTWXPROJECTINFO").append("' not specifying the extraction of an additional id to be stored with the label 'serviceFlow'").toString() );
				result.actionStatus = AutomationActionStatus.FAILURE;
				return result;				
			}
		}	
		else
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
				new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
					.append("', Error: No ProjectInfo found in context which is due to the action '")
					.append("EXTRACTTWXPROJECTINFO").append("' not specifying the extraction of an additional id to be stored with the label 'serviceFlow'").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;
			return result;
		}
		
		// -------------
		// step 0.1: check template files exist
		
		File tmpl = new File(basePath + parent.getRelativeBasePath() + "/" + automationServiceTemplate);
		// Paths are concatenated as basePath + relative base path + "/" + template, e.g.
		// "/opt/res" + "/scripts" + "/" + "resources/bas/automationService.json" gives
		// "/opt/res/scripts/resources/bas/automationService.json".
		if (!tmpl.exists())
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
				new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
					.append("', Error: File '").append(automationServiceTemplate).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
					.append("/").append(automationServiceTemplate).append("') not found").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;				
		}

		tmpl = new File(basePath + parent.getRelativeBasePath() + "/" + publishCommonAssetTemplate);
		if (!tmpl.exists())
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
				new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
					.append("', Error: File '").append(publishCommonAssetTemplate).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
					.append("/").append(publishCommonAssetTemplate).append("') not found").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;				
		}

		tmpl = new File(basePath + parent.getRelativeBasePath() + "/" + publishConnectionAssetTemplate1);
		if (!tmpl.exists())
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
				new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
					.append("', Error: File '").append(publishConnectionAssetTemplate1).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
					.append("/").append(publishConnectionAssetTemplate1).append("') not found").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;				
		}

		tmpl = new File(basePath + parent.getRelativeBasePath() + "/" + publishConnectionAssetTemplate2);
		if (!tmpl.exists())
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
				new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
					.append("', Error: File '").append(publishConnectionAssetTemplate2).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
					.append("/").append(publishConnectionAssetTemplate2).append("') not found").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;				
		}				

		// Reaching here leaves actionStatus null, which run reads as success. The set-permissions
		// template is read only in step four, where a read failure returns FAILURE.
		return result;				
	}

	/**
	 * Publishes the connection asset before any automation service project exists. It builds the
	 * connection values map from the connection name and admin and auth global parameters, fills
	 * template one with it, and publishes it into the workflow repository. The map is kept in the
	 * result because step five adds to it and reuses it.
	 */
	private PublishConnectionResult step1_publishConnectionAssetWithoutProject(ILog debug, boolean isFineLoggable, long start, String indentStr,
			String basePath,
			RetrievalConfig rConfig, ILocalConfig localConfig, String basRESTEndpointUrl,
			Stack<COMPENSATIONACTION> compensationActions,
			ProjectType wfProjectType) 
	{
		PublishConnectionResult result =  new PublishConnectionResult();
			
		// publish connection asset

		result.connectionAssetValues = new HashMap<String, String>();
		// Keys here are placeholders of template one; step five adds three more keys to this same
		// map.
		result.connectionAssetValues.put(AUTOMATIONCONNECTIONNAME,this.connectionName);
		result.connectionAssetValues.put(CP4BAADMINUSER, localConfig.getGlobalParam("$cp4baAdminUsr$"));
		// The admin password is passed through StringUtil.utf16EncodeString before it goes into
		// the template.
		result.connectionAssetValues.put(CP4BAADMINPWD_BASE64UTF16, StringUtil.utf16EncodeString(localConfig.getGlobalParam("$cp4baAdminPwd$")));
		result.connectionAssetValues.put(BAWAUTHURL, localConfig.getGlobalParam("$bawAuthURL$"));				
		result.connectionAssetValues.put(BAWAUTHHOST, localConfig.getGlobalParam("$bawAuthHost$"));				
										
		String connectionTemplateContent1 = null;
		try
		{
			// An IOException is logged and returns FAILURE before anything is published, so
			// nothing needs undoing.
			connectionTemplateContent1 = FileUtil.readFileToString(new StringBuilder(String.valueOf(basePath)).append(parent.getRelativeBasePath()).append("/").append(publishConnectionAssetTemplate1).toString());
		}	
		catch (IOException e)
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
							.append("'\nError reading file '").append(publishConnectionAssetTemplate1).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
							.append("/").append(publishConnectionAssetTemplate1).append("')").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;		
			return result;
		}
		
		// StringUtil.format fills the template text from the values map before the content is
		// sent.
		connectionTemplateContent1 = StringUtil.format(connectionTemplateContent1, result.connectionAssetValues, true);
		
		ConnectionAsset connectionAsset = BASManagerUtil.publishConnectionAsset(debug, rConfig, basRESTEndpointUrl, wfProjectType.repoId, connectionTemplateContent1);
		if ( connectionAsset.success )
		{
			// Pushed only after a successful publish, so compensation never tries to delete an
			// asset that was not created.
			compensationActions.push(COMPENSATIONACTION.DELETECONNECTIONASSET);
			
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder("Successfully published external automation service connection '")
										.append(this.connectionName).append("'").toString());
		} 
		else
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
					new StringBuilder("Failure publishing external automation service connection: ").append(connectionAsset.errorMessage).toString());
			result.actionStatus = AutomationActionStatus.FAILURE;
			return result;
		}						
	    
		// connectionAsset is set only on success; step five and the DELETECONNECTIONASSET and
		// UPDATECONNECTIONASSET compensation read its id.
		result.connectionAsset = connectionAsset;
		return result;	
	}

	/**
	 * addResp holds the add call's response even when that call failed; actionStatus is null on
	 * success.
	 */
	private static class AddAndPublishASResult
	{
		public AddRemoteCallableItemResponse addResp;
		public AutomationActionStatus actionStatus;
	}
	
	/**
	 * Adds the automation service as a remote callable item to the temporary project, then
	 * publishes it. The template values combine admin and auth parameters with the acronym, the
	 * BAW project, process and repository ids, and the temp project acronym. Its markers let
	 * compensation delete the project and the published service.
	 */
	private AddAndPublishASResult step2_addAndPublishAutomationService(ILog debug, boolean isFineLoggable, long start, String indentStr,
			String basePath,
			RetrievalConfig rConfig, ILocalConfig localConfig, String basRESTEndpointUrl,
			Stack<COMPENSATIONACTION> compensationActions,
			PreConditionResult preConditionCheck,
			ProjectType wfProjectType,
			String automationServiceAcronym,
			TempProject tmpProject	
			) 
	{
		final AddAndPublishASResult result = new AddAndPublishASResult();
			
		Map<String, String> automationServiceValues = new HashMap<String, String>();
		automationServiceValues.put(AUTOMATIONSERVICENAME, this.externalServiceName);
		automationServiceValues.put(CP4BAADMINUSER, localConfig.getGlobalParam("$cp4baAdminUsr$"));
		automationServiceValues.put(CP4BAADMINPWD_BASE64UTF16, StringUtil.utf16EncodeString(localConfig.getGlobalParam("$cp4baAdminPwd$")));
		automationServiceValues.put(BAWAUTHURL, localConfig.getGlobalParam("$bawAuthURL$"));				
		automationServiceValues.put(BAWAUTHHOST, localConfig.getGlobalParam("$bawAuthHost$"));				
		automationServiceValues.put(S2_AUTOMATIONSERVICEPROJECTACRONYM, automationServiceAcronym);
		automationServiceValues.put(S2_BAWPROJECTID, preConditionCheck.baw_project_id);
		automationServiceValues.put(S2_BAWPROCESSID, preConditionCheck.baw_process_id);
		automationServiceValues.put(S2_BAWREPOSITORYID, wfProjectType.repoId);
		// Uses the acronym of the temporary project created by run.
		automationServiceValues.put(S2_TMPPOJECTACRONYM, tmpProject.project_acronym);
		
		// prepare and create new BAS project
		String asTemplateContent = null;
		try
		{
			asTemplateContent = FileUtil.readFileToString(new StringBuilder(String.valueOf(basePath)).append(parent.getRelativeBasePath()).append("/").append(automationServiceTemplate).toString());
		}	
		catch (IOException e)
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
							.append("'\nError reading file '").append(automationServiceTemplate).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
							.append("/").append(automationServiceTemplate).append("')").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;		
			return result;
		}		
		
		asTemplateContent = StringUtil.format(asTemplateContent, automationServiceValues, true);
		
		// The response is stored before its success flag is checked, so compensation code can read
		// its ids whenever this step pushed a marker.
		final AddRemoteCallableItemResponse addResp = BASManagerUtil.addRemoteCallableItemToTempProject(debug, rConfig, basRESTEndpointUrl, asTemplateContent);
		result.addResp = addResp;
		if ( addResp.success )
		{
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder("Successfully added remote callable item to project '")
									.append(addResp.toString()).append("'").toString());
			boolean inError = true;
			
			// publish external automation service
			PublishAutomationServiceResponse publishingResult = BASManagerUtil.publishExternalAutomationService(debug, rConfig, basRESTEndpointUrl, addResp);
			if (publishingResult.success)
			{
				// success delete project and external automation service if problems occur
				compensationActions.push(COMPENSATIONACTION.DELETEAUTOMATIONPROJECT);
				// Pushing the project marker first means the published service is deleted before
				// its project when the stack is unwound.
				compensationActions.push(COMPENSATIONACTION.DELETEAUTOMATIONSERVICE);
				
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						new StringBuilder("Successfully published external automation service '")
								.append(this.externalServiceName).append("'").toString());
				inError = false;
			}
			else
			{
				// failure delete project if problems occur
				compensationActions.push(COMPENSATIONACTION.DELETEAUTOMATIONPROJECT);
				
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
								new StringBuilder("Failure publishing external automation service: ").append(publishingResult.errorMessage).toString());
				// Only DELETEAUTOMATIONPROJECT was pushed on this path, since the publish did not
				// create a service to delete.
				result.actionStatus = AutomationActionStatus.FAILURE;
				return result;
			}
						
		} 
		else
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
				new StringBuilder("Failure adding remote callable item to project: ").append(addResp.errorMessage).toString());
			result.actionStatus = AutomationActionStatus.FAILURE;
			return result;			
		}
		
		return result;	
	}


	/**
	 * response carries the published common asset, whose id DELETECOMMONASSET uses; it stays null
	 * on failure.
	 */
	private static class PublishCommonAssetResult
	{
		public PublishCommonAssetResponse response;
		public AutomationActionStatus actionStatus;
	}
	
	/**
	 * Publishes the automation service as a common asset. All values come from step two's add
	 * response, the configured names, the namespace parameter and two derived forms of the service
	 * name, and are filled into the common asset template. On success DELETECOMMONASSET is pushed.
	 */
	private PublishCommonAssetResult step3_publishCommonAsset(ILog debug, boolean isFineLoggable, long start, String indentStr,
			String basePath,
			RetrievalConfig rConfig, ILocalConfig localConfig, String basRESTEndpointUrl,
			Stack<COMPENSATIONACTION> compensationActions,
			AddAndPublishASResult addAndPublishASResult) 
	{
			
		Map<String,String> commonAssetValues = new HashMap<String,String>();
		// The same key is also filled in step five, with the same project id.
		commonAssetValues.put(S3_4_AUTOMATIONSERVICEPROJECTID, addAndPublishASResult.addResp.project_id);							
		commonAssetValues.put(S3_AUTOMATIONSERVICEPROJECTDISPLAYNAME, addAndPublishASResult.addResp.project_display_name);
		commonAssetValues.put(S3_AUTOMATIONSERVICEPROJECTNAME, addAndPublishASResult.addResp.project_acronym);				
		commonAssetValues.put(S3_AUTOMATIONSERVICEBRANCHNAME, addAndPublishASResult.addResp.branch_name);				
		commonAssetValues.put(S3_AUTOMATIONSERVICEBRANCHDISPLAYNAME, addAndPublishASResult.addResp.branch_display_name);
		commonAssetValues.put(S3_AUTOMATIONSERVICESNAPSHOTNAME, addAndPublishASResult.addResp.snapshot_name);				
		commonAssetValues.put(S3_AUTOMATIONSERVICESNAPSHOTDISPLAYNAME, addAndPublishASResult.addResp.snapshot_display_name);
		commonAssetValues.put(AUTOMATIONCONNECTIONNAME, this.connectionName);				
		commonAssetValues.put(AUTOMATIONSERVICENAME, this.externalServiceName);				
		commonAssetValues.put(S3_CP4BAPROJECT, localConfig.getGlobalParam("$cp4baNamespace$"));				
		commonAssetValues.put(S3_AUTOMATIONSERVICENAMEURLENCODED, HttpUtil.urlEncode(this.externalServiceName));				
		// replaceAll treats " " as a regex of one space, so "Second Automation Service" becomes
		// "Second_Automation_Service" while tabs or other whitespace stay as they are.
		commonAssetValues.put(S3_AUTOMATIONSERVICENAMESPACEUNDERSCORE, this.externalServiceName.replaceAll(" ", "_"));				
	    												
		// publish common asset
		final PublishCommonAssetResult result = new PublishCommonAssetResult();
		String commonAssetTemplateContent = null;
		try
		{
			commonAssetTemplateContent = FileUtil.readFileToString(new StringBuilder(String.valueOf(basePath)).append(parent.getRelativeBasePath()).append("/").append(publishCommonAssetTemplate).toString());
		}	
		catch (IOException e)
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
							.append("'\nError reading file '").append(publishCommonAssetTemplate).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
							.append("/").append(publishCommonAssetTemplate).append("')").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;		
			return result;
		}		
		commonAssetTemplateContent = StringUtil.format(commonAssetTemplateContent, commonAssetValues, true);
		
		// Sent to BAS only after the template read succeeded; a read failure returns before any
		// call.
		final PublishCommonAssetResponse publishCommonAssetResponse = BASManagerUtil.publishCommonAsset(debug, rConfig, basRESTEndpointUrl, commonAssetTemplateContent);					
		if ( publishCommonAssetResponse.success )
		{
			// success delete common asset as part of compensation
			compensationActions.push(COMPENSATIONACTION.DELETECOMMONASSET);
			
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
							new StringBuilder("Successfully published external automation service as common asset '")
									.append(this.connectionName).append("'").toString());
		}
		else
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
				    new StringBuilder("Failure publishing external automation service as common asset: ").append(publishCommonAssetResponse.errorMessage).toString());
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;
		}		
		
		// Set only on success, so compensation reads the id only when the marker exists.
		result.response = publishCommonAssetResponse;
		return result;
	}	

	
	/**
	 * Carries only a status, since step four creates nothing that compensation would delete.
	 */
	private static class SetPermissionsResult
	{		
		public AutomationActionStatus actionStatus;
	}
	
	/**
	 * Sets permissions on the published service version using the permissions template filled with
	 * the admin user, then sets the permissions active flag to false for the same repository,
	 * project and snapshot display name. The second call is made only if the first succeeds, and
	 * either failure returns FAILURE.
	 */
	private SetPermissionsResult step4_setPermissions(ILog debug, boolean isFineLoggable, long start, String indentStr,
			String basePath,
			RetrievalConfig rConfig, ILocalConfig localConfig, String basRESTEndpointUrl,
			Stack<COMPENSATIONACTION> compensationActions,
			ProjectType wfProjectType,
			AddAndPublishASResult addAndPublishASResult)
	{
		// The admin user is the only value placed in this map.
		Map<String, String> permissionsValues = new HashMap<String, String>();
		permissionsValues.put(CP4BAADMINUSER, localConfig.getGlobalParam("$cp4baAdminUsr$"));
		
		final SetPermissionsResult result = new SetPermissionsResult();
		String setPermissionsTemplateContent = null;
		try
		{
			setPermissionsTemplateContent = FileUtil.readFileToString(new StringBuilder(String.valueOf(basePath)).append(parent.getRelativeBasePath()).append("/").append(setPermissionsTemplate).toString());
		}	
		catch (IOException e)
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
							.append("'\nError reading file '").append(setPermissionsTemplate).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
							.append("/").append(setPermissionsTemplate).append("')").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;		
			return result;
		}		
		setPermissionsTemplateContent = StringUtil.format(setPermissionsTemplateContent, permissionsValues, true);
																														
		// set permissions on automation service
		SetPermissionsForAutomationServiceResponse setPermResp = BASManagerUtil.setPermissionsForAutomationService(debug, 
				rConfig, basRESTEndpointUrl,
				wfProjectType.repoId,
				addAndPublishASResult.addResp.project_id,
				addAndPublishASResult.addResp.snapshot_display_name,
				setPermissionsTemplateContent
				);
		// The project id and snapshot display name from step two select the service version both
		// calls act on.
		if ( setPermResp.success )
		{
			// success - permission were successful set - can continue on success path
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
							new StringBuilder("Successfully set permissions for external automation service  '")
									.append(this.externalServiceName)
									.append("' and version '")
									.append(addAndPublishASResult.addResp.snapshot_display_name)
									.append("'").toString());
					
			// set active flag
			SetPermissionsActiveForAutomationServiceResponse setPermActiveRsp = BASManagerUtil.setPermissionsActiveForAutomationService(debug, 
					rConfig, basRESTEndpointUrl,
					wfProjectType.repoId,
					addAndPublishASResult.addResp.project_id,
					addAndPublishASResult.addResp.snapshot_display_name,
					false);
			// The false argument sets the active flag to false, as the log messages below state.
			if ( setPermActiveRsp.success )
			{
				// success can continue on success path
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Successfully set permissions active to 'false' on automation service '")
						.append(this.externalServiceName).append("'").toString());

			}
			else
			{
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					    System.currentTimeMillis() - start, 
					    new StringBuilder("Failure setting permissions active to 'false' on external automation service: ").append(setPermActiveRsp.errorMessage).toString());
				result.actionStatus = AutomationActionStatus.FAILURE;					
				return result;				
			}				
		}
		else
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
				    System.currentTimeMillis() - start, 
				    new StringBuilder("Failure setting permissions for external automation service: ").append(setPermResp.errorMessage).toString());
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;
		}
		
		// actionStatus stays null when both calls succeeded.
		return result;		
	}


	/**
	 * Republishes the connection asset with template two, now tied to the project created in step
	 * two. It adds the project acronym, project id and step one connection id to step one's values
	 * map, so template two sees all step one values plus these three. On success
	 * UPDATECONNECTIONASSET is pushed.
	 */
	private PublishConnectionResult step5_publishConnectionAssetWithProject(ILog debug, boolean isFineLoggable, long start, String indentStr,
			String basePath,
			RetrievalConfig rConfig, ILocalConfig localConfig, String basRESTEndpointUrl,
			Stack<COMPENSATIONACTION> compensationActions,
			ProjectType wfProjectType,
			PublishConnectionResult publishConnectionResult,
			AddAndPublishASResult addAndPublishASResult)
	{
		final PublishConnectionResult result =  new PublishConnectionResult();
		
		// publish connection asset again (now with related project)
				
		// add new values for connection with project association
		publishConnectionResult.connectionAssetValues.put(S4_AUTOMATIONSERVICEPROJECTACRONYM, addAndPublishASResult.addResp.project_acronym);
		// These puts change step one's map in place.
		publishConnectionResult.connectionAssetValues.put(S3_4_AUTOMATIONSERVICEPROJECTID, addAndPublishASResult.addResp.project_id);
		// The id of the asset published in step one, which ties this publish to that connection.
		publishConnectionResult.connectionAssetValues.put(S4_AUTOMATIONCONNECTIOBID, publishConnectionResult.connectionAsset.id);

		String connectionTemplateContent2 = null;
		try
		{
			connectionTemplateContent2 = FileUtil.readFileToString(new StringBuilder(String.valueOf(basePath)).append(parent.getRelativeBasePath()).append("/").append(publishConnectionAssetTemplate2).toString());
		}	
		catch (IOException e)
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						new StringBuilder("Failure creating External Automation Service '").append(this.externalServiceName)
							.append("'\nError reading file '").append(publishConnectionAssetTemplate2).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath())
							.append("/").append(publishConnectionAssetTemplate2).append("')").toString() );
			result.actionStatus = AutomationActionStatus.FAILURE;		
			return result;
		}		
		// Filled from the updated step one map, not from a fresh one.
		connectionTemplateContent2 = StringUtil.format(connectionTemplateContent2, publishConnectionResult.connectionAssetValues, true);
		
		// Published into the same workflow repository as step one.
		ConnectionAsset connectionAsset = BASManagerUtil.publishConnectionAsset(debug, rConfig, basRESTEndpointUrl, wfProjectType.repoId, connectionTemplateContent2);
		if ( connectionAsset.success )
		{
			// UPDATECONNECTIONASSET compensation detaches the project again through step one's
			// connection asset.
			compensationActions.push(COMPENSATIONACTION.UPDATECONNECTIONASSET);
				
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
							new StringBuilder("Successfully published updated external automation service connection '")
									.append(this.connectionName).append("' with related project").toString());				
		}
		else
		{
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
				    new StringBuilder("Failure publishing updated external automation service connection with related project: ").append(connectionAsset.errorMessage).toString());
			result.actionStatus = AutomationActionStatus.FAILURE;					
			return result;
		}
		
		// This result's connectionAsset and values map stay null; run reads only its actionStatus.
		return result;
	}

	/**
	 * Shared by steps one and five; connectionAssetValues and connectionAsset are filled only by
	 * step one.
	 */
	private static class PublishConnectionResult
	{
		public Map<String, String> connectionAssetValues;
		public ConnectionAsset connectionAsset;		
		public AutomationActionStatus actionStatus;
	}
	

	/**
	 * Markers pushed by the steps; each value has its own case in run's compensation switch, and
	 * the order of the values does not affect the order of compensation.
	 */
	public enum COMPENSATIONACTION { DELETECONNECTIONASSET, DELETEAUTOMATIONPROJECT, UPDATECONNECTIONASSET, DELETECOMMONASSET, DELETEAUTOMATIONSERVICE }

	
}
