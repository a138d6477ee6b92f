/*
 * Base class for workflow sub actions that passes construction straight to
 * AbstractActionSubActionBase and adds a commitIfRequired hook. The default hook returns SUCCESS
 * without using any of its arguments.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.workflow;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.ConnectionDefinitions;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

public abstract class AbstractWFSubAction extends AbstractActionSubActionBase {

	public AbstractWFSubAction(CommonData commonData, boolean isAction) {
		super(commonData, isAction);
	}
	
	/**
	 * Protected and not final, so subclasses can override it; this version does no commit work and
	 * always reports SUCCESS.
	 */
	protected AutomationActionStatus commitIfRequired(ILog debug, boolean isFineLoggable, String CLASSNAME, int indent, String indentStr, long start, RetrievalConfig rConfig, 
													  String solutionName, String solutionAcronym, boolean isCaseSolution, String bawRESTEndpointUrl,
													  String dosName, ConnectionDefinitions.ConnectionDefinition connectionDefinition) {
		return AutomationActionStatus.SUCCESS;
	}
}
