package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ConfigMap {
	// action used to create the ConfigMap
	public ACTION action;
	// whether last action was successful to the ConfigMap
	public boolean success;
	// ConfigMap already exists (Error 409)
	public boolean alreadyExists;
	// ConfigMap does not exist (Error 404)
	public boolean doesNotExist;
	// ConfigMap was created
	public boolean created;
	// ConfigMap was updated
	public boolean updated;
	// ConfigMap was deleted
	public boolean deleted;
	// error message, when success = false
	public String errorMessage;

	// name of ConfigMap
	private String name;
	// namespace that ConfigMap resides in
	private String namespace;
	// data contained in ConfigMap
	private Map<String, String> data;

	// Parse ConfigMap
	public static ConfigMap parse(ACTION action, JSONObject json, String namespaceFilter) {
		// Without a metadata object no ConfigMap is built, even for a delete, so the caller gets
		// null rather than a failed result.
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata == null) {
			return null;
		}
		// A delete response carries the name under "details", not "metadata"; the namespace comes
		// from the filter, and the data map stays null, so hasKey, getData and setData would throw
		// on this instance.
		if (action == ACTION.DELETE) {
			JSONObject details = json.has("details") ? json.getJSONObject("details") : null;
			String name = (details != null && details.has("name")) ? details.getString("name") : null;
			ConfigMap configMap = new ConfigMap(action, name, namespaceFilter, null);
			configMap.success = true;
			configMap.created = false;
			configMap.updated = false;
			configMap.alreadyExists = true;
			configMap.deleted = true;
			return configMap;
		}

		String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		// Items outside a non-null filter yield null, and a missing namespace never matches a
		// non-null filter.
		if (namespaceFilter != null && !namespaceFilter.equals(namespace)) {
			return null;
		}

		String name = metadata.has("name") ? metadata.getString("name") : null;

		// ConfigMap data
		Map<String, String> data = new HashMap<String, String>();
		JSONObject dataObj = json.has("data") ? json.getJSONObject("data") : null;
		if (dataObj != null) {
			Iterator<String> keyIter = dataObj.keys(); // keys are the field
														// names in resource
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// getString fails on a data value that is not a JSON string.
				String value = dataObj.getString(key);
				data.put(key, value);
			}
		}

		ConfigMap configMap = new ConfigMap(action, name, namespace, data);
		// Any other action leaves all flags false, so success is false although the parse worked.
		if (action == ACTION.GET) {
			configMap.success = true;
			configMap.created = false;
			configMap.updated = false;
			configMap.alreadyExists = true;
			configMap.deleted = false;
		} else if (action == ACTION.CREATE) {
			configMap.success = true;
			configMap.created = true;
			configMap.updated = false;
			configMap.alreadyExists = false;
			configMap.deleted = false;
		} else if (action == ACTION.UPDATE) {
			configMap.success = true;
			configMap.created = false;
			configMap.updated = true;
			configMap.alreadyExists = true;
			configMap.deleted = false;
		}

		return configMap;
	}

	// Constructor
	public ConfigMap(ACTION action, String name, String namespace, Map<String, String> data) {
		this.action = action;
		this.name = name;
		this.namespace = namespace;
		this.data = data;
	}

	// Constructor - failure
	public ConfigMap(ACTION action, String name, String namespace, boolean success, boolean alreadyExists,
			boolean doesNotExist, boolean created, boolean updated, boolean deleted, String errorMessage) {
		this.action = action;
		this.name = name;
		this.namespace = namespace;
		this.success = success;
		this.alreadyExists = alreadyExists;
		this.doesNotExist = doesNotExist;
		this.created = created;
		this.updated = updated;
		this.deleted = deleted;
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

	// Replaces the data with a copy of the data of the given ConfigMap
	public void update(ConfigMap configMap) {
		// Copies the map, so later changes to the source ConfigMap do not show up here; throws if
		// the source data is null.
		this.data = new HashMap<String, String>(configMap.data);
	}

	// Returns name
	public String getName() {
		return name;
	}

	// Returns namespace
	public String getNamespace() {
		return namespace;
	}

	// Returns true, when field in data exists
	public boolean hasKey(String name) {
		return data.containsKey(name);
	}

	// Returns field data
	public String getData(String name) {
		return data.get(name);
	}

	// Sets a field data
	public void setData(String name, String value) {
		updated = true;
		// Keys are stored as given, matching the lookup in hasKey and getData.
		data.put(name, value);
	}

	// Returns true, when ConfigMap was updated
	public boolean isUpdated() {
		return updated;
	}

	// Returns the JSON body for an PUT
	public String getPutData() {
		JSONObject metadata = new JSONObject();
		metadata.put("name", name);
		metadata.put("namespace", namespace);

		JSONObject data = new JSONObject();
		for (Map.Entry<String, String> entry : this.data.entrySet()) {
			data.put(entry.getKey(), entry.getValue());
		}

		JSONObject output = new JSONObject();
		output.put("kind", "ConfigMap");
		output.put("apiVersion", "v1");
		output.put("metadata", metadata);
		output.put("data", data);

		// Indents the JSON by one space per level.
		return output.toString(1);
	}

	// Returns String representation
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ConfigMap ").append(created ? "(created) " : "").append(updated ? "(updated) " : "")
				.append(deleted ? "(deleted) " : "").append(doesNotExist ? "(does not exist) " : "")
				.append(alreadyExists ? "(already exists) " : "").append("'").append(name).append("' (").append(namespace)
				.append(")\n");

		// data fields of the ConfigMap
		if (data != null) {
			Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				sb.append(entry.getKey()).append(":\n").append(entry.getValue()).append("\n");
			}
		}
		sb.append("\n");

		return sb.toString();
	}
}
