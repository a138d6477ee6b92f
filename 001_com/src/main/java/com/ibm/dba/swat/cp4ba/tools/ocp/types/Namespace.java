/*
 * Models a cluster namespace read from a JSON object and offers NAMESPACE, an enum of known
 * namespace labels matched without regard to case. Namespace.parse takes the name, labels and
 * annotations from metadata and the phase from status, and isActive then tests that phase.
 * NAMESPACE.parse and parseList throw IllegalArgumentException on null or unknown input unless
 * failSilent is set, in which case they return null or an empty list.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Namespace {
	
	public static enum NAMESPACE {
		CS("CS"),
		CP4BA("CP4BA"),
		OPS("OPS"),
		GITEA("GITEA"),
		MAILSERVER("MAILSERVER"),
		MAILCLIENT("MAILCLIENT");

		private final String label;
		
		private NAMESPACE(String label) {
			this.label = label;
		}
		
		public static NAMESPACE parse(String value) {
			return parse(value, false);
		}
		
		/**
		 * Comparison ignores case, so "cp4ba" and "Cp4Ba" both yield CP4BA, but surrounding spaces
		 * are not trimmed and make the value unknown.
		 */
		public static NAMESPACE parse(String value, boolean failSilent) {
			if (value == null) {
				if (failSilent) return null;
				throw new IllegalArgumentException("Namespace cannot be null");
			}
			
			if (CS.label.equalsIgnoreCase(value)) return CS;
			if (CP4BA.label.equalsIgnoreCase(value)) return CP4BA;
			if (OPS.label.equalsIgnoreCase(value)) return OPS;
			if (GITEA.label.equalsIgnoreCase(value)) return GITEA;
			if (MAILSERVER.label.equalsIgnoreCase(value)) return MAILSERVER;
			if (MAILCLIENT.label.equalsIgnoreCase(value)) return MAILCLIENT;

			if (failSilent) return null;
			throw new IllegalArgumentException(value + " is not a known namespace");
		}
		
		
		public static List<NAMESPACE> parseList(String list) {
			return parseList(list, false);
		}
		
		/**
		 * Splits on ';' with no trimming; with failSilent an unknown part becomes a null element,
		 * so "cs;foo" gives [CS, null], and without it the whole call throws.
		 */
		public static List<NAMESPACE> parseList(String list, boolean failSilent) {
			List<NAMESPACE> result = new ArrayList<NAMESPACE>();
			if (list == null) {
				if (failSilent) return result;
				throw new IllegalArgumentException("Namespace list cannot be null");
			}
			
			String[] namespaces = list.split(";");
			for (int i = 0; i < namespaces.length; i++) {
				result.add(parse(namespaces[i], failSilent));
			}
			
			return result;
		}
	}
	
	
	
    public String name;
	
    public String phase;
    
    public Map<String, String> labels;
    
    public Map<String, String> annotations;
    
	
	
	
	public static Namespace parse(JSONObject json) {
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		// Without metadata no object is built and null is returned; a missing name or status only
		// leaves that field null.
		if (metadata == null) return null;
		
		String name = metadata.has("name") ? metadata.getString("name") : null;

		String phase = null;
		if (json.has("status")) {
			JSONObject status = json.getJSONObject("status");
			phase = status.has("phase") ? status.getString("phase") : null;
		}
		
		// Labels and annotations always end up as non-null maps, empty when absent; getString
		// throws a JSONException for a value that is not a string.
		Map<String, String> labels = new HashMap<String, String>();
		JSONObject labelsObj = metadata.has("labels") ? metadata.getJSONObject("labels") : null;
		if (labelsObj != null) {
			Iterator<String> keyIter = labelsObj.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = labelsObj.getString(key);
				labels.put(key, value);
			}
		}
		
		Map<String, String> annotations = new HashMap<String, String>();
		JSONObject annotationsObj = metadata.has("annotations") ? metadata.getJSONObject("annotations") : null;
		if (annotationsObj != null) {
			Iterator<String> keyIter = annotationsObj.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = annotationsObj.getString(key);
				annotations.put(key, value);
			}
		}

		Namespace project = new Namespace(name, phase, labels, annotations);
		return project;
	}
    
	
	
	
 	public Namespace(String name, String phase, Map<String, String> labels, Map<String, String> annotations) {
 		this.name = name;
 		this.phase = phase;
 		this.labels = labels;
 		this.annotations = annotations;
 	}
 	
 	
 	public boolean isActive() {
 		// Exact, case-sensitive comparison; a null phase gives false.
 		return "Active".equals(this.phase);
 	}
 	
 	
 	public String toString() {
 		return "Namespace: '" + this.name + "' phase '" + this.phase + "', labels " + this.labels + ", annotations " + this.annotations;
 	}
	
}
