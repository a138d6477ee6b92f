/*
 * Turns a Kubernetes API answer about a ClusterRole into a ClusterRole object, carrying either the
 * role's name and uid or flags and an error message describing why the lookup failed. The
 * response-based parse picks the outcome from the HTTP status, and the JSON-based parse checks
 * kind and apiVersion before reading the metadata.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

public class ClusterRole {
	/**
	 * Outcome flags of the request that produced this object; errorMessage is set only on the 404
	 * and unexpected-status paths.
	 */
	public boolean success;
	public boolean alreadyExists;
	public boolean doesNotExist;
	public String errorMessage;
	
	public String name;
	public String uid;
	
	/**
	 * Status 200 parses the body and marks it success and alreadyExists; 404 gives doesNotExist
	 * with the body's "reason - message", for example reason "NotFound" and message "x not found"
	 * give "NotFound - x not found"; any other status gives a failure whose message holds the
	 * code, the reason phrase and the pretty-printed body.
	 */
	public static ClusterRole parse(String name, HTTPResponseWrapper response) {
		boolean success = false;
		boolean alreadyExists = false;
		boolean doesNotExist = false;
		String errorMessage = null;
		
		if (response.getResponseCode() == 200) {
			success = true;
			alreadyExists = true;
			
			ClusterRole clusterRole = parse(response.getAsJSONObject());
			clusterRole.success = true;
			clusterRole.alreadyExists = true;
			
			return clusterRole;
		} else if (response.getResponseCode() == 404) {
			doesNotExist = true;
			
			JSONObject json = response.getAsJSONObject();
			String reason = json.has("reason") ? json.getString("reason") : null;
			String message = json.has("message") ? json.getString("message") : null;
			
			errorMessage = (reason != null ? reason  + " - " : "") + (message != null ? message : "");
			
			return new ClusterRole(name,  success, alreadyExists, doesNotExist, errorMessage);
		} else {
			errorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
			
			return new ClusterRole(name,  success, alreadyExists, doesNotExist, errorMessage);
		}
	}
	
	/**
	 * Both checks must pass or an IllegalArgumentException is thrown; a body without metadata
	 * returns null.
	 */
	public static ClusterRole parse(JSONObject json) {
		if (json.has("kind") && "ClusterRole".equals(json.getString("kind"))) {
			// OK
		} else {
			throw new IllegalArgumentException("Unsupported JSON of kind '" + json.getString("kind") + "' expected 'ClusterRole'");
		}
		
		if (json.has("apiVersion") && "rbac.authorization.k8s.io/v1".equals(json.getString("apiVersion"))) {
			// OK
		} else {
			throw new IllegalArgumentException("Unsupported JSON with apiVersion '" + json.getString("apiVersion") + "' expected 'rbac.authorization.k8s.io/v1'");
		}
		
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata == null) return null;
		
		String name = metadata.has("name") ? metadata.getString("name") : null;
		String uid = metadata.has("uid") ? metadata.getString("uid") : null;
		
		return new ClusterRole(name, uid);
	}
	
	public ClusterRole(String name, boolean success, boolean alreadyExists, boolean doesNotExist, String errorMessage) {
		this.name = name;
		this.success = success;
		this.alreadyExists = alreadyExists;
		this.doesNotExist = doesNotExist;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Used for successfully parsed roles, so success is true here while alreadyExists and
	 * doesNotExist keep their default false until the caller sets them.
	 */
	public ClusterRole(String name, String uid) {
		this.success = true;
		
		this.name = name;
		this.uid = uid;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public boolean isFailure() {
		return !success;
	}
	
	public String toString() {
		String result = "Project '" + name + "'";
		if (uid != null) result += " (uid '" + uid + ")";
		result += ", success '" + success + "', alreadyExists '" + alreadyExists + "', doesNotExist '" + doesNotExist + "'";
		if (errorMessage != null) result += ", errorMessage: " + errorMessage;
		return result;
	}
}
