/*
 * Imports a navigator desktop from a properties file into ICN as one sub-action of a deployment
 * script. createFromJSON reads and checks the JSON config and builds the instance. Later, run logs
 * the CP4BA admin in to ICN and lists the existing desktops. It then either skips, or reads the
 * file under the resources base path plus the parent's relative path and passes it through an
 * import check and then the import itself. The file may be given as the placeholder
 * !patchedDesktopPropertiesFileName!, which run swaps for a name an earlier step stored in the
 * internal context; the failure message names a PATCHDESKTOP action as that step.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportCheckResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopImportResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImportDesktopAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME = ImportDesktopAction.class.getName();

	public static final String IDENTIFIER = "IMPORTDESKTOP";

	/**
	 * Keys that validateConfig requires in validation-only mode; on the enabled path the same two
	 * keys are checked by hand.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList("name", "file");
	
	/**
	 * Only enforceImport is optional; it is passed to validateConfig together with the expected
	 * keys.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();

	static {
		OPTIONALCONFIGPARAMS.put("enforceImport", new Optional(true, "false"));
	}

	/**
	 * When true, an existing desktop with the same name does not cause a skip and the import is
	 * attempted anyway.
	 */
	private boolean enforceImport;
	private String name;
	private String file;

	
	/**
	 * Builds the action from its JSON config. In validation-only mode, problems go to stats
	 * instead of throwing. Otherwise a missing "name" or "file" throws, but only when the
	 * sub-action is enabled. A key that is still missing afterwards leaves its field null.
	 */
	public static ImportDesktopAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "ImportDesktopIntoICNAction",
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if ((isEnabled != null) && isEnabled.booleanValue()) {
				if (!config.has("name")) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}
				if (!config.has("file")) {
					throw new IllegalArgumentException("Parameter 'file' is missing");
				}
			}
		}
		
		// enforceImport is used as given, while name and file go through resolve with the local
		// config. An absent key gives false or null, which can only happen in validation-only mode
		// or when the sub-action is disabled.
		boolean enforceImport = config.has("enforceImport") ? config.getBoolean("enforceImport") : false;
		String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		String file = config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
		
		return new ImportDesktopAction(commonData, enforceImport, name, file);
	}

	public ImportDesktopAction(CommonData commonData, boolean enforceImport, String name, String file) {
		super(commonData, false);

		this.enforceImport = enforceImport;
		this.name = name;
		this.file = file;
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
		// Uses the same keys that createFromJSON reads; org.json drops a key whose value is null,
		// so an unset name or file is left out.
		JSONObject result = toJSONCommon();
		
		result.put("enforceImport", enforceImport);
		result.put("name", name);
		result.put("file", file);

		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The desktop name is appended only when no description is set. For example, base label
		// "L" and name "Sales" give "L - Sales"; with a description, the base label is used
		// unchanged.
		return superLabel + (description == null ? " - " + name : "");
	}


	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
	
		long start = System.currentTimeMillis();

		// A non-null result from the disabled check is returned unchanged, before the start
		// message and before any ICN call.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		boolean resolvedPropertiesFileNameVariable = false;
		// The field itself is overwritten, so later runs of this instance use the stored value.
		// Without the context entry, the field holds an explanatory message instead, which is then
		// logged as the failure text.
		if ("!patchedDesktopPropertiesFileName!".equals(file)) {
			if (internalContext.containsKey("patchedDesktopPropertiesFileName")) {
				file = (String) internalContext.get("patchedDesktopPropertiesFileName");
				resolvedPropertiesFileNameVariable = true;
			} else {
				file = new StringBuilder().append("Placeholder '").append(file).append("' could not be resolved - Likely no proceeding (active) '").append("PATCHDESKTOP").append("' action").toString();
			}
		} else {
			// A literal file name needs no lookup and counts as resolved.
			resolvedPropertiesFileNameVariable = true;
		}
		if (resolvedPropertiesFileNameVariable == false) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", file);
			// isSkipSubactionsOnFailure decides whether a failure also stops the remaining
			// sub-actions; every failure exit below makes the same choice.
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		final String basePath = localConfig.getResourcesBasePath();
		final String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();

        // Login happens outside the try block, so a login failure returns without the completion
        // message that the finally block prints for later exits.
        ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
        
        if (icnLogin.isFailure() ) {
        	printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        }
        
        try {
	        Desktops desktops = ICNManagerUtil.getDesktops(icnLogin);
	        if (desktops.isFailure() ) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failure importing desktop - Error: ").append(desktops.getErrorMessage()).toString());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        }
	        // The existing-desktop test uses the configured name. With enforceImport false, a
	        // match ends with SKIP before the file is read.
	        if (desktops.hasDesktop(name)) {
	        	if (enforceImport) {
		        	printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Desktop '").append(name).append("' already exists but flag to enforce import set").toString());
	        	} else {
		        	printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Skipping importing desktop '").append(name).append("' - Desktop already exists").toString());
		        	return AutomationActionStatus.SKIP;
	        	}
	        }
			// The path is the resources base path, the parent's relative base path, a slash and
			// the file. For example, "/res" + "/nav" + "/" + "d.properties" gives
			// "/res/nav/d.properties".
			byte[] desktopProps = FileUtil.readFileIntoByteArray(basePath + parent.getRelativeBasePath() + "/" + file);
	        DesktopImportCheckResult checkImportResult = ICNManagerUtil.checkImportDesktop(icnLogin, file, desktopProps);
	        // importDesktop receives the result of the import check, not the raw bytes, so the
	        // check must run first.
	        DesktopImportResult importResult = ICNManagerUtil.importDesktop(icnLogin, checkImportResult);
	        
	        if (importResult.hasErrors()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failure importing desktop '").append(name).append("' - Error code '").append(importResult.getErrorNum()).append("', explanation '").append(importResult.getErrorExplanation()).append("', text '").append(importResult.getErrorText()).append("'").toString());
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
	        }

	        printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Successfully imported desktop '").append(name).append("' - Messages: ").append(importResult.getMessages()).toString());
        } catch (IOException e) {
			// Any IOException raised in the try block is reported as the file not being found at
			// the composed path.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", new StringBuilder().append("Failure importing desktop '").append(name).append("'\nError: File '").append(file).append("' (Path: '").append(basePath).append(parent.getRelativeBasePath()).append("/").append(file).append("') not found").toString());
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		} finally {
			// Runs for the skip and failure returns inside the try block as well as for success.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
		
		return AutomationActionStatus.SUCCESS;
    }
	
}
