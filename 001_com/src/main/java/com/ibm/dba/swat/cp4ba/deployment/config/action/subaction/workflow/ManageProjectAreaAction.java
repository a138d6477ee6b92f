/*
 * Adds users and groups to, or removes them from, a project area. It works through the ICN utility
 * calls, logged in as bawadmin. createFromJSON builds the sub-action from its JSON config, and
 * toJSON writes the same keys back. run logs in, then resolves the design object store, the target
 * project area, the icmdesign repository and its directories. It resolves each configured name to
 * exactly one principal and edits the project area's member list in memory. Only when a change was
 * made does it submit the modification under a progress monitor, poll until it finishes, and
 * complete the monitor in a finally block.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerBAWCaseUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerP8Util;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.DomainMetadataServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ModifyProjectAreaServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ObjectStoreServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProgressServiceCompleteResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProgressServiceMonitorIdResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProgressServiceProgressResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProjectAreaServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase.ProjectAreasServiceResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8DirectoriesResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageProjectAreaAction extends AbstractWFSubAction implements ISubAction
{
	/**
	 * The two membership actions a security entry can request, each with the label used in the
	 * JSON config.
	 */
	public enum TYPE
	{
		ADDMEMBERS("AddMembers"),
		REMOVEMEMBERS("RemoveMembers");

		public final String label;

		private TYPE(String label)
		{
			this.label = label;
		}

		/**
		 * Compares labels case-insensitively, so "addmembers" and "AddMembers" both give
		 * ADDMEMBERS. An unmatched value gives null when failSilent is set and throws
		 * IllegalArgumentException otherwise.
		 */
		public static TYPE parse(String cleanupType, boolean failSilent)
		{
			if(ADDMEMBERS.label.equalsIgnoreCase(cleanupType))
			{
				return ADDMEMBERS;
			}
			else if(REMOVEMEMBERS.label.equalsIgnoreCase(cleanupType))
			{
				return REMOVEMEMBERS;
			}
			else if(failSilent)
				return null;

			throw new IllegalArgumentException("Unknown type '" + cleanupType + "'");

		}
		/**
		 * Parses every element with failSilent false, so one unknown label in the array throws and
		 * no list is returned.
		 */
		public static List<TYPE> parse(JSONArray cleanupTypes)
		{
			List<TYPE> result = new ArrayList<TYPE>();
			for(int i = 0, size = cleanupTypes.length(); i < size; i++)
			{
				result.add(parse(cleanupTypes.getString(i),false));
			}
			return result;

		}
	}
	/**
	 * CLASSNAME is the key passed to the log-level checks; IDENTIFIER is what getIdentifier
	 * reports for this sub-action.
	 */
	public static final String CLASSNAME = ManageProjectAreaAction.class.getName();
	public final static String IDENTIFIER = "MANAGEPROJECTAREA";
	/**
	 * Keys of the sub-action's own JSON config; createFromJSON reads them and toJSON writes them
	 * back.
	 */
	private final static String PROJECTAREANAME = "projectAreaName";
	private final static String DEFAULTPROJECTAREA = "useDefaultProjectArea";
	private final static String MAXCOMPLETIONPOLLS = "maxCompletionPolls";
	private final static String DELAYBETWEENPOLLS = "delayBetweenCompletionPolls";
	/**
	 * SECURITY holds an array of objects, each read by Security.parse using the ACTION,
	 * GROUPMEMBERS and USERMEMBERS keys below.
	 */
	private final static String SECURITY = "security";
	private final static String ACTION = "action";
	private final static String GROUPMEMBERS = "groups";
	private final static String USERMEMBERS = "users";

	/**
	 * One entry of the security array: a membership action plus the user and group names it
	 * applies to, processed in that order by run.
	 */
	public static class Security
	{
		public TYPE type;
		public List<String> groupMembers, userMembers;

		/**
		 * A missing action key leaves type null, and run treats null like ADDMEMBERS because it
		 * only branches on REMOVEMEMBERS. Missing groups or users arrays give empty lists rather
		 * than null, so the loops in run and toJSON need no null checks.
		 */
		public static Security parse(JSONObject json)
		{
			TYPE type = json.has(ACTION) ? TYPE.parse(json.getString(ACTION),false) : null;
			List<String> groupMembers = new ArrayList<String>();
			JSONArray groupMembersArr = json.has(GROUPMEMBERS) ? json.getJSONArray(GROUPMEMBERS) : null;
			int len = groupMembersArr != null ? groupMembersArr.length() : 0;
			for(int i = 0; i < len; i++)
				groupMembers.add(groupMembersArr.getString(i));
			List<String> userMembers = new ArrayList<String>();
			JSONArray userMembersArr = json.has(USERMEMBERS) ? json.getJSONArray(USERMEMBERS) : null;
			len = userMembersArr != null ? userMembersArr.length() : 0;
			for(int i = 0; i < len; i++)
				userMembers.add(userMembersArr.getString(i));
			return new Security(type, groupMembers, userMembers);
		}

		public Security(TYPE type, List<String> groupMembers, List<String> userMembers)
		{
			this.type = type;
			this.groupMembers = groupMembers;
			this.userMembers = userMembers;
		}

		/**
		 * A null type leaves the action key out, so that parse reads it back as absent.
		 */
		public JSONObject toJSON()
		{
			JSONArray groupMembersArr = new JSONArray();
			for(String member : this.groupMembers)
				groupMembersArr.put(member);
			JSONArray userMembersArr = new JSONArray();
			for(String member : this.userMembers)
				userMembersArr.put(member);
			JSONObject result = new JSONObject();
			if(type != null)
				result.put(ACTION, type.label);
			result.put(GROUPMEMBERS, groupMembersArr);
			result.put(USERMEMBERS, userMembersArr);
			return result;
		}
	}

	/**
	 * Required and optional parameter sets handed to validateConfig. The optional defaults "20"
	 * and "5" match the fallbacks createFromJSON uses when the poll keys are absent.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(SECURITY);
	private static final Map<String,AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS = Map.of(PROJECTAREANAME, new Optional(false, "-unset-"), DEFAULTPROJECTAREA, new Optional(false, "-unset-"), MAXCOMPLETIONPOLLS, new Optional(false, "20"), DELAYBETWEENPOLLS, new Optional(false, "5"));


	/**
	 * Builds the sub-action from one JSON config object. In validation-only mode it only records
	 * validation results in stats, and does not demand the security key. Otherwise an enabled
	 * sub-action without security is rejected. Parsing then runs in both modes.
	 */
	public static ManageProjectAreaAction createFromJSON(final ILog debug,final int indent,
			ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) 
	{
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if(localConfig.isOnlyValidation())
		{
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, DeployCaseSolutionAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats,parent,localConfig, config, null, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);
		}
		else
		{
			// isEnabled may return null; only an explicit true makes the missing security array an
			// error.
			Boolean isEnabled = isEnabled(debug,parent,localConfig,config);
			if(isEnabled != null && isEnabled.booleanValue() && !config.has(SECURITY))
				throw new IllegalArgumentException("Parameter '" + SECURITY + "' is missing");
		}
		// Absent keys become null here, so toJSON can leave them out again; the poll counts fall
		// back to 20 and 5.
		String projectAreaName = config.has(PROJECTAREANAME) ? config.getString(PROJECTAREANAME) :null;
		Boolean useDefaultProjectArea = config.has(DEFAULTPROJECTAREA) ? config.getBoolean(DEFAULTPROJECTAREA) :null;
		int maxCompletionPolls = config.has(MAXCOMPLETIONPOLLS) ? config.getInt(MAXCOMPLETIONPOLLS) : 20;
		int delayBetweenCompletionPolls = config.has(DELAYBETWEENPOLLS) ? config.getInt(DELAYBETWEENPOLLS) : 5;
		
		// Only presence is tested, so useDefaultProjectArea set to false with no name passes this
		// check, and run then looks the area up by the null name.
		if(projectAreaName == null && useDefaultProjectArea == null)
		{
			throw new IllegalArgumentException("Either parameter '" + PROJECTAREANAME + "' or '" + DEFAULTPROJECTAREA + "' need to be specified");
		}
		List<Security> security = new ArrayList<Security>();
		

		// Each array element must be a JSON object; Security.parse throws on an unknown action
		// label, which aborts construction.
		JSONArray securityArr = config.has(SECURITY) ? config.getJSONArray(SECURITY) : null;
		int len = securityArr != null ? securityArr.length() : 0;
		for(int i = 0; i < len; i++)
			security.add(Security.parse(securityArr.getJSONObject(i)));

		return new ManageProjectAreaAction(commonData,projectAreaName, useDefaultProjectArea, maxCompletionPolls, delayBetweenCompletionPolls, security);
		
	}

	/**
	 * maxRepeat and sleep become the completion-poll count and the delay passed to
	 * waitForModifyToComplete; activities becomes the security entries.
	 */
	public ManageProjectAreaAction(CommonData commonData,String projectAreaName, Boolean useDefaultProjectArea, int maxRepeat, int sleep, List<Security> activities) 
	{
		super(commonData,false);
		this.projectAreaName = projectAreaName;
		this.useDefaultProjectArea = useDefaultProjectArea;
		this.maxCompletionPolls = maxRepeat;
		this.delayBetweenCompletionPolls = sleep;
		this.securityEntries = activities;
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

	/**
	 * Emits the name and default flag only when they were set, and always emits the poll settings
	 * and the security array. Feeding the result back into createFromJSON rebuilds an equal
	 * configuration.
	 */
	@Override
	public JSONObject toJSON() 
	{
		JSONArray securityArr = new JSONArray();
		for(Security security : this.securityEntries)
			securityArr.put(security.toJSON());

		JSONObject result = toJSONCommon();
		if(this.projectAreaName != null)
			result.put(PROJECTAREANAME, this.projectAreaName);
		if(this.useDefaultProjectArea != null)
			result.put(DEFAULTPROJECTAREA, this.useDefaultProjectArea);
		result.put(MAXCOMPLETIONPOLLS, this.maxCompletionPolls);
		result.put(DELAYBETWEENPOLLS, this.delayBetweenCompletionPolls);
		result.put(SECURITY, securityArr);
		return result;
	}

	
	private final String projectAreaName;
	private final Boolean useDefaultProjectArea;
	private final int maxCompletionPolls;
	private final int delayBetweenCompletionPolls;
	private final List<Security> securityEntries;
	  

	  /** {@inheritDoc} */
	@Override
	public AutomationActionStatus run(final ILog log, final int indent,final RetrievalConfig rConfig, ILocalConfig localConfig,
			final Map<String, String> globalContext,final Map<String, Object> internalContext) 
	{
		// Computed once so every message below can skip formatting when fine logging is off; start
		// feeds the elapsed times in the failure messages.
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
	    
		// A non-null status means the sub-action is disabled and is returned as is, before the
		// start message and outside the try, so no completion message is printed either.
		AutomationActionStatus disabledCheckResult =  handleTestForDisabledSubAction(log,isFineLoggable,getClass(),indentStr,localConfig,globalContext,internalContext);
		if( disabledCheckResult != null)
		{
			return disabledCheckResult;
		}
		printStartSubAction(log,isFineLoggable,getClass(),indentStr);
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();

		ICNLogin icnLogin;
		try
		{  	
			// Every step below depends on this login session; a failed login ends the run, as do
			// all later failures, with FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is
			// set and FAILURE otherwise.
			icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(log, rConfig, icnRESTEndpointUrl, "bawadmin");
			if(icnLogin.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure - Unable to login to bawadmin desktop in ICN");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			DomainMetadataServiceResult domainMetaData = ICNManagerBAWCaseUtil.getDomainMetadata(icnLogin);
			if(domainMetaData.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + domainMetaData.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			ObjectStoreServiceResult objectStores = ICNManagerBAWCaseUtil.getObjectStores(icnLogin);
			if(objectStores.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + objectStores.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// Project areas are listed and later modified against the design object store taken
			// from this result.
			final ObjectStoreServiceResult.ObjectStore designObjectStore = objectStores.dos;
			ProjectAreasServiceResult projectAreas = ICNManagerBAWCaseUtil.getProjectAreas(icnLogin, designObjectStore);
			if(projectAreas.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + projectAreas.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			ProjectAreaServiceResult projectAreaDetails = null;
			// Boolean.TRUE.equals handles the null flag, so only an explicit true selects the
			// default area; null or false falls through to the lookup by projectAreaName.
			if(Boolean.TRUE.equals(this.useDefaultProjectArea))
			{
				projectAreaDetails = ICNManagerBAWCaseUtil.getProjectArea(icnLogin, designObjectStore, projectAreas.defaultProjectArea);
			}
			else
			{
				// A name with no matching area returns null here, and the run fails before any
				// details are fetched.
				ProjectAreasServiceResult.ProjectArea projectAreaBase = projectAreas.getProjectArea(this.projectAreaName);
				if(projectAreaBase == null)
				{
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
							System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - ProjectArea with name '" + projectAreaName + "' not found");
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				projectAreaDetails = ICNManagerBAWCaseUtil.getProjectArea(icnLogin, designObjectStore, projectAreaBase);
			}
			// Both branches fill projectAreaDetails, which is the in-memory copy that the loops
			// below edit and modifyProjectArea later submits.
			if(projectAreaDetails.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + projectAreaDetails.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			Connections conConfigs = ICNManagerUtil.getConnections(icnLogin);
			if(!conConfigs.isSucess())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage ProjectArea - Error: " + conConfigs.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// The repository is picked by the fixed id icmdesign; its failure message names the
			// design object store's symbolic name instead.
			Connection conConfig = conConfigs.getRepositoryConfigById("icmdesign");
			if(conConfig == null)
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage ProjectArea - Repository '" + designObjectStore.getSymbolicName() + "' not found");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// The directories are fetched once and reused for every user and group lookup in the
			// loops.
			P8DirectoriesResult directories = ICNManagerP8Util.getP8Directories(icnLogin, conConfig);
			if(!directories.isSucess())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to manage ProjectArea - Error: " + directories.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Stays true unless some add or remove actually changed projectAreaDetails. For
			// example, adding a user who is already a member and removing a group that is not one
			// leaves it true, and the run ends with SKIP. An empty security list also ends with
			// SKIP.
			boolean allSkipped = true;
			// Entries are applied in order, users before groups within each entry. An entry that
			// removes a user after an earlier one added the same user leaves that user out of the
			// submitted member list.
			for(Security security : this.securityEntries)
			{
				for(String user : security.userMembers)
				{
					P8UserGroupSearchResult searchResult = ICNManagerP8Util.lookupUsersOrGroups(icnLogin, conConfig, directories, PRINCIPLETYPE.USER, user);
					// A failed lookup is only logged at this point; the result count checked next
					// decides whether the run continues.
					if(!searchResult.isSucess())
					{
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to manage ProjectArea - Error: " + searchResult.getErrorMessage());
					}
					// Exactly one match is required. Zero or several matches end the whole run
					// before anything is submitted, so edits already made to projectAreaDetails
					// are dropped with it.
					switch(searchResult.getSearchResultCount())
					{
					case 0:
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to manage ProjectArea - No user with name '" + user + "' found");
						return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					case 1:
						break;
					default:
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to manage ProjectArea - Multiple users with whose name contain '" + user + "' found");
						return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;

					}
					// getFirstUserOrGroup is reached only after the count check, when exactly one
					// principal was found.
					P8UserGroupSearchResult.P8UserGroup p8User = searchResult.getFirstUserOrGroup();
					// Removal matches on the distinguished name and returns false when the user is
					// not a member; any other type, including null, adds the user and gets false
					// when the user is already a member.
					if(security.type == TYPE.REMOVEMEMBERS)
					{
						if(projectAreaDetails.removeUser(p8User.distinguishedName))
						{
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Removed user '" + p8User.distinguishedName + "' from project area");
							allSkipped = false;
						}
						else
						{
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipped removing user '" + p8User.distinguishedName + "' from project area as is not a member");
						}
					}
					else if(projectAreaDetails.addUser(p8User))
					{
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Added user '" + p8User.distinguishedName + "' to project area");
						allSkipped = false;
					}
					else
					{
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipped adding user '" + p8User.distinguishedName + "' to project area as is already a member");
					}
				}
				// Groups go through the same lookup, count check and add or remove logic as users,
				// using the GROUP principal type.
				for(String group : security.groupMembers)
				{
					P8UserGroupSearchResult searchResult = ICNManagerP8Util.lookupUsersOrGroups(icnLogin, conConfig, directories, PRINCIPLETYPE.GROUP, group);
					// As with users, a failed search only logs here and the count check below
					// decides whether to stop.
					if(!searchResult.isSucess())
					{
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to manage ProjectArea - Error: " + searchResult.getErrorMessage());
					}
					switch(searchResult.getSearchResultCount())
					{
					case 0:
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to manage ProjectArea - No group with name '" + group + "' found");
						return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					case 1:
						break;
					default:
						printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Failure to manage ProjectArea - Multiple groups with whose name contain '" + group + "' found");
						return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;

					}
					P8UserGroupSearchResult.P8UserGroup p8Group = searchResult.getFirstUserOrGroup();
					// removeGroup and addGroup report whether the membership actually changed,
					// which is what clears allSkipped.
					if(security.type == TYPE.REMOVEMEMBERS)
					{
						if(projectAreaDetails.removeGroup(p8Group.distinguishedName))
						{
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Removed group '" + p8Group.distinguishedName + "' from project area");
							allSkipped = false;
						}
						else
						{
							printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
									"Skipped removing group '" + p8Group.distinguishedName + "' from project area as is not a member");
						}
					}
					else if(projectAreaDetails.addGroup(p8Group))
					{
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Added group '" + p8Group.distinguishedName + "' to project area");
						allSkipped = false;
					}
					else
					{
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipped adding group '" + p8Group.distinguishedName + "' to project area as is already a member");
					}
				}

			}
			// Returning SKIP here means no progress monitor is requested, so nothing is sent to
			// the server when no membership changed.
			if(allSkipped)
			{
				printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping updating ProjectArea '" + projectAreaDetails.name + "' - Security is already set correctly");
				return AutomationActionStatus.SKIP;

			}

			// The monitor id must exist before the modification is fired, because both the modify
			// call and the completion polling refer to it.
			ProgressServiceMonitorIdResult monitorId = ICNManagerBAWCaseUtil.getProgressMonitorId(icnLogin);
			if(monitorId.isFailure())
			{
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + monitorId.getErrorMessage());
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// The inner finally completes the monitor on every path that got past obtaining its
			// id, whether modify fails, polling fails or the update succeeds.
			try
			{
				// Fire the modification off
				ModifyProjectAreaServiceResult modificationTrigger = ICNManagerBAWCaseUtil.modifyProjectArea(icnLogin,
						projectAreaDetails,designObjectStore,monitorId);
				if(modificationTrigger.isFailure())
				{
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
							System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + modificationTrigger.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}

				// Now wait for it to complete
				ProgressServiceProgressResult result = ICNManagerBAWCaseUtil.waitForModifyToComplete(icnLogin,
						monitorId,this.maxCompletionPolls,this.delayBetweenCompletionPolls);
				// isFailure reports that the polling call itself went wrong. failed, checked next,
				// reports that the returned progress marks the modification as failed, and its
				// messages are then logged.
				if(result.isFailure())
				{
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
							"Failure to manage ProjectArea - Error: " + result.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				if(result.failed)
				{
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
							"Failure to manage ProjectArea - Applying modified ProjectArea failed: " + result.getFailureMessages(indent + 1));
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Successfuly updated ProjectArea '" + projectAreaDetails.name + "' - Output messages:\n" + result.getMilestoneMessages(indent + 1));

			}
			finally
			{
				// A failure here returns from the finally block, replacing the status of the try
				// block, so an update that otherwise succeeded still ends as FAILURE.
				ProgressServiceCompleteResult progressMonitorCompletion = ICNManagerBAWCaseUtil.completeProgressMonitor(icnLogin,
						monitorId);
				if(progressMonitorCompletion.isFailure())
				{
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
							System.currentTimeMillis() - start,"Failure to manage ProjectArea '' - Message '" + progressMonitorCompletion.getErrorMessage());
					return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
			}


			// Reached only when modification, polling and monitor completion all succeeded.
			return AutomationActionStatus.SUCCESS;

		}
		finally
		{
			// Runs on every exit after the disabled check, including early failure returns, SKIP
			// and exceptions, so the completion message and its elapsed time are always printed.
			printCompleteSubAction(log,isFineLoggable,getClass(),indentStr,start);
		}
	}
}
