/*
 * Reads a plugin save or update response in which messages supply a success text and plugin info,
 * and an errors entry marks failure. Both blocks can apply to one response. Errors are handled
 * second, so failure wins.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Save/Update Custom plugin result
 * 
 */
public class SavePluginResult extends AbstractBaseResult {

private JSONObject saveResult;

private LoadPluginResult pluginInfo;

private List<String> messages = new ArrayList<>();

public SavePluginResult() {
}

public SavePluginResult(String errorMessage) {
  setError(errorMessage);
}

public void setJSON(JSONObject json) {
  this.saveResult = json;
  
  if (json.has("messages")) {
    JSONArray messagesArr = json.getJSONArray("messages");
    JSONObject message = messagesArr.getJSONObject(0);
    // A missing or null text gives an empty success message.
    this.successMessage = message.has("text") && !message.isNull("text") ? message.getString("text") : "";
    this.pluginInfo = new LoadPluginResult();
    // The file name comes from configuration.filename, or is empty when either key is missing.
    this.pluginInfo.setJSON( json.has("configuration") && json.getJSONObject("configuration").has("filename") ? json.getJSONObject("configuration").getString("filename") : "", json);
  }

  // Runs after the messages block, so a response carrying both keeps its success text and plugin
  // info but ends marked failed.
  if (json.has("errors")) {
      // the first error entry carries text, explanation and userResponse
      JSONArray errorsArr = json.getJSONArray("errors");
      JSONObject message = errorsArr.getJSONObject(0);
      String text = message.has("text") && !message.isNull("text") ? message.getString("text") : "";
      String explanation = message.has("explanation") && !message.isNull("explanation") ? message.getString("explanation") : null;
      String userResponse = message.has("userResponse") && !message.isNull("userResponse") ? message.getString("userResponse") : null;
      // Text comes first, then explanation and userResponse each on a new line only when present;
      // text "A" with only userResponse "B" gives "A", a newline, then "B".
      this.errorMessage = text +
          (explanation != null ? "\n"+explanation : "")+
          (userResponse != null ? "\n"+userResponse : "");
      this.success=  false;
  }
}

public List<String> getMessages() {
  return this.messages;
}

public LoadPluginResult getPluginInfo() {
  return this.pluginInfo;
}

@Override
public String toString() {
  return new StringBuilder()
    .append("Save plugin result: ")
    .append(isFailure() ? new StringBuilder().append("Failure: ").append(this.errorMessage).toString() : new StringBuilder().append("Success: ").append(this.successMessage).toString())
    .toString();
}


}
