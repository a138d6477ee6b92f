/*
 * Collects the versions from a listing reply, both in reply order and indexed by tag name, or
 * holds only an error message. The JSON constructor reads list.objects and turns each entry into a
 * Version through getVersionFromGet. getVersion and hasVersion go through the map, while
 * getVersionTagNames walks the list.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Versions {
	public Boolean success;
	public String errorMessage;
	
	public List<Version> versions = new ArrayList<Version>();
	/**
	 * Keyed by tagName. If a tag name repeats, the map keeps the last entry while the list keeps
	 * both.
	 */
	public Map<String,Version> versionsByVersion = new HashMap<String, Version>();
	
	public Versions(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	
	public Versions(JSONObject json) {
		success = json.has("success") ? json.getBoolean("success") : null;
		// A missing 'list' or 'objects' key leaves both collections empty.
		if(json.has("list")) {
			JSONObject list = json.getJSONObject("list");
			if(list.has("objects")) {
				JSONArray objects = list.getJSONArray("objects");
				int size = objects.length();
				Version version;
				for(int i=0; i<size; ++i) {
					version = Version.getVersionFromGet(objects.getJSONObject(i));
					versions.add(version);
					versionsByVersion.put(version.tagName, version);
				}
			}
		}
		return;
	}
	
	public Version getVersion(String version) {
		return versionsByVersion.get(version);
	}
	
	public boolean hasVersion(String version) {
		return getVersion(version)!=null;	
	}
	
	public List<String> getVersionTagNames(){
		List<String> result = new ArrayList<String>();
		for(Version version : versions) {
			result.add(version.tagName);
		}
		return result;
	}
	
	/**
	 * Prints the error text when success is false, otherwise the whole version list.
	 */
	@Override
	public String toString() {
		if(!success) {
			return new StringBuilder().append("Versions - Error: ").append(errorMessage).toString();
		}else {
			return new StringBuilder().append("Versions - Success '").append(success).append("', ")
					.append("versions: ").append(versions)
					.toString();
		}
	}
}
