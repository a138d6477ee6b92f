package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed content definitions (document types) of a project: per type its id, whether it is
 * marked for deployment and its properties, each with its type and the data definition it is
 * mapped to. Types are read only from a 200 JSON response; otherwise success is false and there
 * are no types.
 */
public class ContentDefinitionResult {

	public ADP_PRJ adpPrj;
	public boolean success;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	private List<Type> types = new ArrayList<Type>();

	// example response 200 (the list may also come as "data" of a {"success", "status", "message"}
	// object)
	//	[
	//		{
	//			"id": "UtilityBill",
	//			"baForDeployment": true,
	//			"properties": [
	//				{ "name": "CustomerName", "type": "text", "dataDefinition": "ddCustomerName" },
	//				{ "name": "ServiceAddress", "type": "text", "dataDefinition": null }
	//			]
	//		}
	//	]

	public class Type {
		public String id;
		public boolean baForDeployment;
		public List<Property> properties = new ArrayList<Property>();

		public Type(JSONObject json) {
			// Missing or JSON-null fields read as null; the same rule applies to every optional
			// field here.
			id = json.has("id") && !json.isNull("id") ? json.getString("id") : null;
			// An absent or null mark counts as not marked for deployment.
			baForDeployment = json.has("baForDeployment") && !json.isNull("baForDeployment") ? json.getBoolean("baForDeployment") : false;
			// Without a properties array the type keeps an empty list, never null.
			JSONArray propertiesArr = json.has("properties") && !json.isNull("properties") ? json.getJSONArray("properties") : null;
			if (propertiesArr != null) {
				for (int i = 0; i < propertiesArr.length(); i++) {
					// Each element must be a JSON object; getJSONObject throws a JSONException
					// otherwise, and the whole result construction fails.
					properties.add(new Property(propertiesArr.getJSONObject(i)));
				}
			}
		}

		public boolean isMarkedForDeployment() {
			return baForDeployment;
		}

		/**
		 * The property with exactly this name, or null.
		 */
		public Property getProperty(String name) {
			for (Property property : properties) {
				// Properties without a name are skipped, and a null argument never matches because
				// equals(null) is false.
				if (property.name != null && property.name.equals(name))
					return property;
			}
			return null;
		}

		@Override
		public String toString() {
			return "Type: id '" + id + "', baForDeployment '" + baForDeployment + "', properties " + properties;
		}
	}

	public class Property {
		public String name;
		public String type;
		/**
		 * Name of the data definition the property is mapped to, null if it is not mapped.
		 */
		public String dataDefinition;

		public Property(JSONObject json) {
			name = json.has("name") && !json.isNull("name") ? json.getString("name") : null;
			type = json.has("type") && !json.isNull("type") ? json.getString("type") : null;
			dataDefinition = json.has("dataDefinition") && !json.isNull("dataDefinition") ? json.getString("dataDefinition") : null;
		}

		/**
		 * Text (string) properties; the type is compared ignoring case.
		 */
		public boolean isText() {
			return "text".equalsIgnoreCase(type) || "string".equalsIgnoreCase(type);
		}

		public boolean isUnmapped() {
			return dataDefinition == null;
		}

		@Override
		public String toString() {
			return "Property: name '" + name + "', type '" + type + "', dataDefinition '" + dataDefinition + "'";
		}
	}

	public ContentDefinitionResult(ADP_PRJ adpPrj, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;

		// Response code/phrase
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();

		// Data
		if (response.isJSON() && response.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
			JSONArray typesArr;
			// Both shapes are accepted: a bare array, or a wrapper object whose "data" holds the
			// array.
			if (response.isJSONArray()) {
				typesArr = response.getAsJSONArray();
			} else {
				JSONObject respObj = response.getAsJSONObject();
				// A wrapper without "data", or with null "data", still counts as success, with
				// zero types.
				typesArr = respObj.has("data") && !respObj.isNull("data") ? respObj.getJSONArray("data") : new JSONArray();
			}
			for (int i = 0; i < typesArr.length(); i++) {
				types.add(new Type(typesArr.getJSONObject(i)));
			}
			success = true;
		} else {
			success = false;
		}
	}

	public List<Type> getTypes() {
		// Returns the internal list itself, so a caller's changes to it show in getType and
		// toString.
		return types;
	}

	/**
	 * The type with exactly this id, or null.
	 */
	public Type getType(String id) {
		for (Type type : types) {
			// Types without an id are skipped, and a null argument never matches.
			if (type.id != null && type.id.equals(id))
				return type;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ContentDefinitionResult - Success '" + success + "', Return Code '" + responseCode + "' ('" + responsePhrase + "'), types " + types;
	}
}
