/*
 * Holds the outcome of an operation on a Kubernetes RoleBinding or ClusterRoleBinding. An error
 * outcome carries status flags and a message; a success carries the parsed name, uid, role
 * reference and subjects. The static parse checks the JSON's kind and apiVersion, reads metadata,
 * subjects and roleRef, then builds the matching subclass through the success constructor.
 * isSuccess and isFailure both read the single success flag.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractRoleBinding {
	
	public ACTION action;
	public boolean success;
	public boolean alreadyExists;
	public boolean doesNotExist;
	public boolean created;
	public boolean updated;
	public boolean deleted;
	public String errorMessage;
	public String name;
	public String uid;

	public static class Subject {
		public String kind;
		public String name;
		public String namespace;
		/**
		 * Missing keys become null; org.json getString throws JSONException for a key whose value
		 * is not a string.
		 */
		public Subject(JSONObject json) {
			kind = json.has("kind") ? json.getString("kind") : null;
			name = json.has("name") ? json.getString("name") : null;
			namespace = json.has("namespace") ? json.getString("namespace") : null;
		}
		@Override
		public String toString() {
			return new StringBuilder().append("{Kind '").append(kind).append("', name '").append(name).append("', namespace '").append(namespace).append("'}").toString();
		}
	}

	public static class RoleRef {
		public String apiGroup;
		public String kind;
		public String name;
		public RoleRef(JSONObject json) {
			apiGroup = json.has("apiGroup") ? json.getString("apiGroup") : null;
			kind = json.has("kind") ? json.getString("kind") : null;
			name = json.has("name") ? json.getString("name") : null;
		}
		/**
		 * Unlike Subject, this text omits apiGroup.
		 */
		@Override
		public String toString() {
			return new StringBuilder().append("{Kind '").append(kind).append("', name '").append(name).append("'}").toString();
		}
	}
	
	/**
	 * These stay empty for error results; the success constructor replaces them with the parsed
	 * collections.
	 */
	public List<Subject> subjects = new ArrayList<>();
	public Map<String, List<Subject>> subjectsByNamespace = new HashMap<>();
	
	public RoleRef roleRef;
	
	protected static AbstractRoleBinding parse(ACTION action, String type, JSONObject json) {
		// Both the kind check and the apiVersion check throw IllegalArgumentException naming the
		// expected value.
		if (!json.has("kind") || !type.equals(json.getString("kind"))) {
			throw new IllegalArgumentException(new StringBuilder().append("Unsupported JSON of kind '").append(json.getString("kind")).append("' expected '").append(type).append("'\n").append("JSON:\n").append(json.toString(1)).toString());
		} else {
			if (!json.has("apiVersion") || !"rbac.authorization.k8s.io/v1".equals(json.getString("apiVersion"))) {
				throw new IllegalArgumentException(new StringBuilder().append("Unsupported JSON with apiVersion '").append(json.getString("apiVersion")).append("' expected 'rbac.authorization.k8s.io/v1'").toString());
			} else {
				JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
				// A missing metadata, subjects or roleRef section yields null rather than an
				// exception, so callers must handle null.
				if (metadata == null) return null;
				
				JSONArray subjectsJSON = json.has("subjects") ? json.getJSONArray("subjects") : null;
				if (subjectsJSON == null) return null;

				JSONObject roleRefJSON = json.has("roleRef") ? json.getJSONObject("roleRef") : null;
				if (roleRefJSON == null) return null;
				
				// Absent name or uid stays null.
				String name = metadata.has("name") ? metadata.getString("name") : null;
				String uid = metadata.has("uid") ? metadata.getString("uid") : null;
				
				RoleRef roleRef = new RoleRef(roleRefJSON);
				
				List<Subject> subjects = new ArrayList<>();
				Map<String, List<Subject>> subjectsByNamespace = new HashMap<>();

				int size = subjectsJSON.length();
				Subject subject;
				// Keeps JSON order in subjects and groups subjects by namespace; a subject without
				// a namespace is filed under the HashMap's null key.
				for (int i=0;i<size;i++) {
					subject = new Subject(subjectsJSON.getJSONObject(i));
					subjects.add(subject);
					List<Subject> subjectsInNS = subjectsByNamespace.get(subject.namespace);
					if (subjectsInNS == null) {
						subjectsInNS = new ArrayList<>();
						subjectsByNamespace.put(subject.namespace, subjectsInNS);
					}
					subjectsInNS.add(subject);
				}
				
				// kind already equals type, so type picks the subclass. Any other type, such as
				// "Role", passes the kind check and only fails here.
				if ("ClusterRoleBinding".equals(type)) {
					return new ClusterRoleBinding(action, name, uid, subjects, subjectsByNamespace, roleRef);
				} else if ("RoleBinding".equals(type)) {
					return new RoleBinding(action, name, uid, subjects, subjectsByNamespace, roleRef);
				} else {
					throw new IllegalArgumentException(new StringBuilder().append("Unknown type '").append(type).append("'").toString());
				}
			} 
		}
	}
	
	/**
	 * Error constructor
	 */
	public AbstractRoleBinding(ACTION action, String name, boolean success, boolean alreadyExists, boolean doesNotExist, boolean created, boolean updated, boolean deleted, String errorMessage) {
		// uid and roleRef stay null and the subject collections stay empty.
		this.action = action;
		this.name = name;
		this.success = success;
		this.alreadyExists = alreadyExists;
		this.doesNotExist = doesNotExist;
		this.created = created;
		this.updated = updated;
		this.deleted = deleted;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Success constructor
	 */
	public AbstractRoleBinding(ACTION action, String name, String uid, List<Subject> subjects, Map<String, List<Subject>> subjectsByNamespace, RoleRef roleRef) {
		this.action = action;
		// The outcome flags stay false and errorMessage stays null; the given collections are
		// stored as passed.
		this.success = true;
		this.name = name;
		this.uid = uid;
		this.subjects = subjects;
		this.subjectsByNamespace = subjectsByNamespace;
		this.roleRef = roleRef;
	}
	
	public boolean isSuccess() {
		return this.success;
	}
	
	public boolean isFailure() {
		return !success;
	}

}
