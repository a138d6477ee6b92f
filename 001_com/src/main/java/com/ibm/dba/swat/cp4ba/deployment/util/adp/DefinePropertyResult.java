/*
 * Parses the response of a data definition create call. The top-level success, status and message
 * are read from any JSON body; only a 201 response also builds a PropertyDefinition from its data
 * object, which in turn builds a single Definition from the first entry under definitions. Any
 * other code or a non-JSON body forces success to false. The nested toString(int) methods pass
 * indent + 1 downward so the printed tree is indented by level.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefinePropertyResult {

	public ADP_PRJ adpPrj;
	public boolean success;
	public int status;
	public String message;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public PropertyDefinition definitions;

	/**
	 * Inner, non-static class, so it can only be created through a DefinePropertyResult instance,
	 * as the constructor below does.
	 */
	public class PropertyDefinition {
		public String schema;
		public String id;
		public String uuid;
		public String namespace;
		public String version;
		public String description;
		public Definition definitions;

		public PropertyDefinition(JSONObject json) {
			// The isNull check maps a JSON null, such as the sample's description, to a Java null;
			// getString on JSONObject.NULL would throw instead of returning a string.
			schema = json.has("$schema") && !json.isNull("$schema") ? json.getString("$schema") : null;
			id = json.has("$id") && !json.isNull("$id") ? json.getString("$id") : null;
			uuid = json.has("uuid") && !json.isNull("uuid") ? json.getString("uuid") : null;
			namespace = json.has("namespace") && !json.isNull("namespace") ? json.getString("namespace") : null;
			version = json.has("version") && !json.isNull("version") ? json.getString("version") : null;
			description = json.has("description") && !json.isNull("description") ? json.getString("description") : null;
			if (json.has("definitions") && !json.isNull("definitions")) {
				JSONObject definitionsObj = json.getJSONObject("definitions");
				// handle definitions: one entry 
				Iterator<String> iter = definitionsObj.keys();
				// Only the first key the iterator returns becomes a Definition; further entries
				// are ignored, and with no entries definitions stays null.
				if (iter.hasNext()) { 
					 // Note: No need to check "while" as there is only 1 entry
					String key = iter.next();
					// The key becomes the definition's name, for example ddCustomerName in the
					// sample, and this object is kept as its parent.
					definitions = new Definition(this, key, definitionsObj.getJSONObject(key));
				}
			}
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return toString(0);
		}
		/**
		 * Each level's prefix comes from Util.indent(indent); the child Definition is printed one
		 * level deeper, and -not set- replaces it when absent.
		 */
		public String toString(int indent) {
			String indentStr = Util.indent(indent);
			return indentStr + "PropertyDefinition: $schema '" + schema + 
					"', $id '" + id +
					"', uuid '" + uuid +
					"', namespace '" + namespace +
					"', version '" + version +
					"', description '" + description + "'\n" + 
					indentStr + "Definitions:\n" + (definitions != null ? definitions.toString(indent + 1) : "-not set-") + "\n";
		}
	}

	public class Definition {
		public PropertyDefinition parent;
		public String name;
		public String id;
		public String title;
		/**
		 * Initialised eagerly so a missing type key leaves an empty list, printed as [], rather
		 * than null.
		 */
		public List<String> type = new ArrayList<>();
		public int maxLength;
		public String defaultValue;

		public Definition(PropertyDefinition parent, String name, JSONObject json) {
			this.parent = parent;
			this.name = name;
			id = json.has("$id") && !json.isNull("$id") ? json.getString("$id") : null;
			title = json.has("title") && !json.isNull("title") ? json.getString("title") : null;
			defaultValue = json.has("default") && !json.isNull("default") ? json.getString("default") : null;
			// -1 marks maxLength as absent or JSON null, and toString then omits the field; the
			// sample's 64 prints as maxLength '64'.
			maxLength = json.has("maxLength") && !json.isNull("maxLength") ? json.getInt("maxLength") : -1;
			if (json.has("type") && !json.isNull("type")) {
				JSONArray typeArr = json.getJSONArray("type");
				// Each array element is read as a string, so the sample's string and null entries
				// become the list [string, null]; a non-string element would make getString throw.
				for (int i = 0; i < typeArr.length(); i++) {
					type.add(typeArr.getString(i));
				}
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return toString(0);
		}
		public String toString(int indent) {
			String indentStr = Util.indent(indent);
			return indentStr + "Definition: name '" + name + 
					"', $id '" + id +
					"', title '" + title +
					"', type " + type +
					(maxLength != -1 ? ", maxLength '" + maxLength + "'" : "") +
					", defaultValue '" + defaultValue + "'" +
					"\n";
		}
	}

	// example response 201
	//	{
	//		"success": true,
	//		"status": 201,
	//		"message": "Data Definition successfully created",
	//		"data": {
	//			"$schema": "http://json-schema.org/schema#",
	//			"$id": "http://www.ibm.com/dba/projects/COADPP/DD_0fb091e5-160d-4cbd-98b9-a2688d403fe0_ddCustomerName.json",
	//			"uuid": "0fb091e5-160d-4cbd-98b9-a2688d403fe0",
	//			"namespace": "COADPP",
	//			"version": "1",
	//			"description": null,
	//			"definitions": {
	//				"ddCustomerName": {
	//					"$id": "#ddCustomerName",
	//					"title": "ddCustomerName",
	//					"type": [
	//						"string",
	//						"null"
	//					],
	//					"maxLength": 64,
	//					"default": null
	//				}
	//			}
	//		}
	//	}

	public DefinePropertyResult(ADP_PRJ adpPrj, HTTPResponseWrapper response) {
		this.adpPrj = adpPrj;

		// Response code/phrase
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();

		// Data
		if (response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// These three are read before the code check, so an error body still supplies its
			// message; missing keys give false, -1 and null.
			success = respObj.has("success") ?
					respObj.getBoolean("success")
					: false;
			status = respObj.has("status") ?
					respObj.getInt("status")
					: -1;
			message = respObj.has("message") ?
					respObj.getString("message")
					: null;

			// Only HTTP 201 counts; a 200 falls into the error branch and overrides any success
			// value read above.
			if (response.getResponseCode() == HttpURLConnection.HTTP_CREATED) { // 201
				JSONObject propertyDefinition = respObj.has("data") ? respObj.getJSONObject("data") : null;
				definitions = new PropertyDefinition(propertyDefinition);
			}else {
				// Error
				success = false;
			}
		} else {
			success = false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "DefinePropertyResult - Success '" + success + "', Return Code '" + responseCode + "' ('" + responsePhrase + "'), status '" + status + "', message '" + message + "'";
		// definitions is printed only on success, and success can only stay true through the 201
		// branch, which assigns definitions.
		if (success) {
			result += "\n" + definitions.toString(1);
		}
		return result;
	}

	public static void main(String[] args) {
		// 201
		String response = "{\r\n"
				+ "\t\"success\": true,\r\n"
				+ "\t\"status\": 201,\r\n"
				+ "\t\"message\": \"Data Definition successfully created\",\r\n"
				+ "\t\"data\": {\r\n"
				+ "\t\t\"$schema\": \"http://json-schema.org/schema#\",\r\n"
				+ "\t\t\"$id\": \"http://www.ibm.com/dba/projects/COADPP/DD_0fb091e5-160d-4cbd-98b9-a2688d403fe0_ddCustomerName.json\",\r\n"
				+ "\t\t\"uuid\": \"0fb091e5-160d-4cbd-98b9-a2688d403fe0\",\r\n"
				+ "\t\t\"namespace\": \"COADPP\",\r\n"
				+ "\t\t\"version\": \"1\",\r\n"
				+ "\t\t\"description\": null,\r\n"
				+ "\t\t\"definitions\": {\r\n"
				+ "\t\t\t\"ddCustomerName\": {\r\n"
				+ "\t\t\t\t\"$id\": \"#ddCustomerName\",\r\n"
				+ "\t\t\t\t\"title\": \"ddCustomerName\",\r\n"
				+ "\t\t\t\t\"type\": [\r\n"
				+ "\t\t\t\t\t\"string\",\r\n"
				+ "\t\t\t\t\t\"null\"\r\n"
				+ "\t\t\t\t],\r\n"
				+ "\t\t\t\t\"maxLength\": 64,\r\n"
				+ "\t\t\t\t\"default\": null\r\n"
				+ "\t\t\t}\r\n"
				+ "\t\t}\r\n"
				+ "\t}\r\n"
				+ "}";
		// Feeds the sample as a 201 JSON response; the output shows the PropertyDefinition at
		// indent level 1 and the ddCustomerName definition at level 2.
		DefinePropertyResult obj = new DefinePropertyResult(null, new HTTPResponseWrapper(201, "OK", "json", true, null, response));
		System.out.println(obj);
	}
}
