/*
 * Sets the workflow system administration and configuration security groups through a process
 * engine session for an object store, and can then restart the CPE pods. createFromJSON resolves
 * the group names, reads the restart flag and polling settings, and either validates the config
 * or, when the action is enabled, requires an object store and at least one group. run connects,
 * calls PEManagerUtil.manageWorkflowSystemSecurityGroups and, after a successful call with restart
 * requested, deletes the CPE pods and waits for them to come back.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageWorkflowSystemSecurityGroupsResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManageWFSecurityGoupsAction extends AbstractPESubAction implements ISubAction {

	public static final String CLASSNAME = ManageWFSecurityGoupsAction.class.getName();

	public static final String IDENTIFIER = "MANAGEWFSECURITYGROUPS";

	// parameters
	private static final String ADMINISTRATIONGROUPNAME = "administrationGroup";
	private static final String CONFIGURATIONGROUPNAME = "configurationGroup";
	private static final String RESTARTCPEPODS = "restartCPEPods";
	private static final String RESTARTPOD_MAXPOLLS = "maximumNumPollsForRestart";
	private static final String RESTARTPOD_SLEEPSECONDS = "sleepBetweenPollsInSecondsForRestart";

	/**
	 * Only objectStoreName may come from the parent. This action has no parameters that must sit
	 * in its own config, so validateConfig gets null for that list.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("objectStoreName");
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of(ADMINISTRATIONGROUPNAME, new Optional(false, "-unchanged-"),
			CONFIGURATIONGROUPNAME, new Optional(false, "-unchanged-"), RESTARTCPEPODS, new Optional(false, "false"),
			RESTARTPOD_MAXPOLLS, new Optional(false, "10"), RESTARTPOD_SLEEPSECONDS, new Optional(false, "10"));

	public static ManageWFSecurityGoupsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);

		String objectStoreName = config.has("objectStoreName")
				? resolve(debug, localConfig, config.getString("objectStoreName"))
				: parent.getValue("objectStoreName");

		String adminGroupName = config.has(ADMINISTRATIONGROUPNAME)
				? resolve(debug, localConfig, config.getString(ADMINISTRATIONGROUPNAME))
				: null;
		String configurationGroupName = config.has(CONFIGURATIONGROUPNAME)
				? resolve(debug, localConfig, config.getString(CONFIGURATIONGROUPNAME))
				: null;

		// A Boolean is kept so that an absent flag (null) differs from an explicit false. toJSON
		// omits a null flag, and run restarts only on TRUE.
		Boolean restartCPEPods = config.has(RESTARTCPEPODS) ? Boolean.valueOf(config.getBoolean(RESTARTCPEPODS)) : null;

		// Both settings default to 10, matching the Optional texts, and are passed to
		// deletePodsAndWaitForRestart without any range check.
		int maxRepeat = config.has(RESTARTPOD_MAXPOLLS) ? config.getInt(RESTARTPOD_MAXPOLLS) : 10;

		int sleepSeconds = config.has(RESTARTPOD_SLEEPSECONDS) ? config.getInt(RESTARTPOD_SLEEPSECONDS) : 10;


		// Validation mode only reports problems; the object is still built even if no group is
		// given.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
					ManageWFSecurityGoupsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats,
					parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, null, null, OPTIONALCONFIGPARAMS);
		}
		else {

			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled.booleanValue() == true) {

				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				}
				// One group is enough, so the other may stay null and is passed on as null to
				// manageWorkflowSystemSecurityGroups.
				if (adminGroupName == null && configurationGroupName == null) {
					throw new IllegalArgumentException("Either parameter '" + ADMINISTRATIONGROUPNAME + "' or '"
							+ CONFIGURATIONGROUPNAME + "' need to be specified");
				}

			}

		}



		ManageWFSecurityGoupsAction result = new ManageWFSecurityGoupsAction(commonData, objectStoreName, adminGroupName,
				configurationGroupName, restartCPEPods, maxRepeat, sleepSeconds);

		return result;
	}

	private String objectStoreName;
	private String adminGroupName;
	private String configurationGroupName;
	private Boolean restartCPEPods;
	private int maxRepeat;
	private int sleepSeconds;

	public ManageWFSecurityGoupsAction(AbstractActionSubActionBase.CommonData commonData, String objectStoreName,
			String adminGroupName, String configurationGroupName, Boolean restartCPEPods, int maxRepeat,
			int sleepSeconds) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.adminGroupName = adminGroupName;
		this.configurationGroupName = configurationGroupName;
		this.restartCPEPods = restartCPEPods;
		this.maxRepeat = maxRepeat;
		this.sleepSeconds = sleepSeconds;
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

		JSONObject result = toJSONCommon();

		// maxRepeat and sleepSeconds are always written, so the defaults of 10 appear in the
		// output even when the input omitted them.
		result.put("objectStoreName", this.objectStoreName);
		if (this.adminGroupName != null) {
			result.put(ADMINISTRATIONGROUPNAME, this.adminGroupName);
		}
		if (this.configurationGroupName != null) {
			result.put(CONFIGURATIONGROUPNAME, this.configurationGroupName);
		}
		if (this.restartCPEPods != null) {
			result.put(RESTARTCPEPODS, this.restartCPEPods);
		}
		result.put(RESTARTPOD_MAXPOLLS, this.maxRepeat);
		result.put(RESTARTPOD_SLEEPSECONDS, this.sleepSeconds);

		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - ObjectStore=" + this.objectStoreName;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();

		AutomationActionStatus disabledCheckResult = null;
		if ((disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(),
				indentStr, localConfig, globalContext, internalContext)) != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		ConnectionInfo conInfo = null;
		try {

			conInfo = connectToCEAndPE(debug, isFineLoggable, CLASSNAME, indentStr, rConfig,
					cpeUrlPrefix, this.isSkipSubactionsOnFailure, this.objectStoreName, null);
			if (conInfo.result != null) {
				return conInfo.result;
			}

			PESession peSession = conInfo.peSession;

			ManageWorkflowSystemSecurityGroupsResult manageWFGroupsResult = PEManagerUtil.manageWorkflowSystemSecurityGroups(
					debug, peSession, this.adminGroupName, this.configurationGroupName);

			printMessages(indentStr, manageWFGroupsResult.getMessages());

			// The pod restart is only attempted after the group update succeeded.
			if (manageWFGroupsResult.isSucess()) {

				// Boolean.TRUE.equals also covers a null flag, which counts as no restart.
				if (Boolean.TRUE.equals(this.restartCPEPods)) {
					long startOpenLDAP = System.currentTimeMillis();

					// The restart depends on an EnvironmentInformation stored under the global
					// parameter OCPEnv.
					EnvironmentInformation envInfo = (EnvironmentInformation) localConfig
							.getGlobalParamObj("OCPEnv");

					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Restarting CPE pod(s)");

					// Pods in the CP4BA namespace are matched by the key "app" and the cluster
					// name plus "-cpe-deploy". For example, cluster name "demo" gives
					// "demo-cpe-deploy".
					envInfo.deletePodsAndWaitForRestart(envInfo.getCP4BANamespace(), "app",
							envInfo.getCP4BAClusterName() + "-cpe-deploy",
							this.maxRepeat, this.sleepSeconds);

					printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Successfully restarted CPE pod(s) in "
									+ DateUtil.convertMillisToString(System.currentTimeMillis() - startOpenLDAP,
											true));
				}
				else {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Skipping restart of CPE pod(s) - Restart not requested");
				}

				// The restart also happens when the group call reports skipped, yet the status
				// returned is then SKIP.
				return manageWFGroupsResult.isSkipped() ? AutomationActionStatus.SKIP
						: AutomationActionStatus.SUCCESS;
			}
			else {

				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure managing workflow security groups for object store '"
						+ this.objectStoreName + "' - Error: '" + manageWFGroupsResult.getErrorMessage()
						+ "'");

				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}


		}
		finally {
			// The finally block releases the connection and logs the elapsed time on every return,
			// including the early disabled and connection-failure paths.
			release(debug, conInfo);
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

}
