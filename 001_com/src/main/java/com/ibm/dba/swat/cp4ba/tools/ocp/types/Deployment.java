package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Deployment {
	// action used to create the Deployment
	public ACTION action;
	// whether last action was successful to create Deployment
	public boolean success;
	// Deployment already exists (Error 409)
	public boolean alreadyExists;
	// Deployment does not exist (Error 404)
	public boolean doesNotExist;
	// Deployment was created
	public boolean created;
	// Deployment was updated
	public boolean updated;
	// Deployment was deleted
	public boolean deleted;
	// error message, when success = false
	public String errorMessage;

	// name of Deployment
	public String name;
	// namespace that Deployment is located in
	public String namespace;
	// all labels in the Deployment
	public Map<String, String> labels;
	// all configuration information contained in the Deployment
	public JSONObject content;

	// Parse Deployment
	public static Deployment parse(ACTION action, JSONObject json, String namespace, String namespaceFilter) {
		// all labels of the deployment
		Map<String, String> labels = new HashMap<String, String>();

		if (action == ACTION.DELETE) {
			// A delete response carries the name under "details"; without one the name is "", not
			// null.
			String name = json.has("details") && json.getJSONObject("details").has("name")
					? json.getJSONObject("details").getString("name")
					: "";
			// A delete succeeds only with a Status object whose status is "Success"; all other
			// cases fail with alreadyExists set and the JSON kept as the message.
			if (json.has("kind") && "Status".equals(json.getString("kind"))) {
				if (json.has("status") && "Success".equals(json.getString("status"))) {
					return new Deployment(action, name, namespace, labels, json);
				} else {
					return new Deployment(action, name, namespace, false, true, false, false, false, false,
							json.toString());
				}
			} else {
				return new Deployment(action, name, namespace, false, true, false, false, false, false,
						"Unexpected kind " + json.toString());
			}
		}

		// Non-delete responses without metadata yield null instead of a failed result.
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata == null) {
			return null;
		}

		namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		// skip Deployments outside the filtered namespace
		if (namespaceFilter != null && !namespaceFilter.equals(namespace)) {
			return null;
		}

		// name of Deployment
		String name = metadata.has("name") ? metadata.getString("name") : null;

		JSONObject labelsObj = metadata.has("labels") ? metadata.getJSONObject("labels") : null;
		if (labelsObj != null) {
			Iterator<String> keyIter = labelsObj.keys(); // keys are the field
															// names in resource
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// getString fails on a label value that is not a JSON string.
				String value = labelsObj.getString(key);
				labels.put(key, value);
			}
		}

		return new Deployment(action, name, namespace, labels, json);
	}

	// Constructor - success
	public Deployment(ACTION action, String name, String namespace, Map<String, String> labels, JSONObject content) {
		this.action = action;
		this.success = true;
		// Flags come from the action; unrecognised actions set only success.
		if (action == ACTION.DELETE) {
			this.alreadyExists = true;
			this.deleted = true;
		} else if (action == ACTION.CREATE) {
			this.created = true;
		} else if (action == ACTION.GET) {
			this.alreadyExists = true;
		} else if (action == ACTION.UPDATE) {
			this.alreadyExists = true;
			this.updated = true;
		}
		this.name = name;
		this.namespace = namespace;
		this.labels = labels;
		this.content = content;
	}

	// Constructor - failure
	public Deployment(ACTION action, String name, String namespace, boolean success, boolean alreadyExists,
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

	// Returns String representation
	@Override
	public String toString() {
		return "Deployment '" + name + "' (" + namespace + ")";
	}
}
