/*
 * Parses an object store listing reply into one ObjectStore per payload entry, keeping them in
 * reply order and also picking out the entries typed DOS and TOS. Each ObjectStore treats a
 * missing key and a JSON null alike, and copies its properties object into a string map from which
 * display and symbolic names are read. toString lists the stores one per line, or -none- when the
 * list is empty.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectStoreServiceResult extends AbstractBaseResult {

	/**
	 * Key spellings differ per field (Profile, OS_description, intType), so each field reads its
	 * own exact key.
	 */
	public static class ObjectStore {
		public String domainName;
		public String type;
		public String profile;
		public String osDescription;
		public String osLastConfigDate;
		public String intType;
		public String osChStoreDatabaseConnectionName;
		public Boolean osChStoreEnabled;
		public Map<String,String> properties = new HashMap<String,String>();
		
		public ObjectStore(JSONObject json) {
			// The isNull check turns a JSON null into Java null instead of reading it as a value;
			// the same pattern repeats for every field.
			this.domainName = !json.has("domainName") || json.isNull("domainName") ? null : json.getString("domainName");
			this.type = !json.has("type") || json.isNull("type") ? null : json.getString("type");
			this.profile = !json.has("Profile") || json.isNull("Profile") ? null : json.getString("Profile");
			this.osDescription = !json.has("OS_description") || json.isNull("OS_description") ? null : json.getString("OS_description");
			this.osLastConfigDate = !json.has("OS_last_config_date") || json.isNull("OS_last_config_date") ? null : json.getString("OS_last_config_date");
			this.intType = !json.has("intType") || json.isNull("intType") ? null : json.getString("intType");
			this.osChStoreDatabaseConnectionName = !json.has("OS_ch_store_database_connection_name") || json.isNull("OS_ch_store_database_connection_name") ? null : json.getString("OS_ch_store_database_connection_name");
			this.osChStoreEnabled = !json.has("OS_ch_store_enabled") || json.isNull("OS_ch_store_enabled") ? null : json.getBoolean("OS_ch_store_enabled");

			// A missing or null properties object leaves the map empty, so both name getters
			// return null.
			JSONObject propertiesObj = !json.has("properties") || json.isNull("properties") ? null : json.getJSONObject("properties");
			if(propertiesObj != null) {
				Iterator<String> keysIter = propertiesObj.keys();
				while(keysIter.hasNext()) {
					String key = keysIter.next();
					this.properties.put(key, propertiesObj.getString(key));
				}
			}
		}
		
		public String getDisplayName() {
			// Null when the properties map has no OS_dsp_name key.
			return this.properties.get("OS_dsp_name");
		}

		public String getSymbolicName() {
			return this.properties.get("OS_sym_name");
		}
		
		@Override
		public String toString() {
			// Example: type "TOS" prints as the display name followed by " (type 'TOS')"; type
			// "NA" prints the display name alone; a null type is not "NA" and prints " (type
			// 'null')".
			return new StringBuilder()
					.append(getDisplayName())
					.append(!"NA".equals(this.type) ? new StringBuilder(" (type '").append(this.type).append("')").toString() : "")
					.toString();
		}
	}
	
	public List<ObjectStore> objectStores = new ArrayList<ObjectStore>();
	/**
	 * dos and tos hold the last DOS- and TOS-typed stores seen; both stay null when none matches.
	 */
	public ObjectStore dos;
	public ObjectStore tos;
	
	public ObjectStoreServiceResult() {
		super();
	}
	
	public ObjectStoreServiceResult(String errorMsg) {
		super();
		super.setError(errorMsg);
	}

	public void setJSON(JSONObject json) {
		// {"success":true,"payload":[]}
		this.success = json.has("success") ? json.getBoolean("success") : false;
		JSONArray payload = json.has("payload") ? json.getJSONArray("payload") : null;
		int size = payload != null ? payload.length() : 0;
		for(int i=0; i<size; i++) {
			ObjectStore objectStore = new ObjectStore(payload.getJSONObject(i));
			// Matching is exact and case-sensitive, and every store is added to the list whether
			// or not it matches.
			if("DOS".equals(objectStore.type))
				dos = objectStore;
			else if("TOS".equals(objectStore.type))
				tos = objectStore;
			this.objectStores.add(objectStore);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ObjectStores:")
			.append(" success '").append(this.success).append("'")
			.append("\n");
		if(this.objectStores.isEmpty()) {
			sb.append("    -none-").append("\n");
		}
		for(ObjectStore objectStore : objectStores) {
			sb.append("    ").append(objectStore).append("\n");
		}
		return sb.toString();
	}
}
