/*
 * Indexes the CP4BA cluster custom resources found in one namespace so they can be looked up by
 * name, by label and by annotation. The static parse checks the list's kind or apiVersion, builds
 * one CP4BACluster per item and feeds each one through addCluster, which fills all three maps.
 * Lookups by label or annotation return an empty list rather than null when nothing matches. The
 * remaining getters all require exactly one cluster in the namespace and read one of its fields,
 * throwing IllegalArgumentException with the count when there are none or several.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.CSVERSION;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CP4BAClusters extends Constants {
	/**
	 * Keyed by cluster name. A second cluster with an already used name replaces the first here,
	 * while the label and annotation lists below keep both entries.
	 */
	public Map<String, CP4BACluster> clustersByNameInNamespace = new HashMap<String, CP4BACluster>();
	/**
	 * Two levels: label key, then label value, then the clusters carrying that pair;
	 * clustersByAnnotationInNamespace below has the same shape for annotations.
	 */
	public Map<String, Map<String, List<CP4BACluster>>> clustersByLabelInNamespace = new HashMap<String, Map<String, List<CP4BACluster>>>();
	public Map<String, Map<String, List<CP4BACluster>>> clustersByAnnotationInNamespace = new HashMap<String, Map<String, List<CP4BACluster>>>();

	/**
	 * Connection details, operators, config maps and the CS namespace are not used here; they are
	 * passed unchanged to CP4BACluster.parse for each item.
	 */
	public static CP4BAClusters parse(boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Operators operators, ConfigMaps configMaps, Namespace csNamespace, JSONObject json) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		
		// Either condition is enough: a matching kind with any apiVersion, or a matching
		// apiVersion with any kind, passes; only when both differ is the JSON rejected.
		if ("ICP4AClusterList".equals(kind) || "icp4a.ibm.com/v1".equals(version)) {
			// OK
		} else {
			throw new IllegalArgumentException("Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}
		
		CP4BAClusters clusters = new CP4BAClusters();
		
		// A list without "items" gives size 0, so the result is an empty CP4BAClusters rather than
		// an error.
		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		
		for (int i = 0; i < size; i++) {
			JSONObject clusterJSON = arr.getJSONObject(i);
			
			CP4BACluster cluster = CP4BACluster.parse(disableSSLCheck, ocpBaseUrl, ocpBearerToken, operators, configMaps, csNamespace, clusterJSON, null);
			
			// Items for which CP4BACluster.parse returns null are skipped and never appear in any
			// of the three maps.
			if (cluster != null) clusters.addCluster(cluster);
		}
		
		return clusters;
	}
	
	/**
	 * Inner maps and lists are created on first use, so a cluster with label app=foo ends up in
	 * clustersByLabelInNamespace.get("app").get("foo"). Adding the same cluster twice appends it
	 * twice to each of its label and annotation lists.
	 */
	public void addCluster(CP4BACluster cluster) {
		clustersByNameInNamespace.put(cluster.name, cluster);
		
		for (Iterator<Map.Entry<String, String>> labelsIter = cluster.labels.entrySet().iterator(); labelsIter.hasNext();) {
			Map.Entry<String, String> entry = labelsIter.next();
			
			Map<String, List<CP4BACluster>> clustersPerLabel = clustersByLabelInNamespace.get(entry.getKey());
			
			if (clustersPerLabel == null) {
				clustersPerLabel = new HashMap<String, List<CP4BACluster>>();
				clustersByLabelInNamespace.put(entry.getKey(), clustersPerLabel);
			}
			
			List<CP4BACluster> clustersByLabelPerKeyAndLabel = clustersPerLabel.get(entry.getValue());
			
			if (clustersByLabelPerKeyAndLabel == null) {
				clustersByLabelPerKeyAndLabel = new ArrayList<CP4BACluster>();
				clustersPerLabel.put(entry.getValue(), clustersByLabelPerKeyAndLabel);
			}
			
			clustersByLabelPerKeyAndLabel.add(cluster);
		}
		
		for (Iterator<Map.Entry<String, String>> annotationsIter = cluster.annotations.entrySet().iterator(); annotationsIter.hasNext();) {
			Map.Entry<String, String> entry = annotationsIter.next();
			
			Map<String, List<CP4BACluster>> clustersPerAnnotation = clustersByAnnotationInNamespace.get(entry.getKey());
			
			if (clustersPerAnnotation == null) {
				clustersPerAnnotation = new HashMap<String, List<CP4BACluster>>();
				clustersByAnnotationInNamespace.put(entry.getKey(), clustersPerAnnotation);
			}
			
			List<CP4BACluster> clustersByAnnotationPerKeyAndValue = clustersPerAnnotation.get(entry.getValue());
			
			if (clustersByAnnotationPerKeyAndValue == null) {
				clustersByAnnotationPerKeyAndValue = new ArrayList<CP4BACluster>();
				clustersPerAnnotation.put(entry.getValue(), clustersByAnnotationPerKeyAndValue);
			}
			
			clustersByAnnotationPerKeyAndValue.add(cluster);
		}
	}
	
	public CP4BACluster getICP4BAClusterByName(String name) {
		return clustersByNameInNamespace.get(name);
	}
	
	/**
	 * When a match exists, the stored list itself is returned, so changes made by the caller show
	 * up in the index; a missing key or value yields a fresh empty list.
	 */
	public List<CP4BACluster> getICP4BAClusterByAnnotation(String annotationKey, String annotationValue) {
		Map<String, List<CP4BACluster>> clustersForKey = clustersByAnnotationInNamespace.get(annotationKey);
		if (clustersForKey == null) return new ArrayList<CP4BACluster>();
		
		List<CP4BACluster> clusters = clustersForKey.get(annotationValue);
		if (clusters == null) return new ArrayList<CP4BACluster>();
		
		return clusters;
	}
	
	public List<CP4BACluster> getICP4BAClustersByLabel(String labelKey, String labelValue) {
		Map<String, List<CP4BACluster>> clustersForKey = clustersByLabelInNamespace.get(labelKey);
		if (clustersForKey == null) return new ArrayList<CP4BACluster>();
		
		List<CP4BACluster> clusters = clustersForKey.get(labelValue);
		if (clusters == null) return new ArrayList<CP4BACluster>();
		
		return clusters;
	}
	
	/**
	 * True only for exactly one cluster; zero clusters also return false.
	 */
	public boolean hasSingleCluster() {
		if (clustersByNameInNamespace.size() == 1) return true;
		return false;
	}
	
	/**
	 * The single-cluster accessors from here on share this guard: a size of 0 or 2 or more throws
	 * instead of picking a cluster.
	 */
	public CP4BACluster getCP4BACluster() {
		if (clustersByNameInNamespace.size() == 1) return clustersByNameInNamespace.values().iterator().next();
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster ");
	}
	
	public CP4BAVERSION getICP4BAClusterVersion() {
		if (clustersByNameInNamespace.size() == 1) return clustersByNameInNamespace.values().iterator().next().cp4baVersion;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster version");
	}
	
	public String getICP4BAClusterVersionWithFixpack() {
		if (clustersByNameInNamespace.size() == 1) return clustersByNameInNamespace.values().iterator().next().versionWithFixpack;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster version with fixpack");
	}
	
	public boolean isStarterPattern() {
		if (clustersByNameInNamespace.size() == 1) return clustersByNameInNamespace.values().iterator().next().isStarterPattern;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine if deployment type is starter pattern");
	}
	
	public CSVERSION getCSVersionEnum() {
		if (clustersByNameInNamespace.size() == 1) return clustersByNameInNamespace.values().iterator().next().csVersion;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine CS version");
	}
	
	public SemanticVersion getCSVersion() {
		// The version is rebuilt from the cluster's csVersionStr on every call.
		if (clustersByNameInNamespace.size() == 1) return new SemanticVersion(clustersByNameInNamespace.values().iterator().next().csVersionStr, true);
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine CS version");
	}
	
	public String getAppEngineName() {
		if (clustersByNameInNamespace.size() == 1) return clustersByNameInNamespace.values().iterator().next().appEngineName;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster app engine name");
	}
	
	public String getDOCSName() {
		// For a starter pattern the fixed name "CONTENT" is returned and the cluster's docsName is
		// ignored; getDOSName and getTOSName below follow the same rule with "DESIGN" and
		// "TARGET".
		if (clustersByNameInNamespace.size() == 1) return isStarterPattern() ? "CONTENT" : clustersByNameInNamespace.values().iterator().next().docsName;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster DOCS name");
	}
	
	public String getDOSName() {
		if (clustersByNameInNamespace.size() == 1) return isStarterPattern() ? "DESIGN" : clustersByNameInNamespace.values().iterator().next().dosName;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster DOS name");
	}
	
	public String getTOSName() {
		if (clustersByNameInNamespace.size() == 1) return isStarterPattern() ? "TARGET" : clustersByNameInNamespace.values().iterator().next().tosName;
		throw new IllegalArgumentException("Found '" + clustersByNameInNamespace.size() + "' ICP4BACluster definitions - Cannot determine cluster TOS name");
	}
}
