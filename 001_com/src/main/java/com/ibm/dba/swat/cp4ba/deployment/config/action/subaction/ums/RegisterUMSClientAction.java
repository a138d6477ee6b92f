/*
 * Builds, from one JSON config entry, a sub action that registers a client ID with a UMS server,
 * and later runs that registration. createFromJSON resolves each value through localConfig. It
 * either only validates the entry, or checks that the required keys are present when the sub
 * action is enabled, and then hands the resolved values to the constructor. run checks for a
 * disabled state and a version skip first. It then reads a POST template file and passes it with
 * the credentials to UMSManagerUtil.registerUMSClientId, turning the RegistrationResult into an
 * AutomationActionStatus.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ums;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ums.RegistrationResult;
import com.ibm.dba.swat.cp4ba.tools.ums.UMSManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterUMSClientAction extends AbstractActionSubActionBase implements ISubAction {
    public static final String CLASSNAME = RegisterUMSClientAction.class.getName();

    /**
     * Value returned by getIdentifier to name this sub action type.
     */
    public static final String IDENTIFIER = "REGISTERUMSCLIENT";

    /**
     * Keys the validator expects; on the enabled, non-validation path each one must be present or
     * an IllegalArgumentException naming it is thrown.
     */
    private static final List<String> EXPECTEDCONFIGPARAMS  = Arrays.asList(
            "umsAdminUser",
            "umsAdminPassword",
            "clientId",
            "clientName",
            "clientSecret",
            "file");

    /**
     * Optional keys with their defaults, used only by validateConfig; createFromJSON applies its
     * own defaults directly when a key is absent.
     */
    private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();

    static {
        OPTIONALCONFIGPARAMS.put("name", new Optional(true, "Register UMS ClientId"));
        OPTIONALCONFIGPARAMS.put("umsSSOPrefix", new Optional(true, "ums-sso-ibm-cp4ba"));
    }

    private String name;
    private String umsSSOPrefix;
    private String umsAdminUser;
    private String umsAdminPassword;
    private String clientId;
    private String clientName;
    private String clientSecret;
    /**
     * Template file name, relative to the resources base path plus the parent's relative base
     * path.
     */
    private String file;

    /**
     * Defaults are applied before the mode check, so name and umsSSOPrefix are always set. The
     * required-key checks run only outside validation mode and only when the sub action is
     * enabled.
     */
    public static RegisterUMSClientAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
        CommonData commonData = getCommonData(debug, parent, localConfig, config);

        String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : "Register UMS Client";
        String umsSSOPrefix = config.has("umsSSOPrefix") ? resolve(debug, localConfig, config.getString("umsSSOPrefix")) : "ums-sso-ibm-cp4ba";

        if(localConfig.isOnlyValidation()) {
            // Validation-only mode records findings in stats and passes the logger only when info
            // logging is on; nothing is thrown here for missing keys.
            validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "RegisterUMSClient", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
        }else {
            // A null result from isEnabled is treated like false, so the presence checks are
            // skipped.
            Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
            if(isEnabled != null && isEnabled) {   //enabled
                if(!config.has("umsAdminUser")) {
                    throw new IllegalArgumentException("Parameter 'umsAdminUser' is missing");
                }
                if(!config.has("umsAdminPassword")) {
                    throw new IllegalArgumentException("Parameter 'umsAdminPassword' is missing");
                }
                if(!config.has("clientId")) {
                    throw new IllegalArgumentException("Parameter 'clientId' is missing");
                }
                if(!config.has("clientName")) {
                    throw new IllegalArgumentException("Parameter 'clientName' is missing");
                }
                if(!config.has("clientSecret")) {
                    throw new IllegalArgumentException("Parameter 'clientSecret' is missing");
                }
                if(!config.has("file")) {
                    throw new IllegalArgumentException("Parameter 'file' is missing");
                }
            }
        }

        // Required values are resolved the same way as name and umsSSOPrefix before being stored.
        String umsAdminUser = resolve(debug, localConfig, config.getString("umsAdminUser"));
        String umsAdminPassword = resolve(debug, localConfig, config.getString("umsAdminPassword"));
        String clientId = resolve(debug, localConfig, config.getString("clientId"));
        String clientName = resolve(debug, localConfig, config.getString("clientName"));
        String clientSecret = resolve(debug, localConfig, config.getString("clientSecret"));
        String file = resolve(debug, localConfig, config.getString("file"));

        return new RegisterUMSClientAction(commonData, name, umsSSOPrefix, umsAdminUser, umsAdminPassword, clientId, clientName, clientSecret, file);
    }

    public RegisterUMSClientAction(CommonData commonData, String name, String umsSSOPrefix, String umsAdminUser, String umsAdminPassword, String clientId, String clientName, String clientSecret, String file) {
        // Passes false as isAction, so the base class treats this as a sub action rather than an
        // action.
        super(commonData, false);
        this.name = name;
        this.umsSSOPrefix = umsSSOPrefix;
        this.umsAdminUser = umsAdminUser;
        this.umsAdminPassword = umsAdminPassword;
        this.clientId = clientId;
        this.clientName = clientName;
        this.clientSecret = clientSecret;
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
        // Writes every config value, including umsAdminPassword and clientSecret, in resolved form
        // on top of the common fields.
        JSONObject result = toJSONCommon();
        result.put("name", name);
        result.put("umsSSOPrefix", umsSSOPrefix);
        result.put("umsAdminUser", umsAdminUser);
        result.put("umsAdminPassword", umsAdminPassword);
        result.put("clientId", clientId);
        result.put("clientName", clientName);
        result.put("clientSecret", clientSecret);
        result.put("file", file);
        return result;
    }

    @Override
    protected String getSubActionLabel(Class clazz, boolean isDisabled) {
        String superLabel = super.getSubActionLabel(clazz, isDisabled);
        // The name is appended only when no description is set; for example, a base label L with
        // name "Register UMS Client" gives "L - Register UMS Client".
        return superLabel + (this.description == null ? " - " + this.name : "");
    }

    @Override
    public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
        // Runs the sub action in a fixed order: disabled check, version skip, template read, then
        // registration.
        boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
        String indentStr = getIndent(indent);
        long start = System.currentTimeMillis();

        // A non-null result means the sub action is disabled; that status is returned as is.
        AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
        if(disabledCheckResult != null) {
            return disabledCheckResult;
        }

        // Versions reporting isCP4BA2103OrNewer return SKIP before any file read or server call,
        // and without the start and complete messages.
        if(rConfig.cp4baVersion.isCP4BA2103OrNewer()) {
            if(isFineLoggable) {
                log.log(LogLevel.FINE, CLASSNAME, "run", "---------------------------- Skipping sub action '" + getSubActionLabel(this.getClass(), true) + "' as it is not required for '" + rConfig.cp4baVersion + "' ----------------------------");
            }
            SysOut.println(indentStr + "---------------------------- Skipping sub action '" + getSubActionLabel(this.getClass(), true) + "' as it is not required for '" + rConfig.cp4baVersion + "' ----------------------------");
            return AutomationActionStatus.SKIP;
        }

        printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);

        String basePath = localConfig.getResourcesBasePath();

        try {
            // Template path is basePath + parent relative base path + "/" + file; an IOException
            // anywhere in this try block goes to the catch below.
            String umsRegistrationPostTemplate = FileUtil.readFileToString(basePath + this.parent.getRelativeBasePath() + "/" + file);

            RegistrationResult result = UMSManagerUtil.registerUMSClientId(
                                            log,
                                            rConfig.disableSSLCheck,
                                            "https://" + umsSSOPrefix + "." + rConfig.ocpBaseUrl,
                                            umsAdminUser,
                                            umsAdminPassword,
                                            clientName,
                                            clientId,
                                            clientSecret,
                                            umsRegistrationPostTemplate);

            // A failed result gives FAILURE, or FAILUREANDSKIPREMAINING when
            // isSkipSubactionsOnFailure is set; this check comes before the already-exists check.
            if(!result.success) {
                printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to register ClientId '" + clientId + "'" + "\n" + result);
                return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
            }
            // An existing client ID counts as SKIP rather than SUCCESS.
            if(result.clientIdAlreadyExists) {
                printFineSkipMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping registration - ClientId '" + clientId + "' already exists");
                return AutomationActionStatus.SKIP;
            }

            printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully registered ClientId '" + clientId + "'");
        }catch (IOException e) {
            // Reports the full resolved template path along with the name and file.
            printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to register UMS client '" + name + "'" + "\n"
                                + "Error: File '" + file + " (Path: " + basePath + this.parent.getRelativeBasePath() + "/" + file + ") not found");
            return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
        }finally {
            // Runs on every exit from the try, including the early returns, so the completion
            // message with the time since start is always printed.
            printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, start);
        }

        return AutomationActionStatus.SUCCESS;
    }

}
