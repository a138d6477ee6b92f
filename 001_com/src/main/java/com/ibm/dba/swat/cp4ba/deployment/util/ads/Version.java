/*
 * Holds one tagged version: a success flag plus the tag message, commit id and tag name. Two
 * factories read two JSON shapes. getVersionFromGet takes the tag fields straight from the object
 * and marks the version successful. getVersionFromPost reads the success flag from the top level
 * and the tag fields from a nested 'tag' object.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class Version {
	public Boolean success;
	public String tagMessage, commitId, tagName;
	
	
	/**
	 * Success is set to TRUE whatever the JSON holds; Versions calls this once for each listed
	 * entry.
	 */
	public static Version getVersionFromGet(JSONObject json) {
		String tagMessage = null;
		String commitId = null;
		String tagName = null;
		tagMessage = json.has("tagMessage") ? json.getString("tagMessage") : null;
		commitId = json.has("commitId") ? json.getString("commitId") : null;
		tagName = json.has("tagName") ? json.getString("tagName") : null;
		return new Version(Boolean.TRUE, tagMessage, commitId, tagName);
	}
	
	
	public static Version getVersionFromPost(JSONObject json) {
		Boolean success = json.has("success") ? json.getBoolean("success") : null;
		String tagMessage = null;
		String commitId = null;
		String tagName = null;
		// Without a 'tag' object all three tag fields stay null, while success can still be set
		// from the top level.
		if(json.has("tag")) {
			JSONObject tag = json.getJSONObject("tag");
			tagMessage = tag.has("tagMessage") ? tag.getString("tagMessage") : null;
			commitId = tag.has("commitId") ? tag.getString("commitId") : null;
			tagName = tag.has("tagName") ? tag.getString("tagName") : null;
		}
		return new Version(success, tagMessage, commitId, tagName);
	}
	
	
	public Version(Boolean success, String tagMessage, String commitId, String tagName) {
		this.success = success;
		this.tagMessage = tagMessage;
		this.commitId = commitId;
		this.tagName = tagName;
		return;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Version")
			.append(" - Success '").append(success).append("'")
			.append(", tagName '").append(tagName).append("'")
			.append(", commitId '").append(commitId).append("'")
			.append(", tagMessage '").append(tagMessage).append("'")
		;
		return sb.toString();
	}
}
