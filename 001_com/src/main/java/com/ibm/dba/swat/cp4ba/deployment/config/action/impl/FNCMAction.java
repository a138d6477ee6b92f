/*
 * Builds an FNCM action from its JSON configuration: it reads the document-replacement flag and
 * the object store name, then turns each entry of "subActions" into a sub action chosen by the
 * entry's key. Each sub action gets this action as its parent, one more indent level, and a stats
 * object private to this action. That stats object is merged into the caller's stats once loading
 * ends, even if loading fails. Sub actions later read the shared settings back through hasKey,
 * getValue and getValueBool. toJSONObject writes the action back out in the same shape the
 * constructor reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.ACTIONS;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.TestCPEConnectionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.AddAdminToObjectStoreAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CheckObjectStoreExistsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateChoiceListAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateClassDefinitionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateFolderAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateIndexAreaAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreatePropertyTemplateAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.CreateStoragePolicyAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.DeleteContentArtifactAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.DocumentUploadAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.ModifyObjectStoreAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.ModifySecurityDefaultInstanceSecurityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce.UpdateClassDefinitionAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageAppSpaceRolesAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageAppSpaceSecurityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageIsolatedRegionSettingsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageQueueExposedSystemFieldsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageQueueSecurityAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageQueueWorkBasketsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe.ManageWFSecurityGoupsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.general.DownloadResourcesAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FNCM Action
 * 
 * This class provides a FNCM action that can be performed. Its sub actions include uploading documents, creating CE artifacts like folders, property templates, choice lists and class definitions, and managing PE artifacts like isolated regions, queues and application spaces.
 *
 */
public class FNCMAction extends AbstractActionBase {
    /**
     * Used as the logger name in the fine-level checks and log calls, so logging for this action
     * is switched per class name.
     */
    public static final String CLASSNAME = FNCMAction.class.getName();
    /**
     * getIdentifier returns this constant's id.
     */
    public static final ACTIONS ACTION = ACTIONS.FNCM;
    /**
     * Base path used when the configuration has no "relativeBasePath"; a configured value is
     * passed through resolve first, but this default is used as it stands.
     */
    public static final String DEFAULTBASEPATH = "6_FNCM";
    /**
     * Defaults to false when the key is missing; sub actions read it through
     * getValueBool("replaceExistingDocuments").
     */
    private boolean isReplaceExistingDocuments;
    /**
     * Stays null when the configuration has no "objectStoreName"; hasKey then reports the key as
     * absent.
     */
    private String objectStoreName;

    /**
     * Parses the configuration eagerly, so any unknown sub action type or malformed entry makes
     * construction fail instead of surfacing later.
     */
    public FNCMAction(ILog debug, int indent, IAction parent, ILocalConfig localConfig, AutomationScriptValidationStats stats, JSONObject config) {
        // The base path is settled in the super call, before any sub action is created.
        super(AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config), config.has("relativeBasePath") ? resolve(debug, localConfig, config.getString("relativeBasePath")) : DEFAULTBASEPATH);

        // Counts from this action's sub actions go here first. The finally block adds them to the
        // caller's stats, so entries parsed before an error are still counted.
        AutomationScriptValidationStats localStats = new AutomationScriptValidationStats();
        if (debug.isFineLoggable(CLASSNAME))
            debug.log(LogLevel.FINE, CLASSNAME, "FNCMAction-Constructor", "Starting to load configuration for 'FNCMAction'");
        // In validation-only mode, progress goes to the console, indented to this action's nesting
        // depth.
        if (localConfig.isOnlyValidation())
            SysOut.println("\n" + getIndent(indent) + "Starting to load configuration for 'FNCMAction'");

