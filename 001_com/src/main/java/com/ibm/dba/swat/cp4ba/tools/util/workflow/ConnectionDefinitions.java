/*
 * Gathers the connection definitions found in a DOS, turning a JSON array into
 * ConnectionDefinition entries that are each tagged with the DOS and kept alongside free-text
 * messages. Callers can ask whether any connection exists, take the first one, and later mark a
 * single entry failed or fill in its integration type and TOS. toString prints the connections and
 * then the messages.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionDefinitions {

	public static class ConnectionDefinition {
		public boolean success = true;
		public String errorMessage;
		
		public String dos;
		public String tos;
		public String connectionDefinitionId;
		public String connectionDefinitionName;
		public String description;
		public String integrationType;
		public String mashupServerURI;
		public String targetEnvironmentType;
		
		/**
		 * Each listed key is optional and becomes null when absent. The entry starts as successful
		 * and has no TOS until setDetails is called.
		 */
		public ConnectionDefinition(String dos, JSONObject conObj) {
			this.dos = dos;
			this.connectionDefinitionId = conObj.has("ConnectionDefinitionId") ? conObj.getString("ConnectionDefinitionId") : null; 
			this.connectionDefinitionName = conObj.has("ConnectionDefinitionName") ? conObj.getString("ConnectionDefinitionName") : null; 
			this.description = conObj.has("Description") ? conObj.getString("Description") : null; 
			this.integrationType = conObj.has("IntegrationType") ? conObj.getString("IntegrationType") : null; 
			this.mashupServerURI = conObj.has("MashupServerURI") ? conObj.getString("MashupServerURI") : null; 
			this.targetEnvironmentType = conObj.has("TargetEnvironmentType") ? conObj.getString("TargetEnvironmentType") : null; 
		}
		
		public void setError(String message) { 
			this.success = false;
			this.errorMessage = message;
		}

		/**
		 * Resets success to true and replaces the integrationType read from JSON, which also
		 * clears an earlier failed state, though errorMessage keeps its old text.
		 */
		public void setDetails(String integrationType, String tos) {
			this.success = true;
			this.integrationType = integrationType; 
			this.tos = tos;
		}

		@Override
		public String toString() {
			return success ? 
					"ConnectionDefinition" 
					+ " - connectionDefinitionName '" + connectionDefinitionName + "' (Id '" + connectionDefinitionId + "')"
					+ ", description '" + description + "')"
					+ ", integrationType '" + integrationType + "'"
					+ ", targetEnvironmentType '" + targetEnvironmentType + "'"
					+ ", mashupServerURI '" + mashupServerURI + "'"
					+ (tos!=null ? (", tos"+tos+"'") : "")
					: "ConnectionDefinition - Error '"+errorMessage+"'";
		}
	}
	
	public List<String> messages = new ArrayList<String>();
	public List<ConnectionDefinition> connections = new ArrayList<ConnectionDefinition>();
	public String dos;

	public ConnectionDefinitions(String dos) {
		this.dos = dos;
	}
	
	/**
	 * The message is added even when the array is null.
	 */
	public void setConnections(JSONArray json, String message) {
		setConnections(json);
		addMessage(message);
	}

	/**
	 * A null array is ignored. Otherwise entries are appended, so repeated calls accumulate
	 * connections rather than replace them.
	 */
	public void setConnections(JSONArray json) {
		if (json==null) return;
		for (int i=0; i<json.length(); i++) {
			connections.add(new ConnectionDefinition(dos, json.getJSONObject(i)));
		}
	}

	public void addMessage(String message) {
		messages.add(message);
	}
	
	public boolean hasNoConnections() { return !connections.isEmpty() ? false : true; } 
	/**
	 * Returns null when the list is empty, and hasNoConnections can tell the two cases apart
	 * beforehand.
	 */
	public ConnectionDefinition getFirstConnection() { return !connections.isEmpty() ? connections.get(0) : null; }

	@Override
	public String toString() {
		String res = "ConnectionDefinitions" 
				+ " for dos '" + dos + "'"
				+ ":"
				+ "\n";
		if (!connections.isEmpty()) {
			res += "Connections:\n";
			for (ConnectionDefinition c: connections) {
				res+= c+"\n";
			}
			// A blank line separates the two sections only when both have content.
			if (!messages.isEmpty()) res += "\n";
		} 
		if (!messages.isEmpty()) {
			res += "Messages:\n";
			for (String msg: messages) {
				res+=msg+"\n";
			}
		}
		return res;
	}

}
