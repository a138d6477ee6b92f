/*
 * Describes one model entry. The caller supplies the type, while the description, design project
 * folder, name and path come from JSON and stay null when absent.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class Model {
	public String type;
	public String description, designProjectFolder, name, path;
	
	
	public Model(String type, JSONObject json) {
		this.type = type;
		this.description = json.has("description") ? json.getString("description") : null;
		this.designProjectFolder = json.has("designProjectFolder") ? json.getString("designProjectFolder") : null;
		this.name = json.has("name") ? json.getString("name") : null;
		this.path = json.has("path") ? json.getString("path") : null;
		return;
	}
	
	/**
	 * Puts the type in parentheses first, for example 'Model (t) - Name ...'.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Model (").append(type).append(")")
			.append(" - Name '").append(name).append("'")
			.append(", designProjectFolder '").append(designProjectFolder).append("'")
			.append(", Path '").append(path).append("'")
			.append(", Description '").append(description).append("'")
		;
		return sb.toString();
	}
}
