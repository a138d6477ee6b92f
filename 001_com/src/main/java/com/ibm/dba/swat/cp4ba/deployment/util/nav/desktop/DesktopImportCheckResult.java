/*
 * Wraps the JSON answer of a desktop import check. Every top-level value that is a JSON object is
 * kept as a category, and the counters classify categories by their "skipped" field.
 * getImportDesktopJSON returns those categories as an array. Before that, it adds fixed display
 * fields from MISSINGSETTINGS to skipped repository entries whose objectId it knows.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesktopImportCheckResult {
	/**
	 * Maps a repository objectId to the fields merged into its skipped entry; "APPENG0" and
	 * "BASDEMO" share one JSONObject instance.
	 */
	private static Map<String, JSONObject> MISSINGSETTINGS = new HashMap<>();
	static {
		JSONObject appEng = new JSONObject();
		appEng.put("iconClass", "adminIconRepository");
		appEng.put("typeString", "App Service");

		JSONObject icmBAWTOS = new JSONObject();
		icmBAWTOS.put("iconClass", "adminIconRepositoryP8");
		icmBAWTOS.put("typeString", "FileNet Content Manager");

		MISSINGSETTINGS.put("APPENG0", appEng);
		MISSINGSETTINGS.put("BASDEMO", appEng);
		MISSINGSETTINGS.put("icmbawtos", icmBAWTOS);

	}

	private JSONObject checkResult;
	private Boolean hasConflict;
	private String fileName;
	private Map<String, JSONObject> byCategory = new HashMap<>();

	public DesktopImportCheckResult(String fileName, JSONObject json) {
		this.checkResult = json;
		this.fileName = fileName;
		// Stays null when the reply has no "hasConflict" key, and toString then prints it as
		// 'null'.
		hasConflict = json.has("hasConflict") ? json.getBoolean("hasConflict") : null;
		Iterator<String> keysIter = json.keySet().iterator();
		while (keysIter.hasNext()) {
			String key = keysIter.next();
			if (json.get(key) instanceof JSONObject) {
				byCategory.put(key, json.getJSONObject(key));
			}
		}
	}

	/**
	 * A category counts here when "skipped" is absent or not JSON null, and in getNumberOfToApply
	 * when it is absent or JSON null. A category without the key is therefore counted by both.
	 */
	public int getNumberOfToSkip() {
		int count = 0;
		Iterator<JSONObject> iter = this.byCategory.values().iterator();
		while (iter.hasNext()) {
			JSONObject obj = iter.next();
			// if this is null, it is not a skipped entry
			if (obj.has("skipped") && obj.isNull("skipped")) {
				continue;
			}
			count++;
		}
		return count;
	}

	public int getNumberOfToApply() {
		int count = 0;
		Iterator<JSONObject> iter = this.byCategory.values().iterator();
		while (iter.hasNext()) {
			JSONObject obj = iter.next();
			// if this is null, it is not a skipped entry
			if (obj.has("skipped") && !obj.isNull("skipped")) {
				continue;
			}
			count++;
		}
		return count;
	}

	public boolean hasAnythingToApply() {
		if (getNumberOfToApply() > 0) {
			return true;
		}
		return false;
	}

	public String getFileName() {
		return fileName;
	}

	public JSONObject getCheckResult() {
		return checkResult;
	}

	public JSONArray getImportDesktopJSON() {
		JSONArray result = new JSONArray();
		Iterator<JSONObject> iter = this.byCategory.values().iterator();
		while (iter.hasNext()) {
			JSONObject obj = iter.next();
			// getString throws when a category has no "id". The merge writes into the same entry
			// objects held in checkResult, so the stored check result changes too; repeating the
			// call only puts the same values again.
			if ("repository".equals(obj.getString("id"))) {
				JSONArray skipped = obj.has("skipped") ? obj.getJSONArray("skipped") : null;
				int len = skipped != null ? skipped.length() : 0;
				for (int i = 0; i < len; i++) {
					JSONObject entry = skipped.getJSONObject(i);
					String objId = entry.has("objectId") ? entry.getString("objectId") : null;
					JSONObject additionalSettings = MISSINGSETTINGS.get(objId);
					if (additionalSettings != null) {
						Iterator<String> keys = additionalSettings.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							entry.put(key, additionalSettings.get(key));
						}
					}
				}
			}
			result.put(obj);
		}
		return result;
	}

	public String toString() {
		return "Import Desktop Check result: hasConflict '" + hasConflict + "', "
				+ "Number of to be applied areas '" + getNumberOfToApply() + "', "
				+ "Number of to be skipped areas '" + getNumberOfToSkip() + "'";
	}
}
