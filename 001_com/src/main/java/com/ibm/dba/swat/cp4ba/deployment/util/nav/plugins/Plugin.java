package com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugin object in ICN-REST
 * 
 */
public class Plugin implements Comparable<Plugin> {

private JSONObject plugin;

private boolean isModified;

/**
 * Wraps the given object without copying; setters write into it, so the caller sees those changes.
 */
public Plugin(JSONObject json) {
  this.plugin = json;
}

/**
 * @return name of the plugin, can be modified in property dialog
 */
public String getName() {
  // Unlike the other getters, an explicit JSON null here makes getString throw.
  return this.plugin.has("name") ? this.plugin.getString("name").trim() : null ;
}

/**
 * @return ID of the plugin, assigned by server, cannot by changed
 */
public String getId() {
  return this.plugin.has("id") ? this.plugin.getString("id").trim() : null ;
}

/**
 * @return file name of the plugins jar file, can be modified in property dialog
 */
public String getFilename() {
  return this.plugin.has("filename") && !this.plugin.isNull("filename") ? this.plugin.getString("filename").trim() : null ;
}
/**
 * set the file name of the plugins jar file, can be modified in property dialog
 * 
 * @param filename
 */
public void setFilename(String filename) {
  // Only a real change sets the modified flag; getFilename trims, so a value that differs only in
  // surrounding spaces also counts as a change.
  if (isDiffernt(getFilename(), filename)) {
    this.isModified = true;
  }
  this.plugin.put("filename",filename);
}

/**
 * @return classname of the plugins jar file, can be modified in property dialog
 */
public String getClassname() {
  return this.plugin.has("classname") && !this.plugin.isNull("classname") ? this.plugin.getString("classname").trim() : null ;
}

/**
 * set the classname of the plugins jar file, can be modified in property dialog
 * 
 * @param classname
 */
public void setClassname(String classname) {
  if (isDiffernt(getClassname(), classname)) {
    this.isModified = true;
  }
  this.plugin.put("classname",classname);
}


/**
 * @return configuration of the plugins jar file, can be modified in property dialog
 */
public String getConfiguration() {
  return this.plugin.has("configuration") && !this.plugin.isNull("configuration") ? this.plugin.getString("configuration").trim() : null ;
}

/**
 * set the configuration of the plugins jar file, can be modified in property dialog
 * 
 * @param configuration
 */
public void setConfiguration(String configuration) {
  if (isDiffernt(getConfiguration(), configuration)) {
    this.isModified = true;
  }
  this.plugin.put("configuration",configuration);
}
/**
 * @return ordering of the plugin and sequence where it's loaded
 */
public int getOrdering() {
  // A missing ordering yields -1, which sorts before any non-negative ordering.
  return this.plugin.has("ordering") && !this.plugin.isNull("ordering") ? this.plugin.getInt("ordering") : -1 ;
}

/**
 * @return is it true that the current checksum of the plugin is correct in relation to saved checksum, calculated by server
 */
public boolean isChecksumValidated() {
  return this.plugin.has("checksumValidated") && !this.plugin.isNull("checksumValidated") ? this.plugin.getBoolean("checksumValidated") : false;
}

/**
 * @return version of the plugin from version field in custom plugin
 */
public String getVersion() {
  return this.plugin.has("version") && !this.plugin.isNull("version") ? this.plugin.getString("version").trim() : null ;
}

/**
 * @return is plugin enabled, can be changed in property dialog
 */
public boolean isEnabled() {
  return this.plugin.has("enabled") && !this.plugin.isNull("enabled") ? this.plugin.getBoolean("enabled") : false;
}

public void setEnabled(boolean enabled) {
  // A missing enabled flag reads as false, so setting false on it is not a change.
  if (enabled != isEnabled()) {
    this.isModified = true;
  }
  this.plugin.put("enabled",enabled);
}

/**
 * @return status of plugin, -1 if not given
 */
public int getStatus() {
  return this.plugin.has("status") && !this.plugin.isNull("status") ? this.plugin.getInt("status") : -1 ;
}

/**
 * @return failedReason of plugin, only set for plugins with failed status
 */
public String getFailedReason() {
  return this.plugin.has("failedReason") && !this.plugin.isNull("failedReason") ? this.plugin.getString("failedReason").trim() : null ;
}

/**
 * @return list of required dependencies
 */
public List<String> getDependencies() {
  List<String> result = new ArrayList<>();
  JSONArray dependenciesArr = this.plugin.has("dependencies") && !this.plugin.isNull("dependencies") ? this.plugin.getJSONArray("dependencies") : null;
  int len = dependenciesArr != null ? dependenciesArr.length() : 0;
  for (int i=0; i<len; i++) {
    result.add( dependenciesArr.getString(i) );
  }
  return result;
}

/**
 * @return is the plugin modified 
 */
public boolean isModified() {
  return this.isModified;
}

/**
 * reset the modified indication
 */
public void resetModified() {
  this.isModified = false;
}

/**
 * @return Json Object for http post to server
 */
public String getJSONForUpdate() {
  return null;
}

@Override
public String toString() {
  return new StringBuilder()
    .append("Plugin: '").append(getName()).append("' (id '").append(getId()).append("')")
    .append(", ordering '").append(getOrdering()).append("'")
    .append(", enabled '").append(isEnabled()).append("'")
    .append(", fileName '").append(getFilename()).append("'")
    .append(", classname '").append(getClassname()).append("'")
    .append(", version '").append(getVersion()).append("'")
    .append(", configuration '").append(getConfiguration()).append("'")
    .append(", status '").append(getStatus()).append("'")
    .append(", dependencies ").append(getDependencies())
    .append(", failedReason '").append(getFailedReason()).append("'")
    .toString();
}

/**
 * True when exactly one value is null or when both are set and unequal; two nulls count as equal.
 */
private boolean isDiffernt( String value1, String value2 ) {
  if (value1 == null) {
    if (value2 == null) {
      return false;
    } else {
      return true;
    }
  } else {
    if (value2 == null) {
      return true;
    } else {
      return value1.equals(value2) ? false : true;
    }
  }
}

/**
 * Orders ascending by ordering; equal orderings compare as 0.
 */
@Override
public int compareTo(Plugin plugin) {
  return Integer.compare(getOrdering(), plugin.getOrdering());
}

}
