/*
 * Models one pod read from JSON: its name, generated-name prefix, namespace, phase, labels and the
 * readiness of each container. parse returns null for items that lack metadata, status or
 * status.containerStatuses, or that fall outside the namespace filter, so every Pod it builds has
 * non-null ContainerStatuses. areAllReady delegates to ContainerStatuses, which checks the ready
 * flag of each ContainerStatus.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pod {
			public String name, generateName, namespace, phase;
			public Map<String, String> labels;
			public ContainerStatuses containerStatuses;
			
			/**
			 * Wraps the list of container states. Its constructor takes the whole status object,
			 * not the array.
			 */
			public static class ContainerStatuses {
				private List<ContainerStatus> containerStatuses = new ArrayList<>();
				
				public ContainerStatuses(JSONObject json) {

					JSONArray statuses =  json.has("containerStatuses") ? json.getJSONArray("containerStatuses") : null;						
					
					int len = statuses != null ? statuses.length() : 0;
					for (int i = 0; i < len; i++) {
						this.containerStatuses.add(new ContainerStatus(statuses.getJSONObject(i)));
					}					
				}
				
				/**
				 * An empty list returns true. Example: states [ready true, ready false] stop at
				 * the second and return false.
				 */
				public boolean areAllReady() {
					boolean allReady = true;
					for (ContainerStatus status : containerStatuses) {
						if (!status.ready) {
							allReady = false;
							break;
						}
					}
					return allReady;
				}

			}
	
			public static class ContainerStatus {
				final public String name;
				final public boolean started, ready;
				final public int restartCount;
				/**
				 * Missing keys default to a null name, false for started and ready, and 0
				 * restarts, so a container without a ready value counts as not ready.
				 */
				public ContainerStatus(JSONObject json) {
					this.name = json.has("name") ? json.getString("name") : null;
					this.started = json.has("started") ? json.getBoolean("started") : false;
					this.ready = json.has("ready") ? json.getBoolean("ready") : false;
					this.restartCount = json.has("restartCount") ? json.getInt("restartCount") : 0;
				}
			}
			
	public static Pod parse(JSONObject json, String namespaceFilter) {
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;

		if (metadata == null) {
			return null; // unexpected result
		}
		
		JSONObject status = json.has("status") ? json.getJSONObject("status") : null;
		if (status == null) {
			return null; // unexpected result
		}
		
		// The containerStatuses check runs before the namespace filter; either failure gives null,
		// which callers treat the same way.
		ContainerStatuses containerStatuses = status.has("containerStatuses") ? new ContainerStatuses(status) : null;

		if (containerStatuses == null) {
			return null; // pods without containerStatuses are skipped
		}
		
		String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		if (namespaceFilter != null && !namespaceFilter.equals(namespace)) {
			return null; // outside of namespace filter
		}

		String name = metadata.has("name") ? metadata.getString("name") : null;
		String generateName = metadata.has("generateName") ? metadata.getString("generateName") : null;
		String phase = status.has("phase") ? status.getString("phase") : null;
		

		// Always non-null, and empty when metadata has no labels. Pods.addService relies on this
		// when it iterates the labels.
		Map<String, String> labels = new HashMap<>();
		JSONObject labelsObj = metadata.has("labels") ? metadata.getJSONObject("labels") : null;

		if (labelsObj != null) {
			for (Iterator<String> keyIter = labelsObj.keys(); keyIter.hasNext();) {
				String key = keyIter.next();
				String value = labelsObj.getString(key);
				labels.put(key, value);
			}
		}
		
		return new Pod(name, generateName, namespace, labels, phase, containerStatuses);
	}

	public Pod(String name, String generateName, String namespace, Map<String, String> labels, String phase, ContainerStatuses containerStatuses) {
		this.name = name;
		this.generateName = generateName;
		this.namespace = namespace;
		this.labels = labels;
		this.phase = phase;
		this.containerStatuses = containerStatuses;
	}

	/**
	 * Throws only for a Pod built directly with null containerStatuses, since parse never creates
	 * one.
	 */
	public boolean areAllReady() {
		if (containerStatuses != null) {
			return containerStatuses.areAllReady();
		} else {
			throw new IllegalArgumentException("ContainerStatuses not available");			
		}
	}
			
}
