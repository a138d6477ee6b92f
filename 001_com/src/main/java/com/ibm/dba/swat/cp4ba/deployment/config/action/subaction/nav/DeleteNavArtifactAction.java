/*
 * Deletes named ICN navigator artifacts of a single type: deployed applications or automation
 * services on the solution server, or desktops. createFromJSON reads the JSON config and builds an
 * instance, and in validation-only mode it passes a config-only instance to validateConfig. run
 * logs in to ICN as the CP4BA admin, lists what exists, and deletes each named artifact in list
 * order, disabling an enabled application or service first. Names that are not found are skipped;
 * the first failed step ends the run, and the result is SKIP when no name matched, otherwise
 * SUCCESS.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerPlatformUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Server;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Servers;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Application;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Applications;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.ChangeAppStateResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.DeleteAppResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.DesktopDeletionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes the navigator artifacts with name or type.
 * This includes automation solution apps, automation solution services or desktops.
 * An application/service/desktop which does not exist is skipped and not considered an error.
 */
public class DeleteNavArtifactAction extends AbstractActionSubActionBase implements ISubAction
{
    /**
     * Used as the logging category for the fine and info checks and as the class name in every log
     * message.
     */
    public static final String CLASSNAME = DeleteNavArtifactAction.class.getName();

    /**
     * Returned by getIdentifier to name this sub-action.
     */
    public static final String IDENTIFIER = "DELETEARTIFACT";

    /**
     * JSON keys read by createFromJSON and written back by toJSON.
     */
    protected static final String APPENGINECONFIGNAME = "appEngineAppConfigName";
    protected static final String ARTIFACTNAMES = "artifactNames";
    protected static final String ARTIFACTTYPE = "artifactType";

    private static final List<String> EXPECTEDCONFIGPARAMS_DESKTOP = Arrays.asList(ARTIFACTNAMES, ARTIFACTTYPE);
    private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(APPENGINECONFIGNAME, ARTIFACTNAMES, ARTIFACTTYPE);

