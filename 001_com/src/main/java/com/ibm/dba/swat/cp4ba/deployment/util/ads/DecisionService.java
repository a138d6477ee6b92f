/*
 * Copies the name, path, description, locale, error flag and design project folder of one decision
 * service out of its JSON object, and keeps the raw object as well. Missing keys become null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class DecisionService
{
	public JSONObject decisionService;
	
	public String name;
	public String path;
	public String description;
	public String locale;
	public Boolean hasErrors;
	public String designProjectFolder;
	
	public DecisionService(JSONObject json)
	{
		this.decisionService = json;
		
		this.name = json.has("name") ? json.getString("name") : null;
		this.path = json.has("path") ? json.getString("path") : null;
		this.description = json.has("description") ? json.getString("description") : null;
		this.locale = json.has("locale") ? json.getString("locale") : null;
		// A Boolean wrapper, so an absent "hasErrors" prints as null in toString rather than
		// false.
		this.hasErrors = json.has("hasErrors") ? json.getBoolean("hasErrors") : null;
		this.designProjectFolder = json.has("designProjectFolder") ? json.getString("designProjectFolder") : null;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("DecisionService - ");
		sb.append("Name '").append(this.name).append("'");
		sb.append(", path '").append(this.path).append("'");
		// The path and designProjectFolder are printed side by side, joined by a slash rather than
		// a comma.
		sb.append("/designProjectFolder '").append(this.designProjectFolder).append("'");
		sb.append(", hasErrors '").append(this.hasErrors).append("'");

		return sb.toString();
	}
}
