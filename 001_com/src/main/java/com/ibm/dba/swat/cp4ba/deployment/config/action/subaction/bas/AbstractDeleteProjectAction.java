/*
 * Builds delete-project sub actions from a JSON config and runs them against the BAS REST endpoint
 * taken from the local config. createFromJSON picks the expected and optional parameters for the
 * requested subclass (ADS cleanup, BAA or workflow delete). Outside validation-only mode it also
 * enforces required parameters for enabled actions, reads every value and constructs the matching
 * subclass. At run time, run replaces "!projectName!", "!projectAcronym!" and "!projectType!"
 * placeholders with the "projectInfo" entry of the internal context, writing the result back into
 * the fields. It then finds one named project, or every matching project for "*", and hands each
 * to runInternal. runInternal unpublishes published snapshots when allowed, calls the subclass
 * hook, deletes the project, and can recursively delete referencing projects before one retry.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ADSCleanupAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.baa.BAADeleteProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.AbstractWFSubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow.WFDeleteProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.AutomationServiceUnpublishResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASType;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASTypeBaseImpl;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.DeleteProjectResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.Snapshot;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * BAS Project Deletion
 */
public abstract class AbstractDeleteProjectAction extends AbstractWFSubAction implements ISubAction {
	/**
	 * Kinds of ADS cleanup that can be requested; each label is the text accepted in the JSON
	 * config.
	 */
	public static enum ADSCLEANUPTYPE {
		PROJECT("Project"), UNDEPLOY("Undeploy"), GIT("Git");
		
		public final String label;
		
		private ADSCLEANUPTYPE(String label) {
			this.label = label;
		}
		
		/**
		 * Matches the text case-insensitively against each label in turn, so "undeploy" yields
		 * UNDEPLOY. With failSilent set, an unknown text returns null instead of throwing.
		 */
		public static ADSCLEANUPTYPE parse(String cleanupType, boolean failSilent) {
			if (PROJECT.label.equalsIgnoreCase(cleanupType))
				return PROJECT;
			else if (UNDEPLOY.label.equalsIgnoreCase(cleanupType))
				return UNDEPLOY;
			else if (GIT.label.equalsIgnoreCase(cleanupType))
				return GIT;
			else if (failSilent)
				return null;
			// A null input also ends up here, because equalsIgnoreCase(null) is false for every
			// label.
			throw new IllegalArgumentException("Unknown cleanup type '"+cleanupType+"'");
		}
		
		/**
		 * Parses the entries in array order with failSilent false, so any unknown or non-string
		 * entry aborts the whole parse. Duplicates are kept as given.
		 */
		public static List<ADSCLEANUPTYPE> parse(JSONArray cleanupTypes) {
			List<ADSCLEANUPTYPE> result = new ArrayList<ADSCLEANUPTYPE>();
			final int size = cleanupTypes.length();
			for (int i = 0; i < size; i++)
				result.add(parse(cleanupTypes.getString(i), false));
			return result;
		}
	}
	
	/**
	 * Git deletion scopes. createFromJSON requires a repo name only for REPO and ORGANDREPO.
	 */
	public static enum GITDELETIONTYPE {
		ORG("Org"), REPO("Repo"), ORGANDREPO("OrgAndRepo"), ORGWITHREPOS("OrgWithRepos");
		
		public final String label;
		
		private GITDELETIONTYPE(String label) {
			this.label = label;
		}
		
		/**
		 * Same case-insensitive matching as the cleanup parser: "organdrepo" yields ORGANDREPO,
		 * and an unknown text yields null only when failSilent is true.
		 */
		public static GITDELETIONTYPE parse(String deletionType, boolean failSilent) {
			if (ORG.label.equalsIgnoreCase(deletionType))
				return ORG;
			else if (REPO.label.equalsIgnoreCase(deletionType))
				return REPO;
			else if (ORGANDREPO.label.equalsIgnoreCase(deletionType))
				return ORGANDREPO;
			else if (ORGWITHREPOS.label.equalsIgnoreCase(deletionType))
				return ORGWITHREPOS;
			else if (failSilent)
				return null;
			throw new IllegalArgumentException("Unknown deletion type '"+deletionType+"'");
		}
	}

	
	public static final String CLASSNAME 										 = AbstractDeleteProjectAction.class.getName();

	/**
	 * Returned by getIdentifier for every subclass, so all three delete actions share this
	 * identifier.
	 */
	public static final String IDENTIFIER                                        = "DELETEPROJECT";
	
	/**
	 * JSON config keys. The same names are used as keys again when toJSON writes the action back
	 * out.
	 */
	protected static final String PROJECTNAME                                      = "projectName";
	protected static final String PROJECTACRONYM                                   = "projectAcronym";
	protected static final String PROJECTTYPE                                      = "projectType";
	protected static final String MAXBASQUERYRETRIES                               = "maxBASQueryRetries";
	protected static final String MAXUNPUBLISHCOMPLETIONPOLLS                      = "maxUnpublishCompletionPolls";
	protected static final String DELAYBETWEENUNPUBLISHCOMPLETIONPOLLS             = "delayBetweenUnpublishCompletionPolls";
	protected static final String UNPUBLISHAUTOMATIONSERVICES                      = "unpublishAutomationServices";
	protected static final String UNDEPLOYDECISIONSERVICE                          = "undeployDecisionService";
	protected static final String DELETEREFERENCINGPROJECTS                        = "deleteReferencingProjects";
	protected static final String EXCLUDEPROJECTNAMES                              = "excludeProjectNames";
	protected static final String EXCLUDEPROJECTACRONYMS                           = "excludeProjectAcronyms";
	protected static final String ADSCLEANUPACTION                                 = "adsCleanupActions";
	protected static final String GITDELETETYPE                                    = "gitDeletionType";
	protected static final String GITSERVERURL                                     = "gitServerUrl";
	protected static final String GITUSERNAME                                      = "gitUserName";
	protected static final String GITAPIKEY                                        = "gitApiKey";
	protected static final String GITORGNAME                                       = "gitOrgName";
	protected static final String GITREPONAME                                      = "gitRepoName";
	protected static final String ADSDECISIONSERVICENAME                           = "decisionServiceName";
	protected static final String ADSVERSION                                       = "version";
	/**
	 * Their defaults of 5 polls and 12 delay are hard-coded in createFromJSON and do not appear in
	 * the optional-parameter map below.
	 */
	protected static final String MAXUNDEPLOYCOMPLETIONSPOLLS                      = "maxUndeployCompletionPolls";
	protected static final String DELAYBETWEENUNDEPLOYCOMPLETIONPOLLS              = "delayBetweenUndeployCompletionPolls";

