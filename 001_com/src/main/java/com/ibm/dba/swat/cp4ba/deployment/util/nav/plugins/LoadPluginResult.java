package com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transformer for ICN-REST load plugin result
 * 
 */
public class LoadPluginResult extends AbstractBaseResult {

private JSONObject loadResult;
private String fileName;

public LoadPluginResult() {
}

public LoadPluginResult(String errorMessage) {
  setError(errorMessage);
}

/**
 * Only stores the response; every getter reads it lazily, so calling a getter before this throws
 * NullPointerException.
 */
public void setJSON(String fileName, JSONObject json) {
  this.loadResult = json;
  this.fileName = fileName;
}

public String getFileName() {
  return this.fileName;
}

/**
 * @return the dojo module of the plugin
 */
public String getDojoModule() {
  return this.loadResult.has("dojoModule") && !this.loadResult.isNull("dojoModule") ? this.loadResult.getString("dojoModule") : null;
}

/**
 * @return the css file name of the plugin
 */
public String getCssFileName() {
  return this.loadResult.has("cssFileName") && !this.loadResult.isNull("cssFileName") ? this.loadResult.getString("cssFileName") : null;
}

/**
 * @return the debug script of this plugin
 */
public String getDebugScript() {
  return this.loadResult.has("debugScript") && !this.loadResult.isNull("debugScript") ? this.loadResult.getString("debugScript") : null;
}

/**
 * @return the configclass of this plugin
 */
public String getConfigClass() {
  return this.loadResult.has("configClass") && !this.loadResult.isNull("configClass") ? this.loadResult.getString("configClass") : null;
}

/**
 * @return the version of this plugin
 */
public String getVersion() {
  return this.loadResult.has("version") && !this.loadResult.isNull("version") ? this.loadResult.getString("version") : null;
}

/**
 * @return the script file of this plugin
 */
public String getScript() {
  return this.loadResult.has("script") && !this.loadResult.isNull("script") ? this.loadResult.getString("script") : null;
}

/**
 * @return the debug css file name of this plugin
 */
public String getDebugCssFileName () {
  return this.loadResult.has("debugCssFileName") && !this.loadResult.isNull("debugCssFileName") ? this.loadResult.getString("debugCssFileName") : null;
}

/**
 * @return the name of this plugin
 */
public String getName() {
  return this.loadResult.has("name") && !this.loadResult.isNull("name") ? this.loadResult.getString("name") : null;
}

/**
 * @return the id name of the  plugin
 */
public String getId() {
  return this.loadResult.has("id") && !this.loadResult.isNull("id") ? this.loadResult.getString("id") : null;
}

/**
 * @return the runtime features of this plugin
 */
public JSONArray getRuntimeFeatures() {
  return this.loadResult.has("runtimeFeatures") && !this.loadResult.isNull("runtimeFeatures") ? this.loadResult.getJSONArray("runtimeFeatures") : null;
}

/**
 * @return the repository types of this plugin
 */
public JSONArray getRepositoryTypes() {
  return this.loadResult.has("repositoryTypes") && !this.loadResult.isNull("repositoryTypes") ? this.loadResult.getJSONArray("repositoryTypes") : null;
}

/**
 * @return the viewer definition of this plugin
 */
public JSONArray getViewerDefs() {
  return this.loadResult.has("viewerDefs") && !this.loadResult.isNull("viewerDefs") ? this.loadResult.getJSONArray("viewerDefs") : null;
}

/**
 * @return the layouts of this plugin
 */
public JSONArray getLayouts() {
  return this.loadResult.has("layouts") && !this.loadResult.isNull("layouts") ? this.loadResult.getJSONArray("layouts") : null;
}
/**
 * @return the dependencies of this plugin, an empty array if none are given
 */
public JSONArray getDependencies() {
  // Unlike the other array getters this never returns null, so getJSONForPost always writes a
  // dependencies array.
  return this.loadResult.has("dependencies") && !this.loadResult.isNull("dependencies") ? this.loadResult.getJSONArray("dependencies") : new JSONArray();
}

/**
 * @return the features of this plugin
 */
public JSONArray getFeatures() {
  return this.loadResult.has("features") && !this.loadResult.isNull("features") ? this.loadResult.getJSONArray("features") : null;
}

/**
 * @return the open actions of this plugin
 */
public JSONArray getOpenActions() {
  return this.loadResult.has("openActions") && !this.loadResult.isNull("openActions") ? this.loadResult.getJSONArray("openActions") : null;
}

/**
 * @return the actions of this plugin
 */
public JSONArray getActions() {
  return this.loadResult.has("actions") && !this.loadResult.isNull("actions") ? this.loadResult.getJSONArray("actions") : null;
}

/**
 * @return is this plugin initialized
 */
public boolean isInitialized() {
  // A missing or JSON-null value reads as false.
  return this.loadResult.has("initialized") && !this.loadResult.isNull("initialized") ? this.loadResult.getBoolean("initialized") : false;
}

/**
 * @return is this plugin awaitScriptLoad
 */
public boolean isAwaitScriptLoad() {
  return this.loadResult.has("awaitScriptLoad") && !this.loadResult.isNull("awaitScriptLoad") ? this.loadResult.getBoolean("awaitScriptLoad") : false;
}

/**
 * @return JSON string for posting the plugin to the server, with the configuration serialized as a string
 */
public String getJSONForPost(int ordering, Map<String,Object> configuration) {
  JSONObject configurationObj = new JSONObject();
  Iterator<Map.Entry<String, Object>> iter = configuration.entrySet().iterator();
  while (iter.hasNext()) {
    Map.Entry<String, Object> entry = iter.next();
    configurationObj.put(entry.getKey(), entry.getValue());
  }
  JSONObject result = new JSONObject();
  result.put("ordering", ordering);
  result.put("filename", getFileName());
  result.put("checksumValidated", false);
  result.put("name", getName());
  result.put("version", getVersion());
  result.put("configClass", getConfigClass());
  result.put("dependencies", getDependencies());
  result.put("configuration", configurationObj.toString());
  return result.toString();
}

@Override
public String toString() {
  return new StringBuilder()
    .append("Load plugin result: ")
    .append(isFailure() ? getErrorMessage() : new StringBuilder().append("Name '").append(getName()).append("' (").append(getId()).append("), version '").append(getVersion()).append("'").toString())
    .toString();

}


}
