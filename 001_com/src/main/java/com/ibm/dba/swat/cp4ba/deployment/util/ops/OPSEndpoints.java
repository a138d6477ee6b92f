/*
 * Turns an HTTP reply listing the endpoints of a model into a list and a name-keyed map of
 * endpoint records. The constructor decides the outcome from the status code. A 200 with a JSON
 * body is parsed and counted successful, and 404 counts as successful but not found. Anything else
 * keeps the raw body as the failure message. The body may be either an object with an "endpoints"
 * array or a single endpoint object, and hasBinary answers name lookups against the map.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ops;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPSEndpoints {

	public static class OPSEndpoint {
		public String name;
		public String status;
		public String id;
		
		public OPSEndpoint(JSONObject json) {
			this.id = json.has("id") ? json.getString("id") : null; 
			// Names are trimmed before storage, so map keys carry no surrounding spaces and a
			// lookup with padded text will miss.
			this.name = json.has("name") ? json.getString("name").trim() : null; 
			this.status = json.has("status") ? json.getString("status") : null;
		}
		
	    public boolean isInService() {
	    	// This is an exact, case-sensitive match, and a null status gives false.
	    	return "in_service".equals(status);
	    }
	    
		@Override
		public String toString() {
			return new StringBuilder()
					.append("OPSEndpoint - ")
					.append("Name '").append(name).append("' (Id '").append(id).append("'), Status '").append(status).append("'")
					.toString();
		}	

	}

	public boolean successful;
	public boolean notFound;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public String modelId;
	
	public List<OPSEndpoint> endpoints = new ArrayList<OPSEndpoints.OPSEndpoint>();
	
	public Map<String,OPSEndpoint> endpointsByName = new HashMap<String, OPSEndpoints.OPSEndpoint>();

	public OPSEndpoints() {

	}
	
	public OPSEndpoints(HTTPResponseWrapper response, String modelId) {
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		this.modelId = modelId;

		// A 200 reply that is not JSON falls to the failure branch below.
		if (this.responseCode == 200 && response.isJSON()) {
			JSONObject json = response.getAsJSONObject();
			if (json.has("endpoints")) {
				JSONArray endpoints = json.has("endpoints") ? json.getJSONArray("endpoints") : null;
				int size = endpoints != null ? endpoints.length() : 0;
				for (int i = 0; i < size; i++) {
					OPSEndpoint endpoint = new OPSEndpoint(endpoints.getJSONObject(i));
					this.endpoints.add(endpoint);
					this.endpointsByName.put(endpoint.name, endpoint);
				}
			} else if (json.has("name") && json.has("id") && json.has("status")) {
				// must be a single endpoint
				OPSEndpoint endpoint = new OPSEndpoint(json);
				this.endpoints.add(endpoint);
				this.endpointsByName.put(endpoint.name, endpoint);
			}
			this.successful = true;
		} else if (this.responseCode == 404) {
			this.successful = true;
			this.notFound = true;
			
		} else { // something went wrong
			this.responseMessage = response.getAsString();
			this.successful = false;
		}
	}
	
	/**
	 * Returns false for a not-found reply and for any name not loaded, for example "scorer" when
	 * only "Scorer" exists.
	 */
	public boolean hasBinary(String name) {
		if (!notFound) {
			if (endpointsByName.get(name)!=null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OPSEndpoints - ")
			.append("Success '").append(successful)
			.append("', Return Code '").append(responseCode).append("' ('").append(responsePhrase).append("')")
			.append("ModelId '").append(modelId).append("'");
		if (successful) {
			sb.append(", Endpoints:\n");
			int size = this.endpoints.size();
			for (int i = 0; i < size; i++) {
				sb.append("   ").append(this.endpoints.get(i));
				// The newline is skipped after the last endpoint, so the output ends without a
				// trailing line break.
				if (i < (size - 1)) {
					sb.append("\n");
				}
			}
		}
		else {
			sb.append(", ResponseMessage:\n").append(responseMessage);
		}
		return sb.toString();
	}
}
