/*
 * Installs a workflow solution from a TWX file stored under the parent action's resource folder,
 * as one sub-action of a scripted deployment. createFromJSON turns a JSON config into an instance
 * (or only validates it), and toJSON writes the same keys back. At run time, placeholder values
 * for the file name, acronym and snapshot are filled from the shared internal context that earlier
 * sub-actions write. The server is then asked whether that acronym and snapshot are already
 * installed. If so, the step skips, or, when environment variables differ from the TWX, runs the
 * inherited project removal and installs again.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AbstractDeleteProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASTypeBaseImpl;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.AsyncStatus;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.WorkflowManagerUtil;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends the delete-project base so that an installed project can be removed with the same
 * settings before it is reinstalled.
 */
public class InstallSolutionAction extends AbstractDeleteProjectAction implements ISubAction {

	public static final String CLASSNAME = InstallSolutionAction.class.getName();
	public static final String IDENTIFIER = "INSTALLSOLUTION";
	
	/**
	 * Config key for the TWX file name, relative to the resources base path plus the parent's
	 * relative base path.
	 */
	private static final String TWXFILE							= "twxFile";
	private static final String PAACRONYM 						= "paAcronym";
	private static final String PASNAPSHOT 						= "paSnapshot";
	
	private static final String CHECKFORUPDATEDENVVARS			= "checkForUpdatedEnvironmentVariables";
	
	/**
	 * The key text is "undeployOptions" even though the constant is named UPDATEOPTIONS, so
	 * configs must use "undeployOptions".
	 */
	private static final String UPDATEOPTIONS 					= "undeployOptions";
	
	/**
	 * These three keys must be present whenever the sub-action is enabled and validation is not
	 * the only goal.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS 		= Arrays.asList(TWXFILE, PAACRONYM, PASNAPSHOT);
	/**
	 * Optional keys paired with default text passed to the validator; filled once by the static
	 * block below.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	static {
		OPTIONALCONFIGPARAMS.put(CHECKFORUPDATEDENVVARS, 		new Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(UPDATEOPTIONS, 				new Optional(true, "unpublishAutomationServices=true"));
	}
	
	/**
	 * Settings for the inherited delete step; a null Integer means the constructor substitutes its
	 * own default.
	 */
	public static class UndeployOptions {
		
		public Integer maxBASQueryRetries;
		public Integer maxUnpublishCompletionPolls;
		public Integer delayBetweenUnpublishCompletionPolls;
		public boolean unpublishAutomationServices;
		
		/**
		 * A null argument or an absent key gives a null field, except unpublishAutomationServices,
		 * which defaults to true. For example {"maxBASQueryRetries":3} yields 3, null, null and
		 * true.
		 */
		public static UndeployOptions fromJSON (final JSONObject updateOptionsJSON) {
			
			final Integer maxBASQueryRetries = updateOptionsJSON!=null && updateOptionsJSON.has("maxBASQueryRetries") ? updateOptionsJSON.getInt("maxBASQueryRetries") : null;
			final Integer maxUnpublishCompletionPolls = updateOptionsJSON!=null && updateOptionsJSON.has("maxUnpublishCompletionPolls") ? updateOptionsJSON.getInt("maxUnpublishCompletionPolls") : null;
			final Integer delayBetweenUnpublishCompletionPolls = updateOptionsJSON!=null && updateOptionsJSON.has("delayBetweenUnpublishCompletionPolls") ? updateOptionsJSON.getInt("delayBetweenUnpublishCompletionPolls") : null;
			final boolean unpublishAutomationServices = updateOptionsJSON!=null && updateOptionsJSON.has("unpublishAutomationServices") ? updateOptionsJSON.getBoolean("unpublishAutomationServices") : true;

			return new UndeployOptions(maxBASQueryRetries, maxUnpublishCompletionPolls, delayBetweenUnpublishCompletionPolls, unpublishAutomationServices);
		}
		
		public UndeployOptions(final Integer maxBASQueryRetries, final Integer maxUnpublishCompletionPolls, final Integer delayBetweenUnpublishCompletionPolls, final boolean unpublishAutomationServices) {
			this.maxBASQueryRetries = maxBASQueryRetries;
			this.maxUnpublishCompletionPolls = maxUnpublishCompletionPolls;
			this.delayBetweenUnpublishCompletionPolls = delayBetweenUnpublishCompletionPolls;
			this.unpublishAutomationServices = unpublishAutomationServices;
		}
		
