package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigMaps {
	// whether last action was successful to get all ConfigMaps
	public boolean success;
	// error message, when success = false
	public String errorMessage;
	// CP4BA version
	private CP4BAVERSION cp4baversion;

	// default namespace, when searching for ConfigMap w/o namespace (optional)
	public String defaultNamespace;

	// map of maps of ConfigMaps by name per namespace name
	public Map<String, Map<String, ConfigMap>> configMapsPerNamespace = new TreeMap<String, Map<String, ConfigMap>>();

	// Parse ConfigMaps
	public static ConfigMaps parse(CP4BAVERSION cp4baversion, JSONObject json, String namespaceFilter) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		// Rejected only when both kind and apiVersion are wrong; a list with apiVersion "v1" and
		// any kind is accepted.
		if (!"ConfigMapList".equals(kind) && !"v1".equals(version)) {
			throw new IllegalArgumentException("Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}

		// The namespace filter also becomes the default namespace for getConfigMap(name).
		ConfigMaps configMaps = new ConfigMaps(cp4baversion, namespaceFilter);

		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		for (int i = 0; i < size; i++) {
			JSONObject configMapJSON = arr.getJSONObject(i);
			// Every item is parsed as a GET, so each kept ConfigMap counts as successful and
			// already existing.
			ConfigMap configMap = ConfigMap.parse(ACTION.GET, configMapJSON, namespaceFilter);
			if (configMap != null) {
				configMaps.addConfigMap(configMap);
			}
		}

		return configMaps;
	}

	// Constructor - success
	public ConfigMaps(CP4BAVERSION cp4baversion, String defaultNamespace) {
		this.success = true;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
	}

	// Constructor - failure
	public ConfigMaps(CP4BAVERSION cp4baversion, String defaultNamespace, String errorMessage) {
		this.success = false;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
		this.errorMessage = errorMessage;
	}

	// Returns true, when operation was successful
	public boolean isSuccess() {
		return success;
	}

	// Returns true, when operation was unsuccessful
	public boolean isFailure() {
		return !success;
	}

	// Add a single ConfigMap
	public void addConfigMap(ConfigMap configMap) {
		// TreeMap keys cannot be null, so a ConfigMap with a null namespace or name makes this
		// throw.
		Map<String, ConfigMap> configMapMapPerNamespace = configMapsPerNamespace.get(configMap.getNamespace());
		if (configMapMapPerNamespace == null) {
			configMapMapPerNamespace = new TreeMap<String, ConfigMap>();
			configMapsPerNamespace.put(configMap.getNamespace(), configMapMapPerNamespace);
		}
		// A second ConfigMap with the same namespace and name replaces the first.
		configMapMapPerNamespace.put(configMap.getName(), configMap);
	}

	// Retrieve a ConfigMap with given name in given namespace
	public ConfigMap getConfigMap(String namespace, String name) {
		Map<String, ConfigMap> configMapsInNamespace = configMapsPerNamespace.get(namespace);
		if (configMapsInNamespace == null) {
			return null;
		}
		return configMapsInNamespace.get(name);
	}

	// Returns the first ConfigMap with a given name found in any namespace
	// (namespaces are searched in alphabetical order when multiple have a
	// ConfigMap with the same name)
	public ConfigMap findConfigMap(String name) {
		// The outer map is a TreeMap, so namespaces are visited in sorted key order and the first
		// match wins.
		Iterator<Map<String, ConfigMap>> iter = configMapsPerNamespace.values().iterator();
		while (iter.hasNext()) {
			Map<String, ConfigMap> map = iter.next();
			ConfigMap configMap = map.get(name);
			if (configMap != null) {
				return configMap;
			}
		}
		return null;
	}

	// Returns a ConfigMap with given name in the default namespace
	public ConfigMap getConfigMap(String name) {
		// Throws instead of returning null, so hasConfigMap(name) also throws when no default
		// namespace is set.
		if (defaultNamespace == null) {
			throw new IllegalArgumentException("No default namespace defined");
		}
		return getConfigMap(defaultNamespace, name);
	}

	// Returns true, when ConfigMap with given namespace and name are available
	public boolean hasConfigMap(String namespace, String name) {
		if (getConfigMap(namespace, name) != null) {
			return true;
		} else {
			return false;
		}
	}

	// Returns true, when a default namespace is set, and ConfigMap with given
	// name is found in it
	public boolean hasConfigMap(String name) {
		if (getConfigMap(name) != null) {
			return true;
		} else {
			return false;
		}
	}

	// Print ConfigMap name
	public void printConfigMapName() {
		for (Map.Entry<String, Map<String, ConfigMap>> nsEntry : configMapsPerNamespace.entrySet()) {
			System.out.println(nsEntry.getKey());
			for (Map.Entry<String, ConfigMap> cmEntry : nsEntry.getValue().entrySet()) {
				System.out.println("  " + cmEntry.getKey());
			}
		}
	}

}
