/*
 * Holds a model's id, name, version and first link href parsed from a JSON reply, and converts
 * itself into an OPSPrediction carrying id, name and model href.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ops;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPSModel {

	public String name;
	public String version;
	public String model_href;
	public String id;
	
	public OPSModel() {}
	
	public OPSModel(JSONObject json) {
		// Absent keys leave the field null.
		id = json.has("id") ? json.getString("id") : null;
		name = json.has("name") ? json.getString("name") : null;
		version = json.has("version") ? json.getString("version") : null;
		if (json.has("links")) {
			JSONArray arr = json.getJSONArray("links");
			// Only the first links entry is used and its rel is not checked.
			if (arr.length()>=1) {
				JSONObject entry = arr.getJSONObject(0);
				model_href = entry.getString("href");
			}
		}
	}
	
	public OPSPrediction asOPSPrediction() {
		return new OPSPrediction(this);
	}
	
	public String toString() {
		return "OPSModel - Name '"+name.trim()+
				"' (ID '"+id+
				"'), Version '"+version+
				"', model_href '"+model_href+"'";
	}
}