		/**
		 * Omits null counts so a round trip through fromJSON restores the same nulls, while the
		 * boolean is always written.
		 */
		public JSONObject toJSON() {
			
			final JSONObject json = new JSONObject();
			
			if (this.maxBASQueryRetries != null) json.put("maxBASQueryRetries", this.maxBASQueryRetries);
			if (this.maxUnpublishCompletionPolls!= null) json.put("maxUnpublishCompletionPolls", this.maxUnpublishCompletionPolls);
			if (this.delayBetweenUnpublishCompletionPolls!= null) json.put("delayBetweenUnpublishCompletionPolls", this.delayBetweenUnpublishCompletionPolls);
			json.put("unpublishAutomationServices", this.unpublishAutomationServices);
			
			return json;
		}
	}
	
	/**
	 * Builds the sub-action from its JSON config. In validation-only mode it records problems in
	 * stats instead of throwing. Otherwise an enabled config lacking any required key throws
	 * IllegalArgumentException before anything is built.
	 */
	public static InstallSolutionAction createFromJSON (final ILog debug, final int indent, final ILocalConfig localConfig, final IAction parent, final AutomationScriptValidationStats stats, final JSONObject config) {

		final CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);
		// In validation-only mode missing keys are not fatal here, so the values read below may be
		// null.
		if (localConfig.isOnlyValidation()) {
			// The debug log is passed only when info logging is enabled for this class; otherwise
			// null is passed.
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, InstallSolutionAction.class.getSimpleName(),  localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, 
					EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		}else {
			final Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so the required-key checks are
			// skipped.
			if (isEnabled!=null && isEnabled.booleanValue()==true) {
				if (!config.has(TWXFILE)) throw new IllegalArgumentException("Parameter '" + TWXFILE + "' is missing");
				if (!config.has(PAACRONYM)) throw new IllegalArgumentException("Parameter '" + PAACRONYM + "' is missing");
				if (!config.has(PASNAPSHOT)) throw new IllegalArgumentException("Parameter '" + PASNAPSHOT + "' is missing");
			}
		}

