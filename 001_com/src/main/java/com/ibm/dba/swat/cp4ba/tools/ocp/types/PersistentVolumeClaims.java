/*
 * Collects persistent volume claims from a JSON list into a two-level map, keyed by namespace and
 * then by claim name, and answers lookups either in a given namespace or in the default namespace.
 * parse sends each element through PersistentVolumeClaim.parse with ACTION.GET and the namespace
 * filter, drops null results, and passes the filter to the constructor as the default namespace.
 * The three-argument constructor builds an empty result marked as failed, with an error message.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersistentVolumeClaims {
	public boolean success;
	public String errorMessage;
	private CP4BAVERSION cp4baversion;
	public String defaultNamespace;
	/**
	 * The outer key is the namespace and may be null, which HashMap allows. A second claim with
	 * the same namespace and name replaces the first.
	 */
	public Map<String, Map<String, PersistentVolumeClaim>> pvcsPerNamespace = new HashMap<>();

	public static PersistentVolumeClaims parse(CP4BAVERSION cp4baversion, JSONObject json, String namespaceFilter) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		
		if (!("PersistentVolumeClaimList".equals(kind))
				&& !("v1".equals(version))) {
			throw new IllegalArgumentException( "Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}

		// The filter becomes defaultNamespace, so after parse with a null filter the name-only
		// lookups throw.
		PersistentVolumeClaims pvcs = new PersistentVolumeClaims(cp4baversion, namespaceFilter);

		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		for (int i = 0; i < size; i++) {
			JSONObject pvcJSON = arr.getJSONObject(i);
			PersistentVolumeClaim pvc = PersistentVolumeClaim.parse(ACTION.GET, pvcJSON, namespaceFilter);
			if (pvc != null)
				pvcs.addPVC(pvc);
		}
		return pvcs;
	}

	public PersistentVolumeClaims(CP4BAVERSION cp4baversion, String defaultNamespace) {
		this.success = true;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
	}
	
	public PersistentVolumeClaims(CP4BAVERSION cp4baversion, String defaultNamespace, String errorMessage) {
		this.success = false;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
		this.errorMessage = errorMessage;
	}
	
	public boolean isSuccess() {
		return success;		
	}

	public boolean isFailure() {
		return !success;		
	}

	public void addPVC(PersistentVolumeClaim pvc) {
		// Inner maps are created on first use, one for each namespace seen.
		Map<String, PersistentVolumeClaim> pvcsMapPerNamespace = pvcsPerNamespace.get(pvc.namespace);
		if (pvcsMapPerNamespace == null) {
			pvcsMapPerNamespace = new HashMap<>();
			pvcsPerNamespace.put(pvc.namespace, pvcsMapPerNamespace);
		}
		pvcsMapPerNamespace.put(pvc.name, pvc);
	}

	/**
	 * Returns null both for an unknown namespace and for an unknown name.
	 */
	public PersistentVolumeClaim getPVC(String namespace, String name) {
		Map<String, PersistentVolumeClaim> pvcsInNamespace = pvcsPerNamespace.get(namespace);
		if (pvcsInNamespace == null)
			return null;
		return pvcsInNamespace.get(name);
	}

	/**
	 * Throws IllegalArgumentException when no default namespace was given, rather than searching
	 * all namespaces.
	 */
	public PersistentVolumeClaim getPVC(String name) {
		if (defaultNamespace == null) {
			throw new IllegalArgumentException("No default namespace defined");
		}
		return getPVC(defaultNamespace, name);
	}
	
	/**
	 * True only when a non-null claim is stored under that namespace and name.
	 */
	public boolean hasPersistentVolumeClaim(String namespace, String name) {
		PersistentVolumeClaim pvc = getPVC(namespace, name);
		if (pvc != null)
			return true;
		else
			return false;
	}

	/**
	 * Inherits the exception from getPVC(String) when there is no default namespace.
	 */
	public boolean hasPersistentVolumeClaim(String name) {
		PersistentVolumeClaim pvc = getPVC(name);
		if (pvc != null)
			return true;
		else
			return false;
	}

}
