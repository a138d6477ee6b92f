/*
 * Builds and runs a sub-action that changes one object store's text search settings and grantee
 * access rights, driven by a JSON config. createFromJSON reads the config and turns each entry of
 * the grantee array into a nested GranteeSetting tied to the new action. In validation-only mode
 * it checks the config instead of requiring the store name. run turns the enabled grantee settings
 * and any given text search values into one ObjectStoreChanges batch, connects to the store,
 * applies the batch through CEManagerUtil and maps the outcome to a status. toJSON writes the same
 * settings back out.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.OBJECTSTOREACCESSRIGHT;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ObjectStoreChangeResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ObjectStoreChanges;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ObjectStoreModification;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SECURITYACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SECURITYINHERITABLEDEPTH;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are filled by the constructor plus one later addGranteeSettings call, and run only
 * reads this state, so the action can be run repeatedly with the same batch.
 */
public class ModifyObjectStoreAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ModifyObjectStoreAction.class.getName();
	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER = "MODIFYOBJECTSTORE";
	
	private static final String OBJECTSTORENAME = "objectStoreName";
	private static final String ENABLETEXTSEARCH = "enableTextSearch";
	private static final String DEFAULTTEXTSEARCHINDEXINGLANGUAGE = "defaultTextSearchIndexingLanguage";
	private static final String REPLACEACCESSRIGHTS = "replaceAccessRights";
	private static final String GRANTEESETTINGS = "granteeSettings";

	/**
	 * objectStoreName may come from this config or, when absent, from the parent action, which is
	 * why it sits in the list checked together with the parent.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(OBJECTSTORENAME);

	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList();
	
	/**
	 * The second argument of each entry is a label for the value used when the key is missing; for
	 * replaceAccessRights, "false" matches the Boolean.FALSE default in createFromJSON, and the
	 * name label matches the fallback name used there.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	static {
		OPTIONALCONFIGPARAMS.put(ENABLETEXTSEARCH, new Optional(true,"-no change-"));
		OPTIONALCONFIGPARAMS.put(DEFAULTTEXTSEARCHINDEXINGLANGUAGE, new Optional(true,"-no change-"));
		OPTIONALCONFIGPARAMS.put(REPLACEACCESSRIGHTS, new Optional(true,"false"));
		OPTIONALCONFIGPARAMS.put(GRANTEESETTINGS, new Optional(true,"-none-"));
		OPTIONALCONFIGPARAMS.put("name", new Optional(true, "-No name specified-"));
	}
	
	public static ModifyObjectStoreAction createFromJSON(ILog log, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		
		CommonData commonData = AbstractActionSubActionBase.getCommonData(log, parent, localConfig, config);
		
		// Only a value from this config is passed through resolve; the parent's value is taken as
		// is and may be null.
		String objectStoreName = config.has(OBJECTSTORENAME) ? resolve(log, localConfig, config.getString(OBJECTSTORENAME)) : parent.getValue(OBJECTSTORENAME);
		
		// Validation mode only records findings in stats, and the logger is passed only when info
		// logging is on; the action is still built afterwards either way.
		if(localConfig.isOnlyValidation()) {
			AbstractActionSubActionBase.validateConfig(log.isInfoLoggable(CLASSNAME) ? log : null, indent, false, ModifyObjectStoreAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		}
		else {
			// isEnabled may be null, and only an explicit true enforces a store name, so a
			// disabled action may omit it.
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(log, parent, localConfig, config);
			
			if(isEnabled != null && isEnabled.booleanValue()) {
				if(objectStoreName == null) {
					throw new IllegalArgumentException("Parameter '"+OBJECTSTORENAME+"' is missing");
				}
			}
			
		}
		
		String name = config.has("name") ? resolve(log, localConfig, config.getString("name")) : "-No name specified-";
		
		// Unlike name and the grantee fields, these values are not passed through resolve; a null
		// means the setting is left untouched, because run only adds non-null values to the batch.
		Boolean isEnableTextSearch = config.has(ENABLETEXTSEARCH) ? config.getBoolean(ENABLETEXTSEARCH) : null;
		String defaultTextSearchIndexingLanguage = config.has(DEFAULTTEXTSEARCHINDEXINGLANGUAGE) ? config.getString(DEFAULTTEXTSEARCHINDEXINGLANGUAGE) : null;
		// An absent key becomes FALSE rather than null, so toJSON always writes this key for
		// actions built here.
		Boolean isReplaceAccessRights = config.has(REPLACEACCESSRIGHTS) ? config.getBoolean(REPLACEACCESSRIGHTS) : Boolean.FALSE;
		
		ModifyObjectStoreAction result = new ModifyObjectStoreAction(commonData, name, objectStoreName, isEnableTextSearch, defaultTextSearchIndexingLanguage, isReplaceAccessRights);
		
		// Grantee settings are built after the action exists because each one reads the action's
		// enabled flag as its own default.
		List<GranteeSetting> granteeSesttings = new ArrayList<GranteeSetting>();
		JSONArray arr = config.has(GRANTEESETTINGS) ? config.getJSONArray(GRANTEESETTINGS) : null;
		
		// A missing array gives size 0, so an empty list replaces the action's initial list.
		int size = arr != null ? arr.length() : 0;
		for(int i=0; i<size;i++) {
			granteeSesttings.add(GranteeSetting.createFromJSON(log, localConfig, result, arr.getJSONObject(i)));
		}

		result.addGranteeSettings(granteeSesttings);
		
		return result;
	}
	
	/**
	 * One access-control entry for the store; run converts each enabled entry into an
	 * ObjectStoreModification in list order.
	 */
	public static class GranteeSetting {
		
		private ModifyObjectStoreAction parent;
		
		private boolean isEnabled;
		private String grantee;
		private GRANTEETYPE granteeType;
		private SECURITYACTION action;
		private ACCESSTYPE accessType;
		private SECURITYINHERITABLEDEPTH inheritableDepth;
		private List<OBJECTSTOREACCESSRIGHT> accessRights;
		
		public static GranteeSetting createFromJSON(ILog log, ILocalConfig localConfig, ModifyObjectStoreAction parent, JSONObject config) {
			
			// Entries follow the action's own enabled flag unless they set "enabled" themselves.
			boolean isEnabled = config.has("enabled") ? config.getBoolean("enabled") : parent.isEnabled.booleanValue();
			// Defaults to true, so grantee names are lowercased after their first comma unless the
			// entry turns this off.
			boolean isNonCaseSensitiveOrg = config.has("isNonCaseSensitiveOrg") ? config.getBoolean("isNonCaseSensitiveOrg") : true;
			
			String granteeName = config.has("granteeName") ? resolve(log, localConfig, config.getString("granteeName")) : null;
			String granteeTypeStr = config.has("granteeType") ? resolve(log, localConfig, config.getString("granteeType")) : null;
			// The type and action parsers are called even when the key is absent (with null),
			// while access type, depth and rights stay null when absent.
			GRANTEETYPE granteeType = GRANTEETYPE.parse(granteeTypeStr);
			
			String actionStr = config.has("action") ? resolve(log, localConfig, config.getString("action")) : null;
			SECURITYACTION action = SECURITYACTION.parse(actionStr);

			String accessTypeStr = config.has("accessType") ? resolve(log, localConfig, config.getString("accessType")) : null;
			ACCESSTYPE accessType = accessTypeStr != null ? ACCESSTYPE.parse(accessTypeStr) : null;

			String inheritableDepthStr = config.has("inheritableDepth") ? resolve(log, localConfig, config.getString("inheritableDepth")) : null;
			SECURITYINHERITABLEDEPTH inheritableDepth = inheritableDepthStr != null ? SECURITYINHERITABLEDEPTH.parse(inheritableDepthStr) : null;

			String accessRightsStr = config.has("accessRights") ? resolve(log, localConfig, config.getString("accessRights")) : null;
			// All rights come from one string, split by parseStringList; when absent the field
			// stays null and toJSON omits it.
			List<OBJECTSTOREACCESSRIGHT> accessRights = accessRightsStr != null ? OBJECTSTOREACCESSRIGHT.parseStringList(accessRightsStr) : null;
			
			return new GranteeSetting(parent, isEnabled, isNonCaseSensitiveOrg, granteeName, granteeType, action, accessType, inheritableDepth, accessRights);
		}
		
		public GranteeSetting(ModifyObjectStoreAction parent, boolean isEnabled, boolean isNonCaseSensitiveOrg, String grantee, GRANTEETYPE granteeType, SECURITYACTION action, ACCESSTYPE accessType, SECURITYINHERITABLEDEPTH inheritableDepth, List<OBJECTSTOREACCESSRIGHT> accessRights) {
			this.parent = parent;
			
			this.isEnabled = isEnabled;
			// Keep the part before the first comma, lowercase everything from the comma on
			if(isNonCaseSensitiveOrg && grantee.indexOf(",") != -1) {
				// Example: "CN=Admins,OU=Groups" with isNonCaseSensitiveOrg true is stored as
				// "CN=Admins,ou=groups"; a name without a comma is kept unchanged.
				this.grantee = grantee.substring(0, grantee.indexOf(",")) + grantee.substring(grantee.indexOf(",")).toLowerCase();
			}
			else {
				this.grantee = grantee;
			}
			this.granteeType = granteeType;
			this.action = action;
			this.accessType = accessType;
			this.inheritableDepth = inheritableDepth;
			this.accessRights = accessRights;
		}
		
		/**
		 * enabled is written as the string "true" or "false", the stored grantee is the possibly
		 * lowercased name, and isNonCaseSensitiveOrg is not written at all.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put("enabled", String.valueOf(this.isEnabled));
			result.put("granteeName", this.grantee);
			// The grantee type is written with its upper-case label, while the other enum fields
			// use getLabel or getLabel2 and appear only when set.
			result.put("granteeType", this.granteeType.labelUpper);
			if(this.action != null) {
				result.put("action", this.action.getLabel());
			}
			if(this.accessType != null) {
				result.put("accessType", this.accessType.getLabel());
			}
			if(this.inheritableDepth != null) {
				result.put("inheritableDepth", this.inheritableDepth.getLabel2());
			}
			if(this.accessRights != null) {
				result.put("accessRights", OBJECTSTOREACCESSRIGHT.serializeToString(this.accessRights));
			}
			
			return result;
		}
		
	}
	
	private String name;
	
	private String objectStoreName;
	private Boolean isEnableTextSearch;
	private String defaultTextSearchIndexingLanguage;
	private Boolean isReplaceAccessRights;
	/**
	 * Starts empty so run and toJSON can iterate even when addGranteeSettings is never called or
	 * gets null.
	 */
	private List<GranteeSetting> granteeSettings = new ArrayList<GranteeSetting>();
	
	public ModifyObjectStoreAction(CommonData commonData, String name, String objectStoreName, Boolean isEnableTextSearch, String defaultTextSearchIndexingLanguage, Boolean isReplaceAccessRights) {
		super(commonData, false);
		
		this.name = name;
		this.objectStoreName = objectStoreName;
		this.isEnableTextSearch = isEnableTextSearch;
		this.defaultTextSearchIndexingLanguage = defaultTextSearchIndexingLanguage;
		this.isReplaceAccessRights = isReplaceAccessRights;
	}
	
	/**
	 * Replaces the whole list rather than appending to it; a null argument keeps the current list.
	 */
	public void addGranteeSettings(List<GranteeSetting> granteeSesttings) {
		if(granteeSesttings != null) {
			this.granteeSettings = granteeSesttings;
		}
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
		
		// The grantee array is always written, even when empty, while the text search keys appear
		// only when set.
		result.put("name", this.name);
		result.put(OBJECTSTORENAME, this.objectStoreName);
		if(isEnableTextSearch != null) {
			result.put(ENABLETEXTSEARCH, this.isEnableTextSearch.booleanValue());
		}
		if(this.defaultTextSearchIndexingLanguage != null) {
			result.put(DEFAULTTEXTSEARCHINDEXINGLANGUAGE, this.defaultTextSearchIndexingLanguage);
		}
		if(this.isReplaceAccessRights != null) {
			result.put(REPLACEACCESSRIGHTS, this.isReplaceAccessRights.booleanValue());
		}
		
		JSONArray arr = new JSONArray();
		for(GranteeSetting setting : this.granteeSettings) {
			arr.put(setting.toJSON());
		}
		result.put(GRANTEESETTINGS, arr);
		
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);

		// The action's name is appended as " - name" only when no description is set.
		return superLabel + (this.description == null ? " - " + this.name : "");
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		final String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
		
		final ObjectStoreChanges changes = new ObjectStoreChanges();
		
		// A disabled sub-action returns the status from the base class here, before any connection
		// is made.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		// Disabled entries are dropped here, so they never reach the store.
		if(this.granteeSettings != null) {
			for(GranteeSetting granteeSetting : this.granteeSettings) {
				if(granteeSetting.isEnabled) {
					ObjectStoreModification mod = new ObjectStoreModification(granteeSetting.grantee, granteeSetting.granteeType, granteeSetting.action, granteeSetting.accessType, granteeSetting.inheritableDepth, granteeSetting.accessRights);
					changes.addObjectStoreChange(mod);
				}
			}
		}
		
		// Leaving these unset on the batch keeps the store's current language and text search
		// state.
		if(this.defaultTextSearchIndexingLanguage != null) {
			changes.setDefaultTextSearchIndexingLanguage(this.defaultTextSearchIndexingLanguage);
		}
		if(this.isEnableTextSearch != null) {
			changes.setTextSearchEnabled(this.isEnableTextSearch);
		}
		
		CPEConnection cpeConnection = null;
		try {
			try {
				// A RuntimeException while logging in becomes a failure status;
				// isSkipSubactionsOnFailure decides whether the remaining sub-actions are skipped
				// too.
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, this.objectStoreName);
			} catch(RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '"+this.objectStoreName+"' failed - " + e);
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// The login worked but the named store was not found, which is reported as a failure
			// in the same way.
			if(!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure modifying object store - Object store '" + this.objectStoreName + "' does not exist");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			
			// isReplaceAccessRights is handed through with the batch, and the result's messages
			// are printed before its outcome is checked, so they appear on success and failure
			// alike.
			ObjectStoreChangeResult result = CEManagerUtil.applyObjectStoreChanges(debug, cpeConnection, this.isReplaceAccessRights, changes);
			this.printMessages(indentStr, result.getMessages());
			
			// This is checked before the failure test, so SKIP is returned only when the change
			// succeeded but nothing had to be modified.
			if(result.isSucess() && !result.hasBeenModified()) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping modification of object store for object store '" + this.objectStoreName + "' - Object store settings already set correctly");
				return AutomationActionStatus.SKIP;
			}
			
			if(!result.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to modify object store '" + this.objectStoreName + "' - Error: '" + result.getErrorMessage() + "'");
				return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully modified object store '" + this.objectStoreName + "'");
			return AutomationActionStatus.SUCCESS;
		}
		finally {
			// The finally block runs on every return, including the early failure returns, so the
			// connection is always passed to closeCPEConnection (null when login threw) and the
			// completion line reports the time elapsed since start.
			CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
		
	}

	/**
	 * Messages go straight to SysOut, each prefixed with the sub-action's indent, rather than
	 * through the debug log.
	 */
	protected void printMessages(String indentStr, List<String> msgs) {
		for(String msg : msgs) {
			SysOut.printlnDetailed(indentStr + msg);
		}
	}
	
}
