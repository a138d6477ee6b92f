/*
 * Reads a plugin delete response in which the number on the first message decides the outcome. On
 * success the response is wrapped in a LoadPluginResult whose file name comes from
 * configuration.filename. Callers call setJSON and then read the inherited status and
 * getPluginInfo.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delete Custom plugin result
 * 
 */
public class DeletePluginResult extends AbstractBaseResult {

private JSONObject saveResult;

private LoadPluginResult pluginInfo;

private List<String> messages = new ArrayList<>();

public DeletePluginResult() {
}

public DeletePluginResult(String errorMessage) {
  setError(errorMessage);
}

public void setJSON(JSONObject json) {
  this.saveResult = json;
  
  // Without a messages key nothing is set, so the state stays as constructed.
  if (json.has("messages")) {
    JSONArray messagesArr = json.getJSONArray("messages");
    JSONObject message = messagesArr.getJSONObject(0);
    // A missing or null number defaults to "-1", which the check below treats as failure.
    String number = message.has("number") && !message.isNull("number") ? message.getString("number") : "-1";
    String text = message.has("text") && !message.isNull("text") ? message.getString("text") : "-1";
    if (!"0".equals(number)) {
      // a message number other than "0" reports a failed deletion
      String explanation = message.has("explanation") && !message.isNull("explanation") ? message.getString("explanation") : "-1";
      this.success = false; 
      this.errorMessage = text+"\n"+explanation;
    } else {
      this.successMessage = text;
      // pluginInfo is created only on success, so after a failure getPluginInfo returns null.
      this.pluginInfo = new LoadPluginResult();
      // The file name is empty when configuration or its filename key is missing.
      this.pluginInfo.setJSON( json.has("configuration") && json.getJSONObject("configuration").has("filename") ? json.getJSONObject("configuration").getString("filename") : "", json);
    }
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
