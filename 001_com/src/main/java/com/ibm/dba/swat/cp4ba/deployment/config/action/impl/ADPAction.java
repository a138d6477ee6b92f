/*
 * Loads an ADP configuration from JSON into connection, credential, project and retry settings
 * plus an ordered list of sub actions, or takes the same settings directly through a second
 * constructor. Each parsed sub action is created with this object as its parent, so sub actions
 * can read the shared settings back through the key lookups hasKey, getValue, getValueInt and
 * getValueBool. toJSONObject writes the settings and sub actions back out in the shape the JSON
 * constructor reads. When parsing fails, maskedConfig gives a printable copy of the input with its
 * password and API key values hidden.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.ConnectToGitAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.CreateADPProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.CreateVersionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.DefinePropertiesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.DeployVersionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.GetProjectIdAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.IADPActionSubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.SetTypesMarkForDeploymentAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp.TestADPConnectionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle ADP Configuration.
 */

public class ADPAction extends AbstractActionBase implements IADPActionSubAction {
	public static final String CLASSNAME = ADPAction.class.getName();
	public static final ACTIONS ACTION = ACTIONS.ADP;
	
	/**
	 * Used as the base path when the config has no "relativeBasePath" key.
	 */
	public static final String DEFAULTBASEPATH = "3_ADP";
	
	private String ocpBaseUrl;
	private String iamUrlPrefix;
	private String cpdUrlPrefix;
	private String cpeUrlPrefix;
	private String adpUrlPrefix;
	/**
	 * Read from and written to the JSON key "adpServerUserName", not "adpServerUserId".
	 */
	private String adpServerUserId;
	private String adpServerUserPassword;
	private String gitServerUrl;
	private String gitUserName;
	private String gitApiKey;
	private String projectDisplayName;
	private String projectAcronym;
	private String objectStoreName;
	/**
	 * Stays null unless the JSON constructor finds "maxBASQueryRetries"; the second constructor
	 * never sets it.
	 */
	private Integer maxBASQueryRetries;
	
	
	
	/**
	 * Each optional string key is passed through resolve before it is stored, and a missing key
	 * leaves its field null. A sub action type it does not know ends construction with an
	 * IllegalArgumentException. Stats gathered while parsing are merged into the caller's stats
	 * even when construction fails.
	 */
	public ADPAction(ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject config) {
		super(getCommonData(debug, parent, localConfig, config), (config.has("relativeBasePath")?resolve(debug, localConfig, config.getString("relativeBasePath")):DEFAULTBASEPATH)); 
		
		// Sub actions count into this local object, which is added to the caller's stats only
		// once, in the finally block.
		AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
		if (debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "ADPAction-Constructor", "Starting to load configuration for 'ADPAction'");
		}
		if (localConfig.isOnlyValidation()) {
			SysOut.println("\n"+ getIndent(indent) + "Starting to load configuration for 'ADPAction'");
		}
		
