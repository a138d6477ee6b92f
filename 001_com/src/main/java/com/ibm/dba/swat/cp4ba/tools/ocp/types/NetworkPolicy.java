/*
 * Holds one network policy's name, namespace and raw spec, as read from its JSON by parse.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import org.json.JSONObject;

public class NetworkPolicy {
	public static enum NETWORKPOLICY {
		ADSMONGOBAW
	}
	public String name;
	public String namespace;
	public JSONObject spec;
	/**
	 * Returns null when metadata is missing or, with a filter set, when the namespace differs; a
	 * policy without a namespace fails any non-null filter. Name and spec may stay null.
	 */
	public static NetworkPolicy parse(JSONObject json, String filterNamespace) {
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata == null){
			return null;
		}
		String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		if (filterNamespace != null && !filterNamespace.equals(namespace)){
			return null;
		}
		String name = metadata.has("name") ? metadata.getString("name") : null;
		JSONObject spec = json.has("spec") ? json.getJSONObject("spec") : null;
		return new NetworkPolicy(name, namespace, spec);
	}
	public NetworkPolicy(String name, String namespace, JSONObject spec){
		this.name = name;
		this.namespace = namespace;
		this.spec = spec;
	}
	public JSONObject getSpec(){
		return this.spec;
	}
}
