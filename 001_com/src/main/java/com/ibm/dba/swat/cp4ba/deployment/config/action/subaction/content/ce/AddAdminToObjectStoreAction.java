/*
 * Defines a sub-action that grants a principal administrator rights on a content object store.
 * createFromJSON reads objectStoreName (from the config or else the parent action), granteeName
 * and an optional message, resolving each one; toJSON writes all three back. run connects through
 * CEManagerUtil, prints the message, and calls CEManagerUtil.makeGranteeAdminInObjectStore to
 * apply the grant. It then judges the outcome from the failure count in the returned stats. The
 * connection is closed in a finally block whenever it was opened.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.SecurityChanger;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddAdminToObjectStoreAction extends  AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = AddAdminToObjectStoreAction.class.getName();
	public static final String IDENTIFIER = "ADDADMINTOOBJECTSTORE";
	private static final String DEFAULTMESSAGE = "This activity may take several minutes without visible progress";
	private static final String OBJECTSTORENAME = "objectStoreName";
	private static final String GRANTEENAME = "granteeName";
	private static final String MESSAGE = "message";
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
			OBJECTSTORENAME);
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			GRANTEENAME);
	/**
	 * message is the only optional key, and the default registered here is the same DEFAULTMESSAGE
	 * that createFromJSON uses when the key is absent.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = Map.of(MESSAGE, new Optional(false, DEFAULTMESSAGE));

	// attrs
	private String objectStoreName;
	private String granteeName;
	private String message;
	
	public static AddAdminToObjectStoreAction createFromJSON(ILog aLog, int callDepth, ILocalConfig aLocalConfig, IAction parentAction,
			AutomationScriptValidationStats validationStats, JSONObject aConfigObj) {
		
		CommonData commonData = getCommonData(aLog, parentAction, aLocalConfig, aConfigObj);
		
		// A resolved config value takes precedence; otherwise the parent action's value is used,
		// which may be null.
		String resolvedObjectStoreName = aConfigObj.has(OBJECTSTORENAME) ? resolve(aLog, aLocalConfig, aConfigObj.getString(OBJECTSTORENAME)) : parentAction.getValue(OBJECTSTORENAME); 
		if (aLocalConfig.isOnlyValidation()) {
			validateConfig(aLog.isInfoLoggable(CLASSNAME)?aLog:null, callDepth, false, "CreateStoragePolicyAction", aLocalConfig.isOnlyValidationWithInfo(), validationStats, parentAction, aLocalConfig, aConfigObj, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(aLog, parentAction, aLocalConfig, aConfigObj);
			// Required keys are enforced only outside validation mode and only when isEnabled
			// returns true; a null from isEnabled skips both checks.
			if (isEnabled!=null && isEnabled) {
				if (resolvedObjectStoreName==null) {
					throw new IllegalArgumentException("Parameter '"+OBJECTSTORENAME+"' is missing");	
				}
				if (!aConfigObj.has(GRANTEENAME)) {
					throw new IllegalArgumentException("Parameter '"+GRANTEENAME+"' is missing");	
				}
			}
		}

		// Read after the enabled checks, so for an enabled sub-action a missing key has already
		// been reported above with a readable message.
		String resolvedGranteeName = resolve(aLog, aLocalConfig, aConfigObj.getString(GRANTEENAME));		
		
		// optional param
		String tmpMessage = aConfigObj.has(MESSAGE) ? aConfigObj.getString(MESSAGE) : DEFAULTMESSAGE;
		// The message goes through resolve like the other values, whether it was configured or is
		// the default.
		String resolvedMessage = resolve(aLog, aLocalConfig, tmpMessage);
		
		AddAdminToObjectStoreAction ret = new AddAdminToObjectStoreAction(commonData, resolvedObjectStoreName, resolvedGranteeName, resolvedMessage);
		return ret;
	}

	public AddAdminToObjectStoreAction(CommonData commonData, String aOSSymbolicName, String aGranteeName,
			String aMessage) {
		super(commonData, false);
		objectStoreName = aOSSymbolicName;
		granteeName = aGranteeName;
		message = aMessage;
	}

	public String getIdentifier() {
		return IDENTIFIER;
	}
	
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	public boolean isTestConnectionSubAction() {
		return false;
	}

	public JSONObject toJSON() {
		JSONObject ret = toJSONCommon();
		ret.put(OBJECTSTORENAME, objectStoreName);
		ret.put(GRANTEENAME, granteeName);
		ret.put(MESSAGE, message);
		return ret;
	}

	/**
	 * Appends the grantee to the base label as " - Grantee=" followed by granteeName, so the
	 * output shows which principal each instance handles.
	 */
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String ret = super.getSubActionLabel(clazz, isDisabled);
		ret += " - Grantee="+granteeName;
		return ret;
	}
	
	public AutomationActionStatus run(ILog aLog, int callDepth, RetrievalConfig aRetrievalConfig, ILocalConfig aLocalConfig, Map<String, String> aGlobalVariables, Map<String, Object> aInternalInfo) {
		final boolean isFineLoggable = aLog.isFineLoggable(CLASSNAME); 

		final String curDepthPrefix = getIndent(callDepth); 
		long startTS = System.currentTimeMillis();
		String cpeUrlPrefix = aLocalConfig.getCPEUrlPrefix();
		// A non-null status means the sub-action is disabled; it is returned before the try block,
		// so no connection is attempted and no banners are printed.
		AutomationActionStatus disabledStatus = handleTestForDisabledSubAction(aLog, isFineLoggable, getClass(), curDepthPrefix, aLocalConfig, aGlobalVariables, aInternalInfo);
		if (disabledStatus!=null) {
			return disabledStatus;
		}
		
		printStartSubAction(aLog, isFineLoggable, this.getClass(), curDepthPrefix);

		CPEConnection cpeConnection = null;
		try {
			// verify connection to object store - CPE API based
			try {
				cpeConnection = CEManagerUtil.connectToCPEObjectStore(aLog, aRetrievalConfig, cpeUrlPrefix, objectStoreName);
			} catch (RuntimeException e) {
				// Only the exception's toString is reported, not its stack trace, and the run
				// stops with a failure status.
				printFineFailureMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Failure - Logging into object store '"+objectStoreName+"' failed - "+e+"");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// A connection that did not reach the store is reported as a missing object store and
			// returns failure.
			if (!cpeConnection.isConnectedToObjectStore()) {
				printFineMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Failure adding principal as admin to object store - Object store '"+objectStoreName+"' does not exist");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// The message is printed before the grant starts, because the grant may run for a long
			// time with no other output.
			SysOut.println(curDepthPrefix+"INFO - "+message);
			SecurityChanger.CombinedStats addAdminStats = CEManagerUtil.makeGranteeAdminInObjectStore(aLog, curDepthPrefix, cpeConnection, granteeName);
			// A failure count of zero means every grant step succeeded.
			if (addAdminStats.failed==0) {
				printFineSuccessMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Successfully added grantee '"+granteeName+"' to ObjectStore '"+objectStoreName+"' - Summary:\n"+addAdminStats.toString(curDepthPrefix+"   ", true));
				return AutomationActionStatus.SUCCESS;
			} else {
				// The text is pluralised from the count: failed=1 reads "1 failure" and failed=3
				// reads "3 failures". It is logged through the success printer as a warning.
				printFineSuccessMsg(aLog, isFineLoggable, curDepthPrefix, CLASSNAME, "run", "Warning - "+addAdminStats.failed+" failure"+(addAdminStats.failed>1?"s":"")+" to add grantee '"+granteeName+"' to ObjectStore '"+objectStoreName+"' as admin (normally that is not an issue) - Error:\n"+addAdminStats.toString(curDepthPrefix+"   ", true));
				// Up to 9 failures still count as SUCCESS. For example, failed=9 returns SUCCESS,
				// while failed=10 returns FAILURE, or FAILUREANDSKIPREMAINING when
				// isSkipSubactionsOnFailure is set.
				if (addAdminStats.failed<10) {
					return AutomationActionStatus.SUCCESS;
				}
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} finally {
			// Closing happens on every exit once connected, including the failure returns above.
			if (cpeConnection!=null) {
				CEManagerUtil.closeCPEConnection(aLog, cpeConnection);
			}
			printCompleteSubAction(aLog, isFineLoggable, this.getClass(), curDepthPrefix, startTS);	
		}
	}

}