        try {
            // org.json getBoolean takes a boolean or a "true"/"false" string; any other value
            // raises JSONException, which the catch below logs and rethrows.
            this.isReplaceExistingDocuments = config.has("replaceExistingDocuments") ? config.getBoolean("replaceExistingDocuments") : false;
            this.objectStoreName = config.has("objectStoreName") ? resolve(debug, localConfig, config.getString("objectStoreName")) : null;

            // A missing key and an empty array both leave the sub action list as it was.
            JSONArray subActions = config.has("subActions") ? config.getJSONArray("subActions") : null;
            if (subActions != null) {
                for (int i = 0; i < subActions.length(); i++) {
                    JSONObject subActionJSON = subActions.getJSONObject(i);
                    // Each entry must be an object whose key names the type, e.g. {"CREATEFOLDER":
                    // {...}}. Only the first key from iteration is read, and an empty object makes
                    // next() throw NoSuchElementException, which the JSONException catch does not
                    // handle.
                    String subActionType = subActionJSON.keys().next();
                    ISubAction subAction = null;
                    // The nested object under the type key is the sub action's own configuration,
                    // and sub actions are added in array order.
                    if ("DOWNLOADRESOURCES".equals(subActionType)) {
                        subAction = DownloadResourcesAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("TESTCONNECTION".equals(subActionType)) {
                        subAction = TestCPEConnectionAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("ADDADMINTOOBJECTSTORE".equals(subActionType)) {
                        subAction = AddAdminToObjectStoreAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATEFOLDER".equals(subActionType)) {
                        subAction = CreateFolderAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATEDOCUMENT".equals(subActionType)) {
                        subAction = DocumentUploadAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MODIFYCLASSSECURITY".equals(subActionType)) {
                        subAction = ModifySecurityDefaultInstanceSecurityAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MODIFYOBJECTSTORE".equals(subActionType)) {
                        subAction = ModifyObjectStoreAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATEINDEXAREA".equals(subActionType)) {
                        subAction = CreateIndexAreaAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATESTORAGEPOLICY".equals(subActionType)) {
                        subAction = CreateStoragePolicyAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATECHOICELIST".equals(subActionType)) {
                        subAction = CreateChoiceListAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATEPROPERTYTEMPLATE".equals(subActionType)) {
                        subAction = CreatePropertyTemplateAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CREATECLASSDEFINITION".equals(subActionType)) {
                        subAction = CreateClassDefinitionAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("UPDATECLASSDEFINITION".equals(subActionType)) {
                        subAction = UpdateClassDefinitionAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEISOLATEDREGIONSETTINGS".equals(subActionType)) {
                        subAction = ManageIsolatedRegionSettingsAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEQUEUEEXPOSEDSYSTEMFIELDS".equals(subActionType)) {
                        subAction = ManageQueueExposedSystemFieldsAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEQUEUESECURITY".equals(subActionType)) {
                        subAction = ManageQueueSecurityAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEQUEUEWORKBASKETS".equals(subActionType)) {
                        subAction = ManageQueueWorkBasketsAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEAPPSPACESECURITY".equals(subActionType)) {
                        subAction = ManageAppSpaceSecurityAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEAPPSPACEROLES".equals(subActionType)) {
                        subAction = ManageAppSpaceRolesAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("MANAGEWFSECURITYGROUPS".equals(subActionType)) {
                        subAction = ManageWFSecurityGoupsAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("DELETEARTIFACT".equals(subActionType)) {
                        subAction = DeleteContentArtifactAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else if ("CHECKOBJECTSTOREEXISTS".equals(subActionType)) {
                        subAction = CheckObjectStoreExistsAction.createFromJSON(debug, indent + 1, localConfig, this, localStats, subActionJSON.getJSONObject(subActionType));
                    } else {
                        SysOut.println(getIndent(indent) + "Failure - Unknown FNCM sub action of type '" + subActionType + "'");
                        throw new IllegalArgumentException("Failure - Unknown FNCM sub action of type '" + subActionType + "'");
                    }
                    // Any null result from createFromJSON is silently left out of the list.
                    if (subAction != null)
                        this.subActions.add(subAction);
                }
            }
        } catch (JSONException e) {
            // The whole configuration is printed with one-space indentation together with the
            // stack trace, both to the log and to the console. The exception is then rethrown so
            // the caller sees the failure.
            debug.log(LogLevel.SEVERE, CLASSNAME, "FNCMAction-Constructor", "Error parsing JSON\nJSON\n" + config.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
            SysOut.println("FNCMAction-Constructor - Error parsing JSON\nJSON\n" + config.toString(1) + "\nError: " + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e));
            throw e;
        } finally {
            if (debug.isFineLoggable(CLASSNAME))
                debug.log(LogLevel.FINE, CLASSNAME, "FNCMAction-Constructor", "Finished loading configuration for 'FNCMAction' - " + localStats.toString());
            if (localConfig.isOnlyValidation())
                SysOut.println(getIndent(indent) + "Finished loading configuration for 'FNCMAction' - " + localStats.toString());
            // This is the one place this action's counts reach the caller's stats.
            stats.add(localStats);
        }
    }

    /**
     * Builds the action from plain values without parsing "subActions" or resolving the base path.
     * Callers add sub actions afterwards with addSubAction.
     */
    public FNCMAction(JSONObject config, boolean isEnabled, boolean isSkipSubactionsOnFailure, boolean isReplaceExistingDocuments, String description, String relativeBasePath, String objectStoreName) {
        super(new AbstractActionSubActionBase.CommonData(null, config, isEnabled, isSkipSubactionsOnFailure, null, description, 0, 0, null, null, false), relativeBasePath);
        this.isReplaceExistingDocuments = isReplaceExistingDocuments;
        this.objectStoreName = objectStoreName;
    }

    /**
     * Appends after any sub actions already present, parsed or added.
     */
    public void addSubAction(ISubAction subAction) {
        this.subActions.add(subAction);
    }

    @Override
    public String getIdentifier() {
        // Used by a parent's serialization as the wrapper key, the same way this class wraps its
        // own sub actions.
        return ACTION.id;
    }

    /**
     * Keys are compared ignoring case. replaceExistingDocument and
     * skipRemainingSubactionOnFailure always report present because they have boolean defaults;
     * objectStoreName only when it was set.
     */
    @Override
    public boolean hasKey(String key) {
        if ("objectStoreName".equalsIgnoreCase(key) && this.objectStoreName != null)
            return true;
        // the document sub-actions check for "replaceExistingDocument" here and then read
        // "replaceExistingDocuments" through getValueBool
        if ("replaceExistingDocument".equalsIgnoreCase(key))
            return true;
        if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key))
            return true;
        // Every other key, such as "relativeBasePath", reports absent here.
        return false;
    }

    @Override
    public String getValue(String key) {
        // The result is null both when the name is unset and for any other key, so null alone
        // cannot tell these two cases apart.
        if ("objectStoreName".equalsIgnoreCase(key))
            return this.objectStoreName;
        return null;
    }

    @Override
    public Boolean getValueBool(String key) {
        // Keys are compared ignoring case, so "REPLACEEXISTINGDOCUMENTS" also matches.
        if ("replaceExistingDocuments".equalsIgnoreCase(key))
            return this.isReplaceExistingDocuments;
        else if ("skipRemainingSubactionOnFailure".equalsIgnoreCase(key))
            return this.isSkipSubactionsOnFailure;

        // An unknown key throws an IllegalArgumentException with no message instead of returning
        // null.
        throw new IllegalArgumentException();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        JSONObject tmp;
        JSONArray arr = new JSONArray();
        // Each sub action is wrapped as {identifier: json}, the same shape the first constructor
        // reads, so output of this method can be parsed back into an equivalent action.
        for (ISubAction subAction : this.subActions) {
            tmp = new JSONObject();
            tmp.put(subAction.getIdentifier(), subAction.toJSON());
            arr.put(tmp);
        }
        // "enabled" is written as the string "true" or "false" through String.valueOf, while
        // "replaceExistingDocuments" is written as a JSON boolean.
        result.put("enabled", String.valueOf(this.isEnabled));
        result.put("replaceExistingDocuments", this.isReplaceExistingDocuments);
        result.put("relativeBasePath", this.relativeBasePath);
        // org.json put with a null value removes the key, so a null object store name or base path
        // is left out of the output instead of being written as null.
        result.put("objectStoreName", this.objectStoreName);
        result.put("subActions", arr);
        return result;
    }
}
