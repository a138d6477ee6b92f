/*
 * Combines a predictive model's name and folders, given by the caller, with the success and
 * connection flags and the status messages read from a JSON reply. Flags missing from the reply
 * stay null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictiveModelInformation {
	
	public String name, designProjectFolder, artifactFolder;
	/**
	 * Boxed Booleans, so a missing key stays null and stays distinct from false.
	 */
	public Boolean isSuccessful, isConnected;
	public List<JSONObject> statusMessages;
	
	public PredictiveModelInformation(String name, String designProjectFolder, String artifactFolder, JSONObject json) {
		this.name = name;
		this.designProjectFolder = designProjectFolder;
		this.artifactFolder = artifactFolder;
		
		isSuccessful = json.has("isSuccessful") ? json.getBoolean("isSuccessful") : null;
		isConnected = json.has("isConnected") ? json.getBoolean("isConnected") : null;
		// Created even when the key is missing, so the list is never null.
		statusMessages = new ArrayList<JSONObject>();
		if(json.has("statusMessages")) {
			JSONArray arr = json.getJSONArray("statusMessages");
			for(int i=0; i<arr.length(); ++i) {
				statusMessages.add(arr.getJSONObject(i));
			}
		}
		
		return;
	}
	
	/**
	 * Status messages are not printed, only the name, the folders and the two flags.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PredictiveModelInformation")
			.append(" - Name '").append(name).append("'")
			.append(", isConnected '").append(isConnected).append("'")
			.append(", isSuccessful '").append(isSuccessful).append("'")
			.append(" designProjectFolder '").append(designProjectFolder).append("'")
			.append(", ArtifactFolder '").append(artifactFolder).append("'")
		;
		return sb.toString();
	}
}
