package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ApplyClassPermissionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CLASSACCESSRIGHT;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.DISSModification;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.DISSSecurityChanges;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SECURITYACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SECURITYINHERITABLEDEPTH;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modify security and default instance security settings on one or more classes in an object store Sub-action<br>
 * JSON representation:<br>
 * <pre>
 * {    // begin sub-action with action code: MODIFYCLASSSECURITY 
 *  "enabled": <boolean|string>,
 *  "connection": <connectionname|@connection.name>",   // optional if overridden in the parent action
 *  "objectStoreName": "@parent.objectStoreName",
 *  "clientCacheTimeoutSec": <string>",
 *  "clientCacheItemDisabled": "<boolean|string>", 
 *  "alwaysCacheObject": "<boolean|string>",   // optional, only active when clientCacheItemDisabled is not "true", otherwise ignored
 *  "classes": array<class>,
 * }
 * </pre>
 * 
 * <b>Class definitions:</b>
 * <pre>
 * {
 *  "enabled": <boolean|string>,
 *  "classSymbolicName": "<string>",
 *  "defaultInstanceSecurityReplaceAccessRights": <boolean|string>,     // Optional. Default is "false"
 *  "securityReplaceAccessRights": <boolean|string>,    // Optional. Default is "false"
 *  "granteeSettings": array<granteesetting>
 * }
 * </pre>
 * 
 * <b>Grantee settings definitions:</b>
 * <pre>
 * {
 *  "enabled": <boolean|string>,
 *  "isNonCaseSensitiveOrg": <boolean|string>,       // optional - default = "true", if a grantee name contains a comma, then the part starting at the first comma will be lowercase
 *  "granteeName": "<string>",
 *  "granteeType": valueOf(<GRANTEETYPE>), 
 *  "defaultInstanceSecurityAction": valueOf(<SECURITYACTION>),
 *  "defaultInstanceSecurityAccessType": valueOf(<ACCESSTYPE>),         // Optional, required if defaultInstanceSecurityAction is not DELETE
 *  "defaultInstanceSecurityInheritableDepth": valueOf(<SECURITYINHERITABLEDEPTH>),   // Optional, required if defaultInstanceSecurityAction is not DELETE
 *  "defaultInstanceSecurityAccessRights": "<string>",     // Optional, required if defaultInstanceSecurityAction is not DELETE, access rights separated by space
 *  "securityAction": valueOf(<SECURITYACTION>),
 *  "securityAccessType": valueOf(<ACCESSTYPE>),         // Optional, required if securityAction is not DELETE
 *  "securityInheritableDepth": valueOf(<SECURITYINHERITABLEDEPTH>),   // Optional, required if securityAction is not DELETE
 *  "securityAccessRights": "<string>"     // Optional, required if securityAction is not DELETE, access rights separated by space
 * }
 * </pre>
 * 
 *
 */
public class ModifySecurityDefaultInstanceSecurityAction extends AbstractActionSubActionBase implements ISubAction {
	
	// own class name for logging
	public static final String CLASSNAME = ModifySecurityDefaultInstanceSecurityAction.class.getName();

	// action code for this action
	public static final String IDENTIFIER = "MODIFYCLASSSECURITY";
	
