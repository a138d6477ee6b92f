/*
 * Wraps an application definition in three nested views: the outer object reads team names and an
 * optional defined endpoint from its "raw" section, the endpoint wraps an optional remote services
 * server, and the server exposes its URL and basic-auth credentials. Setters write into the
 * JSONObject each view was built from rather than into separate fields.
 * getDefinedEndpointForUpdate then wraps the endpoint's definition, including those edits, in a
 * fresh env/DEFINED_ENDPOINT object for sending back.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutomationServiceDetails {

	/**
	 * This class represents the remote services server stored in the environament definition (with a defined endpoint); is part of the automation service details
	 */
	public static class RemoteServicesServer {
		private JSONObject definition;
		/**
		 * Computed once in the constructor; every credential accessor below throws
		 * IllegalArgumentException while it is false.
		 */
		private boolean isBasicAuth;
		
		public RemoteServicesServer(JSONObject json) {
			this.definition = json;
			JSONObject authentication = json.has("authentication") ? json.getJSONObject("authentication") : null;
			// Basic auth holds only when an authentication object exists with authType exactly
			// "USERID_PASSWORD"; a missing object, a missing authType or any other value gives
			// false.
			this.isBasicAuth = authentication != null && authentication.has("authType") ? "USERID_PASSWORD".equals(authentication.getString("authType")) : false;
		}

		public JSONObject getDefinition() {
			return definition;
		}

		public String getFullUrl() {
			return definition.getString("fullUrl");
		}

		public void setFullUrl(String url) {
			// Writes into the wrapped definition, so the new URL is part of what
			// getDefinedEndpointForUpdate returns.
			this.definition.put("fullUrl", url);
		}

		public void setUserName(String username) {
			if(this.isBasicAuth == false)
				throw new IllegalArgumentException("Method only allowed for basic authentication");
			
			this.definition.getJSONObject("authentication").put("username", username);
		}

		public String getUserName() {
			if(this.isBasicAuth == false)
				throw new IllegalArgumentException("Method only allowed for basic authentication");
			
			JSONObject authentication = this.definition.getJSONObject("authentication");
			// An absent or JSON-null username reads as an empty string rather than failing.
			return authentication.has("username") == false || authentication.isNull("username") ? "" : this.definition.getJSONObject("authentication").getString("username");
		}

		public void setPassword(String password) {
			if(this.isBasicAuth == false)
				throw new IllegalArgumentException("Method only allowed for basic authentication");

			JSONObject authentication = this.definition.getJSONObject("authentication");
			
			authentication.put("password", password);
		}

		public String getPassword() {
			if(this.isBasicAuth == false)
				throw new IllegalArgumentException("Method only allowed for basic authentication");

			JSONObject authentication = this.definition.getJSONObject("authentication");
			
			// A missing password reads as the placeholder "-not available-"; toString masks this
			// value.
			return authentication.has("password") ? authentication.getString("password") : "-not available-";
		}
		
		@Override
		public String toString() {
			// The password itself is never printed; without basic auth both credential fields show
			// "-n/a-", so the guarded getters, which would throw, are not called.
			return new StringBuilder("    RemoteServicesServer: ")
					.append("fullUrl '").append(getFullUrl()).append("'")
					.append(", isBasicAuth '").append(this.isBasicAuth).append("'")
					.append(", userName '").append(this.isBasicAuth ? getUserName() : "-n/a-").append("'")
					.append(", password '").append(this.isBasicAuth ? "********" : "-n/a-").append("'")
					.toString();
		}
	}

	/**
	 * This class represents the defined endpoint stored in the environament definition; is part of the automation service details
	 */
	public static class DefinedEndpoint {
		private JSONObject definition;
		/**
		 * Null when the endpoint JSON has no REMOTE_SERVICES_SERVER key.
		 */
		private RemoteServicesServer remoteServicesServer;
		
		public DefinedEndpoint(JSONObject json) {
			this.definition = json;
			if(json.has("REMOTE_SERVICES_SERVER"))
				this.remoteServicesServer = new RemoteServicesServer(json.getJSONObject("REMOTE_SERVICES_SERVER"));
		}
		
		public JSONObject getDefinition() {
			return definition;
		}
		
		public RemoteServicesServer getRemoteServiceServer() {
			return remoteServicesServer;
		}
		
		public void setRemoteServiceServer(RemoteServicesServer remoteServicesServer) {
			// Updates the JSON entry and the cached wrapper together so they stay in step; a null
			// argument fails on getDefinition before either is changed.
			this.definition.put("REMOTE_SERVICES_SERVER", remoteServicesServer.getDefinition());
			this.remoteServicesServer = remoteServicesServer;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("  DefinedEndpoint:\n")
				.append(remoteServicesServer != null ? remoteServicesServer.toString() : "-none-")
				.toString();
		}
	}

	private JSONObject definition;
	private Boolean display;
	/**
	 * Team names in array order; stays empty when raw or raw.teams is missing.
	 */
	private List<String> teams = new ArrayList<String>();
	private DefinedEndpoint definedEndpoint;
	
	public AutomationServiceDetails(JSONObject json) {
		this.definition = json;
		
		// Each level (raw, teams, env, DEFINED_ENDPOINT) is optional; a missing one leaves teams
		// empty or definedEndpoint null instead of throwing.
		JSONObject raw = json.has("raw") ? json.getJSONObject("raw") : null;
		JSONArray teams = raw == null || raw.has("teams") == false ? null : raw.getJSONArray("teams");
		int teamsCount = teams != null ? teams.length() : 0;
		for(int i=0; i<teamsCount; i++) {
			this.teams.add(teams.getString(i));
		}

		JSONObject env = raw == null || raw.has("env") == false ? null : raw.getJSONObject("env");
		this.definedEndpoint = env == null || env.has("DEFINED_ENDPOINT") == false ? null : new DefinedEndpoint(env.getJSONObject("DEFINED_ENDPOINT"));
}

	public DefinedEndpoint getDefinedEndpoint() {
		return this.definedEndpoint;
	}
	
	public JSONObject getDefinition() {
		return this.definition;
	}

	public JSONObject getDefinedEndpointForUpdate() {
		// The result has the shape {"env":{"DEFINED_ENDPOINT":...}} around the endpoint's own
		// definition object; it throws NullPointerException when the definition had no defined
		// endpoint.
		JSONObject definedEndpoint = getDefinedEndpoint().getDefinition();
		JSONObject definedEndpointContainer = new JSONObject();
		definedEndpointContainer.put("DEFINED_ENDPOINT", definedEndpoint);
		JSONObject result = new JSONObject();
		result.put("env", definedEndpointContainer);
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder("Automation service details:")
				.append(" display '").append(display).append("'\n")
				.append(definedEndpoint != null ? definedEndpoint.toString() : "  -none-").append("\n")
				.append("  Teams ").append(teams)
				.toString();
	}
}
