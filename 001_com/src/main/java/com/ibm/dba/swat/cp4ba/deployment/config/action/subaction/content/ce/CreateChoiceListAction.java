/*
 * Reads a JSON configuration naming an object store and a set of choice lists, and parses it into
 * nested ChoiceList and Choice values. When run, it creates in the object store those lists that
 * are not already there. createFromJSON resolves the object store name and then either validates
 * the configuration or enforces the required parameters, and parses the lists in both cases. run
 * connects and fetches the existing lists once. It then turns each missing ChoiceList into a
 * ChoiceListDefinition for creation, and closes any opened connection in a finally block. toJSON
 * rebuilds the configuration shape from the parsed values.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CHOICELISTDATATYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ChoiceListCreationResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ChoiceListDefinition;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.ChoiceLists;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateChoiceListAction extends AbstractActionSubActionBase implements ISubAction  {
	public static final String CLASSNAME=CreateChoiceListAction.class.getName();
	/**
	 * Returned by getIdentifier to name this sub-action type.
	 */
	public static final String IDENTIFIER = "CREATECHOICELIST";
	
	/**
	 * Key for the object store name; when the sub-action's own config lacks it, createFromJSON
	 * uses the parent action's value instead.
	 */
	protected static final String OBJECTSTORENAME = "objectStoreName";
	protected static final String CHOICELISTS = "choiceLists";
	
	protected static final String CHOICELIST_DISPLAYNAME = "displayName";
	protected static final String CHOICELIST_DESCRIPTION = "description";
	protected static final String CHOICELIST_TYPE = "dataType";
	protected static final String CHOICELIST_CHOICES = "choices";
	
	protected static final String CHOICE_DISPLAYNAME = "displayName";
	protected static final String CHOICE_VALUE = "value";
	
	/**
	 * Passed to validateConfig alongside EXPECTEDCONFIGPARAMS; its one entry, objectStoreName, is
	 * also the only key that createFromJSON takes from the parent when it is absent.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(OBJECTSTORENAME);
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(CHOICELISTS);
	
	/**
	 * One entry of a choice list; fromJSON sets at most one of valueStr and valueInt, and sets
	 * neither when the value is missing or of another JSON type.
	 */
	public static class Choice {
		public String displayName;
		public String valueStr;
		public Integer valueInt;
				
		public Choice(String displayName, String valueStr, Integer valueInt) {
			this.displayName = displayName;
			this.valueStr = valueStr;
			this.valueInt = valueInt;
		}

		/**
		 * Each key is optional: a value of 3 gives valueInt=3, and "A" gives valueStr="A". A
		 * decimal such as 2.5, a boolean or a number too large for int leaves both value fields
		 * null.
		 */
		public static Choice fromJSON(JSONObject config) {
			String displayName = config.has(CHOICE_DISPLAYNAME) ? config.getString(CHOICE_DISPLAYNAME) : null;
			Object value = config.has(CHOICE_VALUE) ? config.get(CHOICE_VALUE) : null;
			String valueStr = value instanceof String ? (String)value : null;
			Integer valueInt = value instanceof Integer ? (Integer)value : null;
	
			return new Choice(displayName, valueStr, valueInt);
		}
		
		/**
		 * valueStr takes precedence when set, the same rule addChoice uses, so the serialized
		 * value matches the value that is created.
		 */
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put(CHOICE_DISPLAYNAME, displayName);
			if(valueStr != null) {
				result.put(CHOICE_VALUE, valueStr);
			} else {
				result.put(CHOICE_VALUE, valueInt);
			}
			
			return result;
		}
		
		/**
		 * Picks the string overload when valueStr is set, and otherwise the integer overload with
		 * valueInt, which may be null.
		 */
		public void addChoice(ChoiceListDefinition choiceListDefinition) {
			if(valueStr != null) {
				choiceListDefinition.addChoice(displayName, valueStr);
			} else {
				choiceListDefinition.addChoice(displayName, valueInt);
			}
		}
	}
	
	/**
	 * Parsed form of one configured choice list: a display name, an optional description, a data
	 * type and its choices in configuration order.
	 */
	public static class ChoiceList {
		public String displayName;
		public String description;
		public CHOICELISTDATATYPE dataType;
		public List<Choice> choices = new ArrayList<>();
		
		public ChoiceList(String displayName, String description, CHOICELISTDATATYPE dataType, List<Choice> choices) {
			this.displayName = displayName;
			this.description = description;
			this.dataType = dataType;
			this.choices = choices;
		}
		
		/**
		 * Missing keys give null fields, and a missing choices array gives an empty list; the
		 * dataType text is converted by CHOICELISTDATATYPE.parse.
		 */
		public static ChoiceList fromJSON(JSONObject config) {
			String name = config.has(CHOICELIST_DISPLAYNAME) ? config.getString(CHOICELIST_DISPLAYNAME) : null;
			String description = config.has(CHOICELIST_DESCRIPTION) ? config.getString(CHOICELIST_DESCRIPTION) : null;
			CHOICELISTDATATYPE dataType = config.has(CHOICELIST_TYPE) ? CHOICELISTDATATYPE.parse(config.getString(CHOICELIST_TYPE)) : null;
			List<Choice> choices = new ArrayList<>();
			JSONArray choicesArr = config.has(CHOICELIST_CHOICES) ? config.getJSONArray(CHOICELIST_CHOICES) : null;
			// Size is 0 when the array is absent, so the loop never reads the null choicesArr.
			int size = choicesArr != null ? choicesArr.length() : 0;
			for(int i = 0; i < size; i++) {
				JSONObject entry = choicesArr.getJSONObject(i);
				choices.add(Choice.fromJSON(entry));
			}

			return new ChoiceList(name, description, dataType, choices);
		}
		
		public JSONObject toJSON() {
			JSONArray choicesArr = new JSONArray();
			Iterator<Choice> iter = choices.iterator();
			while(iter.hasNext()) {
				choicesArr.put(iter.next().toJSON());
			}
			
			JSONObject result = new JSONObject();
			result.put(CHOICELIST_DISPLAYNAME, displayName);
			// The description is written only when present, so a list parsed without one
			// serializes without the key.
			if(description != null) {
				result.put(CHOICELIST_DESCRIPTION, description);
			}
			result.put(CHOICELIST_TYPE, dataType.getLabel());
			result.put(CHOICELIST_CHOICES, choicesArr);
						
			return result;
		}
		
		/**
		 * Builds the definition that run passes to CEManagerUtil.createChoiceList, adding the
		 * choices in list order.
		 */
		public ChoiceListDefinition getChoiceListDefinition() {
			ChoiceListDefinition choiceListDefinition = new ChoiceListDefinition(this.displayName, this.description, this.dataType);
			Iterator<Choice> iter = choices.iterator();
			while(iter.hasNext()) {
				iter.next().addChoice(choiceListDefinition);
			}
			return choiceListDefinition;
		}
	}

	/**
	 * Set only by the constructor; run, toJSON and getSubActionLabel read it.
	 */
	private String objectStoreName;
	private List<ChoiceList> choiceLists = new ArrayList<>();
	
	/**
	 * Builds the sub-action from its JSON config. In validation-only mode, problems are reported
	 * through validateConfig and stats rather than thrown. Otherwise, an enabled sub-action that
	 * lacks an object store name or the choiceLists key fails with IllegalArgumentException. The
	 * choice lists are parsed in both modes.
	 */
	public static CreateChoiceListAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		AbstractActionSubActionBase.CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);
		// A value from the config is passed through resolve; otherwise the parent's value is used,
		// which may be null.
		String objectStoreName = config.has(OBJECTSTORENAME) ? 
				resolve(debug, localConfig, config.getString(OBJECTSTORENAME)) : parent.getValue(OBJECTSTORENAME);
		
		if(localConfig.isOnlyValidation()) {
			// validateConfig gets a log only when info logging is enabled for this class; null
			// turns its info output off.
			ILog validationInfoLog = debug.isInfoLoggable(CLASSNAME) ? debug : null;
			AbstractActionSubActionBase.validateConfig(validationInfoLog, indent, false, CreateChoiceListAction.class.getSimpleName(), 
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, 
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, null);
			
		} else {
			Boolean isEnabled = AbstractActionSubActionBase.isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so neither required parameter is
			// checked.
			if(isEnabled != null && isEnabled) {
				if(objectStoreName == null)  
					throw new IllegalArgumentException("Parameter '" + OBJECTSTORENAME + "' is missing");
				if(!config.has(CHOICELISTS))
					throw new IllegalArgumentException("Parameter '" + CHOICELISTS + "' is missing");
			}
		}
		
		/*
		 *  Obtain choice lists 
		 */
		JSONArray choiceListsArr = config.has(CHOICELISTS) ? config.getJSONArray(CHOICELISTS) : null;
		List<ChoiceList> choiceLists = new ArrayList<>();
		// A missing choiceLists array yields an empty list, which can only happen here when
		// validating or when the sub-action is disabled.
		int size = choiceListsArr != null ? choiceListsArr.length() : 0;
		for(int i = 0; i < size; i++) {
			choiceLists.add(ChoiceList.fromJSON(choiceListsArr.getJSONObject(i)));
		}
		CreateChoiceListAction result = new CreateChoiceListAction(commonData, objectStoreName, choiceLists);
		return result;
	}
	
	/**
	 * constructor 
	 * 
	 * @param commonData
	 */
	public CreateChoiceListAction(AbstractActionSubActionBase.CommonData commonData, String objectStoreName, List<ChoiceList> choiceLists) {
		super(commonData,false);
		
		this.objectStoreName = objectStoreName;
		this.choiceLists = choiceLists;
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
		/*
		 *  Build choice lists
		 */
		JSONArray propTemplates = new JSONArray();
		Iterator<ChoiceList> iter = choiceLists.iterator();
		while(iter.hasNext()) {
			ChoiceList propTemplate = iter.next();
			propTemplates.put(propTemplate.toJSON());
		}
		
		JSONObject result = toJSONCommon();
		result.put(OBJECTSTORENAME, objectStoreName);
		result.put(CHOICELISTS, propTemplates);
		return result;	
	}

	@Override
	protected String getSubActionLabel(@SuppressWarnings("rawtypes") Class clazz, boolean isDisabled) {
		// Appends the object store to the base label, for example "<base label> -
		// ObjectStore=OS1".
		String superLabel = super.getSubActionLabel(clazz, isDisabled);

		return new StringBuilder().append(superLabel)
			.append(" - ObjectStore=").append(objectStoreName).toString();
	}
	
	/**
	 * Returns the disabled-check status, a failure status, SKIP or SUCCESS. Each failure status is
	 * FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set, and FAILURE otherwise.
	 */
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		
		// Start time for the duration that printCompleteSubAction reports in the finally block.
		long start = System.currentTimeMillis();
		
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		// A non-null status means the sub-action is disabled; it returns before the start message
		// and before the try, so no completion message is printed.
		if(disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);
		
		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
		CPEConnection cpeConnection = null;
		// The try/finally covers every later return, so the completion message is printed and any
		// opened connection is closed on each path.
		try {
			/*
			 *  Connect to object store
			 */
			try {
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '" + objectStoreName + "' failed - " + e);
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE; 
			}
			// The connection can be made even when the named object store does not exist; that
			// case is reported as a failure.
			if(!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure creating choice list - Object store '" + objectStoreName + "' does not exist");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			/*
			 *  Iterate through each choice list and create in object store
			 */
			int numSkipped = 0;
			
			// The existing lists are read once before the loop and are not updated as lists are
			// created inside it.
			ChoiceLists cpeChoiceLists = CEManagerUtil.getChoiceLists(debug, cpeConnection);
			if(!cpeChoiceLists.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to retrieve choice lists - Error: '" + cpeChoiceLists.getErrorMessage() + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			for(ChoiceList choiceList : choiceLists) {
				String displayName = choiceList.displayName;
				
				// Matching is by display name only; an existing list with that name is left as it
				// is and counted as skipped.
				if(cpeChoiceLists.hasChoiceList(displayName)) {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of choice list '" + displayName + "' - Choice list already exists");
					numSkipped++;
					continue;
				}

				ChoiceListDefinition choiceListDefinition = choiceList.getChoiceListDefinition();
				ChoiceListCreationResult cpeChoiceList = CEManagerUtil.createChoiceList(debug, cpeConnection, choiceListDefinition);
				// The first creation failure ends the run, and lists already created earlier in
				// the loop remain in the object store.
				if(!cpeChoiceList.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to create choice list '" + displayName + "' - Error: '" + cpeChoiceList.getErrorMessage() + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}	
				
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created choice list '" + displayName + "' - Id '" + cpeChoiceList.getChoiceList().get_Id() + "'");
			}
			// SKIP means nothing was created. With 3 lists of which 1 exists, numSkipped=1 gives
			// SUCCESS. With all 3 existing, or with an empty list where 0 equals 0, the result is
			// SKIP.
			if(numSkipped == choiceLists.size()) {
				return AutomationActionStatus.SKIP;
			} else {
				return AutomationActionStatus.SUCCESS;
			}
		} finally {
			if (cpeConnection != null) {
				CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			}
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}
}