	/**
	 * Result of a subclass getValidation call. It carries the parameter lists for validateConfig
	 * and, for ADS cleanup, the parsed cleanup types and git deletion type.
	 */
	protected static class Validation {
		public List<ADSCLEANUPTYPE> adsCleanupTypes;
		public GITDELETIONTYPE gitDeletionType;
		/**
		 * Required parameter names for this config, as passed to validateConfig.
		 */
		public List<String> expectedCpnfigParams;
		public Map<String, Optional> optionalConfigMaps;
		
		public Validation() { }
		
		public Validation(List<ADSCLEANUPTYPE> adsCleanupTypes, GITDELETIONTYPE gitDeletionType, List<String> expectedCpnfigParams, Map<String, Optional> optionalConfigMaps) {
			this.adsCleanupTypes  = adsCleanupTypes;
			this.gitDeletionType  = gitDeletionType;
			this.expectedCpnfigParams = expectedCpnfigParams;
			this.optionalConfigMaps   = optionalConfigMaps;
		}
	}
	
	/**
	 * Defaults used when the class is none of the three known subclasses. createFromJSON then
	 * rejects such a class after reading the values anyway.
	 */
	protected static final List<String> EXPECTEDCONFIGPARAMS_GENERAL;
	protected static final List<String> EXPECTEDCONFIGPARAMS_ALL;
	protected static final Map<String, Optional> OPTIONALCONFIGPARAMS_GENERAL;
	
	static {
		// With projectName "*" only the name is required, because the type is not needed to list
		// every project. For a single project both name and type are required.
		EXPECTEDCONFIGPARAMS_GENERAL = Arrays.asList(new String[] {PROJECTNAME, PROJECTTYPE});
		EXPECTEDCONFIGPARAMS_ALL     = Arrays.asList(new String[] {PROJECTNAME                });
		OPTIONALCONFIGPARAMS_GENERAL = new HashMap<>();
		// Default texts handed to validateConfig. The numeric and boolean defaults match the
		// literal fallbacks used when createFromJSON reads the values.
		OPTIONALCONFIGPARAMS_GENERAL.put(PROJECTACRONYM                 , new Optional(true , "-unset-"));
		OPTIONALCONFIGPARAMS_GENERAL.put(MAXBASQUERYRETRIES             , new Optional(true , "5"));
		OPTIONALCONFIGPARAMS_GENERAL.put(MAXUNPUBLISHCOMPLETIONPOLLS    , new Optional(true , "12"));
		OPTIONALCONFIGPARAMS_GENERAL.put(DELAYBETWEENUNPUBLISHCOMPLETIONPOLLS, new Optional(true , "5"));
		OPTIONALCONFIGPARAMS_GENERAL.put(UNPUBLISHAUTOMATIONSERVICES    , new Optional(true , "false"));
		OPTIONALCONFIGPARAMS_GENERAL.put(UNDEPLOYDECISIONSERVICE        , new Optional(true , "false"));
		OPTIONALCONFIGPARAMS_GENERAL.put(DELETEREFERENCINGPROJECTS      , new Optional(true , "false"));
		OPTIONALCONFIGPARAMS_GENERAL.put(EXCLUDEPROJECTNAMES            , new Optional(true , "-not used-"));
		OPTIONALCONFIGPARAMS_GENERAL.put(EXCLUDEPROJECTACRONYMS         , new Optional(true , "-not used-"));
	}
	
