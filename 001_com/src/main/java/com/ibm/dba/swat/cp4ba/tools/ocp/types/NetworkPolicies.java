/*
 * Groups network policies from a policy list by namespace and then by name, and looks them up
 * either in an explicit namespace or in a default one. parse accepts the list and lets
 * NetworkPolicy.parse drop items outside defaultNamespace when one is set, then adds the rest. The
 * one-argument lookups need that default and throw without it.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkPolicies {
	private CP4BAVERSION cp4baversion;
	public String defaultNamespace;
	/**
	 * A second policy with the same namespace and name replaces the first.
	 */
	public Map<String,Map<String,NetworkPolicy>> policiesPerNamespace = new HashMap<String,Map<String,NetworkPolicy>>();

	public static NetworkPolicies parse(CP4BAVERSION cp4baversion, JSONObject json, String defaultNamespace) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		// Either the kind or the apiVersion matching is enough to accept the list; a missing items
		// array yields an empty result.
		if ("NetworkPolicyList".equals(kind) || "networking.k8s.io/v1".equals(version)){
			NetworkPolicies policies = new NetworkPolicies(cp4baversion, defaultNamespace);
			JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
			int size = arr != null ? arr.length() : 0;
			for (int i=0; i<size; i++){
				JSONObject policyJSON = arr.getJSONObject(i);
				NetworkPolicy policy = NetworkPolicy.parse(policyJSON, defaultNamespace);
				if (policy != null){
					policies.addPolicy(policy);
				}
			}
			return policies;
		} else {
			throw new IllegalArgumentException("Unsupported kind '"+kind+"' and/or version '"+version+"'");
		}
	}
	public NetworkPolicies(CP4BAVERSION cp4baversion, String defaultNamespace){
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
	}
	public void addPolicy(NetworkPolicy policy){
		Map<String,NetworkPolicy> policiesMapPerNamespace = policiesPerNamespace.get(policy.namespace);
		if (policiesMapPerNamespace == null){
			policiesMapPerNamespace = new HashMap<String,NetworkPolicy>();
			policiesPerNamespace.put(policy.namespace, policiesMapPerNamespace);
		}
		policiesMapPerNamespace.put(policy.name, policy);
	}
	/**
	 * Looked up in the default namespace only, so it throws when no default was given.
	 */
	public NetworkPolicy getADSMongoBAWNetworkPolicy() {
		return getNetworkPolicy("allow-baw-adsmongo");
	}
	/**
	 * Returns null both for an unknown namespace and for an unknown name in a known namespace.
	 */
	public NetworkPolicy getNetworkPolicy(String namespace, String name){
		Map<String,NetworkPolicy> policyInNamespace = policiesPerNamespace.get(namespace);
		if (policyInNamespace == null){
			return null;
		} else {
			return policyInNamespace.get(name);
		}
	}
	public NetworkPolicy getNetworkPolicy(String name){
		if (defaultNamespace == null){
			throw new IllegalArgumentException("No default namespace defined");
		}
		return getNetworkPolicy(defaultNamespace, name);
	}
	public boolean hasNetworkPolicy(String namespace, String name){
		if (getNetworkPolicy(namespace, name) != null){
			return true;
		} else {
			return false;
		}
	}
	public boolean hasNetworkPolicy(String name){
		if (getNetworkPolicy(name) != null){
			return true;
		} else {
			return false;
		}
	}
}
