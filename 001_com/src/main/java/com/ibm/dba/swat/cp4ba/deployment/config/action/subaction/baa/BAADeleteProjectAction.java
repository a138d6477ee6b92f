/*
 * Specialises the shared BAS project-delete sub-action for the BAA_APP, BAA_TEMPLATE and BAA_TK
 * project types. getValidation chooses which parameters are expected, and createFromJSON hands
 * parsing to AbstractDeleteProjectAction together with this class and those types. run passes its
 * own runtime class and true to the base run.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.baa;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AbstractDeleteProjectAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BAADeleteProjectAction extends AbstractDeleteProjectAction {
	public static final String CLASSNAME = BAADeleteProjectAction.class.getName();

	/**
	 * Used when all projects are targeted, so that both projectName and projectType must be given
	 * instead of the general expected parameters.
	 */
	protected static final List<String> EXPECTEDCONFIGPARAMS_ALL_TYPE = Arrays.asList("projectName", //$NON-NLS-1$
			"projectType"); //$NON-NLS-1$

	/**
	 * Only hasProjectAll changes the result: true selects EXPECTEDCONFIGPARAMS_ALL_TYPE, false
	 * selects the general list, and the optional parameters are the general ones in both cases.
	 */
	public static Validation getValidation(JSONObject config, boolean hasOneProjectAttribute, boolean hasProjectAll) {
		return new Validation(null, null, hasProjectAll ? EXPECTEDCONFIGPARAMS_ALL_TYPE : AbstractDeleteProjectAction.EXPECTEDCONFIGPARAMS_GENERAL,
				AbstractDeleteProjectAction.OPTIONALCONFIGPARAMS_GENERAL);
	}

	public static AbstractDeleteProjectAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {
		// The class is passed so the base can build instances of this type, and the list limits
		// which BAS project types this deletion handles.
		return AbstractDeleteProjectAction.createFromJSON(BAADeleteProjectAction.class, debug, indent, localConfig, parent, stats, config,
				BAADeleteProjectAction.class.getSimpleName(), Arrays.asList(BAS_PROJECT_TYPE.BAA_APP, BAS_PROJECT_TYPE.BAA_TEMPLATE,
						BAS_PROJECT_TYPE.BAA_TK), null);
	}

	public BAADeleteProjectAction(AbstractActionSubActionBase.CommonData commonData, int maxBASQueryRetries, int maxPublishCompletionPolls,
			int delayBetweenPublishCompletionPolls, String projectName, String projectAcronym, String projectType,
			List<String> excludeProjectNames, List<String> excludeProjectAcronyms, boolean unpublishAutomationServices,
			boolean deleteReferencingProjects) {
		// This constructor has no parameter for the flag between unpublishAutomationServices and
		// deleteReferencingProjects, so every instance passes false for it.
		super(commonData, maxBASQueryRetries, maxPublishCompletionPolls, delayBetweenPublishCompletionPolls, projectName,
				projectAcronym, projectType, excludeProjectNames, excludeProjectAcronyms, unpublishAutomationServices, false,
				deleteReferencingProjects);
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		return run(debug, indent, getClass(), rConfig, localConfig, globalContext, internalContext, true);
	}
}
