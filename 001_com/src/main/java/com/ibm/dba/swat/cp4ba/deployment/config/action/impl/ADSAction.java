/*
 * Builds an ADS action from a JSON config. The constructor resolves the base path and the project
 * display name, then turns each entry of "subActions" into a concrete sub action through the
 * matching createFromJSON factory. It appends them in file order to the inherited subActions list,
 * which AbstractActionBase.run later executes in that order. Factories report into a local stats
 * object that is merged into the caller's stats even when parsing fails. A second constructor
 * builds the action in code, to be filled through addSubAction, and toJSONObject writes the action
 * back out in the same JSON shape.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ADSCleanupAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CheckProjectIsConnectedToGit;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CommitChangesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ConnectDSModelToMLProviderAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ConnectProjectToMLProviderAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ConnectWithGitAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CreateDecisionsProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.CreateGitRepoAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.DeployDecisionsProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.ImportDecisionServiceAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.TestADSConnectionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads.VersionDecisionsProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ADSPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSAction extends AbstractActionBase {

	public static final String CLASSNAME = ADSAction.class.getName();
	
	public static final ACTIONS ACTION = ACTIONS.ADS;

	/**
	 * Used as the relative base path whenever the config has no "relativeBasePath" key.
	 */
	public static final String DEFAULTBASEPATH = "2_ADS";
	
	/**
	 * Stays null when the config lacks the key, in which case hasKey reports the key as absent.
	 */
	private String decisionsPrjDisplayName;
	/**
	 * Boxed so that a missing config value (null) can be told apart from an explicit 0;
	 * getValueInt returns null in that case.
	 */
	private Integer maxBASQueryRetries;
	

	public ADSAction(ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject config) {
		// The configured path goes through resolve before use; without the key the fixed default
		// "2_ADS" is used unresolved.
		super(getCommonData(debug, parent, localConfig, config), config.has("relativeBasePath") ? resolve(debug, localConfig, config.getString("relativeBasePath")) : DEFAULTBASEPATH);
		
		// Collects counts only for this action's sub actions; the finally block below adds them to
		// the caller's stats, so partial results count even when construction throws.
		AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();

		if(debug.isFineLoggable(CLASSNAME)) {
			debug.log(LogLevel.FINE, CLASSNAME, "ADSAction-Constructor", "Starting to load configuration for 'ADSAction'");
		}
		// In validation-only mode, progress is also printed to the console so the user sees each
		// action being checked.
		if(localConfig.isOnlyValidation()) {
			SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'ADSAction'");
		}

		try {
			// Both keys are optional; a non-integer "maxBASQueryRetries" makes getInt throw a
			// JSONException, which the catch below logs and rethrows.
			this.decisionsPrjDisplayName = config.has("decisionsPrjDisplayName") ? resolve(debug, localConfig, config.getString("decisionsPrjDisplayName")) : null;		
			this.maxBASQueryRetries = config.has("maxBASQueryRetries") ? Integer.valueOf(config.getInt("maxBASQueryRetries")) : null;
			
			JSONArray subActions = config.has("subActions") ? config.getJSONArray("subActions") : null;
	
			if (subActions != null) {
				for(int i = 0; i < subActions.length(); i++) {
					JSONObject subActionJSON = subActions.getJSONObject(i);
					// Each entry is a single-key object such as {"CREATEPROJECT": {...}}; only the
					// first key from the iterator is read and any further keys are ignored. An
					// empty object makes next() throw NoSuchElementException, which the
					// JSONException catch does not handle.
					String subActionType = subActionJSON.keys().next();
					ISubAction subAction = null;
					
					if("DOWNLOADRESOURCES".equals(subActionType)) {
						// Each factory gets indent+1 so nested output lines up under this action,
						// and `this` as parent.
						subAction = DownloadResourcesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("TESTCONNECTION".equals(subActionType)) {
						subAction = TestADSConnectionAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("CHECKPROJECTISCONNECTEDTOGIT".equals(subActionType)) {
						subAction = CheckProjectIsConnectedToGit.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("CREATEGITREPO".equals(subActionType)) {
						subAction = CreateGitRepoAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));						
					}
					else if("CREATEPROJECT".equals(subActionType)) {
						subAction = CreateDecisionsProjectAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("IMPORTDECISIONSERVICES".equals(subActionType)) {
						subAction = ImportDecisionServiceAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("CONNECTWITHGIT".equals(subActionType)) {
						subAction = ConnectWithGitAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("CONNECTPROJECTTOMLPROVIDER".equals(subActionType)) {
						subAction = ConnectProjectToMLProviderAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}			
					else if("CONNECTDSMODELTOMLPROVIDER".equals(subActionType)) {
						subAction = ConnectDSModelToMLProviderAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}					
					else if("COMMITCHANGES".equals(subActionType)) {
						subAction = CommitChangesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("VERSIONPROJECT".equals(subActionType)) {
						subAction = VersionDecisionsProjectAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("DEPLOYPROJECT".equals(subActionType)) {
						subAction = DeployDecisionsProjectAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("PUBLISHAUTOMATIONSERVICES".equals(subActionType)) {
						subAction = ADSPublishAutomationServicesAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else if("CLEANUPADS".equals(subActionType)) {
						subAction = ADSCleanupAction.createFromJSON(debug, indent+1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
					}
					else {
						// An unknown type stops the whole constructor instead of skipping the
						// entry; the finally block still merges the stats gathered so far.
						SysOut.println(getIndent(indent) + "Failure - Unknown ADS sub action of type '" + subActionType + "'");
						throw new IllegalArgumentException("Failure - Unknown ADS sub action of type '" + subActionType + "'");
					}
					// A null from a factory is dropped instead of being added to the list.
					if(subAction != null) {
						this.subActions.add(subAction);
					}
				}		
			}
		}
		catch(JSONException e) {
			// toString(1) pretty-prints the whole config with one-space indentation so the failing
			// input appears in both the log and the console before the exception is rethrown.
			debug.log(LogLevel.SEVERE, CLASSNAME, "ADSAction-Constructor", "Error parsing JSON\nJSON\n" + config.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			SysOut.println("ADSAction-Constructor - Error parsing JSON\nJSON\n" + config.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
			throw e;
		} finally {
			if(debug.isFineLoggable(CLASSNAME)) {
				debug.log(LogLevel.FINE, CLASSNAME, "ADSAction-Constructor", "Finished loading configuration for 'ADSAction' - " + localStats.toString());
			}
			if(localConfig.isOnlyValidation()) {
				SysOut.println(getIndent(indent) + "Finished loading configuration for 'ADSAction' - " + localStats.toString());
			}
			stats.add(localStats);
		}		
	}
	
	
	/**
	 * Builds an action with no sub actions from explicit values. The CommonData receives nulls and
	 * zeros for the fields not passed in, and maxBASQueryRetries stays null.
	 */
	public ADSAction(
			JSONObject config,				//CommonData			
			boolean isEnabled, 				//CommonData
			boolean isSkipSubactionsOnFailure, //CommonData
			String description, 						//CommonData
			String relativeBasePath, 
			String decisionsPrjDisplayName
			) {
		super(new CommonData(null, config, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false), relativeBasePath);
		// Setting isEnabled here means run finds it non-null and skips evaluating enablement from
		// the config.
		this.isEnabled = isEnabled;
		this.decisionsPrjDisplayName = decisionsPrjDisplayName;
	}

	public void addSubAction(ISubAction subAction) {
		this.subActions.add(subAction);
	}
	
	
	@Override
	public String getIdentifier() {
		return ACTION.id;
	}
	
	
	/**
	 * Keys match case-insensitively. "skipRemainingSubactionOnFailure" is always reported as
	 * present, while the other two count only when a value was configured.
	 */
	@Override
	public boolean hasKey(String key) {
		if("decisionsPrjDisplayName".equalsIgnoreCase(key) && this.decisionsPrjDisplayName != null) {
			return true;
		}
		if("maxBASQueryRetries".equalsIgnoreCase(key) && this.maxBASQueryRetries != null) {
			return true;
		}
		if("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public String getValue(String key) {
		// Only the display name is served here; maxBASQueryRetries is read through getValueInt
		// instead.
		if("decisionsPrjDisplayName".equalsIgnoreCase(key)) {
			return this.decisionsPrjDisplayName;
		}
		return null;
	}

	@Override
	public Integer getValueInt(String key) {
		if("maxBASQueryRetries".equalsIgnoreCase(key) && this.maxBASQueryRetries != null) {
			return this.maxBASQueryRetries; 
		}
		return null;
	}
	
	
	@Override
	public Boolean getValueBool(String key) {
		if("skipRemainingSubactionOnFailure".equalsIgnoreCase(key)) {
			return this.isSkipSubactionsOnFailure;
		}
		// Unlike the base class, which returns null, any other key throws. hasKey reports
		// "skipRemainingSubactionOnFailure" as present for every action, and that is the only key
		// this returns a value for.
		throw new IllegalArgumentException(); 
	}
	
	
	@Override
	public JSONObject toJSONObject() {
		// Extends the base serialization with decisionsPrjDisplayName. org.json's put with a null
		// value removes the key, so a missing display name is simply absent from the output;
		// maxBASQueryRetries is not written.
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		for (ISubAction subAction : this.subActions) {
			JSONObject tmp = new JSONObject();
			// Wraps each sub action as {identifier: json}, the same single-key shape the
			// constructor parses.
			tmp.put(subAction.getIdentifier(), subAction.toJSON());
			arr.put(tmp);
		}
		result.put("enabled", String.valueOf(this.isEnabled));
		result.put("decisionsPrjDisplayName", this.decisionsPrjDisplayName);
		result.put("relativeBasePath", this.relativeBasePath);
		result.put("subActions", arr);

		return result;
	}

}
