/*
 * Defines a sub-action that imports an application or an automation service archive into a
 * platform configuration reached through an ICN REST endpoint. createFromJSON checks and resolves
 * the JSON parameters and builds the instance. run first resolves a ZIP file placeholder from the
 * shared internal context. It then logs in, finds the solution server and the named platform
 * connection, and skips if an item with the same name is already deployed. Otherwise it locates
 * the local file, optionally falling back to an earlier file version, reads it into bytes and
 * uploads it. run rewrites the file field, so toJSON and any later run see the resolved or
 * substituted name rather than the configured one.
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
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.AppImportResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.applications.Applications;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connections;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Import Application/Automation Service
 */
public class ImportApplicationOrAutomationServiceAction extends AbstractActionSubActionBase implements ISubAction {
    /**
     * getIdentifier returns one of the two identifiers below, chosen by the application flag
     * passed to createFromJSON.
     */
    public static final String CLASSNAME = ImportApplicationOrAutomationServiceAction.class.getName();
    public static final String IDENTIFIER_APPLICATION = "IMPORTAPPLICATION";
    public static final String IDENTIFIER_AUTOMATIONSERVICE = "IMPORTAUTOMATIONSERVICE";

    // Parameter keys/values and expected/optional parameters
    private static final String NAME = "name";
    /**
     * The first three keys are required and the fourth is optional; the same keys are written back
     * by toJSON.
     */
    private static final String APPENGINEAPPCONFIGNAME = "appEngineAppConfigName";
    private static final String USECURRENTOREARLIERFILEVERSION = "useCurrentOrEarlierFileVersion";
    private static final String FILE = "file";

    /**
     * Used only by validateConfig in validation mode; outside that mode the three keys are checked
     * one by one below.
     */
    private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(NAME, APPENGINEAPPCONFIGNAME, FILE);

    /**
     * The one optional key handed to validateConfig, so validation does not report it as
     * unexpected.
     */
    private static final Map<String, Optional> OPTIONALCONFIGPARAMS;
    static {
        OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
        // Its "false" entry matches the default applied when the key is absent in createFromJSON.
        OPTIONALCONFIGPARAMS.put(USECURRENTOREARLIERFILEVERSION, new Optional(true, "false"));

    }

    // Creator
    // Create an instance of this class, based on the content of the JSONObject representing the corresponding parameters
    public static ImportApplicationOrAutomationServiceAction createFromJSON(ILog debug, int indent,
                                                                            ILocalConfig localConfig, IAction parent,
                                                                            AutomationScriptValidationStats stats,
                                                                            boolean application, JSONObject config) {
        // Retrieve the common Action/SubAction configuration parameters
        CommonData commonData = getCommonData(debug, parent, localConfig, config);

        // If we are in validation mode, validate the parameters
        if (localConfig.isOnlyValidation()) {
            // In validation mode the info logger is passed only if info logging is enabled, and
            // missing parameters do not throw here; the object is still built below with null for
            // each absent value.
            validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false,
                           ImportApplicationOrAutomationServiceAction.class.getSimpleName(),
                           localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null,
                           EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
        }
        else {
            // A null result from isEnabled counts as disabled, so a disabled entry skips the
            // required-key checks and may yield an instance with null fields.
            Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
            if (isEnabled != null && isEnabled.booleanValue()) {
                // Validate the parameters
                if (!config.has(NAME))
                    throw new IllegalArgumentException("Parameter '" + NAME + "' is missing");
                // The checks run in order, so only the first missing key is reported in the
                // exception.
                if (!config.has(APPENGINEAPPCONFIGNAME))
                    throw new IllegalArgumentException("Parameter '" + APPENGINEAPPCONFIGNAME + "' is missing");
                if (!config.has(FILE))
                    throw new IllegalArgumentException("Parameter '" + FILE + "' is missing");
            }
        }

        // Get the parameters
        String name = config.has(NAME) ? resolve(debug, localConfig, config.getString(NAME)) : null;
        // The three string values pass through resolve before being stored, while the boolean
        // below is read as is.
        String appEngineAppConfigName = config.has(APPENGINEAPPCONFIGNAME) ? resolve(debug, localConfig, config.getString(APPENGINEAPPCONFIGNAME)) : null;
        // JSONObject.getBoolean accepts a boolean or the strings "true"/"false" and throws
        // JSONException for anything else.
        boolean useCurrentOrEarlierFileVersion =
            config.has(USECURRENTOREARLIERFILEVERSION) ? config.getBoolean(USECURRENTOREARLIERFILEVERSION) : false;
        // The resolved value may still be the literal "!patchedZIPFileName!", which is only
        // replaced at run time.
        String file = config.has(FILE) ? resolve(debug, localConfig, config.getString(FILE)) : null;

        // Return a new object
        return new ImportApplicationOrAutomationServiceAction(commonData, application, name, appEngineAppConfigName,
                                                              useCurrentOrEarlierFileVersion, file);
    }

    // Instance Fields
    private boolean isApplication;
    /**
     * Configured values; file is the only one reassigned after construction, inside run.
     */
    private String name;
    private String appEngineAppConfigName;
    private boolean useCurrentOrEarlierFileVersion;
    private String file;

