/*
 * Builds a sub-action from one JSON config entry that, when run, creates a class definition in a
 * named object store. The new class derives from a given base class and carries a list of property
 * templates. createFromJSON either validates the entry against the expected and optional parameter
 * lists or, for an enabled entry, checks that the required parameters are present; it then
 * resolves the values and calls the constructor. run connects to the object store and returns SKIP
 * when a class with the target symbolic name already exists. Otherwise it looks up every requested
 * property template and the base class before asking CEManagerUtil to create the class, and it
 * closes the connection in a finally block once the connection is opened.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.fentanix.api.admin.PropertyTemplate;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ClassDefinitionSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.IClassDefinitionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PropertyTemplates;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateClassDefinitionAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = CreateClassDefinitionAction.class.getName();
	public static final String IDENTIFIER = "CREATECLASSDEFINITION";

	/**
	 * Parameters that may come from the parent action instead of this entry; objectStoreName falls
	 * back to the parent's value when the entry does not set it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
			"objectStoreName" // Parameter name of the object Store
			);	

	/**
	 * Parameters this entry must supply itself; their presence is enforced only for an enabled
	 * entry outside validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			"baseClassSymbolicName", // Parameter name of the base class symbolic name
			"className", // Parameter name of the class name
			"classSymbolicName", // Parameter name of the class symbolic name
			"propertyTemplateNames" // Parameter name of the propertie template names
			);

	/**
	 * Optional parameters with the defaults reported during validation; these strings only reach
	 * validateConfig, while createFromJSON applies its own defaults of a null description and
	 * false for enableCBR.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional> ();
	static {
		OPTIONALCONFIGPARAMS.put("classDescription", new Optional(
				true,
				"-null-" // default value
				)); // Parameter name of the class description
		OPTIONALCONFIGPARAMS.put("enableCBR", new Optional(
				true,
				"false" // default value
				)); // Parameter name indicating whether to enable CBR on the class
	}

	/**
	 * Resolves the object store name first, then either validates (validation-only mode) or, for
	 * an enabled entry, throws IllegalArgumentException on the first missing required parameter,
	 * checked in the order objectStoreName, baseClassSymbolicName, className, classSymbolicName,
	 * propertyTemplateNames.
	 */
	public static CreateClassDefinitionAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// A value in this entry wins over the parent's and is passed through resolve; the parent's
		// value is used as returned.
		String objectStoreName = config.has("objectStoreName") ?
				resolve(debug, localConfig, config.getString("objectStoreName")) :
				parent.getValue("objectStoreName");
						
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "CreateStoragePolicyAction", 
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, 
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled is treated like false, so the presence checks are
			// skipped.
			if (isEnabled != null && isEnabled) {		
				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");					
				}
				
				if (!config.has("baseClassSymbolicName")) {
					throw new IllegalArgumentException("Parameter 'baseClassSymbolicName' is missing");					
				}
				if (!config.has("className")) {
					throw new IllegalArgumentException("Parameter 'className' is missing");									
				}
				if (!config.has("classSymbolicName")) {
					throw new IllegalArgumentException("Parameter 'classSymbolicName' is missing");									
				}
				if (!config.has("propertyTemplateNames")) {
					throw new IllegalArgumentException("Parameter 'propertyTemplateNames' is missing");									
				}
			}
		}
		
		// The names and the description go through resolve, but the enableCBR flag and the
		// property template names are read literally.
		String baseClassSymbolicName = resolve(debug, localConfig, config.getString("baseClassSymbolicName"));
		String className = resolve(debug, localConfig, config.getString("className"));
		String classSymbolicName = resolve(debug, localConfig, config.getString("classSymbolicName"));
		String classDescription = config.has("classDescription") ? 
				resolve(debug, localConfig, config.getString("classDescription")) :
				null; 
		// Read with org.json getBoolean, which accepts a JSON boolean or the strings "true" and
		// "false"; absent means false.
		boolean enableCBR = config.has("enableCBR") ? config.getBoolean("enableCBR") : false;
		
		// Keeps the order of the JSON array and does not remove duplicates, so a name listed twice
		// is looked up and attached twice in run.
		List<String> propertyTemplateNames = new ArrayList<String>();
		JSONArray propTemplates = config.getJSONArray("propertyTemplateNames");
		for (int i=0; i<propTemplates.length(); i++) {
			propertyTemplateNames.add(propTemplates.getString(i));
		}
		
		CreateClassDefinitionAction result = new CreateClassDefinitionAction (commonData, objectStoreName, baseClassSymbolicName, className, classSymbolicName, classDescription, enableCBR, propertyTemplateNames); 

		return result;
	}

	private String objectStoreName;
	private String baseClassSymbolicName;
	private String className;
	private String classSymbolicName;
	private String classDescription;
	private boolean enableCBR;
	/**
	 * Symbolic names of the property templates to attach, in config order; the constructor
	 * replaces this initial list with the one it is given.
	 */
	private List<String> propertyTemplateNames = new ArrayList<String>();
	
	public CreateClassDefinitionAction(CommonData commonData, String objectStoreName, String baseClassSymbolicName, String className, String classSymbolicName, String classDescription, boolean enableCBR, List<String> propertyTemplateNames) {
		super(commonData, false);

		this.objectStoreName = objectStoreName;
		this.baseClassSymbolicName = baseClassSymbolicName;
		this.className = className;
		this.classSymbolicName = classSymbolicName;
		this.classDescription = classDescription;
		this.enableCBR = enableCBR;
		this.propertyTemplateNames = propertyTemplateNames;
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

	/**
	 * Writes back the same keys createFromJSON reads, using the resolved values held in the
	 * fields; classDescription is left out when null, and the template names go out as a JSON
	 * array in list order.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray propTemplates = new JSONArray();
		for (String name : propertyTemplateNames) {
			propTemplates.put(name);
		}
		
		JSONObject result = toJSONCommon();
	
		result.put("objectStoreName", objectStoreName);
		result.put("baseClassSymbolicName", baseClassSymbolicName);
		result.put("className", className);
		result.put("classSymbolicName", classSymbolicName);
		if (classDescription != null) {
			result.put("classDescription", classDescription);			
		}
		result.put("enableCBR", enableCBR);
		result.put("propertyTemplateNames", propTemplates);
		return result;
	}

	/**
	 * Appends the class display name to the base label; for example, a className of Invoice gives
	 * the parent label followed by " - DocumentClass=Invoice".
	 */
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - DocumentClass=" + this.className;
	}

	/**
	 * Each failure below returns FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set,
	 * and FAILURE otherwise; SKIP means the class already existed, and SUCCESS means it was
	 * created.
	 */
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		// A non-null status means the disabled check has already decided the outcome, so no start
		// message is logged and no connection is opened.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		// Print Start Message
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		CPEConnection cpeConnection = null;
		// The outer try ensures that the finally block closes the connection and logs completion
		// for every return below, including the early failure returns.
		try {
			// Connect to Content Platform Engine
			try {
				// Only RuntimeException is caught here; in that case cpeConnection stays null, so
				// the finally block does not try to close it.
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '" + objectStoreName + "' failed - " + e);
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

			// Connecting can succeed without reaching the store, and that case is reported as a
			// missing object store.
			if (!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating class definition - Object store '" + objectStoreName + "' does not exist");				
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);				
			}
			
			// Existence is checked by symbolic name, not by className, so an existing class with
			// the same display name but a different symbolic name does not cause a skip. A failed
			// search is not treated as existing, and the run goes on toward creation.
			ClassDefinitionSearchResult toBeClass = CEManagerUtil.getClassDefinition(debug, cpeConnection, this.classSymbolicName);
			if (toBeClass.isSucess() && toBeClass.doesExist()) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of class definition '" + this.className + "' - Class definition already exists");		
				return AutomationActionStatus.SKIP;
			}
						
			// All templates are fetched in one call, and each requested symbolic name is then
			// looked up in that single result.
			PropertyTemplates propTemplates = CEManagerUtil.getPropertyTemplates(debug, cpeConnection);
			if (!propTemplates.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to retrieve property templates - Error: '" + propTemplates.getErrorMessage() +"'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);				
			}
			List<PropertyTemplate> propertyTemplates = new ArrayList<PropertyTemplate>();
			// The first unknown name ends the run with a failure before creation, so nothing is
			// created when any requested template is missing.
			for (String propertyTemplateSymbolicName : this.propertyTemplateNames) {
				PropertyTemplate propTemplate = propTemplates.getPropertyTemplate(propertyTemplateSymbolicName);
				if (propTemplate == null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find property template '" + propertyTemplateSymbolicName + "'");
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);										
				}
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Found property template '" + propTemplate.get_DisplayName() + "' (" + propertyTemplateSymbolicName + ") - Id '" + propTemplate.get_Id() + "'");
				propertyTemplates.add(propTemplate);
			}
			
			
			ClassDefinitionSearchResult baseClassDefResult = CEManagerUtil.getClassDefinition(debug, cpeConnection, this.baseClassSymbolicName);
			// Both isSucess and doesExist are checked here. A missing base class that is still
			// reported as a successful search fails before the get_DisplayName call below.
			if (!baseClassDefResult.isSucess() || !baseClassDefResult.doesExist()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find base class '" + this.baseClassSymbolicName + "' - Error: '" + baseClassDefResult.getErrorMessage() + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);				
			}
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Found base class '" + baseClassDefResult.getClassDefinition().get_DisplayName() + "' (" + this.baseClassSymbolicName + ") - Id '" + baseClassDefResult.getClassDefinition().get_Id() + "'");
			
			// Passes the whole base class search result, not only its definition, along with the
			// collected templates in config order.
			IClassDefinitionResult classDefCreationResult = CEManagerUtil.createClassDefinition(debug, cpeConnection, className, classSymbolicName, classDescription, baseClassDefResult, enableCBR, propertyTemplates);
			if (!classDefCreationResult.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create class '" + classSymbolicName + "' - Error: '" + classDefCreationResult.getErrorMessage() + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);									
			}
			// Logs the display name, symbolic name and id reported back by the newly created
			// definition.
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created class '" + classDefCreationResult.getClassDefinition().get_DisplayName() + "' (" + classDefCreationResult.getClassDefinition().get_SymbolicName() + ") - Id '" + classDefCreationResult.getClassDefinition().get_Id() + "'");			

			return AutomationActionStatus.SUCCESS;
		} finally {
			// The connection is null only when connecting threw.
			if (cpeConnection != null) {
				CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			}
			// Logs completion with the time elapsed since start on every exit after the start
			// message.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
