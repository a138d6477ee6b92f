/*
 * Sets a named dashboard to shared or private through the endpoint from getBAIBPCRESTEndpointUrl.
 * createFromJSON reads the dashboard name and the target isShared flag. run fetches the dashboard,
 * reusing the one cached in the internal context under "dashboard" when its name matches. It skips
 * when the current visibility already matches the target, and otherwise applies the change and
 * caches the updated dashboard for later sub-actions.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Dashboard;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetDashboardVisibilityAction extends AbstractActionSubActionBase implements ISubAction {

	// Class name for logging purposes
	public static final String CLASSNAME = SetDashboardVisibilityAction.class.getName();

	public static final String IDENTIFIER = "SETDASHBOARDVISIBILITY";

	// List of expected parameters
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "name" });

	// Map of optional parameters and default value
	private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS;

	static {
		OPTIONALCONFIGPARAMS = new HashMap<String, AbstractActionSubActionBase.Optional>();
		// isShared defaults to false, so a config without it makes the dashboard private.
		OPTIONALCONFIGPARAMS.put("isShared", new AbstractActionSubActionBase.Optional(true, "false"));
	}

	private String dashboardName;
	/**
	 * Target visibility: true for shared, false for private.
	 */
	private boolean isShared;

	/**
	 * Validation-only mode just checks the parameter lists. Otherwise only an enabled action must
	 * have 'name', while a disabled one may leave dashboardName null.
	 */
	public static SetDashboardVisibilityAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {
			SetDashboardVisibilityAction
					.validateConfig(
							(debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, false,
							"SetDashboardVisibilityAction", localConfig.isOnlyValidationWithInfo(), stats, parent,
							localConfig, config, null, SetDashboardVisibilityAction.EXPECTEDCONFIGPARAMS, null,
							SetDashboardVisibilityAction.OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled.booleanValue() == true) {
				if (config.has("name") == false) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}
			}
		}

		// A missing "name" is left null for disabled or validation-only configs.
		String dashboardName = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		boolean isShared = (config.has("isShared")) ? config.getBoolean("isShared") : false;

		return new SetDashboardVisibilityAction(commonData, dashboardName, isShared);
	}

	/**
	 * Constructor
	 */
	public SetDashboardVisibilityAction(CommonData commonData, String dashboardName, boolean isShared) {
		super(commonData, false);
		this.dashboardName = dashboardName;
		this.isShared = isShared;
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
		result.put("name", dashboardName);
		result.put("isShared", isShared);
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// Shows both the name and the target flag, for example ' - Dashboard=Sales|Shared=true'.
		return superLabel + " - Dashboard=" + dashboardName + "|Shared=" + isShared;
	}

	/**
	 * Returns the disabled-check status when present, SKIP when nothing needs changing, and
	 * SUCCESS after a visibility change. It returns FAILURE or FAILUREANDSKIPREMAINING (per
	 * isSkipSubactionsOnFailure) when a lookup or update reports an error, or when the updated
	 * dashboard does not exist.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();

		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String baiBPCRESTEndpointUrl = localConfig.getBAIBPCRESTEndpointUrl();

		try {
			// The context holds a single dashboard slot, so a cached entry is reused only for the
			// same name. A different name triggers a fresh lookup.
			Dashboard dashboard = (Dashboard) internalContext.get("dashboard");
			if ((dashboard == null) || (dashboard.name.equals(dashboardName) == false)) {
				dashboard = BAIManagerUtil.getDashboard(debug, rConfig, baiBPCRESTEndpointUrl, dashboardName);
				if (dashboard.hasError()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure finding dashboard '" + dashboardName + "' - Message: '" + dashboard.outputMessage + "'");
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE);
				}
				// Only an existing dashboard is cached. A lookup with no error but no dashboard is
				// not stored and falls through to the visibility checks.
				if (dashboard.doesExist()) {
					internalContext.put("dashboard", dashboard);
				}
			}

			// Skips when the current state already matches the target: private with isShared
			// false, or not private with isShared true. Any other combination goes on to the
			// update.
			if (dashboard.isPrivate() && (isShared == false)) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping making dashboard '" + dashboardName + "' private" + " - Dashboard is already private");
				return AutomationActionStatus.SKIP;

			} else if ((dashboard.isPrivate() == false) && (isShared == true)) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping making dashboard '" + dashboardName + "' shared" + " - Dashboard is already shared");
				return AutomationActionStatus.SKIP;
			}

			// The returned dashboard replaces the local one, so the checks below look at the
			// post-update state rather than the lookup result.
			dashboard = BAIManagerUtil.setDashboardVisibility(debug, rConfig, baiBPCRESTEndpointUrl, dashboard,
					isShared);

			if (dashboard.hasError()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure changing visibility of dashboard '" + dashboardName + "' - Message: '"
								+ dashboard.outputMessage + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE);
			}

			if (dashboard.doesExist()) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully set visibility of dashboard '" + dashboardName + "' (Id '" + dashboard.id + "')"
								+ " - Visibility: " + ("EVERYONE".equals(dashboard.type) ? "Shared" : "Private"));
				// Caching the updated object means later sub-actions on the same dashboard reuse
				// it and see the new visibility rather than the pre-update one.
				internalContext.put("dashboard", dashboard);
				return AutomationActionStatus.SUCCESS;
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure setting visiblilty of dashboard '" + dashboardName + "' - Message: '"
								+ dashboard.outputMessage + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE);
			}
		} finally {
			// Logs completion and elapsed time on every return inside the try. The disabled-check
			// return happens earlier and does not reach it.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
