/*
 * Wraps a JSON response, keeping the raw object and copying the fields of its nested
 * "decisionModel" object for direct access.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class DecisionModel
{
	public JSONObject response;
	
	public String name;
	public String artifactFolder;
	public String description;
	public Boolean isPredictive;
	public String id;
	
	public DecisionModel(JSONObject json)
	{
		// The full response is kept even when "decisionModel" is absent, and in that case every
		// parsed field stays null.
		this.response = json;
		
		if (json.has("decisionModel"))
		{
			JSONObject decisionModel = json.getJSONObject("decisionModel");
			this.name = decisionModel.has("name") ? decisionModel.getString("name") : null;
			this.artifactFolder = decisionModel.has("artifactFolder") ? decisionModel.getString("artifactFolder") : null;
			this.description = decisionModel.has("description") ? decisionModel.getString("description") : null;
			this.id = decisionModel.has("id") ? decisionModel.getString("id") : null;
			// The JSON key is "predictive". The Boolean wrapper keeps an absent key as null rather
			// than false.
			this.isPredictive = decisionModel.has("predictive") ? decisionModel.getBoolean("predictive") : null;
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("DecisionModel");
		sb.append(" - Name '").append(this.name).append("', Id '").append(this.id).append("', ArtifactFolder '").append(this.artifactFolder).append("', is predictive '").append(this.isPredictive).append("', Description '").append(this.description).append("'");
		return sb.toString();
	}
}
