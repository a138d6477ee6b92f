/*
 * Builds and runs a sub-action that clears BAI artifacts of one configured type: all documents in
 * matching indices, dashboards, or goals. createFromJSON checks the JSON config (in full in
 * validation-only mode, otherwise only the required keys when enabled), parses the type, trims the
 * names and builds the instance; run then branches on the type and calls BAIManagerUtil to look up
 * and delete. Index metadata is cached in the shared internalContext map per endpoint URL, so
 * later sub-actions can reuse it. Goals referenced by a dashboard can have that dashboard removed
 * first through deleteDashboards. Every failure path returns FAILUREANDSKIPREMAINING when
 * isSkipSubactionsOnFailure is set, else FAILURE.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import static com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus.FAILURE;
import static com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus.FAILUREANDSKIPREMAINING;
import static com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus.SKIP;
import static com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus.SUCCESS;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAI_ARTIFACT_TYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Dashboard;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Dashboards;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goal;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Goals;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Indices;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The key constants below name the JSON properties that createFromJSON reads and toJSON writes
 * back.
 */
public class DeleteBAIArtifactAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = DeleteBAIArtifactAction.class.getName();
	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER = "DELETEARTIFACT";

	protected static final String ARTIFACTNAMES = "artifactNames";
	protected static final String ARTIFACTTYPE = "artifactType";
	/**
	 * Its boolean value ends up in the deleteReferencedDashboard field and is consumed only by
	 * deleteGoals.
	 */
	protected static final String DELETEREFERENCEDDASHBOARD = "deleteReferencingDashboard";
	protected static final String EXCLUDEARTIFACTNAMES = "excludeArtifactNames";

	/**
	 * Required keys handed to validateConfig in validation-only mode; outside it, createFromJSON
	 * checks them itself when the action is enabled.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			new String [] {ARTIFACTNAMES, ARTIFACTTYPE}
	);

	/**
	 * Optional keys, each paired with an Optional value, handed to validateConfig next to the
	 * required list.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();

	static {
		OPTIONALCONFIGPARAMS.put(DELETEREFERENCEDDASHBOARD, new Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(EXCLUDEARTIFACTNAMES, new Optional(true, "-not used-"));
	}
	
	/**
	 * In validation-only mode, problems are collected by validateConfig against a throwaway
	 * instance instead of being thrown. Either way an instance is returned, built from whatever
	 * keys are present: a missing names array gives an empty list, and a missing type leaves
	 * artifactType null.
	 */
	public static DeleteBAIArtifactAction createFromJSON(
			ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		final CommonData commonData = getCommonData(debug, parent, localConfig, config);
		BAI_ARTIFACT_TYPE artifactType = null;
		if (localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is enabled for this class, otherwise
			// null.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, 
					indent,
					false,
					"DeleteBAIArtifactAction",
					localConfig.isOnlyValidationWithInfo(), 
					stats, 
					parent, 
					new DeleteBAIArtifactAction(config), 
					localConfig, 
					config, 
					null, 
					EXPECTEDCONFIGPARAMS, 
					null, 
					OPTIONALCONFIGPARAMS
			);
		} else {
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so the required-key checks are
			// skipped and the instance may be built with no names and a null type.
			if ( (isEnabled != null) && isEnabled) {
				if (!config.has(ARTIFACTNAMES)) throw new IllegalArgumentException("Parameter '"+ARTIFACTNAMES+"' is missing");
				if (!config.has(ARTIFACTTYPE)) throw new IllegalArgumentException("Parameter '"+ARTIFACTTYPE+"' is missing");
			}
		}
		// Runs in both validation and normal mode; a missing artifactType stays null, and an
		// unparsable one throws only outside validation.
		if (config.has(ARTIFACTTYPE)) {
			try {
				// The raw string goes through resolve before parsing, so the config may hold a
				// value that resolve turns into a type label.
				artifactType = BAI_ARTIFACT_TYPE.parse(resolve(debug, localConfig, config.getString(ARTIFACTTYPE)));
			} catch (IllegalArgumentException e) {
				if (!localConfig.isOnlyValidation()) throw e;
			}
		}
		// Names are trimmed, so [" * "] becomes ["*"], which run treats as the wildcard.
		JSONArray artifactNamesArr = config.has(ARTIFACTNAMES) ? config.getJSONArray(ARTIFACTNAMES) : null;
		final List<String> artifactNames = new ArrayList<String>();
		int size = artifactNamesArr != null ? artifactNamesArr.length() : 0;
		for (int i=0; i<size; i++) {
			artifactNames.add(artifactNamesArr.getString(i).trim());
		}
		// The exclusion list is used only by the wildcard dashboard branch in run, where it is
		// passed to getDashboards.
		final JSONArray excludedArtifactNamesArr = config.has(EXCLUDEARTIFACTNAMES) ? config.getJSONArray(EXCLUDEARTIFACTNAMES) : null;
		final List<String> excludeArtifactNames = new ArrayList<String>();
		size = excludedArtifactNamesArr != null ? excludedArtifactNamesArr.length() : 0;
		for (int i=0; i<size; i++) {
			excludeArtifactNames.add(excludedArtifactNamesArr.getString(i).trim());
		}
		// An absent key gives null, which deleteGoals treats the same as false.
		final Boolean deleteReferencedGoals = config.has(DELETEREFERENCEDDASHBOARD) ? config.getBoolean(DELETEREFERENCEDDASHBOARD) : null;
		return new DeleteBAIArtifactAction(commonData, artifactNames, artifactType, excludeArtifactNames, deleteReferencedGoals);
	}
	
	/**
	 * Adds one error and increments errorCount when the type does not parse; a missing type is
	 * left to the required-parameter check done by validateConfig.
	 */
	@Override
	protected void customValidation(ILog log, ILocalConfig localConfig, JSONObject config, AutomationScriptValidationStats stats, List<String> messages) {
		if (!config.has(ARTIFACTTYPE)) return;
		try {
			BAI_ARTIFACT_TYPE.parse(resolve(log, localConfig, config.getString(ARTIFACTTYPE)));
		} catch (IllegalArgumentException e) {
			stats.errorCount++;
			messages.add("Error - "+e.getMessage()+"for mandatory config param '"+ARTIFACTTYPE+"'");
		}
	}
	
	/**
	 * Set only by the public constructor; the private validation constructor leaves them null.
	 */
	protected List<String> artifactNames;
	protected BAI_ARTIFACT_TYPE artifactType;
	protected Boolean deleteReferencedDashboard;
	protected List<String> excludeArtifactNames;

	/**
	 * Used only in validation-only mode, as the instance handed to validateConfig.
	 */
	private DeleteBAIArtifactAction(JSONObject config) {
		super(new CommonData(null, config, true, false, null, null, 0, 0, null, null, false), false);
	}
	
	public DeleteBAIArtifactAction(CommonData commonData, List<String> artifactNames, BAI_ARTIFACT_TYPE artifactType, List<String> excludeArtifactNames, final Boolean deleteReferencedDashboard) {
		super(commonData, false);
		this.artifactNames = artifactNames;
		this.artifactType = artifactType;
		this.excludeArtifactNames = excludeArtifactNames;
		this.deleteReferencedDashboard = deleteReferencedDashboard;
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
	 * Writes back the same keys createFromJSON reads. The type is written as its label, and the
	 * flag is omitted when null, so reloading the output yields null again.
	 */
	@Override
	public JSONObject toJSON()  {
		JSONObject result = toJSONCommon();
		JSONArray artifactNamesArr = new JSONArray();
		for (String artifactName : this.artifactNames) {
			artifactNamesArr.put(artifactName);
		}
		result.put(ARTIFACTNAMES, artifactNamesArr);
		final JSONArray excludeArtifactNamesArr = new JSONArray();
		for (String artifactName : this.excludeArtifactNames) {
			excludeArtifactNamesArr.put(artifactName);
		}
		result.put(EXCLUDEARTIFACTNAMES, excludeArtifactNamesArr);
		result.put(ARTIFACTTYPE, this.artifactType.label);
		if (this.deleteReferencedDashboard != null)
			result.put(DELETEREFERENCEDDASHBOARD, this.deleteReferencedDashboard);
		return result;
	}

	/**
	 * Order: disabled check, start message, branch on type, and in the finally block a completion
	 * message printed on every return and on any thrown exception.
	 */
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		// A non-null result is returned at once, before the start message, and the finally block
		// is not entered.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		try {
			if (this.artifactType == BAI_ARTIFACT_TYPE.INDEX) {
				final String baiESRESTEndpointUrl = localConfig.getESRESTEndpointUrl();
				// The cache key is "indices_" plus the endpoint URL, so endpoint "es1" gives
				// "indices_es1". A failed lookup is not stored, so a later run queries again.
				Indices indices = (Indices)internalContext.get("indices_"+baiESRESTEndpointUrl);
				if (indices == null) {
					indices = BAIManagerUtil.getIndices(debug, rConfig, baiESRESTEndpointUrl);
					if (!indices.success) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Indices could not be determined - "+indices);
						return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
					}
					internalContext.put("indices_"+baiESRESTEndpointUrl, indices);
				}
				// Starts as SKIP and becomes SUCCESS only after at least one delete, so all-empty
				// indices yield SKIP. An unknown base name returns a failure immediately, even
				// after earlier indices were cleared.
				AutomationActionStatus overallResult = SKIP; 
				for (String artifactName : this.artifactNames) {
					// possible that the base name identifies more than one actual index 
					List<Indices.Index> replacements = indices.indexByBaseName.get(artifactName); 								
					if (replacements == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Index name for index fragment '"+artifactName+"' could not be found");
						return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
					}
					for (Indices.Index replacement : replacements) {
						// Empty indices are not sent a delete request and do not change
						// overallResult.
						if (BAIManagerUtil.isIndexEmpty(debug, rConfig, baiESRESTEndpointUrl, replacement.name)) {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of data in index '"+replacement.name+"' - Index is already empty");
						} else {
							final boolean result = BAIManagerUtil.deleteAllDocsFromIndex(debug, rConfig, baiESRESTEndpointUrl, replacement.name);
							if (result) {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted data in index '"+replacement.name+"'");
								overallResult = SUCCESS;
							} else {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Error deleting data in index '"+replacement.name+"'");
								return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
							}
						}
					}
				}
				if (overallResult  == SKIP) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of all data in indices - Indices are already empty");
				}
				return overallResult;
			} else if (this.artifactType == BAI_ARTIFACT_TYPE.DASHHBOARD) {
				final String baiBPCRESTEndpointUrl = localConfig.getBAIBPCRESTEndpointUrl();
				// Only a list of exactly one "*" is the wildcard; ["*", "x"] is looked up as two
				// literal names.
				if ( (this.artifactNames.size() == 1) && this.artifactNames.get(0).equals("*")) {
					// The excluded names are applied inside getDashboards, so an empty result may
					// mean every dashboard was excluded.
					final Dashboards dashboards = BAIManagerUtil.getDashboards(debug, rConfig, baiBPCRESTEndpointUrl, true, this.excludeArtifactNames);
					if (dashboards.dashboardsByName.isEmpty()) {
						printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of dashboards - No dashboards found");
						return SKIP;
					}
					if (deleteDashboards(debug, isFineLoggable, indentStr, rConfig, baiBPCRESTEndpointUrl, false, dashboards))
						return SUCCESS;
						// Reached only when deleteDashboards returned false.
						return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
				} else {
					// Every named dashboard is fetched before any is deleted, so a missing or
					// failing name stops the action with nothing deleted. One missing name returns
					// SKIP for the whole action even if the others exist.
					Dashboards dashboards = new Dashboards();
					for (String artifactName : this.artifactNames) {
						final Dashboard dashboard = BAIManagerUtil.getDashboard(debug, rConfig, baiBPCRESTEndpointUrl, artifactName);
						if (dashboard.doesExist() && !dashboard.hasError()) {
							dashboards.addDashboard(dashboard);
						} else if (!dashboard.doesExist()) {
							printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of dashboard '"+artifactName+"' - Dashboard does not exist");
							return SKIP;
						} else if (dashboard.hasError()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure while retrieving dashboard '"+artifactName+"' - "+dashboard.outputMessage);
							return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
						}
					}
					if (deleteDashboards(debug, isFineLoggable, indentStr, rConfig, baiBPCRESTEndpointUrl, false, dashboards))
						return SUCCESS;
						return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
					}
			} else if (this.artifactType == BAI_ARTIFACT_TYPE.GOAL) {
				final String baiBPCRESTEndpointUrl = localConfig.getBAIBPCRESTEndpointUrl();
				if ( (this.artifactNames.size() == 1) && this.artifactNames.get(0).equals("*")) {
					final Goals goals = BAIManagerUtil.getGoals(debug, rConfig, baiBPCRESTEndpointUrl);
					
					if (goals.goalsByName.isEmpty()) {
						printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of goals - No goals found");
						return SKIP;
					} else {
						// The flag decides whether goals shown on a dashboard can be deleted at
						// all; see deleteGoals.
						if (deleteGoals(debug, isFineLoggable, indentStr, rConfig, baiBPCRESTEndpointUrl, this.deleteReferencedDashboard, goals))
							return SUCCESS;
							return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
					}
						
					
				} else {
					// As with dashboards, all goals are fetched first, so a missing name returns
					// SKIP and a retrieval error returns a failure before any deletion.
					Goals goals = new Goals();
					for (String artifactName : this.artifactNames) {
						final Goal goal = BAIManagerUtil.getGoal(debug, rConfig, baiBPCRESTEndpointUrl, artifactName);
						if (goal.doesExist() && !goal.hasError()) {
							goals.addGoal(goal);
						} else if (!goal.doesExist()) {
							printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of goal '"+artifactName+"' - Goal does not exist");
							return SKIP;
						} else if (goal.hasError()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure while retrieving goal '"+artifactName+"' - "+goal.outputMessage);
							return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
						}
					}
					if (deleteGoals(debug, isFineLoggable, indentStr, rConfig, baiBPCRESTEndpointUrl, this.deleteReferencedDashboard, goals))
						return SUCCESS;
						return this.isSkipSubactionsOnFailure ? FAILUREANDSKIPREMAINING : FAILURE;
					}				
			}
			// Reached when the type matches none of the three branches, including a null type;
			// nothing is deleted.
			return SUCCESS;
		} finally {
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

	/**
	 * Deletes by id in the map's iteration order and stops at the first failed delete; dashboards
	 * already deleted stay deleted. deleteReferencing only changes the log wording. An empty set
	 * returns true.
	 */
	private boolean deleteDashboards(ILog debug, boolean isFineLoggable,
			final String indentStr, RetrievalConfig rConfig, final String baiBPCRESTEndpointUrl, 
			boolean deleteReferencing, final Dashboards dashboards) {
		for (Dashboard dashboard : dashboards.dashboardsByName.values()) {
			final Dashboard deletedDashboard = BAIManagerUtil.deleteDashboard(debug, rConfig, baiBPCRESTEndpointUrl, dashboard.id);
			if (deletedDashboard.hasError()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteDashboards", "Failure deleting"+(deleteReferencing ? " referencing" : "")+" dashboard '"+dashboard.name+"' - "+deletedDashboard.outputMessage);
				return false;
			} else {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteDashboards", "Sucessfully deleted"+(deleteReferencing ? " referencing" : "")+" dashboard '"+dashboard.name+"'");
			}
		}
		return true;
	}

	
	/**
	 * Goals are handled one by one, so when a later goal fails, earlier goals (and any dashboards
	 * removed for them) are already gone. A goal used in a dashboard fails the whole call unless
	 * the flag is true.
	 */
	private boolean deleteGoals(ILog debug, boolean isFineLoggable,
			final String indentStr, RetrievalConfig rConfig, final String baiBPCRESTEndpointUrl, 
			Boolean deleteReferencedDashboard, final Goals goals) {
		for (Goal goal : goals.goalsByName.values()) {
			if (goal.isUsedInDashboard()) {
				if (deleteReferencedDashboard == null || !deleteReferencedDashboard) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteGoals", "Failure deleting goal '"+goal.name+"' - Goal is referenced by dashboard '"+goal.displayableDashboardName+"'");
					return false;
				}
				final Dashboards dashboards = new Dashboards();
				// The referencing dashboard is looked up by its display name and deleted before
				// the goal itself, unless an earlier goal already removed it.
				final Dashboard referencingDashboard = BAIManagerUtil.getDashboard(debug, rConfig, baiBPCRESTEndpointUrl, goal.displayableDashboardName);
				// When no dashboard is found by that display name, the goal is still deleted; a
				// failed dashboard delete returns false with the goal left in place.
				if (referencingDashboard.doesExist()) {
					dashboards.addDashboard(referencingDashboard);
					boolean result = deleteDashboards(debug, isFineLoggable, indentStr, rConfig, baiBPCRESTEndpointUrl, true, dashboards);
					if (!result) return false;
				}
			}
			// The goal is deleted by the id from its earlier lookup, not by name.
			final Goal deletedGoal = BAIManagerUtil.deleteGoal(debug, rConfig, baiBPCRESTEndpointUrl, goal.id);
			if (deletedGoal.hasError()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteGoals", "Failure deleting goal '"+goal.name+"' - "+deletedGoal.outputMessage);
				return false;
			} else {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteGoals", "Sucessfully deleted goal '"+goal.name+"'");
			}
		}
		// True only when every goal in the set was deleted; an empty set (possible in the named
		// branch with an empty names list) also gives true, which run reports as SUCCESS.
		return true;
	}
	
}
