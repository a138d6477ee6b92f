/*
 * Removes automation service artifacts and connection assets from a BA Studio environment through
 * BASManagerUtil and the delete helpers called in run. createFromJSON turns the sub-action JSON
 * into a list of AutomationService entries, a list of connection names and a retry count, and
 * toJSON writes the same keys back. run can first print the available connections and automation
 * service projects. It then works through each entry in a fixed order of steps. Last, it deletes
 * each listed connection asset, but only when the asset has no related projects left. A failed
 * step either ends the run at once or, when the entry sets ignoreError, is recorded and reported
 * as a failure after all entries are done.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.AS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ConnectionAsset;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.TempProject;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.BasicResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.DeleteAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.DeleteCommonAssetResponse;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.bas.StudioConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CleanupExternalAutomationServiceArtifactsAction extends AbstractExternalAutomationServiceAction implements ISubAction  {

	/**
	 * Cleanup steps that a single automation service entry can ask for; label is the text matched,
	 * ignoring case, in the entry's "action" array.
	 */
	public enum AS_ACTION {
		AUTOMATIONSERVICE("Automation Service"), AUTOMATIONSERVICEPROJECT("Automation Service Project"), COMMONASSET("Common Asset"), CONNECTIONASSET("Connection Asset"), TEMPPROJECT("Temp Project"), ALL("All");
		/**
		 * Contains only the four artifact steps, so "All" never includes TEMPPROJECT.
		 * Arrays.asList gives a fixed-size list, and this one shared instance is handed to every
		 * entry that parses to ALL or gives no actions.
		 */
		public static final List<AS_ACTION> ALLACTIONS = Arrays.asList(new AS_ACTION[] {AUTOMATIONSERVICE, AUTOMATIONSERVICEPROJECT, COMMONASSET, CONNECTIONASSET});
		public String label;
		AS_ACTION(String label) {
			this.label= label;
		}
		/**
		 * Matching is on the label, not the constant name, so "automation service project" matches
		 * but "AUTOMATIONSERVICEPROJECT" does not. Because equalsIgnoreCase(null) is false, a null
		 * action reaches the IllegalArgumentException.
		 */
		public static AS_ACTION parse(String action) {
			if (AUTOMATIONSERVICE.label.equalsIgnoreCase(action)) return AUTOMATIONSERVICE;
			if (AUTOMATIONSERVICEPROJECT.label.equalsIgnoreCase(action)) return AUTOMATIONSERVICEPROJECT;
			if (COMMONASSET.label.equalsIgnoreCase(action)) return COMMONASSET;
			if (CONNECTIONASSET.label.equalsIgnoreCase(action)) return CONNECTIONASSET;
			if (TEMPPROJECT.label.equalsIgnoreCase(action)) return TEMPPROJECT;			
			if (ALL.label.equalsIgnoreCase(action)) return ALL;
			throw new IllegalArgumentException("Unknown action '"+action+"'");
		}
		/**
		 * Builds the list in input order and keeps duplicates. ALL anywhere ends parsing and
		 * returns ALLACTIONS: ["Common Asset","All"] gives the four standard steps. TEMPPROJECT
		 * drops whatever came before: ["Automation Service","Temp Project"] gives [TEMPPROJECT].
		 * An empty array gives an empty list.
		 */
		public static List<AS_ACTION> parse(JSONArray actions) {
			List<AS_ACTION> actionsList=new ArrayList<>();
			
			for(int i=0;i<actions.length();i++) {
				AS_ACTION asAction = AS_ACTION.parse(actions.getString(i));
				if(asAction==ALL) return ALLACTIONS;
				if(asAction==TEMPPROJECT) {
					actionsList.clear();
					actionsList.add(asAction);
					return actionsList;
				}
				actionsList.add(asAction);
			}
			return actionsList;
		}
	}
	
    public static final String CLASSNAME							= CleanupExternalAutomationServiceArtifactsAction.class.getName();
	public static final String IDENTIFIER                           = "CLEANUPEXTERNALAUTOMATIONSERVICEARTIFACTS";

	/**
	 * Keys of the sub-action JSON config; createFromJSON reads them and toJSON writes them, so a
	 * written config can be parsed again.
	 */
	private static String LISTAUTOMATIONSERVICES					= "listAutomationServices";
	private static String LISTCONNECTIONS							= "listConnections";
	private static String AUTOMATIONSERVICENAMES					= "automationServiceNames";
	/**
	 * Keys read from each object inside the automationServiceNames array.
	 */
	private static String AUTOMATIONSERVICE_NAME					= "name";
	private static String AUTOMATIONSERVICE_SNAPSHOTDISPLAYNAME		= "snapshotDisplayName";
	private static String AUTOMATIONSERVICE_CONNECTIONNAME			= "connectionName";
	private static String AUTOMATIONSERVICE_ACTION					= "action";
	private static String AUTOMATIONSERVICE_IGNOREERROR				= "ignoreError";
	private static String CONNECTIONASSETNAMES						= "connectionNames";
	private static String MAXBASQUERYRETRIES                        = "maxBASQueryRetries";
    /**
     * Optional parameters and their defaults given to validateConfig in validation-only runs. "5"
     * and "false" match the fallbacks used in createFromJSON. A missing names list becomes an
     * empty list there.
     */
    private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS = new HashMap<String,AbstractActionSubActionBase.Optional>();
    static {
		OPTIONALCONFIGPARAMS.put(MAXBASQUERYRETRIES, 		new AbstractActionSubActionBase.Optional(true, "5"));
		OPTIONALCONFIGPARAMS.put(LISTAUTOMATIONSERVICES, 	new AbstractActionSubActionBase.Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(LISTCONNECTIONS, 			new AbstractActionSubActionBase.Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(AUTOMATIONSERVICENAMES, 	new AbstractActionSubActionBase.Optional(true, "<none>"));
		OPTIONALCONFIGPARAMS.put(CONNECTIONASSETNAMES, 		new AbstractActionSubActionBase.Optional(true, "<none>"));
    }

    /**
     * One cleanup request: the project name to search for, the snapshot to delete, the connection
     * to unlink from, the steps to run and whether a failed step may be passed over.
     */
    public static class AutomationService {
    	public String name;
    	public String snapshotDisplayName;
    	public String connectionName;
    	public List<AS_ACTION> actions;
    	public boolean ignoreError;
    	
    	public AutomationService(String name, String snapshotDisplayName, String connectionName, List<AS_ACTION> actions, boolean ignoreError) {
    		this.name = name;
    		this.snapshotDisplayName = snapshotDisplayName;
    		this.connectionName = connectionName;
    		this.actions = actions;
    		this.ignoreError = ignoreError;
    	}
    	
    	public AutomationService(JSONObject json) {
    		parseJSON(json);
    	}
    	
    	/**
    	 * Missing keys fall back to these defaults: name null, snapshot "v1.0", connection null,
    	 * all four standard steps, ignoreError false. Any action label that is not known makes
    	 * AS_ACTION.parse throw.
    	 */
    	public void parseJSON(JSONObject json) {
    		name = json.has(AUTOMATIONSERVICE_NAME) ? json.getString(AUTOMATIONSERVICE_NAME) : null;
    		snapshotDisplayName = json.has(AUTOMATIONSERVICE_SNAPSHOTDISPLAYNAME) ? json.getString(AUTOMATIONSERVICE_SNAPSHOTDISPLAYNAME) : "v1.0"; //$NON-NLS-1$
    		connectionName = json.has(AUTOMATIONSERVICE_CONNECTIONNAME) ? json.getString(AUTOMATIONSERVICE_CONNECTIONNAME) : null;
    		actions = json.has(AUTOMATIONSERVICE_ACTION) ? AS_ACTION.parse(json.getJSONArray(AUTOMATIONSERVICE_ACTION)) : AS_ACTION.ALLACTIONS;
    		ignoreError = json.has(AUTOMATIONSERVICE_IGNOREERROR) ? json.getBoolean(AUTOMATIONSERVICE_IGNOREERROR) : false;
    	}
    	
    	/**
    	 * Writes the action labels, not the constant names, so parseJSON can read them back. With
    	 * org.json, putting a null name or connection leaves the key out, and parseJSON turns that
    	 * back into null.
    	 */
    	public JSONObject toJSON() {
    		JSONObject json = new JSONObject();
    		json.put(AUTOMATIONSERVICE_NAME, name);
    		json.put(AUTOMATIONSERVICE_SNAPSHOTDISPLAYNAME, snapshotDisplayName);
    		json.put(AUTOMATIONSERVICE_CONNECTIONNAME, connectionName);
    		JSONArray asActionsArr = new JSONArray();
    		for(AS_ACTION action : actions) {
    			asActionsArr.put(action.label);
    		}
    		json.put(AUTOMATIONSERVICE_ACTION, asActionsArr);
    		json.put(AUTOMATIONSERVICE_IGNOREERROR, ignoreError);
    		return json;
    	}
    }
    
    private boolean listAutomationServices;
    private boolean listConnections;
    private List<AutomationService> automationServiceNames = new ArrayList<AutomationService>();
    private List<String> connectionAssetNames = new ArrayList<String>();
    /**
     * Retry count passed to the BAS project listing and project search calls.
     */
    private int maxBASQueryRetries;
    
	/**
	 * In validation-only mode the config is checked against OPTIONALCONFIGPARAMS; otherwise
	 * isEnabled is called. In both modes the config is then parsed into a new action.
	 */
	static public CleanupExternalAutomationServiceArtifactsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		AbstractActionSubActionBase.CommonData commonData             = getCommonData(debug, parent, localConfig, config);
		if (localConfig.isOnlyValidation()) {
			validateConfig((debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, false, "CreateExternalAutomationServiceAction", localConfig.isOnlyValidationWithInfo(), 
					stats, parent, localConfig, config, null, null, OPTIONALCONFIGPARAMS, null);
        } else {
        	isEnabled(debug, parent, localConfig, config);
        } 
        
		// Missing keys get the same defaults as OPTIONALCONFIGPARAMS; a key whose value has the
		// wrong type makes the org.json getter throw.
		boolean listConnections = config.has(LISTCONNECTIONS) ? config.getBoolean(LISTCONNECTIONS) : false;                                                
		boolean listAutomationServices = config.has(LISTAUTOMATIONSERVICES) ? config.getBoolean(LISTAUTOMATIONSERVICES) : false;                                                
		List<AutomationService> automationServiceNames =new ArrayList<AutomationService>();	
		JSONArray automationServiceNamesArr = config.has(AUTOMATIONSERVICENAMES) ? config.getJSONArray(AUTOMATIONSERVICENAMES) : null;
		// A missing array counts as length 0, which leaves the list empty instead of needing a
		// null check later.
		int asLen = automationServiceNamesArr!=null ? automationServiceNamesArr.length() : 0;
		for(int i=0;i<asLen; i++) {
			automationServiceNames.add(new AutomationService(automationServiceNamesArr.getJSONObject(i)));
		}
		List<String> connectionAssetNames =new ArrayList<String>();	
		JSONArray connectionAssetNamesArr = config.has(CONNECTIONASSETNAMES) ? config.getJSONArray(CONNECTIONASSETNAMES) : null;
		int connectionsLen = connectionAssetNamesArr!=null ? connectionAssetNamesArr.length() : 0;
		for(int i=0;i<connectionsLen; i++) {
			connectionAssetNames.add(connectionAssetNamesArr.getString(i));
		}
		int maxBASQueryRetries = config.has(MAXBASQUERYRETRIES) ? config.getInt(MAXBASQUERYRETRIES) : 5;
		return new CleanupExternalAutomationServiceArtifactsAction(commonData, listConnections, listAutomationServices, automationServiceNames, connectionAssetNames, maxBASQueryRetries);
	}
	
	/**
	 * Keeps the given lists as they are, without copying them.
	 */
	public CleanupExternalAutomationServiceArtifactsAction(AbstractActionSubActionBase.CommonData commonData, boolean listConnections, boolean listAutomationServices, List<AutomationService> automationServiceNames, List<String> connectionAssetNames, int maxBASQueryRetries) {
		super(commonData);
		this.listConnections=listConnections;
		this.listAutomationServices=listAutomationServices;
		this.automationServiceNames=automationServiceNames;
		this.connectionAssetNames=connectionAssetNames;
		this.maxBASQueryRetries=maxBASQueryRetries;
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

	/**
	 * Writes the same keys createFromJSON reads, with the lists written out in full even when they
	 * are empty.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		result.put(LISTCONNECTIONS, listConnections);
		result.put(LISTAUTOMATIONSERVICES, listAutomationServices);
		JSONArray automationServiceNamesArr = new JSONArray();
		for(AutomationService automationService : automationServiceNames) {
			automationServiceNamesArr.put(automationService.toJSON());
		}
		result.put(AUTOMATIONSERVICENAMES, automationServiceNamesArr);
		JSONArray connectionAssetNamesArr = new JSONArray();
		for(String conName : connectionAssetNames) {
			connectionAssetNamesArr.put(conName);
		}
		result.put(CONNECTIONASSETNAMES, connectionAssetNamesArr);		
		result.put(MAXBASQUERYRETRIES, maxBASQueryRetries);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> subActionConfigToDeploy) {
		boolean isFineLoggable          = log.isFineLoggable(CLASSNAME);
		String indentStr                = getIndent(indent);
		long startTS                    = System.currentTimeMillis();

		// A non-null status means the sub-action is disabled; that status is returned before
		// anything is printed or queried.
		AutomationActionStatus result = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, subActionConfigToDeploy);
		if (result != null) return result;  // subaction disabled

		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);

		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		try {
			// Studio config is fetched once; the WF_PA project type's repoId is used for every
			// connection lookup below, so without it the run fails before anything is deleted.
			StudioConfig studioConfig = BASManagerUtil.getStudioConfig(log, rConfig, basRESTEndpointUrl);
			StudioConfig.ProjectType wfProjectType = studioConfig.getProjectType(log, BAS_PROJECT_TYPE.WF_PA, false);
			if (wfProjectType == null) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find ProjectType - Check if expected project types can be found in BA Studio"); //$NON-NLS-1$
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

			// Listing only prints; it does not change the result. The text always goes to stdout
			// and goes to the log only at FINE level.
			if (listConnections) {
				List<ConnectionAsset> connections = BASManagerUtil.getConnectionAssets(log, rConfig, basRESTEndpointUrl, null);
				String indentStr2 = getIndent(indent+1);
				StringBuilder sb  = new StringBuilder();
				sb.append(indentStr).append("External System Connections available in the environment:\n");
				if (connections != null &&  !connections.isEmpty()) {
					for (ConnectionAsset connection : connections) {
						sb.append(indentStr2).append(connection.toStringDetails()).append("\n");
					}
				} else sb.append(indentStr2).append("None\n");
				if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "run", sb.toString());
				SysOut.println(sb.toString());
			}
			if (listAutomationServices) {
				List<AS_PRJ> asProjects = BASManagerUtil.getAutomationServiceProjects(log, rConfig, basRESTEndpointUrl, maxBASQueryRetries);
				String indentStr2 = getIndent(indent+1);
				StringBuilder sb  = new StringBuilder();
				sb.append(indentStr).append("Automation Service available in the environment:\n"); //$NON-NLS-1$
				if (asProjects != null &&  !asProjects.isEmpty()) {
					for (AS_PRJ prj : asProjects) {
						sb.append(indentStr2).append(prj.toStringDetails()).append("\n"); //$NON-NLS-1$
					}
				} else sb.append(indentStr2).append("None\n"); //$NON-NLS-1$
				if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "run", sb.toString()); //$NON-NLS-1$
				SysOut.println(sb.toString());
			}

			// Set when a step fails on an entry with ignoreError, so the remaining steps and
			// entries still run before the failure is reported.
			boolean hasFailure = false;
			for(AutomationService automationService : automationServiceNames) {
				String asName=automationService.name;
				String conName=automationService.connectionName;
				List<AS_ACTION> actions=automationService.actions;
				boolean ignoreError=automationService.ignoreError;
				
				// Any entry with at least one action needs the project, since every value parse
				// can give (besides ALL) is tested here. An empty action list skips the lookup and
				// all steps for that entry.
				AS_PRJ asPrj=null;
				// Look up the automation service project, which every action below relies on
				if(actions.contains(AS_ACTION.TEMPPROJECT) || actions.contains(AS_ACTION.AUTOMATIONSERVICEPROJECT)
						|| actions.contains(AS_ACTION.AUTOMATIONSERVICE) || actions.contains(AS_ACTION.COMMONASSET)
						|| actions.contains(AS_ACTION.CONNECTIONASSET)) {
					asPrj = BASManagerUtil.searchForASProject(log, rConfig, basRESTEndpointUrl, asName, null, maxBASQueryRetries);
					if (asPrj==null) {
						printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of External Automation Service '"+asName+"' - External Automation Service does not exist"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// Returns for the whole sub-action, so later entries and the
						// connectionNames deletions are not processed.
						return AutomationActionStatus.SKIP;
					}
				}
				
				ConnectionAsset connectionAsset=null;
				// The connection is looked up only when the entry names one. With no name,
				// connectionAsset stays null and the unlink step below only logs a message.
				if(actions.contains(AS_ACTION.CONNECTIONASSET) && conName!=null) {
					connectionAsset = BASManagerUtil.getConnectionAssetByName(log, rConfig, basRESTEndpointUrl, wfProjectType.repoId, conName);
					if (!connectionAsset.success) {
						printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of External Automation Service '"+asName+"' as the connection '"+conName+"' was not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
						return AutomationActionStatus.SKIP;
					}
				}

				// Steps run in this order for each entry: automation service, common asset,
				// connection unlink, project, then temp project. Each step runs only if its action
				// is in the list.
				if(actions.contains(AS_ACTION.AUTOMATIONSERVICE)) {
					// Delete the Automation Service
					DeleteAutomationServiceResponse deleteAutomationServiceResp = deleteExternalAutomationService(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, asPrj.displayName, automationService.snapshotDisplayName);
					if (!deleteAutomationServiceResp.success) {
						if(!ignoreError) return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
						hasFailure = true;
					}
				}					
				if(actions.contains(AS_ACTION.COMMONASSET)) {
					// Now delete the CommonAsset
					DeleteCommonAssetResponse deleteCommonAssetRsp = deleteCommonAssetService(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, asName, asPrj.id);
					if (!deleteCommonAssetRsp.success) {
						if(!ignoreError) return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						hasFailure = true;
					} 
				}

				if(actions.contains(AS_ACTION.CONNECTIONASSET)) {
					// Now remove the project from the connection asset
					if (connectionAsset==null) {
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping removal of related project from connection asset - Connection was not found");
					} else {
						// Passes the project id so it is taken out of the connection's related
						// projects. This is what lets the connectionNames loop below delete that
						// connection later.
						ConnectionAsset removeRelatedProjectRsp = removeRelatedProjectFromConnectionAsset(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, connectionAsset, asPrj.id);
						if (!removeRelatedProjectRsp.success) {
							if(!ignoreError) return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
							hasFailure = true;
						}
					}
				}
				
				if(actions.contains(AS_ACTION.AUTOMATIONSERVICEPROJECT)) {
					// Now delete the automation service project
					BasicResponse deleteASProjectRps = deleteAutomationServiceProject(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, studioConfig.getProjectType(log, BAS_PROJECT_TYPE.BAA_APP, true).repoId, asName, asPrj.id);
					if(!deleteASProjectRps.success) {
						if(!ignoreError) return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
						hasFailure = true;
					}
				}				
				if(actions.contains(AS_ACTION.TEMPPROJECT)) {
					// Finally delete the Temp Project if needed
					TempProject deletedTmpProject = deleteTempProject(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, asPrj.defaultBranchId, asPrj.id);
					if(!deletedTmpProject.success) {
						if(!ignoreError) return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
						hasFailure = true;
					}
				}
				
			}
			// Failures that were passed over still make the run fail, and the connection asset
			// deletions below are not attempted.
			if(hasFailure) return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);

			// Each connection is fetched again, so unlinks done above are seen. For example, an
			// entry that unlinks from "X", plus "X" in connectionNames, lets "X" be deleted if no
			// other project still uses it.
			for(String connectionName : connectionAssetNames) {
				ConnectionAsset conAsset = BASManagerUtil.getConnectionAssetByName(log, rConfig, basRESTEndpointUrl, wfProjectType.repoId, connectionName);
				if (!conAsset.success) {
					printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of connection asset '"+connectionName+"' as the connection was not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					// A missing connection ends the run with SKIP, so connections later in the
					// list are not deleted.
					return AutomationActionStatus.SKIP;
				}
				// Deletion is refused while any project is still related; ignoreError has no
				// effect here.
				if (!conAsset.relatedProjects.isEmpty()) {
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Error deleting connection assset '"+connectionName+"' - Connection still has automation services attached\n"+ conAsset.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				// The delete call returns a ConnectionAsset whose success flag says whether the
				// delete worked; the lookup result it replaces is no longer needed.
				conAsset = deleteConnectionAsset(log, isFineLoggable, indentStr, rConfig, basRESTEndpointUrl, conAsset.name, conAsset.id);
				if(!conAsset.success) {
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
			}

			return AutomationActionStatus.SUCCESS;
		} 
		finally {
			// Runs on every return and on exceptions, so the completion message and elapsed time
			// from startTS are always printed after the start message.
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, startTS);
		}
	}




}
