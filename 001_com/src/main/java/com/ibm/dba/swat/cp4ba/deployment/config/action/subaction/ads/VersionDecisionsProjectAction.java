/*
 * Defines a sub-action that tags the latest commit of a decision project with a named version,
 * using the BAS and ADS designer REST endpoints. createFromJSON resolves the parameters from the
 * JSON config, falling back to the parent action for the project name and retry count, and then
 * calls the constructor. run finds the project, reusing or storing it under "project" in the
 * shared internal context. It then reads the project's change history, skips the step if the tag
 * already exists, and validates and creates the version on the latest commit. Each outcome maps to
 * an AutomationActionStatus, and toJSON writes the same keys back out.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ChangeHistory;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.Version;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VersionDecisionsProjectAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = VersionDecisionsProjectAction.class.getName();
	public static final String IDENTIFIER = "VERSIONPROJECT";

	// properties
	private static final String VERSIONDESCRIPTION = "versionDescription";
	private static final String VERSION = "version";
	private static final String PROJECTDISPLAYNAME = "decisionsPrjDisplayName";

	/**
	 * The project display name can be inherited from the parent, so it is listed with the
	 * parent-backed parameters, while version must appear in this sub-action's own config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(PROJECTDISPLAYNAME);
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(VERSION);
	/**
	 * Each Optional carries a default: versionDescription defaults to an empty string and
	 * maxBASQueryRetries to "5", the same value createFromJSON uses when neither this config nor
	 * the parent supplies one.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<>();

	static {
		OPTIONALCONFIGPARAMS.put(VERSIONDESCRIPTION, new Optional(true, "")); //$NON-NLS-1$
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5")); //$NON-NLS-1$
	}

	public static VersionDecisionsProjectAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);

		// A value in this config wins over the parent's; when the key is absent the parent value
		// is used, and that may still be null.
		String decisionsPrjDisplayName = config.has(PROJECTDISPLAYNAME)
				? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(PROJECTDISPLAYNAME))
				: parent.getValue(PROJECTDISPLAYNAME);

		// In validation-only mode the parameters are only checked and recorded in stats, so the
		// IllegalArgumentException checks in the else branch are not reached.
		if (localConfig.isOnlyValidation()) {
			AbstractActionSubActionBase.validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					"VersionDecisionsProjectAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig,
					config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT,
					OPTIONALCONFIGPARAMS);
		} else {
			// A null result is handled like false, so required-parameter checks run only for an
			// explicitly enabled sub-action.
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (decisionsPrjDisplayName == null) {
					throw new IllegalArgumentException(
							"Parameter 'decisionsPrjDisplayName' is missing and no value available from parent action"); //$NON-NLS-1$
				}
				if (!config.has(VERSION)) {
					throw new IllegalArgumentException("Parameter 'version' is missing"); //$NON-NLS-1$
				}
			}
		}

		String versionDescription = config.has(VERSIONDESCRIPTION)
				? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(VERSIONDESCRIPTION))
				: ""; //$NON-NLS-1$
		// If "version" is absent the tag stays null; this only happens during validation-only runs
		// or when the action is disabled, since the checks above reject it otherwise.
		String versionTag = config.has(VERSION)
				? AbstractActionSubActionBase.resolve(debug, localConfig, config.getString(VERSION))
				: null;

		// Unlike the string parameters, the retry count is read as a plain int without resolve;
		// for example, with the key absent here and on the parent, the value becomes 5.
		Integer maxBASQueryRetries = config.has("maxBASQueryRetries") //$NON-NLS-1$
				? Integer.valueOf(config.getInt("maxBASQueryRetries")) //$NON-NLS-1$
				: parent.getValueInt("maxBASQueryRetries"); //$NON-NLS-1$
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;
		}

		return new VersionDecisionsProjectAction(commonData, decisionsPrjDisplayName, versionDescription, versionTag,
				maxBASQueryRetries);
	}

	// instance

	private String decisionsPrjDisplayName;
	private String versionDescription;
	private String version;
	/**
	 * Passed to BASManagerUtil.searchForADSProject as the retry limit when the project is not
	 * already cached.
	 */
	private int maxBASQueryRetries;

	public VersionDecisionsProjectAction(CommonData commonData, String decisionsPrjDisplayName, String versionDescription,
			String version, int maxBASQueryRetries) {
		super(commonData, false);
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
		this.versionDescription = versionDescription;
		this.version = version;
		this.maxBASQueryRetries = maxBASQueryRetries;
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

	@Override
	public JSONObject toJSON() {
		// maxBASQueryRetries is always written, even when it came from a default, so serialising
		// and re-reading gives an explicit value; version may be written as null.
		JSONObject result = toJSONCommon();
		result.put(PROJECTDISPLAYNAME, decisionsPrjDisplayName);
		result.put(VERSIONDESCRIPTION, versionDescription);
		result.put(VERSION, version);
		result.put("maxBASQueryRetries", maxBASQueryRetries); //$NON-NLS-1$
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// For example, a project "Loans" with version "1.0" gives the base label followed by " -
		// Project=Loans, Version=1.0".
		return superLabel + " - Project=" + decisionsPrjDisplayName + ", Version=" + version; //$NON-NLS-1$
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);

		// The start time is taken before the disabled check and is used by printCompleteSubAction
		// in the finally block to report the duration.
		long start = System.currentTimeMillis();
		{

			// A non-null result means the sub-action must not run, and that status is returned
			// before any start message or REST call.
			AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(
					debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext,
					internalContext);
			if (disabledCheckResult != null) {
				return disabledCheckResult;
			}

			printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

			String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
			String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();

			ADS_PRJ prj;
			// The project found by an earlier sub-action of the same run is reused from the shared
			// internal context. This avoids another BAS search, but it assumes that entry holds an
			// ADS_PRJ.
			if (ADS_PRJ.isCachedIn(internalContext, decisionsPrjDisplayName)) { //$NON-NLS-1$
				prj = (ADS_PRJ) internalContext.get("project"); //$NON-NLS-1$
			} else {
				prj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, decisionsPrjDisplayName,
						maxBASQueryRetries);
				if (prj == null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
							"Failure to find decision project '" + decisionsPrjDisplayName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					// isSkipSubactionsOnFailure selects whether the failure also tells the caller
					// to skip the remaining sub-actions; the same choice is repeated for every
					// failure below.
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				// Storing the found project lets later sub-actions in the same run take the cached
				// branch above instead of searching BAS again.
				internalContext.put("project", prj); //$NON-NLS-1$
			}
			try {
				ChangeHistory changeHistory = ADSManagerUtil.getChangeHistory(debug, rConfig, adsRESTEndpointUrl, prj);
				// An existing tag gives SKIP instead of FAILURE, so running the same script again
				// with the same version does not fail.
				if (changeHistory.doesTagExist(version)) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
							"Skipping creation of version '" + version + "' for decision project '" //$NON-NLS-1$
									+ decisionsPrjDisplayName + "' - Version already exists"); //$NON-NLS-1$
					return AutomationActionStatus.SKIP;
				}
				// get latest commit object of current revision
				ChangeHistory.Object object = changeHistory.getLatestCommit();

				// A non-null string is the rejection reason from ADS; the version is only created
				// when this returns null.
				String validationResult = ADSManagerUtil.validateCreateVersionData(debug, rConfig, adsRESTEndpointUrl,
						prj, object, versionDescription, version);
				if (validationResult != null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
							"Failed to create version '" + version + "' of decision project '" + decisionsPrjDisplayName //$NON-NLS-1$
									+ "' based on commit '" + object.commitTimeObj + "' by '" + object.author //$NON-NLS-1$
									+ "', Reason: '" + validationResult + "'"); //$NON-NLS-1$
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}

				Version createdVersion = ADSManagerUtil.createVersion(debug, rConfig, adsRESTEndpointUrl, prj, object,
						versionDescription, version);
				// A null result and a result with success false are both treated as failure; the
				// failure message then falls back to the configured version when no result exists.
				if (createdVersion != null && createdVersion.success) {
					printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
							"Successfully created version '" + createdVersion.tagName + "' with commitId '" //$NON-NLS-1$
									+ createdVersion.commitId + "' for decision project '" + decisionsPrjDisplayName //$NON-NLS-1$
									+ "' based on commit '" + object.commitTimeObj + "' by '" + object.author + "'"); //$NON-NLS-1$
					return AutomationActionStatus.SUCCESS;
				} else {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", //$NON-NLS-1$
							"Failed to create version '" + (createdVersion != null ? createdVersion.tagName : version) + "' for decision project '" + decisionsPrjDisplayName //$NON-NLS-1$
									+ "' based on commit '" + object.commitTimeObj + "' by '" + object.author + "'"); //$NON-NLS-1$
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
			} finally {
				// Runs on every path inside the try, including the SKIP return and exceptions from
				// the ADS calls.
				printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
			}
		}
	}
}