    public static DeleteNavArtifactAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config)
    {
        CommonData commonData = getCommonData(debug, parent, localConfig, config);
        // When the key is absent artifactType is null, and since null is not DESKTOP the full
        // parameter list and the platform config name are then expected.
        final NAV_ARTIFACT_TYPE artifactType = config.has(ARTIFACTTYPE) ? NAV_ARTIFACT_TYPE.parse(config.getString(ARTIFACTTYPE), true) : null;
        final List<String> expectedConfigParams = artifactType == NAV_ARTIFACT_TYPE.DESKTOP ? EXPECTEDCONFIGPARAMS_DESKTOP : EXPECTEDCONFIGPARAMS;
        // In validation-only mode the parameters are checked by validateConfig against the chosen
        // list, not by the throws below. The logger is passed only when info logging is on for
        // this class, and otherwise null.
        if (localConfig.isOnlyValidation())
        {
            validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "DeleteNAVArtifactAction", localConfig.isOnlyValidationWithInfo(), stats, parent, new DeleteNavArtifactAction(config), localConfig, config,
                    null, expectedConfigParams, null, null);
        }
        else
        {
            // isEnabled can be null, and null is treated the same as disabled, so no parameter is
            // required.
            Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
            // Missing parameters are only an error when the action is enabled. A disabled action
            // can omit them, and the reads below then leave them empty.
            if (isEnabled != null && isEnabled.booleanValue())
            {
                // Only the application and automation service types need the platform config,
                // because run uses it to list deployed artifacts.
                if (artifactType != NAV_ARTIFACT_TYPE.DESKTOP && !config.has(APPENGINECONFIGNAME))
                {
                    throw new IllegalArgumentException("Parameter '" + APPENGINECONFIGNAME + "' is missing");
                }
                if (!config.has(ARTIFACTNAMES))
                {
                    throw new IllegalArgumentException("Parameter '" + ARTIFACTNAMES + "' is missing");
                }
                if (!config.has(ARTIFACTTYPE))
                {
                    throw new IllegalArgumentException("Parameter '" + ARTIFACTTYPE + "' is missing");
                }
            }
        }
        // For desktops the platform config name is forced to null even when present, so toJSON
        // leaves it out. For the other types a missing key also gives null.
        String appEngineAppConfigName = artifactType != NAV_ARTIFACT_TYPE.DESKTOP ? config.optString(APPENGINECONFIGNAME, null) : null;
        // A missing artifactNames key gives an empty list, and run then ends with SKIP. Each name
        // is trimmed, so ' MyApp ' is looked up as 'MyApp'.
        JSONArray artifactNamesArr = config.optJSONArray(ARTIFACTNAMES);
        List<String> artifactNames = new ArrayList<>();
        int size = artifactNamesArr != null ? artifactNamesArr.length() : 0;
        for (int i = 0; i < size; ++i)
        {
            artifactNames.add(artifactNamesArr.getString(i).trim());
        }
        return new DeleteNavArtifactAction(commonData, appEngineAppConfigName, artifactNames, artifactType);
    }

    /* (non-Javadoc)
     * @see ...AbstractActionSubActionBase#customValidation(...ILog, ...ILocalConfig, 
     * 		org.json.JSONObject, ...AutomationScriptValidationStats, java.util.List) 
     */
    @Override
    protected void customValidation(ILog log, ILocalConfig localConfig, JSONObject config, AutomationScriptValidationStats stats, List<String> messages)
    {
        try
        {
            // The artifactType value is passed through resolve before parsing. A parse failure
            // adds one to the error count and records a message, but does not stop validation.
            NAV_ARTIFACT_TYPE.parse(resolve(log, localConfig, config.getString(ARTIFACTTYPE)), false);
        }
        catch (IllegalArgumentException e)
        {
            ++stats.errorCount;
            messages.add("Error - " + e.getMessage() + " for mandatory config param '" + ARTIFACTTYPE + "'");
        }
    }

    /**
     * Private constructor for validation
     * 
     * @param config
     */
    private DeleteNavArtifactAction(JSONObject config)
    {
        // Builds CommonData from the config alone and leaves the artifact fields unset;
        // createFromJSON passes this instance only to validateConfig.
        super(new CommonData(null, config, true, false, null, null, 0, 0, null, null, false), false);
    }

    /**
     * Set once by the public constructor and read by run and toJSON.
     */
    protected String appEngineAppConfigName;
    protected List<String> artifactNames;
    protected NAV_ARTIFACT_TYPE artifactType;

    /**
     * Constructor
     * @param commonData data common to all tasks.
     * @param appEngineAppConfigName the automation app platform config to use to get deployed applications.
     * @param artifactNames The list of artifact names to delete
     * @param artifactType The type of artifact to delete (apps or automation services or desktop)
     */
    public DeleteNavArtifactAction(final CommonData commonData, final String appEngineAppConfigName, final List<String> artifactNames, final NAV_ARTIFACT_TYPE artifactType)
    {
        super(commonData, false);
        this.appEngineAppConfigName = appEngineAppConfigName;
        this.artifactNames = artifactNames;
        this.artifactType = artifactType;
    }

    /* (non-Javadoc)
     * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#isDownloadResourceSubAction()
     */
    @Override
    public boolean isDownloadResourceSubAction()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#getIdentifier()
     */
    @Override
    public String getIdentifier()
    {
        return IDENTIFIER;
    }

    /* (non-Javadoc)
     * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#isTestConnectionSubAction()
     */
    @Override
    public boolean isTestConnectionSubAction()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#toJSON()
     */
    @Override
    public JSONObject toJSON()
    {
        // Writes the same three keys that createFromJSON reads, with the type stored by its label
        // and the names in list order.
        JSONObject result = toJSONCommon();
        if (appEngineAppConfigName != null)
        {
            result.put(APPENGINECONFIGNAME, appEngineAppConfigName);
        }
        JSONArray artifactNamesArr = new JSONArray();
        for (String artifactName : artifactNames)
        {
            artifactNamesArr.put(artifactName);
        }
        result.put(ARTIFACTNAMES, artifactNamesArr);
        result.put(ARTIFACTTYPE, artifactType.label);
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction#run(com.ibm.dba.swat.cp4ba.tools.logging.ILog, 
     * 		int, com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig, 
     * 		com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig, java.util.Map, java.util.Map)
     */
    @Override
    public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext)
    {
        // Returns SKIP, SUCCESS, or on the first failure FAILUREANDSKIPREMAINING or FAILURE,
        // depending on isSkipSubactionsOnFailure.
        boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
        String indentStr = getIndent(indent);
        long start = System.currentTimeMillis();
        // A non-null status means the sub-action must not run, so it is returned unchanged before
        // the start message and before any ICN login.
        AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
        if (disabledCheckResult != null)
        {
            return disabledCheckResult;
        }
        printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
        // The finally block prints the completion message, using start, on every return from here
        // on, including each failure return.
        try
        {
            String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
            // Every later ICN call reuses this login, so a failed login ends the run before
            // anything is listed.
            ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
            if (icnLogin.isFailure())
            {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
                return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
            }
            // whether all artifacts to delete have been skipped (do not exist)
            boolean allSkipped = true;
            if (artifactType == NAV_ARTIFACT_TYPE.APPLICATION || artifactType == NAV_ARTIFACT_TYPE.AUTOMATIONSERVICE)
            {
                // The three labels only change the log wording; the same steps serve applications
                // and automation services.
                boolean isApplication = artifactType == NAV_ARTIFACT_TYPE.APPLICATION;
                String label = isApplication ? "applications" : "automation services";
                String labelSingular = isApplication ? "application" : "automation service";
                String labelSingularUpper = isApplication ? "Application" : "Automation service";
                // Applications and services are listed through the solution server and the named
                // platform connection. Each of these lookups fails the whole run when it yields
                // nothing.
                Servers servers = ICNManagerUtil.getServers(icnLogin);
                if (servers.isFailure())
                {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve servers");
                    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                }
                Server server = servers.getSolutionServer();
                if (server == null)
                {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve solution server");
                    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                }
                Connections connections = ICNManagerUtil.getConnections(icnLogin);
                if (connections.isFailure())
                {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve connections - " + connections.getErrorMessage());
                    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                }
                Connection appConfig = connections.getPlatformConfig(appEngineAppConfigName);
                if (appConfig == null)
                {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve application configuration '" + appEngineAppConfigName + "'");
                    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                }
                // isApplication chooses whether deployed applications or automation services are
                // listed. A null list is treated as a failure rather than as an empty list.
                Applications apps = ICNManagerPlatformUtil.getAppConfigurationsServices(icnLogin, server, appConfig, isApplication);
                if (apps == null)
                {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to retrieve deployed " + label);
                    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                }
                // Names are handled in list order. A failure on one name stops the loop, so names
                // earlier in the list stay deleted and later ones are never tried.
                for (String artifactName : artifactNames)
                {
                    // A name that is not deployed is only logged and skipped, and it does not set
                    // allSkipped to false.
                    Application app = apps.getApplication(artifactName);
                    if (app == null)
                    {
                        printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                "Skipping deletion of " + labelSingular + " '" + artifactName + "' - " + labelSingularUpper + " is not deployed");
                        continue;
                    }
                    // at least one application found
                    allSkipped = false;
                    // we first disable the app
                    if (app.isEnabled())
                    {
                        // An enabled artifact is disabled before deletion. The change counts as
                        // failed if it reports errors or reports no applied updates, and either
                        // case ends the run.
                        ChangeAppStateResult changeAppStateResult = ICNManagerPlatformUtil.changeApplicationState(icnLogin, app, false);
                        if (changeAppStateResult.hasErrors() || !changeAppStateResult.hasAppliedUpdates())
                        {
                            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Error changing state of " + labelSingular + " '" + artifactName + "', message '" + changeAppStateResult.getErrorMessage() + "'");
                            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                        }
                        else
                        {
                            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully changed state of " + labelSingular + " '" + artifactName + "' to disabled");
                        }
                    }
                    // now we can try to delete the app
                    DeleteAppResult deleteAppResult = ICNManagerPlatformUtil.deleteApplication(icnLogin, app);
                    // Only reported errors count as a failure here; unlike the state change, no
                    // applied-update check is made.
                    if (deleteAppResult.hasErrors())
                    {
                        printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                "Failure deleting " + labelSingular + " '" + artifactName + "' (" + ICNManagerPlatformUtil.getAdminName(app) + "), message '" + deleteAppResult.getErrorMessage() + "'");
                        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                    }
                    printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted " + labelSingular + " '" + artifactName + "' (" + ICNManagerPlatformUtil.getAdminName(app) + ")");
                }
                // This only logs; the SKIP status itself is decided after both branches.
                if (allSkipped)
                {
                    printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of applications/automtation services - None of them exist");
                }
            }
            else if (artifactType == NAV_ARTIFACT_TYPE.DESKTOP)
            {
                // All desktops are listed once, before the loop, and each name is then looked up
                // in that list instead of querying ICN per name.
                Desktops desktops = ICNManagerUtil.getDesktops(icnLogin);
                if (!desktops.isSucess())
                {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure deleting desktop(s) - Error: " + desktops.getErrorMessage());
                    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                }
                for (String artifactName : artifactNames)
                {
                    // A desktop that does not exist is skipped without error and leaves allSkipped
                    // unchanged.
                    Desktop _desktop = desktops.getDesktopByName(artifactName);
                    if (_desktop == null)
                    {
                        printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion of desktop '" + artifactName + "' - Desktop does not exist");
                        continue;
                    }
                    // at least one desktop found
                    allSkipped = false;
                    // now we delete the desktop
                    DesktopDeletionResult desktopDeletionResult = ICNManagerUtil.deleteDesktop(icnLogin, _desktop);
                    // The failure message gives both the desktop name and its id, which helps tell
                    // desktops apart in the log.
                    if (!desktopDeletionResult.isSucess())
                    {
                        printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                "Failure deleting desktop '" + _desktop.getName() + "' (" + _desktop.getId() + "), message '" + desktopDeletionResult.getErrorMessage() + "'");
                        return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
                    }
                    printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted desktop '" + _desktop.getName() + "' (" + _desktop.getId() + ")");
                }
                if (allSkipped)
                {
                    printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping deletion desktops - None of them exist");
                }
            }
            // allSkipped stays true when artifactNames is empty or when the type matches neither
            // branch. For example, names 'A' and 'B' that both exist give SUCCESS, and if neither
            // exists the result is SKIP.
            if (allSkipped)
            {
                return AutomationActionStatus.SKIP;
            }
            return AutomationActionStatus.SUCCESS;
        }
        finally
        {
            printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
        }
    }
}
