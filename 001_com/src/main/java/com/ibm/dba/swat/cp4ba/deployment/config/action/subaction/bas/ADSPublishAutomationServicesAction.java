/*
 * Publishes automation services for a decision project found by display name, handing the publish
 * itself to the shared AbstractPublishAutomationServicesAction logic. createFromJSON reads the
 * project name from the sub-action config or falls back to the parent ADSAction. It enforces
 * required parameters only when the sub-action is enabled outside validation-only mode, and it
 * fills the retry and polling settings with defaults. run looks the project up through
 * BASManagerUtil, or reuses one already stored in internalContext under the key "project". It then
 * stores the project there and calls the base run with it.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ADSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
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

public class ADSPublishAutomationServicesAction extends AbstractPublishAutomationServicesAction {

	public static final String CLASSNAME = ADSPublishAutomationServicesAction.class.getName();
	public static final String CLASSNAMESHORT = CLASSNAME.substring(CLASSNAME.lastIndexOf('.')+1);
	
	/**
	 * Required parameter that the parent ADSAction may supply instead; createFromJSON falls back
	 * to parent.getValue for it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {
			"decisionsPrjDisplayName"
	});

	/**
	 * snapshot has no parent fallback and must appear in this sub-action's own config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {
			"snapshot"
	});

	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
	static {
		// The default strings here match the literal defaults applied in createFromJSON (12, 5 and
		// 5), so a change to one needs the same change in the other.
		OPTIONALCONFIGPARAMS.put("maxPublishCompletionPolls", new Optional(true, "12"));
		OPTIONALCONFIGPARAMS.put("delayBetweenPublishCompletionPolls", new Optional(true, "5"));
		
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
	}

	public static AbstractPublishAutomationServicesAction createFromJSON(final ILog debug, final int indent, final ILocalConfig localConfig, final ADSAction parent,
			final AutomationScriptValidationStats stats, final JSONObject config) {
		final CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);

		// A value in the sub-action config wins and is passed through resolve; otherwise the
		// parent's value is used as returned, so it may be null.
		final String decisionsPrjDisplayName = config.has("decisionsPrjDisplayName") ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : parent.getValue("decisionsPrjDisplayName");
		
		if (localConfig.isOnlyValidation()) {
			validateConfig((debug.isInfoLoggable(CLASSNAME)?debug:null), indent, false, "ADSPublishAutomationServicesAction", localConfig.isOnlyValidationWithInfo(), stats, parent,
					localConfig, config,
					EXPECTEDCONFIGPARAMSWITHPARENT, 
					EXPECTEDCONFIGPARAMS,
					OPTIONALCONFIGPARAMSWITHPARENT, 
					OPTIONALCONFIGPARAMS);
		} else {
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so the missing-parameter checks are
			// skipped and the action is still built.
			if (isEnabled!=null && isEnabled) {
				if (decisionsPrjDisplayName==null) {
					throw new IllegalArgumentException("Parameter 'decisionsPrjDisplayName' is missing");
				}
				if (!config.has("snapshot")) {
					throw new IllegalArgumentException("Parameter 'snapshot' is missing");
				}
			}
		}

		// Runs after the checks above, so a missing 'snapshot' on a disabled or validation-only
		// sub-action is left null here.
		final String snapshot = config.has("snapshot") ? resolve(debug, localConfig, config.getString("snapshot")) : null;
		// Lookup order is own config, then parent, then 5. For example, no key here and a parent
		// value of 3 gives 3, while neither gives 5.
		Integer maxBASQueryRetries = config.has("maxBASQueryRetries")?Integer.valueOf(config.getInt("maxBASQueryRetries")):parent.getValueInt("maxBASQueryRetries");
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;	
		}
		// These two have no parent fallback; absent keys give 12 polls and a delay of 5.
		final int maxPublishCompletionPolls = config.has("maxPublishCompletionPolls")?config.getInt("maxPublishCompletionPolls"):12;
		final int delayBetweenPublishCompletionPolls = config.has("delayBetweenPublishCompletionPolls")?config.getInt("delayBetweenPublishCompletionPolls"):5;

		return new ADSPublishAutomationServicesAction(
				commonData, 
				maxBASQueryRetries, 
				maxPublishCompletionPolls, 
				delayBetweenPublishCompletionPolls,
				decisionsPrjDisplayName,
				snapshot
				);
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject result = toJSONCommon();
		// The display name is held in the base field solutionName and written back under its
		// config key, the same key createFromJSON reads.
		result.put("decisionsPrjDisplayName", solutionName);
		result.put("snapshot", snapshot);
		result.put("maxBASQueryRetries", maxBASQueryRetries);
		result.put("maxPublishCompletionPolls", maxPublishCompletionPolls);
		result.put("delayBetweenPublishCompletionPolls", delayBetweenPublishCompletionPolls);
		return result;
	}
	
	public ADSPublishAutomationServicesAction(
			final CommonData commonData,
			final int maxBASQueryRetries,
			final int maxPublishCompletionPolls,
			final int delayBetweenPublishCompletionPolls,
			final String solutionName,
			final String snapshot
			) {
		// This action passes null for the base constructor's sixth argument and forwards the rest
		// unchanged.
		super(commonData, maxBASQueryRetries, maxPublishCompletionPolls, delayBetweenPublishCompletionPolls, solutionName, null, snapshot);
	}

	@Override
	public AutomationActionStatus run(
			final ILog debug, 
			final int indent,
			final RetrievalConfig rConfig, 
			final ILocalConfig localConfig, 
			final Map<String, String> globalContext,
			final Map<String, Object> internalContext) {
		final long start = System.currentTimeMillis();
		final String indentStr = getIndent(indent);
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		// A non-null status means the base start check has already decided the outcome, and it is
		// returned without any BAS call.
		final AutomationActionStatus result = printStartInfo(debug, isFineLoggable, indent, getClass(), CLASSNAMESHORT, localConfig, globalContext, internalContext);
		if (result!=null) {
			return result;
		}

		final String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		
		ADS_PRJ prj;
		// reuse a project of that name already placed in the context
		if (ADS_PRJ.isCachedIn(internalContext, solutionName)) {
			// The cast relies on the "project" key holding an ADS_PRJ, as written below; the cache
			// test itself is made by ADS_PRJ.isCachedIn with the solution name.
			prj = (ADS_PRJ)internalContext.get("project");
		} else {
			// Searches by solutionName, passing maxBASQueryRetries along; a null result means no
			// such decision solution was found.
			prj = BASManagerUtil.searchForADSProject(debug, rConfig, basRESTEndpointUrl, solutionName, maxBASQueryRetries);
			if (prj==null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis()-start, "Decision solution '"+solutionName+"' does not exist");
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
			// Replaces any earlier value under "project", so a later sub-action sharing this
			// internalContext can reuse this project.
			internalContext.put("project", prj);
		}

		// The start time is passed on, so the base run's timing includes the project lookup above.
		return super.run(debug, isFineLoggable, indent, start, CLASSNAMESHORT, rConfig, localConfig, prj, globalContext, internalContext);
	}
}
