/*
 * Declares the contract every sub action implements. A sub action is identified by getIdentifier
 * and getSubActionId and reports two type flags. run receives a log, an indent, retrieval and
 * local configuration, a string global context and an object internal context, and returns an
 * AutomationActionStatus. toJSON serializes the sub action.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * Interface to be implemented for the sub actions which do contain the workload
 */
public interface ISubAction {

	public static final String SUBACTIONSTATS = "SUBACTIONSTATS";

	public String getIdentifier();

	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext);

	public boolean isDownloadResourceSubAction();

	public boolean isTestConnectionSubAction();

	public String getSubActionId();

	public JSONObject toJSON();
}