	/**
	 * Factory for all delete sub actions. clazz selects both the validation rules and the subclass
	 * constructed at the end. Missing required parameters throw IllegalArgumentException only when
	 * not in validation-only mode and the action is enabled.
	 */
	protected static AbstractDeleteProjectAction createFromJSON(Class clazz, ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config, String classnameShort, List<BAS_PROJECT_TYPE> allowedProjectTypes, BAS_PROJECT_TYPE defaultProjectType) {
		final AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
		List<ADSCLEANUPTYPE> adsCleanupActions = null;
		GITDELETIONTYPE gitDeletionType = null;
		// True when any one of name, acronym or type is present. Subclasses use it to choose their
		// rules.
		final boolean hasOneProjectAttribute = config.has(PROJECTNAME) || config.has(PROJECTACRONYM) || config.has(PROJECTTYPE);
		// getString throws if projectName is present but not a string, so such a config fails
		// before any validation.
		final boolean hasProjectAll = config.has(PROJECTNAME) && "*".equals(config.getString(PROJECTNAME));
		List<String> expectedConfigValues;
		Map<String, Optional> optionalConfigValues;

		// The ADS branch also supplies the git deletion type, which the GIT checks further down
		// rely on.
		if (clazz == ADSCleanupAction.class) {
			Validation validation = ADSCleanupAction.getValidation(config, hasOneProjectAttribute, hasProjectAll);
			adsCleanupActions    = validation.adsCleanupTypes;
			gitDeletionType      = validation.gitDeletionType;
			expectedConfigValues = validation.expectedCpnfigParams;
			optionalConfigValues = validation.optionalConfigMaps;
		}
		else if (clazz == BAADeleteProjectAction.class) {
			Validation validation = BAADeleteProjectAction.getValidation(config, hasOneProjectAttribute, hasProjectAll);
			expectedConfigValues = validation.expectedCpnfigParams;
			optionalConfigValues = validation.optionalConfigMaps;
		}
		else if (clazz == WFDeleteProjectAction.class) {
			Validation validation = WFDeleteProjectAction.getValidation(config, hasOneProjectAttribute, hasProjectAll);
			expectedConfigValues = validation.expectedCpnfigParams;
			optionalConfigValues = validation.optionalConfigMaps;
		}
		else {
			// Fallback rules for a class that none of the branches above recognise.
			if (hasProjectAll) {
				expectedConfigValues = EXPECTEDCONFIGPARAMS_ALL;
			} else {
				expectedConfigValues = EXPECTEDCONFIGPARAMS_GENERAL;
			}
			optionalConfigValues = OPTIONALCONFIGPARAMS_GENERAL;
			
		}	
		
		// Validation-only mode only records findings through validateConfig and the stats object.
		// None of the enabled-action checks below run in this mode.
		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when INFO logging is on for this class; otherwise null is
			// given so validateConfig runs without logging.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, classnameShort, localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, expectedConfigValues, optionalConfigValues, null);
		} else {
			// A null result is treated like false, so a disabled or undetermined action skips all
			// required-parameter checks.
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				// ADS cleanup needs the cleanup-action array. Each requested type then adds its
				// own required parameters, checked in the order PROJECT, GIT, UNDEPLOY.
				if (clazz == ADSCleanupAction.class) {
					if (!config.has(ADSCLEANUPACTION))
						throw new IllegalArgumentException("Parameter '"+ADSCLEANUPACTION+"' is missing");
					adsCleanupActions = ADSCLEANUPTYPE.parse(config.getJSONArray(ADSCLEANUPACTION));
					if (adsCleanupActions.contains(ADSCLEANUPTYPE.PROJECT)) {
						if (!config.has(PROJECTNAME))
							throw new IllegalArgumentException("Parameter '"+PROJECTNAME+"' is missing");	
						// When a PROJECT cleanup also undeploys its decision service, the service
						// name and version must be present and the project must be a single one.
						if (config.has(UNDEPLOYDECISIONSERVICE) && config.getBoolean(UNDEPLOYDECISIONSERVICE)) {
							if (!config.has(ADSDECISIONSERVICENAME))
								throw new IllegalArgumentException("Parameter '"+ADSDECISIONSERVICENAME+"' is missing");
							if (!config.has(ADSVERSION))
								throw new IllegalArgumentException("Parameter '"+ADSVERSION+"' is missing");
							if (!config.has(PROJECTNAME))
								throw new IllegalArgumentException("Parameter '"+PROJECTNAME+"' is missing");	
							if (config.getString(PROJECTNAME).equals("*")) {
								throw new IllegalArgumentException("Parameter '"+PROJECTNAME+"' may not be '*' but must be a single project when '"+ADSCLEANUPACTION+"' is set to '"+ADSCLEANUPTYPE.UNDEPLOY+"'");
							}
						}
							
					}
					// GIT cleanup always needs the organisation. The repo name is needed only when
					// the deletion targets a repo.
					if (adsCleanupActions.contains(ADSCLEANUPTYPE.GIT)) {
						if (!config.has(GITORGNAME))
							throw new IllegalArgumentException("Parameter '"+GITORGNAME+"' is missing");	
						if ((gitDeletionType == GITDELETIONTYPE.REPO || gitDeletionType == GITDELETIONTYPE.ORGANDREPO) && !config.has(GITREPONAME))
							throw new IllegalArgumentException("Parameter '"+GITREPONAME+"' is missing");	
					}
					// UNDEPLOY with projectName "*" requires name and version to be "*" as well.
					// For example, name "*" with version "1.0" throws here.
					if (adsCleanupActions.contains(ADSCLEANUPTYPE.UNDEPLOY)) {
						if (!config.has(ADSDECISIONSERVICENAME))
							throw new IllegalArgumentException("Parameter '"+ADSDECISIONSERVICENAME+"' is missing");
						if (!config.has(ADSVERSION))
							throw new IllegalArgumentException("Parameter '"+ADSVERSION+"' is missing");	
						if (!config.has(PROJECTNAME))
							throw new IllegalArgumentException("Parameter '"+PROJECTNAME+"' is missing");	
						if (config.getString(PROJECTNAME).equals("*")) {
							if (!config.getString(ADSDECISIONSERVICENAME).equals("*"))
								throw new IllegalArgumentException("Parameter '"+ADSDECISIONSERVICENAME+"' needs to be '*' when parameter '"+PROJECTNAME+"' is set to '*'");
							if (!config.getString(ADSVERSION).equals("*"))
								throw new IllegalArgumentException("Parameter '"+ADSVERSION+"' needs to be '*' when parameter '"+PROJECTNAME+"' is set to '*'");
						}
					}
				} else {
					// BAA and workflow deletes need a project name. The type may be left out only
					// if the caller supplies a default type.
					if (!config.has(PROJECTNAME))
						throw new IllegalArgumentException("Parameter '"+PROJECTNAME+"' is missing");	
					if (!config.has(PROJECTTYPE) && defaultProjectType == null)
						throw new IllegalArgumentException("Parameter '"+PROJECTTYPE+"' is missing");	
				}
			}
		}
		
		// Text values go through resolve with the local config before use. Numbers and booleans
		// are read from the config as they are.
		final String  projectName            = config.has(PROJECTNAME)                ? resolve(debug, localConfig, config.getString(PROJECTNAME))  : null;
		// If projectName resolves to "*", a given acronym is replaced by "-not set-" because no
		// single project is addressed. A missing acronym key yields null.
		final String  projectAcronym         = config.has(PROJECTACRONYM)             ? !"*".equals(resolve(debug, localConfig, config.getString(PROJECTNAME))) ? resolve(debug, localConfig, config.getString(PROJECTACRONYM)) : "-not set-" : null;
		// Without a type key the default type's long name is used.
		final String  projecType             = config.has(PROJECTTYPE)                ? resolve(debug, localConfig, config.getString(PROJECTTYPE))  : defaultProjectType.longName;
		// Fallbacks when the keys are absent: 5 query retries, 12 unpublish polls, a delay of 5,
		// and false for the three flags.
		final int     maxBASQueryRetries     = config.has(MAXBASQUERYRETRIES)         ? config.getInt(MAXBASQUERYRETRIES)                          : 5;
		final int     maxUnpublishCompletionPolls
		                                     = config.has(MAXUNPUBLISHCOMPLETIONPOLLS)
		                                                              ? config.getInt(MAXUNPUBLISHCOMPLETIONPOLLS)
		                                                              : 12;
		final int     delayBetweenUnpublishCompletionPolls 
		                                     = config.has(DELAYBETWEENUNPUBLISHCOMPLETIONPOLLS)
		                                                              ? config.getInt(DELAYBETWEENUNPUBLISHCOMPLETIONPOLLS)
		                                                              : 5;
		final boolean unpublishAutomationServices
		                                     = config.has(UNPUBLISHAUTOMATIONSERVICES)
		                                                              ? config.getBoolean(UNPUBLISHAUTOMATIONSERVICES)
		                                                              : false;
		final boolean undeployDecisionService= config.has(UNDEPLOYDECISIONSERVICE)
		                                                              ? config.getBoolean(UNDEPLOYDECISIONSERVICE)
		                                                              : false;
		final boolean deleteReferencingProjects
		                                     = config.has(DELETEREFERENCINGPROJECTS)
		                                                              ? config.getBoolean(DELETEREFERENCINGPROJECTS)
		                                                              : false;
		// Exclusion arrays are turned into lists at construction; an empty array becomes null
		// there.
		final JSONArray excludedNamesArr     = config.has(EXCLUDEPROJECTNAMES)        ? config.getJSONArray(EXCLUDEPROJECTNAMES) : null;
		final JSONArray excludedAcronymsArr  = config.has(EXCLUDEPROJECTACRONYMS)     ? config.getJSONArray(EXCLUDEPROJECTACRONYMS) : null;
		final String adsDecisionServiceName  = config.has(ADSDECISIONSERVICENAME)     ? resolve(debug, localConfig, config.getString(ADSDECISIONSERVICENAME))                          : null;
		final String adsVersion       = config.has(ADSVERSION)     ? resolve(debug, localConfig, config.getString(ADSVERSION))                          : null;
		// Undeploy defaults: 5 polls and a delay of 12.
		final int maxUndeployCompletionPolls = config.has(MAXUNDEPLOYCOMPLETIONSPOLLS)
		                                                              ? config.getInt(MAXUNDEPLOYCOMPLETIONSPOLLS)
		                                                              : 5;
		final int delayBetweenUndeployCompletionPolls = config.has(DELAYBETWEENUNDEPLOYCOMPLETIONPOLLS)
		                                                              ? config.getInt(DELAYBETWEENUNDEPLOYCOMPLETIONPOLLS)
		                                                              : 12;	
		// Git connection values are read whether or not a GIT cleanup was requested. Only the ADS
		// subclass receives them.
		final String gitServerUrl     = config.has(GITSERVERURL)     ? resolve(debug, localConfig, config.getString(GITSERVERURL))                          : null;
		final String gitUserName      = config.has(GITUSERNAME)     ? resolve(debug, localConfig, config.getString(GITUSERNAME))                          : null;
		final String gitApiKey      = config.has(GITAPIKEY)     ? resolve(debug, localConfig, config.getString(GITAPIKEY))                          : null;
		final String gitOrgName      = config.has(GITORGNAME)     ? resolve(debug, localConfig, config.getString(GITORGNAME))                          : null;
		final String gitRepoName      = config.has(GITREPONAME)     ? resolve(debug, localConfig, config.getString(GITREPONAME))                          : null;
		// The project type is checked for every class and in validation-only mode too, so an
		// unknown or disallowed type always fails construction with one message naming the allowed
		// types; the "!projectType!" placeholder is left for run to resolve.
		if (!"!projectType!".equals(projecType)) try {
			final BAS_PROJECT_TYPE parsedProjectType = BAS_PROJECT_TYPE.parse(projecType);
			if (allowedProjectTypes != null && !allowedProjectTypes.contains(parsedProjectType))
				throw new IllegalArgumentException("Project type '"+projecType+"' is not valid in this context, only valid project types are "+getProjectTypesList(allowedProjectTypes));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Parameter '"+PROJECTTYPE+"' has an illegal value of '"+projecType+"', only valid project types in this context are "+getProjectTypesList(allowedProjectTypes));
		}
		// WF and BAA get the short constructor, so their ADS and git fields stay null and their
		// undeploy counters are -1.
		AbstractDeleteProjectAction result;
		if (clazz == WFDeleteProjectAction.class)
			result = new WFDeleteProjectAction(commonData, maxBASQueryRetries, maxUnpublishCompletionPolls, delayBetweenUnpublishCompletionPolls, projectName, projectAcronym, projecType, convertJSONArrayToList(excludedNamesArr), convertJSONArrayToList(excludedAcronymsArr), unpublishAutomationServices, deleteReferencingProjects);
		else if (clazz == BAADeleteProjectAction.class)
			result = new BAADeleteProjectAction(commonData, maxBASQueryRetries, maxUnpublishCompletionPolls, delayBetweenUnpublishCompletionPolls, projectName, projectAcronym, projecType, convertJSONArrayToList(excludedNamesArr), convertJSONArrayToList(excludedAcronymsArr), unpublishAutomationServices, deleteReferencingProjects);
		else if (clazz == ADSCleanupAction.class)
			result = new ADSCleanupAction(commonData, maxBASQueryRetries, maxUnpublishCompletionPolls, delayBetweenUnpublishCompletionPolls, projectName, projectAcronym, projecType, convertJSONArrayToList(excludedNamesArr), convertJSONArrayToList(excludedAcronymsArr), unpublishAutomationServices, undeployDecisionService, deleteReferencingProjects, adsCleanupActions, gitDeletionType, gitServerUrl, gitUserName, gitApiKey, gitOrgName, gitRepoName, adsDecisionServiceName, adsVersion, maxUndeployCompletionPolls, delayBetweenUndeployCompletionPolls);
		else
			throw new IllegalArgumentException("Unknown sub action implementation class '"+clazz+"'");
		// Reached only for the three known classes; any other class has already thrown.
		return result;
	}
	
	/**
	 * Joins the long names of the allowed types in list order inside brackets. For example, two
	 * types give "[A, B]", with ", " only between entries.
	 */
	private static String getProjectTypesList(List<BAS_PROJECT_TYPE> allowedProjectTypes) {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		final int size = allowedProjectTypes.size();
		for (int i = 0; i < size; i++) {
			sb.append(allowedProjectTypes.get(i).longName);
			if (i < size-1)
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Name, acronym and type may be overwritten by run when they hold a placeholder, so their
	 * values change after the first run.
	 */
	protected String projectName;
	protected String projectAcronym;
	protected String projectType;
	
	/**
	 * Flags that control runInternal: unpublish published snapshots first, and after a failed
	 * delete remove referencing projects and retry once.
	 */
	protected boolean unpublishAutomationServices;
	protected boolean undeployDecisionService;
	protected boolean deleteReferencingProjects;
	/**
	 * Null means no exclusions, which convertJSONArrayToList also returns for an empty array.
	 */
	protected List<String> excludeProjectNames;
	protected List<String> excludeProjectAcronyms;
	/**
	 * Retry count passed to every BAS query made by run and runInternal, except the
	 * referencing-project search, which uses 2.
	 */
	protected int maxBASQueryRetries;
	
	/**
	 * Poll limit and delay passed to BASManagerUtil.unpublishAutomationServices for each published
	 * snapshot.
	 */
	protected int     maxUnpublishCompletionPolls;
	protected int     delayBetweenUnpublishCompletionPolls;
	
	//ADS Cleanup Special
	protected List<ADSCLEANUPTYPE> adsCleanupActions;
	
	/**
	 * Set only for ADS cleanup. toJSON writes git values only when this is non-null.
	 */
	protected GITDELETIONTYPE gitDeletionType;
	protected String gitServerUrl;
	protected String gitUserName;
	protected String gitApiKey;
	protected String gitOrgName;
	protected String gitRepoName;

	/**
	 * The JSON key is "version"; the value is kept under this field name.
	 */
	protected String adsDecisionServiceName;
	protected String adsDecisionServiceVersion;
	/**
	 * -1 when built through the short constructor.
	 */
	protected int     maxUndeployCompletionPolls;
	protected int     delayBetweenUndeployCompletionPolls;
	

	/**
	 * Constructor for actions without ADS cleanup. It passes null for all ADS and git values and
	 * -1 for both undeploy counters.
	 */
	public AbstractDeleteProjectAction(AbstractActionSubActionBase.CommonData commonData, int maxBASQueryRetries, int maxUnpublishCompletionPolls, int delayBetweenUnpublishCompletionPolls, String projectName, String projectAcronym, String projectType, List<String> excludeProjectNames, List<String> excludeProjectAcronyms, boolean unpublishAutomationServices, boolean undeployDecisionService, boolean deleteReferencingProjects) {
		this(commonData, maxBASQueryRetries, maxUnpublishCompletionPolls, delayBetweenUnpublishCompletionPolls, projectName, projectAcronym, projectType, excludeProjectNames, excludeProjectAcronyms, unpublishAutomationServices, undeployDecisionService, deleteReferencingProjects, null, null, null, null, null, null, null, null, null, -1, -1);
	}
	
	/**
	 * Stores every value as given, with no checks or copies; createFromJSON is where the values
	 * are validated.
	 */
	public AbstractDeleteProjectAction(AbstractActionSubActionBase.CommonData commonData, int maxBASQueryRetries, int maxUnpublishCompletionPolls, int delayBetweenUnpublishCompletionPolls, String projectName, String projectAcronym, String projectType, List<String> excludeProjectNames, List<String> excludeProjectAcronyms, boolean unpublishAutomationServices, boolean undeployDecisionService, boolean deleteReferencingProjects, List<ADSCLEANUPTYPE> adsCleanupActions, GITDELETIONTYPE gitDeletionType, String gitServerUrl, String gitUserName, String gitApiKey,  String gitOrgName, String gitRepoName, String adsDecisionServiceName, String adsVersion, int maxUndeployCompletionPolls, int delayBetweenUndeployCompletionPolls) {
		super(commonData, false);
		this.projectName                        = projectName;
		this.projectAcronym                     = projectAcronym;
		this.projectType                        = projectType;
		this.maxBASQueryRetries                 = maxBASQueryRetries;
		this.delayBetweenUnpublishCompletionPolls = delayBetweenUnpublishCompletionPolls;
		this.maxUnpublishCompletionPolls        = maxUnpublishCompletionPolls;
		this.unpublishAutomationServices        = unpublishAutomationServices;
		this.undeployDecisionService            = undeployDecisionService;
		this.deleteReferencingProjects          = deleteReferencingProjects;
		this.excludeProjectNames                = excludeProjectNames;
		this.excludeProjectAcronyms             = excludeProjectAcronyms;
		//ADS Cleanup Special
		this.adsCleanupActions = adsCleanupActions;
		this.gitDeletionType = gitDeletionType;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = gitUserName;
		this.gitApiKey = gitApiKey;
		this.gitOrgName = gitOrgName;
		this.gitRepoName = gitRepoName;
		this.adsDecisionServiceName = adsDecisionServiceName;
		this.adsDecisionServiceVersion = adsVersion;
		this.maxUndeployCompletionPolls = maxUndeployCompletionPolls;
		this.delayBetweenUndeployCompletionPolls = delayBetweenUndeployCompletionPolls;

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
	 * Writes the common entries, then the project settings.
	 */
	@Override
	public JSONObject toJSON() {
		final JSONObject result = toJSONCommon();
		result.put(PROJECTNAME                         , projectName);
		result.put(PROJECTACRONYM                      , projectAcronym);
		result.put(PROJECTTYPE                         , projectType);
		// With org.json, putting a null value removes the key, so unset lists and a null acronym
		// are left out of the result.
		result.put(EXCLUDEPROJECTNAMES                 , excludeProjectNames);
		result.put(EXCLUDEPROJECTACRONYMS              , excludeProjectAcronyms);
		result.put(MAXBASQUERYRETRIES                  , maxBASQueryRetries);
		result.put(MAXUNPUBLISHCOMPLETIONPOLLS         , maxUnpublishCompletionPolls);
		result.put(DELAYBETWEENUNPUBLISHCOMPLETIONPOLLS, delayBetweenUnpublishCompletionPolls);
		result.put(UNPUBLISHAUTOMATIONSERVICES         , unpublishAutomationServices);
		result.put(DELETEREFERENCINGPROJECTS           , deleteReferencingProjects);
		//ADS Cleanup Special
		if (gitDeletionType != null) {
			// Organisation and repo are written only when set, and only alongside a git deletion
			// type.
			result.put(GITDELETETYPE                   , gitDeletionType.label);
			if (gitOrgName != null)
				result.put(GITORGNAME                  , gitOrgName);
			if (gitRepoName != null)
				result.put(GITREPONAME                 , gitRepoName);
		}
		return result;
	}
	
	/**
	 * Converts an array of strings into a list in order. A null or empty array returns null rather
	 * than an empty list, and a non-string entry makes getString throw.
	 */
	protected static List<String> convertJSONArrayToList(JSONArray arr) {
		List<String> result = new ArrayList<String>();
		if (arr == null || arr.length() == 0)
			return null;
		for (int i = 0; i < arr.length(); i++) {
			result.add(arr.getString(i));
		}
		return result;
	}

	/**
	 * When no description is set, the label gets project details appended, for example " - project
	 * P, acronym A, type <label>".
	 */
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {	
		final String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The type is parsed only for a single project, so a "*" name with an unresolved type does
		// not reach BAS_PROJECT_TYPE.parse here.
		final String result = superLabel + 
		    (description == null ? (" - project "+projectName+", acronym "+projectAcronym+(!projectName.equals("*") ? ", type "+BAS_PROJECT_TYPE.parse(projectType).label  : "")) : "");
			return result;
	}
 
	/**
	 * Resolves placeholders, honours the disabled check on the first call, and either processes
	 * every matching project or looks up one project by type. Any placeholder that cannot be
	 * resolved makes it log the text and return a failure status.
	 */
	protected AutomationActionStatus run(ILog debug, int indent, Class clazz, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext, boolean isFirstCall) {
		final String indentStr = getIndent(indent);
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		boolean resolvedProjectNameVariable = false;
		// The placeholder is replaced in the field itself. Without a "projectInfo" entry, the
		// field is set to an explanatory message and the resolved flag stays false.
		if ("!projectName!".equals(projectName)) {
			if (internalContext.containsKey("projectInfo")) {
				projectName  = ((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).projectName;
				resolvedProjectNameVariable = true;
			} else
				projectName  = "Placeholder '"+projectName+"' could not be resolved - Likely no proceeding (active) 'EXTRACTTWXPROJECTINFO' action";
		} else {
			resolvedProjectNameVariable = true;
		}
		
		boolean resolvedProjectAcronymVariable = false;
		// Same resolution as for the name, using the acronym of the extracted project info.
		if ("!projectAcronym!".equals(projectAcronym)) {
			if (internalContext.containsKey("projectInfo")) {
				projectAcronym  = ((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).projectAcronym;
				resolvedProjectAcronymVariable = true;
			} else
				projectAcronym  = "Placeholder '"+projectAcronym+"' could not be resolved - Likely no proceeding (active) 'EXTRACTTWXPROJECTINFO' action";
		} else {
			resolvedProjectAcronymVariable = true;
		}
		
		boolean resolvedProjectTypeVariable = false;
		// The type placeholder is resolved when the type field holds "!projectType!".
		if ("!projectType!".equals(projectType)) {
			// The type comes from ProjectInfo.getProjectType, so it must parse as a project type
			// later in this method.
			if (internalContext.containsKey("projectInfo")) {
				projectType  = ((TWXFileHandler.ProjectInfo)internalContext.get("projectInfo")).getProjectType();
				resolvedProjectTypeVariable = true;
			} else
				projectType  = "Placeholder '"+projectType+"' could not be resolved - Likely no proceeding (active) 'EXTRACTTWXPROJECTINFO' action";
		} else {
			resolvedProjectTypeVariable = true;
		}
		
		// The disabled result is returned only on the first call; later calls go on even if the
		// check reports something.
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (isFirstCall && disabledCheckResult != null)
			return disabledCheckResult;
		
		/* print FINE logging */
		if (!resolvedProjectNameVariable) {
			// Each unresolved placeholder logs its message text, which was stored in the field
			// above.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", projectName);
		}
		if (!resolvedProjectAcronymVariable) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", projectAcronym);
		}
		if (!resolvedProjectTypeVariable) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", projectType);
		}
		// Deletion starts only if all three values resolved.
		if (resolvedProjectNameVariable && resolvedProjectAcronymVariable && resolvedProjectTypeVariable) {
			if (isFirstCall)
				printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
			final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();

			// Surrounding spaces are ignored when detecting "*".
			if (projectName.trim().equals("*")) {
				
				// Lists all projects of the configured type, leaving out excluded names and
				// acronyms, before deleting them one by one.
				final List<BASType> projects = BASManagerUtil.searchForAllBASProjects(debug, rConfig, basRESTEndpointUrl, BAS_PROJECT_TYPE.parse(projectType), true, excludeProjectNames, excludeProjectAcronyms, maxBASQueryRetries);
				// An empty search is a skip, not a failure, and still prints the footer.
				if (projects.isEmpty()) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, "Skipping deletion as no matching "+BAS_PROJECT_TYPE.parse(projectType).label+" found");
					printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
					return AutomationActionStatus.SKIP;
				}
				
				AutomationActionStatus finalDeletionResult = null;
				// Projects are deleted in list order. The footer flag is true only for the last
				// one, so the footer is printed once after the loop.
				for (int i = 0; i < projects.size(); i++) {
					BASType project = projects.get(i);
					final boolean lastProject = i == projects.size() - 1;
					final AutomationActionStatus deletionResult 
						= runInternal(debug, isFineLoggable, indent, start, clazz.getSimpleName(), rConfig, localConfig, project, globalContext, internalContext, false, lastProject); 
					// FAILURE stops the loop at once. FAILUREANDSKIPREMAINING and FAILUREINTERNAL
					// are remembered and the loop goes on; a later one overwrites an earlier one.
					if (deletionResult == AutomationActionStatus.FAILURE) {
						return deletionResult;
					} else if (deletionResult == AutomationActionStatus.FAILUREANDSKIPREMAINING || deletionResult == AutomationActionStatus.FAILUREINTERNAL) {
						finalDeletionResult = deletionResult;
					}
				}
				// A remembered FAILUREINTERNAL becomes FAILUREANDSKIPREMAINING or FAILURE
				// depending on isSkipSubactionsOnFailure. A remembered FAILUREANDSKIPREMAINING is
				// returned as is, and nothing remembered means SUCCESS.
				return finalDeletionResult == AutomationActionStatus.FAILURE || finalDeletionResult == AutomationActionStatus.FAILUREINTERNAL
					? (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE)
					: ( finalDeletionResult != null ? finalDeletionResult : AutomationActionStatus.SUCCESS ) ;
				
			} else {
				BASTypeBaseImpl prj = null;
				// Each type has its own lookup. ADS projects are looked up by name only, and a
				// type outside this list leaves prj null.
				final BAS_PROJECT_TYPE projectTypeEnum = BAS_PROJECT_TYPE.parse(projectType);
				if (projectTypeEnum == BAS_PROJECT_TYPE.BAA_APP)
					prj = BASManagerUtil.searchForAPPApp(debug, rConfig, basRESTEndpointUrl, projectName, projectAcronym, maxBASQueryRetries);
				else if (projectTypeEnum == BAS_PROJECT_TYPE.BAA_TK)
					prj = BASManagerUtil.searchForAPPTK(debug, rConfig, basRESTEndpointUrl, projectName, projectAcronym, maxBASQueryRetries);
				else if (projectTypeEnum == BAS_PROJECT_TYPE.BAA_TEMPLATE)
					prj = BASManagerUtil.searchForAPPTemplate(debug, rConfig, basRESTEndpointUrl, projectName, projectAcronym, maxBASQueryRetries);
				else if (projectTypeEnum == BAS_PROJECT_TYPE.WF_PA)
					prj = BASManagerUtil.searchForWFPA(debug, rConfig, basRESTEndpointUrl, projectName, projectAcronym, maxBASQueryRetries);
				else if (projectTypeEnum == BAS_PROJECT_TYPE.WF_TK)
					prj = BASManagerUtil.searchForWFTK(debug, rConfig, basRESTEndpointUrl, projectName, projectAcronym, maxBASQueryRetries);
				else if (projectTypeEnum == BAS_PROJECT_TYPE.WF_TEMPLATE)
					prj = BASManagerUtil.searchForWFTemplate(debug, rConfig, basRESTEndpointUrl, projectName, projectAcronym, maxBASQueryRetries);
				else if (projectTypeEnum == BAS_PROJECT_TYPE.ADS)
					prj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, projectName, maxBASQueryRetries);
				// A project that does not exist is skipped. This return prints no footer.
				if (prj == null) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, "Skipping deletion of "+projectTypeEnum.label+" '"+projectName+"' "+(projectAcronym != null ? "("+projectAcronym+") " : "")+"- "+projectTypeEnum.label+" does not exist");	
					return AutomationActionStatus.SKIP;
				}		
				// For a single project the footer is printed only on the first call.
				return runInternal(debug, isFineLoggable, indent, start, clazz.getSimpleName(), rConfig, localConfig, prj, globalContext, internalContext, false, isFirstCall); 
			}	
		} else
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	}
		
	/**
	 * Subclass hook that runs after the snapshot checks and before deletion. Any result other than
	 * SUCCESS stops runInternal and is returned unchanged.
	 */
	protected AutomationActionStatus performCustomPreDeletionStep(ILog debug, final boolean isFineLoggable, int indent, String indentStr, long start, final String subactionName, RetrievalConfig rConfig, ILocalConfig localConfig, BASType basProject, Map<String, String> globalContext, Map<String, Object> internalContext) {
		return AutomationActionStatus.SUCCESS;
	}

	/**
	 * Deletes one project and, when allowed, first deletes the projects that block it, by calling
	 * itself with isNestedCall true and no footer. outputFooter controls the footer printed in the
	 * finally block.
	 */
	protected AutomationActionStatus runInternal(ILog debug, final boolean isFineLoggable, int indent, long start, final String subactionName, RetrievalConfig rConfig, ILocalConfig localConfig, BASType basProject, Map<String, String> globalContext, Map<String, Object> internalContext, boolean isNestedCall, boolean outputFooter) {
		final String indentStr = getIndent(indent);
		
		final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();		
		try {
		
			/* Check whether one of the snapshots is published, that cannot be deleted */
			final List<Snapshot> snapshots = BASManagerUtil.getSnapshots(debug, rConfig, basRESTEndpointUrl, basProject, maxBASQueryRetries);
			// Every published snapshot must be unpublished first. With unpublishing off, the first
			// published snapshot fails the action before anything is deleted.
			for (Snapshot snapshot : snapshots) {
				if (snapshot.isPublished) {
					// Unpublishing goes snapshot by snapshot, and the first unsuccessful one ends
					// the method with a failure status.
					if (unpublishAutomationServices) {
						final long startUnpublish = System.currentTimeMillis();
						final AutomationServiceUnpublishResult unpublishResult = BASManagerUtil.unpublishAutomationServices(debug, rConfig, basRESTEndpointUrl, basProject, basProject.getDisplayName(), snapshot.name, maxUnpublishCompletionPolls, delayBetweenUnpublishCompletionPolls);
						final long endUnpublish = System.currentTimeMillis();
				    	if (unpublishResult.success)
				    		printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Successfully unpublished automation services of"+(isNestedCall ? " referencing" : "")+" solution '"+basProject.getDisplayName()+"', snapshot '"+snapshot.display_name+"' ("+snapshot.name+") - Took '"+DateUtil.convertMillisToString(endUnpublish-startUnpublish, true)+"'");
				    	else {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Failure unpublishing automation service of"+(isNestedCall ? " referencing" : "")+" solution '"+basProject.getDisplayName()+"', snapshot '"+snapshot.display_name+"' ("+snapshot.name+") - Took '"+DateUtil.convertMillisToString(endUnpublish-startUnpublish, true)+"'\n"+unpublishResult.toString());
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				    	}
					} else {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Failure - "+(isNestedCall ? " referencing s" : "S")+"olution '"+basProject.getDisplayName()+"', snapshot '"+snapshot.display_name+"' ("+snapshot.name+") is published and can therefore not be deleted");	
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
				}
			}
			
			/* delete */
			AutomationActionStatus finalResult = null;
			
			// The hook runs only after every published snapshot was unpublished successfully.
			final AutomationActionStatus preDeletionResult = performCustomPreDeletionStep(debug, isFineLoggable, indent, indentStr, start, subactionName, rConfig, localConfig, basProject, globalContext, internalContext);
			if (preDeletionResult != AutomationActionStatus.SUCCESS) {
				return preDeletionResult;
			}
			
			long startDelete = System.currentTimeMillis();
			// The delete call uses the project's repo id, id and the short name of its type.
			DeleteProjectResult deleteProjectResult = BASManagerUtil.deleteProject(debug, rConfig, basRESTEndpointUrl, basProject.getRepoId(), basProject.getId(), basProject.getType().shortName);
	    	long endDelete = System.currentTimeMillis();
	    	if (deleteProjectResult.successful) {
	    		printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Successfully deleted"+(isNestedCall ? " referencing " : " ")+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+") - Took '"+DateUtil.convertMillisToString(endDelete-startDelete, true)+"'");
	    		// finalResult is still null here, so a first-time successful delete returns
	    		// SUCCESS.
	    		return finalResult != null ? finalResult : AutomationActionStatus.SUCCESS;
	    	} else if ("CWTBG0740E".equals(deleteProjectResult.errorNumber)){
	    		// This error number is reported as a locked project and returns FAILUREINTERNAL
	    		// without trying referencing projects. A "*" run in run() then goes on with the
	    		// next project.
	    		printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Failure deleting LOCKED"+(isNestedCall ? " referencing " : " ")+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+"), last edited by user '"+basProject.getLastModifiedUserName()+"/"+basProject.getLastModifiedFullUserName()+"' - Took '"+DateUtil.convertMillisToString(endDelete-startDelete, true)+"'\n"+deleteProjectResult.toString()); 
	    		return AutomationActionStatus.FAILUREINTERNAL;
	    	} else {
	    		// Any other failure is logged and control falls through to the referencing-project
	    		// handling below.
	    		printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Failure deleting"+(isNestedCall ? " referencing " : " ")+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+"), last edited by user '"+basProject.getLastModifiedUserName()+"/"+basProject.getLastModifiedFullUserName()+"' - Took '"+DateUtil.convertMillisToString(endDelete-startDelete, true)+"'\n"+deleteProjectResult.toString());
	    	}			
			// Only the acronyms returned by the failed delete are used; if there are none, the
			// method falls through to the failure status at the end.
			if (deleteReferencingProjects) {	
				if (!deleteProjectResult.referencingAcronyms.isEmpty()) {
					// Referencing projects are searched only in the other types of the project's
					// group, in the order given, and the first match wins.
					List<BAS_PROJECT_TYPE> searchTypes = BAS_PROJECT_TYPE.getOtherInGroup(basProject.getType());
					for (String referencingProject : deleteProjectResult.referencingAcronyms) {
						BASType nextBASProject = null;
						/* search for project with acronym in the other types of the group */
						for (BAS_PROJECT_TYPE prjType : searchTypes) {							
							// The search uses an empty name, the acronym, and 2 retries instead of
							// the configured count.
							nextBASProject = BASManagerUtil.searchForBASProject(debug, rConfig, basRESTEndpointUrl, prjType, "", referencingProject, 2);
							if (nextBASProject != null)
								break;
						}
						// An acronym with no matching project fails the whole delete before any
						// retry.
						if (nextBASProject == null) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Could not find "+(isNestedCall ? " referencing" : "")+" project with acronym '"+referencingProject+"' for "+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+")");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}

						// Nested deletes are indented one level deeper and may in turn delete
						// their own referencing projects.
						final AutomationActionStatus result 
							= runInternal(debug, isFineLoggable, indent + 1, start, subactionName, rConfig, localConfig, nextBASProject, globalContext, internalContext, true, false);
						
						// FAILUREINTERNAL, such as a locked project, is remembered and the
						// remaining referencing projects are still tried. FAILURE and
						// FAILUREANDSKIPREMAINING stop at once.
						if (result == AutomationActionStatus.FAILUREINTERNAL)
							finalResult = result;
						if (result == AutomationActionStatus.FAILURE 
							|| result == AutomationActionStatus.FAILUREANDSKIPREMAINING) 
						{
							return result;
						}
					}
					// The delete is retried exactly once, and only if no referencing delete ended
					// with FAILUREINTERNAL.
					if (finalResult != AutomationActionStatus.FAILUREINTERNAL) {
						/* Try deletion again */
						startDelete = System.currentTimeMillis();
						// The retry's result replaces the first one, and its outcome is final:
						// there is no further cycle.
						deleteProjectResult = BASManagerUtil.deleteProject(debug, rConfig, basRESTEndpointUrl, basProject.getRepoId(), basProject.getId(), basProject.getType().shortName);
						endDelete = System.currentTimeMillis();
				    	if (deleteProjectResult.successful) {
				    		printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Successfully deleted "+(isNestedCall ? " referencing " : " ")+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+") after deleting referencing projects - Took '"+DateUtil.convertMillisToString(endDelete-startDelete, true)+"'");
				    		// finalResult can only be null here, so this returns SUCCESS.
				    		return finalResult != null ? finalResult : AutomationActionStatus.SUCCESS;
				    	} else {
				    		printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Failure deleting"+(isNestedCall ? " referencing " : " ")+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+") - Took '"+DateUtil.convertMillisToString(endDelete-startDelete, true)+"'\n"+deleteProjectResult.toString()); 
				    		return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
				    				: AutomationActionStatus.FAILURE;
				    	}
					} else {
						// A remembered FAILUREINTERNAL from a referencing delete turns into
						// FAILURE or FAILUREANDSKIPREMAINING for this project.
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "runInternal", System.currentTimeMillis() - start, "Failure deleting"+(isNestedCall ? " referencing " : " ")+basProject.getType().label+" '"+basProject.getDisplayName()+"' ("+basProject.getAcronym()+") as one or multiple referencing projects could not be deleted. See previous output for details");
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}
				}		
			}
			// Reached when the first delete failed and referencing projects were not handled,
			// either because the flag is off or because no referencing acronyms were reported.
			return isSkipSubactionsOnFailure
		    		? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		} finally {
			// Runs on every return and on exceptions, so a caller asking for the footer gets it
			// whatever the outcome.
			if (outputFooter)
				printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);		
		}
	}

}
