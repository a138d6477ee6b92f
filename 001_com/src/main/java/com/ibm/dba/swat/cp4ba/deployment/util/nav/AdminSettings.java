/*
 * Holds the administration settings JSON read from a server response, lets callers edit the list
 * of admin users inside it, and builds the JSON sent back as an update. setAdminSettings must be
 * called first: it keeps the whole response plus its nested settingsConfig object, and the admin
 * methods work on that nested object. org.json returns the nested object itself, not a copy, so
 * edits from addAdmin and removeAdmin appear in the full settings that getJSONForUpdate transforms
 * with the static rule tables.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminSettings extends AbstractTransformer {

	/**
	 * Rules passed to transformToOutput, keyed first by nesting level and then by property name;
	 * getJSONForUpdate starts at level 0. Only levels 0 and 1 have entries.
	 */
	private static final Map<Integer, Map<String, Container>> TRANSFORMACTIONS = new HashMap<Integer, Map<String, Container>>();
	/**
	 * Per-level lists of containers passed to transformToOutput as additions; only level 1 has
	 * any.
	 */
	private static final Map<Integer, List<Container>> TRANSFORMACTIONS_ADD = new HashMap<Integer, List<Container>>();

	static {
		{
			Map<String, Container> level0Map = new HashMap<String, Container>();
			Map<String, Container> level1Map = new HashMap<String, Container>();
			TRANSFORMACTIONS.put(Integer.valueOf(0), level0Map);
			TRANSFORMACTIONS.put(Integer.valueOf(1), level1Map);
			List<Container> level1AddList = new ArrayList<Container>();
			TRANSFORMACTIONS_ADD.put(Integer.valueOf(1), level1AddList);

			level0Map.put("sessioninactivelimit", REMOVE);
			level0Map.put("hasODRepository", REMOVE);
			level0Map.put("defaultContentTypes", REMOVE);
			
			level0Map.put("fileTypes", TRANSFORM_SETTINGS_FILETYPES);

			// .settings
			level1Map.put("odLanguage", REMOVE);
			level1Map.put("odMaxTraceFilesize", REMOVE);
			level1Map.put("odTempdir", REMOVE);
			level1Map.put("odTracedir", REMOVE);
			level1Map.put("odAfp2pdfInstalldir", REMOVE);
			level1Map.put("odTracelevel", REMOVE);
			level1Map.put("odAfp2pdfGenericTransform", REMOVE);
			level1Map.put("odCustomProperties", REMOVE);

			level1Map.put("adminUsers", TO_STRING);
			
			level1Map.put("taskManagerServiceEnabled", STRING_TO_BOOLEAN_TOSTRING);
			level1Map.put("tempfileCleanupInterval", STRING_TO_INT);
			level1Map.put("editFilesCleanupInterval", STRING_TO_INT);
			level1Map.put("office.logging.show.stacktrace.on.dialogs", STRING_TO_BOOLEAN);
			level1Map.put("logging.level", TO_STRING);
			
			level1Map.put("disableAutocomplete", TO_STRING);
			level1Map.put("culturalCollation", TO_STRING);
			level1Map.put("tempfileExpirationInterval", STRING_TO_INT);

			// settings added to the output with default values
			level1AddList.add(new Container("taskManagerAdminUserId", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("taskManagerAdminPassword", TF.ADD_EMPTYSTRING));
			
			level1AddList.add(new Container("encryptLinks", TF.ADD_BOOLEAN_FALSE));
			level1AddList.add(new Container("customSettings", TF.ADD_EMPTYOBJECT));
			level1AddList.add(new Container("umsUrl", TF.ADD_EMPTYSTRING));
			
			level1AddList.add(new Container("editServiceCustomURL", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("editServiceCustomCertPwd", TF.ADD_EMPTYSTRING));
			
			level1AddList.add(new Container("asperaEnabled", TF.ADD_BOOLEAN_FALSE));
			level1AddList.add(new Container("asperaServerUrl", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("asperaUserName", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("asperaPassword", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("asperaFileLocation", TF.ADD_EMPTYSTRING));
			
			level1AddList.add(new Container("adminLdapGroups", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("ldapGroupAttribute", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("limitedAdminUsers", TF.ADD_EMPTYSTRING));
			level1AddList.add(new Container("adminTeams", TF.ADD_EMPTYSTRING));
		}
	}

	private JSONObject adminSettings;
	private JSONObject adminSettingsCore;

	public AdminSettings() {
		super();
	}
	
	public AdminSettings(final String errorMessage) {
		super();
		
		setError(errorMessage);
	}

	public void setAdminSettings(final JSONObject adminSettings) {
		this.adminSettings = adminSettings;

		// Without settingsConfig, an errors key turns the whole response into the error text. If
		// both keys are absent, neither the core object nor an error is set, yet the admin methods
		// below need the core object.
		if (adminSettings.has("settingsConfig")) {
			this.adminSettingsCore = adminSettings.getJSONObject("settingsConfig");
		} else {
			if (adminSettings.has("errors")) {
				this.errorMessage = adminSettings.toString(1);
				this.success = false;
			}
		}
	}
	
	public List<String> getAdministrators() {
		List<String> result = new ArrayList<String>();
		
		// A missing adminUsers key gives an empty list rather than an error.
		JSONArray administrators = this.adminSettingsCore.has("adminUsers") == true ? this.adminSettingsCore.getJSONArray("adminUsers") : null;
		int len = administrators != null ? administrators.length() : 0;
		for (int i=0; i<len; i++) {
			result.add(administrators.getString(i));
		}
		
		return result;
	}
	
	public boolean hasAdmin(final String name) {
		List<String> administrators = getAdministrators();
		
		return administrators.contains(name);
	}
	
	public boolean addAdmin(final String name) {
		// Returns false for a name already present and leaves the JSON untouched. Otherwise it
		// creates adminUsers when missing and appends the name at the end.
		if (hasAdmin(name) == false) {
			JSONArray administrators = this.adminSettingsCore.has("adminUsers") == true ? this.adminSettingsCore.getJSONArray("adminUsers") : null;
			if (administrators == null) {
				administrators = new JSONArray();
				this.adminSettingsCore.put("adminUsers", administrators);
			}
			administrators.put(name);
			return true;
		} else {
			return false;
		}
	}
	
	public boolean removeAdmin(final String name) {
		if (hasAdmin(name) == true) {
			JSONArray administrators = this.adminSettingsCore.has("adminUsers") == true ? this.adminSettingsCore.getJSONArray("adminUsers") : null;
			
			int len = administrators != null ? administrators.length() : 0;
			// Only the first matching entry is removed. Example: ["a", "b"] minus "b" gives ["a"]
			// and returns true, while ["a"] minus "a" throws, so at least one admin stays.
			for (int i=0; i<len; i++) {
				if (administrators.getString(i).equals(name)) {
					if (len == 1) {
						throw new IllegalArgumentException("Cannot remove the last admin '" + name+"'");
					}
					administrators.remove(i);
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	public String getJSONForUpdate() {
		// objectExpiration is set to 10 after the transform, so it holds whatever the settings
		// contained.
		JSONObject result = transformToOutput(TRANSFORMACTIONS, TRANSFORMACTIONS_ADD, 0, this.adminSettings);
		result.put("objectExpiration", Integer.valueOf(10));
		
		return result.toString();
	}
}
