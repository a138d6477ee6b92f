/*
 * Interprets Kubernetes API answers for ClusterRoleBinding get, create, update and delete calls,
 * turning each HTTP outcome into a ClusterRoleBinding whose flags record what happened. Successful
 * answers are parsed from the body through the shared AbstractRoleBinding parser; conflicts,
 * missing objects and unexpected statuses become flag-only objects with an error message. The
 * binding also answers whether a namespace's default subject is bound.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClusterRoleBinding extends AbstractRoleBinding {
	/**
	 * Each action has its own success status: 200 for GET, UPDATE and DELETE, 201 for CREATE. GET
	 * also treats 404 as doesNotExist, with no message; CREATE, UPDATE and DELETE treat 409 as
	 * alreadyExists with the body's "reason - message". Any other status gives a failure carrying
	 * code, reason phrase and body. An action outside these four throws IllegalArgumentException.
	 */
	public static ClusterRoleBinding parse(ACTION action, String name, HTTPResponseWrapper response) {
		boolean success = false;
		boolean alreadyExists = false;
		boolean doesNotExist = false;
		boolean created = false;
		boolean updated = false;
		boolean deleted = false;
		
		String errorMessage = null;
		
		if (action == ACTION.GET) {
			if (response.getResponseCode() == 200) {
				// The parsed binding starts with the flags set by the constructor; the matching
				// flags for this outcome are set afterwards.
				ClusterRoleBinding roleBinding = parse(response.getAsJSONObject());
				roleBinding.success = true;
				roleBinding.alreadyExists = true;
				
				return roleBinding;
			} else if (response.getResponseCode() == 404) {
				doesNotExist = true;
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			} else {
				errorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			}
		} else if (action == ACTION.CREATE) {
			if (response.getResponseCode() == 201) {
				ClusterRoleBinding roleBinding = parse(response.getAsJSONObject());
				roleBinding.success = true;
				roleBinding.created = true;
				
				return roleBinding;
			} else if (response.getResponseCode() == 409) {
				alreadyExists = true;
				
				JSONObject json = response.getAsJSONObject();
				String reason = json.has("reason") ? json.getString("reason") : null;
				String message = json.has("message") ? json.getString("message") : null;
				
				errorMessage = (reason != null ? reason + " - " : "") + (message != null ? message : "");
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			} else {
				errorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			}
		} else if (action == ACTION.UPDATE) {
			if (response.getResponseCode() == 200) {
				ClusterRoleBinding roleBinding = parse(response.getAsJSONObject());
				roleBinding.success = true;
				roleBinding.alreadyExists = true;
				// A successful update also counts as alreadyExists, since the binding had to be
				// present to be updated.
				roleBinding.updated = true;
				
				return roleBinding;
			} else if (response.getResponseCode() == 409) {
				alreadyExists = true;
				
				JSONObject json = response.getAsJSONObject();
				String reason = json.has("reason") ? json.getString("reason") : null;
				String message = json.has("message") ? json.getString("message") : null;
				
				errorMessage = (reason != null ? reason + " - " : "") + (message != null ? message : "");
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			} else {
				errorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			}
		} else if (action == ACTION.DELETE) {
			if (response.getResponseCode() == 200) {
				JSONObject json = response.getAsJSONObject();
				
				// The deletion may be answered with a Status object instead of the deleted binding
				if (json.has("kind") && "Status".equals(json.getString("kind"))) {
					JSONObject details = json.has("details") ? json.getJSONObject("details") : null;
					
					// Only a Status whose details name the clusterrolebindings kind is handled
					// here; any other Status falls through to parse the body as a binding.
					if (details != null && "clusterrolebindings".equals(details.getString("kind"))) {
						// Success and deleted both follow whether status is exactly "Success";
						// alreadyExists is always true and the name comes from the details, not
						// from the name argument.
						success = "Success".equals(json.getString("status"));
						
						return new ClusterRoleBinding(action, details.getString("name"), success, true, false, false, false, success, null);
					}
				}
				
				ClusterRoleBinding roleBinding = parse(response.getAsJSONObject());
				roleBinding.success = true;
				roleBinding.deleted = true;
				
				return roleBinding;
			} else if (response.getResponseCode() == 409) {
				alreadyExists = true;
				
				JSONObject json = response.getAsJSONObject();
				String reason = json.has("reason") ? json.getString("reason") : null;
				String message = json.has("message") ? json.getString("message") : null;
				
				errorMessage = (reason != null ? reason + " - " : "") + (message != null ? message : "");
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			} else {
				errorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				
				return new ClusterRoleBinding(action, name,  success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
			}
		} else {
			throw new IllegalArgumentException("Unknown action");
		}
	}
	
	/**
	 * Parses with ACTION.GET and the kind "ClusterRoleBinding", so callers must set
	 * action-specific flags themselves, as the response-based parse above does.
	 */
	public static ClusterRoleBinding parse(JSONObject json) {
		return (ClusterRoleBinding) AbstractRoleBinding.parse(ACTION.GET, "ClusterRoleBinding", json);
	}
	
	public ClusterRoleBinding(ACTION action, String name, boolean success, boolean alreadyExists, boolean doesNotExist, boolean created, boolean updated, boolean deleted, String errorMessage) {
		super(action, name, success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);
	}
	
	public ClusterRoleBinding(ACTION action, String name, String uid, List<Subject> subjects, Map<String, List<Subject>> subjectsByNamespace, RoleRef roleRef) {
		super(action, name, uid, subjects, subjectsByNamespace, roleRef);
	}
	
	/**
	 * True only if the subjects grouped under the given namespace include one named "default"; for
	 * example, a binding with subject default in namespace "ns1" returns true for "ns1" and false
	 * for any namespace it does not list.
	 */
	public boolean isAssignedToDefaultAndNamespace(String project) {
		List<Subject> subjects = subjectsByNamespace.get(project);
		
		if (subjects == null) return false;
		
		for (Subject subject : subjects) {
			if ("default".equals(subject.name)) return true;
		}
		
		return false;
	}
	
	public String toString() {
		String result = "ClusterRoleBinding '" + name + "'";
		// Subjects and roleRef are printed only when a uid is present, which is the case for
		// bindings parsed from a response body.
		if (uid != null) result += " (uid '" + uid + "), subjects '" + subjects + "', roleRef '" + roleRef + "'";
		result += ", success '" + success + "', alreadyExists '" + alreadyExists + "', doesNotExist '" + doesNotExist + "', created '" + created + "', updated '" + updated + "'";
		if (errorMessage != null) result += ", errorMessage: " + errorMessage;
		return result;
	}
}