    // Constructors/Initializers
    public ImportApplicationOrAutomationServiceAction(CommonData commonData, boolean application, String name,
                                                      String appEngineAppConfigName,
                                                      boolean useCurrentOrEarlierFileVersion, String file) {
        super(commonData, false);

        this.isApplication = application;
        this.name = name;
        this.appEngineAppConfigName = appEngineAppConfigName;
        this.useCurrentOrEarlierFileVersion = useCurrentOrEarlierFileVersion;
        this.file = file;
    }

    @Override
    public String getIdentifier() {
        // For example, an instance created with application=false reports IMPORTAUTOMATIONSERVICE.
        return this.isApplication ? IDENTIFIER_APPLICATION : IDENTIFIER_AUTOMATIONSERVICE;
    }

    @Override
    public boolean isDownloadResourceSubAction() {
        // Neither a download nor a connection-test sub-action, so both flags are false.
        return false;
    }

    @Override
    public boolean isTestConnectionSubAction() {
        return false;
    }
    
    @Override
    public JSONObject toJSON() {
        // Writes the current file value, which after run may be the context path, a fallback file
        // name or an error text. JSONObject.put with a null value removes the key, so null
        // parameters are omitted.
        JSONObject result = toJSONCommon();
        
        result.put(NAME, this.name);
        result.put(APPENGINEAPPCONFIGNAME, this.appEngineAppConfigName);
        result.put(USECURRENTOREARLIERFILEVERSION, this.useCurrentOrEarlierFileVersion);
        result.put(FILE, this.file);

        return result;
    }
    
    @Override
    protected String getSubActionLabel(Class clazz, boolean isDisabled) {
        String superLabel = super.getSubActionLabel(clazz, isDisabled);
        // The name is appended only when no description is set; e.g. a base label "X" with name
        // "App1" becomes "X - App1".
        return superLabel + (this.description == null ? " - " + this.name : "");
    }

    // Class/Instance Methods
    // [Common method for Action/SubAction (from ISubAction)
    // Run the step
    @Override
    public AutomationActionStatus run(ILog debug, final int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
                                      Map<String, String> globalContext, Map<String, Object> internalContext) {
        // start feeds the elapsed time printed in the finally block at the end of run.
        boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
        String indentStr = getIndent(indent);
        final long start = System.currentTimeMillis();

        // First test if we have to actually process this (sub)action
        AutomationActionStatus disabledCheckResult =
            handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext,
                                           internalContext);
        // A non-null status means the sub-action is disabled or already handled, so run returns
        // before any start or completion message is printed.
        if (disabledCheckResult != null)
            return disabledCheckResult;

        // Ensure we can perform this step
        // - variable "!patchedZIPFileName!"for "file" can be resolved due to a previous and active
        // "PATCHAPPLICATION" action
        boolean resolvedZIPFileNameVariable = false;
        // Only an exact match of the placeholder triggers the lookup; any other value is used as a
        // file name.
        if ("!patchedZIPFileName!".equals(this.file)) {
            if (internalContext.containsKey("patchedZIPFileName")) {
                // The file field keeps the looked-up value, so later calls to run no longer see
                // the placeholder.
                this.file = (String) internalContext.get("patchedZIPFileName");
                resolvedZIPFileNameVariable = true;
            }
            else {
                // The field now holds an explanatory message, which is what the failure log below
                // prints.
                this.file =
                    "Placeholder '" + this.file + "' could not be resolved - Likely no proceeding (active) '" +
                    "PATCHAPPLICATION" + "' action";
            }
        }
        else {
            // A normal file name needs no resolution and counts as ready.
            resolvedZIPFileNameVariable = true;
        }

        // Report failure if we can not perform step
        if (resolvedZIPFileNameVariable == false) {
            // This failure returns before the try block, so no completion message is printed for
            // it.
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", this.file);

            // Return the value indicating failure and skipping
            return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                  : AutomationActionStatus.FAILURE;
        }

        // Normal processing...
        printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

        // The base path is combined with the parent's relative path further down to locate the
        // archive.
        String basePath = localConfig.getResourcesBasePath();
        String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();

        // These labels only change log wording; the application flag also selects the service
        // queries and the import type.
        String label = this.isApplication ? "applications" : "automation services";
        String labelSingular = this.isApplication ? "application" : "automation service";
        String labelSingularUpper = this.isApplication ? "Application" : "Automation service";

