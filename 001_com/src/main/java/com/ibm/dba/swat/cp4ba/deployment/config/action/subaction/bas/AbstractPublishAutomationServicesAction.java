/*
 * Base for sub actions that publish the automation services of one named snapshot of a project
 * through the REST endpoint taken from the local config. printStartInfo returns a non-null status
 * when the sub action is disabled; otherwise it logs and prints the start banner and returns null.
 * run lists the project's snapshots and returns SKIP when the configured snapshot is already
 * published. Otherwise it asks BASManagerUtil to publish and to poll for completion. The retry,
 * poll and delay limits given to the constructor are passed unchanged to those two utility calls.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.AutomationServicePublishResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASType;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.Snapshot;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.List;
import java.util.Map;

/**
 * Publishes automation services.
 *
 */
public abstract class AbstractPublishAutomationServicesAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = AbstractPublishAutomationServicesAction.class.getName();

	public static final String IDENTIFIER = "PUBLISHAUTOMATIONSERVICES";

	protected String solutionName;
	protected String solutionAcronym;
	protected String snapshot;
	/**
	 * Retry limit passed to BASManagerUtil.getSnapshots when reading the project's snapshots.
	 */
	protected int maxBASQueryRetries;
	/**
	 * The poll count and the delay between polls are only handed to
	 * BASManagerUtil.publishAutomationServices, which waits for the publish to complete.
	 */
	protected int maxPublishCompletionPolls;
	protected int delayBetweenPublishCompletionPolls;

	public AbstractPublishAutomationServicesAction(CommonData commonData, int maxBASQueryRetries,
			int maxPublishCompletionPolls, int delayBetweenPublishCompletionPolls, String solutionName,
			String solutionAcronym, String snapshot) {
		super(commonData, false);
		this.maxBASQueryRetries = maxBASQueryRetries;
		this.maxPublishCompletionPolls = maxPublishCompletionPolls;
		this.delayBetweenPublishCompletionPolls = delayBetweenPublishCompletionPolls;
		this.solutionName = solutionName;
		this.solutionAcronym = solutionAcronym;
		this.snapshot = snapshot;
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

	protected AutomationActionStatus printStartInfo(ILog debug, boolean isFineLoggable, int indent, final Class clazz,
			final String subactionName, ILocalConfig localConfig, Map<String, String> globalContext,
			Map<String, Object> internalContext) {

		String indentStr = getIndent(indent);

		// A non-null result means the sub action is disabled, and it is returned as is; the caller
		// must return it too instead of going on.
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable,
				getClass(), indentStr, localConfig, globalContext, internalContext);

		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		// The label comes from the override below, so the banner also names the project and
		// snapshot version.
		String label = getSubActionLabel(clazz, false);

		if (isFineLoggable) {
			// normal trace
			debug.log(LogLevel.FINE, CLASSNAME, "run",
					"---------------------------- Starting sub action '" + label
							+ "' ----------------------------");
		}

		// The banner is always kept in sysOutCache and printed, while the debug log gets it only
		// when fine logging is on.
		sysOutCache.add(indentStr + "---------------------------- Starting sub action '" + label
				+ "' ----------------------------");
		SysOut.printlnDetailed(indentStr + "---------------------------- Starting sub action '" + label
				+ "' ----------------------------");

		return null;

	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		final String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// For example, a solution "Claims" with snapshot "v1" yields the parent label followed by
		// " - Project=Claims, Version=v1".
		return superLabel + " - Project=" + this.solutionName + ", Version=" + this.snapshot;
	}

	protected AutomationActionStatus run(ILog debug, boolean isFineLoggable, int indent, long start,
			final String subactionName, RetrievalConfig rConfig, ILocalConfig localConfig, final BASType basProject,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		String indentStr = getIndent(indent);

		final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();

		try {

			// ---
			// check the status of the snapshot and skip if it is already published
			// ---

			List<Snapshot> snapshots = BASManagerUtil.getSnapshots(debug, rConfig, basRESTEndpointUrl, basProject,
					this.maxBASQueryRetries);

			// The loop variable shadows the snapshot field, so this.snapshot is the configured
			// name and snapshot is the server entry. Only the first entry with a matching name is
			// checked. If no entry matches, the loop ends and publishing is still attempted.
			for (Snapshot snapshot : snapshots) {
				if (this.snapshot.equals(snapshot.name)) {

					if (snapshot.isPublished) {
						printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
								"Skipping publishing automation service(s) of " + basProject.getType().label + " '"
										+ solutionName + "', snapshot '" + this.snapshot + "' - "
										+ basProject.getType().label + " is already published");
						return AutomationActionStatus.SKIP;
					}

					// A matching but unpublished snapshot stops the search and falls through to
					// the publish call.
					break;
				}
			}

			// --- call publish
			final AutomationServicePublishResult publishResult = BASManagerUtil.publishAutomationServices(debug,
					rConfig, basRESTEndpointUrl, basProject, solutionName, this.snapshot,
					this.maxPublishCompletionPolls, this.delayBetweenPublishCompletionPolls);

			// The publish result's toString is added to the failure message. The status becomes
			// FAILUREANDSKIPREMAINING when the parent asked to skip remaining sub actions on
			// failure.
			if (!publishResult.success) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						System.currentTimeMillis() - start, "Failure publishing automation service of solution '"
								+ solutionName + "', snapshot '" + this.snapshot + "'\n" + publishResult.toString());
				return super.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start,
					"Successfully published automation services of solution '" + solutionName + "', snapshot '"
							+ this.snapshot + "'");
		} finally {
			// Runs on every exit from the try block, including the SKIP and failure returns and
			// any exception thrown by the utility calls.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}

		// Reached only after a successful publish, since every other path has already returned.
		return AutomationActionStatus.SUCCESS;
	}
}
