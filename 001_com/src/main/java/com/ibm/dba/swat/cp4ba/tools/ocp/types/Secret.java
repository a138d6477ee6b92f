/*
 * Holds one cluster Secret (its name, namespace, type and data map) plus flags describing the
 * outcome of the API call that produced it. parse builds an instance from a response for a given
 * ACTION. Values stay Base64-encoded in data as the API returns them: getData and decodeData
 * decode, setData and encodeData encode. setData marks the object modified, getPutData serializes
 * name, namespace and data back to a Secret JSON body, and saved clears the modified flag.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class Secret {
	public ACTION action;
	public boolean success;
	public boolean alreadyExists;
	public boolean doesNotExist;
	public boolean created;
	public boolean updated;
	public boolean deleted;
	public String errorMessage;
	
	/**
	 * Set only by setData and cleared only by saved; parse and both constructors leave it false.
	 */
	private boolean isModified;
	public String name;
	public String namespace;
	public String type;
	/**
	 * Key to Base64-encoded value, as stored by the API; null for results of a delete.
	 */
	public Map<String,String> data;
	
	/**
	 * A DELETE response is a status object, so the result takes its name, namespace and type from
	 * the passed-in secret, which must then be non-null. Other actions read metadata and data from
	 * the JSON. They return null when metadata is missing or when the namespace differs from a
	 * non-null filter.
	 */
	public static Secret parse(ACTION action, Secret secret, JSONObject json, String namespaceFilter) {
		// A Delete action is a different case.
		if (action == ACTION.DELETE) {
			boolean success = json.has("kind") && "Status".equals(json.getString("kind"))
					&& json.has("status") && "Success".equals(json.getString("status")) ? true : false;
			
			secret = new Secret(action, secret.name, secret.namespace, secret.type, null);
			secret.success = success;
			// On delete both flags simply mirror success.
			secret.alreadyExists = success && action == ACTION.DELETE ? true : false;
			secret.deleted = success && action == ACTION.DELETE ? true : false;
			secret.created = false;
			secret.updated = false;
			return secret;
		}
		
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata==null) return null;
		String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		// A response without a namespace fails any non-null filter.
		if (namespaceFilter!=null) {
			if (!namespaceFilter.equals(namespace)) {
				return null;
			}
		}
		String name = metadata.has("name") ? metadata.getString("name") : null;

		String type = json.has("type") ? json.getString("type") : null;
		
		Map<String,String> data = new HashMap<String,String>();
		JSONObject dataObj = json.has("data") ? json.getJSONObject("data") : null;
		if (dataObj!=null) {
			Iterator<String> keyIter = dataObj.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// org.json getString throws when a data value is not a string.
				String value = dataObj.getString(key);
				data.put(key, value);
			}
		}
		
		secret = new Secret(action, name, namespace, type, data);
		// Any other action keeps the constructor defaults: success and alreadyExists true, the
		// other flags false.
		if (action == ACTION.GET) {
			secret.success = true;
			secret.created = false;
			secret.updated = false;
			secret.alreadyExists = true;
		}
		else if (action == ACTION.CREATE) {
			secret.success = true;
			secret.created = true;
			secret.updated = false;
			secret.alreadyExists = false;
		}
		else if (action == ACTION.UPDATE) {
			secret.success = true;
			secret.created = false;
			secret.updated = true;
			secret.alreadyExists = true;
		}
		return secret;
	}
	
	public Secret(ACTION action, String name, String namespace, String type, Map<String,String> data) {
		this.action = action;
		this.success = true;
		this.alreadyExists = true;
		this.name = name;
		this.namespace = namespace;
		this.type = type;
		this.data = data;
	}
	public Secret(ACTION action, String name, String namespace, boolean success, boolean alreadyExists, boolean doesNotExist, boolean created, boolean updated, boolean deleted, String errorMessage) {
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
	
	public boolean isSuccess() {
		return this.success;
	}
	public boolean isFailure() {
		return !this.success;
	}
	
	public boolean isModified() {
		return this.isModified;
	}
	
	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * Returns null for an absent key; decoding uses the platform default charset, e.g. a stored
	 * "YWRtaW4=" gives "admin".
	 */
	public String getData(String key) {
		String value = data.get(key);
		return value!=null?new String(Base64.getDecoder().decode(value)):null;
	}

	/**
	 * Example: "admin" is stored as "YWRtaW4="; both value and the data map must be non-null.
	 */
	public void setData(String key, String value) {
		isModified = true;
		data.put(key, new String(Base64.getEncoder().encode(value.getBytes())));
	}
	
	/**
	 * The type field is not written, and toString(1) indents nested objects by one space.
	 */
	public String getPutData() {
		JSONObject metadata = new JSONObject();
		metadata.put("name", name);
		metadata.put("namespace", namespace);
		
		JSONObject data = new JSONObject();
		for (Entry<String, String> entry : this.data.entrySet()) {
			data.put(entry.getKey(), entry.getValue());
		}
		
		JSONObject output = new JSONObject();
		output.put("kind", "Secret");
		output.put("apiVersion", "v1");
		output.put("metadata", metadata);
		output.put("data", data);
		return output.toString(1);
	}
	
	/**
	 * Resets the flag set by setData; being protected, it can only be called from this package or
	 * subclasses.
	 */
	protected void saved() {
		this.isModified = false;
	}

	public static String encodeData(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes());
	}
	public static String decodeData(String value) {
		return new String(Base64.getDecoder().decode(value));
	}

	@Override
	public String toString() {
		int size = data!=null?data.size():0;
		int counter = 0;
		// Reads "Property" for zero or one entries and "Properties" for two or more; each value is
		// printed decoded.
		StringBuilder sb = new StringBuilder( "Secret: '"+name+"' ("+namespace+"), Propert"+(size>1?"ies":"y")+": ");
		if (data!=null) {
			for (Entry<String, String> entry : data.entrySet()) {
				counter++;
				sb.append("Key '"+entry.getKey()+"', Value '"+getData(entry.getKey())+"'");
				if (counter<size) sb.append(", ");
			}
		}
		return sb.toString();
	}
}