		// Each string value goes through resolve with the local config before storage, while
		// absent keys stay null.
		final String twxFile 						= config.has(TWXFILE) ? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(TWXFILE)) : null;
		final String paAcronym 						= config.has(PAACRONYM) ? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(PAACRONYM)) : null;
		final String paSnapshot 					= config.has(PASNAPSHOT) ? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(PASNAPSHOT)) : null;
		// Defaults to false when the key is missing, matching the default declared for the
		// validator.
		final boolean checkForUpdatedEnvironmentVariables = config.has(CHECKFORUPDATEDENVVARS) ? config.getBoolean(CHECKFORUPDATEDENVVARS) : Boolean.FALSE;
		
		final JSONObject undeployOptionsJSON 		= config.has(UPDATEOPTIONS) ? config.getJSONObject(UPDATEOPTIONS) : null;
		// A missing options object still yields an options instance with null counts and
		// unpublishing enabled.
		final UndeployOptions undeployOptions 		= UndeployOptions.fromJSON(undeployOptionsJSON);
		
		return new InstallSolutionAction(commonData, twxFile, paAcronym, paSnapshot, checkForUpdatedEnvironmentVariables, undeployOptions);
	}
	
	private String twxFile;
	private String paAcronym;
	private String paSnapshot;
	private Boolean checkForUpdatedEnvironmentVariables;
	private UndeployOptions undeployOptions;
	
	/**
	 * The options object must not be null, since its fields are read before the body runs.
	 */
	public InstallSolutionAction(final CommonData commonData, 
			final String twxFile, final String paAcronym, final String paSnapshot, 
			final boolean checkForUpdatedEnvironmentVariables, final UndeployOptions undeployOptions) {
		// Fills the base delete settings: 5 query retries, 12 completion polls and a poll delay of
		// 5 when unset, the acronym as project name, and the workflow project type label. For
		// example, maxUnpublishCompletionPolls 20 with the other counts unset gives 5, 20, 5.
		super(commonData, 
				undeployOptions.maxBASQueryRetries!=null ? undeployOptions.maxBASQueryRetries : 5,
				undeployOptions.maxUnpublishCompletionPolls!=null ? undeployOptions.maxUnpublishCompletionPolls : 12, 
				undeployOptions.delayBetweenUnpublishCompletionPolls!=null ? undeployOptions.delayBetweenUnpublishCompletionPolls : 5,
				null, paAcronym, BAS_PROJECT_TYPE.WF_PA.label, null, null, 
				undeployOptions.unpublishAutomationServices, false, false);
		this.twxFile 								= twxFile;
		this.paAcronym								= paAcronym;
		this.paSnapshot								= paSnapshot;
		this.checkForUpdatedEnvironmentVariables	= checkForUpdatedEnvironmentVariables;		
		this.undeployOptions						= undeployOptions;
	}
	
	/**
	 * INSTALLSOLUTION
	 */
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	
	/** 
	 * false
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	
	/** 
	 * false
	 */
	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	
	@Override
	public JSONObject toJSON() {
		// Starts from the keys common to all sub-actions, then adds this step's own keys under the
		// same names createFromJSON reads.
		final JSONObject result = toJSONCommon();
		result.put(TWXFILE, this.twxFile);
		result.put(PAACRONYM, this.paAcronym);
		result.put(PASNAPSHOT, this.paSnapshot);
		if (this.checkForUpdatedEnvironmentVariables!=null) result.put(CHECKFORUPDATEDENVVARS, this.checkForUpdatedEnvironmentVariables);
		// Nested under "undeployOptions", so the output can be fed back into createFromJSON.
		result.put(UPDATEOPTIONS, this.undeployOptions.toJSON());
		return result;
	}

	
	@Override
	protected String getSubActionLabel(final Class clazz, final boolean isDisabled) {
		// Adds the TWX source to the base label; before run this may still be the unresolved
		// placeholder text.
		final String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - Source=" + this.twxFile;
	}

	
	@Override
	public AutomationActionStatus run(final ILog log, final int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig, 
			final Map<String, String> globalContext, final Map<String, Object> internalContext) {
		
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME); 
		
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		//In case the patch was required, the twx needs to have the patched name
		//The below block manages both cases (solution has been patched and not)
		boolean resolvedTWXFileNameVariable = false;
		
		// The placeholder is replaced by the name an earlier patch step stored under
		// "patchedTWXFileName". Any other value is taken as already resolved.
		if ("!patchedTWXFileName!".equals(this.twxFile)) {
			if(internalContext.containsKey("patchedTWXFileName")){
				this.twxFile = (String)internalContext.get("patchedTWXFileName");
				resolvedTWXFileNameVariable = true;
			}
			else {
				// When unresolved, the field is overwritten with an error text so that the failure
				// log below can print it.
				this.twxFile = "Placeholder '" + this.twxFile + "' could not be resolved - Likely no proceeding (active) '" + 
						"PATCHSOLUTION" + "' action";
			}
		}
		else {
			resolvedTWXFileNameVariable = true;
		}
		
		boolean resolvedSnapshotVariable = false;
		// Snapshot and acronym placeholders both read the ProjectInfo that a project-info
		// extraction step stored under "projectInfo".
		if ("!snapshotAcronym!".equals(this.paSnapshot)) {
			if(internalContext.containsKey("projectInfo")){
				final TWXFileHandler.ProjectInfo projectInfoInt = (TWXFileHandler.ProjectInfo)internalContext.get("projectInfo");
				this.paSnapshot = projectInfoInt.snapshotAcronym;
				resolvedSnapshotVariable = true;
			}
			else {
				this.paSnapshot = "Placeholder '" + this.paSnapshot + "' could not be resolved - Likely no proceeding (active) '" + 
						"EXTRACTTWXPROJECTINFO" + "' action";
			}
		}
		else {
			resolvedSnapshotVariable = true;
		}
		
		boolean resolvedPAAcronymVariable = false;
		if ("!projectAcronym!".equals(this.paAcronym)) {
			if(internalContext.containsKey("projectInfo")){
				final TWXFileHandler.ProjectInfo projectInfoInt = (TWXFileHandler.ProjectInfo)internalContext.get("projectInfo");
				this.paAcronym = projectInfoInt.projectAcronym;
				resolvedPAAcronymVariable = true;
			}
			else {
				this.paAcronym = "Placeholder '" + this.paAcronym + "' could not be resolved - Likely no proceeding (active) '" + 
						"EXTRACTTWXPROJECTINFO" + "' action";
			}
		}
		else {
			resolvedPAAcronymVariable = true;
		}
		
		// Placeholders are resolved first, but a disabled sub-action returns here without
		// reporting any unresolved placeholder.
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		else {
			// Each unresolved field now holds its error text, so each failing placeholder is
			// logged separately.
			if (!resolvedTWXFileNameVariable) printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", this.twxFile);
			if (!resolvedPAAcronymVariable) printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", this.paAcronym);
			if (!resolvedSnapshotVariable) printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", this.paSnapshot);	
			
			// All three must resolve. Otherwise no server call is made and the step fails, or
			// fails and skips the remaining sub-actions when so configured.
			if (resolvedTWXFileNameVariable && resolvedSnapshotVariable && resolvedPAAcronymVariable) {
				
				printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);
				final String bawRESTEndpointUrl 	= localConfig.getBAWAuthoringRESTEndpointUrl();
				final String basePath 				= localConfig.getResourcesBasePath();
				AsyncStatus installStatus 			= null;
				try {
					
					// One CSRF token is fetched and reused for the existence check, the
					// environment-variable read and the install.
					final String csrfToken 				= WorkflowManagerUtil.getCsrfToken(log, rConfig, bawRESTEndpointUrl);
					//
					//First verify that the same project and snapshot wasn't previously installed
					boolean wfSolutionExists = WorkflowManagerUtil.checkPAExistence(log, rConfig, bawRESTEndpointUrl, this.paAcronym, this.paSnapshot, csrfToken);
					
					// The environment check runs only for an installed solution when the option is
					// on; otherwise an installed one is always skipped.
					if (wfSolutionExists && this.checkForUpdatedEnvironmentVariables) {
						final JSONObject envVars 			= WorkflowManagerUtil.getEnvVars(log, rConfig, bawRESTEndpointUrl, this.paAcronym, this.paSnapshot, csrfToken);
						final Map<String, String> envVarsMap 	= WorkflowManagerUtil.getEnvVars(envVars, this.paAcronym);
						// Server variables are compared as a map with those read from the same TWX
						// path used for the install.
						final Map<String, String> twxEnvVars	= TWXFileHandler.getEnviromentVariables(log, basePath + "/" + parent.getRelativeBasePath() + "/", this.twxFile);
						if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "run", "Environment variables are '" + (envVarsMap.equals(twxEnvVars) ? "identical" : "different") + "'");
						if (!envVarsMap.equals(twxEnvVars)) {
							// compareMaps is called only on this fine-logging path, to list which
							// variables were added, removed or changed.
							if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "run", "Changed in environment variables '" + compareMaps(envVarsMap, twxEnvVars) + "'");
							final String basRESTEndpointUrl 	= localConfig.getBASRESTEndpointUrl();
							// The project must be found in BAS before it can be removed; a null
							// result ends the step as a failure.
							final BASTypeBaseImpl prj = BASManagerUtil.searchForWFPA(log, rConfig, basRESTEndpointUrl, null, this.paAcronym, this.maxBASQueryRetries);
							if (prj==null) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
										"Failure finding " + BAS_PROJECT_TYPE.WF_PA.label + " with acronym '" + this.paAcronym + "'");
								return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							// Runs the inherited removal for the found project; any result other
							// than SUCCESS stops before a reinstall is tried.
							final AutomationActionStatus result = runInternal(log, isFineLoggable, indent, start, CLASSNAME, rConfig, localConfig, prj, globalContext, internalContext, false, false);
							if (result!=AutomationActionStatus.SUCCESS) {
								printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, 
										"Failure deleting " + BAS_PROJECT_TYPE.WF_PA.label + " with acronym '" + this.paAcronym + "'");
								return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							// Marking the solution absent sends control into the install branch
							// below, so changed variables lead to a fresh install.
							wfSolutionExists = false;
						}
					}
					
					if (wfSolutionExists == false) {
						final long startLoad = System.currentTimeMillis();
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to read TWX file from disk - '/" +
								parent.getRelativeBasePath() + "/" + twxFile + "'");
						// The whole TWX file is read into memory before upload; a missing file
						// ends in the FileNotFoundException handler.
						final byte[] content	= FileUtil.readFileIntoByteArray(basePath + "/" + parent.getRelativeBasePath() + "/" + this.twxFile);
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Completed to read TWX file from disk - '/" +
								parent.getRelativeBasePath() + "/" + twxFile + "' - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis() - startLoad, true) + "'");
	
						final long startDeployment = System.currentTimeMillis();
						printFineMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Starting to install TWX file - TWX '/" + 
								parent.getRelativeBasePath() + "/" + this.twxFile + "', Acronym '" + this.paAcronym + "', Snapshot '" + this.paSnapshot + "'");
						// The install result is an AsyncStatus whose isSuccessful decides between
						// SUCCESS and failure.
						installStatus = WorkflowManagerUtil.installTWX(log, rConfig, bawRESTEndpointUrl, csrfToken, this.twxFile, content, 24, 5L);
						if (installStatus.isSuccessful()) {
							printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								System.currentTimeMillis() - startDeployment, "Successfully installed '" + 
								this.twxFile + "', Acronym '" + this.paAcronym + "', Snapshot '" + this.paSnapshot + 
								"' - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis() - startDeployment, true) + "'");
							return AutomationActionStatus.SUCCESS;
						}
						else {
							printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", 
								System.currentTimeMillis() - startDeployment, "Failure to install '" + 
								this.twxFile + "', Acronym '" + this.paAcronym + "', Snapshot '" + this.paSnapshot + 
								"', Message '" + installStatus.getMessage() + "' - Took '" + 
								DateUtil.convertMillisToString(System.currentTimeMillis() - startDeployment, true));
							// Failure respects isSkipSubactionsOnFailure, the same as every other
							// failure path in this method.
							return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					}
					else {
						printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping installation of solution '" + 
							this.twxFile + "' and snapshot '" + this.paSnapshot + "' - Same solution and snapshot is already installed");
						// SKIP, not SUCCESS, reports that the same acronym and snapshot were
						// already present and unchanged.
						return AutomationActionStatus.SKIP;
					}
					
				}catch(FileNotFoundException e) {
					// Only a missing file is caught here; other exceptions from the calls above
					// leave the method after the finally block runs.
					printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Error installing TWX '" + 
							this.twxFile + "'\nError: File '" + basePath + "/" + parent.getRelativeBasePath() + "/" + 
							this.twxFile + "' not found");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}finally {
					// Runs on every path inside the try, including early returns, so completion
					// and elapsed time are always logged once installation has started.
					printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);
				}
				
			}
			else {
				// Reached when a placeholder stayed unresolved; the failures were already logged
				// above.
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		}
	}

	/**
	 * Lists differences as readable lines, first by walking the existing values, then by adding
	 * keys found only in the new map. For example, existing {A=1,B=2} and new {B=3,C=4} give
	 * Removed A, Changed B from 2 to 3, and New C with value 4.
	 */
	private static List<String> compareMaps(final Map<String, String> existingValues, final Map<String, String> newValues) {

		final List<String> result = new ArrayList<>();
		
		for(final Map.Entry<String, String> entry : existingValues.entrySet()) {
			
			final String newValue = newValues.get(entry.getKey());
			// A key that exists with a null value but has a value in the new map is reported as
			// new.
			if (entry.getValue()==null && newValue!=null) {
				result.add("New env var '" + entry.getKey() + "', value '" + newValue + "'");
			}
			else if (newValue==null && entry.getValue()!=null) {
				result.add("Removed env var '" + entry.getKey() + "', current value '" + entry.getValue() + "'");
			}
			else if(!entry.getValue().equals(newValue)) {
				result.add("Changed env var '" + entry.getKey() + "', current value '" + entry.getValue() + "', new value '" + newValue + "'");
			}
		}
		
		// Keys missing from the existing map are caught only by this second pass, because the
		// first pass walks existing keys.
		for(final Map.Entry<String, String> entry : newValues.entrySet()) {
			
			if (!existingValues.containsKey(entry.getKey())) {
				result.add("New env var '" + entry.getKey() + "', value '" + entry.getValue() + "'");
			}
		}
				
		return result;
	}
}
