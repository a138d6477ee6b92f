/*
 * Builds a sub-action from a JSON config and, when run, creates a storage policy in a Content
 * Engine object store that uses a named storage area. createFromJSON resolves the settings, with
 * the object store name falling back to the parent action's value. It either validates the config
 * or, for an enabled sub-action, insists on the required keys, and then hands the values to the
 * constructor; toJSON writes the same values back out. run connects to the object store and reads
 * the existing policies and areas. It skips an existing policy, fails on a missing area and
 * otherwise creates the policy, closing the connection in a finally block.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.StorageAreas;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.StoragePolicies;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.StoragePolicyCreationResult;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateStoragePolicyAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = CreateStoragePolicyAction.class.getName();
	public static final String IDENTIFIER ="CREATESTORAGEPOLICY";
	/**
	 * The same key is used to read the flag in createFromJSON, to declare it optional for
	 * validateConfig and to write it in toJSON.
	 */
	public static final String IGNORECASEFORSTORAGEAREANAME = "ignoreCaseForStorageAreaName";
	
	
	/**
	 * Keys listed here may be supplied by the parent action instead of this config; createFromJSON
	 * reads objectStoreName from parent.getValue when the config lacks it.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {"objectStoreName"});
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {"storagePolicyName","storageAreaName"});
	/**
	 * Optional keys handed to validateConfig; the ignore-case entry carries "false", which matches
	 * run passing false when the flag is null.
	 */
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<String,Optional>();
	
	static {
		OPTIONALCONFIGPARAMS.put("storagePolicyDescription", new Optional(true,"-null-"));
		OPTIONALCONFIGPARAMS.put(IGNORECASEFORSTORAGEAREANAME, new Optional(true,"false"));
	}
	
	// Sub Action configuration
	private String objectStoreName;
	private String storagePolicyName;
	private String storagePolicyDescription;
	private String storageAreaName;
	/**
	 * Boxed so that an absent key stays null: toJSON then omits the key and run treats it as
	 * false.
	 */
	private Boolean storageAreaNameIgnoreCase;
	

	public static CreateStoragePolicyAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config ) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		// A config value wins and goes through resolve; otherwise the parent's value is used as
		// returned, and may be null if neither supplies it.
		String objectStoreName = config.has("objectStoreName") ? resolve(debug,localConfig,config.getString("objectStoreName")) : parent.getValue("objectStoreName");

		
		
		// In validation-only mode no exception is thrown for missing keys; the reads below
		// leave absent keys null.
		if(localConfig.isOnlyValidation()) {
			// The logger is passed only when info logging is enabled for this class; otherwise
			// null is passed.
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "CreateStoragePolicyAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null from isEnabled counts as disabled, so required keys are not checked; absent
			// keys are left null below.
			if(isEnabled != null && isEnabled.booleanValue() ) {
				// objectStoreName is checked for null rather than with config.has, because it may
				// legitimately come from the parent.
				if(objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				}
				
				if(!config.has("storagePolicyName")) {
					throw new IllegalArgumentException("Parameter 'storagePolicyName' is missing");
				}
				if(!config.has("storageAreaName")) {
					throw new IllegalArgumentException("Parameter 'storageAreaName' is missing");
				}
			}
		}
		
		
		// Guarding each read with has() keeps absent keys null in validation-only or disabled
		// mode; org.json's getString would throw on a missing key.
		String storagePolicyName = config.has("storagePolicyName") ? resolve(debug,localConfig,config.getString("storagePolicyName") ) : null;
		String storagePolicyDescription = config.has("storagePolicyDescription") ? resolve(debug,localConfig,config.getString("storagePolicyDescription") ) : null;
		String storageAreaName = config.has("storageAreaName") ? resolve(debug,localConfig,config.getString("storageAreaName") ) : null;
		
		// Unlike the string settings, the flag is read directly with getBoolean and is not passed
		// through resolve.
		Boolean storageAreaNameIgnoreCase = config.has(IGNORECASEFORSTORAGEAREANAME) ? config.getBoolean(IGNORECASEFORSTORAGEAREANAME) : null;
		
		CreateStoragePolicyAction result = new CreateStoragePolicyAction(commonData, objectStoreName, storagePolicyName, storagePolicyDescription, storageAreaName, storageAreaNameIgnoreCase);
		return result;
	}	
	
	public CreateStoragePolicyAction(CommonData commonData, String objectStoreName, String storagePolicyName,String storagePolicyDescription,String storageAreaName, Boolean storageAreaNameIgnoreCase) {
		super(commonData,false);
		
		
		this.objectStoreName = objectStoreName;
		this.storagePolicyName = storagePolicyName;
		this.storagePolicyDescription = storagePolicyDescription;
		this.storageAreaName = storageAreaName;
		this.storageAreaNameIgnoreCase = storageAreaNameIgnoreCase;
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
		// org.json's put removes a key when given null, so an absent description or name is simply
		// not present in the output.
		JSONObject result = toJSONCommon();
		result.put("objectStoreName", this.objectStoreName);
		result.put("storagePolicyName", this.storagePolicyName);
		result.put("storagePolicyDescription", this.storagePolicyDescription);
		result.put("storageAreaName", this.storageAreaName);
		if(this.storageAreaNameIgnoreCase !=null) {
			result.put(IGNORECASEFORSTORAGEAREANAME, this.storageAreaNameIgnoreCase);
		}
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// For a policy named P the label becomes the base label followed by " - StoragePolicy=P".
		return superLabel + " - StoragePolicy="+this.storagePolicyName;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		
		// The start time is handed to printCompleteSubAction in the finally block, which reports
		// the elapsed time.
		long start = System.currentTimeMillis();
		
		String cpeUrlPrefix = localConfig.getCPEUrlPrefix();
		
		// Check if sub action is disabled
		{
			// A non-null status means the sub-action is disabled; it is returned before the start
			// message is printed and before any connection is opened.
			AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
			if(disabledCheckResult !=null) {
				return disabledCheckResult;
			}
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		// Declared outside the try so that finally can close it; it stays null if connecting
		// throws, and in that case no close is attempted.
		CPEConnection cpeConnection = null;
		try {
			

			
			try {
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug,rConfig,cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure" + " - Logging into object store '"+objectStoreName+"' failed - " + e );
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
					
			// Check at this point already if the object store exists
			if(! cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure creating storage policy - Object store '"+objectStoreName+"' does not exist");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			
			StoragePolicies storagePolicies = CEManagerUtil.getStoragePolicies(debug, cpeConnection);
			if(!storagePolicies.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to check existing storage policies - Error: '"+storagePolicies.getErrorMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			// An existing policy of the same name yields SKIP whatever isSkipSubactionsOnFailure
			// says, so a rerun does not attempt a second creation.
			if(storagePolicies.hasStoragePolicy(this.storagePolicyName)) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Skipping creation of storage policy '"+this.storagePolicyName+"' - Storage policy already exists");
				return AutomationActionStatus.SKIP;
			}
			
			
			// Storage areas are only queried once the policy is known to be missing.
			StorageAreas storageAreas = CEManagerUtil.getStorageAreas(debug, cpeConnection);
			if(!storageAreas.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to check existing storage areas - Error: '"+storageAreas.getErrorMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			// A null ignore-case flag becomes false; the identical expression in the lookup below
			// makes the area found here the one passed to createStoragePolicy.
			if(!storageAreas.hasStorageArea(this.storageAreaName, this.storageAreaNameIgnoreCase!=null ? this.storageAreaNameIgnoreCase.booleanValue() : false)) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to find storage area '"+this.storageAreaName+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
			}
			
			StoragePolicyCreationResult result = CEManagerUtil.createStoragePolicy(debug, cpeConnection, storagePolicyName, storagePolicyDescription, storageAreas.getStorageArea(this.storageAreaName, this.storageAreaNameIgnoreCase!=null ? this.storageAreaNameIgnoreCase.booleanValue() : false));
			if(!result.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
						"Failure to create storage policy '"+this.storagePolicyName+"' - Error: '"+result.getErrorMessage()+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;				
			}
			
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
					"Successfully created storage policy '"+this.storagePolicyName+"' with Storage Area '"+this.storageAreaName+"' - Id '"+result.getStoragePolicy().get_Id()+"'");
			return AutomationActionStatus.SUCCESS;
			
			
		} finally {
			// finally runs on every return after the start message, so the connection is closed
			// and completion is logged even on the skip and failure paths.
			if(cpeConnection != null) {
				CEManagerUtil.closeCPEConnection(debug, cpeConnection);
			}
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}


}
