/*
 * Indexes pods from a JSON pod list in two ways: by namespace and pod name, and by namespace,
 * label key and label value to lists of pods. parse sends each item through Pod.parse with the
 * namespace filter, skips null results, and adds the rest through addService, which fills both
 * indexes. The filter also becomes the default namespace used by the lookups that take no
 * namespace. Label lookups accept either an exact value or a pattern containing '*'. The static
 * areAllReady checks readiness across a list of pods.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pods {
	public boolean success;
	public String errorMessage;
	private CP4BAVERSION cp4baversion;
	public String defaultNamespace;
	/**
	 * A second pod with the same namespace and name replaces the first in this index.
	 */
	public Map<String, Map<String, Pod>> podsPerNamespace = new HashMap<>();
	public Map<String, Map<String, Map<String, List<Pod>>>> podsByLabelInNamespace = new HashMap<>(); // namespace, label-key/label-value/pods

	public static Pods parse(CP4BAVERSION cp4baversion, JSONObject json, String namespaceFilter) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		
		if (!("PodList".equals(kind))
				&& !("v1".equals(version))) {
			throw new IllegalArgumentException( "Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}

		// The filter becomes defaultNamespace, so after parse with a null filter the lookups
		// without a namespace throw.
		Pods pods = new Pods(cp4baversion, namespaceFilter);

		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		for (int i = 0; i < size; i++) {
			JSONObject podJSON = arr.getJSONObject(i);
			Pod pod = Pod.parse(podJSON, namespaceFilter);
			if (pod != null)
				pods.addService(pod);
		}
		return pods;
	}

	public Pods(CP4BAVERSION cp4baversion, String defaultNamespace) {
		this.success = true;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
	}
	
	public Pods(CP4BAVERSION cp4baversion, String defaultNamespace, String errorMessage) {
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

	/**
	 * Fills both indexes for one pod. Example: pod "a" in namespace "n" with labels {app=x,
	 * tier=web} is stored in podsPerNamespace[n][a], and appended to the lists at [n][app][x] and
	 * at [n][tier][web]. A pod without labels still creates an empty label map for its namespace.
	 */
	public void addService(Pod pod) {
		
		// by name and namespace
		String podNS = pod.namespace;
		Map<String, Pod> podMapPerNamespace = podsPerNamespace.get(podNS);
		if (podMapPerNamespace == null) {
			podMapPerNamespace = new HashMap<>();
			podsPerNamespace.put(podNS,  podMapPerNamespace);
		}
		podMapPerNamespace.put(pod.name, pod);
		
		// by label in namespace
		Map<String, Map<String, List<Pod>>> podsMapByLabelInNamespace = podsByLabelInNamespace.get(podNS);
		if (podsMapByLabelInNamespace == null) {
			podsMapByLabelInNamespace = new HashMap<>();
			podsByLabelInNamespace.put(podNS, podsMapByLabelInNamespace);
		}

		// Each label entry adds the pod to the list for that key and value, creating the maps and
		// list on first use.
		for (Iterator<Map.Entry<String, String>> labelsIter = pod.labels.entrySet().iterator(); labelsIter.hasNext(); ) {
			Map.Entry<String, String> entry = labelsIter.next();
			
			Map<String, List<Pod>> podsPerLabel = podsMapByLabelInNamespace.get(entry.getKey());
			if (podsPerLabel == null) {
				podsPerLabel = new HashMap<>();
				podsMapByLabelInNamespace.put(entry.getKey(), podsPerLabel);
			}
			
			List<Pod> podsByLabelPerKeyAndLabel = podsPerLabel.get(entry.getValue());
			if (podsByLabelPerKeyAndLabel == null) {
				podsByLabelPerKeyAndLabel = new ArrayList<>();
				podsPerLabel.put(entry.getValue(), podsByLabelPerKeyAndLabel);
			}
			
			podsByLabelPerKeyAndLabel.add(pod);
		}
	}

	public Pod getPod(String namespace, String name) {
		Map<String, Pod> podInNamespace = podsPerNamespace.get(namespace);
		if (podInNamespace == null)
			return null;
		return podInNamespace.get(name);
	}

	public Pod getPod(String name) {
		if (defaultNamespace == null) {
			throw new IllegalArgumentException("No default namespace defined");
		}
		return getPod(defaultNamespace, name);
	}
	
	/**
	 * Throws IllegalArgumentException when no default namespace was given.
	 */
	public List<Pod> getPodsByLabel(String labelKey, String labelValue) {
		if (defaultNamespace == null) {
			throw new IllegalArgumentException("No default namespace defined");
		}
		return getPodsByLabel(defaultNamespace, labelKey, labelValue);
	}

	/**
	 * Returns a new empty list when nothing matches, and otherwise the stored list itself, so a
	 * caller that changes it also changes the index.
	 */
	public List<Pod> getPodsByLabel(String namespace, String labelKey, String labelValue) {
		Map<String, Map<String, List<Pod>>> podsInNamespace = podsByLabelInNamespace.get(namespace);
		if (podsInNamespace == null)
			return new ArrayList<>();

		Map<String, List<Pod>> podsForKey = podsInNamespace.get(labelKey);
		if (podsForKey == null)
			return new ArrayList<>();
		
		List<Pod> pods = null;
		
		// a label value containing '*' is treated as a regular expression; the first matching label value wins
		if (labelValue.contains("*")) {
			// The value is compiled as a Java regular expression and tested with find, so it may
			// match anywhere in a label value. Example: "web-*" means "web" followed by zero or
			// more hyphens, so both "web-1" and "webapp" match. "First" follows HashMap key order,
			// so which value wins among several matches is not fixed.
			Pattern pattern = Pattern.compile(labelValue, Pattern.MULTILINE);
			for (String label : podsForKey.keySet()) { 
			    Matcher matcher = pattern.matcher(label);
			    if (matcher.find()) {
			    	pods = podsForKey.get(label);
					break;
			    }
			}
		} else {
			pods = podsForKey.get(labelValue);
		}
			
		if (pods == null)
			return new ArrayList<>();
		
		return pods;
	}

	public boolean hasPod(String namespace, String name) {
		Pod pod = getPod(namespace, name);
		if (pod != null)
			return true;
		else
			return false;
	}

	public boolean hasPod(String name) {
		Pod pod = getPod(name);
		if (pod != null)
			return true;
		else
			return false;
	}	

	/**
	 * Returns 0 for a namespace with no pods stored, instead of throwing.
	 */
	public int getPodCount(String namespace) {
		return podsPerNamespace.get(namespace) != null ?  podsPerNamespace.get(namespace).size() : 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// With exactly one namespace, its name appears once in the header. Otherwise each
		// namespace's name list is prefixed with that namespace. With no pods at all, the result
		// is just "Pods: ".
		boolean singleNamespace = podsPerNamespace.size() == 1;
		if (singleNamespace) {
			sb.append("Pods (" + podsPerNamespace.keySet().iterator().next() + "): ");
		} else {
			sb.append("Pods: ");
		}
		
	    Iterator<Map.Entry<String, Map<String, Pod>>> iter = podsPerNamespace.entrySet().iterator();		
		while(iter.hasNext()) {
			Map.Entry<String, Map<String, Pod>> entry = iter.next();
			if (!singleNamespace) {
				sb.append("Namespace '" + entry.getKey() + "':");
			}
			Iterator<String> keys;
			boolean isFirst = true;
			sb.append("[");
			for (keys = entry.getValue().keySet().iterator(); keys.hasNext();) {
				if (!isFirst) {
					sb.append(", ");
				}
				isFirst = false;
				sb.append(keys.next());
			}
			sb.append("]");
		}
		return sb.toString();
	}
	
	/**
	 * The loop does not stop early, so every pod's areAllReady is called, and an empty list
	 * returns true.
	 */
	public static boolean areAllReady(List<Pod> pods) {
		boolean allReady = true;
		for (Pod pod : pods) {
			if (!pod.areAllReady()) {
				allReady = false;
			}
		}
		return allReady;
	}

}
