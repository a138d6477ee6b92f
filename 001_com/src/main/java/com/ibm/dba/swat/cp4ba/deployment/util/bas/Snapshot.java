/*
 * Holds one snapshot read from a JSON object, and each absent key leaves its field null.
 * isPublished is true only when publish_status equals "published". isTip classifies a JSON object
 * without building a Snapshot.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class Snapshot {
	public String id;
	public String name;
	public boolean isPublished;
	public String description;
	public String display_name;
	public String base_project_name;
	public String base_snapshot_name;
	
	public Snapshot(JSONObject json) {
		id = json.has("id") ? json.getString("id") : null;
		name = json.has("name") ? json.getString("name") : null;
		isPublished = json.has("publish_status") ? "published".equals(json.getString("publish_status")) : false;
		description = json.has("description") ? json.getString("description") : null;
		display_name = json.has("display_name") ? json.getString("display_name") : null;
		base_project_name = json.has("base_project_name") ? json.getString("base_project_name") : null;
		base_snapshot_name = json.has("base_snapshot_name") ? json.getString("base_snapshot_name") : null;
	}
	
	@Override
	public String toString() {
		return "Snapshot - Name '" + name + "', displayName '" + display_name + "' (id '" + id + "'), isPublished '" + isPublished + "'";
	}

	
	/**
	 * An object counts as the tip only when it has neither a name nor an id, so
	 * {"display_name":"x"} is a tip while {"id":"1"} is not.
	 */
	public static boolean isTip(JSONObject json) {
		boolean isTip = true;
		if (json.has("name") || json.has("id")) {
			// a named snapshot, not the tip
			isTip = false;   
		}
		return isTip;
	}

	
}
