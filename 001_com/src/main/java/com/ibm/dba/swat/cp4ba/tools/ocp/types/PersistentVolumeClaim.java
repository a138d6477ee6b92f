/*
 * Represents one persistent volume claim, with its spec and status fields and flags that describe
 * the outcome of an action on it. parse reads metadata, spec and status, builds the object through
 * the first constructor and then sets the outcome flags from the ACTION value. The second
 * constructor takes identity, explicit flags and an error message, and leaves the spec and status
 * fields null. isBound compares the status phase with "Bound".
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersistentVolumeClaim {
	public ACTION action;
	/**
	 * parse never sets doesNotExist, so it stays false unless the second constructor sets it.
	 */
	public boolean success, alreadyExists, doesNotExist, created, updated, deleted;
	public String errorMessage;
	public String name, namespace;
	/**
	 * parse always supplies a list, empty when spec or accessModes is absent. The second
	 * constructor leaves it null.
	 */
	public List<String> accessModes;
	public String storageClassName;
	public String volumeMode;
	
	/**
	 * Null when status or phase is missing, which makes isBound false.
	 */
	public String statusPhase;
	public List<String> statusAccessModes;
			
	public static PersistentVolumeClaim parse(ACTION action, JSONObject json, String namespaceFilter) {
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;

		// Without metadata there is no name or namespace, so the item is dropped and the caller
		// must handle null.
		if (metadata == null) {
			return null; // unexpected result
		}

		String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		// A null filter accepts every namespace. With a filter set, an item that has no namespace
		// is dropped.
		if (namespaceFilter != null && !namespaceFilter.equals(namespace)) {
			return null; // outside of namespace filter
		}

		String name = metadata.has("name") ? metadata.getString("name") : null;

		JSONObject specObj = json.has("spec") ? json.getJSONObject("spec") : null;
		List<String> accessModes = new ArrayList<>();
		JSONArray accessModesArr = specObj != null && specObj.has("accessModes")
				? specObj.getJSONArray("accessModes")
				: null;
		int len = accessModesArr != null ? accessModesArr.length() : 0;
		for (int i = 0; i < len; i++) {
			accessModes.add(accessModesArr.getString(i));
		}
		String storageClassName = specObj != null && specObj.has("storageClassName")
				? specObj.getString("storageClassName")
				: null;
		String volumeMode = specObj != null && specObj.has("volumeMode")
				? specObj.getString("volumeMode")
				: null;

		JSONObject statusObj = json.has("status") ? json.getJSONObject("status") : null;
		List<String> statusAccessModes = new ArrayList<>();
		JSONArray statusAccessModesArr = statusObj != null && statusObj.has("accessModes")
				? statusObj.getJSONArray("accessModes")
				: null;
		len = statusAccessModesArr != null ? statusAccessModesArr.length() : 0;
		for (int i = 0; i < len; i++) {
			statusAccessModes.add(statusAccessModesArr.getString(i));
		}
		String statusPhase = statusObj != null && statusObj.has("phase")
				? statusObj.getString("phase")
				: null;

		PersistentVolumeClaim pvc = new PersistentVolumeClaim(action, name, namespace, accessModes, storageClassName, volumeMode, statusPhase, statusAccessModes);
		
		// GET and STATUS set the same flags. CREATE is the only action that clears alreadyExists.
		// Any other action, including null, keeps the constructor's success and alreadyExists as
		// true and the other flags false.
		if (action == ACTION.GET) {
			pvc.success = true;
			pvc.created = false;
			pvc.updated = false;
			pvc.deleted = false;
			pvc.alreadyExists = true;
		} else if (action == ACTION.CREATE) {
			pvc.success = true;
			pvc.created = true;
			pvc.updated = false;
			pvc.deleted = false;
			pvc.alreadyExists = false;
		} else if (action == ACTION.UPDATE) {
			pvc.success = true;
			pvc.created = false;
			pvc.updated = true;
			pvc.deleted = false;
			pvc.alreadyExists = true;
		} else if (action == ACTION.DELETE) {
			pvc.success = true;
			pvc.created = false;
			pvc.updated = false;
			pvc.deleted = true;
			pvc.alreadyExists = true;
		} else if (action == ACTION.STATUS) {
			pvc.success = true;
			pvc.created = false;
			pvc.updated = false;
			pvc.deleted = false;
			pvc.alreadyExists = true;
		}
		
		return pvc;
	}

	
	

	/**
	 * success and alreadyExists start true, while doesNotExist, created, updated and deleted keep
	 * Java's default of false and errorMessage stays null. parse then adjusts these flags.
	 */
	public PersistentVolumeClaim(ACTION action, String name, String namespace,
			List<String> accessModes, String storageClassName, String volumeMode,
			String statusPhase, List<String> statusAccessModes) {
		this.action = action;
		this.success = true;
		this.alreadyExists = true;
		this.name = name;
		this.namespace = namespace;
		this.accessModes = accessModes;
		this.storageClassName = storageClassName;
		this.volumeMode = volumeMode;
		this.statusPhase = statusPhase;
		this.statusAccessModes = statusAccessModes;
	}

	/**
	 * The spec and status fields stay null here, so isBound returns false and toString prints null
	 * for them.
	 */
	public PersistentVolumeClaim(ACTION action, String name, String namespace,
			boolean success, boolean alreadyExists, boolean doesNotExist,
			boolean created, boolean updated, boolean deleted, String errorMessage) {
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
		return success;		
	}

	public boolean isFailure() {
		return !success;		
	}

	public String getName() {
		return name;
	}
	
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Calling equals on the literal makes a null phase return false instead of throwing.
	 */
	public boolean isBound() {
		return "Bound".equals(statusPhase);
	}

	@Override
	public String toString() {
		// Lists only identity and spec values; the status phase and outcome flags are left out.
		return "PVC: '" + name + "' (" + namespace + "), accessModes " + accessModes + ", storageClassName '" + storageClassName + "', volumeMode '" + volumeMode + "'";
	}
	
}
