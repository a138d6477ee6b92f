/*
 * Turns a JSON config block into a sub-action that adds or deletes exposed system fields on one
 * process engine queue, and applies that change when run. createFromJSON resolves objectStoreName
 * (falling back to the parent action) and queueName, checks the mandatory keys, turns the field
 * list into a SystemFields object with parseConfig and passes everything to the constructor. run
 * connects through connectToCEAndPE, looks up the queue with getQueueDefinition, hands the
 * SystemFields to PEManagerUtil.manageQueueSystemFields and maps its result to an
 * AutomationActionStatus, releasing the connection in a finally block. toJSON writes the same keys
 * back out, so its output has the shape createFromJSON reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageSystemFieldsForQueueResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.SystemFields;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageQueueExposedSystemFieldsAction extends AbstractPESubAction implements ISubAction {

	public static final String CLASSNAME = ManageQueueExposedSystemFieldsAction.class.getName();
	
	public static final String IDENTIFIER = "MANAGEQUEUEEXPOSEDSYSTEMFIELDS";
	
	protected static final String QUEUENAME = "queueName";
	
	/**
	 * Key of the boolean flag passed to the SystemFields constructor; parseConfig treats an absent
	 * key as false, while toJSON always writes it, so a round trip makes the default explicit.
	 */
	protected static final String EXPOSEDFIELDS_APPLYONLYSPECIFIEDSYSTEMFIELDS = "onlySpecifiedOptionalSystemFields"; 
	protected static final String EXPOSEDFIELDS = "exposedFields";
	protected static final String EXPOSEDFIELDS_ACTION = "action";
	protected static final String EXPOSEDFIELDS_NAME = "name";
	
	/**
	 * objectStoreName may be left out of this block because createFromJSON then takes it from
	 * parent.getValue; these lists and the map below are read only by validateConfig in
	 * validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String [] {"objectStoreName"});
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String [] {QUEUENAME, EXPOSEDFIELDS});
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of("connectionPoint", new Optional(false, "-connection point of the object store-"), EXPOSEDFIELDS_APPLYONLYSPECIFIEDSYSTEMFIELDS, new Optional(false, "false"));
	
	//------------------------------
	// instance members
	
	private String objectStoreName;
	
	/**
	 * Null when the key is absent; unlike objectStoreName and queueName it is taken verbatim,
	 * without resolve, and toJSON and getSubActionLabel leave it out when null.
	 */
	private String connectionPoint;
	
	private String queueName;
	
	/**
	 * Built once by parseConfig; holds the flag plus the requested fields in array order, and is
	 * read by toJSON and handed unchanged to PEManagerUtil in run.
	 */
	private SystemFields targetExposeSystemFields;
	
	//------------------------------
	// static methods
	

	// JSON: { exposedFields : [ { action : 'ADD', name : 'EntryDate' } , ... ] }
	private static SystemFields parseConfig(JSONObject config) {
		
		// read onlySpecifiedOptionalSystemFields flag - default is false!
		boolean onlySpecifiedOptionalSystemFields = config.has(EXPOSEDFIELDS_APPLYONLYSPECIFIEDSYSTEMFIELDS) ? config.getBoolean(EXPOSEDFIELDS_APPLYONLYSPECIFIEDSYSTEMFIELDS) : false;
		
		// create empty result SystemFields object
		SystemFields result = new SystemFields(onlySpecifiedOptionalSystemFields);
		
		// read exposed fields json 
		JSONArray exposedFields = config.has(EXPOSEDFIELDS) ? config.getJSONArray(EXPOSEDFIELDS) : null;
		
		// A missing exposedFields array yields a SystemFields carrying only the flag;
		// createFromJSON rejects that earlier for enabled sub-actions outside validation, but
		// disabled ones and validation-only runs still reach this point.
		if(exposedFields != null){
			int noOfExposedFields = exposedFields.length();
			for (int i = 0; i<noOfExposedFields;i++) {
	
				JSONObject exposedFieldJSON = exposedFields.getJSONObject(i);
				
				// parse exposed field action
				String actionName = (exposedFieldJSON.has(EXPOSEDFIELDS_ACTION)?exposedFieldJSON.getString(EXPOSEDFIELDS_ACTION):null);
				if (actionName!=null) {
					// A null result means the string is not a known ACTION value, which is thrown
					// as an error rather than skipped, so one bad entry fails the whole config.
					ACTION action = ACTION.parse(actionName,true);
					if (action!=null) {
						// retrieve field name
						String name = (exposedFieldJSON.has(EXPOSEDFIELDS_NAME)?exposedFieldJSON.getString(EXPOSEDFIELDS_NAME):null);

						// Example: [{action:'ADD', name:'EntryDate'}] with no flag gives
						// SystemFields(false) holding one ADD field named EntryDate; an entry
						// without a name key is added with a null name.
						result.addSystemField(new SystemFields.SystemField(action, name));
					} else
						throw new IllegalArgumentException("Value '" + actionName + "' specified for parameter '" + EXPOSEDFIELDS_ACTION + "' is invalid - Allowed ADD or DELETE");
				} else
					throw new IllegalArgumentException("Parameter '" + EXPOSEDFIELDS_ACTION + "' is missing");
			}
		}
		
		return result;
	}	
	
	
	/**
	 * Common data and names are resolved first and the mandatory keys checked next, but
	 * parseConfig runs afterwards in every mode, so a malformed exposedFields entry throws
	 * IllegalArgumentException even during validation-only runs.
	 */
	public static ManageQueueExposedSystemFieldsAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		
		// retrieve common data
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
				
		// resolve config params		
		String objectStoreName = config.has("objectStoreName")?resolve(debug,localConfig,config.getString("objectStoreName")):parent.getValue("objectStoreName");
		String queueName = config.has(QUEUENAME)?resolve(debug,localConfig,config.getString(QUEUENAME)):null;
		
		// mandatory parameter checks
		if (localConfig.isOnlyValidation()) {
			// validate config only
			validateConfig((debug.isInfoLoggable(CLASSNAME)?debug:null), indent, false, 
					ManageQueueExposedSystemFieldsAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			// A null Boolean counts as not enabled, so the checks below are skipped and a partial
			// config is accepted.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled!=null && isEnabled) { // do checks only for non disables subactions. For disabled subactions we need partial configurations. 
				
				// Null only when neither this block nor the parent supplies objectStoreName.
				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				}
				if (queueName == null) {
					throw new IllegalArgumentException("Parameter '" + QUEUENAME + "' is missing");
				}
				// Only the presence of the key is checked here; the content of each entry is
				// checked by parseConfig.
				if (!config.has(EXPOSEDFIELDS)) {
					throw new IllegalArgumentException("Parameter '" + EXPOSEDFIELDS + "' is missing");
				}
			}
		}
		// retrieve non mandatory parameter
		String connectionPoint = config.has("connectionPoint") ? config.getString("connectionPoint") : null;
		
		// create  TargetExposeSystemFields
		SystemFields targetExposeSystemFields = parseConfig(config);
		
		// create instance
		ManageQueueExposedSystemFieldsAction result = new ManageQueueExposedSystemFieldsAction(commonData, objectStoreName, connectionPoint, queueName, targetExposeSystemFields);
		
		return result;
	}

	//------------------------------
	// instance methods
	
	public ManageQueueExposedSystemFieldsAction(AbstractActionSubActionBase.CommonData commonData, String objectStoreName, String connectionPoint, String queueName, SystemFields targetExposeSystemFields) {
		super(commonData,false);
		this.objectStoreName = objectStoreName;
		this.connectionPoint = connectionPoint;
		this.queueName = queueName;
		this.targetExposeSystemFields = targetExposeSystemFields;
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
		// create json array for exposedFields
		JSONArray fields = new JSONArray();
		// Each entry is written with its ACTION label and name under the same keys parseConfig
		// reads.
		for(SystemFields.SystemField systemField : targetExposeSystemFields.systemFields) {
			JSONObject field = new JSONObject();
			field.put(EXPOSEDFIELDS_ACTION, systemField.action.label);
			field.put(EXPOSEDFIELDS_NAME, systemField.name);
			fields.put(field);
		}
		
		JSONObject result = toJSONCommon();
		result.put("objectStoreName", this.objectStoreName);
		if(this.connectionPoint!=null) result.put("connectionPoint", this.connectionPoint);
		result.put(QUEUENAME, this.queueName);
		result.put(EXPOSEDFIELDS_APPLYONLYSPECIFIEDSYSTEMFIELDS, this.targetExposeSystemFields.onlySpecifiedOptionalSystemFields);
		result.put(EXPOSEDFIELDS, fields);
		return result;
	}
	
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// Example: with objectStoreName OS1 and connectionPoint CP1 this appends ' -
		// ObjectStore=OS1, ConnectionPoint=CP1' to the inherited label; without a connection point
		// only the ObjectStore part is added.
		return superLabel + " - ObjectStore="+this.objectStoreName+(this.connectionPoint!=null?", ConnectionPoint="+this.connectionPoint:"");
	}
	

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext) {
		
		// check flags
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		// create indent string
		String indentStr = getIndent(indent);
		// define timer counter
		long start = System.currentTimeMillis();

		// for disabled subactions only print a log message and return here!
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		// A non-null status marks a disabled sub-action; this return comes before the try block,
		// so neither release nor printCompleteSubAction runs for it.
		if (disabledCheckResult!=null)
			return disabledCheckResult;
		
		// log start of subaction execution for enabled subactions
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		// execute complete subaction (within a robust operation!)
		ConnectionInfo conInfo = null;
		// The finally block runs on every exit from here on, including the early returns below; if
		// connectToCEAndPE throws, release receives a null conInfo.
		try {
			// connect to cpe and to p8/pe storage area and retrieve pe backend connection
			conInfo  = connectToCEAndPE(debug, isFineLoggable, CLASSNAME, indentStr, rConfig, cpeUrlPrefix, isSkipSubactionsOnFailure, objectStoreName, connectionPoint);
			// A non-null result is the status already chosen for a failed connection and is
			// returned unchanged.
			if(conInfo.result!=null)
				return conInfo.result;
			
			PESession peSession = conInfo.peSession;

			// retrieve queue definition
			QueueInfo queueInfo = getQueueDefinition(debug, isFineLoggable, CLASSNAME, indentStr, peSession, queueName);
			// Same pattern for the queue lookup, so manageQueueSystemFields runs only when
			// getQueueDefinition left result null.
			if(queueInfo.result!=null)
				return queueInfo.result;
			
			// manage system fields  
			ManageSystemFieldsForQueueResult exposedFieldsResult = PEManagerUtil.manageQueueSystemFields(debug, peSession, queueInfo.queueDef, targetExposeSystemFields);

			// Messages are printed before the outcome is checked, so they appear on success and
			// failure alike.
			printMessages(indentStr, exposedFieldsResult.getMessages());
			
			if (exposedFieldsResult.isSucess()) {
				
				// A successful result is split into SKIP or SUCCESS by its own isSkipped flag.
				if(exposedFieldsResult.isSkipped())
					return AutomationActionStatus.SKIP;
				else
					return AutomationActionStatus.SUCCESS;
			} else {

				// failure handling
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure managing exposed system fields for queue '" + queueName + "' in '" + peSession.getIsolatedRegionName() + "' in object store '" + peSession.getObjectStoreName()+"'" + 	" - Error: '" + exposedFieldsResult.getErrorMessage() + "'");

				// isSkipSubactionsOnFailure is an inherited field that picks between the two
				// failure statuses.
				return (isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE);
			}

		} finally {
			// clean up
			release(debug, conInfo);
			
			// log complete of subaction execution for enabled subactions
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}

	}

}