	// parameters for the config elements
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
			"objectStoreName",
			"classes");
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			);
	
	// optional config parameter(s)
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	static {
		OPTIONALCONFIGPARAMS.put("name", new Optional(true, "-No name specified-"));
	}

	private String objectStoreName;
	private String name;
	
	/**
	 * Factory method to instantiate this sub-action from its JSON definition
	 * @param log
	 * @param indent
	 * @param localConfig
	 * @param parent
	 * @param stats
	 * @param config
	 * @return Returns an instance of this class.
	 */
	public static ModifySecurityDefaultInstanceSecurityAction createFromJSON(ILog log, int indent, 
			ILocalConfig localConfig, 
			IAction parent, 
			AutomationScriptValidationStats stats, 
			JSONObject config) {
		List<ClassDefinition> changes = new ArrayList<>();
		CommonData commonData = getCommonData(log, parent, localConfig, config);
		// An "objectStoreName" in this config takes precedence over the value from the parent
		// action. Only the local value goes through resolve.
		String localObjectStoreName = (config.has("objectStoreName") ? 
				resolve(log, localConfig, config.getString("objectStoreName") ) : 
				parent.getValue("objectStoreName")); 
				
		// In validation-only mode the config is only checked against the expected parameter lists
		// and the required-parameter checks below are skipped. The instance and its class
		// definitions are still built from the JSON.
		if (localConfig.isOnlyValidation()) {
			// A logger is passed only when info logging is on, so validation output depends on the
			// log level.
			validateConfig(log.isInfoLoggable(CLASSNAME)?log:null, indent, false, "ModifySecurityDefaultInstanceSecurityAction", 
					localConfig.isOnlyValidationWithInfo(), 
					stats, 
					parent, 
					localConfig, 
					config, 
					EXPECTEDCONFIGPARAMSWITHPARENT, 
					EXPECTEDCONFIGPARAMS,
					null,
					OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(log, parent, localConfig, config);
			// A null result from isEnabled is treated the same as disabled, so the
			// required-parameter checks run only for an explicitly enabled sub-action.
			if ((isEnabled != null) && isEnabled) {
				if (localObjectStoreName == null) 
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				 
				if (!(config.has("classes"))) 
					throw new IllegalArgumentException("Parameter 'classes' is missing");
			 }
		}
		
		// This default must stay the same as the one registered in OPTIONALCONFIGPARAMS.
		String name = (config.has("name")) ? resolve(log, localConfig, config.getString("name") ) : "-No name specified-";

		ModifySecurityDefaultInstanceSecurityAction result = new ModifySecurityDefaultInstanceSecurityAction(commonData, name, localObjectStoreName);
		// A missing "classes" array, which is allowed when the sub-action is disabled or only
		// validated, gives an empty list of class definitions.
		JSONArray arr = config.has("classes") ? config.getJSONArray("classes") : null;
		int size = (arr != null) ? arr.length() : 0;
		for (int i=0; i<size; i++) {
			JSONObject obj = arr.getJSONObject(i);
			// Each class definition keeps a reference to the result, so the action has to exist
			// before its classes are parsed.
			changes.add(ClassDefinition.createFromJSON(log, localConfig, result, obj));
		}
		result.setClassDefinitions(changes);
		
		return result;
	}
	
	/**
	 * Constructor
	 * @param commonData
	 * @param name 
	 * @param objectStoreName 
	 */
	public ModifySecurityDefaultInstanceSecurityAction(CommonData commonData, 
			String name, 
			String objectStoreName) {
		// The second argument is passed as false to the base class; its meaning is defined there.
		super(commonData, false);
		
		this.name = name;
		this.objectStoreName = objectStoreName;
	}

	private List<ClassDefinition> classDefinitions = new ArrayList<>();
	
	/**
	 * Setter method for the class definitions.
	 * @param classDefinitions
	 */
	public void setClassDefinitions(List<ClassDefinition> classDefinitions) {
		// A null list is ignored and the current list stays, so classDefinitions is never null.
		if (classDefinitions != null ) {
			this.classDefinitions = classDefinitions;
		}
	}
	
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#isDownloadResourceSubAction()
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#isTestConnectionSubAction()
	 */
	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
	
		result.put("objectStoreName", objectStoreName);
		result.put("name", name);
		
		JSONArray arr = new JSONArray();
		for (ClassDefinition change : classDefinitions) {
			arr.put(change.toJSON());
		}
		result.put("classes", arr);

		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The name is appended only when no description is set, so a description takes its place
		// in the label.
		return superLabel + ((description==null)?(" - "+name):"");
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent,
			RetrievalConfig rConfig,
			ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		// Create the default instance security changes object with an empty list of class changes:
		DISSSecurityChanges changes = new DISSSecurityChanges();
		
		// A non-null result means the sub-action is disabled; it is returned before the start
		// message is printed and before any change is built.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null)
			return disabledCheckResult;
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		try {
			// Loop through the classes that are configured for changing security or default instance security:
			for (ClassDefinition classDefinition : this.classDefinitions) {
				// Check if the class itself is enabled:
				if (classDefinition.isEnabled) {
					// An empty map for the default instance security changes of all grantees and another one for the security changes:
					Map<String, DISSModification> disMods = new TreeMap<String, DISSModification>();
					Map<String, DISSModification> sMods = new TreeMap<String, DISSModification>();
	
					// Loop through the grantees that are configured for this class:
					for (GranteeSetting granteeSetting : classDefinition.granteeSettings) {
						// Check if the grantee itself is enabled:
						if (granteeSetting.isEnabled) {
							// Every enabled grantee gets an entry for default instance security
							// and one for security, even when the action and details for one of
							// them are null. How a null action is treated is left to
							// DISSModification and CEManagerUtil.
							DISSModification disMod = new DISSModification(granteeSetting.grantee, granteeSetting.granteeType, granteeSetting.disAction, granteeSetting.disAccessType, granteeSetting.disInheritableDepth, granteeSetting.disAccessRights);
							// Both maps are keyed by the grantee name after the case adjustment in
							// the GranteeSetting constructor. If two enabled settings of one class
							// name the same grantee, the later one replaces the earlier one in
							// both maps.
							disMods.put(granteeSetting.grantee, disMod);
	
							DISSModification sMod = new DISSModification(granteeSetting.grantee, granteeSetting.granteeType, granteeSetting.sAction, granteeSetting.sAccessType, granteeSetting.sInheritableDepth, granteeSetting.sAccessRights);
							sMods.put(granteeSetting.grantee, sMod);
						}
					}
	
					// A class is added even when none of its grantees is enabled; it then carries
					// two empty maps.
					changes.addClassChanges(classDefinition.symbolicName, classDefinition.disReplaceInstance, disMods, classDefinition.sReplaceInstance, sMods);
				}
			}

			// This call is made even when no class is enabled, with an empty DISSSecurityChanges.
			// The SUCCESS or SKIP result then depends only on what CEManagerUtil reports.
			ApplyClassPermissionResult result = CEManagerUtil.applyClassPermissionChanges(debug, rConfig, cpeUrlPrefix, this.objectStoreName, changes);

			// Messages are printed before the status is decided, so they also appear on failure.
			printMessages(indentStr, result.getMessages());
			if (result.isSuccess()) {
				// A successful run that changed nothing returns SKIP rather than SUCCESS, so a
				// repeated run with settings already in place is reported as skipped.
				if (result.isModified()) {
					printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully applied security and/or default instance security changes");
					return AutomationActionStatus.SUCCESS;
				}
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipped applying security and/or default instance security changes - All settings already in place");
				return AutomationActionStatus.SKIP;
			}
			
			// isSkipSubactionsOnFailure decides whether a failed apply also stops the remaining
			// sub-actions.
			return 
					isSkipSubactionsOnFailure ?
						AutomationActionStatus.FAILUREANDSKIPREMAINING :
						AutomationActionStatus.FAILURE;
		} finally {
			// The completion line is printed in the finally block, so it also appears when an
			// exception leaves run. It does not appear on the early return for a disabled
			// sub-action, because that return comes before the try.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}

	/**
	 * Print the list of messages
	 * @param indentStr the string to use for indentation of log lines
	 * @param msgs list of messages
	 */
	protected void printMessages(String indentStr, List<String> msgs) {
		for (String msg : msgs) {
			SysOut.printlnDetailed(indentStr + msg);
		}
	}

	/**
	 * Internal class representing the default instance security and security change definition for a class.
	 *
	 */
	public static class ClassDefinition {
		private ModifySecurityDefaultInstanceSecurityAction parent;
		private boolean isEnabled;
		private String symbolicName;
		private Boolean disReplaceInstance;
		private Boolean sReplaceInstance;
		private List<GranteeSetting> granteeSettings = new ArrayList<>();

		/**
		 * Factory method to instantiate this class from its JSON definition
		 * @param log
		 * @param localConfig
		 * @param parent
		 * @param config
		 * @return Returns an instance of this class.
		 */
		public static ClassDefinition createFromJSON(ILog log, ILocalConfig localConfig, ModifySecurityDefaultInstanceSecurityAction parent, JSONObject config) {
			// A class without "enabled" is enabled. Grantees of this class that omit "enabled"
			// inherit this value.
			boolean isEnabled = (config.has("enabled") ? config.getBoolean("enabled") : true);
			// The symbolic name stays null when "classSymbolicName" is absent; no check is made
			// here.
			String symbolicName = (config.has("classSymbolicName") ? resolve(log, localConfig, config.getString("classSymbolicName") ) : null);
			// Both replace flags default to false when absent, so toJSON writes them out even if
			// the input omitted them.
			Boolean isDefaultInstanceSecurityReplaceAccessRights = (config.has("defaultInstanceSecurityReplaceAccessRights") ? config.getBoolean("defaultInstanceSecurityReplaceAccessRights") : Boolean.FALSE);
			Boolean isSecurityReplaceAccessRights = (config.has("securityReplaceAccessRights") ? config.getBoolean("securityReplaceAccessRights") : Boolean.FALSE);

			ClassDefinition classDefinition = new ClassDefinition(parent, isEnabled, symbolicName, isDefaultInstanceSecurityReplaceAccessRights, isSecurityReplaceAccessRights);
			List<GranteeSetting> granteeSesttings = new ArrayList<>();
			JSONArray arr = config.has("granteeSettings") ? config.getJSONArray("granteeSettings") : null;
			int size = (arr != null) ? arr.length() : 0;
			for (int i=0; i<size; i++) {
				granteeSesttings.add(GranteeSetting.createFromJSON(log, localConfig, classDefinition, arr.getJSONObject(i)));
			}
			classDefinition.addGranteeSettings(granteeSesttings);
			
			return classDefinition;
		}

		/**
		 * Constructor
		 * @param parent
		 * @param isEnabled
		 * @param symbolicName
		 * @param disReplaceInstance
		 * @param sReplaceInstance
		 */
		public ClassDefinition(ModifySecurityDefaultInstanceSecurityAction parent, boolean isEnabled, String symbolicName, Boolean disReplaceInstance, Boolean sReplaceInstance) {
			this.isEnabled = isEnabled;
			this.parent = parent;
			this.symbolicName = symbolicName;
			this.disReplaceInstance = disReplaceInstance;
			this.sReplaceInstance = sReplaceInstance;
		}
		
		/**
		 * Setter to add the grantee settings to the class definition.
		 * @param granteeSesttings
		 */
		public void addGranteeSettings(List<GranteeSetting> granteeSesttings) {
			this.granteeSettings = granteeSesttings;
		}

		/**
		 * Method to convert to a JSON object
		 * @return Returns a JSON object.
		 */
		public JSONObject toJSON() {			
			JSONArray arr = new JSONArray();
			
			for (GranteeSetting setting : granteeSettings) {
				arr.put(setting.toJSON());
			}
			JSONObject result = new JSONObject();
			// "enabled" is written as a string, while the replace flags below are written as
			// booleans.
			result.put("enabled", String.valueOf(this.isEnabled));
			result.put("classSymbolicName", this.symbolicName);

			// These flags are only omitted when null. createFromJSON always sets them, so a null
			// can only come from a direct constructor call.
			if (this.disReplaceInstance != null) {
				result.put("defaultInstanceSecurityReplaceAccessRights", this.disReplaceInstance);
			}
			if (this.sReplaceInstance != null) {
				result.put("securityReplaceAccessRights", this.sReplaceInstance);
			}
			result.put("granteeSettings", arr);

			return result;
		}
	}
	/**
	 * Internal class representing a grantee.
	 *
	 */
	public static class GranteeSetting {
		private ClassDefinition parent;
		private boolean isEnabled;
		private String grantee;
		private GRANTEETYPE granteeType;
		private SECURITYACTION disAction;
		private ACCESSTYPE disAccessType;
		private SECURITYINHERITABLEDEPTH disInheritableDepth;
		private List<CLASSACCESSRIGHT> disAccessRights;
		private SECURITYACTION sAction;
		private ACCESSTYPE sAccessType;
		private SECURITYINHERITABLEDEPTH sInheritableDepth;
		private List<CLASSACCESSRIGHT> sAccessRights;
		
		/**
		 * Factory method to instantiate this class from its JSON definition
		 * @param log
		 * @param localConfig
		 * @param parent
		 * @param config
		 * @return Returns an instance of this class.
		 */
		public static GranteeSetting createFromJSON(ILog log, ILocalConfig localConfig, ClassDefinition parent, JSONObject config) {
			try {
				// A grantee without its own "enabled" inherits the enabled state of its class.
				boolean isEnabled = (config.has("enabled") ? config.getBoolean("enabled") : parent.isEnabled);
				boolean isNonCaseSensitiveOrg = (config.has("isNonCaseSensitiveOrg") ? config.getBoolean("isNonCaseSensitiveOrg") : true);
				String granteeName = (config.has("granteeName") ? resolve(log, localConfig, config.getString("granteeName") ) : null);
				String granteeTypeStr = (config.has("granteeType") ? resolve(log, localConfig, config.getString("granteeType") ) : null);
				// parse is called even when "granteeType" is absent, so it receives null in that
				// case. The same holds for both action fields. The access type, depth and rights
				// are only parsed when present and stay null otherwise.
				GRANTEETYPE granteeType = GRANTEETYPE.parse(granteeTypeStr);

				String disActionStr = (config.has("defaultInstanceSecurityAction") ? resolve(log, localConfig, config.getString("defaultInstanceSecurityAction") ) : null);
				SECURITYACTION disAction = SECURITYACTION.parse(disActionStr);
				String disAccessTypeStr = (config.has("defaultInstanceSecurityAccessType") ? resolve(log, localConfig, config.getString("defaultInstanceSecurityAccessType") ) : null);
				ACCESSTYPE disAccessType = ((disAccessTypeStr!=null)?ACCESSTYPE.parse(disAccessTypeStr):null);
				String defaultInstanceSecurityInheritableDepthStr = (config.has("defaultInstanceSecurityInheritableDepth") ? resolve(log, localConfig, config.getString("defaultInstanceSecurityInheritableDepth") ) : null);
				SECURITYINHERITABLEDEPTH defaultInstanceSecurityInheritableDepth = ((defaultInstanceSecurityInheritableDepthStr!=null)?SECURITYINHERITABLEDEPTH.parse(defaultInstanceSecurityInheritableDepthStr):null);
				String defaultInstanceSecurityAccessRightsStr = (config.has("defaultInstanceSecurityAccessRights") ? resolve(log, localConfig, config.getString("defaultInstanceSecurityAccessRights") ) : null);
				// Default instance security and security rights go through different parsers, so
				// the same right name may be accepted for one and rejected for the other.
				List<CLASSACCESSRIGHT> defaultInstanceSecurityAccessRights = ((defaultInstanceSecurityAccessRightsStr!=null)?CLASSACCESSRIGHT.parseStringListDefaultInstanceSecurity(defaultInstanceSecurityAccessRightsStr):null);

				String sActionStr = (config.has("securityAction") ? resolve(log, localConfig, config.getString("securityAction") ) : null);
				SECURITYACTION sAction = SECURITYACTION.parse(sActionStr);
				String sAccessTypeStr = (config.has("securityAccessType") ? resolve(log, localConfig, config.getString("securityAccessType") ) : null);
				ACCESSTYPE sAccessType = ((sAccessTypeStr!=null)?ACCESSTYPE.parse(sAccessTypeStr):null);
				String securityInheritableDepthStr = (config.has("securityInheritableDepth") ? resolve(log, localConfig, config.getString("securityInheritableDepth") ) : null);
				SECURITYINHERITABLEDEPTH securityInheritableDepth = ((securityInheritableDepthStr!=null)?SECURITYINHERITABLEDEPTH.parse(securityInheritableDepthStr):null);
				String securityAccessRightsStr = (config.has("securityAccessRights") ? resolve(log, localConfig, config.getString("securityAccessRights") ) : null);
				List<CLASSACCESSRIGHT> securityAccessRights = ((securityAccessRightsStr!=null)?CLASSACCESSRIGHT.parseStringListSecurity(securityAccessRightsStr):null);

				GranteeSetting granteeSetting = new GranteeSetting(
						parent,
						isEnabled, 
						isNonCaseSensitiveOrg,
						granteeName, 
						granteeType, 
						disAction, 
						disAccessType, 
						defaultInstanceSecurityInheritableDepth, 
						defaultInstanceSecurityAccessRights,
						sAction, 
						sAccessType, 
						securityInheritableDepth, 
						securityAccessRights);

				return granteeSetting;
			} catch (RuntimeException e) {
				// The failing JSON fragment is logged at fine level and the exception is rethrown
				// unchanged, so the caller still sees the original error.
				log.logFine(CLASSNAME, "createFromJSON", "Error parsing JSON: "+e+"\n"+Util.getStacktrace(e)+"\n\nJSON fragment:\n"+config.toString(1));
				throw e;
			}
		}
		
		/**
		 * Constructor
		 * @param parent
		 * @param isEnabled
		 * @param isNonCaseSensitiveOrg
		 * @param grantee
		 * @param granteeType
		 * @param disAction
		 * @param disAccessType
		 * @param disInheritableDepth
		 * @param disAccessRights
		 * @param sAction
		 * @param sAccessType
		 * @param sInheritableDepth
		 * @param sAccessRights
		 */
		public GranteeSetting(
				ClassDefinition parent,
				boolean isEnabled, 
				boolean isNonCaseSensitiveOrg,
				String grantee, 
				GRANTEETYPE granteeType, 
				SECURITYACTION disAction, 
				ACCESSTYPE disAccessType, 
				SECURITYINHERITABLEDEPTH disInheritableDepth, 
				List<CLASSACCESSRIGHT> disAccessRights,
				SECURITYACTION sAction, 
				ACCESSTYPE sAccessType, 
				SECURITYINHERITABLEDEPTH sInheritableDepth, 
				List<CLASSACCESSRIGHT> sAccessRights) {
			this.parent = parent;
			this.isEnabled = isEnabled;
			// The grantee name is dereferenced whenever isNonCaseSensitiveOrg is true, which is
			// also its default, so a setting without "granteeName" fails here with a
			// NullPointerException. That exception is logged and rethrown by createFromJSON.
			if (isNonCaseSensitiveOrg) {
				// Lowercase everything from the first comma on
				int sepIndex = grantee.indexOf(",");
				if (sepIndex != -1) {
					// With isNonCaseSensitiveOrg set, only the part from the first comma on is
					// lowercased and the part before it is kept as given. For example,
					// "cn=Admins,OU=Users,DC=Example" becomes "cn=Admins,ou=users,dc=example".
					this.grantee = grantee.substring(0, sepIndex) + grantee.substring(sepIndex).toLowerCase();
				} else {
					this.grantee = grantee;
				}
			} else {
				this.grantee = grantee;
			}
			this.granteeType = granteeType;
			this.disAction = disAction;
			this.disAccessType = disAccessType;
			this.disInheritableDepth = disInheritableDepth;
			this.disAccessRights = disAccessRights;
			this.sAction = sAction;
			this.sAccessType = sAccessType;
			this.sInheritableDepth = sInheritableDepth;
			this.sAccessRights = sAccessRights;
		}

		/**
		 * Convert the grantee settings to a JSON object
		 * @return Returns a JSON object.
		 */
		public JSONObject toJSON() {			
			JSONObject result = new JSONObject();
			result.put("enabled", String.valueOf(this.isEnabled));
			// The grantee written here is the case-adjusted name, so a round trip through toJSON
			// does not reproduce the original spelling. isNonCaseSensitiveOrg is not written back,
			// so it defaults to true on reload.
			result.put("granteeName", this.grantee);
			// granteeType is dereferenced without a null check, so serializing a setting without a
			// type throws a NullPointerException.
			result.put("granteeType", this.granteeType.labelUpper);
			if (this.disAction!=null) 
				result.put("defaultInstanceSecurityAction", this.disAction.getLabel());
			if (this.disAccessType!=null) 
				result.put("defaultInstanceSecurityAccessType", this.disAccessType.getLabel());
			if (this.disInheritableDepth!=null)
				result.put("defaultInstanceSecurityInheritableDepth", this.disInheritableDepth.getLabel2());
			if (this.disAccessRights!=null)
				result.put("defaultInstanceSecurityAccessRights", CLASSACCESSRIGHT.serializeToString(this.disAccessRights));
			
			if (this.sAction!=null) 
				result.put("securityAction", this.sAction.getLabel());
			if (this.sAccessType!=null) 
				result.put("securityAccessType", this.sAccessType.getLabel());
			if (this.sInheritableDepth!=null)
				result.put("securityInheritableDepth", this.sInheritableDepth.getLabel2());
			if (this.sAccessRights!=null)
				result.put("securityAccessRights", CLASSACCESSRIGHT.serializeToString(this.sAccessRights));

			return result;
		}
	}
}
