/*
 * Collects the plugins listed under "list" into a list in response order, a list sorted by
 * ordering, and maps by name and by id. setJSON fills all four together. Lookups use the maps, the
 * count uses the response-order list, and toString prints in sorted order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transformer for ICN-REST custom plugins result
 * 
 */
public class Plugins extends AbstractBaseResult {

private List<Plugin> plugins = new ArrayList<>();
/**
 * Holds the same plugins as the list above, sorted at the end of setJSON by Plugin.compareTo on
 * ordering. The sort is stable, so ties keep response order, and plugins without an ordering, read
 * as -1, come first.
 */
private List<Plugin> orderedPlugins = new ArrayList<>();
private Map<String,Plugin> pluginsByName = new HashMap<>();
/**
 * In both maps a later plugin with the same name or id replaces the earlier one.
 */
private Map<String,Plugin> pluginsById = new HashMap<>();

public Plugins() {
}

public Plugins(String errorMessage) {
  setError(errorMessage);
}

/**
 * Calling this twice adds to the existing collections rather than replacing them.
 */
public void setJSON(JSONObject json) {
  JSONArray desktopsArr = json.has("list") ? json.getJSONArray("list") : null;
  int size = desktopsArr != null ? desktopsArr.length() : 0;
  for (int i=0; i<size; i++) {
    Plugin plugin = new Plugin(desktopsArr.getJSONObject(i));
    this.plugins.add( plugin );
    this.orderedPlugins.add( plugin );
    this.pluginsByName.put(plugin.getName(), plugin);
    this.pluginsById.put(plugin.getId(), plugin);
  }
  // sort by ordering
  Collections.sort(this.orderedPlugins);
}

public Plugin getPluginByName(String name) {
  return this.pluginsByName.get(name);
}

public Plugin getPluginById(String id) {
  return this.pluginsById.get(id);
}

public boolean hasPluginWithName(String name) {
  return this.pluginsByName.containsKey(name);
}

public boolean hasPluginWithId(String id) {
  return this.pluginsById.containsKey(id);
}

public int getCurrentNumberOfPlugins() {
  return this.plugins.size();
}

@Override
public String toString() {
  StringBuilder sb = new StringBuilder();
  sb.append("Plugins: \n");
  for (Plugin plugin : this.orderedPlugins) {
    sb.append( "  "+plugin.toString() ).append("\n");
  }
  return sb.toString();
}

}
