/*
 * Imports, copies, updates or deletes a desktop through a REST endpoint, as one configurable
 * sub-action of a larger automation script. createFromJSON reads a JSON config and picks one of
 * four constructors by action. In validation-only mode it checks the config against the required
 * and optional key lists; otherwise it checks the keys each action needs. run checks the disabled
 * state, resolves an import placeholder from the shared internal context, logs in and fetches the
 * desktop list once. It then hands that list to handleImport, handleDelete or handleCopyOrUpdate,
 * and toJSON writes the same keys back out.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopAdminData;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportCheckResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.SaveDesktopResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.Plugin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMap;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMaps;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageDesktopAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = ManageDesktopAction.class.getName();

	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER = "MANAGEDESKTOP";

	/**
	 * Each constant is both the key read by createFromJSON and the key written by toJSON, so
	 * renaming one changes the accepted config format in both directions.
	 */
	private static final String ACTION_KEY = "action";
	private static final String DESKTOPNAME = "desktopName";
	private static final String DESKTOPDESCRIPTION = "desktopDescription";
	private static final String DESKTOPNEWID = "desktopNewId";
	private static final String COPYSOURCENAME = "copySourceDesktopName";
	private static final String MAKEDEFAULT = "makeDefault";
	private static final String ONLYSPECIFIEDPLUGINNAMES = "onlySpecifiedPluginNames";
	private static final String PLUGINNAMES = "pluginNames";
	private static final String ENABLEDESKTOPFORWFNOTIFICATIONS = "enableDesktopForWorkflowNotification";
	private static final String VIEWERMAPNAME = "viewerMapName";
	private static final String FILE = "file";
	private static final String ENFORCEIMPORT = "enforceImport";

	/**
	 * Only these two keys are required for every action; the per-action keys for IMPORT and COPY
	 * are enforced only in the non-validation branch of createFromJSON.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(
			ACTION_KEY,
			DESKTOPNAME
			);

	/**
	 * Each entry pairs an optional key with an Optional built from true and a note about its
	 * default or when it is needed; the map is passed to validateConfig only in validation-only
	 * mode.
	 */
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS;
	static {
		OPTIONALCONFIGPARAMS = new HashMap<String,Optional>();
		OPTIONALCONFIGPARAMS.put(DESKTOPDESCRIPTION, new Optional(true, "from copied desktop or not changed"));
		OPTIONALCONFIGPARAMS.put(DESKTOPNEWID, new Optional(true, "required for ACTION = COPY"));
		OPTIONALCONFIGPARAMS.put(COPYSOURCENAME, new Optional(true, "required for ACTION = COPY"));
		OPTIONALCONFIGPARAMS.put(MAKEDEFAULT, new Optional(true, "if not present will not be made default"));
		OPTIONALCONFIGPARAMS.put(ONLYSPECIFIEDPLUGINNAMES, new Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(PLUGINNAMES, new Optional(true, "required when " + ONLYSPECIFIEDPLUGINNAMES + " is set to true"));
		OPTIONALCONFIGPARAMS.put(ENABLEDESKTOPFORWFNOTIFICATIONS, new Optional(true, "false"));
		OPTIONALCONFIGPARAMS.put(VIEWERMAPNAME, new Optional(true, "if not present will not be changed"));
		OPTIONALCONFIGPARAMS.put(FILE, new Optional(true, "required for ACTION = IMPORT"));
		OPTIONALCONFIGPARAMS.put(ENFORCEIMPORT, new Optional(true, "false"));
	}

	/**
	 * Which fields are filled depends on the action: IMPORT sets name, enforceImport and file;
	 * DELETE sets only name; UPDATE sets the description, plugin and viewer settings; COPY adds
	 * newId and copySourceName. Fields an action does not use stay null or false.
	 */
	private ACTION action;
	private String name;
	private boolean enforceImport;
	private String file;
	private String description;
	/**
	 * Holds only null or true, because createFromJSON never stores false; a configured false
	 * therefore behaves like an absent key.
	 */
	private Boolean makeDefault;
	private Boolean onlySpecifiedPluginNames;
	private List<String> pluginNames;
	/**
	 * Null means the workflow notification setting is left as it is; true or false is applied to
	 * the desktop.
	 */
	private Boolean enableDesktopForWorkflowNotification;
	private String viewerMapName;
	private String newId;
	private String copySourceName;


	public static ManageDesktopAction createFromJSON(
			ILog debug,
			int indent,
			ILocalConfig localConfig, 
			IAction parent, 
			AutomationScriptValidationStats stats,
			JSONObject config
			) {		

		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		ACTION action = null;
		// In validation-only mode action stays null, so the code below falls through to the final
		// else branch and builds the nine-argument instance with a null action. The logger is
		// passed on only when info logging is enabled for this class.
		if ( localConfig.isOnlyValidation() ) {
			validateConfig(
					debug.isInfoLoggable(CLASSNAME) ? debug : null, 
							indent,
							false,
							ManageDesktopAction.class.getSimpleName(),
							localConfig.isOnlyValidationWithInfo(),
							stats,
							parent,
							localConfig,
							config,
							null,
							EXPECTEDCONFIGPARAMS,
							null,
							OPTIONALCONFIGPARAMS
					);
		}
		else {
			// When isEnabled returns null or false, no keys are checked and action stays null,
			// giving the same null-action construction as validation mode.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ( isEnabled != null && isEnabled ) {
				if ( !config.has(ACTION_KEY) ) {
					throw new IllegalArgumentException("Parameter '" + ACTION_KEY+ "' is missing");
				}
				if ( !config.has(DESKTOPNAME) ) {
					throw new IllegalArgumentException("Parameter '" + DESKTOPNAME+ "' is missing");
				}				
				// The key is known to be present here because its absence threw above, so the null
				// alternative is not reached on this path.
				action = config.has(ACTION_KEY) ? ACTION.parse(ACTION.IMPORT_COPY_UPDATE_DELETE, config.getString(ACTION_KEY)) : null;
				// Per-action requirements: IMPORT needs a file, and COPY needs both the new id and
				// the source desktop name. UPDATE and DELETE need nothing beyond action and
				// desktopName.
				if ( action == ACTION.IMPORT ) {
					if ( !config.has(FILE) ) {
						throw new IllegalArgumentException("Parameter '" + FILE + "' is missing");
					}			
				}
				else if ( action == ACTION.COPY ) {
					if ( !config.has(DESKTOPNEWID) ) {
						throw new IllegalArgumentException("Parameter '" + DESKTOPNEWID + "' is missing");
					}			
					if ( !config.has(COPYSOURCENAME) ) {
						throw new IllegalArgumentException("Parameter '" + COPYSOURCENAME + "' is missing");
					}		
				}
			}
		}

		// The desktop name goes through resolve with the local config. It is null only in
		// validation mode when the key is absent.
		String name = localConfig.isOnlyValidation() && !config.has(DESKTOPNAME) ? null : resolve(debug, localConfig, config.getString(DESKTOPNAME));

		if ( action == ACTION.IMPORT) {
			// Only the file and the desktop name are passed through resolve; description, plugin
			// names and viewer map name are used literally as written in the config.
			String file = resolve(debug, localConfig, config.getString(FILE));
			// Defaults to false, in which case handleImport skips a desktop whose name already
			// exists.
			boolean enforceImport = config.has(ENFORCEIMPORT) ? config.getBoolean(ENFORCEIMPORT) : false;
			return new ManageDesktopAction(commonData, action, name, enforceImport, file);
		}
		else if ( action == ACTION.DELETE) {
			return new ManageDesktopAction(commonData, action, name);
		}
		else {
			String description = config.has(DESKTOPDESCRIPTION) ? config.getString(DESKTOPDESCRIPTION) : null;
			Boolean makeDefault = null;
			// Example: "makeDefault": false leaves makeDefault null, exactly as if the key were
			// omitted.
			if ( config.has(MAKEDEFAULT) && config.getBoolean(MAKEDEFAULT) ) {
				makeDefault = true;
			}
			// Never null on this path, which matters because handleCopyOrUpdate unboxes it
			// directly.
			Boolean onlySpecifiedPluginNames = config.has(ONLYSPECIFIEDPLUGINNAMES) ? config.getBoolean(ONLYSPECIFIEDPLUGINNAMES) : false;
			List<String> pluginNames = null;
			// Names keep their array order. An empty array yields an empty list, which
			// handleCopyOrUpdate rejects when onlySpecifiedPluginNames is true.
			if ( config.has(PLUGINNAMES) ) {
				pluginNames = new ArrayList<String>();
				JSONArray pluginNamesArr = config.getJSONArray(PLUGINNAMES);
				for ( int i=0; i<pluginNamesArr.length(); i++) {
					pluginNames.add(pluginNamesArr.getString(i));
				}
			}
			Boolean enableDesktopForWorkflowNotification = config.has(ENABLEDESKTOPFORWFNOTIFICATIONS) ? Boolean.valueOf(config.getBoolean(ENABLEDESKTOPFORWFNOTIFICATIONS)) : null;
			String viewerMapName = config.has(VIEWERMAPNAME) ? config.getString(VIEWERMAPNAME) : null;

			if ( action == ACTION.COPY ) {
				String newId = config.has(DESKTOPNEWID) ? config.getString(DESKTOPNEWID) : "";
				String copySourceName = config.has(COPYSOURCENAME) ? config.getString(COPYSOURCENAME) : "";
				return new ManageDesktopAction(commonData, action, name, newId, description, copySourceName, makeDefault, viewerMapName, onlySpecifiedPluginNames, pluginNames, enableDesktopForWorkflowNotification);
			}
			else {
				return new ManageDesktopAction(commonData, action, name, description, makeDefault, viewerMapName, onlySpecifiedPluginNames, pluginNames, enableDesktopForWorkflowNotification);
			}
		}
	}	

	/**
	 * Used for IMPORT; description, plugin and copy fields stay null.
	 */
	public ManageDesktopAction(CommonData commonData, ACTION action, String name, boolean enforceImport, String file) {
		super(commonData, false);
		this.action = action;
		this.name = name;
		this.enforceImport = enforceImport;
		this.file = file;
	}	

	/**
	 * Used for DELETE; only the action and the desktop name are kept.
	 */
	public ManageDesktopAction(CommonData commonData, ACTION action, String name) {
		super(commonData, false);
		this.action = action;
		this.name = name;
	}	

	/**
	 * Used for UPDATE, and also for the null-action instances built in validation mode or when the
	 * sub-action is disabled.
	 */
	public ManageDesktopAction(CommonData commonData, ACTION action, String name, String description, Boolean makeDefault, String viewerMapName,
			Boolean onlySpecifiedPluginNames, List<String> pluginNames, Boolean enableDesktopForWorkflowNotification) {
		super(commonData, false);
		this.action = action;
		this.name = name;
		this.description = description;
		this.makeDefault = makeDefault;
		this.viewerMapName= viewerMapName;
		this.onlySpecifiedPluginNames = onlySpecifiedPluginNames;
		this.pluginNames = pluginNames;
		this.enableDesktopForWorkflowNotification = enableDesktopForWorkflowNotification;
	}

	/**
	 * Used for COPY; newId becomes the id of the created desktop and copySourceName names the
	 * desktop to copy from.
	 */
	public ManageDesktopAction(CommonData commonData, ACTION action, String name, String newId, String description, String copySourceName, Boolean makeDefault, String viewerMapName,
			Boolean onlySpecifiedPluginNames, List<String> pluginNames, Boolean enableDesktopForWorkflowNotification) {
		super(commonData, false);
		this.action = action;
		this.name = name;
		this.newId = newId;
		this.description = description;
		this.copySourceName = copySourceName;
		this.makeDefault = makeDefault;
		this.viewerMapName= viewerMapName;
		this.onlySpecifiedPluginNames = onlySpecifiedPluginNames;
		this.pluginNames = pluginNames;
		this.enableDesktopForWorkflowNotification = enableDesktopForWorkflowNotification;
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * This sub-action neither downloads resources nor tests a connection, so both flags report
	 * false.
	 */
	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	/**
	 * Writes back only the keys that matter for the action. makeDefault appears only when true,
	 * matching how createFromJSON reads it.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		result.put(ACTION_KEY, action.label);
		result.put(DESKTOPNAME, name);
		if ( action == ACTION.IMPORT) {
			result.put(ENFORCEIMPORT, enforceImport);
			// If run has already replaced a placeholder, file holds the replaced value, and that
			// value rather than the placeholder is written here.
			result.put(FILE, file);
		}
		else if ( action == ACTION.COPY || action == ACTION.UPDATE ) {
			if ( description != null ) {
				result.put(DESKTOPDESCRIPTION, description);
			}
			if ( makeDefault != null && makeDefault ) {
				result.put(MAKEDEFAULT, makeDefault);
			}
			// For instances built by createFromJSON this is always written for COPY and UPDATE,
			// because the flag is never null there.
			if ( onlySpecifiedPluginNames != null ) {
				result.put(ONLYSPECIFIEDPLUGINNAMES, onlySpecifiedPluginNames);
			}
			if ( pluginNames != null ) {
				JSONArray pluginNamesArr = new JSONArray();
				for ( String pluginName : pluginNames ) {
					pluginNamesArr.put(pluginName);
				}
				result.put(PLUGINNAMES, pluginNamesArr);
			}
			if ( enableDesktopForWorkflowNotification != null ) {
				result.put(ENABLEDESKTOPFORWFNOTIFICATIONS, enableDesktopForWorkflowNotification);
			}
			if ( viewerMapName != null ) {
				result.put(VIEWERMAPNAME, viewerMapName);
			}
			if ( action == ACTION.COPY ) {
				if ( newId != null ) {
					result.put(DESKTOPNEWID, newId);
				}
				if ( copySourceName != null ) {
					result.put(COPYSOURCENAME, copySourceName);
				}
			}
		}
		return result;
	}

	/**
	 * Appends the desktop name only when no description is configured. Example: with name "Sales"
	 * and no description, the result is the base label followed by " - Sales"; with a description
	 * set, the base label is returned unchanged.
	 */
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + (description == null ? " - " + name : "");

	}

	@Override
	public AutomationActionStatus run(
			ILog debug,
			int indent, 
			RetrievalConfig rConfig,
			ILocalConfig localConfig,
			Map<String, String> globalContext, 
			Map<String, Object> internalContext
			) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		// A non-null result means the disabled-state handling already decided the status. It is
		// returned before any login or placeholder work.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if ( disabledCheckResult != null ) {
			return disabledCheckResult;
		}

		// The placeholder is resolved before printStartSubAction, so an unresolved placeholder
		// fails without a start banner and without logging in.
		if ( action == ACTION.IMPORT) {
			boolean resolvedPropertiesFileNameVariable = false;
			// The file name may be a placeholder for the output of a preceding PATCHDESKTOP action
			if ( "!patchedDesktopPropertiesFileName!".equals(file) ) {
				// internalContext is shared across sub-actions within a run; the key exists only
				// if an earlier step stored the patched file name under it.
				if ( internalContext.containsKey("patchedDesktopPropertiesFileName") ) {
					file = (String)internalContext.get("patchedDesktopPropertiesFileName");
					resolvedPropertiesFileNameVariable = true;
				}
				else {
					// On a miss, file is overwritten with an error text that is printed below; the
					// field keeps that text after the failure.
					file = "Placeholder '" + file + "' could not be resolved - " + "Likely no proceeding (active) '" + "PATCHDESKTOP" + "' action";
				}
			}
			else {
				// Any file value other than the placeholder counts as resolved and is used as
				// given.
				resolvedPropertiesFileNameVariable = true;
			}
			if ( !resolvedPropertiesFileNameVariable) {
				if ( isFineLoggable ) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", file);
				}
				SysOut.println(indentStr + file);
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		}

		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		// basePath is later joined with the parent's relative base path and the file name to
		// locate the import file.
		String basePath = localConfig.getResourcesBasePath();
		String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		// One login per run, reused by whichever handler runs below.
		ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
		if ( icnLogin.isFailure() ) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}

		try {
			// The desktop list is fetched once and passed down, so each handler decides existence
			// from this one snapshot.
			Desktops desktops = ICNManagerUtil.getDesktops(icnLogin);
			if ( !desktops.isSucess() ) {
				if ( isFineLoggable ) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Error managing desktop - Error: " + desktops.getErrorMessage());
				}
				SysOut.println(indentStr + "Error managing desktop - Error: " + desktops.getErrorMessage());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;

			}			
			if ( action == ACTION.IMPORT ) {
				return handleImport(debug, isFineLoggable, indentStr, basePath, icnLogin, desktops);
			}
			else if ( action == ACTION.DELETE ) {
				return handleDelete(debug, isFineLoggable, indentStr, icnLogin, desktops);			
			}
			else if ( action == ACTION.COPY ) {
				return handleCopyOrUpdate(debug, isFineLoggable, indentStr, icnLogin, desktops, true);			
			}
			else if ( action == ACTION.UPDATE ) {
				return handleCopyOrUpdate(debug, isFineLoggable, indentStr, icnLogin, desktops, false);			
			}
			// Any other action value, including the null action of validation-mode instances, ends
			// here as SUCCESS after the login and the desktop fetch.
			return AutomationActionStatus.SUCCESS;
		}
		finally {
			// Runs on every return inside the try, printing completion with the time since start;
			// the earlier returns before the try print no completion line.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}
	}

	/**
	 * The parameter named desktop is the login session used for the remote calls.
	 */
	private AutomationActionStatus handleImport(ILog debug, boolean isFineLoggable, String indentStr, String basePath, ICNLogin desktop, Desktops desktops) {
		byte[] desktopProps;
		try {
			// Existence is checked by name. With enforceImport set, the import still proceeds over
			// the existing desktop after a log message.
			if ( desktops.hasDesktop(name) ) {
				if ( !enforceImport ) {
					printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleImport", "Skipping importing desktop '" + name + "' - Desktop already exists");
					return AutomationActionStatus.SKIP;
				}
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleImport", "Desktop '" + name + "' already exists but flag to enforce import set");
			}			
			// Example: basePath "/res", relative base path "/app" and file "d.json" give
			// "/res/app/d.json".
			desktopProps = FileUtil.readFileIntoByteArray(basePath + parent.getRelativeBasePath() + "/" + file);
			// The import takes two calls: a check call on the raw bytes, whose result is then
			// passed to importDesktop.
			DesktopImportCheckResult checkImportResult = ICNManagerUtil.checkImportDesktop(desktop, file, desktopProps);
			DesktopImportResult importResult = ICNManagerUtil.importDesktop(desktop, checkImportResult);
			if ( importResult.hasErrors() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleImport", "Failure importing desktop '" + name + "' - Error code '"
						+ importResult.getErrorNum() + "', explanation '" + importResult.getErrorExplanation() + "', text '" + importResult.getErrorText() + "'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleImport", "Successfully imported desktop '" + name + "' - Messages: " + importResult.getMessages());
			return AutomationActionStatus.SUCCESS;

		} catch (IOException e) {
			// Every IOException caught here, whatever its source, is reported as the file not
			// being found, together with the full path that was tried.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleImport", "Failure importing desktop '" + name + "'\nError: File '" + file 
					+ "' (Path: '" + basePath + parent.getRelativeBasePath() + "/" + file + "') not found");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}
	}

	private AutomationActionStatus handleDelete(ILog debug, boolean isFineLoggable, String indentStr, ICNLogin desktop, Desktops desktops) {
		// A desktop absent by name gives SKIP rather than failure, so repeating a delete is not
		// treated as an error.
		Desktop desktopToBeDeleted = desktops.getDesktopByName(name);
		if ( desktopToBeDeleted == null ) {
			printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleDelete", "Skipping deletion of desktop '" + name + "' - Desktop does not exist");					
			return AutomationActionStatus.SKIP;
		}
		// The default desktop is refused before any remote delete call is made.
		if ( desktopToBeDeleted.isDefaultDesktop() ) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleDelete", "Failure to delete desktop '" + name + "' (" + desktopToBeDeleted.getId() +") - Desktop to be deleted is the default desktop which cannot be deleted");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}
		DesktopDeletionResult deletionResult = ICNManagerUtil.deleteDesktop(desktop, desktopToBeDeleted);
		if ( !deletionResult.isSucess() ) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleDelete", "Failure to delete desktop '" + name + "' (" + desktopToBeDeleted.getId() +") - Error: " + deletionResult.getErrorMessage());
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}							
		// The success message takes its name and id from the desktop object found in the snapshot.
		printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleDelete", "Successfully deleted desktop '" + desktopToBeDeleted.getName() +"' (" + desktopToBeDeleted.getId() +")");
		return AutomationActionStatus.SUCCESS;
	}

	private AutomationActionStatus handleCopyOrUpdate(ILog debug, boolean isFineLoggable, String indentStr, ICNLogin desktop, Desktops desktops, boolean isCopy) {
		// Both message prefixes include newId, which is null for UPDATE, so update messages show
		// "(null)".
		String baseMsgSkip = isCopy ? "Skipping creation of new desktop '" + name + "' (" + newId +") based on desktop '" + copySourceName + "'" :
			"Skipping update of desktop '" + name + "' (" + newId +") ";
					String baseMsgFailure = isCopy ? "Failure to create new desktop '" + name + "' (" + newId +") based on desktop '" + copySourceName + "'" :
						"Failure to update desktop '" + name + "' (" + newId +") ";

						// For COPY, existence is checked by the new id, not the name, and an
						// existing id gives SKIP. For UPDATE the desktop is looked up by name, and
						// a missing one is a failure.
						Desktop newDesktop = isCopy ? desktops.getDesktopById(newId) : desktops.getDesktopByName(name);
						if ( newDesktop != null && isCopy ) {
							printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgSkip + " - Desktop already exists");					
							return AutomationActionStatus.SKIP;
						}
						if ( newDesktop == null && !isCopy ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgFailure + " - Desktop '" + name +"' does not exist");					
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}

						// For UPDATE the source is the desktop being updated; for COPY it is
						// looked up by copySourceName.
						Desktop sourceDesktop = isCopy ? desktops.getDesktopByName(copySourceName) : newDesktop;
						if ( sourceDesktop == null ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgFailure + " - Source desktop does not exist");					
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}


						// COPY fetches copy data from the source and UPDATE fetches edit data for
						// the existing desktop; either way, the returned DesktopAdminData is
						// changed in memory below and written only by the save at the end.
						DesktopAdminData existingOrCopiedDesktop = isCopy ? ICNManagerUtil.getDesktopDataForCopyDesktop(desktop, sourceDesktop) : ICNManagerUtil.getDesktopForEditData(desktop, sourceDesktop);
						if ( !existingOrCopiedDesktop.isSucess() ) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgSkip + " - Error getting source desktop "
									+ existingOrCopiedDesktop.getErrorMessage());					
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						if ( name != null ) {
							existingOrCopiedDesktop.setName(name);
						}
						if ( isCopy ) {
							existingOrCopiedDesktop.setId(newId);
						}
						if ( description != null ) {
							existingOrCopiedDesktop.setDescription(description);
						}
						// makeDefault is only ever null or true, so any non-null value marks the
						// desktop as default.
						if ( makeDefault != null ) {
							existingOrCopiedDesktop.setDefault();
						}
						// Example: onlySpecifiedPluginNames true with pluginNames [] fails here
						// before any plugin change; nothing has been saved yet, because saving
						// happens only at the end.
						if ( onlySpecifiedPluginNames && (pluginNames == null || pluginNames.isEmpty())) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", "Specified to only load specific plug-ins but no plug-ins configured");									
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
						// With onlySpecifiedPluginNames false all plugins are enabled. With true,
						// false is passed and the translated list below is set as the plugins to
						// use.
						existingOrCopiedDesktop.enableAllPlugins(!onlySpecifiedPluginNames);
						if ( onlySpecifiedPluginNames ) {
							List<Plugin> pluginsToUse = new ArrayList<Plugin>();
							// Each name is translated through the desktop data. The first unknown
							// name aborts the whole change with nothing saved.
							for ( String pluginName : pluginNames ) {
								Plugin plugin = existingOrCopiedDesktop.translateByName(pluginName);
								if ( plugin == null ) {
									printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgFailure + " - Plugin '" + pluginName +"' to be used not found");					
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}
								pluginsToUse.add(plugin);
							}
							existingOrCopiedDesktop.setPlugins(pluginsToUse, true);				
						}
						if ( enableDesktopForWorkflowNotification != null ) {
							existingOrCopiedDesktop.enableDesktopForWorkflowNotification(enableDesktopForWorkflowNotification);
						}
						if ( viewerMapName != null ) {
							// Viewer maps are fetched only when a viewer map name is configured;
							// otherwise the viewer setting is left untouched.
							ViewerMaps viewerMaps = ICNManagerUtil.getViewerMaps(desktop);
							if ( !viewerMaps.isSucess() ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgFailure + " - Error getting Viewer Maps " + viewerMaps.getErrorMessage());					
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							ViewerMap viewerMap = viewerMaps.getViewerMapByName(viewerMapName);
							if ( viewerMap == null ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgFailure + "' - Viewer map '" + viewerMapName +"' to be used could not be found" );					
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							existingOrCopiedDesktop.setViewer(viewerMap);
						}
						// The modified flag decides between saving and not saving. When nothing
						// changed, UPDATE reports SKIP but COPY reports a failure.
						if ( existingOrCopiedDesktop.isModified() ) {
							// This single save writes every change gathered above in one call.
							SaveDesktopResult saveResult = ICNManagerUtil.saveDesktop(desktop, existingOrCopiedDesktop);
							if ( !saveResult.isSucess() ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgSkip + "' - Error: " + existingOrCopiedDesktop.getErrorMessage());										
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							// The update message reads the id from the edited data, since newId is
							// null for UPDATE.
							String msg = isCopy ? "Successfully created desktop '" + name + "' (" + newId + ") based on desktop '" + copySourceName + "'" :
								"Successfully updated desktop '" + name + "' (" + existingOrCopiedDesktop.getId() +")";
									printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", msg );
									return AutomationActionStatus.SUCCESS;
						}
						else {
							if ( isCopy ) {
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", baseMsgSkip + " - Desktop is unexpectantly unchanged");								
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}
							else {
								printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "handleCopyOrUpdate", "Skipping to update desktop '" + name + "' (" + existingOrCopiedDesktop.getId() +") - Desktop is not modified");				
								return AutomationActionStatus.SKIP;
							}
						}
	}
}