		try {
			this.ocpBaseUrl = config.has("ocpBaseUrl")?resolve(debug, localConfig, config.getString("ocpBaseUrl")):null;
			this.iamUrlPrefix = config.has("iamUrlPrefix")?resolve(debug, localConfig, config.getString("iamUrlPrefix")):null;
			this.cpdUrlPrefix = config.has("cpdUrlPrefix")?resolve(debug, localConfig, config.getString("cpdUrlPrefix")):null;
			this.cpeUrlPrefix = config.has("cpeUrlPrefix")?resolve(debug, localConfig, config.getString("cpeUrlPrefix")):null;
			this.adpUrlPrefix = config.has("adpUrlPrefix")?resolve(debug, localConfig, config.getString("adpUrlPrefix")):null;
			this.adpServerUserId = config.has("adpServerUserName")?resolve(debug, localConfig, config.getString("adpServerUserName")):null;
			this.adpServerUserPassword = config.has("adpServerUserPassword")?resolve(debug, localConfig, config.getString("adpServerUserPassword")):null;
			this.gitServerUrl = config.has("gitServerUrl")?resolve(debug, localConfig, config.getString("gitServerUrl")):null;
			this.gitUserName = config.has("gitUserName")?resolve(debug, localConfig, config.getString("gitUserName")):null;
			this.gitApiKey = config.has("gitApiKey")?resolve(debug, localConfig, config.getString("gitApiKey")):null;
			this.objectStoreName = config.has("objectStoreName")?resolve(debug, localConfig, config.getString("objectStoreName")):null;
			this.projectDisplayName = config.has("projectDisplayName")?resolve(debug, localConfig, config.getString("projectDisplayName")):null;
			this.projectAcronym = config.has("projectAcronym")?resolve(debug, localConfig, config.getString("projectAcronym")):null;
			// getInt throws JSONException if the value cannot be read as an int, which the catch
			// below logs and rethrows.
			this.maxBASQueryRetries = config.has("maxBASQueryRetries")?config.getInt("maxBASQueryRetries"):null;
			
			JSONArray subActions = config.has("subActions")?config.getJSONArray("subActions"):null;
			
			// parse subactions
			if (subActions != null) {
				// Sub actions are added in array order, so the JSON order is the order they are
				// held in.
				for (int i=0; i < subActions.length(); i++) {
					JSONObject subActionJSON =  subActions.getJSONObject(i);
					// Each array entry is an object whose first key names the sub action type,
					// e.g. {"CREATEVERSION": {...}}. An empty object makes next() throw
					// NoSuchElementException.
					String subActionType = subActionJSON.keys().next();
					ISubAction subAction = null;
					
					if ("DOWNLOADRESOURCES".equals(subActionType)) {
						// Every factory gets indent+1 for nested output, this object as parent and
						// localStats to count into.
						subAction = DownloadResourcesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("TESTCONNECTION".equals(subActionType)) {
						subAction = TestADPConnectionAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("CREATEADPPROJECT".equals(subActionType)) {
						subAction = CreateADPProjectAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("CONECTTOGIT".equals(subActionType)) {
						subAction = ConnectToGitAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("SETMARKFORDEPLOYMENT".equals(subActionType)) {
						subAction = SetTypesMarkForDeploymentAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("DEFINEPROPERTIES".equals(subActionType)) {
						subAction = DefinePropertiesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("CREATEVERSION".equals(subActionType)) {
						subAction = CreateVersionAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("DEPLOYVERSION".equals(subActionType)) {
						subAction = DeployVersionAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else if ("GETPROJECTID".equals(subActionType)) {
						subAction = GetProjectIdAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					} else {
						SysOut.println(getIndent(indent) + "Failure - Unknown ADP sub action of type '" + subActionType + "'");
						// IllegalArgumentException is not a JSONException, so the catch below
						// skips it, but the finally block still logs and merges the stats.
						throw new IllegalArgumentException("Failure - Unknown ADP sub action of type '" + subActionType + "'");
					}
					
					if (subAction != null) {
						this.subActions.add(subAction);
					}
				}
			}
		} catch (JSONException e) {
			// The config is printed here with credentials such as adpServerUserPassword and
			// gitApiKey masked.
			debug.log(LogLevel.SEVERE, CLASSNAME, "ADPAction-Constructor", "Error parsing JSON\nJSON\n" + maskedConfig(config)+"\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n"+Util.getStacktrace(e));
			SysOut.println("ADPAction-Constructor - Error parsing JSON\nJSON\n" + maskedConfig(config)+"\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n"+Util.getStacktrace(e));
			// Rethrown after logging, so no partly loaded action is returned.
			throw(e);
		} finally {
			if (debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "ADPAction-Constructor", "Finished loading configuration for 'ADPAction' - " + localStats.toString());
			}
			if (localConfig.isOnlyValidation()) {
				SysOut.println(getIndent(indent) + "Finished loading configuration for 'ADPAction' - " + localStats.toString());
			}
			stats.add(localStats);
		}
	}
	
	
	/**
	 * Builds the action from values the caller passes in; no sub actions are parsed, so they must
	 * be added with addSubAction.
	 */
	public ADPAction(JSONObject config, boolean isEnabled, boolean isSkipSubactionsOnFailure, String description, String relativeBasePath, String ocpBaseUrl, String iamUrlPrefix, String cpdUrlPrefix, String cpeUrlPrefix, String userId, String userPassword, String projectName, String projectAcronym,String objectStoreName,String gitServerUrl,String gitUserName,String gitApiKey) {
		super(new CommonData(null, config, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false), relativeBasePath);
		this.ocpBaseUrl = ocpBaseUrl;
		this.iamUrlPrefix =iamUrlPrefix;
		this.cpdUrlPrefix = cpdUrlPrefix;
		this.cpeUrlPrefix = cpeUrlPrefix;
		this.adpServerUserId = userId;
		this.adpServerUserPassword = userPassword;
		this.gitServerUrl = gitServerUrl;
		this.gitUserName = gitUserName;
		this.gitApiKey = gitApiKey;
		this.objectStoreName = objectStoreName;
		// The "projectName" parameter fills the field served under the key "projectDisplayName".
		this.projectDisplayName = projectName;
		this.projectAcronym = projectAcronym;
	}
	
	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}
	
	/**
	 * Masks a copy rebuilt from the config's text, so the caller's config keeps its real values.
	 * toString(1) prints the copy with one space of indent per level.
	 */
	static String maskedConfig(JSONObject config) {
		JSONObject copy = new JSONObject(config.toString());
		mask(copy);
		return copy.toString(1);
	}
	
	// Masks the credentials of the action and of its sub actions.
	private static void mask(Object json) {
		// Recurses through nested objects and arrays, so a password or API key inside any sub
		// action is masked at any depth. Key names must match exactly, including case.
		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			for (String key : obj.keySet()) {
				if ("adpServerUserPassword".equals(key) || "gitApiKey".equals(key)) {
					// Only replaces the value of a key that is already present; no key is added or
					// removed during the loop.
					obj.put(key, "********");
				} else {
					mask(obj.get(key));
				}
			}
		} else if (json instanceof JSONArray) {
			for (Object o : (JSONArray) json) {
				mask(o);
			}
		}
	}
	

	@Override
	public String getIdentifier() { 
		return ACTION.id;
	}

	@Override
	public boolean hasKey(String key) {
		if ("ocpBaseUrl".equalsIgnoreCase(key) && this.ocpBaseUrl != null) {
			return true;
		}
		if ("iamUrlPrefix".equalsIgnoreCase(key) && this.iamUrlPrefix != null) {
			return true;
		}
		if ("cpdUrlPrefix".equalsIgnoreCase(key)  && this.cpdUrlPrefix!=null) {
			return true;
		}
		if ("cpeUrlPrefix".equalsIgnoreCase(key)  && this.cpeUrlPrefix!=null) {
			return true;
		}
		if ("adpUrlPrefix".equalsIgnoreCase(key)   && this.adpUrlPrefix!=null) {
			return true;
		}
		if ("adpServerUserName".equalsIgnoreCase(key)   && this.adpServerUserId!=null) {
			return true;
		}
		if ("adpServerUserPassword".equalsIgnoreCase(key) && this.adpServerUserPassword!=null) {
			return true;
		}
		if ("projectDisplayName".equalsIgnoreCase(key) && this.projectDisplayName!=null) {
			return true;
		}
		if ("projectAcronym".equalsIgnoreCase(key) && this.projectAcronym!=null) {
			return true;
		}
		if ("objectStoreName".equalsIgnoreCase(key) && this.objectStoreName!=null) {
			return true;
		}
		if ("maxBASQueryRetries".equalsIgnoreCase(key) && this.maxBASQueryRetries!=null) {
			return true;
		}
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		}
		
		return false;
	}

	@Override
	public String getValue(String key) {
		if ("ocpBaseUrl".equalsIgnoreCase(key))
			return this.ocpBaseUrl;
		if ("iamUrlPrefix".equalsIgnoreCase(key))
			return this.iamUrlPrefix;
		if ("cpdUrlPrefix".equalsIgnoreCase(key) )
			return this.cpdUrlPrefix;
		if ("cpeUrlPrefix".equalsIgnoreCase(key) )
			return this.cpeUrlPrefix;
		if ("adpUrlPrefix".equalsIgnoreCase(key) )
			return this.adpUrlPrefix;
		if ("adpServerUserName".equalsIgnoreCase(key) )
			return this.adpServerUserId;
		if ("adpServerUserPassword".equalsIgnoreCase(key) )
			return this.adpServerUserPassword;
		if ("gitServerUrl".equalsIgnoreCase(key) )
			return this.gitServerUrl;
		if ("gitUserName".equalsIgnoreCase(key) )
			return this.gitUserName;
		if ("gitApiKey".equalsIgnoreCase(key) )
			return this.gitApiKey;
		if ("projectDisplayName".equalsIgnoreCase(key) )
			return this.projectDisplayName;
		if ("projectAcronym".equalsIgnoreCase(key) )
			return this.projectAcronym;
		if ("objectStoreName".equalsIgnoreCase(key) )
			return this.objectStoreName;
		
		return null;
	}
	
	@Override
	public Integer getValueInt(String key) {
		// Returns null when the retries setting was never given, for example on an action built
		// with the second constructor.
		if ("maxBASQueryRetries".equalsIgnoreCase(key) && this.maxBASQueryRetries != null)
			return this.maxBASQueryRetries;

		return null;
	}


	@Override
	public Boolean getValueBool(String key) {
		if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return this.isSkipSubactionsOnFailure;
		} 
		
		throw new IllegalArgumentException();
	}

	



	@Override
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		JSONObject tmp;
		
		for (ISubAction s: this.subActions) {
			tmp = new JSONObject();
			tmp.put(s.getIdentifier(), s.toJSON());
			arr.put(tmp);
		}
		
		// Stored as the string "true" or "false", not as a JSON boolean.
		result.put("enabled", String.valueOf(this.isEnabled));
		result.put("relativeBasePath", this.relativeBasePath);
		// With org.json, putting a null value removes the key, so unset fields are left out of the
		// output. The explicit null checks on the git fields therefore make no difference.
		result.put("ocpBaseUrl", this.ocpBaseUrl);
		result.put("iamUrlPrefix", this.iamUrlPrefix);
		result.put("cpdUrlPrefix", this.cpdUrlPrefix);
		result.put("cpeUrlPrefix", this.cpeUrlPrefix);
		result.put("adpUrlPrefix", this.adpUrlPrefix);
		result.put("adpServerUserName", this.adpServerUserId);
		// Written as held, without masking; maskedConfig is the masking path.
		result.put("adpServerUserPassword", this.adpServerUserPassword);
		result.put("projectDisplayName", this.projectDisplayName);
		result.put("projectAcronym", this.projectAcronym);
		result.put("objectStoreName", this.objectStoreName);
		if (this.gitServerUrl!=null)
			result.put("gitServerUrl", this.gitServerUrl);
		if (this.gitUserName!=null)
			result.put("gitUserName", this.gitUserName);
		if (this.gitApiKey!=null)
			result.put("gitApiKey", this.gitApiKey);
		// Dropped from the output when null, for the reason given above for the other fields.
		result.put("maxBASQueryRetries", this.maxBASQueryRetries);
		// Always present, as an empty array when there are no sub actions.
		result.put("subActions", arr);
		return result;
	}

	

}
