/*
 * Holds the outcome of verifying an EDS plugin. Either the error constructor marks it failed, or
 * setJSON keeps the raw save response and, if that response has an "errors" array, builds the
 * error message from its first entry and sets success to false. toString then reports either that
 * message or success.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verify EDS plugin result
 */
public class VerifyEDSPluginResult extends AbstractBaseResult {

    /**
     * Raw save response, kept whether or not it contains errors.
     */
    private JSONObject saveResult;
    private LoadPluginResult pluginInfo;
    private List<String> messages = new ArrayList<>();

    /**
     * Verify EDS Plugin Result for success result
     */
    public VerifyEDSPluginResult() {
    }

    /**
     * Verify EDS Plugin Result for failure
     * @param errorMessage error message
     */
    public VerifyEDSPluginResult(String errorMessage) {
        setError(errorMessage);
    }

    public void setJSON(JSONObject json) {
        saveResult = json;
        if (json.has("errors")) {
            JSONArray errorsArr = json.getJSONArray("errors");
            // Only the first error object is read; any later entries are ignored.
            JSONObject message = errorsArr.getJSONObject(0);
            // A missing or null text becomes "", so the message never starts with "null".
            String text = (message.has("text") && !message.isNull("text")) ? message.getString("text") : "";
            String explanation = (message.has("explanation") && !message.isNull("explanation")) ? message.getString("explanation") : null;
            String userResponse = (message.has("userResponse") && !message.isNull("userResponse")) ? message.getString("userResponse") : null;
            // Lines are joined with newlines, skipping absent parts: text "A", explanation "B" and
            // no userResponse give "A\nB".
            errorMessage = (text) + ((explanation != null) ? "\n" + explanation : "") + ((userResponse != null) ? "\n" + userResponse : "");
            success = false;
        }
    }

    /**
     * Verify EDS Plugin messages
     * @return messages
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * Load plugin info created/saved by verify
     * @return plugin info
     */
    public LoadPluginResult getPluginInfo() {
        return pluginInfo;
    }

    public String toString() {
        return "Verify EDS Plugin result: " + ((isFailure()) ? "Failure: " + errorMessage : "Success");
    }

}
