/*
 * Turns a JSON config block into a sub-action that adds or deletes read and write access entries
 * for named entities on one process engine queue, and applies them when run. createFromJSON
 * resolves objectStoreName (falling back to the parent action) and queueName, checks the mandatory
 * keys and builds an AccessRights object with parseConfig before calling the constructor. run
 * connects through connectToCEAndPE, fetches the queue definition, passes the AccessRights to
 * PEManagerUtil.manageQueueSecurity and maps the outcome to an AutomationActionStatus, releasing
 * the connection in a finally block. toJSON emits the same keys that createFromJSON reads, so its
 * output can be parsed again.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.AccessRights;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.ManageSecurityResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageQueueSecurityAction extends AbstractPESubAction implements ISubAction {

	public static final String CLASSNAME = ManageQueueSecurityAction.class.getName();
	
	public static final String IDENTIFIER = "MANAGEQUEUESECURITY";
	
	protected static final String QUEUENAME = "queueName";
	
	/**
	 * Key of the boolean passed to the AccessRights constructor; parseConfig treats an absent key
	 * as false, and toJSON always writes the value.
	 */
	protected static final String ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES = "applyOnlyProvidedEntities"; 
	protected static final String ACCESSRIGHTS = "accessRights";
	protected static final String ACCESSRIGHTS_ACTION = "action";
	/**
	 * Entities are named under entityName, and parseConfig requires this key on every entry.
	 */
	protected static final String ACCESSRIGHTS_NAME = "entityName";
	protected static final String ACCESSRIGHTS_READ = "read";
	protected static final String ACCESSRIGHTS_WRITE = "write";
	
	/**
	 * objectStoreName may be omitted here because createFromJSON falls back to parent.getValue;
	 * these lists and the map below are consumed only by validateConfig in validation-only mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String [] {"objectStoreName"});
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String [] {QUEUENAME, ACCESSRIGHTS});
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of("connectionPoint", new Optional(false, "-connection point of the object store-"), ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES, new Optional(false, "false"));
	
	//------------------------------
	// instance members
	
	private String objectStoreName;
	
	/**
	 * Null when absent and taken without resolve; toJSON and the label omit it when null.
	 */
	private String connectionPoint;
	
	private String queueName;
	
	/**
	 * Created once by parseConfig with entries in array order; read by toJSON and handed unchanged
	 * to PEManagerUtil.manageQueueSecurity in run.
	 */
	private AccessRights targetQueueAccessRights;
	
	//------------------------------
	// static methods
	

	// JSON: { accessRights : [ { action : 'ADD', entityName : '...', read : true, write : false } , ... ] }
	private static AccessRights parseConfig(JSONObject config) {
		
		// read applyOnlyProvidedEntities flag - default is false!
		boolean applyOnlyProvidedEntities = config.has(ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES) ? config.getBoolean(ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES) : false;
		
		// create empty result AccessRights object
		AccessRights result = new AccessRights(applyOnlyProvidedEntities);
		
		// read access right json 
		JSONArray accessRights = config.has(ACCESSRIGHTS) ? config.getJSONArray(ACCESSRIGHTS) : null;
		
		// Without an accessRights array the result carries only the flag; enabled sub-actions
		// outside validation never get here that way, since createFromJSON checks the key first.
		if(accessRights != null){
			int noOfAccessRights = accessRights.length();
			for (int i = 0; i<noOfAccessRights;i++) {
	
				JSONObject accessRightJSON = accessRights.getJSONObject(i);
				
				// parse access rights action
				String actionName = (accessRightJSON.has(ACCESSRIGHTS_ACTION)?accessRightJSON.getString(ACCESSRIGHTS_ACTION):null);
				if (actionName!=null) {
					// A null result means the string is not a known ACTION value; the whole config
					// is rejected rather than the entry skipped.
					ACTION action = ACTION.parse(actionName,true);
					if (action!=null) {
						// retrieve entity name
						String name = (accessRightJSON.has(ACCESSRIGHTS_NAME)?accessRightJSON.getString(ACCESSRIGHTS_NAME):null);
						// A missing entity name is an error for every action, DELETE included.
						if(name!=null) {
						  // read and write flags - default is false!
						  boolean readAccess = (accessRightJSON.has(ACCESSRIGHTS_READ)?accessRightJSON.getBoolean(ACCESSRIGHTS_READ):false);
						  // Both flags default to false, so an entry giving neither still adds an
						  // entity with no read and no write access.
						  boolean writeAccess = (accessRightJSON.has(ACCESSRIGHTS_WRITE)?accessRightJSON.getBoolean(ACCESSRIGHTS_WRITE):false);

						  // Example: {action:'ADD', entityName:'G1', read:true} becomes
						  // EntityAccessRight(ADD, 'G1', true, false).
						  result.addEntity(new AccessRights.EntityAccessRight(action, name, readAccess, writeAccess));
						} else
							throw new IllegalArgumentException("Parameter '" + ACCESSRIGHTS_NAME + "' is missing");
					} else
						throw new IllegalArgumentException("Value '" + actionName + "' specified for parameter '" + ACCESSRIGHTS_ACTION + "' is invalid - Allowed ADD or DELETE");
				} else
					throw new IllegalArgumentException("Parameter '" + ACCESSRIGHTS_ACTION + "' is missing");
			}
		}
		
		return result;
	}	
	
	
	/**
	 * Names are resolved and the mandatory keys checked before parseConfig, which runs in every
	 * mode, so an entry lacking action or entityName throws IllegalArgumentException even in
	 * validation-only runs.
	 */
	public static ManageQueueSecurityAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		
		// retrieve common data
		AbstractActionSubActionBase.CommonData commonData = getCommonData(debug, parent, localConfig, config);
				
		// resolve config params		
		String objectStoreName = config.has("objectStoreName")?resolve(debug,localConfig,config.getString("objectStoreName")):parent.getValue("objectStoreName");
		String queueName = config.has(QUEUENAME)?resolve(debug,localConfig,config.getString(QUEUENAME)):null;
		
		// mandatory parameter checks
		if (localConfig.isOnlyValidation()) {
			// validate config only
			validateConfig((debug.isInfoLoggable(CLASSNAME)?debug:null), indent, false, 
					ManageQueueSecurityAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null Boolean is handled like false, so disabled sub-actions may leave out required
			// keys.
			if (isEnabled!=null && isEnabled) { // do checks only for non disables subactions. For disabled subactions we need partial configurations. 
				
				// Null only if neither this block nor the parent provides objectStoreName.
				if (objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				}
				if (queueName == null) {
					throw new IllegalArgumentException("Parameter '" + QUEUENAME + "' is missing");
				}
				// Only the key's presence is checked here; the entries themselves are checked by
				// parseConfig.
				if (!config.has(ACCESSRIGHTS)) {
					throw new IllegalArgumentException("Parameter '" + ACCESSRIGHTS + "' is missing");
				}
			}
		}
		// retrieve non mandatory parameter
		String connectionPoint = config.has("connectionPoint") ? config.getString("connectionPoint") : null;
		
		// create AccessRights
		AccessRights targetQueueAccessRights = parseConfig(config);
		
		// create instance
		ManageQueueSecurityAction result = new ManageQueueSecurityAction(commonData, objectStoreName, connectionPoint, queueName, targetQueueAccessRights);
		
		return result;
	}

	//------------------------------
	// instance methods
	
	public ManageQueueSecurityAction(AbstractActionSubActionBase.CommonData commonData, String objectStoreName, String connectionPoint, String queueName, AccessRights targetQueueAccessRights) {
		super(commonData,false);
		this.objectStoreName = objectStoreName;
		this.connectionPoint = connectionPoint;
		this.queueName = queueName;
		this.targetQueueAccessRights = targetQueueAccessRights;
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
		// create json array for accessRights
		JSONArray accessRights = new JSONArray();
		// Each entity is written with its ACTION label and both flags, using the keys parseConfig
		// reads.
		for(AccessRights.EntityAccessRight accessRight : targetQueueAccessRights.allEntities) {
			JSONObject field = new JSONObject();
			field.put(ACCESSRIGHTS_ACTION, accessRight.action.label);
			field.put(ACCESSRIGHTS_NAME, accessRight.entityName);
			field.put(ACCESSRIGHTS_READ, accessRight.readAccess);
			field.put(ACCESSRIGHTS_WRITE, accessRight.writeAccess);
			accessRights.put(field);
		}
		
		JSONObject result = toJSONCommon();
		result.put("objectStoreName", this.objectStoreName);
		if(this.connectionPoint!=null) result.put("connectionPoint", this.connectionPoint);
		result.put(QUEUENAME, this.queueName);
		// The flag is always written, even when it was absent from the input and defaulted to
		// false.
		result.put(ACCESSRIGHTS_APPLYONLYPROVIDEDENTITIES, this.targetQueueAccessRights.applyOnlyProvidedEntities);
		result.put(ACCESSRIGHTS, accessRights);
		return result;
	}
	
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// Example: objectStoreName OS1 with no connection point appends ' - ObjectStore=OS1' to
		// the inherited label.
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
		// Disabled sub-actions return here, before the try block, so release and
		// printCompleteSubAction are not called for them.
		if (disabledCheckResult!=null)
			return disabledCheckResult;
		
		// log start of subaction execution for enabled subactions
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();

		// execute complete subaction (within a robust operation!)
		ConnectionInfo conInfo = null;
		// Every exit after this point, including the early returns, passes through finally; if
		// connectToCEAndPE throws, release is called with a null conInfo.
		try {
			// connect to cpe and to p8/pe storage area and retrieve pe backend connection
			conInfo  = connectToCEAndPE(debug, isFineLoggable, CLASSNAME, indentStr, rConfig, cpeUrlPrefix, isSkipSubactionsOnFailure, objectStoreName, connectionPoint);
			// A non-null result carries the status already decided for a failed connection.
			if(conInfo.result!=null)
				return conInfo.result;
			
			PESession peSession = conInfo.peSession;

			// retrieve queue definition
			QueueInfo queueInfo = getQueueDefinition(debug, isFineLoggable, CLASSNAME, indentStr, peSession, queueName);
			// manageQueueSecurity is reached only when getQueueDefinition left result null;
			// otherwise its status is returned as is.
			if(queueInfo.result!=null)
				return queueInfo.result;
			
			// manage security  
			ManageSecurityResult securityResult = PEManagerUtil.manageQueueSecurity(debug, peSession, queueInfo.queueDef, targetQueueAccessRights);

			// Printed before the outcome check, so messages are shown for success and failure
			// alike.
			printMessages(indentStr, securityResult.getMessages());
			
			if (securityResult.isSucess()) {
				
				// The isSkipped flag of the same result chooses between SKIP and SUCCESS.
				if(securityResult.isSkipped())
					return AutomationActionStatus.SKIP;
				else
					return AutomationActionStatus.SUCCESS;
				
			} else {

				// failure handling
				
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure managing security for queue '" + queueName + "' in '" + peSession.getIsolatedRegionName() + "' in object store '" + peSession.getObjectStoreName()+"'" + 	" - Error: '" + securityResult.getErrorMessage() + "'");

				// The inherited isSkipSubactionsOnFailure field selects which of the two failure
				// statuses is returned.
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
