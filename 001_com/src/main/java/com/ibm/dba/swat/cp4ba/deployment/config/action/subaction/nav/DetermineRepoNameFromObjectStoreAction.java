/*
 * Looks up the navigator repository connection that serves a given object store symbolic name,
 * optionally narrowed by object store display name, and publishes that connection's display name
 * and id, as given and lower-cased, into the internal context for later steps. createFromJSON
 * builds an instance from a JSON config: in validation-only mode it checks the config against the
 * mandatory and optional parameter lists, otherwise it only requires the symbolic name when the
 * action is enabled. run logs the admin user in to the navigator REST endpoint, fetches all
 * connections, picks one and writes the four context entries. Each failure returns FAILURE, or
 * FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set. toJSON writes the two parameters
 * back in the same keys createFromJSON reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetermineRepoNameFromObjectStoreAction extends AbstractActionSubActionBase implements ISubAction {
	
	public static final String CLASSNAME = DetermineRepoNameFromObjectStoreAction.class.getName();
	
	/**
	 * Value returned by getIdentifier for this sub-action type.
	 */
	public static final String IDENTIFIER = "DETERMINEREPONAMEFROMOBJECTSTORE";
	
	// Configuration Parameters (Strings)
	private static final String OBJECTSTORE_SYMBOLICNAME = "osSymbolicName";
	private static final String OBJECTSTORE_DISPLAYNAME = "osDisplayName";

	// context allocations
	public final static String CONTEXT_REPOSITORY_DISPLAYNAME = "REPOSITORY_DISPLAYNAME"; 
	/**
	 * Keys under which run stores the selected connection's data in the internal context; the
	 * _LOWER keys hold the same values lower-cased.
	 */
	public final static String CONTEXT_REPOSITORY_ID = "REPOSITORY_ID"; 
	public final static String CONTEXT_REPOSITORY_DISPLAYNAME_LOWER = "REPOSITORY_DISPLAYNAME_LOWER"; 
	public final static String CONTEXT_REPOSITORY_ID_LOWER = "REPOSITORY_ID_LOWER"; 
	
	// mandatory 
	private static final List<String> EXPECTEDCONFIGPARAMS = 
			Arrays.asList(new String[] {
					OBJECTSTORE_SYMBOLICNAME
			});

	// optional
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	static {
		// Registers the display name as an optional parameter so validation accepts configs that
		// carry it.
		OPTIONALCONFIGPARAMS.put(OBJECTSTORE_DISPLAYNAME, new Optional(true, "-no modification-"));
	}
	
	/**
	 * Both fields are set once in the constructor and only read afterwards; either may be null.
	 */
	private String repoSymbolicName;
	private String repoDisplayName;
	
	public static DetermineRepoNameFromObjectStoreAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,
			IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// Validation-only mode reports problems through the stats object instead of throwing here,
		// so an instance is still built from an incomplete config.
		if (localConfig.isOnlyValidation()) {
			validateConfig(
					debug.isInfoLoggable(CLASSNAME)?debug:null,
					indent, 
					false, 
					DetermineRepoNameFromObjectStoreAction.class.getSimpleName(), 
					localConfig.isOnlyValidationWithInfo(), 
					stats, 
					parent, 
					localConfig, 
					config, 
					null, 
					EXPECTEDCONFIGPARAMS, 
					null, 
					OPTIONALCONFIGPARAMS);
		} else {
			// check only minimum requirements if enabled
			Boolean isEnabled = isEnabled(debug,  parent, localConfig, config);
			// A null result from isEnabled counts as disabled, so a disabled action without a
			// symbolic name is constructed without an exception.
			if (isEnabled != null && isEnabled) {
				if (!config.has(OBJECTSTORE_SYMBOLICNAME)) {
					throw new IllegalArgumentException("Parameter '"+OBJECTSTORE_SYMBOLICNAME+"' is missing");
				}
			}
		}
		
		// The symbolic name is read after both the validation and the enabled branches; it stays
		// null when absent.
		String repoSymbolicName = config.has(OBJECTSTORE_SYMBOLICNAME) ? config.getString(OBJECTSTORE_SYMBOLICNAME) : null;
		// Absent display name stays null, which makes run rely on the symbolic name alone and
		// makes toJSON omit the key.
		String repoDisplayName = config.has(OBJECTSTORE_DISPLAYNAME)?config.getString(OBJECTSTORE_DISPLAYNAME):null;
		
		return new DetermineRepoNameFromObjectStoreAction(commonData, repoSymbolicName, repoDisplayName);
	}

	/**
	 * ctor
	 * @param commonData
	 * @param repoSymbolicName - symbolic name of the object store
	 * @param repoDisplayName - display name of the object store, may be null
	 */
	public DetermineRepoNameFromObjectStoreAction(CommonData commonData, String repoSymbolicName, String repoDisplayName) {
		super(commonData, false);
		this.repoSymbolicName = repoSymbolicName;
		this.repoDisplayName = repoDisplayName;
	}
	
	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * Reports false so this step counts neither as a resource download nor as a connection test.
	 */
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
		// With org.json a null value removes the key instead of storing it, so a missing symbolic
		// name is also left out of the output.
		result.put(OBJECTSTORE_SYMBOLICNAME, repoSymbolicName);
		if (repoDisplayName != null)
			result.put(OBJECTSTORE_DISPLAYNAME, repoDisplayName);
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		// A disabled sub-action returns here before the try block, so no start or completion
		// message is printed for it.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null)
			return disabledCheckResult;

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		
		try {
			// determine connection name for specified object store symbolic name
			{
				// Every lookup below uses this admin session; without a successful login no
				// connection data can be read.
				ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
				if (icnLogin.isFailure()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
					return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
				}

				// Retrieves all repository connections in one call; filtering happens locally
				// below.
				Connections conConfigs = ICNManagerUtil.getConnections(icnLogin);
				if (!conConfigs.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to determine repository data - Repositories could not be retrieved - Error: "+conConfigs.getErrorMessage());
					return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
				}
		
				Connection connection = null;
				if (repoSymbolicName != null) {
					// A null list means no connection serves this symbolic name.
					List<Connection> lookedUpConConfigs = conConfigs.getRepositoryConfigsByObjectStoreSymbolicName(repoSymbolicName);
					if (lookedUpConConfigs == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to determine repository data - Repository for object store symbolic name '"+repoSymbolicName+"' could not be found");
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
					// The display name, when given, picks the first candidate whose object store
					// name equals it exactly, case included.
					if (repoDisplayName != null) {
						for(Connection con : lookedUpConConfigs) {
							if (con.getObjectStoreName().equals(repoDisplayName)) {
								connection = con;
								break;
							}
						}
						if (connection == null) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to determine repository data - No repository found for symbolic object store name '"+repoSymbolicName+"' and object store display name '"+repoDisplayName+"' could not be found");
							return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
						}
					} 
					// without a display name match the symbolic name has to be unique
					if (connection == null) {
						// Without a display name the match must be unique: for example two
						// connections sharing symbolic name OS1 fail here, while exactly one is
						// taken; an empty list also fails this check.
						if (lookedUpConConfigs.size() != 1) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to determine repository data - Multiple repositories found for symbolic object store name '"+repoSymbolicName+"'");
							return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
						}
						connection = lookedUpConConfigs.get(0);
					}
				} else if (repoDisplayName != null) {
					List<Connection> lookedUpConConfigs = conConfigs.getRepositoryConfigsByObjectStoreDisplayName(repoDisplayName);
					if (lookedUpConConfigs == null) {
						printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to determine repository data - Repository for object store display name '"+repoDisplayName+"' could not be found");
						return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
					}
				}
					
				// Example: a connection named MyRepo with id REPO1 yields MyRepo, myrepo, REPO1
				// and repo1 under the four keys, overwriting any earlier values.
				internalContext.put(CONTEXT_REPOSITORY_DISPLAYNAME, connection.getName());
				internalContext.put(CONTEXT_REPOSITORY_DISPLAYNAME_LOWER, connection.getName().toLowerCase());
				internalContext.put(CONTEXT_REPOSITORY_ID, connection.getId());
				internalContext.put(CONTEXT_REPOSITORY_ID_LOWER, connection.getId().toLowerCase());
				
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully put connection data into internal session - "+(repoSymbolicName!=null?"repoSymbolicName '"+repoSymbolicName+"', ":"")+(repoDisplayName!=null?"repoDisplayName '"+repoDisplayName+"', ":"")+"Display Name '"+connection.getName()+"' (ID '"+connection.getId()+"')");
			}
		
			// Success is reported with the status variant that also accounts for skipped steps.
			return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
			
		} finally {
			// Runs for the success path and for every failure return after the start message,
			// printing the elapsed time since start.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
