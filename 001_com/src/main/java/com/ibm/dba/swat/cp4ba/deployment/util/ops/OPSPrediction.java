/*
 * Extends the model fields with a deployment status and prediction link, built either from an
 * OPSModel or from a JSON reply whose links are matched by rel.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ops;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPSPrediction extends OPSModel {

	public String status;
	public String prediction_href;

	public OPSPrediction(OPSModel model) {
		super();
		this.id = model.id;
		this.name = model.name;
		// version is not copied and stays null, and the prediction-only fields start empty.
		this.status = null;
		this.model_href = model.model_href;
		this.prediction_href = null;
	}
	
	public OPSPrediction(JSONObject json) {
		id = json.has("id") ? json.getString("id") : null;
		name = json.has("name") ? json.getString("name") : null;
		status = json.has("status") ? json.getString("status") : null;
		if (json.has("links")) {
			JSONArray arr = json.getJSONArray("links");
			// Every link is scanned; a later "self" or "model" entry overwrites an earlier one,
			// and entries with no rel or another rel are skipped.
			for (int i=0; i<arr.length(); i++) {
				JSONObject entry = arr.getJSONObject(i);
				if (entry.has("rel")) {
					if ("self".equals(entry.getString("rel"))) {
						prediction_href = entry.getString("href");
					} else if ("model".equals(entry.getString("rel"))) {
						model_href = entry.getString("href");
					}
				}
			}
		}
	}
	
	public String toString() {
		return "OPSPrediction - Name '"+name.trim()+
				"' (ID '"+id+
				"'), Status '"+status+
				"', prediction_href '"+prediction_href+
				"', model_href '"+model_href+"'";
	}
}
