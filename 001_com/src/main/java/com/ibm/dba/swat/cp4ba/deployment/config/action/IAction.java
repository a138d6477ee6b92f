/*
 * Contract for one automation step: its identity and description, whether it holds sub-actions,
 * typed lookups of configuration keys, execution that returns a result, and the JSON form that
 * AutomationScriptHandler.toJSON collects.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;

import java.util.Map;

import org.json.JSONObject;

public interface IAction
{
	public String getIdentifier();
	public String getDescription();
	public boolean isContainerAction();
	public boolean isEnabled(ILog debug);

	public int getNumSubActions();
	public String getRelativeBasePath();

	public boolean hasKey(String key);
	public String getValue(String key);
	public Integer getValueInt(String key);
	public Boolean getValueBool(String key);

	/**
	 * Runs the step with the shared globalContext map of string values and returns its result.
	 */
	public AutomationActionResult run(ILog debug, int indent, ILocalConfig localConfig, Map<String, String> globalContext);

	public JSONObject toJSONObject();
}
