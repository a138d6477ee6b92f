/*
 * Parses a JSON listing of an ML provider's models and their deployments into a tree of Model and
 * Deployment objects. It also keeps the raw JSON and any status messages. The constructor walks
 * the 'models' array, and each Model walks its own 'deployments' array, so the whole tree is built
 * in one pass. The lookup methods then search that tree by trimmed name, and getDeploymentIdByName
 * reduces a found deployment to its id.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MLProviderDeployments {
	public JSONObject json;
	public String name, displayName, type;
	public Boolean isSuccessful;
	public List<JSONObject> statusMessages;
	public List<Model> models = new ArrayList<Model>();
	
	/**
	 * One deployment of a model; each field is null when its key is missing.
	 */
	public static class Deployment {
		public String id, name, status;
		
		public Deployment(JSONObject json) {
			this.id = json.has("id") ? json.getString("id") : null;
			this.name = json.has("name") ? json.getString("name") : null;
			this.status = json.has("status") ? json.getString("status") : null;
			return;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// The name is trimmed here too, the same way the lookups compare names.
			sb.append("Deployment")
				.append(" - Name '").append(name.trim()).append("' (Id '").append(id).append("')")
				.append(", Status '").append(status).append("'")
			;
			return sb.toString();
		}
	}
	
	
	/**
	 * Nested class, separate from the top-level Model in this package. It keeps the input and
	 * output schemas as raw JSON objects.
	 */
	public static class Model {
		public String id, name, description;
		public List<Deployment> deployments = new ArrayList<Deployment>();
		public JSONObject inputSchema, outputSchema;
		
		public Model(JSONObject json) {
			this.id = json.has("id") ? json.getString("id") : null;
			this.name = json.has("name") ? json.getString("name") : null;
			this.description = json.has("description") ? json.getString("description") : null;
			this.inputSchema = json.has("inputSchema") ? json.getJSONObject("inputSchema") : null;
			this.outputSchema = json.has("outputSchema") ? json.getJSONObject("outputSchema") : null;
			// A missing 'deployments' key leaves the list empty rather than null.
			if(json.has("deployments")) {
				JSONArray arr = json.getJSONArray("deployments");
				JSONObject obj = null;
				for(int i=0; i<arr.length(); ++i) {
					obj = arr.getJSONObject(i);
					this.deployments.add(new Deployment(obj));
				}
			}
			return;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Model")
				.append(" - Name '").append(name).append("' (Id '").append(id).append("')")
				.append(", Description '").append(description).append("'")
				.append(", Deployments:\n").append(deployments)
			;
			return sb.toString();
		}
	}
	
	
	public MLProviderDeployments(String name, String displayName, String type, JSONObject json) {
		this.json = json;
		this.name = name;
		this.displayName = displayName;
		this.type = type;
		// Null when the key is absent, so it must be checked before unboxing.
		isSuccessful = json.has("isSuccessful") ? json.getBoolean("isSuccessful") : null;
		// Always created, even without the key, so toString can call isEmpty on it.
		statusMessages = new ArrayList<JSONObject>();
		if(json.has("statusMessages")) {
			JSONArray arr = json.getJSONArray("statusMessages");
			for(int i=0; i<arr.length(); ++i) {
				statusMessages.add(arr.getJSONObject(i));
			}
		}
		if(json.has("models")) {
			JSONArray arr = json.getJSONArray("models");
			JSONObject obj = null;
			for(int i=0; i<arr.length(); ++i) {
				obj = arr.getJSONObject(i);
				this.models.add(new Model(obj));
			}
		}
		return;
	}
	
	
	/**
	 * Only the stored name is trimmed, so an argument with leading or trailing spaces never
	 * matches. The first match in JSON order wins; null when there is none.
	 */
	public Model getModelWithName(String modelName) {
		for(Model model : models) {
			if(modelName.equals(model.name.trim())) {
				return model;
			}
		}
		return null;
	}
	
	/**
	 * If a model with the right name has no matching deployment, the search goes on to later
	 * models with the same name. Returns the first deployment found, or null.
	 */
	public Deployment getDeploymentWithName(String modelName, String deploymentName) {
		for(Model model : models) {
			if(modelName.equals(model.name.trim())) {
				for(Deployment deployment : model.deployments) {
					if(deploymentName.equals(deployment.name.trim())) {
						return deployment;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null both when no deployment matches and when the matching deployment had no id.
	 */
	public String getDeploymentIdByName(String modelName, String deploymentName) {
		Deployment deployment = getDeploymentWithName(modelName, deploymentName);
		if(deployment==null) {
			return null;
		}else {
			return deployment.id;
		}
	}
	
	/**
	 * Models and status messages are printed through List.toString, which brackets and
	 * comma-separates them. An empty status list prints ' -none-' instead.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MLProviderDeployments")
			.append(" - Name '").append(name).append("'")
			.append(", DisplayName '").append(displayName).append("'")
			.append(", Type '").append(type).append("'")
			.append(", isSuccessful '").append(isSuccessful).append("'")
			.append(", Models:\n").append(models)
			.append("\nStatusMessages:").append(statusMessages.isEmpty() ? " -none-" : ("\n" + statusMessages))
		;
		return sb.toString();
	}
	

	
	
}