        // Work
        try {
            // Login as the CP4BA admin to the ICN endpoint
            ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);
            // Each failure check in this block returns FAILUREANDSKIPREMAINING when
            // isSkipSubactionsOnFailure is set and FAILURE otherwise, and the finally block still
            // logs completion.
            if (icnLogin.isFailure()) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - Unable to login to ICN");

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Get the servers data
            Servers servers = ICNManagerUtil.getServers(icnLogin);
            // The server list must be fetched before the solution server can be picked from it.
            if (servers.isFailure()) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - Unable to retrieve servers");

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Retrieve the solution server
            Server server = servers.getSolutionServer();
            // A null solution server ends the step, because the later calls all target that
            // server.
            if (server == null) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - Unable to retrieve solution server");

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Get the connection metadata
            Connections connections = ICNManagerUtil.getConnections(icnLogin);
            // The error message from the connection lookup is added to the log to show why it
            // failed.
            if (connections.isFailure()) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - Unable to retrieve connections - " + connections.getErrorMessage());

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Retrieve the platform connection for the application
            Connection appConfig = connections.getPlatformConfig(this.appEngineAppConfigName);
            // The platform connection is looked up by appEngineAppConfigName; the name field only
            // appears in the message.
            if (appConfig == null) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - Unable to retrieve application configuration '" +
                                        this.appEngineAppConfigName + "' for app '" + this.name + "'");

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Retrieve the deployed applications or automation services
            Applications apps = ICNManagerPlatformUtil.getAppConfigurationsServices(icnLogin, server, appConfig,
                                                                                    this.isApplication);
            // A null list is treated as a failure, distinct from an empty list in which nothing is
            // deployed yet.
            if (apps == null) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - Unable to retrieve deployed " + label);

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Finally, verify if the application/automation service has already been imported
            if (apps.has(this.name)) {
                // An existing item with the same name gives SKIP whatever the skip-on-failure
                // setting, so running the step again does not import it twice.
                printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                 "Skipping " + labelSingular + " '" + this.name + "' import - " + labelSingularUpper +
                                     " already exists");

                // Return the value indicating skipped
                return AutomationActionStatus.SKIP;
            }

            // Validate the file exists
            String localFileName = basePath + this.parent.getRelativeBasePath() + "/" + this.file;
            // The path is base path + parent relative path + "/" + file; e.g. "/res" + "/cfg" +
            // "/app.zip" gives "/res/cfg/app.zip".
            if (this.useCurrentOrEarlierFileVersion) {
                // A null result means neither the requested file nor an acceptable earlier version
                // was found.
                String updatedLocalFileName = findLatestFileForCP4Version(localFileName);
                if (updatedLocalFileName == null) {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                        "Failure - " + labelSingularUpper + " (" + localFileName + ") '" + this.name +
                                            "' could not be imported - The file or an earlier IF-level of it was not found");

                    // Return the value indicating failure and skipping
                    return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                          : AutomationActionStatus.FAILURE;
                }
                else {
                    // Only the bare file name is kept for the upload, while the full path is kept
                    // for reading.
                    String newFile = new File(updatedLocalFileName).getName();
                    // The information message is logged only when a different file was chosen than
                    // the one requested.
                    if (!localFileName.equals(updatedLocalFileName)) {
                        printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                     "Information - Modified file for " + labelSingular + " from '" + this.file +
                                         "' to '" + newFile +
                                         "' as the latest available version of the file with an IF-level prior to the requested version "
                                         + "which was not found");
                    }
                    // Intentionally set the new file as local file name since we are referencing it locally
                    this.file = newFile;
                    // From here on the substituted path is read, and its name is sent with the
                    // content.
                    localFileName = updatedLocalFileName;
                }
            }
            else { // Validate requested file exists
                // Without the fallback option the exact requested path must exist.
                if (!(new File(localFileName).exists())) {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                        "Failure - " + labelSingularUpper + " (" + localFileName + ") '" + this.name +
                                            "' could not be imported - The file was not found");

                    // Return the value indicating failure and skipping
                    return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                          : AutomationActionStatus.FAILURE;
                }
            }

            // The file exists, read it into a byte array
            byte[] content = FileUtil.readFileIntoByteArray(localFileName);

            // Import the application or automation service
            AppImportResult importResult =
                ICNManagerPlatformUtil.importApplicationOrAutomationService(icnLogin, server, appConfig,
                                                                            this.isApplication, this.file, content);
            // The import uses the bare file name in this.file together with the bytes read from
            // the local path.
            if (!importResult.isSuccessful()) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                    "Failure - " + labelSingularUpper + " '" + this.name + "'  (" + this.file +
                                        ") could not be imported - Code '" + importResult.getCode() + "'");

                // Return the value indicating failure and skipping
                return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                      : AutomationActionStatus.FAILURE;
            }

            // Print status
            printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                "Successfully imported " + labelSingular + " '" + this.name + " (" + this.file + ") " +
                                    (this.isApplication ? "' with id '" + importResult.getAppId() + "'" : "'"));

            // Return the value indicating success
            return AutomationActionStatus.SUCCESS;
        }
        catch (IOException e) {
            // Only IOException is caught here; other exceptions propagate to the caller after the
            // finally block runs.
            printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                                "Failure - Unexpected exception importing " + labelSingular + " '" + this.name + "' " +
                                    e + "\n" + Util.getStacktrace(e));

            // Return the value indicating failure and skipping
            return this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
                                                  : AutomationActionStatus.FAILURE;
        }
        finally {
            // Runs for every return inside the try, including SKIP and the failure returns, and
            // reports the elapsed time since start.
            printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
        }
    }
}
