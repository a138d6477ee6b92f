/*
 * Creates property templates in a Content Platform Engine object store as a configurable
 * sub-action. createFromJSON turns each entry of the propertyTemplates array into a
 * PropertyTemplate holder via PropertyTemplate.fromJSON, and toJSON reverses this. run() connects
 * to the object store, fetches the existing templates once, and then walks the configured list in
 * order. It skips templates whose symbolic name exists, and resolves any referenced choice list by
 * name to its ChoiceList object before creating the template. It stops at the first failure;
 * templates created before it stay in place. The finally block always closes the connection once
 * it was opened.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.fentanix.api.admin.ChoiceList;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ChoiceLists;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PROPERTYCARDINALITY;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PROPERTYDATATYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PropertyTemplateCreationResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.PropertyTemplates;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePropertyTemplateAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = CreatePropertyTemplateAction.class.getName();
	public static final String IDENTIFIER = "CREATEPROPERTYTEMPLATE";
	/**
	 * objectStoreName may come from this config or from the parent action; propertyTemplates must
	 * be in this action's own config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList("objectStoreName");
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("propertyTemplates");
	
	/**
	 * Plain holder for one template definition; fields are public and read directly by run(),
	 * which may also change additionalProps.
	 */
	public static class PropertyTemplate {
		public String name;
		public String symbolicName;
		public String description;
		public PROPERTYDATATYPE dataType;
		public PROPERTYCARDINALITY cardinality;
		/**
		 * Extra CE properties keyed by property name; the key ChoiceList holds a choice list name
		 * after parsing and the resolved ChoiceList object after run() processes it.
		 */
		public Map<String, Object> additionalProps = new HashMap<String, Object>();
		
		public PropertyTemplate(
				String name, 
				String symbolicName,
				String description,
				PROPERTYDATATYPE dataType, 
				PROPERTYCARDINALITY cardinality, 
				Map<String, Object> additionalProps) {
		
			this.name = name;
			this.symbolicName = symbolicName;
			this.description = description;
			this.dataType = dataType;
			this.cardinality = cardinality;
			this.additionalProps = additionalProps;
		}
		
		/**
		 * Missing keys give null fields; dataType and cardinality are parsed from their string
		 * labels via the enums' parse methods.
		 */
		public static PropertyTemplate fromJSON(JSONObject config) {
			String name = config.has("name") ? config.getString("name") : null;
			String symbolicName = config.has("symbolicName") ? config.getString("symbolicName") : null;
			String description = config.has("description") ? config.getString("description") : null;
			PROPERTYDATATYPE dataType = config.has("dataType") ? PROPERTYDATATYPE.parse(config.getString("dataType")) : null;
			PROPERTYCARDINALITY cardinality = config.has("cardinality") ? PROPERTYCARDINALITY.parse(config.getString("cardinality")) : null;
			Map<String, Object> additionalProps = new HashMap<String, Object>();
			// additionalProperties is an array of single-key objects, e.g.
			// [{"ChoiceList":"Colors"},{"IsHidden":true}] yields a map with the entries ChoiceList
			// and IsHidden.
			JSONArray addProps = config.has("additionalProperties") ? config.getJSONArray("additionalProperties") : null;
			int size = addProps!=null ? addProps.length() : 0;
			for (int i=0; i<size; i++) {
				JSONObject entry = addProps.getJSONObject(i);
				Iterator<String> keys = entry.keys();
				// Only one key per array entry is read, the first the key iterator returns; an
				// empty object adds nothing and further keys are ignored.
				if (keys.hasNext()) {
					String key = keys.next();
					// A key repeated in a later entry overwrites the earlier value, since the map
					// keeps one value per key.
					additionalProps.put(key, entry.get(key));
				}
			}
			return new PropertyTemplate(name, symbolicName, description, dataType, cardinality, additionalProps);
		}
		
		/**
		 * Writes each map entry back as its own one-key object, so the array shape matches what
		 * fromJSON reads.
		 */
		public JSONObject toJSON() {
			JSONArray addProps = new JSONArray();
			Iterator<Map.Entry<String,Object>> entryIter = additionalProps.entrySet().iterator();
			while (entryIter.hasNext()) {
				Map.Entry<String,Object> entry = entryIter.next();
				addProps.put(new JSONObject().put(entry.getKey(),entry.getValue()));
			}
			JSONObject result = new JSONObject();
			result.put("name", name);
			result.put("symbolicName", symbolicName);
			// description is omitted when null; dataType and cardinality are written as their
			// labels, the form parse accepts.
			if (description!=null) result.put("description", description);
			result.put("dataType", dataType.getLabel());
			result.put("cardinality", cardinality.getLabel());
			result.put("additionalProperties", addProps);
			return result;
		}
	}
	
	
	/**
	 * Configured templates in the order they are created by run(); replaced by the constructor's
	 * list.
	 */
	private List<PropertyTemplate> propertyTemplates = new ArrayList<PropertyTemplate>();

	
	public static CreatePropertyTemplateAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {

		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// Only a locally given name is resolved; the parent's value is cast and used as returned,
		// and may be null.
		String objectStoreName = (config.has("objectStoreName") ? (resolve(debug, localConfig, config.getString("objectStoreName"))) : (String) parent.getValue("objectStoreName"));

		
		// parsing
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, CreatePropertyTemplateAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, 
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (objectStoreName==null) throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				// In validation mode, or when isEnabled is false or null, these checks do not run
				// and a missing name or array is not an error here.
				if (!config.has("propertyTemplates")) throw new IllegalArgumentException("Parameter 'propertyTemplates' is missing");
			}
		}

		
		// An absent propertyTemplates gives none, in validation mode and for disabled actions,
		// since the checks above do not throw there.
		JSONArray propTemplates = (config.has("propertyTemplates") ? config.getJSONArray("propertyTemplates") : null);
		List<PropertyTemplate> propertyTemplates = new ArrayList<PropertyTemplate>();
		// A missing array gives size 0 and an empty list; each element must be a JSON object, as
		// getJSONObject requires.
		int size = propTemplates != null ? propTemplates.length() : 0;
		for (int i=0; i<size; i++) {
			propertyTemplates.add(PropertyTemplate.fromJSON(propTemplates.getJSONObject(i)));
		}
		
		CreatePropertyTemplateAction result = new CreatePropertyTemplateAction(commonData, objectStoreName, propertyTemplates); 
		return result;
	}

	private String objectStoreName;
	
	/**
	 * Stores the given list as is; run() reads it and may change the additionalProps maps of its
	 * entries.
	 */
	public CreatePropertyTemplateAction(CommonData commonData, String objectStoreName, List<PropertyTemplate> propertyTemplates) {
		super(commonData, false);
		this.objectStoreName = objectStoreName;
		this.propertyTemplates = propertyTemplates;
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
		JSONArray propTemplates = new JSONArray();
		// Each template is serialized through PropertyTemplate.toJSON, in list order.
		for (PropertyTemplate propTemplate : propertyTemplates) propTemplates.put(propTemplate.toJSON());
		JSONObject result = toJSONCommon();
		result.put("objectStoreName", objectStoreName);
		result.put("propertyTemplates", propTemplates);
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The label names the target object store, e.g. "<base label> - ObjectStore=OS1".
		return superLabel + " - ObjectStore="+objectStoreName;
	}

	/**
	 * Returns SKIP when all configured templates already exist, SUCCESS when at least one was
	 * created, and a failure status at the first error.
	 */
	@Override
	public AutomationActionStatus run(
			ILog debug, 
			int indent, 
			RetrievalConfig rConfig, 
			ILocalConfig localConfig,
			Map<String,String> globalContext, 
			Map<String,Object> internalContext) {
		
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
		
		// check if disabled
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		// The URL prefix is read only after the disabled check, so disabled actions never touch
		// it.
		final String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
		CPEConnection cpeConnection = null;

		try {
			try {
				// A RuntimeException while logging in becomes a failure status; cpeConnection
				// stays null, so the finally block skips closing it.
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '"+objectStoreName+"' failed - "+e);
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			
			// sanity check that the object store really exists
			if (!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating property template - Object store '"+objectStoreName+"' does not exist");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}

			// Counts templates skipped because they exist; compared with the list size at the end
			// to choose SKIP or SUCCESS.
			int numSkipped = 0;
			PropertyTemplates propTemplates =  CEManagerUtil.getPropertyTemplates(debug, cpeConnection);
			if (!propTemplates.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to retrieve property templates - Error: '"+propTemplates.getErrorMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE;
			}
			
			// Fetched lazily, at most once per run, and only when some template references a
			// choice list.
			ChoiceLists choiceLists = null;

			for (PropertyTemplate propertyTemplate : propertyTemplates) {
				String name = propertyTemplate.name;
				String symbolicName = propertyTemplate.symbolicName;
				String description = propertyTemplate.description;
				PROPERTYDATATYPE dataType = propertyTemplate.dataType;
				PROPERTYCARDINALITY cardinality = propertyTemplate.cardinality;
				Map<String, Object> additionalProps = propertyTemplate.additionalProps;
				
				// Existence is checked against the snapshot taken before the loop, by symbolic
				// name only.
				if (propTemplates.hasPropertyTemplate(symbolicName)) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of property template '"+symbolicName+"' - Property template already exists");
					numSkipped++;
					continue;
				}
				
				// check if the property uses a choice list
				// -> then we have to check that the choice list exists first
				String choiceListName = (String) additionalProps.get("ChoiceList");
				// A template with a choice list needs that list to exist in the object store
				// first, so its name is looked up before creation.
				if (choiceListName != null) {
					if (choiceLists == null) {
						choiceLists = CEManagerUtil.getChoiceLists(debug, cpeConnection);
						if (!choiceLists.isSucess()) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to determine choice lists - Error: '" + choiceLists.getErrorMessage() + "'");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE;
						}
					}
					
					// A name not found in the object store is a hard failure for the whole action,
					// not a skip of this template.
					ChoiceList choiceList = choiceLists.getChoiceList(choiceListName);
					if (choiceList == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to find referenced choice list '" + choiceListName + "' for property '" + name + "'");
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
								: AutomationActionStatus.FAILURE;
					}
					
					// Replaces the name with the resolved ChoiceList object in the template's own
					// map, so the entry passed to createPropertyTemplate and any later toJSON hold
					// the object rather than the name.
					additionalProps.put("ChoiceList", choiceList);
				}
				
				// Creation errors come back in the result object rather than as exceptions;
				// templates created in earlier iterations are not undone when this one fails.
				PropertyTemplateCreationResult propTemplate = CEManagerUtil.createPropertyTemplate(debug, cpeConnection, name, symbolicName, description, dataType, cardinality, additionalProps);
				if (!propTemplate.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create property template '" + symbolicName + "' - Error: '" + propTemplate.getErrorMessage() + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE;
				}
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully create property template '" + symbolicName + "' - Id '" + propTemplate.getPropertyTemplate().get_Id() + "'");
			}
			
			// Example: with 3 templates of which 2 exist, numSkipped is 2, not 3, so SUCCESS; an
			// empty list gives 0 == 0 and thus SKIP.
			if (numSkipped == propertyTemplates.size()) {
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}

		}
		

		finally {
			if (cpeConnection != null) CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
